/*
 * Shows the signed-in user's cloud shares in a list, newest first, and lets the user preview,
 * re-share or cancel a selected share. A presenter is given this activity as its view and loads
 * the list with the app's user id and token. The result is relayed through a Handler and rebuilt
 * into the shared `shareList` that the adapter displays. Tapping a row stores it in `selectedItem`
 * and slides up a bottom sheet whose three actions read that item. A search box widens by
 * animation and filters `shareList` in memory against a snapshot taken when searching starts. A
 * loading overlay covers the list until a load finishes, then fades out.
 */
package com.melnoro.mindmaster.view.app_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.app.model.result.FileOperateError;
import core.app.model.result.CancelShareResult;
import core.app.model.result.ShareListResult;
import lib.common.net.account.LoginResult;
import core.app.model.result.FileSyncResult;
import core.app.model.result.SendSmsResult;
import core.app.model.result.FileOperateCallback;
import core.app.model.result.FileRestoreResult;
import core.app.model.result.FileDeleteResult;
import core.app.model.result.FileEmptyResult;
import core.app.model.result.FileOperateResult;
import core.app.model.result.FileCopyResult;
import core.app.model.result.FileMoveResult;
import core.app.model.result.FileLoadResult;
import core.app.model.result.FileRenameResult;
import core.app.model.result.FileSearchResult;
import core.app.model.result.FileShareResult;
import app.model.holder.FileListResult;
import core.app.model.result.FileOperateResult2;
import core.app.model.result.FileQueryResult;
import core.app.model.share.ShareItem;
import core.app.ui.contract.ShareView;
import core.app.ui.contract.SharePresenter;
import core.app.ui.contract.SharePresenterImpl;
import core.app.ui.contract.FileOperateListener;
import app.share.file.ShareListAdapter;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.mindmap.layout.ColorUtils;
import core.app.sheet.BottomSheet;
import core.app.sheet.BottomSheetBuilder;
import app.util.DensityUtils;
import app.util.ScreenUtils;

import com.melnoro.mindmasterg.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

/**
 * `shareList` is the adapter's backing list, so every change to its contents must be followed by a
 * `notifyDataSetChanged` call.
 */
public class ShareCloudActivity extends EDBaseActivity implements ShareView, FileOperateListener, View.OnClickListener {

    private SharePresenter presenter;
    private List<ShareItem> shareList;
    /**
     * Snapshot of `shareList` taken on entering search. The text watcher refills `shareList` from
     * here, so filtering never loses rows. While it is empty, the watcher does nothing.
     */
    private List<ShareItem> searchSourceList;
    private ShareListAdapter adapter;

    private BottomSheet bottomSheet;
    /**
     * Mirrors whether the bottom sheet is up, so repeated taps do not show or hide it twice.
     */
    private boolean isSheetShown;

    /**
     * Set by the item-click listener and read by the preview, share-again and cancel-share
     * actions. It is not cleared when the adapter selection is cleared, so those actions check the
     * adapter's selected position first.
     */
    private ShareItem selectedItem;

    private Stack<String> searchKeyStack = new Stack<>();

    //标记当前是否处于搜索模式
    boolean isSearching = false;
    //搜索框展开时的宽度
    private int expandedWidth;
    //搜索框折叠时的宽度，即关闭状态时的宽度
    private int collapsedWidth;
    //属性动画，搜索框展开动画效果的实现
    private ValueAnimator expandAnimator;
    //属性动画，搜索框折叠动画效果的实现
    private ValueAnimator collapseAnimator;

    /**
     * Fades the loading overlay out. It is created only on KitKat or later, in
     * `initFadeAnimation`.
     */
    private ObjectAnimator fadeAnimator;

    private ShareHandler handler;

    private ItemClickListener itemClickListener;

    /**
     * Moves share-list results onto the looper of the thread that built it (the UI thread, via
     * `init`). It holds the activity weakly, so a queued message does not keep a destroyed
     * activity alive; once the activity is gone the message is dropped.
     */
    private static class ShareHandler extends Handler {
        private final WeakReference<ShareCloudActivity> activityWeakReference;

