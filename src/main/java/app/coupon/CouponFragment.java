/*
 * Shows the user's coupons in a two-page pager, with available entries on page 0 and unavailable
 * ones on page 1. Each tab title carries a count, and a code field with a button exchanges a
 * coupon through CouponViewModel. initPresenter must set viewModel before onResume or initData use
 * it. onResume requests both lists, and the observers in initData split each answer by isAvailable
 * and pass it to applyAvailableCoupons or applyUnavailableCoupons, which prune old unavailable
 * entries, rewrite a tab count and set the merged list on the shared view model. Taps on a page
 * entry come back through OnDiscountClickListener into shareCoupon.
 */
package app.coupon;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.edbean.data.Discount;
import com.melnoro.mindmasterg.R;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import account.password.ui.UserSession;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.livedata.LiveDataBus;
import app.ui.binding.DiscountFragmentBinding;
import app.ui.dialog.PasswordDialog;
import app.util.DensityUtils;
import app.util.TextUtil;
import app.util.TimeUtils;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * LiveDataBus channel key; an Integer sent on it moves the pager to that page (see
     * bindEvents).
     */
    public static String KEY_PAGE_INDEX = "pageIndex";

    public DiscountFragmentBinding binding;

    /**
     * Page selected when setupViews builds the pager; it defaults to 0, the available page.
     */
    public int startPage;

    /**
     * Read from the showBack argument; it shows the back button, narrows the title margin and lets
     * the back click finish the activity.
     */
    public boolean showBack;
    /**
     * The two page fragments, built on each setupViews call; the adapter hands out these same
     * instances by position.
     */
    public List<Fragment> fragments;
    public CouponPagerAdapter pagerAdapter;

    /**
     * Tab counts; -1 means no list has arrived yet, and the tab text clamps it to 0.
     */
    public int availableCount = -1;
    public int unavailableCount = -1;
    /**
     * Last text passed to the share dialog.
     */
    public String shareContent;

    /**
     * Taken from the activity's ViewModelProvider in initPresenter, so it is shared with anything
     * else in the same activity that asks for CouponViewModel.
     */
    public CouponViewModel viewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments count as false.
        showBack = getArguments() != null && getArguments().getBoolean("showBack");
        binding = DiscountFragmentBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.loadDiscounts();
        viewModel.loadCoupons();
    }

    public void setupViews() {

        binding.backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams titleLayoutParams1 = (ViewGroup.MarginLayoutParams) binding.titleLayout.getLayoutParams();
        if (null != titleLayoutParams1) {
            // 12dp beside the back button, 24dp when the button is hidden.
            titleLayoutParams1.leftMargin = (showBack ? DensityUtils.dpToPx(requireContext(), 12.0F) : DensityUtils.dpToPx(requireContext(), 24.0F));
            binding.titleLayout.setLayoutParams(titleLayoutParams1);

        }
        binding.backButton.setOnClickListener(this);
        binding.titleLayout.setOnClickListener(this);
        binding.exchangeText.setOnClickListener(this);
        binding.couponInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button gets a lighter background while the field is empty and a solid one
                // once it holds text; the click handler still checks for blank input itself.
                binding.exchangeText.setBackgroundResource(TextUtils.isEmpty(editable.toString()) ? R.drawable.bg_round_30_80e2d0 : R.drawable.bg_round_30_00d594);
            }
        });

        // Any CouponListSecondFragment the child manager already holds is removed before new page
        // instances are created, so old pages are not shown beside the new ones.
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        List<Fragment> fragments1 = childFragmentManager.getFragments();
        for (Fragment f : fragments1) {
            if (f instanceof CouponListSecondFragment) {
                fragmentTransaction.remove(f);
            }
        }
        fragmentTransaction.commit();
        ArrayList<CharSequence> titles = new ArrayList<>();

        fragments = new ArrayList<>();
        fragments.add(CouponListSecondFragment.newInstance(0));
        fragments.add(CouponListSecondFragment.newInstance(1));
        pagerAdapter = new CouponPagerAdapter(this);
        binding.discountPager.setAdapter(pagerAdapter);
        // The pager does not keep its own state: the pages it would restore were removed above.
        binding.discountPager.setSaveEnabled(false);
        // Keeps one neighbouring page alive, so with two pages both stay created.
        binding.discountPager.setOffscreenPageLimit(1);
        binding.discountPager.setCurrentItem(startPage);
        binding.discountTabs.setNormalTextSize(16);
        binding.discountTabs.setSelectTextSize(16);
        binding.discountTabs.setSelectColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        binding.discountTabs.setLineColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        binding.discountTabs.setNormalColor(getColorById(R.color.fill_color_000000));
        binding.discountTabs.setViewPager2(binding.discountPager);
        // Tab titles are built here once on attach; the apply methods later rewrite them through
        // getTabAt.
        new TabLayoutMediator(binding.discountTabs, binding.discountPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    // Before any load the count is -1, so the tab reads "(0)".
                    tab.setText(getString(R.string.tip_available_coupon) + "(" + Math.max(availableCount, 0) + ")");
                    tab.setContentDescription(getString(R.string.tip_available_coupon));
                } else {
                    tab.setText(getString(R.string.tip_unavailable_coupon) + "(" + Math.max(unavailableCount, 0) + ")");
                    tab.setContentDescription(getString(R.string.tip_unavailable_coupon));
                }
            }
        }).attach();
        ((CouponListSecondFragment) fragments.get(0)).setSelectListener(new OnDiscountClickListener() {
            @Override
            public void onDiscountClick(Discount discount, int index) {
                shareCoupon(discount, index);
            }
        });
        ((CouponListSecondFragment) fragments.get(1)).setSelectListener(new OnDiscountClickListener() {
            @Override
            public void onDiscountClick(Discount discount, int index) {
                shareCoupon(discount, index);
            }
        });
    }

    /**
     * The first list holds the available entries of a discount-source answer and the second the
     * unavailable ones. Tab 0 shows the size of the available list, taken before the merge.
     * Unavailable entries that survive the 15-day cut are appended after the available ones, and
     * the merged list goes to viewModel.availableCoupons.
     */
    public final void applyAvailableCoupons(List<Discount> discounts, List<Discount> availableList) {
        int oldCount=availableCount;
        availableCount = discounts.size();
        // drop entries whose end date is 15 or more days in the past
        for (int i = availableList.size() - 1; i >= 0; i--) {
            // Example: an end date 20 days ago gives a difference of 20 days, so the entry is
            // removed; one 10 days ago, or any future date (negative difference), stays. Walking
            // backwards keeps remove(i) from shifting indexes not yet visited.
            if (System.currentTimeMillis() - availableList.get(i).getEndDate().getTime() >= TimeUtils.daysToMillis(15)) {
                availableList.remove(i);
            }
        }
        discounts.addAll(availableList);

        // Any change, including the first load from -1, jumps to page 0 without animation; a
        // reload with the same count leaves the current page alone.
        if (availableCount != oldCount) {
            binding.discountPager.setCurrentItem(0, false);
        }
        // getTabAt(0) relies on the mediator having attached the tabs in setupViews.
        binding.discountTabs.getTabAt(0).setText(getString(R.string.tip_available_coupon) + "(" + Math.max(availableCount, 0) + ")");
        viewModel.availableCoupons.setValue(discounts);
    }

    /**
     * Works like applyAvailableCoupons for a coupon-source answer, with three differences: the tab
     * 1 count is the unavailable size taken before pruning, the page is never switched, and the
     * merged list goes to viewModel.unavailableCoupons.
     */
    public final void applyUnavailableCoupons(List<Discount> coupons, List<Discount> unavailableList) {
        unavailableCount = unavailableList.size();
        for (int i = unavailableList.size() - 1; i >= 0; i--) {
            if (System.currentTimeMillis() - unavailableList.get(i).getEndDate().getTime() >= TimeUtils.daysToMillis(15)) {
                unavailableList.remove(i);
            }
        }

        coupons.addAll(unavailableList);
        binding.discountTabs.getTabAt(1).setText(getString(R.string.tip_unavailable_coupon) + "(" + Math.max(unavailableCount, 0) + ")");
        viewModel.unavailableCoupons.setValue(coupons);

    }

    /**
     * A shareable entry opens a dialog whose text is built from its code and a flag that is true
     * for source 2 entries, the ones from the coupon endpoint. Any other entry sends the same
     * label both to analytics and to the feature limit screen.
     */
    public final void shareCoupon(Discount discount, int index) {
        if (discount.isShareable()) {
            shareContent = AppController.getLocalizedString(R.string.tip_share_coupon_format, discount.getCode(), discount.getSource() == 2);
            ShareCouponDialog dialog = new ShareCouponDialog(requireContext());
            dialog.setLink(shareContent);
            dialog.show();
        } else {
            AnalyticsReporter.sendBuyNowExpose("App-\u3010\u4f18\u60e0\u5238\u3011\u53bb\u4f7f\u7528");
            popupHelper.startFeatureLimitActivity(requireContext(), "", "App-\u3010\u4f18\u60e0\u5238\u3011\u53bb\u4f7f\u7528", "");
        }
    }


    @Override
    public void hideKeyboard() {
        // Without a window token the input is not attached, so there is no keyboard to hide.
        if (binding.couponInput.getWindowToken() != null) {
            InputMethodManager inputManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputManager) {
                inputManager.hideSoftInputFromWindow(binding.couponInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The argument is read back in onCreateView.
     */
    public static CouponFragment newInstance(boolean showBack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showBack", showBack);
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        // Observed with the fragment itself as owner rather than its view lifecycle, so the
        // binding lasts until the fragment is destroyed.
        LiveDataBus.getInstance().getOrCreateChannel(KEY_PAGE_INDEX, Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer page) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Values on the channel must be non-null, since the Integer is unboxed
                        // into setCurrentItem.
                        binding.discountPager.setCurrentItem(page);
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        viewModel.couponRepository.discounts.observe(getViewLifecycleOwner(), new Observer<List<Discount>>() {
            @Override
            public void onChanged(List<Discount> discounts) {
                // Discount-source answers are split by isAvailable and then applied to tab 0.
                List<Discount> availableCoupons = new ArrayList<>();
                List<Discount> unavailableCoupons = new ArrayList<>();
                for (int i = 0; i < discounts.size(); i++) {
                    if (discounts.get(i).isAvailable()) {
                        availableCoupons.add(discounts.get(i));
                    } else {
                        unavailableCoupons.add(discounts.get(i));
                    }
                }
                applyAvailableCoupons(availableCoupons, unavailableCoupons);
            }
        });

        viewModel.couponRepository.coupons.observe(getViewLifecycleOwner(), new Observer<List<Discount>>() {
            @Override
            public void onChanged(List<Discount> discounts) {
                // Coupon-source answers get the same split but feed tab 1.
                List<Discount> availableCoupons = new ArrayList<>();
                List<Discount> unavailableCoupons = new ArrayList<>();
                for (int i = 0; i < discounts.size(); i++) {
                    if (discounts.get(i).isAvailable()) {
                        availableCoupons.add(discounts.get(i));
                    } else {
                        unavailableCoupons.add(discounts.get(i));
                    }
                }
                applyUnavailableCoupons(availableCoupons, unavailableCoupons);
            }
        });

        viewModel.exchangeRepository.result.observe(getViewLifecycleOwner(), new Observer<ExchangeRepository.ExchangeResult>() {
            @Override
            public void onChanged(ExchangeRepository.ExchangeResult exchangeResult) {
                // On success a confirm dialog titled with the server message is shown and the
                // session's info is marked stale. On failure the fragment shows a network error
                // toast, else the detail text, else a generic error, in that order.
                if (exchangeResult.isSuccess()) {
                    PasswordDialog dialog = PasswordDialog.newInstance(0);
                    dialog.setTitleText(AppController.getLocalizedString(R.string.tip_card_coupon_success, exchangeResult.getMessage()));
                    dialog.setConfirmText(getString(R.string.confirm));
                    dialog.show(getChildFragmentManager(), "tipDetermineFragment");

                    UserSession.getInstance().markInfoStale();
                } else {
                    if (exchangeResult.isNetError()) {
                        showToastMessage(getString(R.string.tip_net_error));
                    } else {
                        if (TextUtils.isEmpty(exchangeResult.getDetail())) {
                            showToastMessage(getString(R.string.tip_card_coupon_error));
                        } else {
                            showToastMessage(exchangeResult.getDetail());
                        }
                    }
                }
            }
        });

    }

    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(requireActivity()).get(CouponViewModel.class);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Title layout clicks match neither branch and only reach the tracking call at the end.
        int id = view.getId();
        if (id == binding.backButton.getId()) {
            hideKeyboard();
            binding.couponInput.clearFocus();
            if (showBack) {
                requireActivity().finish();
            }
        } else if (id == binding.exchangeText.getId()) { //兑换优惠券
            // Each early return tracks the click itself, because it skips the shared tracking call
            // at the end.
            if (!UserSession.getInstance().isLoggedIn()) {
                onSignInClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            String text = binding.couponInput.getText().toString();
            // Whitespace-only input counts as blank and never reaches the exchange request.
            if (TextUtil.isBlank(text)) {
                showToastMessage(getString(R.string.tip_card_coupon_not_null));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // The result arrives later through the exchange observer in initData.
            viewModel.exchangeCoupon(text);

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Serves the prebuilt fragments list, so the pager shows those two instances by position.
     */
    public class CouponPagerAdapter extends FragmentStateAdapter {

        public CouponPagerAdapter(@NonNull FragmentActivity fragment) {
            super(fragment);
        }

        public CouponPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        binding.couponInput.clearFocus();
    }
}
