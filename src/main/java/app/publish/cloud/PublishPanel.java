/*
 * Provides the shared controller behind a publish panel; subclasses supply the background, the
 * extra layout, the height and the text-done reaction. init must run first: it keeps the activity
 * weakly, reads publishType from the bundle and obtains the view models. createView then inflates
 * the layout, wires the header views and sets up a three-page ViewPager2 that cannot be swiped.
 * observeData needs both views and view models, and connects LiveData from PublishViewModel,
 * AiChatViewModel and, optionally, StyleViewModel to toasts, page switches, loading state, theming
 * and navigation to Flutter or the AI route. A static guard lets callers block re-entry across
 * every panel instance.
 */
package app.publish.cloud;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.file.file_search.SearchFileActivity;
import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.EmptyFragment;
import app.ai.recognition.AiConfigHelper;
import app.cloud.move.model.CommunityViewModel;
import app.convert.dialog.FileOpeViewModel;
import app.editor.fragment.StyleViewModel;
import app.flutter.bridge.FlutterHelper;
import app.home.tabs.ActivityViewModel;
import app.livedata.ExportMessage;
import app.member.api.AiDotFetcher;
import app.member.order.VipLimitChecker;
import app.ui.dialog.PasswordDialog;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TokenUtils;
import app.view.GsonUtils;
import app.common.ToastUtils;
import ai.chat.ui.AiChatViewModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Clicks on the back icon, the publish button and the to-content view all land in onClick, because
 * initViews registers this object as their listener.
 */
public abstract class PublishPanel implements View.OnClickListener {

    /**
     * Static, so one flag is shared by every instance and subclass: 1 means held, 0 means free.
     */
    private static int reentryFlag = 0;

    /**
     * Holds the runtime class name, so log lines show the concrete subclass.
     */
    private final String logTag = getClass().getName();

    protected int publishType = 0;
    protected CloudMapFileVO selectedFile = null;
    protected View rootView = null;

    private ActionCallback callback = null;
    protected ViewPager2 viewPager = null;

    protected ConstraintLayout publishLayout = null;
    protected ImageView backIcon = null;
    protected TextView titleView = null;
    protected TextView publishButton = null;
    protected TextView toContentView = null;
    protected FrameLayout loadingLayout = null;
    protected TextView folderView = null;

    protected PublishViewModel viewModel;
    /**
     * This default instance stays in use unless the host is MainActivityContainer or
     * SearchFileActivity, in which case initViewModels swaps in the activity-shared one.
     */
    private FileOpeViewModel fileViewModel = new FileOpeViewModel();
    private StyleViewModel styleViewModel;
    private AiChatViewModel aiChatViewModel;
    private Observer<Integer> stepObserver = null;
    /**
     * Given at construction and attached to the refresh LiveData in observeData; the panel itself
     * never calls it.
     */
    private final Observer<Boolean> refreshObserver;
    /**
     * Starts as an empty reference and is only replaced when init gets a non-null activity;
     * getActivity then returns null, and showEncryptDialog takes its fallback path.
     */
    private WeakReference<FragmentActivity> activityRef = new WeakReference<>(null);

    public PublishPanel(Observer<Boolean> refreshObserver) {
        this.refreshObserver = refreshObserver;
    }

