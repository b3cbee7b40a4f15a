/*
 * Shows the cloud-saved versions of one mind map file as a timeline list, where each row's more
 * button opens a popup menu to delete, revert to or preview that version, and a header button
 * saves a new version. onCreate inflates the screen, sets up the list and popup, then
 * checkIntentValid asks the view model to read the intent and closes the screen if that fails.
 * Because checkIntentValid dereferences viewModel, which only initData assigns, initData must
 * already have run by then. The activity and its adapter share versionList and selectedIndex: a
 * row click sets the index, the menu actions read it, and the LiveData observers in initData
 * replace the list, remove rows and reset the index to -1.
 */
package com.melnoro.mindmaster.view.app_view.file.work_version;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.icons.LayoutState;
import app.mindmap.model.CloudFileEntry;
import app.mindmap.layout.PageManager;
import app.model.holder.CloudFileHolder;
import app.model.holder.FileListResult;
import app.model.holder.PausedState;
import app.common.ToastUtils;
import app.analytics.Analytics;
import app.member.order.VipLimitChecker;
import app.ui.binding.PopupWorkVersionBinding;
import app.ui.binding.WorkVersionBinding;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.VipJumpHelper;
import app.ui.decor.DashedDividerDecoration;
import account.password.ui.UserSession;
import app.ui.dialog.PasswordDialog;
import app.cloud.preview.CloudHistoryViewModel;
import app.cloud.preview.WorkVersionRepo.RevertResult;
import app.util.AppLogger;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TokenUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkVersionActivity extends EDBaseActivity implements View.OnClickListener {

    /**
     * Inflated again on every initPopup call, and the popup window's content view is replaced each
     * time, so clicks are always wired to the current binding.
     */
    public PopupWorkVersionBinding popupBinding;
    public WorkVersionBinding binding;

    public final String logTag = this.getClass().getName();

    public CloudHistoryViewModel viewModel;
    public VersionAdapter adapter;
    /**
     * Read directly by VersionAdapter, so every change here must be followed by a notify call on
     * the adapter. The version-list observer replaces its contents wholesale and the delete
     * observer removes single entries from it.
     */
    public final List<CloudFileEntry> versionList = new CopyOnWriteArrayList<>();
    /**
     * Together with statusBarHeight, measured once in onCreate and used by the row click handler
     * to decide whether the popup opens below or above the button.
     */
    public int screenHeight;
    public int statusBarHeight;
    public PopupWindow popupWindow;
    public int popupMargin;
    /**
     * Row position chosen through the more button, starting at the int default 0. It is reset to
     * -1 after a list load or a delete, and every action bounds-checks it against versionList
     * before use, so a stale or -1 value does nothing.
     */
    public int selectedIndex;
    public String tempFolderPath;
    /**
     * Taken from the list result's isFlagged flag even when the load fails. When true,
     * updateViewVisibility hides the list and the empty page and shows the network warning
     * instead.
     */
    public boolean isVip;
    /**
     * Set from the view model's busy state and read by onBindViewHolder, so rows pick up the new
     * colors only the next time they are bound.
     */
    public boolean isDarkMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WorkVersionBinding.inflate(getLayoutInflater());
        final View rootView = binding.getRoot();
        setContentView(rootView);
        // A white status bar with the light-mode flag, matching the default light palette of
        // applyMainTheme.
        setStatusBar(AppController.getColorCompat(R.color.fill_color_ffffff), true);

        screenHeight = ScreenUtils.getScreenHeight(this);
        statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        binding.ivWorkVersionBack.setOnClickListener(this);
        binding.ivWorkVersionCreate.setOnClickListener(this);
        binding.tvHistoryToUnlock.setOnClickListener(this);
        binding.tvLoadAgain.setOnClickListener(this);
        tempFolderPath = FileUtils.getRootDir() + "tempVersionPath/";
        initRecyclerView();
        // The loading view stays up until the first updateViewVisibility call hides it; onResume
        // uses this visibility to tell whether the first load is still pending.
        binding.llVersionLoading.setVisibility(View.VISIBLE);
        initPopup();
        checkIntentValid();
    }

    // 清空并重建临时版本目录
    public final void resetTempFolder() {
        // Deletes the whole directory, contents included, then recreates it empty; the result of
        // mkdirs is not checked.
        final File tempVersionDir = new File(tempFolderPath);
        if (tempVersionDir.exists()) {
            FileUtils.deleteFile(tempVersionDir);
        }
        new File(tempFolderPath).mkdirs();
    }

    public final void showDeleteConfirm() {
        // The popup is dismissed first so it does not stay over the confirmation dialog.
        popupWindow.dismiss();
        PasswordDialog deleteTipsDialog = PasswordDialog.newInstance(2);
        deleteTipsDialog.setTitleText(getString(R.string.tip_delete_cannot_undo));
        deleteTipsDialog.setConfirmText(getString(R.string.confirm));
        deleteTipsDialog.setCancelText(getString(R.string.cancel));
        deleteTipsDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Bounds are checked when the user confirms rather than when the dialog opens,
                // because a list reload or another delete can reset selectedIndex or shrink the
                // list while the dialog is showing.
                if (selectedIndex >= 0 && selectedIndex < versionList.size()) {
                    // The session is marked as needing sync before the request is issued; the
                    // delete-result observer in initData removes the row once a successful result
                    // arrives.
                    UserSession.getInstance().markSyncNeeded();
                    final int userId = UserSession.getInstance().getUserId();
                    viewModel.saveProgress(userId, versionList.get(selectedIndex).getVersionId());
                }
            }
        });
        deleteTipsDialog.show(getSupportFragmentManager(), "tipDetermineFragment");
    }

    public final void applyMainTheme(boolean isDark) {
        // A true argument selects the dark palette for every view; false restores the light
        // colors.
        binding.rootLayout.setBackgroundColor(AppController.getColorCompat(isDark ? R.color.fill_color_1c1c1c : R.color.fill_color_ffffff));
        binding.ivWorkVersionBack.setColorFilter(AppController.getColorCompat(isDark ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.tvWorkVersionTitle.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_ffffff : R.color.fill_color_303030));
        binding.ivWorkVersionCreate.setColorFilter(AppController.getColorCompat(isDark ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.tvNetWarm.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_c2c2c2 : R.color.fill_color_333333));
        binding.tvWorkVersionLine.setBackgroundColor(AppController.getColorCompat(isDark ? R.color.fill_color_2a2a2a : R.color.fill_color_eceded));
        binding.ivHistoryToUnlockBg.setImageResource(isDark ? R.drawable.vector_export_pdf_vip_dark : R.drawable.vector_export_pdf_vip);
    }

    public final void applyPopupTheme(boolean isDark) {
        popupBinding.menuCard.setCardBackgroundColor(AppController.getColorCompat(isDark ? R.color.fill_color_444444 : R.color.fill_color_ffffff));
        popupBinding.deleteText.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_cccccc : R.color.fill_color_333333));
        popupBinding.revertText.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_cccccc : R.color.fill_color_333333));
        popupBinding.viewText.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_cccccc : R.color.fill_color_333333));
    }

    public final void checkIntentValid() {
        boolean initResult = viewModel.initFromIntent(getIntent());
        if (!initResult) {
            finish();
        }
    }

    public final void initPopup() {
        // Read every time, even though the popup window itself is created only once.
        popupMargin = (int) getResources().getDimension(R.dimen.width_size_default_30);
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable is set on the popup, which the platform PopupWindow relies on
            // to dismiss on outside touches.
            Drawable background = ContextCompat.getDrawable(this, R.drawable.alpha_none);
            popupWindow.setBackgroundDrawable(background);
            final View.OnTouchListener touchInterceptor = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets every touch pass through to the normal popup handling.
                    return false;
                }
            };
            popupWindow.setTouchInterceptor(touchInterceptor);
        }
        popupBinding = PopupWorkVersionBinding.inflate(getLayoutInflater());
        popupBinding.deleteText.setOnClickListener(this);
        popupBinding.revertText.setOnClickListener(this);
        popupBinding.viewText.setOnClickListener(this);
        final View itemView = popupBinding.getRootView();
        popupWindow.setContentView(itemView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final void initRecyclerView() {
        adapter = new VersionAdapter();
        binding.recyclerviewWorkVersionList.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerviewWorkVersionList.setAdapter(adapter);
        // Draws the timeline: a marker icon 18dp from the left on each row, joined by a dashed
        // line in light gray.
        DashedDividerDecoration dashedDividerDecoration = new DashedDividerDecoration();
        final Drawable timeDraw = ContextCompat.getDrawable(this, R.drawable.vector_time_line);
        dashedDividerDecoration.setMarker(timeDraw);
        dashedDividerDecoration.setMarkerOffset(DensityUtils.dpToPx(this, 18));
        dashedDividerDecoration.setMarkerLeft(DensityUtils.dpToPx(this, 18));
        dashedDividerDecoration.setLeftInset(DensityUtils.dpToPx(this, 18));
        dashedDividerDecoration.setBackgroundColor(Color.TRANSPARENT);
        dashedDividerDecoration.setLineColor(getResources().getColor(R.color.fill_color_cccccc));
        dashedDividerDecoration.setBottomInset(1);
        float dashLineWidth = DensityUtils.dpToPx(this, 3);
        float dashLineSpace = DensityUtils.dpToPx(this, 1);
        // Dash pattern of 3dp drawn and 1dp gap; on a 3x density screen that is 9px on and 3px
        // off.
        float[] intervals = new float[]{dashLineWidth, dashLineSpace};
        dashedDividerDecoration.setDashIntervals(intervals);
        dashedDividerDecoration.setMarkerSize(DensityUtils.dpToPx(this, 18));
        binding.recyclerviewWorkVersionList.addItemDecoration(dashedDividerDecoration);
    }

    public final void prepareAndPreview() {
        popupWindow.dismiss();
        if (selectedIndex >= 0 && selectedIndex < versionList.size()) {
            final CloudFileEntry opeVersion = versionList.get(selectedIndex);
            // The preview folder is the version root joined with the entry's folder name and a
            // trailing separator; for a folder name "v5" it becomes the version root followed by
            // "v5/".
            final String versionFolderPath = FileUtils.getVersionRootDir() + opeVersion.getFolderName() + File.separator;
            final File versionFolder = new File(versionFolderPath);
            // mkdirs is only attempted when the folder does not already exist; if both checks
            // fail, the preview is not opened.
            final boolean versionFolderExists = versionFolder.exists() || versionFolder.mkdirs();
            if (!versionFolderExists) {
                AppLogger.logError(logTag, "versionFolder isn't exists");
                return;
            }
            openPreview(versionFolderPath, opeVersion.getVersionId());
        } else {
            AppLogger.logError(logTag, "opeIndex less than 0, opeIndex more than workVersionList.size()");
        }
    }

    public final void showConvertConfirm() {
        popupWindow.dismiss();
        // When the limit check passes, the revert dialog is shown; otherwise only a buy-limit
        // analytics event for the history-version feature is recorded.
        if (VipLimitChecker.checkAndShowUpgrade(30, getSupportFragmentManager())) {
            PasswordDialog convertTipsDialog = PasswordDialog.newInstance(2);
            convertTipsDialog.setTitleText(getString(R.string.tip_convert_version));
            convertTipsDialog.setConfirmText(getString(R.string.confirm));
            convertTipsDialog.setCancelText(getString(R.string.cancel));
            convertTipsDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Revert flow: runHistoryTask posts to the history runner observer, which on
                    // success calls refreshMapFile, and then successValues decides whether to
                    // toast or to close this screen.
                    viewModel.clearBusy();
                    int userId = UserSession.getInstance().getUserId();
                    String token = UserSession.getInstance().getToken();
                    if (selectedIndex >= 0 && selectedIndex < versionList.size()) {
                        viewModel.runHistoryTask(userId, token, versionList.get(selectedIndex).getVersionId());
                    }
                }
            });
            convertTipsDialog.show(getSupportFragmentManager(), "tipDetermineFragment");
        } else {
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.BUY_LIMIT,
                    AnalyticsReporter.HISTORY_VERSION);
        }
    }

    public final void showPopupMenu(View owner, int offX, int offY) {
        // Outside the idle view state the popup is never shown, and all three items are hidden.
        // onBindViewHolder applies the same check to hide the more button.
        if (LayoutState.isViewStateIdle()) {
            if (VipLimitChecker.hasSubscription()) {
                popupBinding.deleteText.setVisibility(View.VISIBLE);
            } else {
                // For non-subscribers the static refresh flag triggers showProgress once and is
                // then cleared, so later popups skip it until something sets the flag again.
                if (UserSession.needInfoRefresh) {
                    viewModel.showProgress(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
                    UserSession.needInfoRefresh = false;
                }
                // Delete is offered only to subscribers, while revert and view stay visible for
                // everyone.
                popupBinding.deleteText.setVisibility(View.GONE);
            }
            popupBinding.revertText.setVisibility(View.VISIBLE);
            popupBinding.viewText.setVisibility(View.VISIBLE);
            popupWindow.showAsDropDown(owner, offX, offY);
        } else {
            popupBinding.deleteText.setVisibility(View.GONE);
            popupBinding.revertText.setVisibility(View.GONE);
            popupBinding.viewText.setVisibility(View.GONE);
        }
    }

    public final void openPreview(String filePath, int versionId) {
        Intent intent = new Intent(this, PreviewVersionActivity.class);
        intent.putExtra("previewFolderPath", filePath);
        intent.putExtra("previewVersionId", versionId);
        // The extra key for the file id is a string resource value rather than a literal like the
        // two keys above.
        intent.putExtra(getString(R.string.version_mind_obj), viewModel.getFileId());
        startActivity(intent);
    }

    /**
     * Cases: isVip true shows only the network warning. With isVip false and an empty list, only
     * the empty page is shown. With isVip false and rows present, the list is shown, and the
     * unlock banner also appears when there is no subscription. The loading view is hidden in
     * every case.
     */
    public final void updateViewVisibility() {
        final boolean rtHasVip = VipLimitChecker.hasSubscription();
        final boolean use_basic_existed = isVip;

        final boolean showList = !use_basic_existed && (versionList.size() > 0);

        binding.constraintToUnlock.setVisibility(!use_basic_existed && !rtHasVip && showList ? View.VISIBLE : View.GONE);
        // 历史版本列表
        binding.recyclerviewWorkVersionList.setVisibility(showList ? View.VISIBLE : View.GONE);
        binding.llVersionNetWarn.setVisibility(use_basic_existed ? View.VISIBLE : View.GONE);

        // 空白占位页面
        binding.stubEmptyState.setVisibility(use_basic_existed || showList ? View.GONE : View.VISIBLE);
        binding.llVersionLoading.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(CloudHistoryViewModel.class);

        // Failed deletes are ignored here. On success the selected row is removed, the index is
        // reset to -1, and saveMapFile is called, the same call the load-again button makes.
        viewModel.getSaveCallback().getDeleteResult().observe(this, new Observer<PausedState>() {
            @Override
            public void onChanged(PausedState result) {
                if (!result.isSuccess()) {
                    return;
                }
                viewModel.clearBusy();
                if (selectedIndex >= 0 && versionList.size() > selectedIndex) {
                    versionList.remove(selectedIndex);
                }
                adapter.notifyDataSetChanged();
                selectedIndex = -1;
                viewModel.saveMapFile();
            }
        });

        viewModel.getSaveCallback().getVersionListResult().observe(this, new Observer<FileListResult>() {
            @Override
            public void onChanged(FileListResult result) {
                // Stored before the success check so the failure branch below still lays out with
                // the current flag.
                isVip = result.isFlagged();
                final boolean readSuccess = result.isSuccess();
                if (!readSuccess) {
                    updateViewVisibility();
                    return;
                }
                viewModel.clearBusy();
                // On success the temporary version folder is emptied before the new list is shown.
                resetTempFolder();
                if (adapter != null) {
                    // The index is reset before the list is replaced so no action can use a
                    // position from the old list; visibility is computed after filling because
                    // showList depends on its size.
                    selectedIndex = -1;
                    versionList.clear();
                    versionList.addAll(result.getItems());
                    updateViewVisibility();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        viewModel.getSuccessValues().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                // On success with no current page open, the user only gets a toast. With a page
                // open, the screen returns result code 1 and finishes. A false value just clears
                // the busy state.
                if (result) {
                    if (null == PageManager.getCurrentPage()) {
                        showShortToast(getString(R.string.tip_revert_history_success));
                    } else {
                        setResult(1);
                        finish();
                    }
                } else {
                    viewModel.clearBusy();
                }
            }
        });
        viewModel.getHistoryRunner().results.observe(this, new Observer<RevertResult>() {
            @Override
            public void onChanged(RevertResult result) {
                // A successful revert reloads the current map file; a failure only clears the busy
                // state.
                if (result.isSuccess()) {
                    viewModel.refreshMapFile(viewModel.getCurrentMapFile());
                } else {
                    viewModel.clearBusy();
                }
            }
        });

        viewModel.getSaveCallback().getCreateResult().observe(this, new Observer<CloudFileHolder>() {
            @Override
            public void onChanged(CloudFileHolder result) {
                // Re-enables the create button that onClick disabled, whatever the result holds,
                // so each save request allows one more tap.
                binding.ivWorkVersionCreate.setEnabled(true);
            }
        });

        viewModel.getBusyState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                // The busy state value is what drives both the dark theme flag and the colors of
                // the main screen and popup here.
                isDarkMode = result;
                applyMainTheme(result);
                applyPopupTheme(result);
            }
        });

        viewModel.getFinishedState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                // The visibility is written only when it differs from the current one, so repeated
                // identical values cause no view update.
                int targetState = result ? View.VISIBLE : View.GONE;
                final int state = binding.frameLoading.getVisibility();
                if (state != targetState) {
                    binding.frameLoading.setVisibility(targetState);
                }
            }
        });

        viewModel.getMessageLive().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Null or empty messages are dropped so no blank toast appears.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                showToast(s);
            }
        });

        viewModel.mapFileData.observe(this, new Observer<CloudMapFileVO>() {
            @Override
            public void onChanged(CloudMapFileVO mapFileVO) {
                // Each map file emitted here is saved with the localized manual-save text as its
                // message and the argument 1.
                viewModel.saveWithMessage(mapFileVO, AppController.getLocalizedString(R.string.tip_save_with_manual), 1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The popup is closed before the default back handling finishes the activity; it may still
        // be null if back arrives before initPopup has run.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onBackPressed();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // One listener serves both the main binding and the popup binding, so the ids are compared
        // against views from both.
        if (v.getId() == binding.ivWorkVersionBack.getId()) {
            finish();
        } else if (v.getId() == popupBinding.deleteText.getId()) {
            showDeleteConfirm();
        } else if (v.getId() == popupBinding.revertText.getId()) {
            showConvertConfirm();
        } else if (v.getId() == popupBinding.viewText.getId()) {
            prepareAndPreview();
        } else if (v.getId() == binding.tvHistoryToUnlock.getId()) {
            AnalyticsReporter.sendBuyNowExpose("App-【历史版本】开通VIP，保存&恢复更多历史版本");
            new VipJumpHelper().startFeatureLimitActivity(this, "", "App-【历史版本】开通VIP，保存&恢复更多历史版本", "");
        } else if (v.getId() == binding.ivWorkVersionCreate.getId()) {
            // Without a network connection the click is tracked and the method returns early,
            // since the return skips the tracking call at the end.
            if (!TokenUtils.isNetworkAvailable(this)) {
                ToastUtils.show(this, getString(R.string.tip_net_error_to_check), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            viewModel.checkAndSave();
            // Disabled right after the save request so repeated taps cannot start more requests;
            // the create-result observer enables it again.
            binding.ivWorkVersionCreate.setEnabled(false);
        } else if (v.getId() == binding.tvLoadAgain.getId()) {
            viewModel.saveMapFile();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view model's history session is cleared after the activity is torn down.
        viewModel.clearHistorySession();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on return from other screens, such as the VIP page opened from
        // historyUnlockText. Skipped while the first load is still showing the loading view.
        if (binding.llVersionLoading.getVisibility() != View.VISIBLE) {
            updateViewVisibility();
        }
    }

    /**
     * Holds no data of its own; each position indexes straight into versionList.
     */
    public class VersionAdapter extends RecyclerView.Adapter<VersionAdapter.VersionViewHolder> {

        @Override
        public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new VersionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_version, parent, false));
        }

        @Override
        public void onBindViewHolder(VersionViewHolder holder, int position) {
            holder.titleText.setText(versionList.get(position).getTitle());
            // A blank description falls back to the manual-save text, the same text used as the
            // message when a new version is saved.
            if (TextUtil.isBlank(versionList.get(position).getDescription())) {
                holder.descriptionText.setText(getString(R.string.tip_save_with_manual));
            } else {
                holder.descriptionText.setText(versionList.get(position).getDescription());
            }
            // Matches the idle-state check in showPopupMenu, so the more button is only visible
            // when the menu can actually open.
            holder.moreButton.setVisibility(LayoutState.isViewStateIdle() ? View.VISIBLE : View.GONE);
            holder.titleText.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_6b6b6b : R.color.fill_color_333333));
            holder.descriptionText.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_bbbbbb : R.color.fill_color_cccccc));
            holder.lineView.setBackgroundColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_282828 : R.color.fill_color_f0f0f0));
            holder.moreButton.setImageResource(isDarkMode ? R.drawable.vector_more_dark : R.drawable.vector_more);

        }

        @Override
        public int getItemCount() {
            return versionList.size();
        }

        public class VersionViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;
            public TextView descriptionText;
            public AppCompatImageView moreButton;
            public TextView lineView;

            public VersionViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tv_work_version_title);
                descriptionText = itemView.findViewById(R.id.tv_work_version_description);
                moreButton = itemView.findViewById(R.id.iv_version_ope);
                lineView = itemView.findViewById(R.id.tv_version_line);

                moreButton.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // The layout position becomes the row every popup action works on.
                        selectedIndex = getLayoutPosition();
                        // 获取点击按钮在窗口中的位置
                        final int[] location = new int[2];
                        v.getLocationInWindow(location);

                        // The menu is assumed to need 135dp plus popupMargin. Example: with a
                        // 2000px screen, a 60px status bar, 135dp = 405px and a 90px margin, a
                        // button at y = 1500 leaves 440px, which is less than 495px, so the menu
                        // opens above it.
                        int popupReferHeight = DensityUtils.dpToPx(WorkVersionActivity.this, 135) + popupMargin;
                        if (screenHeight - statusBarHeight - location[1] < popupReferHeight) {
                            // Opening above shifts the menu up by its 135dp height plus half the
                            // margin; both branches shift it left by the width_size_default_70
                            // dimension so it lines up to the left of the button.
                            showPopupMenu(v, (int) -getResources().getDimension(R.dimen.width_size_default_70),
                                    -DensityUtils.dpToPx(WorkVersionActivity.this, 135) - popupMargin / 2);
                        } else {
                            showPopupMenu(v, (int) -getResources().getDimension(R.dimen.width_size_default_70), -popupMargin / 2);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }
}
