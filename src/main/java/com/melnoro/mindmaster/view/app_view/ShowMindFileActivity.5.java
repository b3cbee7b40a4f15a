package com.melnoro.mindmaster.view.app_view;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import b.l.d.u;

import mind.core.app.contract.FileEventListener;
import mind.core.app.contract.FileExportListener;
import mind.core.app.contract.FileListener;
import mind.core.app.contract.FileOperateListener;
import mind.core.app.contract.FilePresenter;
import mind.core.app.contract.FileRepository;
import mind.core.app.contract.FileShareListener;
import mind.core.app.contract.FileSyncListener;
import mind.core.app.contract.FileUploadListener;
import mind.core.app.ui.AppTheme;
import mind.core.app.ui.base.App;
import mind.core.app.ui.base.BaseActivity;
import mind.core.app.ui.base.BaseFragment;
import mind.core.app.ui.dialog.ActionMenuDialog;
import mind.core.app.ui.dialog.ContentAdjustDialog;
import mind.core.app.ui.dialog.MenuDialog;
import mind.core.app.ui.dialog.SearchPanel;
import mind.core.app.ui.dialog.TipMessageFragment;
import mind.core.app.ui.style.BoundaryStyleFragment;
import mind.core.app.ui.style.MapStyleFragment;
import mind.core.app.ui.style.PageStyleFragment;
import mind.core.app.ui.style.RelationStyleFragment;
import mind.core.app.ui.style.SummaryStyleFragment;
import mind.core.app.ui.style.TopicStyleFragment;
import mind.core.engine.DeviceConfig;
import mind.core.engine.event.FileCreateResult;
import mind.core.engine.event.FileDeleteResult;
import mind.core.engine.event.FileMoveResult;
import mind.core.engine.event.FileRenameResult;
import mind.core.engine.event.FileShareResult;
import mind.core.engine.event.SharePrepareResult;
import mind.core.engine.model.BasePage;
import mind.core.engine.model.Page;
import mind.core.engine.model.RenderOptions;
import mind.core.engine.model.Shape;
import mind.core.engine.model.TopicKinds;
import mind.core.engine.model.TouchOps;
import mind.core.engine.model.UndoStack;
import mind.core.engine.model.Workspace;
import mind.core.util.BitmapUtil;
import mind.core.util.FileUtil;
import mind.core.util.PrefsUtil;
import mind.core.util.StringUtil;
import mind.core.util.thread.TaskExecutor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.ededit.KnifeEditText2;
import com.melnoro.edbean.edobject.EDDocument;
import com.melnoro.edbean.view.EDView;
import com.melnoro.mindmaster.view.app_view.signin.SignInActivity;
import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays the content of a mind file.
 */
public class ShowMindFileActivity extends BaseActivity implements FileListener, FileOperateListener, View.OnClickListener, FileShareListener, FileSyncListener, FileExportListener, FileUploadListener {

    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public ImageView backIcon;
    public ImageView sideUndoIcon;
    public LinearLayout replaceBar;
    public ImageView sideRedoIcon;
    public TextView firstTab;
    public TextView replaceTab;
    public TextView resultCountView;
    public ImageView searchBackIcon;
    public ImageView searchOptionIcon;
    public ClearEditText searchInput;
    public ActionMenuDialog actionMenu;
    public ClearEditText replaceInput;
    public ContentAdjustDialog contentAdjuster;
    public View contentRootView;
    public ImageView findPrevIcon;
    public TextView editModeText;
    public ImageView findNextIcon;
    public ImageView addIcon;
    public ImageView replaceIcon;
    public ImageView saveIcon;
    public ImageView replaceAllIcon;
    public ImageView closeButton;
    public ImageView matchCaseIcon;
    public View auxiliaryView;
    public ImageView wholeWordIcon;
    public KnifeEditText2 editText;
    public ImageView arrowView;
    public ConstraintLayout contentLayout;
    public int selectedTab;
    public LinearLayout bottomToolbarLayout;
    public boolean editMode;
    public AppCompatImageView doneButton;
    public boolean isReady;
    public AppCompatImageView cancelButton;
    public AppCompatImageView bgColorIcon;
    public ImageView addButton;
    public ImageView rightActionIcon;
    public EDView editView;
    public View bottomBar;
    public FileRepository fileRepository;
    public FileEventListener eventListener;
    public AppCompatImageView foreColorIcon;
    public FilePresenter contentPresenter;
    public AppCompatImageView addSameIcon;
    public AppCompatImageView addChildIcon;
    public EDView.OnEditListener viewListener;
    public float density;
    public EDView.OnGestureListener gestureListener;
    public FragmentManager fragmentManager;
    public u fragmentTransaction;
    public List<BaseFragment> fileItems;
    public MenuDialog activeMenuDialog;
    public ImageView menuIcon;
    public ConstraintLayout bottomSheetLayout;
    public ImageView redoIcon;
    public ConstraintLayout bottomPanel;
    public SaveFileTask saveFileTask;
    public ImageView undoIcon;
    public View bottomDivider;
    public ImageView moreIcon;
    public BottomSheetBehavior<ConstraintLayout> lowerSheetBehavior;
    /**
     * The index in fileItems of the style panel currently shown.
     */
    public int currentTab = 0;

