/*
 * Runs a full-screen, transparent dialog that takes the user through publishing a cloud map file
 * in two steps: a file-list child fragment and a content child fragment. Both steps share one
 * frame and are swapped whenever the view model's page-count live data emits 0 or another value.
 * initOnCreate picks shared view models from the host activity by its type. initViews then wires
 * observers that turn publish results, loading state, toast events and AI-speech requests into
 * toasts, view changes, navigation or dismissal. A static isShowing flag is set by show and
 * cleared on dismiss or after AI routing, and it blocks a second show while it is set. The card
 * size is recomputed from the screen size at view creation and on configuration changes.
 */
package app.publish.cloud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.file.file_search.SearchFileActivity;
import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.ToastUtils;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.ai.recognition.AiConfigHelper;
import app.ai.route.AiRouter;
import app.cloud.move.model.CommunityViewModel;
import app.convert.dialog.FileOpeViewModel;
import app.editor.fragment.StyleViewModel;
import app.flutter.bridge.FlutterHelper;
import app.home.tabs.ActivityViewModel;
import app.livedata.ExportMessage;
import app.member.api.AiDotFetcher;
import app.member.order.VipLimitChecker;
import app.model.holder.CodedTextResult;
import app.model.holder.NamedTextResult;
import app.ui.binding.TabletPublishBinding;
import ai.chat.ui.AiChatViewModel;
import app.util.DeviceState;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TokenUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Acts as its own dismiss listener and its own click handler for the three header buttons.
 */
