package com.melnoro.mindmaster.view.app_view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import b.l.d.u;

import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.ededit.KnifeEditText2;
import com.melnoro.edbean.edobject.EDDocument;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.LongClickImagView;
import com.melnoro.mindmaster.view.ocr.OcrResultActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mindmap.app.listener.DocEventCallback;
import mindmap.app.listener.EditListener;
import mindmap.app.listener.EditorCallback;
import mindmap.app.listener.EventListener;
import mindmap.app.listener.FileOperateListener;
import mindmap.app.listener.MindFileListener;
import mindmap.app.listener.OperateCallback;
import mindmap.app.listener.StateCallback;
import mindmap.app.listener.ViewStateListener;
import mindmap.app.ui.base.App;
import mindmap.app.ui.base.BaseActivity;
import mindmap.app.ui.base.BaseFragment;
import mindmap.app.ui.bus.EventBus;
import mindmap.app.ui.dialog.ActionMenuDialog;
import mindmap.app.ui.dialog.BottomSheetHelper;
import mindmap.app.ui.dialog.ImageSelector;
import mindmap.app.ui.dialog.LoadingDialog;
import mindmap.app.ui.dialog.SaveAsFragment;
import mindmap.app.ui.dialog.SearchSettingsFragment;
import mindmap.app.ui.panel.PanelFragment;
import mindmap.app.ui.widget.popup.TipPopup;
import mindmap.common.ResourceLoader;
import mindmap.engine.AppConfig;
import mindmap.engine.EditModeConfig;
import mindmap.engine.model.DocManager;
import mindmap.engine.model.DocUpdater;
import mindmap.engine.model.TouchOps;
import mindmap.engine.model.text.EdText;
import mindmap.engine.model.undo.UndoState;
import mindmap.engine.model.unit.UnitUtils;
import mindmap.util.NetworkUtils;
import mindmap.util.PathUtils;
import mindmap.util.PrefsUtil;
import mindmap.util.ScreenUtils;
import mindmap.util.thread.ThreadPool;

public class ShowMindFileActivity extends BaseActivity implements MindFileListener, StateCallback, View.OnClickListener, EditorCallback, OperateCallback, DocEventCallback, FileOperateListener {
    public ImageView backButton;
    public ImageView backIcon;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2;
    public BottomSheetBehavior<ConstraintLayout> mainSheet;
    public PopupWindow popupWindow;
    public LinearLayout replaceBar;
    public boolean saving;
    public TextView firstTab;
    public boolean editing;
    public TextView replaceTab;
    public ImageView titleIcon;
    public TextView titleText;
    public ImageView closeButton;
    public TipPopup insertMoreTip;
    public ImageView toolIcon;
    public View auxiliaryView;
    public ActionMenuDialog activeMenuDialog;
    public ImageView actionIconA;
    public TextView editModeText;
    public ImageView actionIconB;
    public ImageView actionIconC;
    public ImageView menuIcon;
    public ImageView actionIconD;
    public ImageView extraIcon;
    public ImageView actionIconF;
    public ImageView actionIconE;
    public KnifeEditText2 editText;
    public ImageView toolbarIcon;
    public int searchTab;
    public LinearLayout bottomToolbarLayout;
    public ResourceLoader resourceLoader;
    public View contentView;
    public boolean editMode;
    public boolean isReady;
    public AppCompatImageView addSameIcon;
    public boolean hasColorChanged;
    public AppCompatImageView cancelButton;
    public ImageView addPageButton;
    public int indentLevel;
    public ImageView bottomBar;
    public int elevation;
    public EDView editView;
    public View editSpaceView;
    public EventListener eventListener;
    public AppCompatImageView boldButton;
    public ViewStateListener viewStateListener;
    public AppCompatImageView italicButton;
    public EditListener editListener;
    public AppCompatImageView underlineButton;
    public int statusBarHeight;
    public AppCompatImageView strikethroughButton;
    public int actionBarHeight;
    public LongClickImagView addSizeIcon;
    public boolean storagePermissionGranted;
    public LongClickImagView decreaseSizeIcon;
    public int screenWidth;
    public AppCompatImageView fontColorIcon;
    public int screenHeight;
    public AppCompatImageView fillColorIcon;
    public int maxHeight;
    public EDView.EditTextListener viewListener;
    public AppCompatImageView clearFormatButton;
    public float density;
    public FragmentManager fragmentManager;
    public u fragmentTransaction;
    public EdText currentTextObject;
    public List<BaseFragment> fragments;
    public Runnable pendingRunnable;
    public SaveAsFragment saveAsFragment;
    public BottomSheetHelper bottomSheetHelper;
    public ImageSelector imageSelector;
    public ImageView applyButton;
    public LoadingDialog loadingDialog;
    public ImageView insertMoreButton;
    public ImageView deleteButton2;
    public ImageView addVoiceView;
    public ImageView addButton;
    public BottomSheetBehavior<ConstraintLayout> lowerSheetBehavior;
    public int actionCount = 0;

