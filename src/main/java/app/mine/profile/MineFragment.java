/*
 * Builds and drives the profile ("Mine") screen: the user's name, avatar, membership panel,
 * storage bar, medal icon, work/view/like counters, message badge and product links, plus click
 * routing to settings, the home page, tasks, coupons, messages, AI works and web product pages.
 * The view binding is inflated in onCreateView, and the ViewModel is taken from the host activity
 * in initPresenter. initData then subscribes observers, bound to the view's lifecycle, whose
 * callbacks call the update methods through the static helpers at the bottom. Most displayed
 * values are read from stored preferences or UserSession each time a method runs rather than kept
 * in fields. onResume and several observers funnel into reloadData, which re-reads everything and
 * clears the UserSession refresh flags.
 */
package app.mine.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.edbean.data.EDMedal;
import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import com.melnoro.mindmaster.view.app_view.mine.task.TaskActivity;
import com.melnoro.mindmaster.view.app_view.setting.SettingActivity;
import com.melnoro.mindmaster.view.base.ContainerActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.ToastUtils;
import app.analytics.Analytics;
import app.model.holder.BoundsHolder;
import app.model.holder.DoneState;
import app.model.holder.ExtraState;
import app.model.holder.MedalListHolder;
import app.model.holder.OffState;
import app.model.holder.TaggedState;
import app.model.holder.TrackState;
import app.operation.banner.OperationBanners;
import app.config.ConfigBizHelper;
import app.member.order.VipLimitChecker;
import app.router.Router;
import app.ui.binding.MineFragmentBinding;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.LoginHelper;
import app.flutter.bridge.FlutterHelper;
import account.password.ui.UserSession;
import app.community.home.PublishCache;
import app.ui.dialog.ConfirmMessageDialog;
import app.home.tabs.ActivityViewModel;
import app.coupon.CardCouponFragment;
import app.util.DeviceState;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.livedata.LiveDataBus;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 【我的】页面 Fragment，展示用户信息、会员信息、空间使用情况和功能入口。
 */
public class MineFragment extends BaseMineFragment implements View.OnClickListener {

  /**
   * Inflated in onCreateView; every update method reads views from it, so they must run only after
   * the view exists.
   */
  public MineFragmentBinding binding;
  /**
   * Activity-scoped instance set in initPresenter and shared with other screens of the same
   * activity; its state holders feed the observers registered in initData.
   */
  public ActivityViewModel viewModel;
  /**
   * Despite its name, refreshUserInfo fills this with the session nickname, not the user id.
   */
  public String userId = "";
  /**
   * When true, tapping the check-in row does nothing beyond analytics. Nothing in this class sets
   * it.
   */
  public boolean checkingIn;

  /**
   * The Boolean payload is ignored; the method re-reads the feature switch itself.
   */
  private void onLinkSwitchChanged(Boolean onChanged) {
    updateLinkVisibility();
  }

  private void onAiSwitchChanged(Boolean onChanged) {
    updateAiEntry();
  }

  /**
   * Anchors each operation banner to a view. Type 4 goes into the dedicated banner container, and
   * every other type goes to the root view.
   */
  private void showGuideTips(Map tips) {
    OperationBanners.showOperation(new OperationBanners.Host() {
      @Override
      public Object getHost() {
        return MineFragment.this;
      }

      @Override
      public View findViewForType(int type) {
        if (type == 4) {
          return binding.bannerLayout;
        }
        return binding.getRoot();
      }
    }, tips);
  }

  /**
   * Deferred with post so the banner container has been laid out before OperationBanners measures
   * or attaches to it.
   */
  private void postGuideTips(Map tips) {
    binding.bannerLayout.post(() -> {
      showGuideTips(tips);
    });
  }

