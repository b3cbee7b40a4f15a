package com.melnoro.mindmaster.view.app_view;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lib.mind.engine.AppConfig;
import lib.mind.engine.ModeUtil;
import lib.mind.engine.event.FileDeleteResult;
import lib.mind.engine.event.FileLoadResult;
import lib.mind.engine.event.FileQueryResult;
import lib.mind.engine.event.ResourceResult;
import lib.mind.engine.event.UserInfoResult;
import lib.mind.engine.model.Document;
import lib.mind.engine.model.MindEngine;
import lib.mind.app.contract.AccountView;
import lib.mind.app.contract.ContentPresenter;
import lib.mind.app.contract.DocumentPresenter;
import lib.mind.app.contract.DocumentView;
import lib.mind.app.contract.EventHandler;
import lib.mind.app.contract.EventView;
import lib.mind.app.contract.FileOperateListener;
import lib.mind.app.contract.FileTaskView;
import lib.mind.app.contract.MindSaver;
import lib.mind.app.contract.ResourceView;
import lib.mind.app.ui.Constants;
import lib.mind.app.ui.base.App;
import lib.mind.app.ui.base.BaseActivity;
import lib.mind.app.ui.base.FileItem;
import lib.mind.app.ui.dialog.ExportPdfSettingFragment;
import lib.mind.app.ui.dialog.ImageSelectDialog;
import lib.mind.app.ui.dialog.PageNameDialog;
import lib.mind.app.ui.dialog.PageOpeFragment;
import lib.mind.app.ui.dialog.SaveAsFragment;
import lib.mind.app.ui.dialog.ShareDialog;
import lib.mind.app.ui.dialog.TipWorkOpeFragment;
import lib.mind.app.ui.state.EditState;
import lib.mind.widget.BottomSheet;
import lib.mind.widget.BottomSheetBuilder;
import lib.mind.util.DensityUtil;
import lib.mind.util.DeviceUtil;
import lib.mind.util.FileUtil;
import lib.mind.util.PrefsUtil;
import lib.mind.util.ValidationUtil;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmaster.view.custom_view.LockBottomSheetBehavior;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that shows and edits a mind map file and receives document, file, resource, event and
 * account callbacks.
 */
