/*
 * Shows the user's coupons on a two-page pager, available and unavailable, and lets the user
 * redeem a card code. Each onResume builds a fresh pay presenter and asks it for both lists. Its
 * callbacks split each result by isAvailable, switch to the UI thread and pass the lists to the
 * matching setter, which relabels the tab with a count and feeds the page fragment. Tab taps and
 * page swipes both go through updateTabColors, so the highlighted tab follows the current page.
 * Redemption goes through the presenter, which answers in onExchangeCoupon with a dialog or a
 * toast.
 */
package com.melnoro.mindmaster.view.app_view.mine.coupon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melnoro.edbean.data.Discount;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;

import shared.core.feature.mvp.pay.PayCallback;
import shared.core.feature.mvp.pay.PayPresenter;
import shared.core.feature.mvp.pay.PayPresenterImpl;
import common.app.logic.manager.app.AnalyticsHelper;
import account.password.ui.UserSession;
import app.ui.dialog.PasswordDialog;
import lib.app.client.ui.module.page.discount.DiscountFragment;
import app.coupon.OnDiscountClickListener;
import lib.app.client.ui.module.page.discount.ShareDiscountDialog;
import shared.core.model.pay.BalanceEvent;
import shared.core.model.pay.CouponEvent;
import shared.core.model.pay.CouponUsedEvent;
import shared.core.model.pay.DiscountResponse;
import shared.core.model.pay.InvoiceEvent;
import shared.core.model.pay.LoginEvent;
import shared.core.model.pay.MemberInfoEvent;
import shared.core.model.pay.PayOrderResponse;
import lib.app.model.result.PayResultEvent;
import shared.core.model.pay.PayStatusEvent;
import shared.core.model.pay.PriceEvent;
import shared.core.model.pay.ProductEvent;
import shared.core.model.pay.RenewEvent;
import lib.app.util.PermissionUtils;
import shared.mind.util.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 优惠券界面
 * </pre>
 */
public class DiscountActivity extends EDBaseActivity implements PayCallback, View.OnClickListener {

    /**
     * Page titles by position: index 0 is the available page and 1 the unavailable page. This
     * matches the order in which onCreate adds the fragments, so getPageTitle accepts only 0 or 1.
     */
    public static int[] tabTitleRes = {R.string.tip_available_coupon, R.string.tip_unavailable_coupon};
    public List<Fragment> fragments;
    public DiscountPagerAdapter pagerAdapter;
    public NoScrollViewPager viewPager;
    public TextView availableTab;
    public TextView unavailableTab;
    public TextView exchangeButton;

