package com.melnoro.mindmaster.view.app_view;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lib.mind.doc.ClickGuard;
import lib.mind.doc.model.ColorConverter;
import lib.mind.doc.model.DocumentHolder;
import lib.mind.doc.model.Fill;
import lib.mind.doc.model.Page;
import lib.mind.doc.model.Shape;
import lib.mind.doc.model.ShapeImage;
import lib.mind.doc.model.ShapeLink;
import lib.mind.doc.model.Topic;
import lib.mind.doc.model.metrics.ScreenMetrics;
import lib.mind.doc.model.shape.ShapeType;
import lib.mind.doc.model.text.EDText;
import lib.mind.ui.listener.DocEventListener;
import lib.mind.ui.listener.FileCallback;
import lib.mind.ui.listener.FileEditListener;
import lib.mind.ui.listener.FileEventListener;
import lib.mind.ui.listener.FileOperateListener;
import lib.mind.ui.listener.MindFilePresenter;
import lib.mind.ui.listener.PageEventListener;
import lib.mind.ui.listener.ShapeEventListener;
import lib.mind.ui.listener.ToolbarEventListener;
import lib.mind.ui.view.base.App;
import lib.mind.ui.view.base.BaseActivity;
import lib.mind.ui.view.base.BaseFragment;
import lib.mind.ui.view.dialog.DialogController;
import lib.mind.ui.view.dialog.ExportDialog;
import lib.mind.ui.view.dialog.ImagePreviewDialog;
import lib.mind.ui.view.dialog.MenuActionDialog;
import lib.mind.ui.view.dialog.MenuDialog;
import lib.mind.ui.view.dialog.MenuSheet;
import lib.mind.ui.view.dialog.TotalDialog;
import lib.mind.util.PrefsUtil;
import lib.mind.util.ScreenUtils;
import com.melnoro.edbean.ededit.KnifeEditText2;
import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowMindFileActivity extends BaseActivity implements FileEditListener, FileOperateListener,
        View.OnClickListener, ShapeEventListener, PageEventListener, DocEventListener, ToolbarEventListener {

    public ImageView addSubView;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public Snackbar snackbar;
    public ConstraintLayout bottomSheetLayout;
    public boolean editing;
    public ImageView addIcon;
    public ExportDialog exportDialog;
    public MenuDialog menuDialog;
    public DialogController dialogController;
    public View bottomBar;
    public ImageView backButton;
    public ImageView doneButton;
    public View contentRootView;
    public KnifeEditText2 editText;
    public ConstraintLayout contentLayout;
    public LinearLayout bottomBar2;
    public View bottomPlace;
    public boolean isEditMode;
    public AppCompatImageView addSameIcon;
    public boolean hasColorChanged;
    public AppCompatImageView cancelButton;
    public int backgroundColor;
    public int appbarHeight;
    public ImageView boldButton;
    public int imageLoader;
    public ImageView addOtherIcon;
    public EDView editView;
    public View lineBottomView;
    public FileCallback fileCallback;
    public ProgressBar progressBar;
    public FileEventListener eventListener;
    public AppCompatImageView finishEdit;
    public MindFilePresenter presenter;
    public int statusBarHeight;
    public int landscapeKeyboardHeight;
    public int screenWidth;
    public int screenHeight;
    public int maxHeight;
    public EDView.EditTextListener listener;
    public EDView.ShapeClickListener clickListener;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    public FragmentManager fragmentManager;
    public boolean isPrintPdf;
    public FragmentTransaction transaction;
    public ConstraintLayout bottomSheetLayout2;
    public boolean canLoadCanvas;
    public EDText ed;
    public Handler myHandler;
    public List<BaseFragment> fileItems;
    public Runnable pendingRunnable;
    public TotalDialog totalDialogController;
    public ScrollFrameLayout scrollLayout;
    public MenuSheet menuS;
    public ImageView arrowView;
    public ImageView applyButton;
    public ConstraintLayout searchLayout;
    public ExportTask exportTask2;
    public ImageView toolbarIcon;
    public View dividerView;
    public int currentTab = 0;
    public int bottomBarHeight = 0;

    /**
     * Builds and installs the text-edit and shape-click listeners. editView must already be set,
     * because setEditTextListener is called on it without a null check.
     */
    public final void initEditListeners() {
        // This is the last keyboard height saved by the layout listener below; it is 0 until one
        // has been measured.
        bottomBarHeight = (Integer) PrefsUtil.get(ShowMindFileActivity.this, "height_of_input", 0);

        listener = new EDView.EditTextListener() {
            @Override
            public void onContentSize(boolean isWidth, boolean isHeight) {
                ShowMindFileActivity.handleContentSize(ShowMindFileActivity.this, isWidth, isHeight);
            }

            @Override
            public void onScrollEnd() {

            }

            @Override
            public void onModified(boolean isModified) {
                if (isModified) {
                    ShowMindFileActivity.markDocumentChanged(ShowMindFileActivity.this);
                    ShowMindFileActivity.showMenuBack(ShowMindFileActivity.this);
                }
            }

            @Override
            public void onTouchDown() {
                InputMethodManager imm;
                if (snackbar != null) {
                    snackbar.dismiss();//隐藏snackbar
                }

                if (isEditMode) {
                    // The edit is committed only if there is undo history or a colour change. The
                    // same condition decides below whether the document is marked modified.
                    if (editText.hasHistory() || hasColorChanged) {
                        ShowMindFileActivity.commitEditText(ShowMindFileActivity.this);
                    }

                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // The flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 2);
                    }

                    // Stops keyboard tracking, so hiding the keyboard does not lead the layout
                    // listener back into this method.
                    if (contentRootView != null && globalLayoutListener != null) {
                        contentRootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    }
                    collapseToolSheet();

                    if (editText.hasHistory() || hasColorChanged) {
                        getDocument().setModified(true);
                    }

                    hasColorChanged = false;

                    // The edit state is reset before the text and history are cleared, so editing
                    // is already off while editText is emptied.
                    isEditMode = false;
                    editText.clearText();
                    editText.clearHistory();
                    boolean hasScroll = scrollLayout.isScrolled();
                    if (editView != null && editView.getShouldExtendPage()) {
                        // After a scroll, extending the page waits 250ms. The Timer runs on its
                        // own thread, so the call is posted to the UI thread and the task cancels
                        // itself after one run.
                        if (hasScroll) {
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            editView.enableExtendPage();
                                        }
                                    });
                                    this.cancel();
                                }
                            }, 250);
                        } else {
                            editView.enableExtendPage();
                        }
                    }
                }


            }

            @Override
            public void onDocModified() {
                runOnUiThread(() ->
                        ShowMindFileActivity.updateIcons(ShowMindFileActivity.this));

            }

            @Override
            public void onUndoRecord(EDText edText) {
                // ClickGuard drops calls that come too soon after the previous allowed one.
                if (!ClickGuard.isAllowed()) {
                    return;
                }
                ShowMindFileActivity.markDocumentChanged(ShowMindFileActivity.this);
                ShowMindFileActivity.showMenuBack(ShowMindFileActivity.this);
                // Editing the shape already bound to editText is left alone, so its text, history
                // and layout listener are not reset.
                if (isEditMode && DocumentHolder.current().getSheet().getSelectedShape() != null
                        && DocumentHolder.current().getSheet().getSelectedShape().getId() == editText.getObjId()) {
                    return;
                }

                ed = edText;
                bottomBar2.setVisibility(View.VISIBLE);
                editText.setFocusable(true);
                editText.requestFocus();
                // Text is copied into editText only when editing starts. While already in edit
                // mode the current buffer is kept.
                if (ed != null && !isEditMode) {
                    editText.setEDText(ed);
                    if (DocumentHolder.current().getSheet().getSelectedShape() != null) {
                        editText.setObjId(DocumentHolder.current().getSheet().getSelectedShape().getId());
                    }
                }

                // The peek height is 130dp converted to pixels; at density 3.0 this is 390px.
                int peekHeight = (int) (ScreenMetrics.getDensity() * 130f);
                bottomSheetBehavior2.setPeekHeight(peekHeight);

                collapseOptionsSheet();

                final FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
                contentRootView = content.getChildAt(0);
                // A one-element array lets the lambda below keep a count of layout passes. A zero
                // keyboard height ends editing only after the first pass, because the keyboard may
                // not be up yet when the listener first runs.
                final int[] m = {0};
                // Keep the input bar above the soft keyboard; the keyboard closing ends editing
                globalLayoutListener = () -> {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    // This is the keyboard height, taken as the part of the screen below the
                    // visible frame. For example, screenHeight 2000 and r.bottom 1200 give 800,
                    // plus statusBarHeight in portrait when maxHeight differs from screenHeight.
                    int lastHeight = screenHeight - r.bottom;

                    if (ScreenUtils.isLandscape()) {
                        lastHeight += landscapeKeyboardHeight;
                    } else {
                        lastHeight += maxHeight == screenHeight ? 0 : statusBarHeight;
                    }

                    // A positive height means the keyboard is showing, so the bottomPlace spacer
                    // is resized to keep the input bar above it. The height is also saved under
                    // "height_of_input" so the next session starts with it.
                    if (lastHeight > 0) {
                        if (bottomBarHeight != lastHeight) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomPlace.getLayoutParams();
                            if (params == null) {
                                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lastHeight);
                            } else {
                                params.height = lastHeight;
                                params.weight = -1;
                            }
                            bottomPlace.setLayoutParams(params);
                            if (bottomBarHeight != lastHeight) {
                                bottomBarHeight = lastHeight;
                                PrefsUtil.put(ShowMindFileActivity.this, "height_of_input", lastHeight);
                            }
                        }

                        showBubble();
                    } else {

                        // After the first layout pass, a zero height means the keyboard was
                        // closed, and that ends editing just like a touch on the canvas.
                        if (m[0] != 0) {
                            listener.onTouchDown();
                        }
                    }

                    m[0]++;
                };
                contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is toggled only while no layout pass has been counted.
                // toggleSoftInput with HIDE_NOT_ALWAYS opens the keyboard when it is hidden.
                if (manager != null && m[0] == 0) {
                    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                if (!isEditMode) {
                    focusSelectedNode();
                }

                editView.dismissBubble();

                isEditMode = true;
                editView.setEditStates(true);

            }

            @Override
            public void onToolbarState(boolean canBack, boolean canForward) {
                // The canBack state enables addSameIcon and the canForward state enables
                // cancelButton.
                if (canBack) {
                    addSameIcon.setEnabled(true);
                } else {
                    addSameIcon.setEnabled(false);
                }
                if (canForward) {
                    cancelButton.setEnabled(true);
                } else {
                    cancelButton.setEnabled(false);
                }
            }

            @Override
            public void onImageClicked() {
                if (getDocument() == null) {
                    return;
                }
                ShapeLink shape = getDocument().getSheet().getSelectedShape();
                if (editView != null && shape != null) {
                    // -16777216 is 0xFF000000, opaque black, used when the page has no fill
                    // colour.
                    int color = -16777216;
                    List<String> paths = new ArrayList<>();
                    // Child images come first and the shape's own image is last. Only non-empty
                    // paths to existing files are kept, and with no such file no preview is shown.
                    for (int i = 0; i < shape.getChildCount(); i++) {
                        if (shape.getChildAt(i).getImage() != null) {
                            String path = shape.getChildAt(i).getImage().getFilePath();
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                paths.add(path);
                            }
                        }
                    }
                    ShapeImage image = shape.getImage();
                    if (image != null && !TextUtils.isEmpty(image.getFilePath()) && new File(image.getFilePath()).exists()) {
                        paths.add(image.getFilePath());
                    }
                    if (paths.size() <= 0) {
                        return;
                    }
                    // The preview background comes from the page of the image's owner when the
                    // shape has its own image.
                    if (image != null) {
                        shape = image.getOwner();
                    }
                    if (shape != null && shape.getPage() != null) {
                        EDColor fillColor = shape.getPage().getFill().getColor();
                        if (fillColor != null) {
                            color = fillColor.toInt();
                        }
                    }
                    ImagePreviewDialog dialog = new ImagePreviewDialog();
                    dialog.setImagePaths(paths);
                    dialog.setBackgroundColor(color);
                    dialog.show(getSupportFragmentManager(), "showImageDialog");
                }
            }

            @Override
            public void onSelectionEnd() {
                if (bottomSheetBehavior == null) {
                    return;
                }
                // State 5 is BottomSheetBehavior.STATE_HIDDEN; the panel is not switched while the
                // sheet is hidden.
                if (bottomSheetBehavior.getState() == 5) {
                    return;
                }

                if (getDocument() == null) {
                    return;
                }

                ShapeLink shape = getDocument().getSheet().getSelectedShape();

                // Tab 0 is kept as is. Any other tab follows the selected shape's type: summary 1,
                // relation connector 2, boundary 3, anything else 4.
                if (currentTab != 0) {
                    if (editView.getDocAider().getCurrentShape() == null) {
                        return;
                    }

                    if (shape.getShapeType() == ShapeType.ID4_Summary) {
                        currentTab = 1;
                    } else if (shape.getShapeType() == ShapeType.ID4_RelatConnector) {
                        currentTab = 2;
                    } else if (shape.getShapeType() == ShapeType.ID4_Boundary) {
                        currentTab = 3;
                    } else {
                        currentTab = 4;
                    }
                }

                transaction = getSupportFragmentManager().beginTransaction();
                // fileItems is indexed by tab number; exactly the fragment at currentTab is shown
                // and all others are hidden. If currentTab is not a valid index, none is shown.
                for (int i = 0; i < fileItems.size(); i++) {
                    if (currentTab != i) {
                        transaction.hide(fileItems.get(i));
                    } else {
                        transaction.show(fileItems.get(i));
                    }
                }
                transaction.commit();

                stopCurrentPanel();

            }

            @Override
            public void onStyleChanged() {
                if (getDocument() == null) {
                    return;
                }
                Page page = getDocument().getSheet().getPage();
                if (page == null) {
                    return;
                }
                Fill fill = getDocument().getSheet().getPage().getFill();
                if (fill.getFillType() == Fill.FillType.PT_SolidColor) {
                    String color = ColorConverter.toHexString(page.getFill().getColor().toInt());

                    float[] hsl = new float[3];
                    ColorUtils.colorToHSL(Color.parseColor(color), hsl);
                    double l = hsl[2];
                    // A light page background (HSL lightness above 0.5) gets black controls, and a
                    // dark one gets white. In this branch the last argument is always false; in
                    // the other branch it is true unless lightness is exactly 0.5.
                    if (l > 0.5) {
                        backgroundColor = getResources().getColor(R.color.black);
                        imageLoader = Color.parseColor(color);
                        ShowMindFileActivity.applyThemeColors(ShowMindFileActivity.this, -1, -16777216, hsl[2] < 0.5);
                    } else {
                        backgroundColor = getResources().getColor(R.color.white);
                        imageLoader = Color.parseColor(color);
                        ShowMindFileActivity.applyThemeColors(ShowMindFileActivity.this, -16777216, -1, hsl[2] < 0.5);
                    }
                } else if (fill.getFillType() == Fill.FillType.PT_None) {
                    backgroundColor = getResources().getColor(R.color.black);
                    imageLoader = getResources().getColor(R.color.white);
                    ShowMindFileActivity.applyThemeColors(ShowMindFileActivity.this, -1, -16777216, false);
                } else if (fill.getFillType() == Fill.FillType.PT_Texture) {
                    if (!page.isCustomTexture()) {
                        int val = page.getTexture().getIndex();
                        // These built-in texture indices get a white background and black icons
                        // without looking at the bitmap.
                        if (val == 3 || val == 6 || val == 9 || val == 12 || val == 15 || val == 18 || val == 24 || val == 27) {
                            backgroundColor = getResources().getColor(R.color.white);
                            imageLoader = getResources().getColor(R.color.black);
                            ShowMindFileActivity.applyThemeColors(ShowMindFileActivity.this, -16777216, -1, true);
                            return;
                        }
                    }
                    // Custom textures and the other indices take their colours from the background
                    // bitmap. If there is no bitmap, the colours stay as they were.
                    Bitmap bg = page.getBackgroundBitmap();
                    if (bg != null) {
                        ShowMindFileActivity.applyThemeFromBitmap(ShowMindFileActivity.this, bg);
                    }
                }
            }

            @Override
            public void onShapeTapped() {

                // With nothing selected, an expanded tool sheet is collapsed. With a selection and
                // no editing, the options sheet peeks at 50dp (150px at density 3.0).
                if (DocumentHolder.current().getSheet().getSelectedShape() == null) {
                    if (isEdMenuExpansion()) {
                        collapseToolSheet();
                    }
                    ShowMindFileActivity.showMenuBack(ShowMindFileActivity.this);
                } else {
                    if (!editing) {
                        int peekHeight = (int) (ScreenMetrics.getDensity() * 50f);
                        bottomSheetBehavior2.setPeekHeight(peekHeight);
                        collapseOptionsSheet();
                    }
                }
            }

            @Override
            public void onEditStarted() {
                if (getDocument() == null) {
                    return;
                }
                // This only warns; the edit is not blocked.
                if (!getDocument().getSheet().canInsertConnector()) {
                    showToast(getString(R.string.tip_cannot_insert_inner_connector));
                }
            }

            @Override
            public void onRefreshRequested() {
                // The VIP loading tip shows only when the flag is on and ClickGuard allows it; the
                // refresh below always runs.
                if (App.vipTipEnabled && ClickGuard.isAllowed()) {
                    ShowMindFileActivity.showVipLoading(ShowMindFileActivity.this, 30);
                }

                ShowMindFileActivity.refreshEditState(ShowMindFileActivity.this);
            }

            @Override
            public void onInputEnd() {
                MenuActionDialog dialog = new MenuActionDialog(ShowMindFileActivity.this);
                dialog.setOnActionListener(new MenuActionDialog.OnActionListener() {
                    @Override
                    public void onAction(int i) {
                        editView.onMenuAction(i);
                    }
                });
                dialog.show();
            }

            @Override
            public void onScrollRequested() {
                ShowMindFileActivity.handleScrollRequest(ShowMindFileActivity.this);
            }

            @Override
            public void onLayoutRequested() {
                // A new layout cancels an export still running, and cancel(true) may interrupt its
                // worker thread.
                AsyncTask exportTask = exportTask2;
                if (exportTask != null && !exportTask.isCancelled()) {
                    exportTask2.cancel(true);
                }
            }

            @Override
            public void onRepaint() {
                if (editView != null) {
                    // Listener calls may arrive off the UI thread; runOnUiThread runs at once when
                    // already on it.
                    runOnUiThread(() -> editView.swapCanvas());
                }

            }

            @Override
            public void onAnimationEnd() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The document is checked again inside the runnable because it may change
                        // before the runnable runs.
                        if (editView == null) return;
                        if (getDocument() == null) return;
                        if (getDocument().getSheet() == null) return;
                        if (getDocument().getSheet().getPage() == null) return;
                        editView.applyPageState(getDocument().getSheet().getPage().getScale(),
                                getDocument().getSheet().getPage().getOffsetX(),
                                getDocument().getSheet().getPage().getOffsetY());
                    }
                });
            }

            @Override
            public void onSelectionChanged(boolean isBegin, boolean success) {
                if (success) {
                    if (getDocument() == null) {
                        return;
                    }
                    Shape shape = getDocument().getSheet().getSelectedShape();
                    if (shape != null && !shape.isEditDisabled()) {
                        // Already editing: the selected shape's text is swapped into the open
                        // editor instead of starting a new session.
                        if (isEditMode) {
                            ed = shape.getText();
                            if (ed != null) {
                                editText.setEDText(ed);
                            }
                            focusSelectedNode();
                        } else {
                            // Outside edit mode, editing of the newly selected shape starts 200ms
                            // later through onUndoRecord. The 50ms ticks do nothing. onUndoRecord
                            // still checks ClickGuard when the timer fires.
                            CountDownTimer countDownTimer = new CountDownTimer(200, 50) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    onUndoRecord(shape.getText());
                                }
                            };
                            countDownTimer.start();
                        }

                    }
                }
            }

        };
        editView.setEditTextListener(listener);

        clickListener = new EDView.ShapeClickListener() {
            @Override
            public void onShapeMoved(Topic topic) {
                ShowMindFileActivity.handleShapeMoved(ShowMindFileActivity.this, topic);
            }

            @Override
            public void onShapeCopied(Topic topic) {
                ShowMindFileActivity.handleShapeCopied(ShowMindFileActivity.this, topic);
            }

            @Override
            public void onShapeEdited(Topic topic) {
                ShowMindFileActivity.handleShapeEdited(ShowMindFileActivity.this, topic);
            }

            @Override
            public void onShapeSelected(Topic topic) {
                ShowMindFileActivity.handleShapeSelected(ShowMindFileActivity.this, topic);
            }

        };
        if (editView != null) {
            editView.setShapeClickInfoListener(clickListener);
        }

    }

}