        public ShareHandler(ShareCloudActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareCloudActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Message code 1 carries a `ShareListResult`, as posted by
                    // `onShareListResult`.
                    case 1:
                        activity.onShareListLoaded((ShareListResult) msg.obj);
                        break;
                }
            }
        }
    }

    private ImageView backButton;
    private TextView tipText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout operationLayout;
    private LinearLayout previewLayout;
    private LinearLayout cancelShareLayout;
    private LinearLayout shareAgainLayout;
    private ImageView noShareImage;
    private TextView noShareText;
    private TextView titleView;
    private EditText searchEditText;
    private ImageView clearSearchButton;
    private FrameLayout loadingLayout;
    private ProgressBar loadingProgress;

    /**
     * `initViews` must run before `init`, because `init` attaches the adapter to the RecyclerView.
     * `refreshShareView` must come last, because it calls the presenter that `init` creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setStatusBar(getResources().getColor(R.color.white), true);
        initViews();
        init();
        refreshShareView();
    }

    private void initViews() {
        loadingLayout = findViewById(R.id.framelayout_loading);

        loadingProgress = findViewById(R.id.loading_share);
        // The same colour is passed for all four states, so the spinner keeps one tint whatever
        // its state.
        loadingProgress.setIndeterminateTintList(ColorUtils.createColorStateList(getResources().getColor(R.color.fill_color_default), getResources().getColor(R.color.fill_color_default)
        ,getResources().getColor(R.color.fill_color_default),getResources().getColor(R.color.fill_color_default)));
        backButton = findViewById(R.id.iv_share_back);
        operationLayout = findViewById(R.id.ll_share_ope);
        previewLayout = findViewById(R.id.ll_share_preview);
        shareAgainLayout = findViewById(R.id.ll_share_again);
        cancelShareLayout = findViewById(R.id.ll_share_cancel);
        refreshLayout = findViewById(R.id.swipe_refresh_share);
        refreshLayout.setColorSchemeResources(R.color.fill_color_default);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the list without showing the overlay.
                // `onShareListLoaded` stops the refresh spinner whether or not the load succeeded.
                presenter.loadShareList(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
            }
        });
        noShareImage = findViewById(R.id.iv_share_no);
        noShareText = findViewById(R.id.tv_share_no);
        recyclerView = findViewById(R.id.recycleview_share_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);

        backButton.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        shareAgainLayout.setOnClickListener(this);
        cancelShareLayout.setOnClickListener(this);

        titleView = findViewById(R.id.tv_share_title);
        searchEditText = findViewById(R.id.et_share_search);
        clearSearchButton = findViewById(R.id.iv_share_search_clear);

        // The field starts non-focusable, so a tap reaches `onClick` (which enters search mode)
        // instead of opening the keyboard at once.
        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(false);
        searchEditText.setOnClickListener(this);
        searchEditText.setBackgroundColor(Color.WHITE);

        clearSearchButton.setOnClickListener(this);

        // The search icon's bounds are given in dp and scaled to pixels. At density 2 the
        // rectangle is (16, 0, 56, 40), a 40×40 px icon; the top value 0 is not scaled, since zero
        // stays zero.
        float scale = DensityUtils.getDensity(this);
        Drawable draw = getResources().getDrawable(R.drawable.icon_search);
        int[] searchIconPadds = {8, 0, 28, 20};
        draw.setBounds((int) (searchIconPadds[0] * scale), searchIconPadds[1], (int) (searchIconPadds[2] * scale), (int) (searchIconPadds[3] * scale));
        searchEditText.setCompoundDrawables(draw, null, null, null);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Filters by case-sensitive substring on the item name: "Plan" matches "Project Plan"
            // but "plan" does not. Empty text restores the full snapshot. Nothing happens unless a
            // snapshot exists, which also keeps the reset in `onShareListLoaded` from wiping a
            // freshly loaded list.
            @Override
            public void afterTextChanged(Editable editable) {
                if (searchSourceList != null && searchSourceList.size() > 0) {
                    ShareCloudActivity.this.shareList.clear();
                    if (TextUtils.isEmpty(editable)) {
                        ShareCloudActivity.this.shareList.addAll(searchSourceList);
                    } else {
                        for (int i = 0; i < searchSourceList.size(); i++) {
                            if (searchSourceList.get(i).getName().contains(editable)) {
                                shareList.add(searchSourceList.get(i));
                            }
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Expand and collapse share this listener, so whichever animator runs drives the EditText
        // width directly.
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = valueAnimator -> {
            //这里通过不断地修改EditText的宽度，造成搜索框宽度变化的视觉效果
            int animatedValue = (int) valueAnimator.getAnimatedValue();
            searchEditText.getLayoutParams().width = animatedValue;
            searchEditText.requestLayout();
        };
        //搜索框关闭时初始状态宽度（像素值）
        collapsedWidth = searchEditText.getHeight();
        expandAnimator = new ValueAnimator();
        expandAnimator.setInterpolator(new LinearInterpolator());
        expandAnimator.setDuration(150);
        expandAnimator.addUpdateListener(animatorUpdateListener);

        collapseAnimator = new ValueAnimator();
        collapseAnimator.setInterpolator(new LinearInterpolator());
        collapseAnimator.setDuration(150);
        collapseAnimator.addUpdateListener(animatorUpdateListener);

        initFadeAnimation();

        showLoading();
    }

    /**
     * The progress bar is made visible too, because `hideLoading` only fades the container.
     */
    private void showLoading() {
        if (loadingLayout == null) {
            return;
        }

        loadingProgress.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only starts the fade; the overlay is hidden and its alpha reset when the animation ends.
     */
    private void hideLoading() {
        if (loadingProgress == null) {
            return;
        }

        fadeAnimator.start();
    }

    private void init() {
        handler = new ShareHandler(this);
        shareList = new ArrayList<>();
        searchSourceList = new ArrayList<>();
        presenter = new SharePresenterImpl(this);
        // A position of -1 closes the sheet. Any other position selects that row of `shareList`
        // and opens the sheet. Tapping a second row while the sheet is open only changes
        // `selectedItem`. The sheet is built on the first tap.
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                initBottomSheet();
                if (position == -1) {
                    if (!isSheetShown) {
                        return;
                    }
                    bottomSheet.hide();
                    isSheetShown = false;
                } else {
                    selectedItem = shareList.get(position);
                    if (isSheetShown) {
                        return;
                    }
                    bottomSheet.show();
                    isSheetShown = true;
                }
            }
        };
        adapter = new ShareListAdapter(shareList, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloads only for request code 1 when the returned intent carries the login flag set to 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && data != null) {
            if (data.getIntExtra(getString(R.string.isLogin_str), 0) == 1) {
                refreshShareView();
            }
        }
    }

    /**
     * The list load is requested whatever the login state. Only the visibility of the list and the
     * tip differs: state 1 shows the list, 0 shows the tip, and 2 hides both. Any other value
     * leaves both views as they are.
     */
    public void refreshShareView() {
        presenter.loadShareList(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
        if (AppController.getApplication().getLoginState() == 1) {
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
            if (tipText != null) {
                tipText.setVisibility(View.GONE);
            }
        } else if (AppController.getApplication().getLoginState() == 0) {
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.GONE);
            }
            if (tipText != null) {
                tipText.setVisibility(View.VISIBLE);
            }
        } else if (AppController.getApplication().getLoginState() == 2) {
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.GONE);
            }
            if (tipText != null) {
                tipText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three sheet actions returns early when the adapter reports a negative
        // selected position, meaning no row is selected.
        if (v.getId() == previewLayout.getId()) {
            if (adapter != null && adapter.getSelectedPosition() < 0) {
                return;
            }
            // The link is the item's base URL followed by its path. After the viewer is launched,
            // the view count is raised locally and the list redrawn, without waiting for the
            // server.
            String url = selectedItem.getBaseUrl() + selectedItem.getPath();

            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction(getString(R.string.action_view));
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
                selectedItem.setViewCount(selectedItem.getViewCount() + 1);
                adapter.notifyDataSetChanged();
            }
        } else if (v.getId() == shareAgainLayout.getId()) {
            if (adapter != null && adapter.getSelectedPosition() < 0) {
                return;
            }
            shareText(selectedItem.getBaseUrl() + selectedItem.getPath(), selectedItem.getName());
        } else if (v.getId() == cancelShareLayout.getId()) {
            // Cancelling needs `canOperate()` to pass first, before the selection check.
            if (!canOperate()) {
                return;
            }
            if (adapter != null && adapter.getSelectedPosition() < 0) {
                return;
            }
            confirmCancelShare(selectedItem);
        } else if (v.getId() == backButton.getId()) {
            hideKeyboard();
            finish();
        } else if (v.getId() == searchEditText.getId()) {
            if (!isSearching) {
                enterSearchMode();
            }
        } else if (v.getId() == clearSearchButton.getId()) {
            exitSearchMode();
        }
    }

    /**
     * Only requests the soft keyboard; a null InputMethodManager is skipped.
     */
    void showKeyboard() {
        if (searchEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // 显示键盘
                imm.showSoftInput(searchEditText, 0);
            }
        }
    }

    @Override
    public void hideKeyboard() {
        // Without a window token (view not attached) there is nothing to hide from, so the call is
        // skipped.
        if (searchEditText != null && searchEditText.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The focus and background changes happen even when already searching, so a second tap
     * re-focuses the field. The width animation, title hiding and snapshot happen only on the
     * first entry. An in-flight collapse is cancelled so the two animators never fight over the
     * width.
     */
    public void enterSearchMode() {
        if (recyclerView != null) {
            recyclerView.setEnabled(false);
        }
        if (clearSearchButton == null || searchEditText == null) {
            return;
        }
        clearSearchButton.setVisibility(View.VISIBLE);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        searchEditText.setBackgroundResource(R.drawable.bg_search_focusable);

        if (isSearching) {
            return;
        }
        if (expandAnimator.isStarted()) {
            return;
        }
        if (collapseAnimator.isStarted()) {
            collapseAnimator.cancel();
        }
        titleView.setVisibility(View.GONE);
        // The target width is the screen width minus the back button and a 16 dp margin. For
        // example, 1080 − 96 − 32 (16 dp at density 2) = 952 px.
        expandedWidth = ScreenUtils.getScreenWidth(this) - backButton.getWidth() - DensityUtils.dpToPx(this, 16);
        collapsedWidth = searchEditText.getHeight();
        expandAnimator.setIntValues(collapsedWidth, expandedWidth);
        expandAnimator.start();
        isSearching = true;

        // The snapshot must be taken before any typing, because the text watcher filters from it.
        searchSourceList.clear();
        searchSourceList.addAll(shareList);

        searchEditText.setVisibility(View.VISIBLE);
        searchEditText.setFocusable(true);
        searchEditText.requestFocus();

        showKeyboard();
    }

    /**
     * Clearing the text runs the watcher with empty input, which puts the whole snapshot back into
     * `shareList` when one exists. That is why the reset happens before the `isSearching` guard.
     */
    public void exitSearchMode() {
        if (recyclerView != null) {
            recyclerView.setEnabled(true);
        }
        if (clearSearchButton == null || searchEditText == null) {
            return;
        }

        clearSearchButton.setVisibility(View.GONE);
        searchEditText.setText("");
        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(false);
        titleView.setVisibility(View.VISIBLE);
        searchEditText.setBackgroundColor(Color.WHITE);

        if (!isSearching) {
            return;
        }
        if (collapseAnimator.isStarted()) {
            return;
        }
        if (expandAnimator.isStarted()) {
            expandAnimator.cancel();
        }

        // Collapses back to the widths recorded by the last `enterSearchMode`.
        collapseAnimator.setIntValues(expandedWidth, collapsedWidth);
        collapseAnimator.start();
        isSearching = false;

        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The item is captured when the dialog is built, so a later change to `selectedItem` does not
     * change which share is cancelled. The overlay goes up on confirm; `hideLoading` takes it
     * down, either after the reload or on failure.
     */
    private void confirmCancelShare(ShareItem item) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_to_cancel_share);
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareCloudActivity.this.showLoading();
                presenter.cancelShare(AppController.getApplication().getUserId(), item);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // `getButton` returns buttons only once the dialog has been shown, so the styling comes
        // after `show()`.
        androidx.appcompat.app.AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.fill_color_default));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.fill_color_default));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        itemClickListener = null;

        // Pending list messages are removed so none reach `onShareListLoaded` after destruction,
        // and later results are ignored because the handler is null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onCancelShareResult(CancelShareResult deleteShareResult) {
        if (deleteShareResult.isSuccess()) {
            AppController.getApplication().getUserInfo().update(0, deleteShareResult.getData());
            AppController.shareChanged = true;
            presenter.loadShareList(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareCloudActivity.this.hideLoading();
                }
            });
        }
    }

    @Override
    public void onShareListResult(ShareListResult fileShareListResult) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1, fileShareListResult));
        }
    }

    /**
     * A failed or null result leaves the current list untouched, but the refresh spinner and the
     * overlay are still cleared.
     */
    private void onShareListLoaded(ShareListResult shareListResult) {
        if (shareListResult != null && shareListResult.isSuccess()) {
            shareList.clear();
            shareList.addAll(shareListResult.getShareList());
            //降序排列
            Collections.sort(shareList, new Comparator<ShareItem>() {
                @Override
                public int compare(ShareItem o1, ShareItem o2) {
                    long len = o1.getTime(AppController.getApplication().getTimeFormat()) - o2.getTime(AppController.getApplication().getTimeFormat());
                    if (len > 0) {
                        return -1;
                    } else if (len < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // The snapshot is emptied before leaving search, so the text reset in `exitSearchMode`
            // does not overwrite the new list with stale rows.
            searchSourceList.clear();
            exitSearchMode();

            if (adapter != null) {
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }

            noShareImage.setVisibility(shareList.size() > 0 ? View.GONE : View.VISIBLE);
            noShareText.setVisibility(shareList.size() > 0 ? View.GONE : View.VISIBLE);
            if (bottomSheet != null) {
                bottomSheet.hide();
                isSheetShown = false;
            }
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideLoading();
    }

    /**
     * The callbacks with empty bodies from here to `onFileDeleteResult` are required by the
     * implemented interfaces; this screen takes no action on them.
     */
    @Override
    public void onFileMoveResult(FileMoveResult result) {

    }

    @Override
    public void onFileListResult(FileListResult result) {

    }

    @Override
    public void onFileOperateResult(FileOperateResult result) {

    }

    @Override
    public void onFileOperateResult2(FileOperateResult2 result) {

    }

    @Override
    public void onFileCopyResult(FileCopyResult result) {

    }

    @Override
    public void onFileQueryResult(FileQueryResult result) {

    }

    @Override
    public void onFileSearchResult(FileSearchResult result) {

    }

    @Override
    public void onFileOperateCallback(FileOperateCallback callback) {

    }

    @Override
    public void onFileEmptyResult(FileEmptyResult result) {

    }

    @Override
    public void onFileRenameResult(FileRenameResult result) {

    }

    @Override
    public void onSendSmsResult(SendSmsResult sendSmsResult) {

    }

    @Override
    public void onFileLoadResult(FileLoadResult result) {

    }

    @Override
    public void onFileRestoreResult(FileRestoreResult result) {
        // Only a failed restore is reported to the user, as a short toast.
        if (!result.isSuccess()) {
            Toast.makeText(this, getString(R.string.tip_download_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFileSyncResult(FileSyncResult result) {

    }

    @Override
    public void onFileShareResult(FileShareResult share) {

    }

    @Override
    public void onFileOperateError(FileOperateError result) {

    }

    @Override
    public void onFileDeleteResult(FileDeleteResult result) {

    }

    /**
     * Built once and reused. It wraps the operation layout, 120 high, anchored at the bottom,
     * hideable, and starts hidden, so the first `show()` slides it in. The callback's state and
     * slide hooks do nothing.
     */
    private void initBottomSheet() {
        if (bottomSheet != null) {
            return;
        }
        BottomSheetBuilder builder = new BottomSheetBuilder(operationLayout);
        class SheetCallback implements BottomSheet.BottomSheetCallback.OnStateListener, BottomSheet.BottomSheetCallback.OnSlideListener {
            @Override
            public void onStateChanged(int newState) {
            }

            @Override
            public void onSlide(float slideOffset) {
            }
        }
        builder.setCallback(new SheetCallback());
        builder.setHeight(120);
        builder.setGravity(Gravity.BOTTOM);
        builder.setHideable(true);
        builder.setState(BottomSheet.BottomSheetState.HIDDEN);
        bottomSheet = builder.build();
    }

    @Override
    public void onLoginResult(LoginResult loginResult) {

    }

    private void initFadeAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Fades the overlay's alpha from its current value to 0.
            fadeAnimator = ObjectAnimator.ofFloat(loadingLayout, View.ALPHA, 0f);
            fadeAnimator.setDuration(150);
            fadeAnimator.setInterpolator(new AccelerateInterpolator());
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Alpha is reset to 1 after hiding, so the next `showLoading` appears fully
                    // opaque instead of invisible.
                    loadingLayout.setVisibility(View.GONE);
                    loadingLayout.setAlpha(1f);

                }
            });
        }
    }

    /**
     * Called by the adapter with a row position, or with -1 to close the sheet.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Sends only the link text through the system chooser; `name` is not added to the intent.
     */
    private void shareText(String uri, String name) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getString(R.string.text_type));
        intent.putExtra(Intent.EXTRA_TEXT, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