    /**
     * Chooses the style panel that matches the current selection, refreshes it and makes it the
     * current tab. Nothing happens before isReady is set.
     */
    public final void selectFragmentByType() {
        if (!isReady) {
            return;
        }
        // While text is being edited, a tap only ends editing and the panel is not switched.
        if (editMode) {
            viewListener.onTouchDown();
            editView.setEditStates(false);
            return;
        }

        boolean styleChanged = false;

        if (getDocument() == null) return;
        Shape selectedShape = editView.getDocAider().getSelectedShape();
        if (selectedShape == null) {

            // fileItems is indexed by panel: 0 map, 1 summary, 2 relation, 3 boundary, 4 topic, 5
            // page. The casts here depend on that order. With nothing selected, the page panel is
            // used.
            PageStyleFragment page = (PageStyleFragment) fileItems.get(5);
            if (page != null) {
                page.refresh();
            }

            // styleChanged is true when the panel that is already current was chosen again. It is
            // passed to hideBottomSheet, and onStyleChanged fires only when that returns false.
            styleChanged = currentTab == 5;
            currentTab = 5;
        } else if (getDocument().getEditor().getSelection().getKind() == TopicKinds.Kind.ID4_Summary) {

            SummaryStyleFragment summary = (SummaryStyleFragment) fileItems.get(1);
            if (summary != null) {
                summary.refresh();
            }
            styleChanged = currentTab == 1;
            currentTab = 1;

        } else if (getDocument().getEditor().getSelection().getKind() == TopicKinds.Kind.ID4_RelatConnector) {

            RelationStyleFragment connector = (RelationStyleFragment) fileItems.get(2);
            if (connector != null) {
                connector.refresh();
            }
            styleChanged = currentTab == 2;
            currentTab = 2;
        } else if (getDocument().getEditor().getSelection().getKind() == TopicKinds.Kind.ID4_Boundary) {

            BoundaryStyleFragment boundary = (BoundaryStyleFragment) fileItems.get(3);
            if (boundary != null) {
                boundary.refresh();
            }

            styleChanged = currentTab == 3;
            currentTab = 3;
        } else {
            TopicStyleFragment mPhoto = (TopicStyleFragment) fileItems.get(4);
            if (mPhoto != null) {
                mPhoto.refresh();
            }

            styleChanged = currentTab == 4;
            currentTab = 4;
        }

        // Every panel in fileItems is handled in one transaction, with the current index treated
        // differently from all others.
        fragmentTransaction = getSupportFragmentManager().m();
        for (int i = 0; i < fileItems.size(); i++) {
            if (currentTab == i) {
                fragmentTransaction.v(fileItems.get(i));
            } else {
                fragmentTransaction.o(fileItems.get(i));
            }
        }
        fragmentTransaction.i();

        boolean mHide = hideBottomSheet(styleChanged);
        if (!mHide) {
            if (viewListener != null) viewListener.onStyleChanged();
        }
    }