    public void setSelectedFile(CloudMapFileVO selectedFile) {
        this.selectedFile = selectedFile;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    private void openMapFileIfOnline(@NonNull Context context) {
        if (!(TokenUtils.isNetworkAvailable(context))) {
            ToastUtils.showToast(context, AppController.getLocalizedString(R.string.tip_net_cannot_use), false);
        } else {
            viewModel.postFinishFlag();
        }
    }

    private void cancelIfOnline(@NonNull Context context) {
        if (!(TokenUtils.isNetworkAvailable(context))) {
            ToastUtils.showToast(context, AppController.getLocalizedString(R.string.tip_net_cannot_use), false);
        } else {
            viewModel.postCancelFlag();
        }
    }

    protected void resetStep() {
        viewModel.resetStepCount();
    }

    /**
     * Returns true only when the flag was free, and sets it in either case. A second call before
     * releaseGuard therefore returns false, for any instance.
     */
    protected boolean acquireGuard() {
        boolean ret = reentryFlag != 1;
        reentryFlag = 1;
        return ret;
    }

    /**
     * Frees the shared flag, whichever instance acquired it.
     */
    protected void releaseGuard() {
        reentryFlag = 0;
    }

    /**
     * true picks the white title and light grey back tint; false picks black and dark grey. The
     * subclass decides the matching background.
     */
    private void applyTheme(boolean theme) {
        titleView.setTextColor(AppController.getColorCompat(theme ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        backIcon.setColorFilter(AppController.getColorCompat((theme ? R.color.fill_color_bdbdbd : R.color.fill_color_333333)));
        publishLayout.setBackgroundResource(getBackgroundRes(theme));
    }

    protected FragmentActivity getActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Buttons are matched by view id, so all three views must exist in the inflated layout.
        // The to-content and publish actions each run only with network access; otherwise a toast
        // is shown.
        if (v.getId() == toContentView.getId()) {
            openMapFileIfOnline(v.getContext());
        } else if (v.getId() == publishButton.getId()) {
            cancelIfOnline(v.getContext());
        } else if (v.getId() == backIcon.getId()) {
            // In select and from-file modes, back only fires a refresh event, whatever page is
            // showing.
            if (publishType == PublishMode.MODE_SELECT || publishType == PublishMode.MODE_FROM_FILE) {
                viewModel.triggerRefreshEvent();
            } else if (viewPager.getCurrentItem() == 1) {
                viewModel.resetPublishStep();
            } else {
                // A positive file id means a real file is loaded, so records are refreshed;
                // otherwise the panel falls back to the refresh event. getCurrentFile must not
                // return null here.
                if (viewModel.getCurrentFile().getFileId() > 0) {
                    viewModel.refreshRecords();
                } else {
                    viewModel.triggerRefreshEvent();
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    protected abstract int getBackgroundRes(boolean theme);

    /**
     * Panel, mine and recent modes get a fixed height capped at 1500 px; the other modes wrap
     * their content.
     */
    protected int getPopupHeight() {
        if (this.publishType == PublishMode.MODE_PANEL
                || this.publishType == PublishMode.MODE_MINE
                || this.publishType == PublishMode.MODE_RECENT) {
            // Example: a 2400 px screen gives 1920, capped to 1500; a 1600 px screen gives 1280,
            // which is used as is.
            return Math.min(1500, (int) (ScreenUtils.getScreenHeight(AppController.getApplication()) * 0.8f));

        } else {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    protected abstract void applyLayout(ViewGroup layout, ViewGroup loadingContainer);


    protected abstract void onTextDone();






    protected abstract int getLayoutHeight();

    public View getRootView() {
        return this.rootView;
    }

    /**
     * Must run after createView and init, because the observers use the inflated views and the
     * view models. Every subscription is bound to owner, so they stop when its lifecycle ends.
     */
    protected void observeData(LifecycleOwner owner) {
        // Loading is hidden first whatever the outcome. On success the shared file view model gets
        // page 1 or 0 depending on the device flag, then a refresh runs. On failure the server
        // text is shown, or a generic message when it is empty.
        this.viewModel.getPublishListener().getCodedResult().observe(owner, FilePublishResult -> {
            viewModel.hideLoading();
            if (FilePublishResult.isEnabled()) {
                Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.PUBLISH_SUCCESS);
                ToastUtils.showCenterToast(AppController.getApplication(), AppController.getLocalizedString(R.string.tip_publish_success), true);
                fileViewModel.postPage(DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
                viewModel.triggerRefreshEvent();
            } else {
                if (TextUtils.isEmpty(FilePublishResult.getText())) {
                    ToastUtils.showCenterToast(AppController.getApplication(), AppController.getLocalizedString(R.string.tip_publish_fail), true);
                } else {
                    ToastUtils.showCenterToast(AppController.getApplication(), FilePublishResult.getText(), true);
                }
            }
        });
        // Same handling as the result above, but with no analytics event.
        this.viewModel.getPublishListener().getNamedResult().observe(owner, appPublishResult -> {
            viewModel.hideLoading();
            if (appPublishResult.isEnabled()) {
                ToastUtils.showCenterToast(AppController.getApplication(), AppController.getLocalizedString(R.string.tip_publish_success), true);
                fileViewModel.postPage(DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
                viewModel.triggerRefreshEvent();
            } else {
                if (TextUtils.isEmpty(appPublishResult.getText())) {
                    ToastUtils.showCenterToast(AppController.getApplication(), AppController.getLocalizedString(R.string.tip_publish_fail), true);
                } else {
                    ToastUtils.showCenterToast(AppController.getApplication(), appPublishResult.getText(), true);
                }
            }
        });
        // Scrolling is off (false) because the pager is driven only from here; swiping is disabled
        // in createView.
        viewModel.getPageCountLive().observe(owner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                viewPager.setCurrentItem(integer, false);
                // Page 0 is the file-list step: the folder label and to-content action show, and
                // the popup height is posted as the step value. Any other page shows the publish
                // button instead.
                if (integer == 0) {
                    folderView.setVisibility(View.VISIBLE);
                    viewModel.postStepValue(getPopupHeight());
                    toContentView.setVisibility(View.VISIBLE);
                    publishButton.setVisibility(View.GONE);
                } else {
                    folderView.setVisibility(View.GONE);
                    toContentView.setVisibility(View.GONE);
                    publishButton.setVisibility(View.VISIBLE);
                }
            }
        });
        if (stepObserver != null) {
            viewModel.getStepLive().observe(owner, stepObserver);
        }
        viewModel.getLoadingLiveData().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                int targetVisibility = show ? View.VISIBLE : View.GONE;
                // Visibility is only written when it differs, which avoids repeated relayouts on
                // duplicate emissions.
                if (loadingLayout.getVisibility() != targetVisibility) {
                    loadingLayout.setVisibility(targetVisibility);
                }
            }
        });
        viewModel.getRefreshLive().observe(owner, refreshObserver);
        // Each records emission asks for a password through showEncryptDialog.
        viewModel.getRecordsLiveData().observe(owner, this::showEncryptDialog);
        // The emitted value is ignored; any emission confirms to the callback, if one is set.
        viewModel.getPublishFlagLive().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        viewModel.getErrorMessageLive().observe(owner, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                folderView.setText(s);
            }
        });
        viewModel.getEventLiveData().observe(owner, new Observer<ExportMessage>() {
            @Override
            public void onChanged(ExportMessage data) {
                // 80 and 17 are Android's Gravity.BOTTOM and Gravity.CENTER values, giving a
                // bottom or a centred toast; any other gravity shows nothing.
                switch (data.gravity) {
                    case 80: {
                        ToastUtils.showToast(AppController.getApplication(), data.message, false);
                    }
                    break;
                    case 17: {
                        ToastUtils.showCenterToast(AppController.getApplication(), data.message, false);
                    }
                    break;
                }
            }
        });
        viewModel.getSuccessLive().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean auto) {
                applyTheme(auto);
            }
        });
        // StyleViewModel only exists when the host is ShowContainerActivity. There its visibility
        // is forwarded as the success flag, which also drives the theme through the success
        // observer.
        if (styleViewModel != null) {
            styleViewModel.getVisibleLive().observe(owner, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aiFlag) {
                    viewModel.postSuccessFlag(aiFlag);
                }
            });
        }
        // Builds a relative route to the AI speech page. The map's title goes into generatedText,
        // the localized generated-speech string into title, the content into outline, and the
        // popup flag is 1 on tablets. The map must hold String values for "title" and "content",
        // since the cast and URLEncoder.encode fail on other types or null.
        viewModel.svgMapLive.observe(owner, new Observer<Map>() {
            @Override
            public void onChanged(Map map) {
                String targetUrl = "";
                try {
                    String title = (String) map.get("title");
                    String src = (String) map.get("content");
                    targetUrl = String.format("/edrawAi/aiSpeech?type=%d&generatedText=%s&title=%s&outline=%s&isPopupWindow=%d&aIFeatureLimitType=%s",
                            108,
                            URLEncoder.encode(title, "UTF-8"),
                            URLEncoder.encode(rootView.getContext().getString(R.string.tip_generated_speech), "UTF-8"),
                            URLEncoder.encode(src, "UTF-8"),
                            DeviceState.getInstance().isTabletFlag() ? 1 : 0,
                            URLEncoder.encode("App-AI\u5bf9\u8bdd", "UTF-8")
                    );
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this wrap only
                    // satisfies the checked exception.
                    throw new RuntimeException(e);
                }
                // The route string is posted through the error-message channel and is followed by
                // a refresh event.
                viewModel.postErrorMessage(targetUrl);
                viewModel.triggerRefreshEvent();
            }
        });
        viewModel.svgLive.observe(owner, new Observer<Map>() {
            @Override
            public void onChanged(Map map) {
                FlutterHelper.openPoster(rootView.getContext(), GsonUtils.toJson(map));
                viewModel.triggerRefreshEvent();
            }
        });
        // true enables to-content in full colour; false disables it and uses the 40%-alpha variant
        // of the same colour.
        viewModel.flagLive.observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                toContentView.setTextColor(AppController.getColorCompat(aBoolean ? R.color.fill_color_00C4A1 : R.color.fill_color_00C4A1_alpha40));
                toContentView.setEnabled(aBoolean);
            }
        });
        // The subclass hook runs before the point dialog is requested again.
        viewModel.textDoneLive.observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onTextDone();
                aiChatViewModel.showPointDialog();
            }
        });
        // Same enabling rule as in initViewModels, but using the fetched balance. Example: with
        // free quota, a subscription and a balance of 0, text is enabled; without free quota the
        // same user is disabled.
        aiChatViewModel.feedbackHelper.result.observe(owner, new Observer<AiDotFetcher.AiDotResult>() {
            @Override
            public void onChanged(AiDotFetcher.AiDotResult dotResult) {
                if (AiConfigHelper.hasFreeQuota()) {
                    viewModel.setTextEnabled(VipLimitChecker.hasSubscription() || dotResult.getBalance() > 0);
                } else {
                    viewModel.setTextEnabled(dotResult.getBalance() > 0);
                }
            }
        });
    }

    /**
     * Needs viewModel already set by init, because the mode branches below post to it.
     * flagLive.setValue must run on the main thread.
     */
    private void initViews() {
        this.publishLayout = rootView.findViewById(R.id.constraint_publish);
        this.titleView = rootView.findViewById(R.id.tv_publish_title);
        this.backIcon = rootView.findViewById(R.id.iv_publish_back);
        this.publishButton = rootView.findViewById(R.id.tv_publish);
        this.toContentView = rootView.findViewById(R.id.tv_to_content);
        this.loadingLayout = rootView.findViewById(R.id.frame_loading);
        this.folderView = rootView.findViewById(R.id.tv_folder);
        // Lets the subclass add its own views before the listeners and mode branch run.
        applyLayout(this.publishLayout, this.loadingLayout);
        this.backIcon.setOnClickListener(this);
        this.publishButton.setOnClickListener(this);
        this.toContentView.setOnClickListener(this);
        if (publishType == PublishMode.MODE_SELECT || publishType == PublishMode.MODE_FROM_FILE) {
            // Loading only starts when selectedFile is non-null and its isFolder() is true;
            // otherwise the spinner is hidden and the user is asked to pick a file.
            if ((selectedFile == null || !(selectedFile.isFolder()))) {
                viewModel.hideLoading();
                ToastUtils.showToast(rootView.getContext(), rootView.getContext().getString(R.string.tip_tip_select_file_to_publish), false);
            } else {
                viewModel.loadMindFileAsync(selectedFile);
                viewModel.flagLive.setValue(true);
            }
        } else {
            // Mine and recent modes also get the mine-file title. All non-select modes start at
            // the publish step with to-content disabled.
            if (publishType == PublishMode.MODE_MINE || publishType == PublishMode.MODE_RECENT) {
                titleView.setText(titleView.getContext().getString(R.string.tip_mine_file));
            }
            viewModel.resetPublishStep();
            viewModel.flagLive.setValue(false);
        }
    }

    /**
     * PublishViewModel is scoped to the fragment, so each panel fragment has its own. The others
     * are scoped to the activity when one is given, so they are shared with the host; otherwise
     * they fall back to the fragment.
     */
    private <A extends FragmentActivity, F extends Fragment> void initViewModels(A activity, F fragment) {
        this.viewModel = new ViewModelProvider(fragment).get(PublishViewModel.class);
        this.viewModel.setPublishMode(this.publishType);
        ViewModelProvider provider = new ViewModelProvider(activity != null ? activity : fragment);
        if (activity instanceof MainActivityContainer) {
            fileViewModel = provider.get(ActivityViewModel.class).cardState;
        }
        if (activity instanceof SearchFileActivity) {
            fileViewModel = provider.get(CommunityViewModel.class).getPublishStore();
        }
        // Without ShowContainerActivity there is no style source, so the success flag starts at
        // false.
        if (activity instanceof ShowContainerActivity) {
            styleViewModel = provider.get(StyleViewModel.class);
        } else {
            viewModel.postSuccessFlag(false);
        }
        aiChatViewModel = provider.get(AiChatViewModel.class);
        aiChatViewModel.showPointDialog();
        // Uses the balance cached in preferences (0 if absent) to set the initial text-enabled
        // state before the fresh balance arrives through the feedback observer.
        int jiaoXingAIDotCount = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_dot_count_balance", 0);
        if (AiConfigHelper.hasFreeQuota()) {
            viewModel.setTextEnabled(VipLimitChecker.hasSubscription() || jiaoXingAIDotCount > 0);
        } else {
            viewModel.setTextEnabled(jiaoXingAIDotCount > 0);
        }
        // Runs after the mode is set, so the event reflects this panel's publishType.
        viewModel.sendPublishEvent();
    }

    /**
     * A missing bundle falls back to select mode; a bundle without the key makes getInt return 0.
     */
    public <A extends FragmentActivity, F extends Fragment> void init(@Nullable A activity, F fragment,
                                                                      @Nullable Bundle bundle) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        this.publishType = bundle != null ? bundle.getInt("publishType") : PublishMode.MODE_SELECT;
        initViewModels(activity, fragment);
    }

    /**
     * The fragment is used both as the pager adapter's host and as the lifecycle owner for its
     * pages.
     */
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState, Fragment fragment) {
        this.rootView = inflater.inflate(R.layout.dialog_publish_work, container, false);
        // initViews only needs the header views and the view model, so it can run before the pager
        // is found.
        initViews();
        this.viewPager = this.rootView.findViewById(R.id.viewpager_publish);
        this.viewPager.setAdapter(new FragmentStateAdapter(fragment) {
            @Override
            public Fragment createFragment(int position) {
                AppLogger.logInfo(logTag, "position = " + position);
                // Position 0 is the file list and position 1 the publish form, which also hides
                // loading when created; position 2 is an empty placeholder.
                if (position == 0) {
                    return new PublishFileListFragment();
                } else if (position == 1) {
                    viewModel.hideLoading();
                    return new PublishFragment();
                } else {
                    return EmptyFragment.newInstance();
                }
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Swiping is off, so pages change only through setCurrentItem in the page-count observer.
        this.viewPager.setUserInputEnabled(false);
        // Posted so that the heights are read after the first layout pass, when they are no longer
        // 0.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // postPageCount feeds pageCountEvent, which PublishFragment takes as its tag width,
                // not the pager's page; PublishWorkDialog's getLayoutHeight gives the screen width.
                viewModel.postPageCount(getLayoutHeight());
                // The difference is the height of the panel chrome around the pager.
                viewModel.unusedIndex = rootView.getHeight() - viewPager.getHeight();
            }
        });
        return rootView;
    }

    /**
     * 弹出密码弹窗
     */
    private void showEncryptDialog(PublishViewModel.MindFileResult value) {
        // Called for each records emission. Without a live activity no dialog is possible, so the
        // else branch confirms directly and hides loading.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            PasswordDialog dialog = PasswordDialog.newInstance(5);
            dialog.setTitleText(activity.getString(R.string.tip_encrypt_file));
            dialog.setContent(activity.getString(R.string.tip_encrypt_need_password));
            dialog.setConfirmText(activity.getString(R.string.confirm));
            dialog.setCancelText(activity.getString(R.string.cancel));
            dialog.setFile(value.getFile());
            // After a password is entered, the file is dispatched using the current mode and the
            // flag carried in the result.
            dialog.setDecryptListener(new PasswordDialog.OnEncryptPasswordListener() {
                @Override
                public void onEncryptPassword(String password) {
                    Analytics.trackEventPairNoContext("S_Open_Success", "S_Open_Method", "Click_Personal_Cloud");
                    viewModel.dispatchByMode(value.getFile(), viewModel.getPublishMode(), value.getFlag());
                }

                @Override
                public void onDecryptSuccess() {

                }
            });
            // Cancelling only hides loading; no confirm is posted.
            dialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                @Override
                public void cancel() {
                    viewModel.hideLoading();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "openEncryptFileFragment");
        } else {
            // setValue must run on the main thread. It triggers the publish-flag observer, which
            // calls callback.onConfirm.
            viewModel.getPublishFlagLive().setValue(true);
            viewModel.hideLoading();
        }
    }
}