  /**
   * Full refresh path, used by onResume, the banner and refresh-trigger observers. It exits
   * silently when detached, because the update methods need a context for resources and image
   * loading.
   */
  public void reloadData() {
    Context context = getContext();
    if (context == null) {
      return;
    }
    refreshUserInfo();
    //登录信息相关刷新
    if (UserSession.needInfoRefresh || UserSession.needSync) {
      viewModel.dialogState.showTip(null);
      viewModel.dialogState.route(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
      viewModel.dialogState.notifyChange(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
      UserSession.needInfoRefresh = false;
      UserSession.needSync = false;
    }
    // 刷新链接
    viewModel.dialogState.syncNow();
    updateLinkVisibility();

  }

  /**
   * 设置头像显示的逻辑处理
   */
  public final void updateAvatar() {
    Context context = getContext();
    if (context == null) {
      return;
    }
    if (!UserSession.getInstance().isLoggedIn()) {
      ImageLoader.loadResourceNoCache(getContext(), R.drawable.icon_head, binding.mineAvatarIcon);
      return;
    }

    boolean hasAvatar = AppController.getApplication().loadAvatar(binding.mineAvatarIcon);
    binding.mineAvatarText.setVisibility(hasAvatar ? View.INVISIBLE : View.VISIBLE);
    String nickName = UserSession.getInstance().getNickName();
    // offsetByCodePoints takes the first whole code point, so a name starting with a surrogate
    // pair such as an emoji keeps both chars instead of being split into half a character.
    if (!TextUtils.isEmpty(nickName) && nickName.length() > 0) {
      binding.mineAvatarText.setText(nickName.substring(0, nickName.offsetByCodePoints(0, 1)).toUpperCase());
    }
  }

  /**
   * The product section is hidden outright when the links switch is off. Otherwise it is shown
   * only if at least one of the three stored product URLs is non-empty.
   */
  public final void updateLinkVisibility() {
    if (!ConfigBizHelper.isEdrawLinksEnabled()) {
      binding.mineProductBinding.productLayout.setVisibility(View.GONE);
      return;
    }
    //到2023年2月11日中午12点之前，隐藏在线协作和pc端入口，之后不需要隐藏
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    try {
      Date targetDate = simpleDateFormat.parse("2023-02-11 12:00:00");
      Date currentDate = new Date();
      if (targetDate != null && currentDate.before(targetDate)) {
        binding.mineProductBinding.onlineLayout.setVisibility(View.GONE);
        binding.mineProductBinding.pcLayout.setVisibility(View.GONE);
        return;
      }

    } catch (ParseException e) {
      e.printStackTrace();
    }
    String pcUrl = (String) PrefsUtils.getOtherValue(AppController.getApplication(), "url_master_pc", "");
    String onlineUrl = (String) PrefsUtils.getOtherValue(AppController.getApplication(), "url_master_online", "");
    String webUrl = (String) PrefsUtils.getOtherValue(AppController.getApplication(), "url_max", "");
    boolean isPcEmpty = TextUtils.isEmpty(pcUrl);
    boolean isOnlineEmpty = TextUtils.isEmpty(onlineUrl);
    boolean isWebEmpty = TextUtils.isEmpty(webUrl);
    // For example, an empty PC URL and an empty online URL with a non-empty web URL still make the
    // section visible.
    if (isPcEmpty && isOnlineEmpty && isWebEmpty) {
      binding.mineProductBinding.productLayout.setVisibility(View.GONE);
    } else {
      binding.mineProductBinding.productLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Also called once from onCreateView, so the row starts in the right state before the switch
   * observer fires.
   */
  public final void updateAiEntry() {
    if (!ConfigBizHelper.isAiEnabled()) {
      binding.mineFunctionBinding.aiWorksView.setVisibility(View.GONE);
    } else {
      binding.mineFunctionBinding.aiWorksView.setVisibility(View.VISIBLE);

    }
  }

  /**
   * 跳转链接 H5相关页面
   */
  public final void openLinkPage(String pageTitle, String url) {
    Router.handleAction(requireActivity(), ActionData.newBuilder()
        .withUrl(url)
        .withTitle(pageTitle)
        .build());
  }

  /**
   * 更新存储空间使用情况的数据
   */
  public final void updateStorageUsage() {
    boolean useFuser = VipLimitChecker.hasSubscription();
    int subscriptionType = UserSession.getInstance().getUserSpid();
    String storageText = "";

    if (!useFuser && 0 != subscriptionType) {
      int usedObj = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_obj_used", 0);
      int limitObj = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_recycle_limit", 0);
      // Raising the limit instead of lowering the count keeps the real usage visible. For example,
      // 12 used with a limit of 10 is shown as 12 of 12 and a full bar.
      if (usedObj > limitObj) {
        limitObj = usedObj;
      }
      String formattedText = AppController.getLocalizedString(R.string.space_date_size, String.valueOf(usedObj), String.valueOf(limitObj));
      storageText += formattedText;

      binding.progressBar.setMaxProgress(limitObj);
      binding.progressBar.setProgress(usedObj);
    } else {
      long usedStorage = (long) PrefsUtils.getDefaultValue(AppController.getApplication(), "used_stroge", 0L);
      long maxStorage = (long) PrefsUtils.getDefaultValue(AppController.getApplication(), "max_storage", 0L);
      // With no stored maximum the bar resets to 0 of 10 and the text stays empty. With a cap
      // present, usage is clamped down to it.
      if (maxStorage == 0) {
        binding.progressBar.setMaxProgress(10);
        binding.progressBar.setProgress(0);
      } else {
        if (usedStorage > maxStorage) {
          usedStorage = maxStorage;
        }
        String formattedText = AppController.getLocalizedString(R.string.space_date_size, TextUtil.formatFileSizeShort(usedStorage), TextUtil.formatFileSizeShort(maxStorage));
        storageText += formattedText;
        // 超出 int 范围时按比例缩放到 int 范围内
        if (maxStorage > Integer.MAX_VALUE) {
          // For example, 3 GiB used of 4 GiB becomes 0.75 × 2147483647 ≈ 1610612736.
          // Rounding affects only the bar, not the text above.
          usedStorage = (long) (usedStorage * 1.0D / maxStorage * Integer.MAX_VALUE);
          maxStorage = Integer.MAX_VALUE;
        }
        binding.progressBar.setMaxProgress((int) maxStorage);
        binding.progressBar.setProgress((int) usedStorage);
      }
    }
    binding.spaceNumText.setText(storageText);
    DecimalFormat format = TextUtil.getEnglishDecimalFormat("#.##");
    // The percentage is truncated to an int before formatting, so 1 of 3 gives 33.33, which
    // becomes 33 and shows "33%". In object mode with limit 0 and usage 0, 0/0 is NaN in float,
    // and casting NaN to int gives 0, so the text reads "0%".
    binding.spaceRatioText.setText(format.format((int) (binding.progressBar.getProgress() * 1.0F / binding.progressBar.getMaxProgress() * 100)) + "%");
  }

  /**
   * Runs the name, membership, storage and avatar updates in turn. It is the OffState observer's
   * target and the first step of reloadData.
   */
  public final void refreshUserInfo() {
    userId = UserSession.getInstance().getNickName();
    binding.mineNameText.setText(userId);
    updateMembershipView();
    updateStorageUsage();
    updateAvatar();
  }

  /**
   * 更新会员相关的内容
   */
  public final void updateMembershipView() {
    boolean useFuser = (Boolean) PrefsUtils.getDefaultValue(AppController.getApplication(), "use_fuser", false);
    int subscriptionType = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
    String expiryDate = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_menber_end_timer", "");

    //会员图标
    binding.mineHeadVipIcon.setVisibility(subscriptionType > 0 ? View.VISIBLE : View.GONE);

    String expansionText = getString(R.string.tip_extend_space_tablet);
    binding.exclusiveSpaceText.setText(expansionText);

    //会员信息板块
    if (useFuser) {

      //终身会员
      binding.userVipIcon.setImageResource(R.drawable.bg_mine_user_lifetime);
      ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.userVipIcon.getLayoutParams();
      // The three branches set the same height-based ratio, so each background artwork is laid out
      // at the same aspect.
      params.dimensionRatio = "h,0.372";
      binding.userVipExpireText.setVisibility(View.GONE);
    } else if (subscriptionType > 0) {
      //会员
      binding.userVipIcon.setImageResource(R.drawable.bg_mine_user_member);
      ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.userVipIcon.getLayoutParams();
      params.dimensionRatio = "h,0.372";
      binding.userVipExpireText.setVisibility(View.VISIBLE);
      String member_end = getString(R.string.tip_end_time) + expiryDate;
      binding.userVipExpireText.setText(member_end);
    } else {
      //普通用户
      binding.userVipIcon.setImageResource(R.drawable.bg_mine_user_free);
      ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.userVipIcon.getLayoutParams();
      params.dimensionRatio = "h,0.372";
      binding.userVipExpireText.setVisibility(View.GONE);
    }

  }

  /**
   * Registers every observer against the view lifecycle owner, so each is removed when the view is
   * destroyed and re-added on the next view. It needs viewModel from initPresenter and the
   * inflated binding.
   */
  @Override
  public void initData() {

    /**
     * 链接开关和 AI 开关的改变监听事件
     */
    LiveDataBus.getInstance().getOrCreateChannel("bus_key_edraw_links_enable", Boolean.class).observe(getViewLifecycleOwner(), this::onLinkSwitchChanged);
    LiveDataBus.getInstance().getOrCreateChannel("bus_key_ai_enable", Boolean.class).observe(getViewLifecycleOwner(), this::onAiSwitchChanged);

    /**
     * 获取提示数据
     */
    viewModel.importState.getLiveData().observe(getViewLifecycleOwner(), this::postGuideTips);
    // The avatar is refreshed on success and on failure alike, so a failed upload falls back to
    // whatever image is stored. Only a failure adds a toast.
    viewModel.dialogState.getStateFlow().getTaggedLiveData().observe(getViewLifecycleOwner(), new Observer<TaggedState>() {
      @Override
      public void onChanged(TaggedState state) {
        refreshAvatarView(MineFragment.this);
        if (!state.isSuccess()) {
          ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_update_head_fail), false);
        }

      }
    });

    /**
     * 用户信息的变化
     */
    viewModel.dialogState.getStateFlow().getOffLiveData().observe(this.getViewLifecycleOwner(), new Observer<OffState>() {
      @Override
      public void onChanged(OffState state) {
        if (state.isSuccess()) {
          reloadUserInfo(MineFragment.this);
        }
      }
    });

    // Storage is redrawn whatever the DoneState holds; the value is not inspected.
    viewModel.dialogState.getUiState().getLive().observe(this.getViewLifecycleOwner(), new Observer<DoneState>() {
      @Override
      public void onChanged(DoneState value) {
        refreshStorage(MineFragment.this);
      }
    });

    viewModel.dialogState.getMessageBus().getLive().observe(getViewLifecycleOwner(), new Observer<TrackState>() {
      @Override
      public void onChanged(TrackState state) {
        if (state.isSuccess()) {
          refreshLinks(MineFragment.this);
        }
      }
    });

    // A login-state change can alter both the plan and the quota, so both panels are redrawn.
    viewModel.dialogState.getLoginState().getLive().observe(getViewLifecycleOwner(), new Observer<ExtraState>() {
      @Override
      public void onChanged(ExtraState extraState) {
        refreshStorage(MineFragment.this);
        refreshMembership(MineFragment.this);
      }
    });

    // Counters animate only when the new target differs from the current end value, so repeated
    // identical emissions don't restart the animation. The like counter shows the sum of the two
    // max values, for example 3 + 5 animates to 8.
    viewModel.dialogState.getPaymentSignal().getBoundsLive().observe(this.getViewLifecycleOwner(), new Observer<BoundsHolder>() {
      @Override
      public void onChanged(BoundsHolder bounds) {
        if (!bounds.isSuccess()) {
          return;
        }
        if (binding.workNumText.differsFromEnd(bounds.getMinX())) {
          binding.workNumText.setIntValue(bounds.getMinX());
          binding.workNumText.start();
        }
        if (binding.viewNumText.differsFromEnd(bounds.getMinY())) {
          binding.viewNumText.setIntValue(bounds.getMinY());
          binding.viewNumText.start();
        }
        if (binding.likeNumText.differsFromEnd(bounds.getMaxX() + bounds.getMaxY())) {
          binding.likeNumText.setIntValue(bounds.getMaxX() + bounds.getMaxY());
          binding.likeNumText.start();
        }
      }
    });

    // A count of 0 or less hides both the dot and the number, even though the text is still set.
    // Counts above 99 are capped in the text: 150 shows "99+".
    viewModel.dialogState.getProgressLive().observe(this.getViewLifecycleOwner(), new Observer<HomeController.ItemState>() {
      @Override
      public void onChanged(HomeController.ItemState message) {
        binding.mineFunctionBinding.newsDot.setVisibility(message.progress > 0 ? View.VISIBLE : View.GONE);
        binding.mineFunctionBinding.newsCount.setVisibility(message.progress > 0 ? View.VISIBLE : View.GONE);
        binding.mineFunctionBinding.newsCount.setText(message.progress > 99 ? "99+" : String.valueOf(message.progress));
      }
    });

    // Raising needSync first makes reloadData take its session-sync branch on this pass.
    viewModel.getBannerVisible().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean message) {
        UserSession.needSync = true;
        reloadData();
      }
    });