    @Override
    public void onBackPressed() {
        // Back presses are ignored until the activity is ready. After that, each press undoes only
        // the innermost open state, in this order: text editing, edit mode, node sheet, style
        // sheet, note sheet, and finally exit.
        if (!isReady) return;
        if (editing) {
            closeEditPanel();
            exitEditMode();
        } else if (editMode) {
            viewListener.onTouchDown();
        } else if (bottomSheetBehavior2 != null && bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            collapseNodeSheet();
        } else if (mainSheet != null && mainSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            collapseStyleSheet();
        } else if (lowerSheetBehavior != null && lowerSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            collapseNoteSheet();
        } else {
            handleExit();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            // In edit mode the toolbar back button only ends the touch editing, and floating views
            // stay as they are.
            if (editMode) {
                viewListener.onTouchDown();
                return;
            }
            editView.hideFloatingViews();
            if (bottomSheetBehavior2 != null && bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                collapseNodeSheet();
                return;
            }
            if (lowerSheetBehavior != null && lowerSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                collapseNoteSheet();
                return;
            }
            handleExit();
        } else if (v.getId() == addButton.getId()) {
            collapseNoteSheet();
            showOptionsMenu();
        } else if (v.getId() == backIcon.getId()) {
            collapseNoteSheet();
            openFileSelector();
        } else if (v.getId() == closeButton.getId() || v.getId() == toolbarIcon.getId()) {
            closeEditPanel();
            exitEditMode();
        } else if (v.getId() == actionIconA.getId()) {
            searchDocuments();
        } else if (v.getId() == actionIconB.getId()) {
            openInsertMenu();
        } else if (v.getId() == actionIconC.getId()) {
            searchDocumentsStrict();
        } else if (v.getId() == actionIconD.getId()) {
            searchDocumentsFiltered();
        } else if (v.getId() == firstTab.getId()) {
            // Tab 0 hides the replace bar and tab 1 shows it. searchTab is updated before
            // updateSearchTab reads it.
            searchTab = 0;
            updateSearchTab();
            firstTab.setSelected(true);
            replaceTab.setSelected(false);
            replaceBar.setVisibility(View.GONE);
        } else if (v.getId() == replaceTab.getId()) {
            searchTab = 1;
            updateSearchTab();
            firstTab.setSelected(false);
            replaceTab.setSelected(true);
            replaceBar.setVisibility(View.VISIBLE);
        } else if (v.getId() == actionIconF.getId()) {
            openFontPanel();
            finishSearchOption();
        } else if (v.getId() == actionIconE.getId()) {
            openStyleSheet();
            finishSearchOption();
        } else if (v.getId() == rightActionIcon().getId()) {
            SearchSettingsFragment searchSettingsFragment = new SearchSettingsFragment();
            searchSettingsFragment.show(getSupportFragmentManager(), "searchSettingFragment");
            searchSettingsFragment.setCallback(new SearchSettingsFragment.Callback() {
                @Override
                public void onSettingsChanged() {
                    // Changing search settings restarts the search so that results reflect the new
                    // options. Nothing happens when no document is loaded.
                    if (ShowMindFileActivity.this.getDocument() == null) {
                        return;
                    }
                    ShowMindFileActivity.this.getDocument().getEditor().resetSearch();
                    syncEditorState(ShowMindFileActivity.this);
                }
            });
        } else if (v.getId() == addSameIcon.getId()) {
            // Taps are ignored while the document is updating or the canvas is attached, so that
            // no topic is added mid-update.
            if (DocUpdater.updating || editView.isCanvasAttached()) return;
            if (editMode) {
                // hasColorChanged marks formatting-only edits, so pending input is committed even
                // when the text itself is unchanged. Otherwise the editor reset below would
                // discard it.
                if (editText.isTextChanged() || hasColorChanged) {
                    commitPendingInput();
                }
                // The editor is reset only after any commit, because the new topic created below
                // must not inherit the old topic's input.
                editText.resetEditor();
                editText.closeInput();
            }
            // The call can leave no topic selected. In that case nothing is opened for editing.
            getDocument().getEditor().addSiblingTopic(false);
            if (getDocument().getEditor().getSelectedTopic() == null) {
                return;
            }
            if (editMode) {
                // In edit mode the inline editor is retargeted to the new topic and reopened at
                // the last touch point. Outside edit mode, startEdit handles the new topic
                // instead.
                EdText text = getDocument().getEditor().getSelectedTopic().getText();
                currentTextObject = text;
                if (text != null) {
                    editText.setEDText(text);
                    if (getDocument().getEditor().getSelectedTopic() != null) {
                        editText.setObjId(getDocument().getEditor().getSelectedTopic().getId());
                    }
                }
                openTextEditorAt(getDocument().getEditor().getLastTouchPoint().x, getDocument().getEditor().getLastTouchPoint().y);
                return;
            }
            viewListener.startEdit(getDocument().getEditor().getSelectedTopic().getText());
        } else if (v.getId() == cancelButton.getId()) {
            // This follows the same guard and commit order as the sibling button, but adds a child
            // topic and opens the editor without a touch position.
            if (DocUpdater.updating || editView.isCanvasAttached()) return;
            if (editMode) {
                if (editText.isTextChanged() || hasColorChanged) {
                    commitPendingInput();
                }
                editText.resetEditor();
                editText.closeInput();
            }
            getDocument().getEditor().addChildTopic();
            if (getDocument().getEditor().getSelectedTopic() == null) {
                return;
            }
            if (editMode) {
                EdText text = getDocument().getEditor().getSelectedTopic().getText();
                currentTextObject = text;
                if (text != null) {
                    editText.setEDText(text);
                    if (getDocument().getEditor().getSelectedTopic() != null) {
                        editText.setObjId(getDocument().getEditor().getSelectedTopic().getId());
                    }
                }
                openTextEditor();
                return;
            }
            viewListener.startEdit(getDocument().getEditor().getSelectedTopic().getText());
        } else if (v.getId() == insertMoreButton.getId()) {
            if (insertMoreTip != null && insertMoreTip.isShowing()) {
                insertMoreTip.close();
                insertMoreTip = null;
            }
            collapseNoteSheet();
            showSelectedFragment();
        } else if (v.getId() == applyButton.getId()) {
            collapseNoteSheet();
            selectFragmentByType();
        } else if (v.getId() == addVoiceView.getId()) {
            // In edit mode this button first leaves editing instead of undoing. A locked TouchOps,
            // a missing document or a missing undo state each cancel the undo silently.
            if (editMode) {
                viewListener.onTouchDown();
                editView.setEditStates(false);
                return;
            }
            if (editView != null) {
                TouchOps touchOps = getDocument().getEditor().getTouchOps();
                if (touchOps != null && touchOps.isLocked()) {
                    return;
                }
                EDDocument document = getDocument();
                if (document == null) {
                    return;
                }
                UndoState undoState = document.getEditor().getUndoState();
                if (undoState == null) {
                    return;
                }
                // After an undo the view and canvas are refreshed, and the undo and redo buttons
                // are re-enabled from the new history state.
                undoState.undo();
                getDocument().getEditor().refreshView();
                editView.refreshCanvas();
                updateActionButtons(undoState.canUndo(), undoState.canRedo());
            }
            // This also runs when editView is null, but the early returns above skip it.
            resetEditMode();
        } else if (v.getId() == deleteButton2.getId()) {
            // This mirrors the undo button but redoes. It skips the final edit-mode reset.
            if (editMode) {
                viewListener.onTouchDown();
                editView.setEditStates(false);
                return;
            }
            if (editView != null) {
                TouchOps touchOps = getDocument().getEditor().getTouchOps();
                if (touchOps != null && touchOps.isLocked()) {
                    return;
                }
                EDDocument document = getDocument().getEditor().getDocument();
                if (document == null) {
                    return;
                }
                UndoState undoState = document.getEditor().getUndoState();
                if (undoState == null) {
                    return;
                }
                undoState.redo();
                getDocument().getEditor().refreshView();
                editView.refreshCanvas();
                updateActionButtons(undoState.canUndo(), undoState.canRedo());
            }
        } else if (v.getId() == boldButton.getId()) {
            // Each tap sets bold to the inverse of whether style 1 is currently present, so
            // repeated taps toggle it. Italic, underline and strikethrough use styles 2, 3 and 4
            // in the same way.
            boolean useBold = !editText.hasStyle(1);
            editText.toggleBold(useBold);
            hasColorChanged = true;
        } else if (v.getId() == italicButton.getId()) {
            boolean useItalic = !editText.hasStyle(2);
            editText.toggleItalic(useItalic);
            hasColorChanged = true;
        } else if (v.getId() == underlineButton.getId()) {
            boolean useUnderline = !editText.hasStyle(3);
            editText.toggleUnderline(useUnderline);
            hasColorChanged = true;
        } else if (v.getId() == strikethroughButton.getId()) {
            boolean useStrike = !editText.hasStyle(4);
            editText.toggleStrikethrough(useStrike);
            hasColorChanged = true;
        } else if (v.getId() == addSizeIcon.getId()) {
            int currentSize = editText.changeSize(true);
            hasColorChanged = true;
            showPopupText(String.valueOf(currentSize));
            // The size popup is dismissed after 2000 ms. The dismissal is posted to the UI thread
            // because a TimerTask runs on the Timer's own background thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    });
                    this.cancel();
                }
            }, 2000L);
        } else if (v.getId() == decreaseSizeIcon.getId()) {
            int currentSize = editText.changeSize(false);
            hasColorChanged = true;
            showPopupText(String.valueOf(currentSize));
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    });
                    this.cancel();
                }
            }, 2000L);
        } else if (v.getId() == fontColorIcon.getId()) {
            showColorPicker(1);
        } else if (v.getId() == fillColorIcon.getId()) {
            showColorPicker(2);
        } else if (v.getId() == clearFormatButton.getId()) {
            editText.clearFormat();
            hasColorChanged = true;
        } else if (v.getId() == menuIcon.getId()) {
            // Without a document, or with no modifications, there is nothing to save.
            if (getDocument() == null || !getDocument().isModified()) {
                return;
            }
            // Shared files while online go through the upload task, everything else is saved directly
            if (getDocument().getMindFile().getShareState() == 0 && NetworkUtils.isNetworkAvailable(this)) {
                if (editView == null || editView.getSelectTool() == null || saving) {
                    return;
                }
                saving = true;
                if (App.getInstance().isSyncEnabled()) {
                    refreshUiAsync();
                }
                showLoadingView();
                new OpenFileTask().executeOnExecutor(ThreadPool.getExecutor(), new MindFile[]{getDocument().getMindFile()});
            } else {
                runFileAction(AppConfig.FileAction.SAVE);
            }
        } else if (v.getId() == editModeText.getId()) {
            // Mode 0 is applied globally through EditModeConfig, then local edit state and the
            // view are refreshed to match.
            EditModeConfig.setMode(0);
            resetEditState();
            editView.refreshEditMode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Inline text editing is closed before the layout is rebuilt, because its position depends
        // on the old screen size.
        if (editMode) {
            viewListener.onTouchDown();
            editView.setEditStates(false);
        }
        // Screen metrics are re-read after a rotation or resize and pushed to the view before
        // fragments and bottom sheets are rebuilt for the new size.
        screenWidth = ScreenUtils.getScreenWidth(App.getInstance().getContext());
        screenHeight = ScreenUtils.getScreenHeight(App.getInstance().getContext());
        maxHeight = ScreenUtils.getMaxHeight(this);
        editView.hideFloatingViews();
        editView.setScreenWidth(screenWidth);
        editView.setScreenHeight(screenHeight);
        // Both defined orientations take this branch, so the view is reset to fill its parent
        // after any landscape or portrait change.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                && editView != null) {
            ViewGroup.LayoutParams params = editView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            editView.setLayoutParams(params);
        }
        initPageFragment();
        initFragments();
        setupBottomSheet();
        initBottomSheet();
        if (activeMenuDialog != null) {
            activeMenuDialog.onScreenChanged();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // WebView.setWebContentsDebuggingEnabled exists only from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(AppConfig.DEBUG);
        }
        // The stored default edit mode is used, or 0 when the preference is absent.
        EditModeConfig.setMode((Integer) PrefsUtil.getValue(this, "doc_edit_mode_default", 0));
        // Density, bar heights and screen size are cached before the layout is inflated.
        density = UnitUtils.getDensity();
        statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        actionBarHeight = ScreenUtils.getActionBarHeight(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        maxHeight = ScreenUtils.getMaxHeight(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        getWindow().setBackgroundDrawableResource(com.melnoro.mindmasterg.R.color.white);

        this.applyStatusBarStyle(true, true, true, this.getResources().getColor(com.melnoro.mindmasterg.R.color.fill_color_2e2e2e));
        setContentView(com.melnoro.mindmasterg.R.layout.activity_show);
        // The white window background is applied again once the layout is set.
        getWindow().setBackgroundDrawableResource(com.melnoro.mindmasterg.R.color.white);
        bindViews();
        initHelpers();
        initTipPopup();

        // DocManager is initialised on the UI thread before the document load is submitted to a
        // background thread. Until that load finishes, getDocument() can return null, which the
        // observers below check for.
        DocManager.init(this);
        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                loadDocument(ShowMindFileActivity.this);
            }
        };
        ThreadPool.getBackground().submit(loadRunnable);
        initOcr();
        // Recognition results and PDF images arrive through the event bus with this activity as
        // lifecycle owner. A null payload or a missing document drops the result.
        EventBus.getInstance().with("bus_key_ocr_recognize_result", List.class).observe(this, new Observer<List>() {
            @Override
            public void onChanged(List list) {
                EDDocument document = getDocument();
                if (document == null || list == null) {
                    return;
                }
                document.getEditor().insertOcrResult(list);
            }
        });
        EventBus.getInstance().with("bus_key_audio_recognize_result", List.class).observe(this, new Observer<List>() {
            @Override
            public void onChanged(List list) {
                EDDocument document = getDocument();
                if (document == null || list == null) {
                    return;
                }
                document.getEditor().insertAudioResult(list);
            }
        });
        EventBus.getInstance().with("bus_key_image_from_pdf", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String imagePath) {
                EDDocument document = getDocument();
                if (document == null || imagePath == null) {
                    return;
                }
                document.getEditor().insertPdfImage(imagePath);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cached view data and history are released, any pending image selection is cancelled, and
        // the loading dialog is dismissed so no window outlives the activity.
        if (editView != null) {
            editView.clearCache(true);
            editView.clearHistory();
        }
        if (imageSelector != null) {
            imageSelector.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that later getIntent() calls see it instead of the launching
        // one.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tip popup is closed on pause so that it is not left showing over a backgrounded
        // activity.
        if (insertMoreTip != null) {
            insertMoreTip.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 4:
                if (intent != null && App.getInstance().isLoggedIn()) {
                    // The pending-login refresh runs once, and the flag is cleared afterwards.
                    if (App.loginPending) {
                        refreshCurrentFile();
                        App.loginPending = false;
                    }
                    showToast(getString(com.melnoro.mindmasterg.R.string.login_success));
                }
                break;
            case 9:
                // This compares with 1, not with Activity.RESULT_OK (-1).
                if (resultCode == 1) {
                    showLoadingView();
                    resetSearchFlags();
                }
                break;
            case 6: {
                // On return, the view listener is notified and the undo and redo buttons are
                // refreshed. A missing undo state returns early.
                if (editView.getViewListener() != null) {
                    editView.getViewListener().notifyChanged();
                }
                UndoState undoState = DocManager.getInstance().getEditor().getUndoState();
                if (undoState == null) {
                    return;
                }
                updateActionButtons(undoState.canUndo(), undoState.canRedo());
                break;
            }
            case 5:
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null && imageSelector != null) {
                        imageSelector.setImage(data);
                    }
                }
                break;
            case 10: {
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data == null) {
                        return;
                    }
                    // A picked PDF must resolve to a non-empty path, end with the pdf suffix
                    // resource and exist on disk before it is opened in ShowPdfActivity.
                    String path = PathUtils.getPath(this, data, true);
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    if (!path.endsWith(getString(com.melnoro.mindmasterg.R.string.pdf))) {
                        showErrorToast(getString(com.melnoro.mindmasterg.R.string.tip_not_pdf));
                        return;
                    }
                    if (!new File(path).exists()) {
                        showErrorToast(getString(com.melnoro.mindmasterg.R.string.tip_file_not_exits));
                        return;
                    }
                    Intent pdfIntent = new Intent(ShowMindFileActivity.this, ShowPdfActivity.class);
                    pdfIntent.putExtra(getString(com.melnoro.mindmasterg.R.string.pdf_uri_str), path);
                    // Request 12 has no case of its own here, so its result falls through to
                    // default.
                    startActivityForResult(pdfIntent, 12);
                }
                break;
            }
            case 11: {
                if (intent != null) {
                    String cropPath = intent.getStringExtra("cropPdfUri");
                    // insertTopicType 1 inserts the cropped image directly. Any other value,
                    // including the default 0 when the extra is absent, sends the image through
                    // OCR instead.
                    int insertTopicType = intent.getIntExtra("insertTopicType", 0);
                    if (cropPath == null) {
                        return;
                    }
                    EDDocument doc = getDocument();
                    if (doc == null) {
                        return;
                    }
                    if (insertTopicType == 1) {
                        doc.getEditor().insertPdfImage(cropPath);
                    } else {
                        Intent ocrIntent = new Intent(this, OcrResultActivity.class);
                        ocrIntent.putExtra("outputFilePath", cropPath);
                        startActivityForResult(ocrIntent, 12);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as for a cancelled request, is ignored entirely, and super is not
        // called.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 104:
                    // Request 104 reloads the first fragment only while the node sheet is visible,
                    // whatever the grant result.
                    if (bottomSheetBehavior2 != null && bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        PanelFragment fragment = (PanelFragment) this.fragments.get(0);
                        if (fragment != null) {
                            fragment.reload();
                        }
                    }
                    break;
                case 102:
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // A denial returns silently below API 23 or when the system still allows a
                        // rationale. Otherwise the request was refused with "don't ask again", and
                        // the rationale dialog explains how to enable it.
                        if (Build.VERSION.SDK_INT < 23 || shouldShowRequestPermissionRationale(permissions[0])) {
                            return;
                        }
                        showRationaleDialog();
                        return;
                    }
                    // The grant is remembered before the storage action starts.
                    this.storagePermissionGranted = true;
                    startStorageAction();
                    return;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }
}
