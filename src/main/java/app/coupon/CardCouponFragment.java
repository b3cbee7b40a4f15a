/*
 * Shows a page with a title bar, a code input with an exchange button, and a two-tab pager of
 * coupon lists. The activity-scoped CouponViewModel connects this fragment to the list pages. This
 * fragment observes the repository's raw lists, splits each list by isAvailable, and drops
 * disabled entries that ended 15 or more days ago. It then publishes the merged lists on
 * viewModel.availableCoupons and unavailableCoupons, which the CouponListFragment pages observe.
 * onResume reloads both sources, and exchange results come back through exchangeRepository.result
 * as a dialog or a toast. viewModel is null until initPresenter runs, and onResume, initData and
 * onClick all use it.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.edbean.data.Discount;
import com.melnoro.mindmasterg.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.livedata.LiveDataBus;
import app.ui.binding.DiscountFragmentBinding2;
import app.ui.decor.TitleBar;
import app.ui.dialog.PasswordDialog;
import app.util.TextUtil;
import app.util.TimeUtils;
import account.password.ui.UserSession;

import java.util.ArrayList;
import java.util.List;

public class CardCouponFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Channel name on LiveDataBus. An Integer posted on this channel moves the pager to that page
     * (see bindEvents).
     */
    public static String PAGE_INDEX_KEY = "pageIndex";
    public DiscountFragmentBinding2 binding;
    /**
     * Pager index that setupViews selects. It stays 0 unless something assigns it before
     * onCreateView.
     */
    public int initialPage;
    public CouponViewModel viewModel;
    public List<Fragment> fragments;
    /**
     * Read from the "showBack" argument in onCreateView. It sets both the back button's visibility
     * and whether a back click finishes the activity.
     */
    public boolean showBack = true;

    public TitleBar titleBar;
    public String shareText;
    /**
     * A value of -1 means no list has arrived yet. Tab labels clamp it with Math.max, so they show
     * "(0)". Because a real size is never -1, the first delivery in refreshAvailableCoupons always
     * counts as a change.
     */
    public int availableCount = -1;
    public int unavailableCount = -1;
    public TabPagerAdapter pagerAdapter;

    /**
     * Called from onCreateView once binding exists. The adapter must be set on the pager before
     * TabLayoutMediator.attach, because attaching to a ViewPager2 that has no adapter throws.
     */
    public void setupViews() {
        titleBar = new TitleBar(binding.titleBar.getRoot(), true);
        titleBar.setTitleRes(R.string.tip_my_card_coupon);
        titleBar.setBackVisible(showBack);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });

        binding.exchangeButton.setOnClickListener(this);
        binding.couponInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only swaps between two background drawables depending on whether the input is
                // empty. onClick still checks for a blank code itself.
                binding.exchangeButton.setBackgroundResource(TextUtils.isEmpty(s.toString()) ? R.drawable.bg_round_30_80e2d0 : R.drawable.bg_round_30_00d594);
            }
        });

        // Removes any CouponListFragment pages the child manager brought back, so that only the
        // fresh instances created below remain. commit() schedules the removal rather than running
        // it immediately.
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        for (Fragment fragment : childFragmentManager.getFragments()) {
            if (fragment instanceof CouponListFragment) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();

        List<String> names = new ArrayList<>();
        fragments = new ArrayList<>();
        // The index becomes the page's couponType, which selects the LiveData the page shows. The
        // order must match the labels in onConfigureTab: position 0 is available, position 1 is
        // unavailable.
        fragments.add(CouponListFragment.newInstance(0));
        fragments.add(CouponListFragment.newInstance(1));

        pagerAdapter = new TabPagerAdapter(this);
        binding.discountPager.setAdapter(pagerAdapter);
        // The pager does not keep its own state: the pages it would restore were removed above.
        binding.discountPager.setSaveEnabled(false);
        // With only two pages, a limit of 1 keeps the page that is off screen alive, so both lists
        // stay bound to their data.
        binding.discountPager.setOffscreenPageLimit(1);
        binding.discountPager.setCurrentItem(initialPage);
        binding.discountTabs.setNormalTextSize(15);
        binding.discountTabs.setSelectTextSize(15);
        int[] selectColors = new int[]{
                Color.parseColor("#00D594"),
                Color.parseColor("#00AFB5")
        };
        binding.discountTabs.setSelectColors(selectColors);
        int[] lineColors = new int[]{
                Color.parseColor("#00D594"),
                Color.parseColor("#00AFB5")
        };
        binding.discountTabs.setLineColors(lineColors);
        binding.discountTabs.setNormalColor(getColorById(R.color.fill_color_031915));

        binding.discountTabs.setViewPager2(binding.discountPager);
        new TabLayoutMediator(binding.discountTabs, binding.discountPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Any position other than 0 gets the unavailable label. Before data arrives, a
                // count of -1 is shown as "(0)".
                if (position == 0) {
                    tab.setText(getString(R.string.tip_available_coupon) + "(" + Math.max(availableCount, 0) + ")");
                    tab.setContentDescription(getString(R.string.tip_available_coupon));
                } else {
                    tab.setText(getString(R.string.tip_unavailable_coupon) + "(" + Math.max(unavailableCount, 0) + ")");
                    tab.setContentDescription(getString(R.string.tip_unavailable_coupon));
                }
            }
        }).attach();

        ((CouponListFragment) fragments.get(0)).setSelectListener((discount, adapterPosition) -> {
            handleCouponClick(discount, adapterPosition);
        });

        ((CouponListFragment) fragments.get(1)).setSelectListener((discount, adapterPosition) -> {
            handleCouponClick(discount, adapterPosition);
        });
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // showBack is true when there are no arguments or when the key is absent.
        showBack = getArguments() == null || getArguments().getBoolean("showBack", true);
        binding = DiscountFragmentBinding2.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void initPresenter() {
        // This is the same activity-scoped instance that the list pages request, which is how the
        // merged lists reach them.
        viewModel = new ViewModelProvider(requireActivity()).get(CouponViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both sources are refetched on every resume. Their observers in initData then recompute
        // the counts and lists.
        viewModel.loadDiscounts();
        viewModel.loadCoupons();
    }

    @Override
    public void onStop() {
        super.onStop();
        binding.couponInput.clearFocus();
    }

    @SensorsDataInstrumented
    private void onBackClicked(View v) {
        // The keyboard is hidden and the input loses focus on every back click. The activity is
        // finished only when showBack is set.
        hideKeyboard();
        binding.couponInput.clearFocus();
        if (showBack) {
            requireActivity().finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        // Observed with the fragment itself as the lifecycle owner, not the view's owner. The page
        // change is posted through runOnUiThread.
        LiveDataBus.getInstance().getOrCreateChannel(PAGE_INDEX_KEY,
                Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.discountPager.setCurrentItem(integer);
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        // Splits the list into available entries and disabled entries. For example, entries
        // [available, disabled, available] give availableList of size 2 and disableList of size 1.
        viewModel.couponRepository.availableCoupons.observe(getViewLifecycleOwner(), new Observer<List<Discount>>() {
            @Override
            public void onChanged(List<Discount> list) {
                List<Discount> availableList = new ArrayList<>();
                List<Discount> disableList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isAvailable()) {
                        availableList.add(list.get(i));
                    } else {
                        disableList.add(list.get(i));
                    }
                }
                refreshAvailableCoupons(availableList, disableList);
            }
        });

        // This source is split the same way, but refreshUnavailableCoupons bases its tab count on
        // the disabled part.
        viewModel.couponRepository.unavailableCoupons.observe(getViewLifecycleOwner(), new Observer<List<Discount>>() {
            @Override
            public void onChanged(List<Discount> list) {
                List<Discount> availableList = new ArrayList<>();
                List<Discount> disableList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isAvailable()) {
                        availableList.add(list.get(i));
                    } else {
                        disableList.add(list.get(i));
                    }
                }
                refreshUnavailableCoupons(availableList, disableList);
            }
        });

        viewModel.exchangeRepository.result.observe(getViewLifecycleOwner(), new Observer<ExchangeRepository.ExchangeResult>() {
            @Override
            public void onChanged(ExchangeRepository.ExchangeResult result) {
                // On success, a dialog shows the result message inside the success string, and the
                // session info is marked stale. On failure, a network error gets its own toast;
                // otherwise the toast shows the server detail, or a generic error when the detail
                // is empty.
                if (result.isSuccess()) {
                    PasswordDialog passwordDialog = PasswordDialog.newInstance(0);
                    passwordDialog.setTitleText(AppController.getLocalizedString(R.string.tip_card_coupon_success, result.getMessage()));
                    passwordDialog.setConfirmText(getString(R.string.confirm));
                    passwordDialog.show(getChildFragmentManager(), "tipDetermineFragment");
                    UserSession.getInstance().markInfoStale();
                } else {
                    if (result.isNetError()) {
                        showToastMessage(getString(R.string.tip_net_error));
                    } else {
                        if (TextUtils.isEmpty(result.getDetail())) {
                            showToastMessage(getString(R.string.tip_card_coupon_error));
                        } else {
                            showToastMessage(result.getDetail());
                        }
                    }
                }
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the exchange button is handled here. A signed-out user is sent to sign-in, a blank
        // code gets a toast, and anything else is passed to the ViewModel. The click is tracked in
        // every case.
        if (v.getId() == binding.exchangeButton.getId()) {
            if (!UserSession.getInstance().isLoggedIn()) {
                onSignInClick();
            } else {
                String code = binding.couponInput.getText().toString();
                if (TextUtil.isBlank(code)) {
                    showToastMessage(getString(R.string.tip_card_coupon_not_null));
                } else {
                    viewModel.exchangeCoupon(code);
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * listA holds the available entries and listB the disabled ones. The count is taken before
     * merging, so the tab shows only the available entries while the disabled ones are appended
     * after them. For example, 3 available and 2 disabled entries, one of which ended 20 days ago,
     * give a tab of "(3)" and a list of 4 entries.
     */
    public final void refreshAvailableCoupons(List<Discount> listA, List<Discount> listB) {
        int previousCount = availableCount;
        availableCount = listA.size();
        // Keep only entries dated within the last 15 days
        for (int i = listB.size() - 1; i >= 0; i--) {
            if (System.currentTimeMillis() - listB.get(i).getEndTime().getTime()
                    >= TimeUtils.daysToMillis(15)) {
                listB.remove(i);
            }
        }

        listA.addAll(listB);
        // Jumps to page 0 without animation only when the available count changed. Because the
        // count starts at -1, the first delivery always jumps.
        if (availableCount != previousCount) {
            binding.discountPager.setCurrentItem(0, false);
        }
        // The label is set directly because the mediator configures tabs only when it attaches or
        // the adapter changes.
        binding.discountTabs.getTabAt(0).setText(getString(R.string.tip_available_coupon) + "(" + Math.max(availableCount, 0) + ")");
        viewModel.availableCoupons.setValue(listA);
    }

    /**
     * The tab count is taken from listB before trimming, so it can exceed the number of disabled
     * entries shown. For example, 5 disabled entries, 2 of which ended over 15 days ago, give a
     * tab of "(5)" and a list showing the 3 remaining disabled entries after any available ones.
     */
    public final void refreshUnavailableCoupons(List<Discount> listA, List<Discount> listB) {
        unavailableCount = listB.size();
        // Keep only entries dated within the last 15 days
        for (int i = listB.size() - 1; i >= 0; i--) {
            if (System.currentTimeMillis() - listB.get(i).getEndTime().getTime()
                    >= TimeUtils.daysToMillis(15)) {
                listB.remove(i);
            }
        }
        // Available entries from this source come first, and the trimmed disabled entries follow.
        listA.addAll(listB);
        binding.discountTabs.getTabAt(1).setText(getString(R.string.tip_unavailable_coupon) + "(" + Math.max(unavailableCount, 0) + ")");
        viewModel.unavailableCoupons.setValue(listA);
    }

    /**
     * An entry with source 2 opens a share dialog. Its text is formatted from the coupon code and
     * whether its type is 2. Any other source reports a buy-now exposure and starts the
     * feature-limit screen. adapterPosition is not read.
     */
    public final void handleCouponClick(Discount discount, int adapterPosition) {
        if (discount.getSource() == 2) {
            shareText = AppController.getLocalizedString(R.string.tip_share_coupon_format, discount.getCode(), discount.getType() == 2);
            ShareCouponDialog shareCouponDialog = new ShareCouponDialog(requireContext());
            shareCouponDialog.setLink(shareText);
            shareCouponDialog.show();
        } else {
            AnalyticsReporter.sendBuyNowExpose("");
            popupHelper.startFeatureLimitActivity(
                    getActivity(), "", "","");
        }
    }


    @Override
    public void hideKeyboard() {
        // Uses the input's own window token rather than the view that currently has focus. When
        // the input is detached, the token is null and nothing happens.
        View currentFocus2 = binding.couponInput;
        if (currentFocus2.getWindowToken() != null) {
            InputMethodManager imm2 = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm2 != null) {
                imm2.hideSoftInputFromWindow(currentFocus2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Serves the prebuilt pages from the fragments list by index, so the item count follows that
     * list's size.
     */
    public class TabPagerAdapter extends FragmentStateAdapter {

        public TabPagerAdapter(@NonNull Fragment fragment) {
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
}
