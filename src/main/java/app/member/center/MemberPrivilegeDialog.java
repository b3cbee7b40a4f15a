/*
 * Shows a membership-privilege dialog that pages through a carousel of privilege images and offers
 * buttons that open the membership purchase page. showDialog maps a feature type to the starting
 * page. initArguments starts a privilege load on the view model and watches both its result and
 * the app-wide VIP status, and initData builds the pages from PrivilegeIconSource and starts a
 * timer. The timer advances the pager every five seconds, but only once a successful load has set
 * dataLoaded; an error result instead opens CouponDialog and closes this dialog a second later.
 * Dismissal cancels the timer and notifies the DismissCallback when one is set.
 */
package app.member.center;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import androidx.viewpager.widget.PagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.member.api.CouponFetcher;
import app.ui.binding.MemberPrivilegeDialogBinding;
import app.util.DeviceState;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 会员特权弹窗
 */
public class MemberPrivilegeDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Page types double as the starting pager index in initData, counted in the order
     * DefaultPrivilegeIconSource adds its icons.
     */
    public static int TYPE_DEFAULT = 0; //默认
    public static int TYPE_ALT_1 = 1;
    public static int TYPE_ALT_2 = 2;
    public static int TYPE_ALT_3 = 3; //OCR
    public static int TYPE_ALT_4 = 4; //涂鸦

    PrivilegeImagePagerAdapter imageAdapter;
    List<View> imageViews;

    int pageType;
    String featureType;

    DismissCallback dismissCallback;
    Timer timer;
    TimerTask refreshTask;
    MemberPrivilegeDialogBinding binding;

    private MemberPrivilegeViewModel viewModel;

    /**
     * Set only when the privilege result arrives without an error; until then each auto-scroll
     * tick leaves the pager where it is.
     */
    private boolean dataLoaded = false;

    /**
     * iconIds is filled in initData, and both the number of pager pages and the auto-scroll
     * wrap-around are sized from it.
     */
    private final PrivilegeIconSource iconSource = new DefaultPrivilegeIconSource();
    private final List<Integer> iconIds = new ArrayList<>();

    @Override
    public int getLayoutId() {
        // Returns 0 because this dialog's view comes from createCustomView's binding instead.
        return 0;
    }

    @Override
    public View createCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MemberPrivilegeDialogBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void initArguments() {
        // Scoped to this dialog, so the view model and its loaders live as long as the fragment
        // does, across configuration changes.
        viewModel = new ViewModelProvider(this).get(MemberPrivilegeViewModel.class);

        viewModel.loadPrivileges();
        viewModel.privilegeLoader.result.observe(this, new Observer<CouponFetcher.CouponResult>() {

            @Override
            public void onChanged(CouponFetcher.CouponResult couponResult) {
                // Results that arrive while the dialog isn't visible are dropped.
                if (isVisible()) {
                    // A positive error type means the load failed: the coupon dialog shows that
                    // error type, the code and the feature type, and this dialog closes 1000 ms
                    // later.
                    if (couponResult.getErrorType() > 0) {
                        CouponDialog.newInstance(couponResult.getErrorType(),couponResult.getCode(),featureType).show(requireActivity().getSupportFragmentManager(), "CouponDialog");
                        MemberPrivilegeDialog.this.getHandler().postDelayed(() -> dismissDialog(), 1000);
                    } else {
                        // Success reveals the background, the member icon and the close icon, and
                        // lets the carousel start moving.
                        dataLoaded = true;
                        binding.memberBgLayout.setVisibility(View.VISIBLE);
                        binding.memberIcon.setVisibility(View.VISIBLE);
                        binding.closeIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            private void dismissDialog() {
                dismiss();
            }
        });

        AppController.getApplication().getAppViewModel().vipStatus.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Closes the dialog as soon as the app-wide VIP status is true.
                if (aBoolean) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Records the feature type for the analytics maps and the purchase page, picks a starting page
     * from it, and shows the dialog. A feature type that matches no branch leaves pageType at 0,
     * the first page; for example, HISTORY_VERSION or PAGE_LIMIT start on page 2.
     */
    public static void showDialog(FragmentManager manager, String featureType) {
        MemberPrivilegeDialog dialog = new MemberPrivilegeDialog();
        dialog.featureType = featureType;
        if (AnalyticsReporter.THEMES.equals(featureType) || AnalyticsReporter.RAINBOW.equals(featureType) || AnalyticsReporter.HAND_DRAWN_STYLE.equals(featureType)) {
            dialog.pageType = TYPE_DEFAULT;
            if (AnalyticsReporter.THEMES.equals(featureType)) {
            } else if (AnalyticsReporter.RAINBOW.equals(featureType)) {
            } else {
            }
        } else if (AnalyticsReporter.COMMUNITY_WORK.equals(featureType)) {
            dialog.pageType = TYPE_ALT_1;

        } else if (AnalyticsReporter.HISTORY_VERSION.equals(featureType) || AnalyticsReporter.PAGE_LIMIT.equals(featureType)) {
            dialog.pageType = TYPE_ALT_2;
            if (AnalyticsReporter.HISTORY_VERSION.equals(featureType)) {

            } else {

            }
        } else if (AnalyticsReporter.OCR_LIMIT.equals(featureType) || "App-OCR".equals(featureType) || AnalyticsReporter.ENCRYPTION.equals(featureType) || AnalyticsReporter.LATEX.equals(featureType)) {
            dialog.pageType = TYPE_ALT_3;
            if (AnalyticsReporter.OCR_LIMIT.equals(featureType)) {

            } else if ("App-OCR".equals(featureType)) {

            } else if (AnalyticsReporter.ENCRYPTION.equals(featureType)) {

            } else if (AnalyticsReporter.LATEX.equals(featureType)) {

            }
        } else if (AnalyticsReporter.PEN_MODE_CLICK.equals(featureType) || "Edit_Graffiti".equals(featureType)) {//涂鸦
            dialog.pageType = TYPE_ALT_4;
            if (AnalyticsReporter.PEN_MODE_CLICK.equals(featureType)) {

            } else {

            }
        }

        dialog.show(manager, "memberPrivilegeDialog");
    }

    @Override
    public void initData() {
        binding.closeIcon.setOnClickListener(this);
        binding.openVipText.setOnClickListener(this);
        binding.lookMoreText.setOnClickListener(this);
        // iconIds is cleared and refilled, so a repeated initData builds the same pages rather
        // than appending to them.
        iconSource.fillIcons(iconIds);
        imageViews = new ArrayList<>();
        for (int i = 0; i < iconIds.size(); i++) {
            // One ImageView per icon is created up front, and the adapter reuses these instead of
            // inflating pages.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(iconIds.get(i));
            imageViews.add(imageView);
        }
        imageAdapter = new PrivilegeImagePagerAdapter();
        binding.contentPager.setAdapter(imageAdapter);
        binding.memberIndicator.setViewPager(binding.contentPager);
        // Jumps straight to the page that showDialog chose from the feature type.
        binding.contentPager.setCurrentItem(pageType);

        startAutoScroll();
    }

    @Override
    public int getDialogWidth() {
        // 80% of the screen width, capped at 1000 px on tablets: a 1600 px tablet gets 1000, a
        // 1200 px tablet gets 960, and a 1080 px phone gets 864.
        int width = ScreenUtils.getScreenWidth(requireContext());

        if (ScreenUtils.isTablet(getContext())) {
            return (int) (Math.min(1000, width * 0.8f));
        } else {
            return (int) (width * 0.8f);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }

        // Touches outside the dialog don't close it.
        getDialog().setCanceledOnTouchOutside(false);

        // The window changes are skipped when there is no dialog or no window yet.
        if (null == getDialog().getWindow()) {
            return;
        }
        Window window = getDialog().getWindow();
        // A transparent colour, so the window adds no background of its own behind the
        // layout.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The translucent status bar flag, together with drawing the system bar backgrounds, lets
        // the window extend behind the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Stops the timer before notifying the callback, so no new page steps are scheduled after
        // dismissal.
        cancelTimer();

        if (dismissCallback != null) {
            dismissCallback.dismiss();
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            // purge drops cancelled tasks from the queue and cancel stops the timer; nulling the
            // field lets startAutoScroll create a fresh timer later.
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    private void startAutoScroll() {
        // The null check keeps a second call from scheduling a second timer while one is running.
        if (timer == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on a background thread, so the page change is posted to the
                    // pager's UI thread.
                    binding.contentPager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dataLoaded) {
                                int curIndex = binding.contentPager.getCurrentItem() + 1;
                                // Wraps after the last icon: with 4 icons, page 3 becomes 4, which
                                // is >= 4, so the pager returns to page 0.
                                if (curIndex >= iconIds.size()) {
                                    curIndex = 0;
                                }
                                binding.contentPager.setCurrentItem(curIndex);
                            }
                        }
                    });
                }
            };
            timer = new Timer();
            // The first step comes after 5000 ms, then one every 5000 ms until cancelTimer runs.
            timer.schedule(refreshTask, 5000, 5000);
        }
    }

    @Override
    public void onClick(View v) {
        // The open-VIP and look-more texts both log the same activatevip_click event and then open
        // the purchase page, while the close icon only dismisses.
        if (v.getId() == binding.closeIcon.getId()) {
            dismiss();
        } else if (v.getId() == binding.openVipText.getId() || v.getId() == binding.lookMoreText.getId()) {
            Map<String, String> map = new HashMap<>();
            map.put("expose_type", "功能限制触发");
            map.put("feature_limit_type", featureType);
            map.put("buynow_type", "notuse");
            map.put("AIfeature_limit_type", "notuse");
            Analytics.trackEventMap("activatevip_click", map);
            trackAndOpenVip(requireContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the DeviceState flag is set, the dialog goes straight to the purchase page and
        // closes instead of staying open.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            trackAndOpenVip(requireContext());
            dismiss();
        }
    }

    private void trackAndOpenVip(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("expose_type", "功能限制触发");
        map.put("feature_limit_type", featureType);
        // The exposure event is sent on each route to the purchase page, from both button clicks
        // and onResume, before the page is started with featureType and two empty strings.
        AnalyticsReporter.sendPurchaseExpose(map);

        vipHelper.startFeatureLimitActivity(context, featureType, "", "");
    }

    /**
     * Called from onDismiss after the timer is cancelled, whenever dismissCallback is non-null.
     */
    interface DismissCallback {
        void dismiss();
    }

    /**
     * Serves the prebuilt image views as pages, one per icon id.
     */
    class PrivilegeImagePagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // A page counts as matching only when it is the exact view that instantiateItem returned for it.
            return view == o;
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in imageViews for reuse.
            container.removeView(imageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageView = imageViews.get(position);
            // Each page reuses one prebuilt ImageView, so destroyItem is expected to remove it before instantiateItem adds
            // it again.
            container.addView(imageView);
            return imageView;
        }
    }
}