public class PublishDialogFragment extends BaseDialogFragment2 implements
        DialogInterface.OnDismissListener, View.OnClickListener {

    public TabletPublishBinding binding;

    /**
     * Returns true only if no show is currently recorded, and marks one as recorded either way. A
     * second call before resetShowing therefore returns false.
     */
    public boolean tryAcquireShow() {
        boolean r = !isShowing;
        isShowing = true;
        return r;
    }

    public void resetShowing() {
        isShowing = false;
    }

    /**
     * Static, so one flag covers every instance in the process, not just this dialog.
     */
    public static boolean isShowing = false;

    /**
     * The type is stored only in the field, not in fragment arguments. It survives recreation only
     * through onSaveInstanceState and onCreate.
     */
    public static PublishDialogFragment newInstance(int type) {
        PublishDialogFragment ret = new PublishDialogFragment();
        ret.publishType = type;
        return ret;
    }

    public PublishViewModel viewModel;
    public StyleViewModel container;
    public ActionCallback callback;

    public CloudFileFragment listFragment;
    public PublishFragment contentFragment;

    /**
     * Pixel sizes taken at attach, then recomputed from dp times density in
     * onConfigurationChanged.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Last page index received from the page-count live data. The back button treats 1 as the
     * content step.
     */
    public int tabType;

    public AiChatViewModel memberViewModel = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    public CloudMapFileVO mapFile = null;

    /**
     * Starts as a private instance and is replaced by an activity-scoped store for two host types,
     * so the postPage calls after a successful publish reach that host.
     */
    public FileOpeViewModel fileModel = new FileOpeViewModel();

    public int publishType = PublishMode.DEFAULT;

    public void setMapFile(CloudMapFileVO cloudMapFileVO) {
        this.mapFile = cloudMapFileVO;
    }

    /**
     * The publish view model is scoped to this fragment, while the others come from the host
     * activity. The cast throws ClassCastException if the host is not an EDBaseActivity.
     */
    @Override
    public void initOnCreate() {
        EDBaseActivity activity = (EDBaseActivity) requireActivity();
        ViewModelProvider os = new ViewModelProvider(activity);
        viewModel = new ViewModelProvider(this).get(PublishViewModel.class);
        if (activity instanceof MainActivityContainer) {
            fileModel = os.get(ActivityViewModel.class).cardState;
        }
        if (activity instanceof SearchFileActivity) {
            fileModel = os.get(CommunityViewModel.class).getPublishStore();
        }
        // Only this host provides a container whose visibility later drives the title colour.
        // Every other host forces the success flag to false, which gives a black title.
        if (activity instanceof ShowContainerActivity) {
            container = os.get(StyleViewModel.class);
        } else {
            viewModel.postSuccessFlag(false);
        }
        memberViewModel = os.get(AiChatViewModel.class);
        // Cached point balance from preferences, read as 0 when the key has never been written. It
        // is refreshed later by the feedbackHelper observer.
        final int balance = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_dot_count_balance", 0);
        // With free quota enabled, a subscriber qualifies even with balance 0. Without it, only
        // balance > 0 counts: a subscriber with 0 points gets false.
        boolean canUseImage = AiConfigHelper.hasFreeQuota() ? (VipLimitChecker.hasSubscription() || balance > 0) : balance > 0;
        viewModel.setTextEnabled(canUseImage);
        viewModel.sendPublishEvent();
        memberViewModel.showPointDialog();
    }

    @Override
    public void initViews() {
        // Any result first hides the loading overlay. On success it records the publish event,
        // asks the shared store for page 1 (page 0 when the flag is off) and fires the refresh
        // event. On failure it shows the server text, or a generic message when that text is
        // empty.
        viewModel.getPublishListener().getCodedResult().observe(getViewLifecycleOwner(), new Observer<CodedTextResult>() {
            @Override
            public void onChanged(CodedTextResult codedTextResult) {
                viewModel.hideLoading();
                if (codedTextResult.isEnabled()) {
                    // 发布成功
                    Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.PUBLISH_SUCCESS);

                    ToastUtils.showCenterToast(AppController.getApplication(), AppController.getLocalizedString(R.string.tip_publish_success), true);

                    fileModel.postPage(DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);

                    viewModel.triggerRefreshEvent();
                } else {
                    if (TextUtils.isEmpty(codedTextResult.getText())) {
                        ToastUtils.showCenterToast(AppController.getApplication(), AppController.getLocalizedString(R.string.tip_publish_fail), true);
                    } else {
                        ToastUtils.showCenterToast(AppController.getApplication(), codedTextResult.getText(), true);
                    }
                }
            }
        });
        // Handles success like the coded result, except that no analytics event is recorded here.
        viewModel.getPublishListener().getNamedResult().observe(getViewLifecycleOwner(), new Observer<NamedTextResult>() {
            @Override
            public void onChanged(NamedTextResult textResult) {
                viewModel.hideLoading();
                if (textResult.isEnabled()) {
                    // 发布成功
                    ToastUtils.showCenterToast(AppController.getApplication(), AppController.getLocalizedString(R.string.tip_publish_success), true);
                    fileModel.postPage(DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
                    viewModel.triggerRefreshEvent();
                } else {
                    // This applies the same fallback as the coded result.
                    if (TextUtils.isEmpty(textResult.getText())) {
                        ToastUtils.showCenterToast(AppController.getApplication(), AppController.getLocalizedString(R.string.tip_publish_fail), true);
                    } else {
                        ToastUtils.showCenterToast(AppController.getApplication(), textResult.getText(), true);
                    }
                }
            }
        });
        // Each child fragment is added once under its tag; later switches only hide and show.
        // commitNow makes the change take effect before the header buttons are toggled below.
        viewModel.getPageCountLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer type) {
                tabType = type;
                FragmentManager manager = getChildFragmentManager();
                // Tag lookup decides between first add and show/hide. Type 0 maps to the list
                // fragment; any other value maps to the content fragment.
                boolean exist = manager.findFragmentByTag(type == 0 ? "tabletPublishFileListFragment" : "publishContentFragment") != null;
                FragmentTransaction tx = manager.beginTransaction();
                if (exist) {
                    Fragment item = type == 0 ? listFragment : contentFragment;
                    Fragment other = type == 0 ? contentFragment : listFragment;
                    if (other.isAdded()) {
                        tx.hide(other);
                    }
                    tx.show(item);
                    tx.commitNow();
                } else {
                    tx.add(binding.publishFrame.getId(), type == 0 ? listFragment : contentFragment, type == 0 ? "tabletPublishFileListFragment" : "publishContentFragment");
                    tx.commitNow();
                }
                // On the list step the popup width is posted to the view model, and the header
                // offers "to content" instead of "publish". The content step reverses the two
                // buttons.
                if (type == 0) {
                    int min = getPopupWidth();
                    viewModel.postStepValue(min);
                    binding.toContentText.setVisibility(View.VISIBLE);
                    binding.publishText.setVisibility(View.GONE);
                } else {
                    binding.toContentText.setVisibility(View.GONE);
                    binding.publishText.setVisibility(View.VISIBLE);
                }
            }
        });
        // A null Boolean would throw on unboxing here, so the loading live data must carry
        // non-null values.
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                int visible = aBoolean ? View.VISIBLE : View.GONE;
                if (binding.loadingFrame.getVisibility() != visible) {
                    binding.loadingFrame.setVisibility(visible);
                }
            }
        });
        // Every refresh emission closes the dialog, whatever its value.
        viewModel.getRefreshLive().observe(getViewLifecycleOwner(), dismissObserver);
        // Any emission, true or false, forwards to the callback, and only when one was set through
        // setCallback.
        viewModel.getPublishFlagLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        viewModel.getErrorMessageLive().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String text) {
            }
        });
        viewModel.getEventLiveData().observe(getViewLifecycleOwner(), new Observer<ExportMessage>() {
            @Override
            public void onChanged(ExportMessage message) {
                // Only BOTTOM and CENTER gravities produce a toast; any other gravity is ignored.
                switch (message.gravity) {
                    case Gravity.BOTTOM:
                        ToastUtils.showBottomToast(AppController.getApplication(), message.message, false);
                        break;
                    case Gravity.CENTER:
                        ToastUtils.showCenterToast(AppController.getApplication(), message.message, false);
                        break;
                }
            }
        });
        viewModel.getSuccessLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // True gives a white title and false a black one.
                updateTitleColor(aBoolean);
            }
        });
        // Non-null only for the ShowContainerActivity host, where the container's visibility
        // becomes the title's success flag.
        if (container != null) {
            container.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    viewModel.postSuccessFlag(aBoolean);
                }
            });
        }
        viewModel.svgMapLive.observe(getViewLifecycleOwner(), new Observer<Map>() {
            @Override
            public void onChanged(Map stringObjectMap) {
                // Reads "title" and "content" from the map as Strings, so other value types would
                // throw ClassCastException.
                String url;
                try {
                    String title = (String) stringObjectMap.get("title");
                    String content = (String) stringObjectMap.get("content");
                    // Query mapping as built: generatedText carries the map's title, title carries
                    // the localized tip string, and outline carries the content. isPopupWindow is
                    // 1 on tablets and 0 otherwise.
                    url = String.format(
                            "/edrawAi/aiSpeech?" +
                                    "type=%d" +
                                    "&generatedText=%s" +
                                    "&title=%s" +
                                    "&outline=%s" +
                                    "&isPopupWindow=%d" +
                                    "&aIFeatureLimitType=%s"
                            , 108
                            , URLEncoder.encode(title, "UTF-8")
                            , URLEncoder.encode(getString(R.string.tip_generated_speech), "UTF-8")
                            , URLEncoder.encode(content, "UTF-8")
                            , DeviceState.getInstance().isTabletFlag() ? 1 : 0
                            , URLEncoder.encode("App-AI对话", "UTF-8")
                    );
                } catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8 support, so this wrap is not reached in practice.
                    throw new RuntimeException(e);
                }
                // Tablets open the route through AiRouter, other devices through the FlutterHelper
                // route.
                if (DeviceState.getInstance().isTabletFlag()) {
                    AiRouter.routeAiPath(getActivity(), url);
                } else {
                    FlutterHelper.openRoute(requireActivity(), url);
                }
                // Clears the static flag while this dialog may still be on screen, so a later show
                // call is no longer blocked.
                resetShowing();
            }
        });
        memberViewModel.feedbackHelper.result.observe(getViewLifecycleOwner(), new Observer<AiDotFetcher.AiDotResult>() {
            @Override
            public void onChanged(AiDotFetcher.AiDotResult aiDotResult) {
                // Same eligibility rule as in initOnCreate, but using the freshly fetched balance
                // instead of the cached preference.
                boolean canUseImage = AiConfigHelper.hasFreeQuota() ? (VipLimitChecker.hasSubscription() || aiDotResult.getBalance() > 0) : aiDotResult.getBalance() > 0;
                viewModel.setTextEnabled(canUseImage);
            }
        });
        viewModel.textDoneLive.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (getActivity() != null) {
                    // Skipped when the fragment is detached. The point dialog below is still
                    // requested either way.
                    AiRouter.showRechargeDot(getActivity().getSupportFragmentManager(), 108);
                }
                memberViewModel.showPointDialog();
            }
        });
    }

    /**
     * Kept as a field so the same observer instance is registered; the emitted value is ignored.
     */
    public final Observer<Boolean> dismissObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            dismiss();
        }
    };

    public final void updateTitleColor(boolean aBoolean) {
        binding.publishTitleText.setTextColor(AppController.getColorCompat(aBoolean ? R.color.fill_color_ffffff : R.color.fill_color_000000));
    }

    /**
     * Registered by applyDialogWindow, so every dismissal clears the static show flag for the next
     * show call.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        resetShowing();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before setupViews, which reads views from it.
        binding = TabletPublishBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, because newInstance keeps the type only in a field.
        outState.putInt("publishType", publishType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored value overrides the one set by newInstance before it reaches the view
            // model.
            publishType = savedInstanceState.getInt("publishType");
        }
        // Needs viewModel to be assigned already; if it is still null, this line throws
        // NullPointerException.
        viewModel.setPublishMode(publishType);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        float density = DensityUtils.getDensity(requireContext());
        // Converts the new dp size to pixels. For example, 400 dp at density 2.75 gives 1100 px.
        screenWidth = (int) (newConfig.screenWidthDp * density);
        screenHeight = (int) (newConfig.screenHeightDp * density);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        updateLayoutSize(isPortrait);
    }


    /**
     * Order matters: window setup, then card size, then click listeners, then fresh child
     * fragments, then data. In DEFAULT and SELECTED_FILE modes it loads only when mapFile is set
     * and isFolder() returns true; otherwise it hides loading, shows a toast and stops.
     */
    public final void setupViews() {
        applyDialogWindow();
        updateLayoutSize(AppController.getApplication().isPortrait());
        binding.publishBackText.setOnClickListener(this);
        binding.publishText.setOnClickListener(this);
        binding.toContentText.setOnClickListener(this);
        listFragment = new CloudFileFragment();
        contentFragment = new PublishFragment();
        if (publishType == PublishMode.DEFAULT || publishType == PublishMode.SELECTED_FILE) {
            if (mapFile == null || !mapFile.isFolder()) {
                viewModel.hideLoading();
                ToastUtils.showBottomToast(requireContext(), requireContext().getString(R.string.tip_tip_select_file_to_publish), false);
                return;
            }
            viewModel.loadMindFileAsync(mapFile);
        } else {
            viewModel.resetPublishStep();
        }
    }

    /**
     * Portrait pins the card to the bottom at full width, with height min(screenHeight, dimen680).
     * Landscape centres a card whose width and height are both min(dimen556, 0.8 * screenHeight).
     * Example landscape 2000x1200 with dimen556 at 1000 px: 960 px square, left 520, top 120.
     */
    public final void updateLayoutSize(boolean isPortrait) {
        int paddingWidth = isPortrait ? screenWidth : (int) Math.min((int) getResources().getDimension(R.dimen.width_size_default_556), 0.8f * screenHeight);
        int paddingLeft = isPortrait ? 0 : (int) (0.5f * (screenWidth - paddingWidth));
        int paddingHeight = isPortrait ? Math.min(screenHeight, (int) getResources().getDimension(R.dimen.width_size_default_680)) : (int) Math.min((int) getResources().getDimension(R.dimen.width_size_default_556), screenHeight * 0.8f);
        int mTop = isPortrait ? screenHeight - paddingHeight : (int) (0.5f * (screenHeight - paddingHeight));
        if (isPortrait) {
            binding.viewBgPortrait.setVisibility(View.VISIBLE);
            binding.viewRoot.setVisibility(View.GONE);
        } else {
            binding.viewBgPortrait.setVisibility(View.GONE);
            binding.viewRoot.setVisibility(View.VISIBLE);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.publishCard.getLayoutParams();
        params.width = paddingWidth;
        params.height = paddingHeight;
        params.leftMargin = paddingLeft;
        params.topMargin = mTop;
        binding.publishCard.setLayoutParams(params);
        // Passes the card width on to the view model after every size change.
        viewModel.postPageCount(paddingWidth);
    }

    /**
     * Returns early without a dialog or window. Otherwise the window fills the screen with no
     * margins or offset and a transparent background, so only the card's margins place it. The
     * light status bar flag is applied only on API 23 and up.
     */
    public final void applyDialogWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setWindowAnimations(R.style.animation_btt);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.verticalMargin = 0F;
        layoutParams.horizontalMargin = 0F;
        layoutParams.x = 0;
        layoutParams.y = 0;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 避免重复弹出
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // When the flag is already set the call does nothing, so the caller gets no dialog and no
        // error.
        if (tryAcquireShow()) {
            super.show(manager, tag);
        }
    }

    /**
     * Portrait gives min(screenHeight, dimen882); landscape gives the fixed dimen556. Orientation
     * is read from the current resources, not passed in.
     */
    public int getPopupWidth() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int min;
        if (isPortrait) {
            min = Math.min(screenHeight, (int) (getResources().getDimension(R.dimen.width_size_default_882)));
        } else {
            min = (int) getResources().getDimension(R.dimen.width_size_default_556);
        }
        return min;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.toContentText.getId()) {
            onSelectNet(v.getContext());
        } else if (v.getId() == binding.publishText.getId()) {
            onSelectPublishNet(v.getContext());
        } else if (v.getId() == binding.publishBackText.getId()) {
            // In the file-based modes back always fires the refresh event. In other modes it steps
            // back to the list from the content step (tabType 1) and fires refresh otherwise.
            if (publishType == PublishMode.DEFAULT || publishType == PublishMode.SELECTED_FILE) {
                viewModel.triggerRefreshEvent();
            } else {
                if (tabType == 1) {
                    viewModel.resetPublishStep();
                } else {
                    viewModel.triggerRefreshEvent();
                }
            }
        }
        // Runs after every branch, including clicks on views matched by none of them.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // 第一个界面选择确认
    public final void onSelectNet(Context context) {
        if (!TokenUtils.isNetworkAvailable(context)) {
            ToastUtils.showBottomToast(context, AppController.getLocalizedString(R.string.tip_net_cannot_use), false);
            return;
        }
        viewModel.postFinishFlag();
    }

    // 点击第二个界面的发布按钮
    public final void onSelectPublishNet(Context context) {
        if (!TokenUtils.isNetworkAvailable(context)) {
            ToastUtils.showBottomToast(context, AppController.getLocalizedString(R.string.tip_net_cannot_use), false);
        } else {
            viewModel.postCancelFlag();
        }
    }
}
