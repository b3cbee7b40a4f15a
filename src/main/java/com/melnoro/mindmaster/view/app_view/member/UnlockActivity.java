/*
 * Shows the membership purchase page: a header with the user's profile, a tab pair (mobile / all
 * platforms), a grid of privileges and a horizontal list of priced plans, plus a floating pay bar.
 * Plans come first from a JSON cache file and then from the account and pay presenters, whose
 * answers arrive through the listener callbacks and are merged into the shared `activities` list.
 * `rebuildActivityList` filters that list into `visibleActivities` for the current tab, and the
 * `ActivityAdapter` draws it. Binding or tapping the selected card calls `showSelectedPrice`,
 * which sets `selectedActivity`; the pay buttons then start `PayActivity` with that plan.
 */
package com.melnoro.mindmaster.view.app_view.member;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import lib.common.net.account.AccountStatusEvent;
import com.app.core.event.AvatarChangedEvent;
import com.app.core.event.BalanceChangedEvent;
import com.app.core.event.BindEvent;
import com.app.core.event.BirthdayChangedEvent;
import lib.common.net.account.CancelEvent;
import com.app.core.event.CodeSentEvent;
import shared.core.model.pay.CouponUsedEvent;
import com.app.core.event.CouponsEvent;
import com.app.core.event.DataChangedEvent;
import com.app.core.event.DiscountEvent;
import com.app.core.event.EmailChangedEvent;
import lib.common.net.account.ErrorEvent;
import lib.common.net.account.ErrorMessageEvent;
import com.app.core.event.ErrorNoticeEvent;
import com.app.core.event.GenderChangedEvent;
import com.app.core.event.InvoiceUpdateEvent;
import com.app.core.event.LoginChangedEvent;
import shared.core.model.pay.LoginEvent;
import com.app.core.event.LoginResultEvent;
import shared.core.model.pay.MemberInfoEvent;
import com.app.core.event.OrderCreatedEvent;
import com.app.core.event.OrderStatusEvent;
import com.app.core.event.PhoneChangedEvent;
import com.app.core.event.PriceChangedEvent;
import com.app.core.event.ProductChangedEvent;
import com.app.core.event.RegionChangedEvent;
import com.app.core.event.RenewNoticeEvent;
import com.app.core.event.SessionChangedEvent;
import shared.core.model.pay.VipStateEvent;
import com.app.core.util.text.MonthFormatter;
import com.app.main.account.AccountEventListener;
import com.app.main.account.AccountPresenter;
import com.app.main.account.AccountPresenterImpl;
import com.app.main.account.ErrorDialogHelper;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import com.app.main.data.user.privilege.PrivilegeItem;
import com.app.main.databinding.ActivityUnlockBinding;
import shared.core.feature.mvp.pay.PayCallback;
import shared.core.feature.mvp.pay.PayPresenter;
import shared.core.feature.mvp.pay.PayPresenterImpl;
import app.core.util.AppUtils;
import com.app.utils.DisplayUtils;
import app.util.FileUtils;
import app.view.ViewUtils;
import app.util.PrefsUtils;
import com.melnoro.edbean.data.EDActivities;
import com.melnoro.mindmaster.view.app_view.other.WebActivity;
import com.melnoro.mindmaster.view.app_view.other.WebShowActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import app.analytics.Analytics;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import app.livedata.LiveDataBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to both presenters through `AccountEventListener` and `PayCallback`. Of the callbacks
 * implemented below, only `onDiscountLoaded`, `onVipStateChanged`, `onPaySuccess`, `onError` and
 * `onInvoiceUpdate` have bodies; the rest are empty.
 */
public class UnlockActivity extends EDBaseActivity implements View.OnClickListener, AccountEventListener, PayCallback {
    public ActivityUnlockBinding binding;
    /**
     * Full plan list from the cache or the server. `visibleActivities` is the per-tab subset, and
     * the price adapter indexes it by position, so both lists must be rebuilt together.
     */
    public List<EDActivities> activities;
    public List<EDActivities> visibleActivities;
    /**
     * `rebuildPrivilegeGrid` clears and refills this same list object, so `PrivilegeAdapter` can
     * keep reading it without being recreated.
     */
    public List<PrivilegeItem> privileges;
    public ActivityAdapter activityAdapter;
    public UnlockActivity.PrivilegeAdapter privilegeAdapter;
    public AccountPresenter priceLoader;
    public PayPresenter presenter;
    /**
     * Loaded from preferences in `refreshUserInfo`. When true, the price section is hidden and
     * `animatePanel` returns at once, so the floating bar never moves.
     */
    public boolean useFuser;
    public String payLabel;
    public String sensorPayLabel;
    public boolean isCommunity;
    public EDActivities selectedActivity;
    /**
     * 0 selects the mobile tab and 1 the all-platform tab. It starts at 1 to match `setupTabs`,
     * which opens page 1.
     */
    public int platformType = 1;
    /**
     * Last card picked on each tab, where -1 means no pick yet. `computeDefaultIndex` reads the
     * value for the current tab and substitutes a default while it is negative.
     */
    public int selectedMobileIndex = -1;
    public int selectedAllIndex = -1;
    /**
     * True while a slide animation runs, so scroll events during the 300 ms slide do not start a
     * second animator.
     */
    public boolean isAnimating;
    /**
     * Records the last `show` value given to `animatePanel`. It starts true, which matches the bar
     * being parked off screen by `initViews`.
     */
    public boolean isPanelShown = true;
    public int screenHeight;
    /**
     * Holds 80 dp in pixels. It is the collapse distance over which the title background fades in,
     * and also the screen-y limit used by the pay-bar visibility tests.
     */
    public int toolbarThreshold;