    /**
     * Same flow as selectFragmentByType, but it always picks the map style panel at index 0.
     */
    public final void showSelectedFragment() {
        if (!isReady) {
            return;
        }
        if (editMode) {
            viewListener.onTouchDown();
            editView.setEditStates(false);
            return;
        }

        if (getDocument() == null) return;

        boolean styleChanged = false;
        MapStyleFragment page = (MapStyleFragment) fileItems.get(0);
        if (page != null) {
            page.refresh();
        }

        styleChanged = currentTab == 0;
        currentTab = 0;

        fragmentTransaction = getSupportFragmentManager().m();
        for (int i = 0; i < fileItems.size(); i++) {
            if (currentTab == i) {
                fragmentTransaction.v(fileItems.get(i));
            } else {
                fragmentTransaction.o(fileItems.get(i));
            }
        }
        fragmentTransaction.i();

        boolean mHide = hideBottomSheet(styleChanged);
        if (!mHide) {
            if (viewListener != null) viewListener.onStyleChanged();
        }
    }


    /**
     * Sharing needs a network connection and a login. Without a login, sign-in opens with request
     * code 4. A file with a secret tag only shows a tip and is not shared.
     */
    public final void shareDocument() {
        if (!checkNetwork()) return;
        if (!App.getInstance().isLoggedIn()) {
            startActivityForResult(new Intent(this, SignInActivity.class), 4);
        } else {

            if (getDocument().getMindFile().getSecretTag(this)) {
                TipMessageFragment mTipMessageFragment = new TipMessageFragment();
                mTipMessageFragment.setMessage(getString(R.string.tip_share_when_decrypt_file));
                mTipMessageFragment.show(getSupportFragmentManager(), "tipMessageFragment");
            } else {
                shareFile();
            }


        }

    }


    /**
     * Applies one undo step. In edit mode the touch only leaves editing, and no undo happens while
     * a touch operation is in progress.
     */
    public final void performUndo() {
        if (editMode) {
            viewListener.onTouchDown();
            return;
        }

        if (editView != null) {
            EDDocument document = getDocument();
            if (document == null) return;
            TouchOps getEdior = getDocument().getEditor().getTouchOps();
            if ((getEdior != null && getEdior.isEditing())) return;
            UndoStack.Item undoItem = document.getEditor().getUndoItem();
            if (undoItem == null) return;
            // After applying the step, the layout is recomputed before listeners and the view are
            // refreshed, so they see the new positions. The buttons are then updated from the
            // item's canUndo and canRedo state.
            undoItem.apply();
            document.getEditor().relayout();
            if (editView.getViewListener() != null) {
                editView.getViewListener().onContentChanged();
            }
            editView.refreshView();
            updateActionButtons(undoItem.canUndo(), undoItem.canRedo());

        }
    }

    public final void searchDocuments() {
        hideKeyboard();
        String mStrInput = searchInput.getText().toString();

        // Empty input clears the workspace search and the count, whether or not a document is
        // open.
        if (StringUtil.isEmpty(mStrInput)) {
            Workspace.getInstance().getEditor().clearSearch();
            updateSearchCount(0);
            return;
        }

        // The static reset flag is cleared before the document check, so it is consumed even if no
        // document is open.
        if (SearchPanel.resetNeeded) {
            SearchPanel.resetNeeded = false;
            if (getDocument() == null) return;
            getDocument().getEditor().resetSearch();
        }
        if (getDocument() == null) return;
        getDocument().getEditor().search(mStrInput, getSearchFlags(), false);
        updateSearchCount(1);
    }

    /**
     * This path does not consult SearchPanel.resetNeeded. It differs from searchDocumentsFiltered
     * only in the last argument passed to replace.
     */
    public final void searchDocumentsStrict() {
        hideKeyboard();
        String mStrInput = searchInput.getText().toString();
        String replaceStr = replaceInput.getText().toString();


        if (StringUtil.isEmpty(mStrInput)) {
            Workspace.getInstance().getEditor().clearSearch();
            updateSearchCount(0);
            return;
        }

        if (getDocument() == null) return;

        getDocument().getEditor().replace(mStrInput, replaceStr, getSearchFlags(), false);
        updateSearchCount(2);

    }

    public final void searchDocumentsFiltered() {
        hideKeyboard();
        String mStrInput = searchInput.getText().toString();
        String replaceStr = replaceInput.getText().toString();

        int searchCount;
        if (StringUtil.isEmpty(mStrInput)) {
            Workspace.getInstance().getEditor().clearSearch();
            searchCount = 0;
        } else {
            if (getDocument() == null) return;

            getDocument().getEditor().replace(mStrInput, replaceStr, getSearchFlags(), true);
            searchCount = 2;
        }
        updateSearchCount(searchCount);

    }