public class ShowMindFileActivity extends BaseActivity implements DocumentView,
        FileOperateListener, View.OnClickListener, FileTaskView, ResourceView, EventView, AccountView {
    public ImageView backIcon;

    public BottomSheetBehavior<ConstraintLayout> mainSheet;

    public List<MindFile> fileList;

    public ConstraintLayout searchLayout;

    public PopupWindow popupWindow;

    public LinearLayout searchBar;

    public TextView hintView;

    public LinearLayout replaceBar;

    public boolean saving;

    public boolean editing;

    public TextView firstTab;

    public TextView replaceTab;

    public TextView pageNumberView;

    public ConstraintLayout topLayout;

    public ImageView closeButton;

    public ImageView menuIcon;

    public ImageView rightActionIcon;

    public ExportPdfSettingFragment exportPdfDialog;

    public View dividerView;

    public ClearEditText searchInput;

    public View maskView;

    public ClearEditText replaceInput;

    public ShareDialog contentAdjuster;

    public ImageView actionIconA;

    public TextView titleView;

    public ImageView actionIconB;

    public ImageView actionIconC;

    public ImageView redoButton;

    public ImageView rightIcon;

    public ImageView actionIconD;

    public View shadowView;

    public ImageView actionIconE;

    public ImageView addIcon;

    public BottomSheet keyboardHelper;

    public boolean isReady;

    public boolean pendingRefresh;

    public int screenWidth;

    public int statusBarHeight;

    public ImageView arrowView;

    public int backgroundColor;

    public EDView editView;

    public DocumentPresenter presenter;

    public AppCompatImageView toolIcon;

    public ProgressBar progressBar;

    public EventHandler eventListener;

    public ContentPresenter contentPresenter;

    public int currentTab;

    public MindSaver mindSaver;

    public int screenHeight;

    public EDView.EditTextListener viewListener;

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public FragmentManager fragmentManager;

    public ImageView addButton;

    public boolean exitPending;

    public FragmentTransaction fragmentTransaction;

    public boolean awaitingShare;

    public int shareTarget;

    public FrameLayout layoutContainer;

    public List<FileItem> fileItems;

    public FrameLayout pageContainer;

    public PageOpeFragment activeMenuDialog;

    public ScrollFrameLayout scrollLayout;

    public ImageSelectDialog.SelectListener fileListener;

    public SaveAsFragment saveAsFragment;

    public ConstraintLayout contentLayout;

    public ImageSelectDialog imageSelector;

    public ImageView leftIcon;

    public ImageView leftIcon2;

    public ConstraintLayout bottomLayout;

    public ConstraintLayout bottomPanel;

    public ImageView rightIcon2;

    public View contentView;

    public ImageView rightIcon3;

    public BottomSheetBehavior<ConstraintLayout> lowerSheetBehavior;

    public int keyboardState = 0;


    public final void showEditModeTip() {
        if (!ModeUtil.isSimpleMode()) {
            // A stored value of 1 means the tip was already closed once. That value is written
            // only from the tip's close callback, so the tip returns until it is closed that way.
            Integer res = PrefsUtil.get(App.getInstance().getAppContext(), "show_to_editmode_tip", 0);
            if (res == 1) {
                return;
            }

            TipWorkOpeFragment tipDialog = new TipWorkOpeFragment();
            tipDialog.setTip(getString(R.string.tip_editmode_to_edit));
            tipDialog.setTipListener(new TipWorkOpeFragment.TipListener() {
                @Override
                public void onTipClosed() {
                    PrefsUtil.put(App.getInstance().getAppContext(), "show_to_editmode_tip", 1);
                }
            });

            tipDialog.show(getSupportFragmentManager(), "TipWorkOpeFragment");
        }
    }

    /**
     * Deletion, resource and query results need no handling on this screen.
     */
    @Override
    public void onFileDeleted(FileDeleteResult result) {
    }

    /**
     * init option sheet height according to screen height
     */
    public final void initOptionSheet() {
        // Sheet height in pixels: half the screen when that exceeds 680, otherwise the smaller of
        // 70% of the screen and 680. For example, 2000 gives 1000, 1200 gives 680, and 900 gives
        // 630. The result is never below half the screen.
        int offset = 680;
        int height = screenHeight;
        int targetHeight;
        int halfHeight = screenHeight / 2;
        if (halfHeight > offset) {
            targetHeight = halfHeight;
        } else if (height * 0.7 < offset) {
            targetHeight = (int) (height * 0.7);
        } else {
            targetHeight = offset;
        }

        // The cast requires the panel's layout params to be CoordinatorLayout params, and the cast
        // below requires the behavior to be a LockBottomSheetBehavior. Any other parent or
        // behavior throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) bottomPanel
                .getLayoutParams();
        params.height = targetHeight;
        bottomPanel.setLayoutParams(params);
        bottomPanel.setBackgroundColor(Color.TRANSPARENT);
        lowerSheetBehavior = BottomSheetBehavior.from(bottomPanel);
        lowerSheetBehavior.t0(targetHeight);
        ((LockBottomSheetBehavior) lowerSheetBehavior).setLocked(true);
        collapseNoteSheet();
    }

    /**
     * shows the search bar and marks the active tab
     */
    public final void updateSearchTabs() {
        // The editing flag stops a second call from showing the search sheet again and from
        // cancelling the edit twice.
        if (editing) {
            return;
        }
        editing = true;
        keyboardHelper.show();

        if (editView != null) {
            editView.cancelEdit();
        }
        // Simple mode shows the close button and the search bar. Other modes show only the add
        // icon.
        if (ModeUtil.isSimpleMode()) {
            closeButton.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            addIcon.setVisibility(View.VISIBLE);
        }
        // Both tab states are derived from the replace bar. Its visibility picks the selected tab
        // and swaps the white and default colours between the two tabs.
        firstTab.setSelected(replaceBar.getVisibility() != View.VISIBLE);
        replaceTab.setSelected(replaceBar.getVisibility() == View.VISIBLE);

        if (replaceBar.getVisibility() != View.VISIBLE) {
            firstTab.setTextColor(getResources().getColor(R.color.white));
            replaceTab.setTextColor(getResources().getColor(R.color.fill_color_default));
        } else {
            firstTab.setTextColor(getResources().getColor(R.color.fill_color_default));
            replaceTab.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfoResult result) {
        // Saver submission happens only on success. It uses the user token, the user id as path
        // and the device id as name.
        if (result.isSuccess()) {
            String name = DeviceUtil.getDeviceId();
            String path = App.getInstance().getUserId();
            mindSaver.submit(App.getInstance().getUserToken(), path, name);
        }
    }

    public void initPageFragment() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        fragmentTransaction = fragmentManager.m();
        List<Fragment> fragments = fragmentManager.t0();

        for (Fragment fragment : fragments) {
            if (fragment instanceof PageOpeFragment) {
                fragmentTransaction.q(fragment);
            }
        }
        activeMenuDialog = new PageOpeFragment();
        fragmentTransaction.c(pageContainer.getId(), activeMenuDialog,
                getString(R.string.pageOpeFragment_str));
        fragmentTransaction.v(activeMenuDialog);
        fragmentTransaction.i();

        activeMenuDialog.setPageListener(new PageOpeFragment.PageOpeListener() {
            @Override
            public void onNameRequest(final int type, String name) {
                final PageNameDialog t = new PageNameDialog();
                t.setTitle(getString(R.string.tip_page_new_name));
                t.setText(name);
                t.setNameListener(new PageNameDialog.NameListener() {
                    @Override
                    public void onNameEntered(String s, String newName) {
                        boolean ret = false;
                        // Type 1 renames and type 2 duplicates. Any other type leaves ret false.
                        if (type == 1) {
                            ret = activeMenuDialog.renamePage(s, newName);
                        } else if (type == 2) {
                            ret = activeMenuDialog.duplicatePage(s, newName);
                        }

                        // The dialog closes only when the page operation reports success, so a
                        // rejected name keeps it open for another try.
                        if (ret) {
                            t.dismiss();
                        }
                    }
                });
                t.show(getSupportFragmentManager(), "");
            }

            @Override
            public void onPageSelected(int index, boolean isCurrent) {
                if (editView != null && editView.getDocAider() != null) {
                    // The index must lie within the engine's document list. Picking the document
                    // already shown returns early, which skips the reset and relayout below.
                    Document document = MindEngine.getInstance().getDocuments().get(index);
                    if (editView.getDocAider().getDocument() == document) {
                        return;
                    }
                    // The order matters. The new document is set, then reload is flagged, then the
                    // state is reset and the selection cleared. Only after that are topics laid
                    // out, bounds updated and the view refreshed.
                    editView.getDocAider().setDocument(document);
                    editView.setReload(true);
                    editView.getDocAider().reset();
                    editView.getDocAider().setSelected(null);
                    editView.getDocAider().layoutTopics();
                    editView.getDocAider().updateBounds();
                    editView.getDocAider().refreshView();
                    if (viewListener != null) {
                        viewListener.onStyleChanged();
                    }
                    if (MindEngine.getInstance() != null) {
                        MindEngine.getInstance().getCanvas().invalidate();
                    }

                    // The page-changed handler runs only when the selected page is reported as
                    // current.
                    if (isCurrent) {
                        ShowMindFileActivity.onPageChanged(ShowMindFileActivity.this);
                    }
                }
            }
        });
    }

    public final void showShareDialog() {
        contentAdjuster = new ShareDialog(this);
        contentAdjuster.setShareListener(new ShareDialog.ShareListener() {
            @Override
            public void onShareTypeSelected(int which) {
                // The chosen share type is stored in shareTarget before the share is prepared and
                // the SHARE action runs.
                shareTarget = which;
                ShowMindFileActivity.prepareShare(ShowMindFileActivity.this);
                ShowMindFileActivity.runAction(ShowMindFileActivity.this, AppConfig.Action.SHARE);
            }
        });
        contentAdjuster.show();
    }

    @Override
    public void onResourceLoaded(ResourceResult result) {
    }

    /**
     * initialize the bottom sheet
     */
    public final void initBottomSheet() {
        // The main sheet is sized to the full screen height, and its behavior must be a
        // LockBottomSheetBehavior for the cast below.
        ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) bottomLayout
                .getLayoutParams();
        params.height = screenHeight;
        bottomLayout.setLayoutParams(params);
        mainSheet = BottomSheetBehavior.from(bottomLayout);
        mainSheet.t0(params.height);
        mainSheet.r0(true);
        mainSheet.w0(false);
        ((LockBottomSheetBehavior) mainSheet).setLocked(true);
        collapseStyleSheet();
    }

    /**
     * shows the hint popup near the top of the map view
     */
    public final void showTipPopup(String text) {
        // The popup is built lazily on first use. If the hint view is still null afterwards,
        // nothing is shown.
        if (popupWindow == null) {
            initTipPopup();
        }
        TextView view = hintView;
        if (view != null) {
            view.setText(text);
            // The hint appears centred at the top of the edit view's window, 100 dp down.
            popupWindow.showAtLocation(editView, Gravity.TOP, 0, DensityUtil.dp2px(this, 100.0F));
        }
    }

    @Override
    public void onFilesLoaded(FileLoadResult results) {
        // With no engine or no current map, the saving flag is cleared and the list is left
        // untouched.
        if (MindEngine.getInstance() == null || MindEngine.getInstance().getCurrentMap() == null) {
            saving = false;
            return;
        }
        // A failed load keeps the previous files, but the list is still refreshed.
        if (results.isSuccess()) {
            fileList.clear();
            fileList.addAll(results.getFiles());
        }
        refreshFileList();
    }

    public void initSaveAsFragment() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        fragmentTransaction = fragmentManager.m();
        saveAsFragment = new SaveAsFragment();
        saveAsFragment.setSaveAsListener(new SaveAsFragment.SaveAsListener() {
            @Override
            public void onClosed() {
                ShowMindFileActivity.clearSaving(ShowMindFileActivity.this);
            }

            @Override
            public void onShare() {
                ShowMindFileActivity.prepareShare(ShowMindFileActivity.this);
            }

            // A completed save dismisses the save-as view before the saving flag is cleared. A
            // plain close only clears the flag.
            @Override
            public void onSaved() {
                ShowMindFileActivity.dismissSaveAs(ShowMindFileActivity.this);
                ShowMindFileActivity.clearSaving(ShowMindFileActivity.this);
            }
        });
        for (Fragment f : fragmentManager.t0()) {
            if (f instanceof SaveAsFragment) {
                fragmentTransaction.q(f);
            }
        }
        fragmentTransaction.c(layoutContainer.getId(), saveAsFragment,
                getString(R.string.saveasFragment_str));
        fragmentTransaction.v(saveAsFragment);
        fragmentTransaction.i();
    }

    public void exportPdf() {
        // The loading view is shown before the settings dialog opens. Cancel and image export both
        // clear the saving flag.
        showLoadingView();
        exportPdfDialog = new ExportPdfSettingFragment();
        exportPdfDialog.setTitle(getString(R.string.tip_export_pdf_title));
        exportPdfDialog.setExportListener(new ExportPdfSettingFragment.ExportListener() {
            @Override
            public void onExportPdf(boolean pdf, boolean pw) {
                String name = getDocument().getFileInfo().getName();
                if (ValidationUtil.isEmpty(name)) {
                    name = getString(R.string.tip_unname);
                }
                String root = FileUtil.getPdfDir(App.getInstance().getAppContext());

                int index = 1;
                // The first candidate is the bare name. If that file exists, "(1)", "(2)" and so
                // on are added until a free path is found, so "Plan.pdf" becomes "Plan(1).pdf" and
                // then "Plan(2).pdf". The root is joined to the name with no separator added.
                File targetFile = new File(root + name + getString(R.string.pdf));
                while (targetFile.exists()) {
                    String path = root + name + "(" + index + ")" + getString(R.string.pdf);
                    targetFile = new File(path);
                    index++;
                }
                final String finalPath = targetFile.getPath();

                ShowMindFileActivity.exportPdfFile(ShowMindFileActivity.this, finalPath, pdf, pw);
            }

            @Override
            public void onExportImage(final boolean pw) {
                String name = getDocument().getFileInfo().getName();
                if (ValidationUtil.isEmpty(name)) {
                    name = getString(R.string.tip_unname);
                }
                String root = FileUtil.getImageDir(App.getInstance().getAppContext());

                int index = 1;
                String rootPath = root + name;
                File f = new File(rootPath);
                // Same numbering as for the PDF, but for a directory. The loop stops at the first
                // directory path that does not exist, and that path is then created with mkdirs.
                while (f.exists()) {
                    rootPath = root + name + "(" + index + ")";
                    f = new File(rootPath);
                    index++;
                }
                f.mkdirs();
                final ArrayList<Uri> uris = getDocument().exportImages(rootPath, pw, false);
                if (uris != null) {
                    // Results are posted with runOnUiThread so that the message and the dismissal
                    // reach the views on the main thread, whichever thread this callback runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(getString(R.string.tip_export_img));

                            if (exportPdfDialog != null) {
                                exportPdfDialog.dismiss();
                            }
                        }
                    });
                    // Images are added to the gallery only when the export returned URIs.
                    FileUtil.addToGallery(ShowMindFileActivity.this, uris);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(getString(R.string.tip_fail_to_create_pic));

                            if (exportPdfDialog != null) {
                                exportPdfDialog.dismiss();
                            }
                        }
                    });
                }
                // The saving flag is cleared whether the image export succeeded or failed.
                ShowMindFileActivity.clearSaving(ShowMindFileActivity.this);
            }

            @Override
            public void cancel() {
                ShowMindFileActivity.clearSaving(ShowMindFileActivity.this);
            }
        });

        exportPdfDialog.show(getSupportFragmentManager(), "exportPdfSettingFragment");
    }

    @Override
    public void onFileQueried(FileQueryResult result) {

    }

    public final void initSearchBar() {
        searchLayout = (ConstraintLayout) findViewById(R.id.constraint_search);
        searchBar = (LinearLayout) findViewById(R.id.ll_search_bar);
        backIcon = (ImageView) findViewById(R.id.iv_page_search);
        replaceBar = (LinearLayout) findViewById(R.id.ll_search_replace);
        firstTab = (TextView) findViewById(R.id.tv_search_tab);
        replaceTab = (TextView) findViewById(R.id.tv_replace_tab);
        pageNumberView = (TextView) findViewById(R.id.tv_search_result);
        closeButton = (ImageView) findViewById(R.id.iv_close_search);
        addIcon = (ImageView) findViewById(R.id.iv_close_search_editmode);
        rightActionIcon = (ImageView) findViewById(R.id.iv_search_setting);

        searchInput = (ClearEditText) findViewById(R.id.et_search_topic);
        replaceInput = (ClearEditText) findViewById(R.id.et_replace_topic);
        actionIconA = (ImageView) findViewById(R.id.iv_search_topic_pre);
        actionIconB = (ImageView) findViewById(R.id.iv_search_topic_next);
        actionIconC = (ImageView) findViewById(R.id.iv_replace_topic);
        redoButton = (ImageView) findViewById(R.id.iv_replace_all_topic);
        actionIconD = (ImageView) findViewById(R.id.iv_replace_undo);
        actionIconE = (ImageView) findViewById(R.id.iv_replace_redo);

        // The search sheet starts hidden, slides from the top over 120 ms and can be cancelled.
        BottomSheetBuilder builder = new BottomSheetBuilder(searchLayout);
        builder.setDuration(120);
        builder.setGravity(Gravity.TOP);
        builder.setCancelable(true);
        builder.setState(BottomSheet.BottomSheetState.HIDDEN);
        keyboardHelper = builder.build();

        backIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        rightActionIcon.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        replaceTab.setOnClickListener(this);
        actionIconA.setOnClickListener(this);
        actionIconB.setOnClickListener(this);
        actionIconC.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        actionIconD.setOnClickListener(this);
        actionIconE.setOnClickListener(this);
        searchInput.setShouldShowDeleteBtn(true);
        replaceInput.setShouldShowDeleteBtn(true);
        searchInput.setBackgroundStrokeColor(Constants.inputStrokeColor);
        replaceInput.setBackgroundStrokeColor(Constants.inputStrokeColor);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action key triggers a search. Returning true consumes it, and
                // other keys fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ShowMindFileActivity.submitSearch(ShowMindFileActivity.this);
                    return true;
                }
                return false;
            }
        });

        replaceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action key in the replace field triggers a replace.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ShowMindFileActivity.submitReplace(ShowMindFileActivity.this);
                    return true;
                }
                return false;
            }
        });
        searchInput.setClearTextListener(new ClearEditText.ClearTextListener() {
            @Override
            public void onClearText() {
                // With no document loaded, clearing the field does nothing. Otherwise the
                // document's search results are cleared before the search UI is reset.
                if (getDocument() == null) {
                    return;
                }
                getDocument().getSearchHelper().clear();
                ShowMindFileActivity.clearSearch(ShowMindFileActivity.this);
            }
        });
    }

    public final void handleExit() {
        if (getDocument() == null) {
            return;
        }
        // The in-progress edit is finished before the document's modified state is read below.
        editView.finishEdit();

        showLoadingView();

        // While a save is under way, exit stops here after the loading view is shown and does not
        // finish the activity.
        if (saving) {
            return;
        }
        int status = 0;
        if (getDocument().isModified()) {
            if (saving && getDocument().getFileInfo().getOpenMode() == 0) {
                EditState.needRefresh = true;
                List<String> keys = new ArrayList<>();
                List<String> values = new ArrayList<>();
                if (getDocument().getFileInfo().getSyncState() != 0) {
                    keys.add("sync_state");
                    values.add("2");
                }
                App.getInstance().getFileDao().update(keys, values, getDocument().getFileInfo().getFileId());
                resetEditState();
                status = getDocument().getFileInfo().getOpenMode() + 1;
            } else {
                // A modified document does not finish here. The exit is handed to the EXIT action
                // and marked as pending, and the method returns without setting a result.
                exitPending = true;
                requestAction(AppConfig.Action.EXIT);
                return;
            }
        } else {
            // Edit state is reset only once the screen is ready. The result status is still
            // computed either way.
            if (isReady) {
                resetEditState();
            }
            // Result status is the open mode plus one, so 0 is left for the case where no file
            // info is present.
            status = getDocument().getFileInfo() == null ? 0 : getDocument().getFileInfo()
                    .getOpenMode() + 1;
        }
        finishWithResult(status);
    }
}
