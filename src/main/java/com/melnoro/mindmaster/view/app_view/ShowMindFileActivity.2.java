package com.melnoro.mindmaster.view.app_view;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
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

import app.mind.common.contract.ContentPresenter;
import app.mind.common.contract.EditEventListener;
import app.mind.common.contract.FileOperateListener;
import app.mind.common.contract.LoadEventListener;
import app.mind.common.contract.MindEventListener;
import app.mind.common.contract.MindSaver;
import app.mind.common.contract.PageEventListener;
import app.mind.common.contract.SaveEventListener;
import app.mind.common.contract.ShowPresenter;
import app.mind.common.contract.ViewEventListener;
import app.mind.common.ui.base.App;
import app.mind.common.ui.base.BaseActivity;
import app.mind.common.ui.panel.ContentAdjuster;
import app.mind.common.ui.panel.ImageSelector;
import app.mind.common.ui.panel.PagePanel;
import app.mind.common.ui.panel.SaveAsFragment;
import app.mind.common.ui.util.color.ColorUtils;
import app.mind.util.FileUtil;
import app.mind.util.ImageUtil;
import c.b.a.e0.i.t;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.data.RecentView;
import com.melnoro.edbean.ededit.KnifeEditText2;
import com.melnoro.edbean.view.EDView;
import com.melnoro.edbean.view.LongClickImagView;
import com.melnoro.edbean.view.ScrollFrameLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;

/**
 * Screen that shows and edits one mind file. It is its own click listener for every toolbar
 * button, so onClick tells them apart by view.
 */
public class ShowMindFileActivity extends BaseActivity implements ViewEventListener, FileOperateListener, View.OnClickListener, EditEventListener, PageEventListener, LoadEventListener, SaveEventListener {
    public ImageView backButton;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public ImageView pageSearchIcon;
    public ImageView backView;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior2;
    public ImageView ivRedo;
    public PopupWindow popupWindow;
    public ImageView ivMore;
    public ImageView ivShare;
    public ImageView undoIcon;
    public ConstraintLayout bottomLayout;
    public ImageView addOtherView;
    public ImageView boldButton;
    public View contentView;
    public View contentView2;
    public ContentAdjuster contentAdjuster;
    public View introPageOpeView;
    public TextView modeText;
    public ImageView searchView;
    public ImageView menuIcon;
    public ImageView pageSaveView;
    public KnifeEditText2 editText;
    public ConstraintLayout contentLayout;
    public LinearLayout bottomToolbarLayout;
    public View editSpaceView;
    public AppCompatImageView addVoiceIcon;
    public boolean isEditing;
    public AppCompatImageView addSameIcon;
    public boolean hasColorChanged;
    public AppCompatImageView cancelButton;
    public ImageView addVoiceView;
    public ImageView addIcon;
    public ImageView addSubView;
    public EDView editView;
    public View auxiliaryView;
    public FrameLayout loadingLayer;
    public ShowPresenter presenter;
    public AppCompatImageView backIcon2;
    public ProgressBar progressBar;
    public MindEventListener eventListener;
    public AppCompatImageView doneButton;
    public ContentPresenter contentPresenter;
    public AppCompatImageView underLineIcon;
    public AppCompatImageView deleteButton;
    public MindSaver mindSaver;
    public LongClickImagView addSizeIcon;
    public LongClickImagView decreaseIndentButton;
    public AppCompatImageView clearButton;
    public AppCompatImageView leftAngleButton;
    public AppCompatImageView moreButton;
    public CoordinatorLayout opeMenuLayout;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public FragmentManager fragmentManager;
    public ImageView dragBarView;
    public ConstraintLayout bottomPanel;
    public FrameLayout containerLayout;
    public FrameLayout layoutContainer;
    public FrameLayout contentLayer;
    public PagePanel pagePanel;
    public ScrollFrameLayout scrollLayout;
    public SaveAsFragment saveAsFragment;
    public ConstraintLayout contentLayout2;
    public ImageSelector imageSelector;
    public ImageView arrowView;
    public ConstraintLayout bottomSheetLayout;
    public ImageView addOtherIcon;
    public ConstraintLayout bottomSheetLayout2;
    public ImageView deleteButton2;
    public ConstraintLayout bottomBar;
    public ImageView applyButton;
    public View bottomDivider;
    public ImageView ivPagePrev;