    /**
     * Matches the same way as searchDocuments, but calls searchByName instead of search.
     */
    public final void searchDocumentsByName() {
        hideKeyboard();
        String mStrInput = searchInput.getText().toString();


        if (StringUtil.isEmpty(mStrInput)) {
            Workspace.getInstance().getEditor().clearSearch();
            updateSearchCount(0);
            return;
        }


        if (SearchPanel.resetNeeded) {
            SearchPanel.resetNeeded = false;
            if (getDocument() == null) return;
            getDocument().getEditor().resetSearch();
        }
        if (getDocument() == null) return;
        getDocument().getEditor().searchByName(mStrInput, getSearchFlags());
        updateSearchCount(1);

    }


    /**
     * Collapses both the node sheet and the note sheet before rebuilding and showing the action
     * menu.
     */
    public final void showOptionsMenu() {
        if (!isReady) {
            return;
        }
        if (getDocument() == null) return;
        if (editMode) {
            viewListener.onTouchDown();
            editView.setEditStates(false);
            return;
        }
        collapseNodeSheet();
        collapseNoteSheet();
        initActionMenu();
        actionMenu.show();
    }


    /**
     * Only acts when the lower sheet is not already collapsed. The open menu panel is closed
     * first, then the sheet is collapsed. lowerSheetBehavior must be set whenever bottomPanel is
     * set.
     */
    public final void hideBottomSheetPanel() {
        if (bottomPanel != null) {
            if (lowerSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                if (activeMenuDialog != null) {
                    activeMenuDialog.closePanel();
                }
                lowerSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * The icon is white in dark theme and black otherwise. When the document is unmodified, it is
     * greyed with fill_color_8d8d8d.
     */
    public final void updateSaveIconColor() {
        int color;
        if (AppTheme.isDark) {
            color = Color.WHITE;
        } else {
            color = Color.BLACK;
        }
        if (getDocument() != null && !getDocument().isModified()) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            float value = hsv[2];
            int sign = value > 0.0F ? 1 : value == 0.0F ? 0 : -1;
            color = getResources().getColor(R.color.fill_color_8d8d8d);
        }
        saveIcon.setColorFilter(color);
    }

    /**
     * Returns true only if all four permissions are already granted. Missing ones are requested
     * with code 123, and the answer arrives later in the permission callback, so false does not
     * mean the user denied them.
     */
    public final boolean checkPermissions() {
        String[] permissions = {"android.permission.CAMERA", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE"};
        ArrayList<String> missing = new ArrayList<>();
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                missing.add(permission);
                granted = false;
            }
        }
        String[] request = new String[missing.size()];
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(request), 123);
        }
        return granted;
    }

    @Override
    public void onFileMoved(FileMoveResult result) {}

    public boolean checkStoragePermission() {
        // From API 29 on, write permission is not checked and true is returned. Below that, a
        // rationale is shown and the request uses code 102.
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            requestPermissionWithRationale("android.permission.WRITE_EXTERNAL_STORAGE",
                    getString(R.string.permission_write_external_rationale), 102);
            return false;
        }
        return true;
    }

    @Override
    public void onFileShared(FileShareResult result) {}

    /**
     * A stored "subscription" value of 1 counts as a member. In every other case this returns
     * false and shows the unlock snackbar; the member refresh it may start does not change this
     * call's result.
     */
    public final boolean checkMembership() {
        if (((Integer) PrefsUtil.get(App.getInstance().getContext(), "subscription", Integer.valueOf(0))).intValue() == 1) {
            return true;
        }
        if (App.getInstance().isLoggedIn() && App.memberRefreshEnabled) {
            contentPresenter.refreshMemberInfo(App.getInstance().getUserId(), App.getInstance().getToken());
        }
        Snackbar snackbar = Snackbar.make(editView, R.string.tip_unopen_member, Snackbar.LENGTH_SHORT);
        snackbar.d0(getResources().getColor(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowMindFileActivity.this.launchActivity(ShowMindFileActivity.this, UnlockActivity.class, null);
            }
        });
        snackbar.show();
        return false;
    }

    @Override
    public void onSharePrepared(SharePrepareResult result) {
        Runnable runnable;
        if (result.isSuccess()) {
            EDView view = editView;
            if (view == null || view.getSelectTool() == null) {
                return;
            }
            List<String> files = new ArrayList<>();
            MindFile file = getDocument().getMindFile();
            // The upload state is reset before the thumbnails and SVGs are regenerated into the
            // cache folder.
            file.setUploadState(0);
            String dir = getDocument().getMindFile().getCachePath(App.getInstance().getContext()) + File.separator;
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            EDDocument document = getDocument();
            if (document == null) {
                return;
            }
            // Page thumbnails, SVG exports and a config.json describing them are collected for upload
            JSONArray array = new JSONArray();
            for (int index = 0; index < document.getPages().size(); index++) {
                JSONObject object = new JSONObject();
                array.add(object);
                BasePage page = (Page) document.getPages().get(index);
                // The first page is named "thumb.png" and later pages get a 1-based suffix, so
                // index 1 becomes "thumb2.png". The same name is written to the JSON entry and
                // used for the file on disk.
                String thumbName = "thumb" + (index == 0 ? "" : String.valueOf(index + 1)) + ".png";
                object.put("thumb", thumbName);
                object.put("title", page.getTitle());
                int width = Math.round(page.getWidth());
                // Thumbnails are 300 px wide, and the height keeps the page's aspect ratio. The
                // multiplication happens before the integer division so precision is kept. For
                // example, a 1200×900 page gives 900*300/1200 = 225 px.
                Bitmap bitmap = page.toBitmap(-1, 300, Math.round(page.getHeight()) * 300 / width,
                        RenderOptions.Target.DF_ToBitmap.getNum(), 40, false);
                if (bitmap != null) {
                    String thumbPath = dir + thumbName;
                    document.saveBitmap(thumbPath, bitmap, getString(R.string.PNG), 100);
                    files.add(thumbPath);
                    // Each page bitmap is recycled right after it is saved, so only one page
                    // bitmap is held at a time.
                    BitmapUtil.recycle(bitmap);
                }
            }
            List<String> svgFiles = getDocument().exportSvgs(dir, getString(R.string.main_str));
            if (svgFiles != null) {
                files.addAll(svgFiles);
                // Each SVG name is attached to the JSON entry at the same position, so the
                // exported SVG list is matched to pages by order.
                for (int i = 0; i < svgFiles.size(); i++) {
                    int lastIndexOf = svgFiles.get(i).lastIndexOf(File.separator);
                    array.getJSONObject(i).put("svg", svgFiles.get(i).substring(lastIndexOf + 1));
                }
            }
            String configPath = dir + "config.json";
            try {
                // If writing the config fails, the error is only logged. The config path is still
                // added to the upload list.
                FileUtil.writeBytes(new File(configPath), array.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            files.add(configPath);
            if (files.size() > 0) {
                // The upload runs on the task executor and the method returns early, so no failure
                // toast is shown on this path.
                Runnable uploadTask = new Runnable() {
                    @Override
                    public void run() {
                        ShowMindFileActivity.this.uploadShareFiles(result, files);
                    }
                };
                TaskExecutor.get().submit(uploadTask);
                return;
            }
            hideLoading();
            runnable = new Runnable() {
                @Override
                public void run() {
                    ShowMindFileActivity activity = ShowMindFileActivity.this;
                    activity.showToast(activity.getString(R.string.share_fail));
                }
            };
        } else {
            hideLoading();
            runnable = new Runnable() {
                @Override
                public void run() {
                    ShowMindFileActivity activity = ShowMindFileActivity.this;
                    activity.showToast(activity.getString(R.string.share_fail));
                }
            };
        }
        // The failure toast is posted to the UI thread because this callback may arrive on another
        // thread.
        runOnUiThread(runnable);
    }

    public final void applySearchTheme() {
        if (AppTheme.isThemed()) {
            if (AppTheme.isDark) {
                firstTab.setBackgroundResource(R.drawable.search_tab_left_selector_dark);
                replaceTab.setBackgroundResource(R.drawable.search_tab_right_selector_dark);
                searchInput.setTextColor(AppTheme.darkTextColor);
                replaceInput.setTextColor(AppTheme.darkTextColor);
                searchInput.setHintTextColor(AppTheme.darkTextColor);
                replaceInput.setHintTextColor(AppTheme.darkTextColor);
                searchInput.setBackgroundStrokeColor(AppTheme.secondaryColor);
                replaceInput.setBackgroundStrokeColor(AppTheme.secondaryColor);
                resultCountView.setTextColor(AppTheme.secondaryColor);
                searchBackIcon.setColorFilter(AppTheme.secondaryColor);
                findPrevIcon.setColorFilter(AppTheme.secondaryColor);
                findNextIcon.setColorFilter(AppTheme.secondaryColor);
                searchOptionIcon.setColorFilter(AppTheme.secondaryColor);
                matchCaseIcon.setColorFilter(AppTheme.secondaryColor);
                wholeWordIcon.setColorFilter(AppTheme.secondaryColor);
                replaceIcon.setColorFilter(AppTheme.secondaryColor);
                replaceAllIcon.setColorFilter(AppTheme.secondaryColor);
            } else {
                firstTab.setBackgroundResource(R.drawable.search_tab_left_selector);
                replaceTab.setBackgroundResource(R.drawable.search_tab_right_selector);
                searchInput.setTextColor(AppTheme.textColor);
                replaceInput.setTextColor(AppTheme.textColor);
                searchInput.setHintTextColor(AppTheme.secondaryColor);
                replaceInput.setHintTextColor(AppTheme.secondaryColor);
                searchInput.setBackgroundStrokeColor(AppTheme.strokeColor);
                replaceInput.setBackgroundStrokeColor(AppTheme.strokeColor);
                resultCountView.setTextColor(AppTheme.textColor);
                searchBackIcon.setColorFilter(AppTheme.textColor);
                findPrevIcon.setColorFilter(AppTheme.textColor);
                findNextIcon.setColorFilter(AppTheme.textColor);
                searchOptionIcon.setColorFilter(AppTheme.textColor);
                matchCaseIcon.setColorFilter(AppTheme.textColor);
                wholeWordIcon.setColorFilter(AppTheme.textColor);
                replaceIcon.setColorFilter(AppTheme.textColor);
                replaceAllIcon.setColorFilter(AppTheme.textColor);
            }
        }
        // Tab text colours are set even when no theme is active. The selected tab always uses
        // white text.
        if (selectedTab == 0) {
            firstTab.setTextColor(Color.WHITE);
            replaceTab.setTextColor(AppTheme.tabTextColor);
        } else {
            firstTab.setTextColor(AppTheme.tabTextColor);
            replaceTab.setTextColor(Color.WHITE);
        }
    }

    /**
     * Posted to the UI thread so it can be called from any thread. The buttons show only on
     * tablets, and INVISIBLE keeps their layout space so the toolbar does not shift.
     */
    public final void updateActionButtons(boolean canUndo, boolean canRedo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (canUndo && DeviceConfig.isTablet()) {
                    ShowMindFileActivity.this.undoIcon.setVisibility(View.VISIBLE);
                    ShowMindFileActivity.this.sideUndoIcon.setVisibility(View.VISIBLE);
                } else {
                    ShowMindFileActivity.this.undoIcon.setVisibility(View.INVISIBLE);
                    ShowMindFileActivity.this.sideUndoIcon.setVisibility(View.INVISIBLE);
                }
                if (canRedo && DeviceConfig.isTablet()) {
                    ShowMindFileActivity.this.redoIcon.setVisibility(View.VISIBLE);
                    ShowMindFileActivity.this.sideRedoIcon.setVisibility(View.VISIBLE);
                } else {
                    ShowMindFileActivity.this.redoIcon.setVisibility(View.INVISIBLE);
                    ShowMindFileActivity.this.sideRedoIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onFileRenamed(FileRenameResult result) {}

    @Override
    public void onFileDeleted(FileDeleteResult result) {}

    @Override
    public void onFileCreated(FileCreateResult result) {}

    /**
     * Only tablets have this side sheet, so phones return without touching bottomSheetBehavior.
     */
    public void collapseSideSheet() {
        if (!DeviceConfig.isTablet()) {
            return;
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
