package com.melnoro.mindmaster.view.app_view;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import b.l.d.u;

import mind.app.core.AppConfig;
import mind.app.core.ViewMode;
import mind.app.core.event.FileListResult;
import mind.app.core.event.FileMoveResult;
import mind.app.core.event.LayoutEvent;
import mind.app.core.event.LoginState;
import mind.app.core.model.DocumentManager;
import mind.app.core.model.MediaModel;
import mind.app.core.model.Topic;
import mind.app.ui.listener.AccountListener;
import mind.app.ui.listener.DocumentListener;
import mind.app.ui.listener.EditListener;
import mind.app.ui.listener.EventListener;
import mind.app.ui.listener.FileOperateListener;
import mind.app.ui.listener.LayoutListener;
import mind.app.ui.listener.PageListener;
import mind.app.ui.listener.ShareListener;
import mind.app.ui.listener.SyncListener;
import mind.app.ui.view.base.Analytics;
import mind.app.ui.view.base.App;
import mind.app.ui.view.base.BaseActivity;
import mind.app.ui.view.base.BasePanelFragment;
import mind.app.ui.view.dialog.ContentAdjuster;
import mind.app.ui.view.dialog.DocFileHelper;
import mind.app.ui.view.dialog.EncryptDialog;
import mind.app.ui.view.dialog.FileActionMenu;
import mind.app.ui.view.dialog.MediaDialog;
import mind.app.ui.view.dialog.MenuDialog;
import mind.app.ui.view.dialog.RenameDialog;
import mind.app.ui.view.dialog.SaveAsDialog;
import mind.app.ui.view.panel.BoundaryFragment;
import mind.app.ui.view.panel.InsertMenu;
import mind.app.ui.view.panel.OtherFragment;
import mind.app.ui.view.panel.PageSetFragment;
import mind.app.ui.view.panel.RelateFragment;
import mind.app.ui.view.panel.ShapeSetFragment;
import mind.app.ui.view.panel.SummaryFragment;
import mind.app.ui.view.widget.guide.config.GuideConfig;
import mind.app.ui.view.widget.guide.config.OnGuideFinishListener;
import mind.app.ui.view.widget.guide.style.Align;
import mind.app.ui.view.widget.guide.style.Area;
import mind.app.ui.view.widget.guide.style.Shape;
import mind.app.ui.view.widget.guide.util.ScreenUtil;
import mind.app.ui.view.widget.guide.view.GuideView;
import mind.app.util.PrefsUtil;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmaster.view.app_view.signin.SignInActivity;
import com.melnoro.mindmaster.view.custom_view.LockBottomSheetBehavior;
import com.melnoro.mindmaster.view.ocr.OcrCameraActivity;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Editing screen for one open mind map file. It receives document, file, sync, layout, account and
 * share callbacks, and owns the bottom style panels, the first-run guide and the file action menu.
 */