    viewModel.dialogState.getRefreshTrigger().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean ignored) {
        reloadData();
      }
    });

    /**
     * 获取到勋章数据
     */
    viewModel.navigator.getStore().getMedalLive().observe(getViewLifecycleOwner(), new Observer<MedalListHolder>() {
      @Override
      public void onChanged(MedalListHolder medalListHolder) {

        if (medalListHolder == null || medalListHolder.getMedals() == null || medalListHolder.getMedals().size() == 0) {
          binding.medalOfficialIcon.setVisibility(View.GONE);
          return;
        }

        List<EDMedal> medals;
        if (medalListHolder.getMedals() != null) {
          medals = medalListHolder.getMedals();
        } else {
          medals = new ArrayList<>();
        }

        List<String> disLestLevelUrl = new ArrayList<>();
        List<EDMedal.MedalItem> officalMedalItems = new ArrayList<>();

        if (medals.size() > 0) {
          officalMedalItems = medals.get(0).getMedalItems();
          String title = medals.get(0).getTitle();
        }

        if (officalMedalItems == null || officalMedalItems.size() == 0) {
          binding.medalOfficialIcon.setVisibility(View.GONE);
        } else {
          binding.medalOfficialIcon.setVisibility(View.VISIBLE);
          ImageLoader.loadFileOrUrl(getContext(), officalMedalItems.get(0).getIconUrl(), binding.medalOfficialIcon);
        }

      }
    });
  }

  @Override
  public void initPresenter() {
    // Scoped to the activity rather than the fragment, so this fragment sees the same state
    // objects as other users of that activity.
    viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  @SensorsDataInstrumented
  public void onClick(View v) {
    if (v.getId() == binding.exclusiveSpaceText.getId()) {
      //空间扩容
      if (TimeUtils.isFastClick()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }

      if (!checkNetwork()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }

      boolean useFuser = (Boolean) PrefsUtils.getDefaultValue(AppController.getApplication(), "use_fuser", false);
      int subscriptionType = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);

      AnalyticsReporter.sendBuyNowExpose("App-【云空间】非会员用户点击扩容");
      popupHelper.startFeatureLimitActivity(getActivity(), "", "App-【云空间】非会员用户点击扩容", "");
      Analytics.trackEventNameValue(getContext(), "S_Cloud", "S_Cloud");
    } else if (v.getId() == binding.appSetIcon.getId()) {
      //系统设置
      if (TimeUtils.isFastClick()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }
      startActivity(new Intent(getActivity(), SettingActivity.class));

    } else if (v.getId() == binding.mineToHomePageText.getId()
        || v.getId() == binding.userInfoLayout.getId()
        || v.getId() == binding.workInfoLayout.getId()
    ) {
      //跳转到个人主页
      if (TimeUtils.isFastClick()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }

      // A logged-in user gets a follow record built from the session id, cached publish data and
      // stored profile preferences, passed to the home page. Anyone else is sent to login instead.
      if (UserSession.getInstance().isLoggedIn()) {
        EDFollow edFollow = new EDFollow();
        edFollow.setUserId(UserSession.getInstance().getUserId());
        edFollow.setFanCount(PublishCache.getInstance().getCount());
        edFollow.setPublishCount(PublishCache.getInstance().getPublishes().size());
        edFollow.setAvatarUrl((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar_url", ""));
        edFollow.setAvatar((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar", ""));
        edFollow.setNickName((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
        edFollow.setFollowType("focuser");
        Intent intent = new Intent(getActivity(), HomePageActivity.class);
        intent.putExtra("edFollow", edFollow);
        startActivity(intent);
      } else {
        LoginHelper.startLoginWithType(requireActivity());
      }
    } else if (v.getId() == binding.constraintSpaceLayout.getId()) {

      //空间容量
      if (TimeUtils.isFastClick()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }

      if (!checkNetwork()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }

      boolean useFuser = (boolean) PrefsUtils.getDefaultValue(AppController.getApplication(), "use_fuser", false);
      int subscriptionType = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);

      AnalyticsReporter.sendBuyNowExpose("App-【我的】开通超级会员尊享会员权益");
      popupHelper.startFeatureLimitActivity(getActivity(), "", "App-【我的】开通超级会员尊享会员权益", "");
    } else if (v.getId() == binding.checkInLayout.getId()) {
      if (!checkNetwork()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }
      Analytics.trackEvent("gift_center", "gift_center_task", "我的签到");

      // The check-in row goes to the task screen with a check-in flag, unlike the task-center row,
      // which opens it without extras.
      if (!checkingIn) {
        Intent intent = new Intent(getContext(), TaskActivity.class);
        intent.putExtra("checkIn", 1);
        startActivity(intent);
      }
    } else if (v.getId() == binding.mineFunctionBinding.discountCenterView.getId()) {

      if (TimeUtils.isFastClick()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }

      if (!checkNetwork()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }
      Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.TOPBAR, AnalyticsReporter.CLICK_COUPON);
      Analytics.trackEventPairNoContext("S_Me_Menu", "S_Me_Menu_Type", "Discount_Center");
      ContainerActivity.startWithFragment(getContext(),CardCouponFragment.class
      );

    } else if (v.getId() == binding.mineFunctionBinding.exchangeView.getId()) {

      //积分兑换
      if (TimeUtils.isFastClick()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }

      if (!checkNetwork()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }


      MineContentActivity.start(getActivity(), 3);

      Analytics.trackEvent("gift_center", "gift_center_shop", "积分兑换");

    } else if (v.getId() == binding.mineFunctionBinding.newsView.getId()) {
      //我的消息
      if (TimeUtils.isFastClick()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }

      if (!checkNetwork()) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }

      Analytics.trackEventPairNoContext("S_Me_Menu", "S_Me_Menu_Type", "News");
      MineContentActivity.start(getActivity(), 5);
      // The badge is hidden right away instead of waiting for a new count from the progress
      // observer.
      binding.mineFunctionBinding.newsDot.setVisibility(View.GONE);
      binding.mineFunctionBinding.newsCount.setVisibility(View.GONE);

    } else if (v.getId() == binding.mineFunctionBinding.taskCenterView.getId()) {
      //任务中心
      Analytics.trackEvent("gift_center", "gift_center_task", "任务中心");
      // The stored task-center value is reset to 0 before the task screen opens.
      PrefsUtils.putOtherValue(AppController.getApplication(), "mobile_job_center", 0);
      startActivity(new Intent(getActivity(), TaskActivity.class));
    } else if (v.getId() == binding.mineFunctionBinding.aiWorksView.getId()) {
      //Ai作品
      Analytics.trackEventPair(AppController.getApplication(), "S_Me_Menu", "S_Me_Menu_Type", "AI_works");
      // While the protocol tip is still due, the route opens only after the user confirms.
      // Confirming stores the acceptance flag so the dialog is skipped next time. The dialog
      // cannot be dismissed by back or outside taps, and declining does nothing.
      if (ConfigBizHelper.shouldShowAiProtocolTip()) {
        ConfirmMessageDialog dialog = ConfirmMessageDialog.newInstance(AppController.getLocalizedString(R.string.tip_ai_protocol),
            AppController.getLocalizedString(R.string.tip_ai_protocol_content),
            AppController.getLocalizedString(R.string.tip_user_not_agree),
            AppController.getLocalizedString(R.string.tip_user_agree)
        );
        dialog.setCancelable(false);
        dialog.setConfirmListener(new ConfirmMessageDialog.ConfirmCallback() {
          @Override
          public void onConfirm() {
            PrefsUtils.putDefaultValue(AppController.getApplication(), "tip_guide_ai_protocol", true);
            FlutterHelper.openRoute(requireActivity(), "/aiDraw/productions");
          }

          @Override
          public void cancel() {

          }
        });
        dialog.show(getChildFragmentManager(), "tip_ai_protocol");
      } else {
        FlutterHelper.openRoute(requireActivity(), "/aiDraw/productions");
      }

    } else if (v.getId() == binding.mineProductBinding.pcLayout.getId()) {
      // The URL is re-read at click time, so an empty value ends the handler without opening a
      // page even if the row is visible.
      String targetProductUrl = (String) PrefsUtils.getOtherValue(AppController.getApplication(), "url_master_pc", "");
      if (TextUtils.isEmpty(targetProductUrl)) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }
      Analytics.trackEventPairNoContext("S_Me_Menu", "S_Me_Menu_Type", "EMM_PC");
      openLinkPage(getString(R.string.tip_mindmaster_desktop_tablet), targetProductUrl);
    } else if (v.getId() == binding.mineProductBinding.onlineLayout.getId()) {
      String targetProductUrl = (String) PrefsUtils.getOtherValue(AppController.getApplication(), "url_master_online", "");
      if (TextUtils.isEmpty(targetProductUrl)) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }
      openLinkPage(getString(R.string.tip_mindmaster_online_tablet), targetProductUrl);
    }

    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Sets the inherited fragment name from a localized string.
    fragmentName = AppController.getLocalizedString(R.string.tip_mime);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = MineFragmentBinding.inflate(inflater, container, false);
    // Padding the placeholder by the status-bar height keeps the header content below the system
    // bar.
    binding.statusBarPlaceholder.setPadding(0, ScreenUtils.getStatusBarHeight(getContext()), 0, 0);
    binding.userInfoLayout.setOnClickListener(this);
    binding.appSetIcon.setOnClickListener(this);
    binding.checkInLayout.setOnClickListener(this);
    binding.mineToHomePageText.setOnClickListener(this);
    binding.workInfoLayout.setOnClickListener(this);
    binding.constraintSpaceLayout.setOnClickListener(this);
    binding.exclusiveSpaceText.setOnClickListener(this);
    binding.mineFunctionBinding.exchangeView.setOnClickListener(this);
    binding.mineFunctionBinding.discountCenterView.setOnClickListener(this);
    binding.mineFunctionBinding.newsView.setOnClickListener(this);
    binding.mineFunctionBinding.taskCenterView.setOnClickListener(this);
    binding.mineFunctionBinding.aiWorksView.setOnClickListener(this);
    binding.mineProductBinding.pcLayout.setOnClickListener(this);
    binding.mineProductBinding.onlineLayout.setOnClickListener(this);

    binding.progressBar.setBgColor(getResources().getColor(R.color.fill_color_f3f3f3));
    binding.progressBar.setProgressColor(getResources().getColor(R.color.fill_color_4dd2a9));
    binding.progressBar.setHasProgressText(false);
    // The bar starts at 0 of 10 so it is empty until updateStorageUsage supplies real values.
    binding.progressBar.setMaxProgress(10);
    binding.progressBar.setProgress(0);

    /**
     * 产品类型
     */
    SpannableString productPCTitle = new SpannableString(getString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.tip_mindmaster_desktop : R.string.tip_mine_pc));
    // Text from the first newline to the end is bold. A newline at index 0, or none at all, leaves
    // the title plain.
    int pcDescIndex = productPCTitle.toString().indexOf("\n");
    if (pcDescIndex > 0) {
      productPCTitle.setSpan(new StyleSpan(Typeface.BOLD), pcDescIndex, productPCTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    SpannableString productOnlineTitle = new SpannableString(getString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.tip_mindmaster_online : R.string.tip_mine_web));
    int onlineDescIndex = productOnlineTitle.toString().indexOf("\n");
    if (onlineDescIndex > 0) {
      productOnlineTitle.setSpan(new StyleSpan(Typeface.BOLD), onlineDescIndex, productOnlineTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    binding.mineProductBinding.pcText.setText(productPCTitle);
    binding.mineProductBinding.onlineText.setText(productOnlineTitle);

    updateAiEntry();
    return binding.getRoot();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every return to the screen re-reads session and preference data through reloadData.
    reloadData();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super so the base class has finished its view setup before the refresh request
    // goes to the shared state.
    viewModel.dialogState.requestRefresh();
  }

  /**
   * The static forwarders below let the anonymous observers in initData call the instance update
   * methods on this fragment.
   */
  public static void refreshAvatarView(MineFragment fragment) {
    fragment.updateAvatar();
  }

  public static void reloadUserInfo(MineFragment fragment) {
    fragment.refreshUserInfo();
  }

  public static void refreshStorage(MineFragment fragment) {
    fragment.updateStorageUsage();
  }

  public static void refreshLinks(MineFragment fragment) {
    fragment.updateLinkVisibility();
  }

  public static void refreshMembership(MineFragment fragment) {
    fragment.updateMembershipView();
  }

}