    /**
     * Must run after `binding` is inflated in `onCreate`. It wires the click and scroll listeners,
     * fills the lists from the cache, fires the two network requests whose answers come back
     * through the callbacks, and parks the floating bar.
     */
    public void initViews() {
        this.screenHeight = AppUtils.getScreenHeight(this);
        this.toolbarThreshold = DisplayUtils.dp2px(this, 80.0F);
        this.binding.ivBack.setOnClickListener(this);
        this.binding.tvPayNow.setOnClickListener(this);
        this.binding.tvPayNowBottom.setOnClickListener(this);
        this.binding.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha grows linearly until the bar has collapsed by `toolbarThreshold`, then
                // stays at 1. For example, with a threshold of 240 px an offset of -120 gives 0.5,
                // and -300 gives 1.
                int absOffset = Math.abs(verticalOffset);
                float alpha;
                if (absOffset <= UnlockActivity.this.toolbarThreshold) {
                    alpha = Math.min((float)absOffset / (float)UnlockActivity.this.toolbarThreshold, 1.0F);
                } else {
                    alpha = 1.0F;
                }

                UnlockActivity.this.binding.viewTitleBg.setAlpha(alpha);
            }
        });
        this.binding.tvMorePrivilege.setOnClickListener(this);
        this.binding.tvTermsOfService.setOnClickListener(this);
        this.binding.tvPrivacyPolicy.setOnClickListener(this);
        this.binding.rvUnlockPrice.setNestedScrollingEnabled(false);
        this.binding.rvUnlockPrice.setItemAnimator(new DefaultItemAnimator());
        // Both lists must exist before `readActivityCache`, which appends into `activities` and
        // then calls `rebuildActivityList`.
        this.activities = new ArrayList();
        this.visibleActivities = new ArrayList();
        // `privileges` must be non-null because `rebuildPrivilegeGrid` clears it first. Since
        // `platformType` starts at 1, the grid is immediately refilled with the all-platform
        // privileges.
        this.privileges = PrivilegeItem.getMobilePrivileges();
        this.rebuildPrivilegeGrid();
        // Reading the cache first lets the plan list draw before any network answer arrives.
        this.readActivityCache();
        this.priceLoader = new AccountPresenterImpl(this);
        // Results are not returned here. They come back later through the listener methods of this
        // class.
        this.priceLoader.requestActivities(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        this.presenter = new PayPresenterImpl(this);
        this.presenter.requestMemberPrice(UserSession.getInstance().getUserId());
        this.binding.nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Each scroll re-tests where the pay button sits on screen and may slide the
                // floating bar in or out.
                UnlockActivity.this.checkPanelVisibility();
            }
        });
        // Park the floating pay bar just below the visible screen
        this.binding.layoutBottomPay.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until the first layout pass, so `getLeft` and `getRight`
                // hold real values. The 52 dp height used here is only the parked size;
                // `animatePanel` moves the bar using `getHeight`.
                ViewGroup bottomPay = UnlockActivity.this.binding.layoutBottomPay;
                int left = UnlockActivity.this.binding.layoutBottomPay.getLeft();
                int top = UnlockActivity.this.screenHeight;
                int right = UnlockActivity.this.binding.layoutBottomPay.getRight();
                UnlockActivity activity = UnlockActivity.this;
                bottomPay.layout(left, top, right, activity.screenHeight + DisplayUtils.dp2px(activity, 52.0F));
            }
        });
        // Runs last, and its `setCurrentItem(1)` triggers the all-platform rebuild through the
        // page listener.
        this.setupTabs();
    }

    /**
     * One handler covers back, both pay buttons, more privileges and the two legal links. Every
     * path falls through to the click-tracking call at the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == this.binding.ivBack.getId()) {
            this.onBackPressed();
        } else if (view.getId() != this.binding.tvPayNowBottom.getId() && view.getId() != this.binding.tvPayNow.getId()) {
            if (view.getId() == this.binding.tvMorePrivilege.getId()) {
                // Passes the current tab, the selected plan and the labels, so the privilege page
                // works with the same choice.
                PrivilegeActivity.start(this, this.platformType, this.selectedActivity, this.payLabel, this.isCommunity);
            } else if (view.getId() == this.binding.tvTermsOfService.getId()) {
                Intent intent = new Intent(this, WebActivity.class);
                // Extras are keyed by string resources, so the receiving activity has to read them
                // with the same keys.
                intent.putExtra(this.getString(R.string.url), AppController.getLocalizedString(R.string.cn_term_url));
                intent.putExtra(this.getString(R.string.title_str), this.getString(R.string.tip_terms_of_service));
                intent.putExtra(this.getString(R.string.hide_title_str), false);
                this.startActivity(intent);
            } else if (view.getId() == this.binding.tvPrivacyPolicy.getId()) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra(this.getString(R.string.url), AppController.getLocalizedString(R.string.cn_privacy_url));
                intent.putExtra(this.getString(R.string.title_str), this.getString(R.string.tip_privacy_policy));
                intent.putExtra(this.getString(R.string.hide_title_str), false);
                this.startActivity(intent);
            }
        } else if (this.selectedActivity != null && this.canClick()) {
            // A user who is not logged in is sent to login instead of paying. `onResume` then
            // refreshes the header on return.
            if (!UserSession.getInstance().isLoggedIn()) {
                this.startLogin();
            } else {
                // `paySource` is a static field on `UserSession`, so the value carries into the
                // pay flow. It is 2 when the plan has a description and 0 otherwise.
                if (!TextUtils.isEmpty(this.selectedActivity.getDescription())) {
                    UserSession.paySource = 2;
                } else {
                    UserSession.paySource = 0;
                }

                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra(this.getString(R.string.member_type), this.selectedActivity.getType());
                intent.putExtra(this.getString(R.string.member_title), this.selectedActivity.getTitle());
                // Sends the activity price text when the activity price is non-zero, otherwise the
                // normal price text. For example, 0.0 sends the normal price and 48.0 sends the
                // activity price.
                intent.putExtra(this.getString(R.string.member_price), this.selectedActivity.getActivityPrice() != 0.0F ? this.selectedActivity.getActivityPriceText() : this.selectedActivity.getNormalPriceText());
                intent.putExtra("payLabel", this.payLabel);
                intent.putExtra("is_community", this.isCommunity);
                // The analytics event and the extra are sent only when a `sensorPayLabel` arrived
                // with the launching intent.
                if (!TextUtils.isEmpty(this.sensorPayLabel)) {
                    intent.putExtra("sensorPayLabel", this.sensorPayLabel);
                    Analytics.trackEvent("S_Click_Pay", "S_Buy_Type", this.sensorPayLabel);
                }

                this.startActivity(intent);
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Window flags and a status bar color of 0, which is fully transparent, are applied before the
     * content view is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().clearFlags(67108864);
        this.getWindow().addFlags(-2147483648);
        this.getWindow().setStatusBarColor(0);
        if (Build.VERSION.SDK_INT >= 23) {
            this.getWindow().getDecorView().setSystemUiVisibility(1280);
        }

        this.binding = ActivityUnlockBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.getRoot());
        // `initViews` runs before the extras are read, so `payLabel`, `sensorPayLabel` and
        // `isCommunity` still hold their defaults during setup. They are only read later, on
        // clicks.
        this.initViews();
        Intent intent = this.getIntent();
        if (intent != null) {
            // Each key is optional. A missing key leaves the field at its default: null for the
            // labels and false for `isCommunity`.
            if (intent.getExtras().containsKey("payLabel")) {
                this.payLabel = (String)intent.getExtras().get("payLabel");
            }

            if (intent.getExtras().containsKey("sensorPayLabel")) {
                this.sensorPayLabel = (String)intent.getExtras().get("sensorPayLabel");
            }

            if (intent.getExtras().containsKey("is_community")) {
                this.isCommunity = (Boolean)intent.getExtras().get("is_community");
            }
        }

    }

    /**
     * The close event is tracked here rather than on back press, so it also fires when
     * `onPaySuccess` finishes the page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics.trackEventNameOnly("S_Close_Buy_Page");
        PrivilegeItem.release();
    }

    /**
     * The header is refreshed on every resume, so login or profile changes made on other screens
     * show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().isLoggedIn()) {
            this.refreshUserInfo();
        }

        // The gradient depends on measured text width, which may change when `refreshUserInfo`
        // sets new text.
        this.applyTitleGradient();
        // The member price is requested again only when the static flag on `WebShowActivity` is
        // set.
        if (WebShowActivity.resumeFlag) {
            this.presenter.requestMemberPrice(UserSession.getInstance().getUserId());
        }

    }

    /**
     * Uses the same position test as `checkPanelVisibility`. When that test would ask for `show ==
     * true`, the bar is made invisible directly instead of being animated.
     */
    @Override
    public void onPause() {
        super.onPause();
        int[] location = new int[2];
        this.binding.tvPayNow.getLocationOnScreen(location);
        if (location[1] + this.binding.layoutBottomPay.getHeight() > this.toolbarThreshold) {
            this.binding.layoutBottomPay.setVisibility(4);
        }

    }

    /**
     * Fills both the top header and the bottom bar with nickname, ID and avatar, then picks one of
     * three layouts from preferences.
     */
    public final void refreshUserInfo() {
        if (UserSession.getInstance().isLoggedIn()) {
            String nick = (String)PrefsUtils.getDefaultValue(AppController.getAppContext(), "nick_name", "");
            this.binding.tvNickName.setText(nick);
            this.binding.tvUserId.setText("ID: " + UserSession.getInstance().getUserId());
            this.binding.tvUserId.setVisibility(0);
            this.binding.tvNickNameBottom.setText(nick);
            this.binding.tvUserIdBottom.setText("ID: " + UserSession.getInstance().getUserId());
        } else {
            this.binding.tvNickName.setText(this.getString(R.string.tip_login_type_unlogin));
            this.binding.tvUserId.setVisibility(8);
        }

        // Missing keys default to false and 0. `use_fuser` takes priority over `subscription`: if
        // it is true, the subscription value is ignored and the price and agreement sections are
        // hidden.
        this.useFuser = (Boolean)PrefsUtils.getDefaultValue(AppController.getAppContext(), "use_fuser", Boolean.FALSE);
        int subscription = (Integer)PrefsUtils.getDefaultValue(AppController.getAppContext(), "subscription", 0);
        if (this.useFuser) {
            this.binding.layoutNormalMember.setVisibility(8);
            this.binding.layoutFuser.setVisibility(0);
            this.binding.tvMemberNumber.setText(this.getString(R.string.tip_number_fuser));
            this.binding.layoutPriceSection.setVisibility(8);
            this.binding.tvPlatformSupport.setVisibility(8);
            this.binding.layoutPayAgreement.setVisibility(8);
        } else if (subscription == 1) {
            this.binding.layoutNormalMember.setVisibility(0);
            this.binding.layoutFuser.setVisibility(8);
            this.binding.tvMemberNumber.setText(this.getString(R.string.tip_number_subscription));
            this.binding.layoutPriceSection.setVisibility(0);
            this.binding.tvPlatformSupport.setVisibility(0);
            this.binding.layoutPayAgreement.setVisibility(0);
        } else {
            this.binding.layoutNormalMember.setVisibility(0);
            this.binding.layoutFuser.setVisibility(8);
            this.binding.tvMemberNumber.setText(this.getString(R.string.tip_number_free));
            this.binding.layoutPriceSection.setVisibility(0);
            this.binding.tvPlatformSupport.setVisibility(0);
            this.binding.layoutPayAgreement.setVisibility(0);
        }

        // The boolean returned by `loadAvatar` decides whether the image or the letter fallback is
        // shown. The top and bottom avatars are decided separately.
        boolean vipLoaded = AppController.getApplication().loadAvatar(this.binding.ivAvatar);
        this.binding.ivAvatar.setVisibility(vipLoaded ? 0 : 4);
        this.binding.tvAvatarLetter.setVisibility(vipLoaded ? 4 : 0);
        boolean mainLoaded = AppController.getApplication().loadAvatar(this.binding.ivAvatarBottom);
        this.binding.ivAvatarBottom.setVisibility(mainLoaded ? 0 : 4);
        this.binding.tvAvatarLetterBottom.setVisibility(mainLoaded ? 4 : 0);
        String nickName = (String)PrefsUtils.getDefaultValue(AppController.getAppContext(), "nick_name", "");
        // The letter is the upper-cased first character of the nickname. With an empty nickname,
        // the letter views keep their previous text.
        if (!TextUtils.isEmpty(nickName) && nickName.length() > 0) {
            this.binding.tvAvatarLetter.setText(nickName.substring(0, 1).toUpperCase());
            this.binding.tvAvatarLetterBottom.setText(nickName.substring(0, 1).toUpperCase());
        }
    }

    /**
     * Parses the cache file written by `writeActivityCache`; the field names in the two methods
     * must stay in step. Entries are appended without clearing `activities`, so this relies on
     * running once, on the fresh list from `initViews`.
     */
    public final void readActivityCache() {
        String cachePath = FileUtils.getActivityCachePath();
        File file = new File(cachePath);
        // If there is no cache file, nothing is shown until a network callback rebuilds the list.
        if (file.exists()) {
            try {
                byte[] bytes = FileUtils.readBytes(file);
                JSONArray array = JSON.parseArray(new String(bytes));

                for(int i = 0; i < array.size(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    // Null entries in the array are skipped.
                    if (object != null) {
                        EDActivities activity = new EDActivities();
                        activity.setOrder(object.getInteger("order"));
                        activity.setNormalPrice(object.getFloat("normalPrice"));
                        activity.setNormalMonth(object.getInteger("normalMonth"));
                        activity.setTitle(object.getString("title"));
                        activity.setType(object.getInteger("type"));
                        activity.setActivityPrice(object.getFloat("activityPrice"));
                        activity.setActivityMonth(object.getInteger("activityMonth"));
                        activity.setUnitPrice(object.getFloat("unitPrice"));
                        activity.setDescription(object.getString("description"));
                        activity.setDescriptionColor(object.getString("descriptionColor"));
                        activity.setShowPrice(object.getString("showPrice"));
                        this.activities.add(activity);
                    }
                }

                // Passes `isFirstBuild` as false. If this creates the adapter, the list height
                // jumps to full size with a 0 ms animation.
                this.rebuildActivityList(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Overwrites the whole cache file with the current `activities`, using the same keys that
     * `readActivityCache` reads.
     */
    public final void writeActivityCache() {
        String cachePath = FileUtils.getActivityCachePath();
        File file = new File(cachePath);
        JSONArray array = new JSONArray();

        for(int i = 0; i < this.activities.size(); ++i) {
            EDActivities activity = (EDActivities)this.activities.get(i);
            JSONObject object = new JSONObject();
            object.put("order", activity.getOrder());
            object.put("normalPrice", activity.getNormalPrice());
            object.put("normalMonth", activity.getNormalMonth());
            object.put("title", activity.getTitle());
            object.put("type", activity.getType());
            object.put("activityPrice", activity.getActivityPrice());
            object.put("activityMonth", activity.getActivityMonth());
            object.put("unitPrice", activity.getUnitPrice());
            object.put("description", activity.getDescription());
            object.put("descriptionColor", activity.getDescriptionColor());
            object.put("showPrice", activity.getShowPrice());
            array.add(object);
        }

        try {
            FileUtils.writeBytes(file, array.toJSONString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posting waits for measurement, so each gradient spans the view's measured width. All three
     * views use the same two color stops at 0 and 1.
     */
    public final void applyTitleGradient() {
        this.binding.tvVipTitle.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.applyTextGradient(UnlockActivity.this.binding.tvVipTitle, new int[]{Color.parseColor("#FFDFAF"), Color.parseColor("#D4A661")}, new float[]{0.0F, 1.0F}, false, UnlockActivity.this.binding.tvVipTitle.getMeasuredWidth());
                ViewUtils.applyTextGradient(UnlockActivity.this.binding.tvNickName, new int[]{Color.parseColor("#FFDFAF"), Color.parseColor("#D4A661")}, new float[]{0.0F, 1.0F}, false, UnlockActivity.this.binding.tvNickName.getMeasuredWidth());
                ViewUtils.applyTextGradient(UnlockActivity.this.binding.tvUserId, new int[]{Color.parseColor("#FFDFAF"), Color.parseColor("#D4A661")}, new float[]{0.0F, 1.0F}, false, UnlockActivity.this.binding.tvUserId.getMeasuredWidth());
            }
        });
    }

    /**
     * Sets the plan used by the pay click and writes the pay text, currency sign and price into
     * both pay buttons. The activity price is used when its absolute value exceeds 1e-4; for
     * example, 0.0 shows the normal price and 48.0 shows the activity price. Called from both card
     * binding and card clicks.
     */
    public void showSelectedPrice(EDActivities activity) {
        this.selectedActivity = activity;
        this.binding.tvPayNow.setText(this.getString(R.string.tip_pay_now) + "\u00a5" + (Math.abs(activity.getActivityPrice()) > 1.0E-4 ? activity.getActivityPriceText() : activity.getNormalPriceText()));
        this.binding.tvPayNowBottom.setText(this.getString(R.string.tip_pay_now) + "\u00a5" + (Math.abs(activity.getActivityPrice()) > 1.0E-4 ? activity.getActivityPriceText() : activity.getNormalPriceText()));
    }

    /**
     * The ViewPager2 holds two empty fragments and only drives the tab strip. The content change
     * happens in `onPageSelected`, which sets `platformType` and rebuilds the privileges and the
     * plan list.
     */
    public final void setupTabs() {
        this.binding.tabLayout.setNormalTextSize(16);
        this.binding.tabLayout.setSelectTextSize(16);
        this.binding.tabLayout.setSelectColor(this.getResources().getColor(R.color.fill_color_ffffff));
        this.binding.tabLayout.setLineColors(new int[]{Color.parseColor("#CBA66F"), Color.parseColor("#B98738")});
        this.binding.tabLayout.setNormalColor(Color.parseColor("#99ffffff"));
        this.binding.tabLayout.setViewPager2(this.binding.viewPager);
        this.binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return new Fragment();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        this.binding.tabLayout.setPageSelectTagListener(new DachshundTabLayout.OnPageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 is the mobile tab and any other page is all-platform. Each rebuild
                // restores that tab's saved selection through `computeDefaultIndex`.
                if (position == 0) {
                    UnlockActivity.this.platformType = 0;
                    UnlockActivity.this.rebuildPrivilegeGrid();
                    UnlockActivity.this.rebuildActivityList(false);
                    UnlockActivity.this.binding.tvPlatformSupport.setText(UnlockActivity.this.getString(R.string.tip_platform_support_mobile));
                } else {
                    UnlockActivity.this.platformType = 1;
                    UnlockActivity.this.rebuildPrivilegeGrid();
                    UnlockActivity.this.rebuildActivityList(false);
                    UnlockActivity.this.binding.tvPlatformSupport.setText(UnlockActivity.this.getString(R.string.tip_platform_support_all));
                }

            }

            @Override
            public void onPageUnselected(int position) {
            }
        });
        (new com.google.android.material.tabs.TabLayoutMediator(this.binding.tabLayout, this.binding.viewPager, new com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Tab titles follow the same order: position 0 is mobile and position 1 is all
                // platforms.
                tab.setText(UnlockActivity.this.getString(position == 0 ? R.string.tip_type_mobile : R.string.tip_type_all_platform));
            }
        })).attach();
        // Opens on the all-platform page, matching the initial `platformType` of 1.
        this.binding.viewPager.setCurrentItem(1);
    }

    /**
     * `shouldShow` is true while the pay button plus the bar height still reaches below the
     * threshold. For example, with a 240 px threshold and a 402 px bar, a button at y 100 gives
     * 502, so `show` is true and the bar hides. With the button at y -300 the sum is 102, so
     * `show` is false and the bar slides in.
     */
    public final void checkPanelVisibility() {
        int[] location = new int[2];
        this.binding.tvPayNow.getLocationOnScreen(location);
        boolean shouldShow = location[1] + this.binding.layoutBottomPay.getHeight() > this.toolbarThreshold;
        this.animatePanel(shouldShow);
    }

    // While the pay button is still on screen (show == true) the floating pay bar slides down and hides
    public final void animatePanel(final boolean show) {
        // A call is ignored while animating, in fuser mode, or when the state is unchanged. A
        // change that arrives mid-animation is dropped and is only seen again on the next scroll.
        if (!this.isAnimating && !this.useFuser && this.isPanelShown != show) {
            this.isPanelShown = show;
            // The bar travels 134 dp between its on-screen and off-screen tops.
            int panelHeight = DisplayUtils.dp2px(this, 134.0F);
            // For example, with a 2000 px screen and a 402 px travel, `show` animates the top from
            // 1598 to 2000 (off screen) and hide animates it from 2000 to 1598.
            final int start = show ? this.screenHeight - panelHeight : this.screenHeight;
            final int end = show ? this.screenHeight : this.screenHeight - panelHeight;
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{start, end});
            animator.setDuration(300L);
            animator.setInterpolator(show ? new AccelerateDecelerateInterpolator() : new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer)animation.getAnimatedValue();
                    UnlockActivity.this.binding.layoutBottomPay.layout(UnlockActivity.this.binding.layoutBottomPay.getLeft(), value, UnlockActivity.this.binding.layoutBottomPay.getRight(), value + UnlockActivity.this.binding.layoutBottomPay.getHeight());
                    // The bar is made visible on each frame, since `onPause` or the end of an
                    // earlier show animation may have left it invisible.
                    if (UnlockActivity.this.binding.layoutBottomPay.getVisibility() != 0) {
                        UnlockActivity.this.binding.layoutBottomPay.setVisibility(0);
                    }

                    // The flag is cleared on the frame whose value equals `end`, which is the
                    // final frame of a ValueAnimator.
                    if (value == end) {
                        UnlockActivity.this.isAnimating = false;
                    }

                    // Once the bar has slid fully below the screen, it is also made invisible.
                    if (show && value == end) {
                        UnlockActivity.this.binding.layoutBottomPay.setVisibility(4);
                    }

                }
            });
            this.isAnimating = true;
            animator.start();
        }
    }

    /**
     * Grows the list from 0 to one card row: card width (screen width minus 64 dp, divided by 3)
     * times 1.14, plus 16 dp. For example, a 1080 px screen at density 3 gives (1080-192)/3 = 296,
     * then 296 × 1.14 = 337.44, plus 48 = 385 px. A duration of 0 makes the jump immediate.
     */
    public final void animateListHeight(int duration) {
        int targetHeight = (int)((float)((AppUtils.getScreenWidth(this) - DisplayUtils.dp2px(AppController.getAppContext(), 64.0F)) / 3) * 1.14F + (float)DisplayUtils.dp2px(AppController.getAppContext(), 16.0F));
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{0, targetHeight});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer)animation.getAnimatedValue();
                UnlockActivity.this.binding.rvUnlockPrice.getLayoutParams().height = height;
                UnlockActivity.this.binding.rvUnlockPrice.requestLayout();
                // On the frame that reaches full height, a full refresh is posted so the cards
                // bind against the final list size.
                if (targetHeight <= height) {
                    UnlockActivity.this.binding.rvUnlockPrice.post(new Runnable() {
                        @Override
                        public void run() {
                            UnlockActivity.this.activityAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        });
        animator.setDuration((long)duration);
        animator.start();
    }

    /**
     * Rebuilds the tab's subset of plans. The adapter and layout manager are created once; later
     * calls only recompute the selection and refresh. The spacing decoration is replaced every
     * time, because it stores the item count.
     */
    public final void rebuildActivityList(boolean isFirstBuild) {
        this.visibleActivities.clear();

        int size;
        // Mobile tab keeps the mobile plans and type 15, the all-platform tab keeps the rest
        for(size = 0; size < this.activities.size(); ++size) {
            // Mobile membership is decided by the plan title equalling a fixed string or by type
            // 15, and the all-platform branch is the exact complement. A plan is therefore shown
            // on exactly one tab.
            if (this.platformType == 0 && (((EDActivities)this.activities.get(size)).getTitle().equals("\u79fb\u52a8\u7aef") || ((EDActivities)this.activities.get(size)).getType() == 15)) {
                this.visibleActivities.add(this.activities.get(size));
            } else if (this.platformType == 1 && !((EDActivities)this.activities.get(size)).getTitle().equals("\u79fb\u52a8\u7aef") && ((EDActivities)this.activities.get(size)).getType() != 15) {
                this.visibleActivities.add(this.activities.get(size));
            }
        }

        // Offsets are in the order left, top, right, bottom, as `SpacingItemDecoration` reads
        // them: 16 dp at the sides and 0 at the top and bottom.
        int[] padding = new int[]{DisplayUtils.dp2px(AppController.getAppContext(), 16.0F), 0, DisplayUtils.dp2px(AppController.getAppContext(), 16.0F), 0};
        if (this.activityAdapter == null) {
            this.activityAdapter = new UnlockActivity.ActivityAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            // Orientation 0 lays the cards out horizontally.
            layoutManager.setOrientation(0);
            this.binding.rvUnlockPrice.setLayoutManager(layoutManager);
            // The selection is computed before `setAdapter`, so the first bind highlights the
            // right card and pushes its price into the pay buttons.
            this.activityAdapter.computeDefaultIndex();
            this.binding.rvUnlockPrice.setAdapter(this.activityAdapter);

            // Earlier decorations are removed before a new one is added, so the offsets do not
            // stack up on every rebuild.
            for(size = 0; size < this.binding.rvUnlockPrice.getItemDecorationCount(); ++size) {
                this.binding.rvUnlockPrice.removeItemDecorationAt(size);
            }

            this.binding.rvUnlockPrice.addItemDecoration(new UnlockActivity.SpacingItemDecoration(padding, this.visibleActivities.size()));
            // Only the first adapter creation animates the height: 600 ms when `isFirstBuild` is
            // true, otherwise 0 ms.
            this.animateListHeight(isFirstBuild ? 600 : 0);
        } else {
            // The selection is recomputed because the tab or the plan list may have changed, and
            // the old index may be out of range.
            this.activityAdapter.computeDefaultIndex();
            this.activityAdapter.notifyDataSetChanged();

            for(size = 0; size < this.binding.rvUnlockPrice.getItemDecorationCount(); ++size) {
                this.binding.rvUnlockPrice.removeItemDecorationAt(size);
            }

            this.binding.rvUnlockPrice.addItemDecoration(new UnlockActivity.SpacingItemDecoration(padding, this.visibleActivities.size()));
        }

    }

    /**
     * Refills the shared list with the all-platform privileges when `platformType` is 1, otherwise
     * the mobile ones. The 4-column grid is created on the first call only; later calls just
     * notify the adapter.
     */
    public final void rebuildPrivilegeGrid() {
        this.privileges.clear();
        this.privileges.addAll(this.platformType == 1 ? PrivilegeItem.getAllPlatformPrivileges() : PrivilegeItem.getMobilePrivileges());
        if (this.privilegeAdapter == null) {
            this.privilegeAdapter = new UnlockActivity.PrivilegeAdapter();
            this.binding.rvPrivilege.setAdapter(this.privilegeAdapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
            this.binding.rvPrivilege.setLayoutManager(gridLayoutManager);
        } else {
            this.privilegeAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDiscountLoaded(DiscountEvent event) {
        // Applies the discount to the first plan whose type matches and whose normal price differs
        // from the event price, then stops. For example, a plan of type 3 priced 68 with an event
        // price of 48 gets an activity price of 48. An event price equal to the normal price
        // changes nothing.
        if (event.isSuccess()) {
            for(int i = 0; i < this.activities.size(); ++i) {
                if (((EDActivities)this.activities.get(i)).getType() == event.getType() && ((EDActivities)this.activities.get(i)).getNormalPrice() != event.getPrice()) {
                    ((EDActivities)this.activities.get(i)).setActivityPrice(event.getPrice());
                    // The rebuild is posted to the list's queue, so it runs on the UI thread after
                    // the current work.
                    this.binding.rvUnlockPrice.post(new Runnable() {
                        @Override
                        public void run() {
                            UnlockActivity.this.rebuildActivityList(false);
                        }
                    });
                    break;
                }
            }
        }

    }

    @Override
    public void onPriceChanged(PriceChangedEvent event) {
    }

    @Override
    public void onVipStateChanged(VipStateEvent event) {
        // Replaces the plan list with the server's list and then asks for activity prices. The
        // list is not redrawn here; a later callback rebuilds it.
        if (event != null && event.getActivities() != null) {
            this.activities.clear();
            this.activities.addAll(event.getActivities());
            if (this.presenter != null) {
                this.presenter.requestActivityPrice(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
            }

        }
    }

    @Override
    public void onPaySuccess() {
        // Observes the pay-success channel with this activity as the lifecycle owner, and finishes
        // the page when true is posted. Each call adds another observer.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_pay_success", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bannerCurrentItem) {
                if (bannerCurrentItem) {
                    UnlockActivity.this.finish();
                }

            }
        });
    }

    @Override
    public void onOrderCreated(OrderCreatedEvent event) {
    }

    @Override
    public void onGenderChanged(GenderChangedEvent event) {
    }

    @Override
    public void onBirthdayChanged(BirthdayChangedEvent event) {
    }

    @Override
    public void onPhoneChanged(PhoneChangedEvent event) {
    }

    @Override
    public void onRegionChanged(RegionChangedEvent event) {
    }

    @Override
    public void onEmailChanged(EmailChangedEvent event) {
    }

    @Override
    public void onDataChanged(DataChangedEvent event) {
    }

    @Override
    public void onError(ErrorEvent event) {
        // Errors are handed to the shared dialog helper; the page state is left unchanged.
        ErrorDialogHelper.handle(this, event);
    }

    @Override
    public void onProductChanged(ProductChangedEvent event) {
    }

    @Override
    public void onOrderStatus(OrderStatusEvent event) {
    }

    @Override
    public void onAccountStatusChanged(AccountStatusEvent event) {
    }

    @Override
    public void onLoginChanged(LoginChangedEvent event) {
    }

    @Override
    public void onLoginResult(LoginResultEvent event) {
    }

    @Override
    public void onBind(BindEvent event) {
    }

    @Override
    public void onInvoiceUpdate(InvoiceUpdateEvent event) {
        // The work is moved to the UI thread because it rebuilds the list and touches views.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.isSuccess()) {
                    // The last stored real price defaults to the event price when the preference
                    // is absent, in which case no activity price is set below.
                    float lastPrice = (Float) PrefsUtils.getDefaultValue(AppController.getAppContext(), "member_activity_last_realprice", event.getPrice());
                    // Only a shown event of type 14 adds the lifetime plan; other successful
                    // events just rebuild the list.
                    if (event.isShow() && event.getType() == 14) {
                        EDActivities activity = new EDActivities();
                        activity.setType(event.getType());
                        activity.setTitle(AppController.getLocalizedString(R.string.tip_all_platform_title));
                        activity.setNormalPrice(event.getPrice());
                        // The activity price is set only when the stored price differs. For
                        // example, an event price of 298 with a stored 198 gives normal 298 and
                        // activity 198, and the card shows a discount badge.
                        if (lastPrice != event.getPrice()) {
                            activity.setActivityPrice(lastPrice);
                        }

                        // Works on a copy so the removal does not touch the live list during the
                        // loop. The copy is then swapped in whole.
                        List<EDActivities> activities1 = new ArrayList(UnlockActivity.this.activities);

                        // The lifetime plan takes over the title of a type 18 entry and replaces it
                        for(int i = 0; i < activities1.size(); ++i) {
                            if (((EDActivities)activities1.get(i)).getType() == 18) {
                                activity.setTitle(((EDActivities)activities1.get(i)).getTitle());
                                activities1.remove(i);
                                break;
                            }
                        }

                        // The lifetime plan is appended, so it lands after all other plans on its
                        // tab.
                        activities1.add(activity);
                        UnlockActivity.this.activities.clear();
                        UnlockActivity.this.activities.addAll(activities1);
                        UnlockActivity.this.rebuildActivityList(true);
                        // The cache is saved after the merge, so the next launch shows the
                        // lifetime plan before the network answers.
                        UnlockActivity.this.writeActivityCache();
                    } else {
                        UnlockActivity.this.rebuildActivityList(true);
                    }

                    // One discount request is sent per plan type. Incoming discounts are matched
                    // to plans by type in `onDiscountLoaded`.
                    for(int i = 0; i < UnlockActivity.this.activities.size(); ++i) {
                        UnlockActivity.this.presenter.requestDiscount(UserSession.getInstance().getUserId(), ((EDActivities)UnlockActivity.this.activities.get(i)).getType());
                    }
                } else {
                    // On failure the current plans, such as those from the cache, are still drawn
                    // with the first-build height animation.
                    UnlockActivity.this.rebuildActivityList(true);
                }

            }
        });
    }

    @Override
    public void onErrorEvent(ErrorNoticeEvent event) {
    }

    @Override
    public void onCodeSent(CodeSentEvent event) {
    }

    @Override
    public void onErrorMessage(ErrorMessageEvent event) {
    }

    @Override
    public void onSessionChanged(SessionChangedEvent event) {
    }

    @Override
    public void onMemberInfoUpdate(MemberInfoEvent event) {
    }

    @Override
    public void onAvatarChanged(AvatarChangedEvent event) {
    }

    @Override
    public void onCouponUsed(CouponUsedEvent event) {
    }

    @Override
    public void onCoupons(CouponsEvent event) {
    }

    @Override
    public void onBalanceChanged(BalanceChangedEvent event) {
    }

    @Override
    public void onRenewNotice(RenewNoticeEvent event) {
    }

    @Override
    public void onCancel(CancelEvent event) {
    }

    @Override
    public void onLoginEvent(LoginEvent event) {
    }

    /**
     * Binds each privilege's icon and title by position from the shared `privileges` list, which
     * `rebuildPrivilegeGrid` refills.
     */
    public class PrivilegeAdapter extends RecyclerView.Adapter<UnlockActivity.PrivilegeAdapter.PrivilegeViewHolder> {

        @Override
        public UnlockActivity.PrivilegeAdapter.PrivilegeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UnlockActivity.PrivilegeAdapter.PrivilegeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_privilige, parent, false));
        }

        @Override
        public void onBindViewHolder(UnlockActivity.PrivilegeAdapter.PrivilegeViewHolder holder, int position) {
            holder.icon.setImageResource(((PrivilegeItem)UnlockActivity.this.privileges.get(position)).getIconRes());
            holder.label.setText(((PrivilegeItem)UnlockActivity.this.privileges.get(position)).getTitle());
        }

        @Override
        public int getItemCount() {
            return UnlockActivity.this.privileges.size();
        }

        public class PrivilegeViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView label;

            public PrivilegeViewHolder(View itemView) {
                super(itemView);
                this.icon = (ImageView)itemView.findViewById(R.id.iv_privilege_simple);
                this.label = (TextView)itemView.findViewById(R.id.tv_privilege_simple);
            }
        }
    }

    /**
     * Gives every card the left offset and only the last card the right offset, so the row ends
     * with the same margin it starts with. The item count is fixed at construction, so the
     * decoration has to be replaced whenever the list size changes.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        public final int[] offsets;
        public final int itemCount;

        public SpacingItemDecoration(int[] padding, int itemCount) {
            this.offsets = padding;
            this.itemCount = itemCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = this.offsets[0];
            int itemPosition = parent.getChildAdapterPosition(view);
            // `itemCount - 1` is the last position. For example, with 3 plans only position 2 gets
            // the right offset.
            if (itemPosition == this.itemCount - 1) {
                outRect.right = this.offsets[2];
            } else {
                outRect.right = 0;
            }

            outRect.top = this.offsets[1];
            outRect.bottom = this.offsets[3];
        }
    }

    /**
     * `selectedIndex` is a position in `visibleActivities`, not in `activities`.
     */
    public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {
        public int selectedIndex = 0;
        public int itemWidth;

        ActivityAdapter() {
            // Fits three cards across the screen minus 64 dp, then subtracts 7 dp from each. For
            // example, a 1080 px screen at density 3 gives (1080-192)/3 - 21 = 275 px.
            this.itemWidth = (AppUtils.getScreenWidth(UnlockActivity.this) - DisplayUtils.dp2px(AppController.getAppContext(), 64.0F)) / 3 - DisplayUtils.dp2px(AppController.getAppContext(), 7.0F);
        }

        @Override
        public ActivityAdapter.ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActivityAdapter.ActivityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unlock, parent, false));
        }

        @Override
        public void onBindViewHolder(ActivityAdapter.ActivityViewHolder holder, int position) {
            // The cast assumes the price background sits inside a ConstraintLayout. When no params
            // exist yet, new ones are created at the card size.
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.priceBackground.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ConstraintLayout.LayoutParams(this.itemWidth, (int) ((float) this.itemWidth * 1.14F));
            } else {
                layoutParams.width = this.itemWidth;
                // Height is width × 1.14, truncated; for example, 275 px gives 313 px.
                layoutParams.height = (int) ((float) this.itemWidth * 1.14F);
            }

            holder.priceBackground.setLayoutParams(layoutParams);
            EDActivities activity = (EDActivities) UnlockActivity.this.visibleActivities.get(position);
            // Type 14 is the lifetime card, which uses fixed labels. The discount badge appears
            // only when an activity price above 0 is set, and the normal price text is shown in
            // both cases.
            if (activity.getType() == 14) {
                holder.priceMonthText.setText("\u7ec8\u8eab\u4f1a\u5458");
                if (activity.getActivityPrice() > 0.0F) {
                    holder.priceMoneyText.setText(activity.getNormalPriceText());
                    holder.everyMonthMoneyText.setText("\u66f4\u591a\u6743\u76ca");
                    holder.discountBadge.setVisibility(0);
                    holder.discountMonthText.setVisibility(0);
                    holder.discountMonthText.setText("\u4f18\u60e0");
                } else {
                    holder.priceMoneyText.setText(activity.getNormalPriceText());
                    holder.everyMonthMoneyText.setText("\u66f4\u591a\u6743\u76ca");
                    holder.discountBadge.setVisibility(8);
                    holder.discountMonthText.setVisibility(8);
                }
            } else {
                // For other types: discount type 0 shows plain price texts, type 1 adds the badge
                // with fixed text, and types 2 and 3 add the badge with the gift months.
                switch (activity.getDiscountType()) {
                    case 0:
                        holder.priceMonthText.setText(activity.getNormalMonth() + "\u4e2a\u6708VIP");
                        holder.priceMoneyText.setText(activity.getNormalPriceText());
                        holder.everyMonthMoneyText.setText("\u5355\u6708\u4ec5\u00a5" + activity.getUnitPriceText());
                        holder.discountBadge.setVisibility(8);
                        holder.discountMonthText.setVisibility(8);
                        break;
                    case 1:
                        holder.priceMonthText.setText(activity.getNormalMonth() + "\u4e2a\u6708VIP");
                        holder.priceMoneyText.setText(activity.getNormalPriceText());
                        holder.everyMonthMoneyText.setText("\u5355\u6708\u4ec5\u00a5" + activity.getUnitPriceText());
                        holder.discountBadge.setVisibility(0);
                        holder.discountMonthText.setVisibility(0);
                        holder.discountMonthText.setText("\u4f18\u60e0");
                        break;
                    case 2:
                    case 3:
                        holder.priceMonthText.setText(activity.getNormalMonth() + "\u4e2a\u6708VIP");
                        holder.priceMoneyText.setText(activity.getNormalPriceText());
                        holder.everyMonthMoneyText.setText("\u5355\u6708\u4ec5\u00a5" + activity.getUnitPriceText());
                        holder.discountBadge.setVisibility(0);
                        holder.discountMonthText.setVisibility(0);
                        // Gift months are `activityMonth - normalMonth`; for example, 15 and 12
                        // give 3.
                        int giftMonth = activity.getActivityMonth() - activity.getNormalMonth();
                        holder.discountMonthText.setText("\u9001" + MonthFormatter.format(giftMonth) + "\u4e2a\u6708");
                }
            }

            // Binding the selected position also pushes its price into the pay buttons. This is
            // how the price appears after each rebuild without a click.
            holder.priceBackground.setSelected(this.selectedIndex == position);
            if (this.selectedIndex == position) {
                UnlockActivity.this.showSelectedPrice(activity);
            }

        }

        @Override
        public void onBindViewHolder(ActivityAdapter.ActivityViewHolder holder, int position, List<Object> payloads) {
            // With no payload, the full bind runs through `super`, which calls the two-argument
            // `onBindViewHolder`.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // The click handler sends a Boolean payload, so only the selected state is redrawn
                // and `showSelectedPrice` is not re-run.
                boolean selected = (Boolean)payloads.get(0);
                holder.priceBackground.setSelected(selected);
            }
        }

        @Override
        public int getItemCount() {
            return UnlockActivity.this.visibleActivities.size();
        }

        // Restores the last pick of the current tab, else preselects the middle plan when there are three or more
        public void computeDefaultIndex() {
            // For example, 5 plans with no prior pick select 1 and 2 plans select 0. A saved 4 on
            // a tab with 3 plans is clamped to 2, and an empty list ends at -1.
            this.selectedIndex = UnlockActivity.this.platformType == 0 ? UnlockActivity.this.selectedMobileIndex : UnlockActivity.this.selectedAllIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = UnlockActivity.this.visibleActivities.size() >= 3 ? 1 : 0;
            }

            if (this.selectedIndex >= UnlockActivity.this.visibleActivities.size()) {
                this.selectedIndex = UnlockActivity.this.visibleActivities.size() - 1;
            }

        }

        public class ActivityViewHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView discountBadge;
            public TextView discountMonthText;
            public TextView priceMonthText;
            public TextView priceMoneyText;
            public TextView everyMonthMoneyText;
            public ConstraintLayout priceBackground;

            public ActivityViewHolder(View itemView) {
                super(itemView);
                this.priceBackground = (ConstraintLayout) itemView.findViewById(R.id.constraint_price_bg);
                this.discountBadge = (AppCompatImageView) itemView.findViewById(R.id.iv_unlock_discount_month_bg);
                this.discountMonthText = (TextView) itemView.findViewById(R.id.tv_unlock_discount_month);
                this.priceMonthText = (TextView) itemView.findViewById(R.id.tv_price_month);
                this.priceMoneyText = (TextView) itemView.findViewById(R.id.tv_price_money);
                this.everyMonthMoneyText = (TextView) itemView.findViewById(R.id.tv_every_month_money);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Reads the holder's current adapter position at the moment of the click,
                        // not the position it had when bound.
                        int adapterPosition = ActivityAdapter.ActivityViewHolder.this.getAdapterPosition();
                        if (adapterPosition != ActivityAdapter.this.selectedIndex) {
                            // The new and old rows each get a payload-only change, so just their
                            // selection backgrounds redraw. While `selectedIndex` is -1, for
                            // example after an empty list, no rows are notified.
                            if (ActivityAdapter.this.selectedIndex != -1) {
                                ActivityAdapter.this.notifyItemChanged(adapterPosition, true);
                                ActivityAdapter.this.notifyItemChanged(ActivityAdapter.this.selectedIndex, false);
                            }

                            ActivityAdapter.this.selectedIndex = adapterPosition;
                            // The pick is stored per tab, so switching tabs and back restores it
                            // through `computeDefaultIndex`.
                            if (UnlockActivity.this.platformType == 0) {
                                UnlockActivity.this.selectedMobileIndex = adapterPosition;
                            } else {
                                UnlockActivity.this.selectedAllIndex = adapterPosition;
                            }

                            // Updates `selectedActivity` and both pay-button texts to the tapped
                            // plan.
                            UnlockActivity.this.showSelectedPrice((EDActivities) UnlockActivity.this.visibleActivities.get(adapterPosition));
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }
}