    /**
     * Needs the content view in place first, because each findViewById here expects the layout to
     * already hold these ids. The init helpers are called last, so every field they may read is
     * already assigned.
     */
    public final void bindViews() {
        opeMenuLayout = findViewById(R.id.coordinator_ope_menu);
        scrollLayout = findViewById(R.id.framelayout_show);
        editView = findViewById(R.id.webview_show);
        // LAYER_TYPE_NONE removes any offscreen layer, so the EDView draws straight into the
        // window.
        editView.setLayerType(View.LAYER_TYPE_NONE, null);
        editView.setScrollFrameLayout(scrollLayout);
        loadingLayer = findViewById(R.id.frame_loading);
        progressBar = findViewById(R.id.progressBar_show);

        // setIndeterminateTintList exists only from API 21. Older devices skip it and keep the
        // default spinner colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ColorUtils.createTintList(getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default)
            ));
        }

        addSameIcon = findViewById(R.id.iv_add_same);

        editText = findViewById(R.id.knife_edit);

        contentLayout = findViewById(R.id.constraint_show_ope);
        bottomToolbarLayout = findViewById(R.id.ll_edit);
        editSpaceView = findViewById(R.id.view_edit_space);

        addVoiceIcon = findViewById(R.id.iv_add_voice);
        // The voice button is hidden here, but it is still a field, so later code can show it
        // again.
        addVoiceIcon.setVisibility(View.GONE);
        addSameIcon = findViewById(R.id.iv_add_same);
        cancelButton = findViewById(R.id.iv_add_sub);

        addVoiceView = findViewById(R.id.view_add_voice);
        addVoiceView.setVisibility(View.GONE);
        addIcon = findViewById(R.id.view_add_same);
        addSubView = findViewById(R.id.view_add_sub);

        auxiliaryView = findViewById(R.id.view_intro_add_topic);

        contentLayout2 = findViewById(R.id.constraint_insert_picture);

        bottomSheetLayout = findViewById(R.id.constraint_pageset);
        bottomBar = findViewById(R.id.constraint_pagetoggle);

        dragBarView = findViewById(R.id.view_drag_bar);
        bottomPanel = findViewById(R.id.page_set_drag_view);
        bottomDivider = findViewById(R.id.page_set_drag_bar);

        contentLayer = findViewById(R.id.frame_pagetoggle);

        containerLayout = findViewById(R.id.frame_pageset);

        arrowView = findViewById(R.id.iv_page_set);
        addOtherIcon = findViewById(R.id.iv_add_other);

        backButton = findViewById(R.id.iv_page_back);
        menuIcon = findViewById(R.id.iv_page_save);

        pageSaveView = findViewById(R.id.view_page_save);

        backView = findViewById(R.id.view_back);
        ivRedo = findViewById(R.id.view_undo);
        ivMore = findViewById(R.id.view_redo);
        ivShare = findViewById(R.id.view_ope);
        undoIcon = findViewById(R.id.view_page_set);
        addOtherView  = findViewById(R.id.view_add_other);

        boldButton = findViewById(R.id.view_editmode);
        contentView = findViewById(R.id.view_intro_add_other);

        contentView2 = findViewById(R.id.view_intro_page_set);

        introPageOpeView = findViewById(R.id.view_intro_page_ope);

        searchView = findViewById(R.id.view_search);

        ivPagePrev = findViewById(R.id.iv_page_ope);
        modeText = findViewById(R.id.tv_page_editmode);

        bottomLayout = findViewById(R.id.constraint_record);

        deleteButton2 = findViewById(R.id.iv_redo);
        applyButton = findViewById(R.id.iv_undo);

        backIcon2 = findViewById(R.id.iv_show_bold);
        doneButton = findViewById(R.id.iv_show_italic);
        underLineIcon = findViewById(R.id.iv_show_underline);
        deleteButton = findViewById(R.id.iv_show_strikethrough);
        addSizeIcon = findViewById(R.id.iv_show_addsize);
        decreaseIndentButton = findViewById(R.id.iv_show_reducesize);
        clearButton = findViewById(R.id.iv_show_text_fore_color);
        leftAngleButton = findViewById(R.id.iv_show_text_bg_color);
        moreButton = findViewById(R.id.iv_show_clear);

        // The size buttons are hidden, yet they still get click and repeat listeners below. Making
        // them visible later needs no extra wiring.
        addSizeIcon.setVisibility(View.GONE);
        decreaseIndentButton.setVisibility(View.GONE);

        backIcon2.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        underLineIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addSizeIcon.setOnClickListener(this);
        decreaseIndentButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        leftAngleButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        menuIcon.setOnClickListener(this);

        addOtherIcon.setOnClickListener(this);

        arrowView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        ivPagePrev.setOnClickListener(this);
        modeText.setOnClickListener(this);

        addSameIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // These ids were looked up above. findViewById returns the same view, and
        // setOnClickListener replaces the old listener, so each view still has exactly one
        // listener. pageSearchIcon, bottomSheetLayout2 and layoutContainer are bound only in this
        // block.
        contentLayout2 = findViewById(R.id.constraint_insert_picture);
        bottomBar = findViewById(R.id.constraint_pagetoggle);
        bottomSheetLayout = findViewById(R.id.constraint_pageset);
        bottomSheetLayout2 = findViewById(R.id.constraint_save_as);
        containerLayout = findViewById(R.id.frame_pageset);
        layoutContainer = findViewById(R.id.frame_save_as);
        contentLayer = findViewById(R.id.frame_pagetoggle);


        backButton = findViewById(R.id.iv_page_back);
        arrowView = findViewById(R.id.iv_page_set);
        ivPagePrev = findViewById(R.id.iv_page_ope);
        menuIcon = findViewById(R.id.iv_page_save);
        pageSearchIcon = findViewById(R.id.iv_page_search);

        deleteButton2 = findViewById(R.id.iv_redo);
        applyButton = findViewById(R.id.iv_undo);

        backIcon2 = findViewById(R.id.iv_show_bold);
        doneButton = findViewById(R.id.iv_show_italic);
        underLineIcon = findViewById(R.id.iv_show_underline);
        deleteButton = findViewById(R.id.iv_show_strikethrough);
        addSizeIcon = findViewById(R.id.iv_show_addsize);
        decreaseIndentButton = findViewById(R.id.iv_show_reducesize);
        clearButton = findViewById(R.id.iv_show_text_fore_color);
        leftAngleButton = findViewById(R.id.iv_show_text_bg_color);
        moreButton = findViewById(R.id.iv_show_clear);

        addSizeIcon.setVisibility(View.GONE);
        decreaseIndentButton.setVisibility(View.GONE);

        backIcon2.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        underLineIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addSizeIcon.setOnClickListener(this);
        decreaseIndentButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        leftAngleButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        arrowView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        ivPagePrev.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        pageSearchIcon.setOnClickListener(this);

        addSameIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Touches on the sheet's top panel drive the page-set sheet drag.
        bottomPanel.setOnTouchListener(new SheetDragListener());

        // Holding the size buttons keeps changing the font size and shows the current value
        decreaseIndentButton.setOnRepeatListener(new LongClickImagView.OnRepeatListener() {
            @Override
            public void onRepeat() {
                int tmpSize = editText.changeFontSize(false);
                hasColorChanged = true;
                showPopupText(ShowMindFileActivity.this, String.valueOf(tmpSize));

            }

            @Override
            public void onRelease() {
                // Guarded because the button may be released before any popup was shown.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }, 50L);

        // Same as the shrink button, but true grows the font on each repeat.
        addSizeIcon.setOnRepeatListener(new LongClickImagView.OnRepeatListener() {
            @Override
            public void onRepeat() {
                int tmpSize = editText.changeFontSize(true);

                hasColorChanged = true;

                showPopupText(ShowMindFileActivity.this, String.valueOf(tmpSize));
            }

            @Override
            public void onRelease() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }, 50L);

        // Order matters only in that these run after every view above is bound.
        initSearchBar();
        setupEditListeners();
        initActionMenu();
        initToolbar();
        setupBottomSheet();
        initBottomSheet();
        initOptionSheet();
    }

    // Shows the save-as sheet when hidden, hides it otherwise
    public final void toggleSaveAsSheet() {
        BottomSheetBehavior<ConstraintLayout> behavior = bottomSheetBehavior2;
        if (behavior == null) {
            return;
        }
        if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            editView.stopEditing();
            bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_EXPANDED);
            SaveAsFragment fragment = saveAsFragment;
            if (fragment != null) {
                fragment.setMindFile(getDocument().getMindFile());
            }
        } else {
            bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * True only in STATE_COLLAPSED. Expanded, hidden, dragging and settling all return false.
     */
    public boolean isPageSetSheetCollapsed() {
        return bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    /**
     * A refresh needs the user id and token, so nothing happens while logged out.
     */
    public final void refreshCurrentFile() {
        if (App.getInstance().isLoggedIn()) {
            mindSaver.refresh(App.getInstance().getUserId(), App.getInstance().getUserToken());
        }
    }

    /**
     * Writes the open file into the recent list, with a private copy of its thumbnail. It works on
     * a clone of the document's MindFile, so nothing here changes the open document. With no
     * document, or no thumbnail file in the file's folder, no entry is written.
     */
    public final void saveRecentView() {
        if (getDocument() == null) return;

        MindFile mindFile = getDocument().getMindFile().clone();

        final File file = new File(mindFile.getFolder(App.getInstance().getRootPath()) +
                "/" + getString(R.string.thumbnail_png));

        if (!file.exists()) {
            return;
        }

        RecentView recentView;
        // Without a cloud id, entries are matched by path alone. With one, path and cloud id must
        // both match, so one path under two cloud ids gives two entries.
        if (TextUtils.isEmpty(mindFile.getCloudId())) {
            recentView = App.getInstance().getRecentManager().findByPath(mindFile.getPath());
        } else {
            recentView = App.getInstance().getRecentManager().findByPathAndCloudId(mindFile.getPath(), mindFile.getCloudId());
        }

        if (recentView == null) {
            recentView = new RecentView();
        } else {
            // An existing entry's previous thumbnail copy is removed before a new one is made, so
            // repeated opens do not pile up copies.
            FileUtil.delete(recentView.getThumbPath());
        }

        // The current millisecond time becomes the file name, so each call makes a new name, such
        // as thumbnail dir + "1712345678901" + the png suffix.
        String thumbnailPath = FileUtil.getThumbnailDir(App.getInstance().getRootPath(), App.getInstance().getUserDir()) + System.currentTimeMillis() + getString(R.string.png);
        //复制一份
        FileUtil.copy((mindFile.getFolder(App.getInstance().getRootPath()) +
                "/" + getString(R.string.thumbnail_png)), thumbnailPath);

        recentView.setOpenTime(System.currentTimeMillis());
        recentView.setThumbPath(thumbnailPath);

        // getImageSize fills index 0 with the width and index 1 with the height of the folder's
        // thumbnail.
        int[] size = new int[2];
        ImageUtil.getImageSize(file.getAbsolutePath(), size);
        recentView.setThumbWidth(size[0]);
        recentView.setThumbHeight(size[1]);
        recentView.setName(mindFile.getName());
        recentView.setUserId(App.getInstance().getUserId());
        recentView.setPath(mindFile.getPath());
        recentView.setFileSize(mindFile.getFileSize());
        recentView.setRevision(mindFile.getRevision());
        recentView.setModifiedTime(mindFile.getModifiedTime());
        recentView.setCloudId(mindFile.getCloudId());
        recentView.setFileType(mindFile.getFileType());

        // Cloud files without a remote reference are not recorded
        if ((TextUtils.isEmpty(recentView.driveFileId) && mindFile.getStorageType() == 2) ||
                (TextUtils.isEmpty(recentView.dropboxPath) && mindFile.getStorageType() == 1)) {
            return;
        }

        // Storage type 1 goes to the Dropbox table, 2 to the Drive table, and anything else is
        // stored as local. Only local entries get the encrypted flag (1 or 0).
        if (mindFile.getStorageType() == 1) {
            App.getInstance().getRecentManager().updateDropbox(recentView, recentView.getDropboxKey());
        } else if (mindFile.getStorageType() == 2) {
            App.getInstance().getRecentManager().updateDrive(recentView, recentView.getDriveKey());
        } else {
            recentView.setEncrypted(mindFile.isEncrypted(this) ? 1 : 0);
            App.getInstance().getRecentManager().updateLocal(recentView);
        }
    }

    /**
     * Same as saveRecentView, except the revision and modified time come from showBean's c() and
     * f(), not from the MindFile.
     */
    public final void saveRecentViewWithPage(t showBean) {
        if (getDocument() == null) return;

        MindFile mindFile = getDocument().getMindFile().clone();

        final File file = new File(mindFile.getFolder(App.getInstance().getRootPath()) +
                "/" + getString(R.string.thumbnail_png));

        if (!file.exists()) {
            return;
        }

        RecentView recentView;
        // Matching rule as in saveRecentView: path alone without a cloud id, path plus cloud id
        // otherwise.
        if (TextUtils.isEmpty(mindFile.getCloudId())) {
            recentView = App.getInstance().getRecentManager().findByPath(mindFile.getPath());
        } else {
            recentView = App.getInstance().getRecentManager().findByPathAndCloudId(mindFile.getPath(), mindFile.getCloudId());
        }

        if (recentView == null) {
            recentView = new RecentView();
        } else {
            FileUtil.delete(recentView.getThumbPath());
        }

        // A new time-based name on each call, and the old thumbnail was deleted just above.
        String thumbnailPath = FileUtil.getThumbnailDir(App.getInstance().getRootPath(), App.getInstance().getUserDir()) + System.currentTimeMillis() + getString(R.string.png);
        //复制一份
        FileUtil.copy((mindFile.getFolder(App.getInstance().getRootPath()) +
                "/" + getString(R.string.thumbnail_png)), thumbnailPath);

        recentView.setOpenTime(System.currentTimeMillis());
        recentView.setThumbPath(thumbnailPath);

        int[] size = new int[2];
        ImageUtil.getImageSize(file.getAbsolutePath(), size);
        recentView.setThumbWidth(size[0]);
        recentView.setThumbHeight(size[1]);
        recentView.setName(mindFile.getName());
        recentView.setUserId(App.getInstance().getUserId());
        recentView.setPath(mindFile.getPath());
        recentView.setFileSize(mindFile.getFileSize());
        // These two values come from showBean, so the entry follows what is being shown rather
        // than the MindFile's stored revision.
        recentView.setRevision(showBean.c());
        recentView.setModifiedTime(showBean.f());
        recentView.setCloudId(mindFile.getCloudId());
        recentView.setFileType(mindFile.getFileType());

        // Cloud files without a remote reference are not recorded
        if ((TextUtils.isEmpty(recentView.driveFileId) && mindFile.getStorageType() == 2) ||
                (TextUtils.isEmpty(recentView.dropboxPath) && mindFile.getStorageType() == 1)) {
            return;
        }

        // Routing by storage type is the same as in saveRecentView: 1 Dropbox, 2 Drive, others
        // local with the encrypted flag.
        if (mindFile.getStorageType() == 1) {
            App.getInstance().getRecentManager().updateDropbox(recentView, recentView.getDropboxKey());
        } else if (mindFile.getStorageType() == 2) {
            App.getInstance().getRecentManager().updateDrive(recentView, recentView.getDriveKey());
        } else {
            recentView.setEncrypted(mindFile.isEncrypted(this) ? 1 : 0);
            App.getInstance().getRecentManager().updateLocal(recentView);
        }
    }
}
