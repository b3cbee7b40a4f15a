/*
 * Drives the profile screen. It inflates the binding, wires the entries to onClick, adapts labels
 * and visible entries to a DeviceState flag, and builds a non-swipeable ViewPager2 whose pages are
 * keyed by integer index. selectTab routes those indexes: in landscape it shows the page in the
 * pager or opens a stored URL, otherwise it launches MineContentActivity for a few of them.
 * initPresenter must have set the activity-scoped view models before onCreateView runs, because
 * refreshUserInfo reads mHomeViewModel. initData then observes their LiveData so that sign-in,
 * storage and user-info changes redraw the header.
 */
package app.mine.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import com.melnoro.mindmasterg.R;

import app.account.dialog.ProfileFragment;
import app.account.dialog.StorageViewModel;
import account.password.ui.UserSession;
import app.net.client.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.ui.binding.MineTabletFragmentBinding;
import app.ui.dialog.ContactWeChatDialog;
import app.home.tabs.ActivityViewModel;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.notify.NotifyFragment;
import app.checkin.ui.CheckInFragment;
import app.task.points.PointCheckInLoader;
import app.coupon.CouponFragment;
import app.redeem.RedeemFragment;
import app.net.url.NetConfig;
import app.pages.PlaceholderFragment;
import app.dialog.AboutFragment;
import app.router.Router;
import app.account3.DocSettingsFragment;
import app.signin.SignInController;
import app.model.holder.TrackState;
import app.common.ToastUtils;
import app.download.FileInfo;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeFragment extends BaseMineFragment implements View.OnClickListener {
    /**
     * Set in onCreateView and read by every method that touches views; onDestroy checks it for
     * null because the view may never have been created.
     */
    public MineTabletFragmentBinding b;
    public HomeViewModel mHomeViewModel;
    public ActivityViewModel tabViewModel;
    /**
     * Index of the page shown in the pager, or -1 for none. It is saved under "tabIndex" and read
     * back in onCreateView, then normalised by setupTabs.
     */
    public int currentTab = -1;
    /**
     * Page index to fragment, rebuilt by setupTabs. The keys must run from 0 to size-1 without
     * gaps, because TabAdapter looks pages up by position.
     */
    public Map<Integer, Fragment> map;

    /**
     * Pushes the subscription check into bannerVisible, whose observer in initData calls
     * onVipChanged and so refreshUserInfo. A user-info bus event therefore redraws the header by
     * way of that LiveData.
     */
    private void onUserInfoChanged(FileInfo info) {
        tabViewModel.getBannerVisible().setValue(VipLimitChecker.hasSubscription());
    }

    private void onVipChanged(Boolean aBoolean) {
        refreshUserInfo(UserSession.getInstance().getUserInfo());
    }

    private void updateCheckInIcon(Boolean aBoolean) {
        b.mineContent.checkInIcon.setImageResource(aBoolean ? R.drawable.vector_had_check_up : R.drawable.vector_no_check_up);
    }

    /**
     * Sets the icon from the result and asks for fresh storage info so the storageInfo observer
     * updates the bar. It shows the message as a toast only when the message is non-empty.
     */
    private void onCheckInState(SignInController.SignInResult checkInSyncState) {
        b.mineContent.checkInIcon.setImageResource(checkInSyncState.getSignedIn() ? R.drawable.vector_had_check_up : R.drawable.vector_no_check_up);
        mHomeViewModel.checkInState.refreshStorageInfo();
        if (!(TextUtils.isEmpty(checkInSyncState.getMessage()))) {
            showToastMessage(checkInSyncState.getMessage());
        }
    }

    /**
     * Serves pages straight from the shared map. On a non-tablet device the map holds only key 0,
     * so getItemCount is 1; on a tablet it holds keys 0 to 10, so the count is 11.
     */
    public class TabAdapter extends FragmentStateAdapter {
        public Map<Integer, Fragment> f;

        public TabAdapter(Map<Integer, Fragment> fs, Fragment fragment) {
            super(fragment);
            f = fs;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Looks the page up in the map by position. A missing key would return null from a
            // method marked @NonNull, which is why the map's keys must be contiguous.
            return f.get(position);
        }

        @Override
        public int getItemCount() {
            return f.size();
        }
    }

    /**
     * Receives tab indexes posted through HomeViewModel.setProgress and passes them to selectTab
     * without smooth scrolling.
     */
    public Observer<Integer> tabObserver = index -> {
        onTabIndexChanged(index);
    };

    private void onTabIndexChanged(Integer index) {
        selectTab(index, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("tabIndex", -1);
        }
        b = MineTabletFragmentBinding.inflate(inflater, container, false);
        b.mineContent.checkInIcon.setOnClickListener(this);
        b.mineContent.openVipNowText.setOnClickListener(this);
        b.mineContent.openVipLayout.setOnClickListener(this);
        b.mineContent.exclusiveSpaceText.setOnClickListener(this);
        b.mineContent.couponTabLayout.setOnClickListener(this);
        b.mineContent.redeemTabLayout.setOnClickListener(this);
        b.mineContent.taskTabLayout.setOnClickListener(this);

        b.mineContent.messageTabLayout.setOnClickListener(this);

        // When the G flag is set, the coupon, redeem, task and message entries are hidden, so
        // their clicks cannot reach selectTab.
        b.mineContent.couponTabLayout.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.GONE : View.VISIBLE);
        b.mineContent.redeemTabLayout.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.GONE : View.VISIBLE);
        b.mineContent.taskTabLayout.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.GONE : View.VISIBLE);
        b.mineContent.messageTabLayout.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.GONE : View.VISIBLE);

        b.mineContent.settingLayout.setOnClickListener(this);
        b.mineContent.contactLayout.setOnClickListener(this);
        b.mineContent.aboutLayout.setOnClickListener(this);

        b.mineContent.minePcLayout.setOnClickListener(this);
        b.mineContent.mineWebLayout.setOnClickListener(this);
        b.mineContent.mineMaxLayout.setOnClickListener(this);

        b.mineContent.contactText.setText(AppController.getLocalizedString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.tip_user_guide : R.string.tip_contact_customer));
        b.mineContent.aboutAppText.setText(AppController.getLocalizedString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.tip_about_edrawmind : R.string.tip_about_phone));
        b.mineContent.productEdrawmindPcText.setText(AppController.getLocalizedString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.tip_mindmaster_desktop : R.string.tip_mindmaster_desktop_tablet));
        b.mineContent.productEdrawmindOnlineText.setText(AppController.getLocalizedString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.tip_mindmaster_online : R.string.tip_mindmaster_online_tablet));
        // The order matters. setupProgressBar calls updateBannerVisibility and setupTabs calls
        // selectTab, and both read b, so the binding must exist first. refreshUserInfo also needs
        // mHomeViewModel from initPresenter.
        setupProgressBar();
        setupTabs();
        refreshUserInfo(UserSession.getInstance().getUserInfo());
        return b.getRoot();
    }

    public final void setupProgressBar() {
        b.mineContent.userSelectionLayout.setPadding(0, ScreenUtils.getStatusBarHeight(getContext()), 0, getResources().getDimensionPixelSize(R.dimen.width_size_default_24));
        b.mineContent.mineNameText.setOnClickListener(this);
        b.mineContent.progressBar.setBgColor(getResources().getColor(R.color.fill_color_ffffff));
        b.mineContent.progressBar.setProgressColor(getResources().getColor(R.color.fill_color_default));
        b.mineContent.progressBar.setHasProgressText(false);
        // Holds a scale of 0 out of 10 until the storageInfo observer in initData supplies the
        // real used and limit counts.
        b.mineContent.progressBar.setMaxProgress(10);
        b.mineContent.progressBar.setProgress(0);
        updateBannerVisibility();
    }

    public final void setupTabs() {
        // drop the tab pages the fragment manager kept before the pager is rebuilt
        List<Fragment> fs = getChildFragmentManager().getFragments();
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // Walks the list from the end. Inside this loop b is a local flag that shadows the binding
        // field; it is set when the fragment is one of the page types this method creates.
        for (int i = fs.size() - 1; i > -1; i--) {
            boolean b = false;
            if (fs.get(i) instanceof ProfileFragment) {
                b = true;
            }
            if (fs.get(i) instanceof CouponFragment) {
                b = true;
            }
            if (fs.get(i) instanceof RedeemFragment) {
                b = true;
            }
            if (fs.get(i) instanceof CheckInFragment) {
                b = true;
            }

            if (fs.get(i) instanceof NotifyFragment) {
                b = true;
            }

            if (fs.get(i) instanceof AboutFragment) {
                b = true;
            }

            if (fs.get(i) instanceof PlaceholderFragment) {
                b = true;
            }

            if (fs.get(i) instanceof DocSettingsFragment) {
                b = true;
            }
            if (b) {
                t.remove(fs.get(i));
            }
        }
        // commit schedules the removals rather than running them at once; the adapter below then
        // supplies fresh pages.
        t.commit();

        map = new HashMap<>();
        // The profile page at index 0 exists on every device, and the other pages exist only on
        // tablets. Index 1 is a bare Fragment, 6 is document settings and 7 is about. Indexes 8 to
        // 10 are placeholders, because selectTab opens a URL for them. Index 11 is never in the
        // map.
        map.put(0, ProfileFragment.newInstance(false));

        if (DeviceState.getInstance().isTabletFlag()) {
            map.put(1, new Fragment());
            map.put(2, CouponFragment.newInstance(false));
            map.put(3, RedeemFragment.newInstance(false));
            map.put(4, CheckInFragment.newInstance(false));
            map.put(5, NotifyFragment.newInstance(false));
            map.put(7, new AboutFragment());

            map.put(8, new PlaceholderFragment());
            map.put(9, new PlaceholderFragment());
            map.put(10, new PlaceholderFragment());

            map.put(6, new DocSettingsFragment());
        }


        b.userPager.setAdapter(new TabAdapter(map, HomeFragment.this));
        // Swiping is off, so pages change only through selectTab. Saving is off, so the pager view
        // keeps no state across recreation. An offscreen limit equal to the page count keeps every
        // page alive once it is created.
        b.userPager.setUserInputEnabled(false);
        b.userPager.setSaveEnabled(false);
        b.userPager.setOffscreenPageLimit(map.size());

        // A positive should_update_lang preference is a one-shot request. When the G flag is set
        // it is cleared here and the settings page, index 6, becomes current.
        boolean shouldUpdateLang = ((int) PrefsUtils.getDefaultValue(AppController.getAppContext(), "should_update_lang", 0)) > 0;

        boolean landscape = DeviceState.getInstance().isLandscape();
        b.userPager.setVisibility(landscape ? View.VISIBLE : View.GONE);
        if (DeviceState.getInstance().isMindMasterGFlag() && shouldUpdateLang) {
            PrefsUtils.putDefaultValue(AppController.getAppContext(), "should_update_lang", 0);
            currentTab = 6;
        } else {
            // Outside landscape the pager is hidden and the index is reset to -1; in landscape a
            // negative index falls back to 0. For example, a restored 3 stays 3 in landscape and
            // -1 becomes 0, while any value becomes -1 in portrait.
            currentTab = landscape ? currentTab : -1;
            currentTab = landscape && currentTab < 0 ? 0 : currentTab;
        }
        // In portrait, selectTab(-1) does nothing, since -1 is not among the indexes that launch
        // MineContentActivity. Index 6 is shown in the pager in landscape and launched as an
        // activity otherwise.
        selectTab(currentTab, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void initPresenter() {
        // Both view models are scoped to the activity, so other fragments of that activity share
        // these instances and their LiveData.
        tabViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        mHomeViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
    }

    @Override
    public void bindEvents() {
        // Observed with the fragment itself as owner rather than the view lifecycle, so it stays
        // registered across view recreation until the fragment is destroyed.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_user_info_change", FileInfo.class).observe(this, aBoolean -> {
            onUserInfoChanged(aBoolean);
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initData() {
        mHomeViewModel.progressLive.observe(getViewLifecycleOwner(), tabObserver);

        // Any value on dialogState's refresh trigger, true or false, rebuilds the header from
        // preferences.
        tabViewModel.dialogState.getRefreshTrigger().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                refreshUserInfo(UserSession.getInstance().getUserInfo());
            }
        });

        // Changes to bannerVisible, including the ones onUserInfoChanged writes, lead to
        // refreshUserInfo; the Boolean itself is not used.
        tabViewModel.getBannerVisible().observe(getViewLifecycleOwner(), aBoolean -> {
            onVipChanged(aBoolean);
        });
        mHomeViewModel.homeHelper.getSignInStatus().observe(getViewLifecycleOwner(), aBoolean -> {
            updateCheckInIcon(aBoolean);
        });
        mHomeViewModel.homeHelper.getSignInResult().observe(getViewLifecycleOwner(), checkInSyncState -> {
            onCheckInState(checkInSyncState);
        });
        // The label, used count and limit all come from one StorageInfo, so a single
        // refreshStorageInfo call updates both the text and the bar.
        mHomeViewModel.checkInState.storageInfo.observe(getViewLifecycleOwner(), new Observer<StorageViewModel.StorageInfo>() {
            @Override
            public void onChanged(StorageViewModel.StorageInfo storageInfo) {
                b.mineContent.spaceNumText.setText(storageInfo.label);
                b.mineContent.progressBar.setProgress(storageInfo.usedCount);
                b.mineContent.progressBar.setMaxProgress(storageInfo.limitCount);
            }
        });
        // Only a successful TrackState re-runs updateBannerVisibility, which recomputes the three
        // entries from the URL preferences as they stand at that moment.
        tabViewModel.dialogState.getMessageBus().getLive().observe(getViewLifecycleOwner(), new Observer<TrackState>() {
            @Override
            public void onChanged(TrackState trackState) {
                if (trackState.isSuccess()) {
                    updateBannerVisibility();
                }
            }
        });
        tabViewModel.panelState.liveData.observe(getViewLifecycleOwner(), new Observer<PointCheckInLoader.PointCheckInResult>() {

            @Override
            public void onChanged(PointCheckInLoader.PointCheckInResult pointCheckInResultLiveEvent) {
                // On success, storage and sign-in status are reloaded and a toast shows the
                // message, or a default check-in string when the message is empty. On failure, a
                // toast appears only when there is a message.
                if (pointCheckInResultLiveEvent.isSuccess()) {
                    mHomeViewModel.checkInState.refreshStorageInfo();
                    mHomeViewModel.homeHelper.refreshSignInStatus();
                    ToastUtils.show(HomeFragment.this.getContext(), TextUtils.isEmpty(pointCheckInResultLiveEvent.getMsg()) ? AppController.getLocalizedString(R.string.tip_has_check_in) : pointCheckInResultLiveEvent.getMsg(), true);
                } else if (!TextUtils.isEmpty(pointCheckInResultLiveEvent.getMsg())) {
                    ToastUtils.show(HomeFragment.this.getContext(), pointCheckInResultLiveEvent.getMsg(), false);
                }
            }
        });
        // Called last, after every observer above is registered.
        tabViewModel.dialogState.syncNow();

    }

    public final void updateBannerVisibility() {
        // the desktop, online and max entries stay hidden until this date
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse("2023-02-11 12:00:00");
            // Before the cutoff, all three entries are hidden and the URL checks are skipped.
            if (date != null) {
                Date curDate = new Date();
                boolean before = curDate.before(date);
                if (before) {
                    b.mineContent.minePcLayout.setVisibility(View.GONE);
                    b.mineContent.mineWebLayout.setVisibility(View.GONE);
                    b.mineContent.mineMaxLayout.setVisibility(View.GONE);
                    return;
                }
            }
        } catch (ParseException e) {
            // A parse failure is only logged, and the method continues as if the cutoff had
            // passed.
            e.printStackTrace();
        }
        // After the cutoff, the pc and web entries start visible and the max entry starts visible
        // only with the G flag. Each is then hidden when its URL preference is empty. For example,
        // with the flag off, a pc URL set and no online URL, only the pc entry shows.
        b.mineContent.minePcLayout.setVisibility(View.VISIBLE);
        b.mineContent.mineWebLayout.setVisibility(View.VISIBLE);
        b.mineContent.mineMaxLayout.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);
        String urlMaster_pc = (String) PrefsUtils.getOtherValue(AppController.getAppContext(), "url_master_pc", "");
        String urlMaster_online = (String) PrefsUtils.getOtherValue(AppController.getAppContext(), "url_master_online", "");
        String urlMaster_max = (String) PrefsUtils.getOtherValue(AppController.getAppContext(), "url_max", "");
        boolean noPc = (TextUtils.isEmpty(urlMaster_pc));
        boolean noOnline = (TextUtils.isEmpty(urlMaster_online));
        boolean noMax = (TextUtils.isEmpty(urlMaster_max));
        if (noPc) {
            b.mineContent.minePcLayout.setVisibility(View.GONE);
        }
        if (noOnline) {
            b.mineContent.mineWebLayout.setVisibility(View.GONE);
        }
        if (noMax) {
            b.mineContent.mineMaxLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The check-in icon does nothing for a logged-out user. With the G flag it goes through
        // tabViewModel.showMessage. Otherwise it sends a sign-in request whose label depends on
        // the use_fuser preference, and the outcome comes back through the sign-in observers in
        // initData.
        if (v.getId() == b.mineContent.checkInIcon.getId()) {
            if (!UserSession.getInstance().isLoggedIn()) {
                return;
            }
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                tabViewModel.showMessage(UserSession.getInstance().getUserId(), AppController.getLocalizedString(R.string.check_point_add_space));
            } else {
                boolean useFuser = (boolean) PrefsUtils.getDefaultValue(requireContext(), "use_fuser", false);
                String tracale = useFuser ? getString(R.string.check_point_add_space) : getString(R.string.check_point);
                mHomeViewModel.homeHelper.requestSignIn(UserSession.getInstance().getUserId(), tracale);
            }
        } else if (v.getId() == b.mineContent.openVipNowText.getId() || v.getId() == b.mineContent.openVipLayout.getId()) {
            // Both VIP entries send the same analytics label and then open the feature-limit
            // screen with it; the space entry below does the same with its own label.
            AnalyticsReporter.sendBuyNowExpose("App-【我的】开通超级会员尊享会员权益");
            popupHelper.startFeatureLimitActivity(getActivity(), "", "App-【我的】开通超级会员尊享会员权益", "");
        } else if (v.getId() == b.mineContent.exclusiveSpaceText.getId()) {
            AnalyticsReporter.sendBuyNowExpose("App-【云空间】非会员用户点击扩容");
            popupHelper.startFeatureLimitActivity(getActivity(), "", "App-【云空间】非会员用户点击扩容", "");
        } else if (v.getId() == b.mineContent.couponTabLayout.getId()) {
            // Each entry maps to a fixed page index from setupTabs: coupon 2, task 4, redeem 3,
            // message 5, settings 6, about 7, pc 8, web 9, max 10 and the name 0. Contact opens
            // help instead of a page.
            selectTab(2, false);
        } else if (v.getId() == b.mineContent.taskTabLayout.getId()) {
            selectTab(4, false);
        } else if (v.getId() == b.mineContent.redeemTabLayout.getId()) {
            selectTab(3, false);
        } else if (v.getId() == b.mineContent.messageTabLayout.getId()) {
            selectTab(5, false);
        } else if (v.getId() == b.mineContent.settingLayout.getId()) {
            selectTab(6, false);
        } else if (v.getId() == b.mineContent.contactLayout.getId()) {
            showHelp();
        } else if (v.getId() == b.mineContent.aboutLayout.getId()) {
            selectTab(7, false);
        } else if (v.getId() == b.mineContent.minePcLayout.getId()) {
            selectTab(8, false);
        } else if (v.getId() == b.mineContent.mineWebLayout.getId()) {
            selectTab(9, false);
        } else if (v.getId() == b.mineContent.mineMaxLayout.getId()) {
            selectTab(10, false);
        } else if (v.getId() == b.mineContent.mineNameText.getId()) {
            selectTab(0, false);
        }
    }

    public final void showHelp() {
        // With the G flag, a help URL is opened. Otherwise a localized text is copied to the
        // clipboard and the contact dialog is shown, unless the clipboard service is unavailable,
        // in which case the method returns before showing the dialog.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            TimeUtils.openUrl(getActivity(), AppController.getLocalizedString(R.string.global_help_url));
        } else {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService("clipboard");
            if (cm == null) {
                return;
            }
            String content = AppController.getLocalizedString(R.string.tip_melnoro);
            ClipData clipData = ClipData.newPlainText("text", content);
            cm.setPrimaryClip(clipData);

            new ContactWeChatDialog().show(getActivity().getSupportFragmentManager(), "contactWechatFragment");
        }
    }

    public final void selectTab(int index, boolean smoothScroll) {
        // Index 11 never touches the pager; it opens the recharge URL with the analytics query
        // parameters appended.
        if (index == 11) {
            String urlAppend = Router.appendQueryParameters(NetConfig.rechargeUrl, Analytics.getQueryParams());
            Router.handleAction(requireActivity(), ActionData.newBuilder().withUrl(urlAppend).build());
            return;
        }
        // showSingle means showing the page inside this screen's pager. It requires landscape, and
        // the redeem and check-in pages, 3 and 4, also require a width of at least 900dp. For
        // example, in landscape at 800dp, index 4 turns showSingle off and is launched as
        // MineContentActivity instead.
        boolean showSingle = DeviceState.getInstance().isLandscape();
        if (showSingle && (index == 4 || index == 3)) {
            int screenWidthDp = getResources().getConfiguration().screenWidthDp;
            if (screenWidthDp < 900) {
                showSingle = false;
            }
        }
        if (showSingle) {
            // Indexes 8 to 10 open the matching stored URL and return silently when it is empty.
            // currentTab is left unchanged, so the pager keeps its page.
            if (index == 8) {
                String urlMaster_pc = (String) PrefsUtils.getOtherValue(AppController.getAppContext(), "url_master_pc", "");
                if (TextUtils.isEmpty(urlMaster_pc)) {
                    return;
                }
                Router.handleAction(requireActivity(), ActionData.newBuilder().withUrl(urlMaster_pc).withTitle("").build());
            } else if (index == 9) {
                String urlMaster_online = (String) PrefsUtils.getOtherValue(AppController.getAppContext(), "url_master_online", "");
                if (TextUtils.isEmpty(urlMaster_online)) {
                    return;
                }
                Router.handleAction(requireActivity(), ActionData.newBuilder().withUrl(urlMaster_online).withTitle("").build());
            } else if (index == 10) {
                String urlMaster_max = (String) PrefsUtils.getOtherValue(AppController.getAppContext(), "url_max", "");
                if (TextUtils.isEmpty(urlMaster_max)) {
                    return;
                }
                Router.handleAction(requireActivity(), ActionData.newBuilder().withUrl(urlMaster_max).withTitle("").build());
            } else {
                // Any other index becomes the current page; choosing the profile page also redraws
                // the header first.
                if (index == 0) {
                    refreshUserInfo(UserSession.getInstance().getUserInfo());
                }
                currentTab = index;
                b.userPager.setCurrentItem(index, smoothScroll);
            }
        } else {
            // Outside single mode, only these five indexes have a standalone screen. Any other
            // index, including -1, does nothing.
            if (index == 0 || index == 6 || index == 2 || index == 3 || index == 4) {
                MineContentActivity.start(requireContext(), index);
            }
        }
    }

    /**
     * Rebuilds the header entirely from preferences; the FileInfo argument is not read.
     */
    public final void refreshUserInfo(FileInfo userInfo) {
        int subscription = (int) PrefsUtils.getDefaultValue(requireContext(), "subscription", 0);
        boolean use_fuser = (boolean) PrefsUtils.getDefaultValue(requireContext(), "use_fuser", false);
        // With use_fuser, the description line is hidden and the title spans 28% to 72% of the
        // width. Otherwise the title takes 15% to 50% and the description 60% to 85%.
        if (use_fuser) {
            b.mineContent.openSuperVipDescriptionText.setVisibility(View.GONE);

            b.mineContent.beginVipTitleGuideline.setGuidelinePercent(0.28f);
            b.mineContent.endVipTitleGuideline.setGuidelinePercent(0.72f);
        } else {
            b.mineContent.openSuperVipDescriptionText.setVisibility(View.VISIBLE);

            b.mineContent.beginVipTitleGuideline.setGuidelinePercent(0.15f);
            b.mineContent.endVipTitleGuideline.setGuidelinePercent(0.5f);

            b.mineContent.beginVipDescGuideline.setGuidelinePercent(0.6f);
            b.mineContent.endVipDescGuideline.setGuidelinePercent(0.85f);
        }
        // The title and button texts check use_fuser first and then subscription. For example,
        // use_fuser false with subscription 2 gives the subscription title and the renew button.
        String tipNumberSubscription = AppController.getLocalizedString(use_fuser ? R.string.tip_number_fuser : (subscription > 0 ? R.string.tip_number_subscription : R.string.tip_unlock_more_features));
        b.mineContent.openSuperVipText.setText(tipNumberSubscription);
        // The description shows the upgrade prompt when subscription is 0 or less. Otherwise it
        // shows the expiry prefix followed by the stored end time, formatted for the app language.
        String tip_end_timer = (String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "user_menber_end_timer", "");
        String code = AppController.getApplication().getLanguageCode();
        String timer = TimeUtils.formatExpireDate(tip_end_timer, code);
        String tip_end_exp = AppController.getLocalizedString(R.string.tip_end_exp) + timer;
        b.mineContent.openSuperVipDescriptionText.setText(subscription <= 0 ? AppController.getLocalizedString(R.string.tip_upgrade_to_Pro) : tip_end_exp);
        b.mineContent.openVipNowText.setText(AppController.getLocalizedString(use_fuser ? R.string.tip_to_view_benefits : (subscription > 0 ? R.string.tip_renew_vip : R.string.tip_subscription)));

        String username = (String) PrefsUtils.getDefaultValue(requireContext(), "nick_name", "");
        b.mineContent.mineNameText.setText(username);
        // Both refreshes answer through the storageInfo and sign-in status observers registered in
        // initData, which redraw the bar and the check-in icon.
        mHomeViewModel.checkInState.refreshStorageInfo();
        mHomeViewModel.homeHelper.refreshSignInStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // b is null when onCreateView never ran. Clearing the adapter lets the pager drop the
        // TabAdapter and its page map.
        if (b != null) {
            b.userPager.setAdapter(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView under the same key, with -1 as the default.
        outState.putInt("tabIndex", currentTab);
    }
}
