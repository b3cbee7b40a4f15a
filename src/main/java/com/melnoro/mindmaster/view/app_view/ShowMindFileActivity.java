package com.melnoro.mindmaster.view.app_view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import b.l.d.u;

import c.b.a.e0.i.t;
import app.kit.core.ClickUtil;
import app.kit.core.action.Action;
import app.kit.core.event.LinkEvent;
import app.kit.core.event.SyncEvent;
import app.kit.core.model.Topic;
import app.kit.core.model.text.TextObject;
import app.kit.data.store.FileStore;
import app.kit.sheet.BottomSheet;
import app.kit.ui.listener.ContentPresenter;
import app.kit.ui.listener.DocumentController;
import app.kit.ui.listener.EditorListener;
import app.kit.ui.listener.FileEventHandler;
import app.kit.ui.listener.FileOperateListener;
import app.kit.ui.listener.MindSaver;
import app.kit.ui.listener.PageController;
import app.kit.ui.listener.PageListener;
import app.kit.ui.listener.ShareListener;
import app.kit.ui.listener.SheetListener;
import app.kit.ui.listener.StyleListener;
import app.kit.ui.view.base.App;
import app.kit.ui.view.base.BaseActivity;
import app.kit.ui.view.base.BaseFragment;
import app.kit.ui.view.dialog.ActionMenu;
import app.kit.ui.view.dialog.ContentAdjustDialog;
import app.kit.ui.view.dialog.ExportPdfDialog;
import app.kit.ui.view.dialog.ImageSelector;
import app.kit.ui.view.dialog.LoadingDialog;
import app.kit.ui.view.dialog.SaveAsFragment;
import app.kit.ui.view.dialog.ShareDialog;
import app.kit.ui.view.fragment.ToolFragment;
import app.kit.ui.view.widget.color.ColorPicker;
import app.kit.ui.view.widget.tip.TipPopup;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.ededit.KnifeEditText2;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.LongClickImagView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import java.util.List;

/**
 * 脑图文件编辑
 */