public class ShowMindFileActivity extends BaseActivity implements DocumentListener, FileOperateListener,
        View.OnClickListener, SyncListener, LayoutListener, AccountListener, ShareListener
{
    public ImageView backIcon;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2;
    public ImageView arrowView;
    public TextView titleView;
    public ImageView ivMore;
    public boolean saveDone;
    public boolean isNewFile;
    public ImageView addIcon;
    public TextView pageNumberView;
    public ConstraintLayout bottomBar;
    public View insertMoreView;
    public FileActionMenu actionMenu;
    public View pageSetView;
    public ContentAdjuster contentAdjuster;
    public View contentView;
    public ImageView addSubView;
    public TextView editModeText;
    public ImageView addOtherIcon;
    public View itemMenu;
    public boolean editMode;
    public AppCompatImageView doneButton;
    public AppCompatImageView cancelButton;
    public ImageView undoIcon;
    public ImageView ivRedo;
    public EDView editView;
    public View auxiliaryView;
    public FrameLayout loadingLayer;
    public EditListener editListener;
    public EventListener eventListener;
    public AppCompatImageView addButton;
    public PageListener pageListener;
    public int landscapeKeyboardHeight;
    public int statusBarHeight;
    public String fileName;
    public int screenWidth;
    public int screenHeight;
    public int maxHeight;
    public EDView.EditTextListener viewListener;
    public float density;
    public EDView.ShapeClickListener gestureListener;
    public FragmentManager fragmentManager;
    public u fragmentTransaction;
    public ConstraintLayout bottomLayout;
    public FrameLayout containerLayout;
    public List<BasePanelFragment> fileItems;
    public FrameLayout editContainer;
    public Runnable pendingRunnable;
    public MenuDialog activeMenuDialog;
    public ScrollFrameLayout scrollLayout;
    public DocFileHelper.Callback docFileCallback;
    public SaveAsDialog saveAsFragment;
    public ImageView toolIcon;
    public ConstraintLayout bottomSheetLayout;
    public ImageView shareIcon;
    public ImageView searchIcon;
    public ImageView styleIcon;
    public ExportTask exportTask;
    public int currentTab = 0;
    public int bottomBarHeight = 0;

    /**
     * Runs the first-run guide chain once. The "is_show_intro_edit" preference set to 1 marks it
     * done; in that case only editor touch is re-enabled. Otherwise touch comes back only when the
     * last guide in the chain finishes.
     */
    public final void showIntroTips() {
        if (((Integer) PrefsUtil.get(this, "is_show_intro_edit", Integer.valueOf(0))).intValue() == 1) {
            editView.enableTouch();
            return;
        }
        // Platform value 14 locks the current orientation. The lock holds through the whole chain
        // and is released (value 2, user orientation) only by the final guide's finish listener.
        setRequestedOrientation(14);
        ScreenUtil.init(this);
        GuideConfig.scale = 2.0F;
        // Each guide shows the previous one when it finishes, so the tips run from the
        // insert-topic button back to the save button.
        GuideView.Builder introSave = new GuideView.Builder(this);
        introSave.setImageRes(R.drawable.icon_intro_doc_ope);
        introSave.setClickable(true);
        introSave.setAlign(Align.CENTER);
        introSave.setPosition(3);
        introSave.setArea(Area.ALL);
        introSave.setOffset(400);
        introSave.setDelay(800);
        introSave.setOutsideTouchable(true);
        introSave.setAutoDismiss(false);
        introSave.setShape(Shape.CIRCLE);
        introSave.setTarget(contentView);
        introSave.setOnFinishListener(new OnGuideFinishListener() {
            @Override
            public void onFinish(String passId) {
                // Because the flag is written here, at the end of the chain, a chain that stops
                // earlier leaves it at 0 and the tips run again next time.
                PrefsUtil.put(ShowMindFileActivity.this, "is_show_intro_edit", 1);
                ShowMindFileActivity.this.setRequestedOrientation(2);
                ShowMindFileActivity.this.editView.enableTouch();
            }
        });
        introSave.setId("insert_doc_save");
        GuideView saveGuide = introSave.build();
        GuideView.Builder introPageSet = new GuideView.Builder(this);
        introPageSet.setImageRes(R.drawable.icon_intro_pageset);
        introPageSet.setClickable(true);
        introPageSet.setAlign(Align.CENTER);
        introPageSet.setPosition(3);
        introPageSet.setArea(Area.ALL);
        introPageSet.setOffset(400);
        introPageSet.setDelay(800);
        introPageSet.setOutsideTouchable(true);
        introPageSet.setAutoDismiss(false);
        introPageSet.setShape(Shape.CIRCLE);
        introPageSet.setTarget(pageSetView);
        introPageSet.setOnFinishListener(new OnGuideFinishListener() {
            @Override
            public void onFinish(String id) {
                if (saveGuide != null) {
                    saveGuide.show(ShowMindFileActivity.this);
                }
            }
        });
        introPageSet.setId("insert_pageset");
        GuideView pageSetGuide = introPageSet.build();
        GuideView.Builder introInsertMore = new GuideView.Builder(this);
        introInsertMore.setImageRes(R.drawable.icon_intro_insert_more);
        introInsertMore.setClickable(true);
        introInsertMore.setAlign(Align.CENTER);
        introInsertMore.setPosition(3);
        introInsertMore.setArea(Area.ALL);
        introInsertMore.setOffset(400);
        introInsertMore.setDelay(200);
        introInsertMore.setOutsideTouchable(true);
        introInsertMore.setAutoDismiss(false);
        introInsertMore.setShape(Shape.CIRCLE);
        introInsertMore.setTarget(insertMoreView);
        introInsertMore.setOnFinishListener(new OnGuideFinishListener() {
            @Override
            public void onFinish(String id) {
                if (pageSetGuide != null) {
                    pageSetGuide.show(ShowMindFileActivity.this);
                }
            }
        });
        introInsertMore.setId("insert_more");
        GuideView insertMoreGuide = introInsertMore.build();
        GuideView.Builder introInsertTopic = new GuideView.Builder(this);
        introInsertTopic.setImageRes(R.drawable.icon_intro_insert_topic);
        introInsertTopic.setClickable(true);
        introInsertTopic.setAlign(Align.CENTER);
        introInsertTopic.setPosition(1);
        introInsertTopic.setArea(Area.ALL);
        introInsertTopic.setOffset(400);
        introInsertTopic.setDelay(800);
        introInsertTopic.setOutsideTouchable(true);
        introInsertTopic.setAutoDismiss(false);
        introInsertTopic.setShape(Shape.CIRCLE);
        introInsertTopic.setTarget(auxiliaryView);
        introInsertTopic.setOnFinishListener(new OnGuideFinishListener() {
            @Override
            public void onFinish(String id) {
                if (insertMoreGuide != null) {
                    insertMoreGuide.show(ShowMindFileActivity.this);
                }
            }
        });
        introInsertTopic.setId("insert_topic");
        introInsertTopic.buildAndShow();
    }

    /**
     * Builds the file menu lazily. Later calls keep the first instance and its listener.
     */
    public final void initActionMenu() {
        if (actionMenu == null) {
            actionMenu = new FileActionMenu(this);
            actionMenu.setOnMenuClickListener(new FileActionMenu.OnMenuClickListener() {
                @Override
                public void onExport() {
                    ShowMindFileActivity.exportDocument(ShowMindFileActivity.this);
                }

                @Override
                public void onShare() {
                    ShowMindFileActivity.shareDocument(ShowMindFileActivity.this);
                }

                @Override
                public void onOutline() {
                    Intent newIntent = new Intent(ShowMindFileActivity.this, OutlineActivity.class);
                    newIntent.addFlags(4096);
                    startActivityForResult(newIntent, 6);
                }

                @Override
                public void onDismiss() {
                }

                @Override
                public void onSlideShow() {
                    ViewMode.setMode(1);
                    ShowMindFileActivity.enterSlideShow(ShowMindFileActivity.this);

                    editView.updateLayers();
                }

                @Override
                public void onHistory() {
                    Intent newIntent = new Intent(ShowMindFileActivity.this, WorkVersionActivity.class);
                    // getDocument() is dereferenced without a check, so a document has to be open
                    // when this runs.
                    newIntent.putExtra(getString(R.string.version_mind_obj), getDocument().getMindObj().getVersionData());
                    newIntent.addFlags(4096);
                    startActivityForResult(newIntent, 9);
                }

                @Override
                public void onSaveAs() {
                    ShowMindFileActivity.handleFileAction(ShowMindFileActivity.this, AppConfig.Action.SAVE_AS);

                }

                @Override
                public void onRename() {
                    RenameDialog rename = new RenameDialog();
                    rename.setHint(getString(R.string.tip_menu_rename_hint));
                    rename.setFile(DocumentManager.getInstance().getCurrentFile());
                    rename.show(getSupportFragmentManager(), "renameFragment");
                    rename.setOnRenameListener(new RenameDialog.OnRenameListener() {
                        @Override
                        public void onRenamed(MindFile file) {

                        }
                    });
                }

                @Override
                public void onPrint() {
                    ShowMindFileActivity.this.printDocument();
                }

                @Override
                public void onEncrypt() {
                    // When canEncrypt returns false, no dialog is shown.
                    if (!canEncrypt(ShowMindFileActivity.this)) {
                        return;
                    }
                    EncryptDialog encrypt = new EncryptDialog();
                    encrypt.setFileInfo(getDocument().getMindObj());
                    encrypt.show(getSupportFragmentManager(), "encryptFileFragment");

                }
            });
        }

    }

    /**
     * Starts the edit intro after delay milliseconds unless it was already seen or the app is in
     * preview mode; in those cases touch is re-enabled at once. The timer fires on its own thread,
     * so the start is posted back to the UI thread.
     */
    public final void scheduleIntro(int delay) {
        if (((Integer) PrefsUtil.get(this, "is_show_intro_edit", Integer.valueOf(0))).intValue() != 1 && !App.getInstance().isPreviewMode()) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startEditIntro(ShowMindFileActivity.this);
                        }
                    });
                }
            }, delay);
            return;
        }
        editView.enableTouch();

    }

    @Override
    public void onDocEvent(FileMoveResult event) {

    }

    @Override
    public void onLayoutEvent(LayoutEvent event) {

    }

    /**
     * The token arrives on the SDK callback; errors are only printed.
     */
    public final void initOcr() {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                String token = accessToken.getAccessToken();
            }

            @Override
            public void onError(OCRError ocrError) {
                ocrError.printStackTrace();
            }
        }, getApplicationContext());
    }

    /**
     * Opens the media dialog for a topic; shape must not be null. Files go under the document
     * folder for the current user plus "/media/", so folder "X" gives "X/media/".
     */
    public final void showMediaPicker(final Topic shape) {

        if (getDocument() == null) {
            return;
        }
        MediaModel model = new MediaModel(shape.getId());
        model.setMediaList(shape.getMediaList());
        String mediaDir = getDocument().getMindObj().getFolder(App.getInstance().getUserId()) + "/media/";
        final MediaDialog attachBottomSheetLayout = new MediaDialog(this);
        attachBottomSheetLayout.setModel(model);
        attachBottomSheetLayout.setMediaDir(mediaDir);
        attachBottomSheetLayout.show();
        attachBottomSheetLayout.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Changes reach the editor only on dismiss, and only when the dialog reports a
                // change.
                if (attachBottomSheetLayout.isChanged()) {
                    getDocument().getEditor().setMedia(attachBottomSheetLayout.getMediaList());
                }
            }
        });

    }

    @Override
    public void onLoginStateChanged(final LoginState state) {
        // Only a checked state that turned out invalid is handled; unchecked or valid states are
        // ignored.
        if (!state.isChecked() || state.isValid()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A login on another device only sets the App flag, and an offline state does
                // nothing. Any other invalid state logs the user out and opens sign-in with
                // "deviceMsg" 1.
                if (state.isOtherDevice()) {
                    App.otherDeviceLogin = true;
                } else if (!state.isOffline()) {
                    App.getInstance().logout();
                    Intent intent = new Intent(ShowMindFileActivity.this, SignInActivity.class);
                    intent.putExtra("deviceMsg", 1);
                    startActivityForResult(intent, 4);
                }
            }
        });

    }

    /**
     * Sizes the bottom sheet before attaching its behavior. With screenHeight 2000 the height is
     * 1000, with 1200 it is 680, and with 800 it is 640 (80% of the screen is below 680).
     */
    public final void setupBottomSheet() {
        // Half the screen when that is above 680, otherwise 680 but no more than 80% of the screen.
        int bottomSheetHeight = (int) ((screenHeight / 2) > 680 ? screenHeight / 2 : (screenHeight * 0.8 < 680 ? screenHeight * 0.8 : 680));
        ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheetLayout.getLayoutParams();
        layoutParams.height = bottomSheetHeight;
        bottomSheetLayout.setLayoutParams(layoutParams);
        // The cast below needs the layout to declare LockBottomSheetBehavior; any other behavior
        // throws ClassCastException here.
        bottomSheetBehavior2 = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior2.t0(bottomSheetHeight);
        ((LockBottomSheetBehavior) bottomSheetBehavior2).setLocked(true);
        applyBottomSheetState();
        bottomSheetBehavior2.S(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Style changes are reported only when the sheet collapses or hides, and only once
                // viewListener is set.
                if (viewListener != null && ((newState == BottomSheetBehavior.STATE_COLLAPSED) || (newState == BottomSheetBehavior.STATE_HIDDEN))) {
                    viewListener.onStyleChanged();
                }
            }
        });
    }

    /**
     * May be called off the UI thread. Visibility is read on the caller's thread and set on the UI
     * thread, so two quick calls can both post; setting VISIBLE twice has no further effect.
     */
    public final void showLoadingView() {
        if (loadingLayer != null && loadingLayer.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayer.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    @Override
    public void onSelectEvent(FileListResult event) {

    }

    /**
     * Builds the six style panels in a fixed order: 0 other, 1 summary, 2 relate, 3 boundary, 4
     * shape set, 5 page set. currentTab indexes this order. fileItems is reused and cleared, so
     * repeated calls never grow the list beyond six.
     */
    public void initFragments() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        fragmentTransaction = fragmentManager.m();
        if (fileItems == null) {
            fileItems = new ArrayList<>();
        } else {
            fileItems.clear();
        }
        OtherFragment otherFragment = new OtherFragment();
        fileItems.add(otherFragment);
        SummaryFragment summaryFragment = new SummaryFragment();
        fileItems.add(summaryFragment);
        RelateFragment relateFragment = new RelateFragment();
        fileItems.add(relateFragment);
        BoundaryFragment boundaryFragment = new BoundaryFragment();
        fileItems.add(boundaryFragment);
        ShapeSetFragment shapeSetFragment = new ShapeSetFragment();
        fileItems.add(shapeSetFragment);
        PageSetFragment pageSetFragment = new PageSetFragment();
        fileItems.add(pageSetFragment);
        List<Fragment> fragments = fragmentManager.t0();
        // Held fragments are matched by class, so a new panel type has to be added both to
        // fileItems and to this check.
        for (Fragment fragment : fragments) {
            if (fragment instanceof PageSetFragment || fragment instanceof SummaryFragment || fragment instanceof RelateFragment || fragment instanceof BoundaryFragment || fragment instanceof ShapeSetFragment || fragment instanceof OtherFragment) {
                fragmentTransaction.q(fragment);
            }
        }
        fragmentTransaction.c(containerLayout.getId(), otherFragment, getString(R.string.otherFragment_str));
        fragmentTransaction.c(containerLayout.getId(), summaryFragment, getString(R.string.summaryFragment_str));
        fragmentTransaction.c(containerLayout.getId(), relateFragment, getString(R.string.relateFragment_str));
        fragmentTransaction.c(containerLayout.getId(), boundaryFragment, getString(R.string.boundaryFragment_str));
        fragmentTransaction.c(containerLayout.getId(), shapeSetFragment, getString(R.string.shapeSetFragment_str));
        fragmentTransaction.c(containerLayout.getId(), pageSetFragment, getString(R.string.pageSetFragment_str));


        for (int i = 0; i < fileItems.size(); i++) {
            fragmentTransaction.o(fileItems.get(i));
        }
        // currentTab outside 0..5 throws IndexOutOfBoundsException before the transaction is
        // committed.
        fragmentTransaction.v(fileItems.get(currentTab));
        fragmentTransaction.i();

        otherFragment.setInsertListener(new InsertMenu.Listener() {
            @Override
            public void onInsertNote() {
                // Note, comment, link and tag share one rule: with no document they return
                // silently, and with no selected topic they show a toast and return.
                if (getDocument() == null) {
                    return;
                }
                Topic tmpShape = getDocument().getEditor().getSelectedTopic();
                if (tmpShape == null){
                    Toast.makeText(ShowMindFileActivity.this,getString(R.string.tip_click_shape),Toast.LENGTH_SHORT).show();
                    return;
                }
                showNoteEditor(ShowMindFileActivity.this,tmpShape);

            }

            @Override
            public void onInsertRelation() {
                editView.dismissBubble();
                // Relation and boundary inserts close the text edit first when editMode is set;
                // viewListener must be non-null then.
                if (editMode) {
                    viewListener.onTouchDown();
                    editView.setEditStates(false);
                }

                // Selection here is read through getDocAider, not through the document editor used
                // by the note and link handlers.
                if (null == editView.getDocAider().getSelectedShape()){
                    showToast(getString(R.string.tip_click_shape));
                    return;
                }
                editView.getDocAider().setRelationMode(true);
                showRelationHint(ShowMindFileActivity.this);
            }

            @Override
            public void onInsertBoundary() {
                editView.dismissBubble();
                if (editMode) {
                    viewListener.onTouchDown();
                    editView.setEditStates(false);
                }

                // The lock is checked before the selection, so a locked view shows the boundary
                // toast even when nothing is selected.
                if (!editView.isNotLocked()) {
                    showToast(getString(R.string.tip_cannot_insert_boundary));
                    return;
                }

                if (null == editView.getDocAider().getSelectedShape()){
                    showToast(getString(R.string.tip_click_shape));
                    return;
                }
                editView.getDocAider().addBoundary(false);
            }

            @Override
            public void onInsertComment() {
                if (getDocument() == null) {
                    return;
                }
                Topic tmpShape = getDocument().getEditor().getSelectedTopic();
                if (tmpShape == null){
                    Toast.makeText(ShowMindFileActivity.this,getString(R.string.tip_click_shape),Toast.LENGTH_SHORT).show();
                    return;
                }
                showCommentEditor(ShowMindFileActivity.this,tmpShape);

            }

            @Override
            public void onInsertImage() {
                insertImage(ShowMindFileActivity.this);
            }

            @Override
            public void onInsertAttachment() {
                Analytics.logEvent(ShowMindFileActivity.this, Analytics.EVENT_ATTACH);
                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileIntent.setType("*/*");
                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // The chosen file comes back through onActivityResult with request code 10.
                // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
                startActivityForResult(fileIntent, 10);

            }

            @Override
            public void onRecognizeText() {
                // The camera opens only when canUseOcr allows it, and the event is logged only
                // then.
                if (!canUseOcr(ShowMindFileActivity.this)) {
                    return;
                }
                Analytics.logEvent(ShowMindFileActivity.this, Analytics.EVENT_OCR);
                startActivity(new Intent(ShowMindFileActivity.this, OcrCameraActivity.class));
            }

            @Override
            public void onInsertFormula() {
                insertFormula(ShowMindFileActivity.this);
            }

            @Override
            public void onInsertLink() {
                if (getDocument() == null) {
                    return;
                }
                Topic tmpShape = getDocument().getEditor().getSelectedTopic();
                if (tmpShape == null){
                    Toast.makeText(ShowMindFileActivity.this,getString(R.string.tip_click_shape),Toast.LENGTH_SHORT).show();
                    return;
                }
                showLinkEditor(ShowMindFileActivity.this,tmpShape);
            }

            @Override
            public void onInsertTag() {
                if (getDocument() == null) {
                    return;
                }
                Topic tmpShape = getDocument().getEditor().getSelectedTopic();
                if (tmpShape == null){
                    Toast.makeText(ShowMindFileActivity.this,getString(R.string.tip_click_shape),Toast.LENGTH_SHORT).show();
                    return;
                }
                showTagEditor(ShowMindFileActivity.this,tmpShape);

            }
        });
    }
}