    /**
     * Replaced on every onResume, so it is null until the first resume; the exchange button relies
     * on it being set by then.
     */
    public PayPresenter presenter;
    public AppCompatImageView backButton;
    public EditText cardCouponInput;
    public DiscountFragment availableFragment;
    public DiscountFragment unavailableFragment;
    public OnDiscountClickListener listener;
    /**
     * Set together with selectedIndex and shareText each time a shareable coupon is tapped: the
     * last tapped coupon, its list position and the text put in the share dialog.
     */
    public Discount selectedDiscount;
    public int selectedIndex;
    public String shareText;
    /**
     * Page to open on, read from the "pageIndex" extra; it falls back to 0, the available page,
     * when the extra is absent.
     */
    public int initialPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_discount);
        setStatusBarColor(getResources().getColor(R.color.fill_color_ffffff), true);

        exchangeButton = findViewById(R.id.tv_exchange_card_coupon);
        cardCouponInput = findViewById(R.id.et_card_coupon);
        availableTab = findViewById(R.id.tv_available);
        unavailableTab = findViewById(R.id.tv_unavailable);
        viewPager = findViewById(R.id.viewpager_discount);
        backButton = findViewById(R.id.iv_back);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);

        // After the activity is recreated, the fragment manager restores DiscountFragments from
        // saved state. Removing them first, synchronously through commitNow, lets the pager attach
        // the new instances created below, which carry the click listener and receive data,
        // instead of reattaching restored copies that do not.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> oldFragments = fragmentManager.getFragments();
        for (final Fragment fragment : oldFragments) {
            if (fragment instanceof DiscountFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commitNow();

        List<Discount> datas = new ArrayList<>();
        fragments = new ArrayList<>();

        availableFragment = DiscountFragment.newInstance();
        unavailableFragment = DiscountFragment.newInstance();
        fragments.add(availableFragment);
        fragments.add(unavailableFragment);

        pagerAdapter = new DiscountPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive, so with two pages both fragments stay created and
        // either can receive setData while it is hidden.
        viewPager.setOffscreenPageLimit(1);
        initialPage = getIntent().getIntExtra("pageIndex", 0);
        viewPager.setCurrentItem(initialPage);

        availableTab.setOnClickListener(this);
        unavailableTab.setOnClickListener(this);

        // Shared by both pages. A shareable coupon opens a share dialog whose text is the format
        // string filled with the coupon code and whether its type is 2. Any other coupon opens the
        // router with the coupon source.
        listener = new OnDiscountClickListener() {

            @Override
            public void onDiscountClick(Discount discount, int position) {
                if (discount.isShareable()) {
                    selectedDiscount = discount;
                    selectedIndex = position;
                    shareText = ValidateUtils.format(getString(R.string.tip_share_coupon_format), discount.getCode(),
                            discount.getType() == 2);
                    ShareDiscountDialog shareDiscountDialog = new ShareDiscountDialog(DiscountActivity.this);
                    shareDiscountDialog.setContent(shareText);
                    shareDiscountDialog.show();
                } else {
                    router.open(DiscountActivity.this, AnalyticsHelper.SOURCE_COUPON);
                }
            }
        };
        availableFragment.setOnDiscountClickListener(listener);
        unavailableFragment.setOnDiscountClickListener(listener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabColors(i);
            }
        });

        // The page change listener was added after setCurrentItem(initialPage), so it never saw
        // the starting page; the tabs are coloured for that page here.
        updateTabColors(initialPage);
    }

    /**
     * Position 0 highlights the available tab and greys the other one; any other position
     * highlights the unavailable tab.
     */
    public final void updateTabColors(int i) {
        if (i == 0) {
            availableTab.setTextColor(getResources().getColor(R.color.text_color_default));
            unavailableTab.setTextColor(getResources().getColor(R.color.text_color_ababab));
        } else {
            availableTab.setTextColor(getResources().getColor(R.color.text_color_ababab));
            unavailableTab.setTextColor(getResources().getColor(R.color.text_color_default));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter = new PayPresenterImpl(this);
        // Both requests are made on every resume, so returning to the screen reloads both counts
        // and both lists.
        presenter.requestAvailableDiscounts(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        presenter.requestUnavailableDiscounts(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
    }

    /**
     * Takes the lists split in onAvailableDiscounts and modifies both in place. The tab count
     * covers only the usable coupons, counted before the expired ones are appended. For example,
     * with 4 usable coupons and 2 expired ones, one of them outside the window, the tab reads (4)
     * and the page shows 5 items, usable ones first.
     */
    public final void setAvailableDiscounts(List<Discount> availableDiscounts, List<Discount> overdueDiscounts) {
        if (availableTab != null) {
            availableTab.setText(getString(R.string.tip_available_coupon) + "(" + availableDiscounts.size() + ")");
        }
        // Walks backwards so that removing index i does not shift items still to be checked. A
        // coupon is dropped once its end time lies at least daysToMillis(15) before now.
        for (int i = overdueDiscounts.size() - 1; i >= 0; i--) {
            if ((System.currentTimeMillis() - overdueDiscounts.get(i).getEndTime().getTime()) >= PermissionUtils.daysToMillis(15)) {
                overdueDiscounts.remove(i);
            }
        }
        availableDiscounts.addAll(overdueDiscounts);
        if (availableFragment != null) {
            availableFragment.setData(availableDiscounts);
        }
    }

    /**
     * Same pattern for the unavailable page. The tab title counts only the coupons the event
     * flagged as available, and expired ones still inside the window follow them in the list.
     */
    public final void setUnavailableDiscounts(List<Discount> availableDiscounts, List<Discount> overdueDiscounts) {
        if (unavailableTab != null) {
            unavailableTab.setText(getString(R.string.tip_unavailable_coupon) + "(" + availableDiscounts.size() + ")");
        }
        for (int i = overdueDiscounts.size() - 1; i >= 0; i--) {
            if ((System.currentTimeMillis() - overdueDiscounts.get(i).getEndTime().getTime()) >= PermissionUtils.daysToMillis(15)) {
                overdueDiscounts.remove(i);
            }
        }
        availableDiscounts.addAll(overdueDiscounts);
        if (unavailableFragment != null) {
            unavailableFragment.setData(availableDiscounts);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and does the same cleanup as the back button before
        // finish(): it hides the keyboard and clears focus from the code input.
        hideSoftInput();
        if (null != cardCouponInput) {
            cardCouponInput.clearFocus();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Every path through onClick ends in exactly one trackViewOnClick call, including the
        // early returns below, so each tap is recorded once.
        if (view.getId() == availableTab.getId()) {
            viewPager.setCurrentItem(0);
        } else if (view.getId() == unavailableTab.getId()) {
            viewPager.setCurrentItem(1);
        } else if (view.getId() == backButton.getId()) {
            hideSoftInput();
            if (null != cardCouponInput) {
                cardCouponInput.clearFocus();
            }
            finish();
        } else if (view.getId() == exchangeButton.getId()) {
            // A logged-out user is sent to login and nothing is submitted, and an empty code only
            // shows a toast. Only a logged-in user with non-empty input reaches exchangeCoupon,
            // whose answer arrives in onExchangeCoupon.
            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            String cardCoupon = cardCouponInput.getText().toString();
            if (ValidateUtils.isEmpty(cardCoupon)) {
                showToast(getString(R.string.tip_card_coupon_not_null));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            presenter.exchangeCoupon(UserSession.getInstance().getUserId(), cardCoupon);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onRenew(RenewEvent renewEvent) {
    }

    @Override
    public void onMemberInfo(MemberInfoEvent member) {
    }

    @Override
    public void onDiscountResponse(DiscountResponse discountResponse) {
    }

    @Override
    public void onCouponEvent(CouponEvent couponEvent) {
    }

    /**
     * Feeds the unavailable page. It acts only when the event succeeded with a non-null list;
     * otherwise the page keeps what it had. The split runs on the calling thread, and the setter
     * runs on the UI thread because it touches views.
     */
    @Override
    public void onUnavailableDiscounts(ProductEvent productEvent) {
        if (productEvent.isSuccess() && null != productEvent.getDiscounts()) {
            List<Discount> availableDiscounts = new ArrayList<>();
            List<Discount> overdueDiscounts = new ArrayList<>();
            for (int i = 0; i < productEvent.getDiscounts().size(); i++) {
                if (productEvent.getDiscounts().get(i).isAvailable()) {
                    availableDiscounts.add(productEvent.getDiscounts().get(i));
                } else {
                    overdueDiscounts.add(productEvent.getDiscounts().get(i));
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUnavailableDiscounts(availableDiscounts, overdueDiscounts);
                }
            });
        }
    }

    /**
     * Same split for the available page. Usable and expired coupons go into fresh lists, which
     * setAvailableDiscounts then trims and merges on the UI thread.
     */
    @Override
    public void onAvailableDiscounts(PayStatusEvent payStatusEvent) {
        if (payStatusEvent.isSuccess() && null != payStatusEvent.getDiscounts()) {
            List<Discount> availableDiscounts = new ArrayList<>();
            List<Discount> overdueDiscounts = new ArrayList<>();
            for (int i = 0; i < payStatusEvent.getDiscounts().size(); i++) {
                if (payStatusEvent.getDiscounts().get(i).isAvailable()) {
                    availableDiscounts.add(payStatusEvent.getDiscounts().get(i));
                } else {
                    overdueDiscounts.add(payStatusEvent.getDiscounts().get(i));
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAvailableDiscounts(availableDiscounts, overdueDiscounts);
                }
            });
        }
    }

    @Override
    public void onBalance(BalanceEvent balanceEvent) {
    }

    @Override
    public void onInvoice(InvoiceEvent invoiceEvent) {
    }

    /**
     * On success, shows a confirm dialog with the redeemed coupon info and refreshes the user
     * session. Otherwise the toast text is chosen in this order: the network error tip, the
     * generic error tip when the server message is empty, then the server's own message.
     */
    @Override
    public void onExchangeCoupon(final LoginEvent loginEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginEvent.isSuccess()) {
                    String string = getString(R.string.tip_card_coupon_success);
                    PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(0);
                    tipDetermineFragment.setContent(ValidateUtils.format(string, loginEvent.getCouponInfo()));
                    tipDetermineFragment.setConfirmText(getString(R.string.confirm));
                    tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
                    UserSession.getInstance().refreshUserInfo();
                } else if (loginEvent.isNetworkError()) {
                    showToast(getString(R.string.tip_net_error));
                } else if (TextUtils.isEmpty(loginEvent.getMessage())) {
                    showToast(getString(R.string.tip_card_coupon_error));
                } else {
                    showToast(loginEvent.getMessage());
                }
            }
        });
    }

    @Override
    public void onPayResult(PayResultEvent payResultEvent) {
    }

    @Override
    public void onPayOrder(PayOrderResponse payOrderResponse) {
    }

    @Override
    public void onCouponUsed(CouponUsedEvent couponUsedEvent) {
    }

    @Override
    public void onPrice(PriceEvent priceEvent) {
    }

    /**
     * Serves the shared fragments list, so the page count is 2 and positions map to the same
     * indices as tabTitleRes.
     */
    public class DiscountPagerAdapter extends FragmentPagerAdapter {

        public DiscountPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitleRes[position]);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