public class ShowMindFileActivity extends BaseActivity implements EditorListener, FileOperateListener, View.OnClickListener,
        SheetListener, PageListener, StyleListener, ShareListener {

    public ImageView backButton;
    public BottomSheetBehavior<ConstraintLayout> styleSheetBehavior;
    public SaveFileTask saveFileTask;
    public ImageView undoButton;
    /**
     * This is the behavior that hideBottomSheet drives. It may be null, and hideBottomSheet then
     * does nothing.
     */
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2;
    public Snackbar snackbar;
    public ImageView redoButton;
    public BottomSheetBehavior<ConstraintLayout> outlineSheetBehavior;
    public List<MindFile> fileList;
    public ImageView saveButton;
    public ConstraintLayout searchLayout;
    public PopupWindow popupWindow;
    public LinearLayout searchBar;
    public TextView hintView;
    public LinearLayout replaceBar;
    public boolean exitPending;
    public ImageView shareButton;
    public TextView firstTab;
    public boolean saving;
    public ImageView styleButton;
    public TextView replaceTab;
    public boolean editing;
    public ImageView insertButton;
    public TextView pageNumberView;
    public ConstraintLayout contentLayout;
    public ImageView outlineButton;
    public ImageView searchPrevButton;
    public TipPopup tipPopup;
    public ImageView moreButton;
    public ImageView searchNextButton;
    public ExportPdfDialog exportPdfDialog;
    public View toolbarDivider;
    public ClearEditText searchInput;
    public ActionMenu actionMenu;
    public View topMask;
    public ClearEditText replaceInput;
    public ContentAdjustDialog contentAdjuster;
    public View bottomMask;
    public ImageView replaceButton;
    public TextView titleView;
    public ImageView replaceAllButton;
    public ImageView closeButton;
    public ImageView searchCloseButton;
    public ImageView arrowIcon;
    public ImageView caseButton;
    public ImageView deleteButton;
    public ImageView wholeWordButton;
    public View auxiliaryView;
    public ImageView searchScopeButton;
    public KnifeEditText2 editText;
    public ImageView searchOptionButton;
    public ConstraintLayout insertMoreTip;
    public int selectedTab;
    public LinearLayout toolLayout;
    public BottomSheet bottomSheet;
    public View bottomBar;
    public boolean isReady;
    public AppCompatImageView addTopicIcon;
    public boolean saveDone;
    public AppCompatImageView addSubtopicIcon;
    public boolean awaitingShare;
    public AppCompatImageView addFloatIcon;
    public int shareTarget;
    public ImageView addVoiceIcon;
    public int backgroundColor;
    public ImageView operationIcon;
    public int bottomInset;
    public ImageView addOtherOptionButton;
    public ColorPicker colorPicker;
    public EDView editView;
    public View bottomDivider;
    public FrameLayout contentLayer;
    public DocumentController documentController;
    public AppCompatImageView relationIcon;
    public ProgressBar progressBar;
    public FileEventHandler eventListener;
    public AppCompatImageView calloutIcon;
    public ContentPresenter contentPresenter;
    public AppCompatImageView summaryIcon;
    public int keyboardHeight;
    public PageController pageController;
    public AppCompatImageView boundaryIcon;
    public int toolbarHeight;
    public MindSaver mindSaver;
    public LongClickImagView arrowView;
    public String filePath;
    public boolean editMode;
    public LongClickImagView secondArrowView;
    public int viewWidth;
    public int bottomBarHeight;
    public AppCompatImageView markerIcon;
    public int screenHeight;
    public FileStore fileStore;
    public AppCompatImageView imageIcon;
    public int screenWidth;
    public EDView.EditTextListener viewListener;
    public AppCompatImageView noteIcon;
    public float density;
    public CoordinatorLayout coordinatorLayout;
    public EDView.ShapeClickListener gestureListener;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public FragmentManager fragmentManager;
    public ImageView ivMore;
    public boolean storagePermissionGranted;
    public u fragmentTransaction;
    public ConstraintLayout bottomPanel;
    public boolean hasColorChanged;
    public FrameLayout sheetFrame;
    public TextObject currentTextObject;
    public int pendingShareCount;
    public FrameLayout outlineFrame;
    public Handler handler;
    /**
     * hideBottomSheet reads entry 4 of this list as a ToolFragment, so the order of entries
     * matters.
     */
    public List<BaseFragment> fileItems;
    public FrameLayout styleFrame;
    public Runnable pendingRunnable;
    public ShareDialog shareDialog;
    public ScrollFrameLayout scrollFrame;
    public ImageSelector.Callback fileListener;
    public SaveAsFragment saveAsFragment;
    public ConstraintLayout headerLayout;
    public ImageSelector imageSelector;
    public ImageView menuIcon;
    public ConstraintLayout bottomSheetLayout;
    public LoadingDialog loadingDialog;
    public ImageView toolIcon;
    public ConstraintLayout fileInfoLayout;
    public CopyFileTask copyTask;
    public ImageView closeSearchIcon;
    public ConstraintLayout pageLayout;
    public ExportTask exportTask;
    public ImageView zoomIcon;
    public View sheetMask;
    public UploadToCloudTask uploadTask;
    public ImageView layoutIcon;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public SyncStateTask syncTask;
    public int currentTab = 0;
    public int bottomBarHeight2 = 0;

    /**
     * Static forwarders: each takes the activity explicitly and calls the instance method of the
     * matching name, so helper classes that hold only an activity reference can reach it. They add
     * no checks, so passing a null activity throws NullPointerException.
     */
    public static void accessUpdateUndoRedo(ShowMindFileActivity activity) {
        activity.updateUndoRedo();
    }

    public static void accessShowExportDialog(ShowMindFileActivity activity) {
        activity.showExportDialog();
    }

    public static boolean accessHasUnsavedChanges(ShowMindFileActivity activity) {
        return activity.hasUnsavedChanges();
    }

    public static void accessApplyDriveFile(ShowMindFileActivity activity, t driveFile) {
        activity.applyDriveFile(driveFile);
    }

    public static void accessCancelTasks(ShowMindFileActivity activity) {
        activity.cancelTasks();
    }

    public static void accessShowSaveDialog(ShowMindFileActivity activity) {
        activity.showSaveDialog();
    }

    public static void accessShowStyleSheet(ShowMindFileActivity activity) {
        activity.showStyleSheet();
    }

    public static void accessShowMoreMenu(ShowMindFileActivity activity) {
        activity.showMoreMenu();
    }

    public static void accessHandleAction(ShowMindFileActivity activity, Action action) {
        activity.handleAction(action);
    }

    public static void accessSyncFile(ShowMindFileActivity activity) {
        activity.syncFile();
    }

    public static void accessSaveCurrentFile(ShowMindFileActivity activity) {
        activity.saveCurrentFile();
    }

    public static void accessHideToolbar(ShowMindFileActivity activity) {
        activity.hideToolbar();
    }

    public static void accessOpenSearch(ShowMindFileActivity activity) {
        activity.openSearch();
    }

    public static void accessShowTip(ShowMindFileActivity activity, String text) {
        activity.showTip(text);
    }

    public static void accessRefreshOutline(ShowMindFileActivity activity) {
        activity.refreshOutline();
    }

    public static void accessRefreshTitle(ShowMindFileActivity activity) {
        activity.refreshTitle();
    }

    public static void accessLoadFile(ShowMindFileActivity activity) {
        activity.loadFile();
    }

    public static void accessSaveFileAs(ShowMindFileActivity activity, String name, boolean first, boolean second) {
        activity.saveFileAs(name, first, second);
    }

    public static void accessShowToolTab(ShowMindFileActivity activity, int tab) {
        activity.showToolTab(tab);
    }

    public static void accessShowInsertMenu(ShowMindFileActivity activity) {
        activity.showInsertMenu();
    }

    public static void accessShowToolbar(ShowMindFileActivity activity) {
        activity.showToolbar();
    }

    public static void accessInitListeners(ShowMindFileActivity activity) {
        activity.initListeners();
    }

    public static void accessInitViews(ShowMindFileActivity activity) {
        activity.initViews();
    }

    public static void accessEditTopic(ShowMindFileActivity activity, Topic topic) {
        activity.editTopic(topic);
    }

    public static void accessCheckLogin(ShowMindFileActivity activity) {
        activity.checkLogin();
    }

    public static void accessInsertTopic(ShowMindFileActivity activity, Topic topic) {
        activity.insertTopic(topic);
    }

    public static void accessDeleteTopic(ShowMindFileActivity activity, Topic topic) {
        activity.deleteTopic(topic);
    }

    public static void accessSelectTopic(ShowMindFileActivity activity, Topic topic) {
        activity.selectTopic(topic);
    }

    public static boolean accessCheckStoragePermission(ShowMindFileActivity activity) {
        return activity.checkStoragePermission();
    }

    public static void accessUploadFile(ShowMindFileActivity activity) {
        activity.uploadFile();
    }

    public static void accessShowOutline(ShowMindFileActivity activity) {
        activity.showOutline();
    }

    public static void accessFinishEditing(ShowMindFileActivity activity, boolean first, boolean second) {
        activity.finishEditing(first, second);
    }

    public static void accessCloseSearch(ShowMindFileActivity activity) {
        activity.closeSearch();
    }

    public static void accessSwitchPage(ShowMindFileActivity activity, int page) {
        activity.switchPage(page);
    }

    public static void accessMoveView(ShowMindFileActivity activity, int x, int y, boolean animate) {
        activity.moveView(x, y, animate);
    }

    public static boolean accessIsFileChanged(ShowMindFileActivity activity) {
        return activity.isFileChanged();
    }

    public static void accessSaveBitmap(ShowMindFileActivity activity, Bitmap bitmap) {
        activity.saveBitmap(bitmap);
    }

    public static void accessExitEditor(ShowMindFileActivity activity) {
        activity.exitEditor();
    }

    public static void accessDismissPopup(ShowMindFileActivity activity) {
        activity.dismissPopup();
    }

    public static void accessOpenMindFile(ShowMindFileActivity activity, MindFile file) {
        activity.openMindFile(file);
    }

    public static void accessShowShareDialog(ShowMindFileActivity activity) {
        activity.showShareDialog();
    }

    public static void accessHideKeyboard(ShowMindFileActivity activity) {
        activity.hideKeyboard();
    }

    /**
     * Sync events are accepted to satisfy the listener but have no effect on this screen.
     */
    @Override
    public void onSyncEvent(SyncEvent event) {
    }

    public final void initTipPopup() {
        popupWindow = new PopupWindow();
        // The layout is inflated without a parent because the PopupWindow, not a view group,
        // becomes its container. Layout params from the root element are therefore not applied,
        // and the size is set explicitly below.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(this).inflate(R.layout.popuplayout_show_tip, null);
        // The TextView is kept so later tips can change the text without inflating again.
        hintView = inflate.findViewById(R.id.tv_show_tip);


        popupWindow.setContentView(inflate);
        // WRAP_CONTENT on both axes sizes the popup to the tip text each time it is shown.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touch dismissal only works reliably when a background drawable is also set,
        // which is why the background is set right after.
        popupWindow.setOutsideTouchable(true);
        Drawable drawable = getResources().getDrawable(R.drawable.alpha_none);
        popupWindow.setBackgroundDrawable(drawable);
    }

    /**
     * 面板未隐藏且 isDelsys 为 true 时隐藏面板；否则展开到折叠高度，返回 true 表示面板之前处于隐藏状态
     */
    public final boolean hideBottomSheet(boolean isDelsys) {
        // Before the sheet behavior exists this call does nothing and reports false.
        if (bottomSheetBehavior2 == null) {
            return false;
        }
        // The hide path returns false even though the state changed. Callers can only tell "was
        // hidden" from the return value, not "was just hidden".
        if (bottomSheetBehavior2.getState() != BottomSheetBehavior.STATE_HIDDEN && isDelsys) {
            bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_HIDDEN);
            return false;
        }
        // When the click check fails, nothing below runs. A sheet that is visible with isDelsys
        // false, or hidden, stays exactly as it was.
        if (!ClickUtil.isValidClick()) {
            return false;
        }
        if (fileItems != null) {
            // Index 4 of fileItems must hold a ToolFragment or null. A shorter list throws
            // IndexOutOfBoundsException, and another fragment type throws ClassCastException.
            ToolFragment fragment = (ToolFragment) fileItems.get(4);
            if (fragment != null) {
                fragment.refresh();
            }
        }
        editView.dismissBubble();
        editView.setShowSwapPageFlag(1);
        editView.scrollToShowSelection(false);
        // The sheet height is only recomputed when the current height is under 30% of
        // screenHeight. A larger height is kept, and so is its existing peek height.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) bottomSheetLayout.getLayoutParams();
        // Worked values: screenHeight 2000 gives 2000/2 = 1000, which is over 680, so 1000. Height
        // 1200 gives 600, then 960 is not under 680, so 680. Height 800 gives 400, then 640 is
        // under 680, so 640. In effect this is half the screen when that exceeds 680, otherwise
        // the smaller of 680 and 80%.
        if (lp.height < screenHeight * 0.3) {
            if (screenHeight / 2 > 680) {
                lp.height = screenHeight / 2;
            } else if (screenHeight * 0.8 < 680) {
                lp.height = (int) (screenHeight * 0.8);
            } else {
                lp.height = 680;
            }
            // Peek height is kept equal to the new layout height so the collapsed state shows the
            // whole panel.
            bottomSheetBehavior2.setPeekHeight(lp.height);
        }
        // The params are reapplied even when unchanged, which requests a fresh layout of the
        // sheet.
        bottomSheetLayout.setLayoutParams(lp);

        // The state is read before setState below. The result is true only when the sheet was
        // hidden on entry to this step, despite the variable name.
        boolean isVisible = bottomSheetBehavior2.getState() == BottomSheetBehavior.STATE_HIDDEN;
        // Any non-hidden state, expanded included, is moved to collapsed, which here is the full
        // computed height.
        bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return isVisible;
    }

    @Override
    public void onLinkEvent(LinkEvent event) {
        // Any link event clears this shared flag, whatever the event carries. Code that polls
        // App.awaitingEvent sees false from then on.
        App.awaitingEvent = false;
    }
}
