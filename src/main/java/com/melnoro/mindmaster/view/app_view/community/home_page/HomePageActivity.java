/*
 * Shows one user's community profile page: avatar, follow button, badge, medals, view and like
 * statistics, and a tabbed pager of works, follows, fans and, on the viewer's own page, interests.
 * onCreate resolves the user from a VIEW deep link's "id" parameter or an "edFollow" parcel extra,
 * then builds the views, avatar, counts and fragments before asking the AttentionViewModel for
 * data. LiveData observers registered in initData write into the shared counters and followUser
 * and then call updateTabTitles or updateFollowButton, so those fields are the state behind the
 * tab labels and the button. A follow tip is shown once per user id; the ids are kept in
 * followUserIds, read from and written to a comma-separated text file in the data directory.
 */
package com.melnoro.mindmaster.view.app_view.community.home_page;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.edbean.data.EDMedal;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.app_view.user.UserInfoBasicActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.RiseNumberTextView;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.model.holder.ItemListHolder;
import app.model.holder.LevelTextHolder;
import app.model.holder.SizeHolder;
import app.model.holder.FollowInfoHolder;
import app.model.holder.MedalListHolder;
import app.model.holder.SectionListHolder;
import app.model.holder.BoundsHolder;
import app.mindmap.model.Dimensions;
import app.community.feed.FeedType;
import app.community.feed.PublishStateViewModel;
import app.community.feed.TemplateListFragment;
import app.community.home.PayOptionListener;
import app.community.home.PublishCache;
import app.attention.AttentionViewModel;
import app.attention.AttentionFragment;
import app.attention.AttentionFragment3;
import app.attention.AppBarStateChangeListener;
import app.attention.MedalAdapter;
import app.share.file.ShareDialogFragment;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ui.binding.HomePageBinding;
import app.net.url.NetConfig;
import account.password.ui.UserSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomePageActivity extends EDBaseActivity implements View.OnClickListener {

    /**
     * User whose page this is, from the deep link or the intent extra; the observers later
     * overwrite its picture, avatar, level, follow state and counts.
     */
    public EDFollow followUser;
    public AttentionViewModel userViewModel;
    public PublishStateViewModel workViewModel;
    /**
     * Ordered pages: index 0 works, 1 follows, 2 fans, and an optional 3 interests. onResume and
     * the follow-state observer cast indexes 1 and 2 to AttentionFragment, so this order must not
     * change.
     */
    public List<BaseFragment2> fragments;
    public HomePagerAdapter pagerAdapter;
    public HomePageBinding binding;
    /**
     * Counters shown in the tab labels; they are changed by observers, clicks and countListener,
     * and read only through updateTabTitles.
     */
    public int workCount;
    public int followCount;
    public int fanCount;
    public int interestCount;
    /**
     * Tab labels read by HomePagerAdapter.getPageTitle; updateTabTitles fills it with four entries
     * on its first call and overwrites them afterwards.
     */
    public List<String> tabTitles;
    /**
     * True when the page's user id equals the stored "user_id" preference; set in initViews.
     */
    public boolean isOwnPage;
    public MedalAdapter medalAdapter;
    /**
     * Number of onResume calls so far, so the follow and fan lists are reloaded on every resume
     * except the first.
     */
    public int resumeCount;

    /**
     * Stays 0 until the first qualifying count event, then holds that event's time; the tip may
     * show only once 5000 ms have passed since it.
     */
    public long lastTipShownTime;
    /**
     * Scroll distance, 80dp converted to pixels, over which the header image fades in.
     */
    public int titleThreshold;
    public int screenHeight;
    /**
     * Set when the follow tip appears and never cleared in this class, so the tip shows at most
     * once per activity instance.
     */
    public boolean tipShowing;
    /**
     * Latest value from workViewModel's count state, compared against three screen heights to
     * decide whether to show the tip.
     */
    public int unreadCount;
    /**
     * User ids, as strings, for which the follow tip was already shown; loaded by loadFollowTips
     * and written by saveFollowTips.
     */
    public List<String> followUserIds;
    /**
     * Handed to the follow and fan fragments as their presenter; it adds the reported state to
     * followCount or refreshes the follow button.
     */
    public PayOptionListener countListener;
    /**
     * True only when the page was opened through a VIEW intent with a valid id; changes
     * back-navigation and avatar refresh.
     */
    public boolean fromDeepLink;
    /**
     * One-shot timer that hides the tip; a non-null value at onDestroy also triggers saving the
     * tip ids.
     */
    public Timer tipTimer;

    /**
     * Opens MapInfoActivity with a publish item and pushes whatever it returns, possibly null,
     * into workViewModel.publishLiveData.
     */
    public androidx.activity.result.ActivityResultLauncher<EDPublish> mapInfoLauncher = this.registerForActivityResult(new MapInfoContract(), new androidx.activity.result.ActivityResultCallback<EDPublish>() {
        @Override
        public void onActivityResult(final EDPublish publishResult) {
            HomePageActivity.this.workViewModel.publishLiveData.setValue(publishResult);
        }
    });

    /**
     * Seeds the counters: works and follows start at 0, fans come from followUser, interests from
     * the size of PublishCache's template list. tabTitles is created empty so updateTabTitles
     * takes its add branch and makes four entries. countListener is built before setupFragments
     * because setupFragments passes it to the follow and fan fragments.
     */
    public final synchronized void loadCounts() {
        this.workCount = 0;
        this.followCount = 0;
        this.fanCount = this.followUser.getFanCount();
        this.interestCount = PublishCache.getInstance().getTemplates().size();
        this.tabTitles = new ArrayList<>();
        this.updateTabTitles();
        this.countListener = new PayOptionListener() {
            @Override
            public void onCancelled() {
                HomePageActivity.this.updateFollowButton();
            }

            @Override
            public void onOptionSelected(int state) {
                final HomePageActivity activity = HomePageActivity.this;
                // The reported state is added as a delta, e.g. followCount 5 and state -1 gives 4,
                // and the labels are rebuilt.
                activity.followCount += state;
                HomePageActivity.this.updateTabTitles();
            }
        };
        this.setupFragments();
    }

    /**
     * Sets the content view and click listeners, decides isOwnPage, styles the tab strip and wires
     * the app bar's offset to the header fade. isOwnPage must be set here before loadCounts runs,
     * because updateTabTitles picks the "my" or "his" labels from it.
     */
    public final void initViews() {
        this.screenHeight = ScreenUtils.getScreenHeight((Context)this);
        this.setContentView(this.binding.getRoot());
        this.binding.ivMainpageBack.setOnClickListener((View.OnClickListener)this);
        this.binding.llEditInfo.setOnClickListener((View.OnClickListener)this);
        this.binding.tvToFollowTip.setOnClickListener((View.OnClickListener)this);
        this.binding.ivMainpageShare.setOnClickListener((View.OnClickListener)this);
        final int pageUserId = this.followUser.getUserId();
        final Application application = AppController.getApplication();
        // With no stored id the default 0 is compared against the page's user id.
        final int selfUserId = (Integer) PrefsUtils.getDefaultValue(application, "user_id", 0);
        this.isOwnPage = (pageUserId == selfUserId);
        this.binding.tabMainpage.setPageSelectTagListener(new DachshundTabLayout.PageSelectTagListener() {
            @Override
            public void onTagSelected(int position) {
                // The fragment's name is ensured before it is told it became visible.
                fragments.get(position).ensureFragmentName();
                fragments.get(position).onFragmentVisible();
                // Scrolls the nested content back to the top only when TimeUtils.isFastClick()
                // returns true for this selection.
                if (TimeUtils.isFastClick()) {
                    binding.nestedScrollMainpage.scrollTo(0, 0);
                }
            }

            @Override
            public void onTagDeselected(int position) {

            }
        });
        binding.tabMainpage.setNormalTextSize(16);
        binding.tabMainpage.setSelectTextSize(16);
        binding.tabMainpage.setSelectColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        binding.tabMainpage.setLineColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        binding.tabMainpage.setNormalColor(getResources().getColor(R.color.fill_color_000000));

        this.titleThreshold = DensityUtils.dpToPx((Context)this, 80.0f);
        // The tab strip takes its labels from the adapter's page titles, i.e. from tabTitles.
        this.binding.tabMainpage.setupWithViewPager(binding.viewpageHomepage);
        List<String> titles = new ArrayList<>();
        titles.add(0, getString(R.string.tip_my_work));
        titles.add(1, getString(R.string.tip_my_follow));
        titles.add(2, getString(R.string.tip_my_fan));
        titles.add(3, getString(R.string.tip_homepage_interest));
        // Accessibility descriptions use the plain "my" labels without counts, whatever the page's
        // owner.
        binding.tabMainpage.setContentDescriptions(titles);
        this.binding.appBarMainpage.addOnOffsetChangedListener(new AppBarStateChangeListener(this) {
            @Override
            public void onStateChanged(final AppBarLayout appBarLayout, final State state, final int offset) {
                // Header alpha is the offset as a fraction of titleThreshold, capped at 1; e.g.
                // offset -40 with a 200px threshold gives 0.2, and anything past the threshold
                // gives 1.
                final int appbarOffset = Math.abs(offset);
                float alpha = 1.0f;
                if (appbarOffset <= titleThreshold) {
                    alpha = Math.min(appbarOffset / (float)titleThreshold, 1.0f);
                }
                binding.ivMainpage.setAlpha(alpha);
                boolean isScrolled = false;
                // True only for an offset of 0 or more, which is the fully expanded bar; every
                // collapsing offset is negative and gives false.
                if (offset >= 0) {
                    isScrolled = true;
                }
                workViewModel.getResultLiveData().setValue(isScrolled);
            }
        });
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)this.binding.appBarMainpage.getLayoutParams();
        // Installs a default AppBarLayout.Behavior when the layout set none, so the coordinator
        // drives the bar's offset and the listener above receives offsets.
        if (layoutParams.getBehavior() == null) {
            layoutParams.setBehavior(new AppBarLayout.Behavior());
        }
        // The top section is hidden when DeviceState's flag is set and shown otherwise.
        this.binding.constraintMainpageTop.setVisibility(DeviceState.getInstance().isMindMasterGFlag()?View.GONE:View.VISIBLE);
    }

    // Stores the ids of users for whom the follow tip was already shown
    public final void saveFollowTips() {
        // Joins the ids with commas and no trailing separator, e.g. ["12","34"] becomes "12,34",
        // the form loadFollowTips splits. The file is overwritten; an IOException is printed and
        // otherwise ignored.
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.followUserIds.size(); ++i) {
            builder.append(this.followUserIds.get(i));
            if (i != this.followUserIds.size() - 1) {
                builder.append(",");
            }
        }
        final String path = FileUtils.getDataDir() + "follow_user_tip.txt";
        try {
            FileUtils.writeBytes(new File(path), builder.toString().getBytes());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds or refreshes the page list. Existing fragments are found by their title tag, missing
     * ones are created, tags and presenters are reapplied, and the list is rebuilt in the fixed
     * order. Called from loadCounts and on configuration changes, so it must be able to run with
     * an adapter already attached.
     */
    public final void setupFragments() {
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
        TemplateListFragment w_fragment = null;
        AttentionFragment f_fragment = null;
        AttentionFragment fn_fragment = null;
        AttentionFragment3 t_fragment = null;
        // Matching is by title tag rather than position, so existing instances are reused and
        // their state kept.
        if (this.fragments.size() > 0) {
            for (int i_data = 0; i_data < this.fragments.size(); ++i_data) {
                final BaseFragment2 data = this.fragments.get(i_data);
                if (data != null) {
                    final String title = data.getTitle();
                    if (title != null) {
                        if (title.equals("mWorkFragment")) {
                            w_fragment = (TemplateListFragment)data;
                        }
                        else if (title.equals("followFragment")) {
                            f_fragment = (AttentionFragment)data;
                        }
                        else if (title.equals("fanFragment")) {
                            fn_fragment = (AttentionFragment)data;
                        }
                        else if (title.equals("myTagFragment")) {
                            t_fragment = (AttentionFragment3)data;
                        }
                    }
                }
            }
        }
        if (w_fragment == null) {
            w_fragment = TemplateListFragment.newInstance(FeedType.PersonalWork);
        }
        w_fragment.setUserId(this.followUser.getUserId());
        if (f_fragment == null) {
            f_fragment = AttentionFragment.newInstance("follow", this.followUser.getUserId());
        }
        if (fn_fragment == null) {
            fn_fragment = AttentionFragment.newInstance("fan", this.followUser.getUserId());
        }
        // The interests page is added only when the page's user is the logged-in session user and
        // DeviceState's flag is not set; otherwise three pages remain.
        if (t_fragment == null && this.followUser.getUserId() ==  UserSession.getInstance().getUserId() && !DeviceState.getInstance().isMindMasterGFlag()) {
            t_fragment = new AttentionFragment3();
        }
        w_fragment.setTitle("mWorkFragment");
        f_fragment.setTitle("followFragment");
        fn_fragment.setTitle("fanFragment");
        if (t_fragment != null) {
            t_fragment.setTitle("myTagFragment");
        }
        // Lets both attention lists report count changes back through countListener.
        f_fragment.setPresenter(this.countListener);
        fn_fragment.setPresenter(this.countListener);
        // Clearing and re-adding keeps the order works, follows, fans, interests, which later
        // index-based casts depend on.
        this.fragments.clear();
        this.fragments.add(w_fragment);
        this.fragments.add(f_fragment);
        this.fragments.add(fn_fragment);
        if (t_fragment != null) {
            this.fragments.add(t_fragment);
        }
        // With an adapter already attached the pages are refreshed in place; otherwise the first
        // adapter is created and attached.
        if (this.pagerAdapter != null && this.binding.viewpageHomepage.getAdapter() != null) {
            this.pagerAdapter.notifyDataSetChanged();
            this.workViewModel.notifyHint();
            f_fragment.notifyAdapterChanged();
            fn_fragment.notifyAdapterChanged();
            if (t_fragment != null) {
                t_fragment.refreshGrid();
            }
        }
        else {
            this.pagerAdapter = new HomePagerAdapter(this.getSupportFragmentManager());
            this.binding.viewpageHomepage.setAdapter(this.pagerAdapter);
        }
        // Keeps every page alive off screen: with 4 pages the limit is 3, with 3 pages it is 2.
        this.binding.viewpageHomepage.setOffscreenPageLimit(this.fragments.size() - 1);
    }

    /**
     * Writes four labels as "label count". Fan counts above 100000 are shown in thousands with
     * integer division, e.g. 123456 becomes "123k", while exactly 100000 stays in full. The own
     * page uses the "my" strings, other pages the "his" strings; the interests label is the same
     * for both.
     */
    public final void updateTabTitles() {
        String fansCount = fanCount + "";
        if (fanCount > 100000) {
            fansCount = fanCount / 1000 + "k";
        }
        // Once four entries exist they are replaced in place; the first call, with an empty list,
        // appends them.
        if (tabTitles.size() >= 4) {
            if (isOwnPage) {
                tabTitles.set(0, getString(R.string.tip_my_work) + " " + workCount);
                tabTitles.set(1,  getString(R.string.tip_my_follow) + " " + followCount);
                tabTitles.set(2, getString(R.string.tip_my_fan) + " " + fansCount);
                tabTitles.set(3, getString(R.string.tip_homepage_interest) +" " + interestCount);
            } else {
                tabTitles.set(0, getString(R.string.tip_his_work) + " " + workCount);
                tabTitles.set(1, getString(R.string.tip_his_follow) + " " + followCount);
                tabTitles.set(2, getString(R.string.tip_his_fan) + " " + fansCount);
                tabTitles.set(3, getString(R.string.tip_homepage_interest) + " " + interestCount);
            }
        }
        else {
            if (isOwnPage) {
                tabTitles.add(0, getString(R.string.tip_my_work) + " " + workCount);
                tabTitles.add(1, getString(R.string.tip_my_follow) + " " + followCount);
                tabTitles.add(2, getString(R.string.tip_my_fan) + " " + fansCount);
                tabTitles.add(3, getString(R.string.tip_homepage_interest) + " " + interestCount);
            } else {
                tabTitles.add(0, getString(R.string.tip_his_work) + " " + workCount);
                tabTitles.add(1, getString(R.string.tip_his_follow) + " " + followCount);
                tabTitles.add(2, getString(R.string.tip_his_fan) + " " + fansCount);
                tabTitles.add(3, getString(R.string.tip_homepage_interest) + " " + interestCount);
            }
        }
        // On the own page, any count of 1000 or more removes the pager's side margins; they are
        // not restored if the counts drop again.
        if (isOwnPage && (workCount >= 1000 || followCount >= 1000 || fanCount >= 1000 || interestCount >=1000)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.viewpageHomepage.getLayoutParams();
            if (params != null) {
                params.leftMargin = 0;
                params.rightMargin = 0;
                binding.viewpageHomepage.setLayoutParams(params);
            }
        }
        // Null during the first call from loadCounts, before setupFragments has created the
        // adapter; afterwards the notify makes the tab strip reread the labels.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Three button states: own page shows the edit label with dark text, grey background and the
     * edit icon; a visitor who already follows (state above 0) sees the followed label in dark
     * text on grey; a visitor who doesn't follow sees the follow label in white on the other
     * background.
     */
    public final void updateFollowButton() {
        this.binding.ivMainpageEdit.setVisibility(this.isOwnPage ? View.VISIBLE : View.GONE);
        this.binding.tvEditInfo.setText((CharSequence)this.getString(this.isOwnPage ? R.string.bubble_edit : ((this.followUser.getFollowState() > 0) ? R.string.tip_homepage_had_attention : R.string.tip_homepage_follow)));
        this.binding.tvEditInfo.setTextColor(AppController.getColorCompat((!this.isOwnPage && this.followUser.getFollowState() <= 0) ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        this.binding.llEditInfo.setBackgroundResource((!this.isOwnPage && this.followUser.getFollowState() <= 0) ? R.drawable.bg_round_30_00d594 : R.drawable.bg_round_30_c3c1c4);
    }

    /**
     * Picks the head image for both the header and the follow tip, in this order: pictureUrl, then
     * avatarUrl, then the nickname's first letter, then the default icon. A pictureUrl equal to
     * the fixed placeholder address skips both URLs and goes straight to the nickname letter.
     */
    public final void updateAvatar() {
        final String pictureUrl = this.followUser.getPictureUrl();
        final String avatarUrl = this.followUser.getAvatarUrl();
        boolean displayDefault = false;
        if ("https://assets.example/profile/avatar.jpg".equals(this.followUser.getPictureUrl())) {
            displayDefault = true;
        }
        if (!displayDefault && !TextUtils.isEmpty((CharSequence)pictureUrl)) {
            ImageLoader.loadWithPlaceholder((Context)this, pictureUrl, this.binding.ivMainpageHead, R.drawable.icon_head, R.drawable.icon_head, false);
            this.binding.ivMainpageHead.setVisibility(View.VISIBLE);
            this.binding.tvMineAvatar.setVisibility(View.INVISIBLE);
            ImageLoader.loadWithPlaceholder((Context)this, pictureUrl, this.binding.ivTipHead, R.drawable.icon_head, R.drawable.icon_head, false);
            this.binding.ivTipHead.setVisibility(View.VISIBLE);
            this.binding.tvTipHead.setVisibility(View.INVISIBLE);
        }
        else if (!displayDefault && !TextUtils.isEmpty((CharSequence)avatarUrl)) {
            ImageLoader.loadWithPlaceholder((Context)this, avatarUrl, this.binding.ivMainpageHead, R.drawable.icon_head, R.drawable.icon_head, false);
            this.binding.ivMainpageHead.setVisibility(View.VISIBLE);
            this.binding.tvMineAvatar.setVisibility(View.INVISIBLE);
            ImageLoader.loadWithPlaceholder((Context)this, avatarUrl, this.binding.ivTipHead, R.drawable.icon_head, R.drawable.icon_head, false);
            this.binding.ivTipHead.setVisibility(View.VISIBLE);
            this.binding.tvTipHead.setVisibility(View.INVISIBLE);
        }
        else {
            final String nickName = this.followUser.getNickName();
            // TextUtils.isEmpty already covers null and "", so the length check adds nothing
            // beyond it.
            if (!TextUtils.isEmpty((CharSequence)nickName) && nickName.length() > 0) {
                this.binding.ivMainpageHead.setVisibility(View.INVISIBLE);
                this.binding.tvMineAvatar.setVisibility(View.VISIBLE);
                // offsetByCodePoints takes the whole first code point, so a surrogate pair such as
                // an emoji is not split; "émile" gives "É".
                this.binding.tvMineAvatar.setText((CharSequence)nickName.substring(0, nickName.offsetByCodePoints(0, 1)).toUpperCase());
                this.binding.ivTipHead.setVisibility(View.INVISIBLE);
                this.binding.tvTipHead.setVisibility(View.VISIBLE);
                this.binding.tvTipHead.setText((CharSequence)nickName.substring(0, nickName.offsetByCodePoints(0, 1)).toUpperCase());
            }
            else {
                this.binding.ivMainpageHead.setVisibility(View.VISIBLE);
                this.binding.tvMineAvatar.setVisibility(View.INVISIBLE);
                ImageLoader.loadResourceNoCache(this,R.drawable.icon_head, this.binding.ivMainpageHead);
                this.binding.ivTipHead.setVisibility(View.VISIBLE);
                this.binding.tvTipHead.setVisibility(View.INVISIBLE);
                ImageLoader.loadResourceNoCache(this, R.drawable.icon_head, this.binding.ivTipHead);
            }
        }
    }

    /**
     * The own page reads the stored "subscription" value, with 0 as default; other pages use
     * followUser's badge count. Any value above 0 shows the badge icon.
     */
    public final void updateBadge() {
        int badge;
        if (isOwnPage) {
            badge = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
        } else {
            badge = this.followUser.getBadgeCount();
        }
        this.binding.ivMineHeadVip.setVisibility(badge > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates both ViewModels scoped to this activity and registers every observer. onCreate calls
     * userViewModel directly, so this must have run before it reaches cancelFollow. Most observers
     * ignore holders whose isSuccess() is false.
     */
    @Override
    public void initData() {
        this.userViewModel = new ViewModelProvider(this).get(AttentionViewModel.class);
        this.workViewModel = new ViewModelProvider(this).get(PublishStateViewModel.class);
        this.userViewModel.getCache().getInterestData().observe(this, new Observer<SectionListHolder>() {
            @Override
            public void onChanged(final SectionListHolder sectionListHolder) {
                if (!sectionListHolder.isSuccess()) {
                    return;
                }
                // The interest count is applied only once the pager adapter exists.
                if (HomePageActivity.this.pagerAdapter != null) {
                    HomePageActivity.this.interestCount = sectionListHolder.getSections().size();
                    HomePageActivity.this.updateTabTitles();
                }
            }
        });
        this.userViewModel.getCache().getFollowCountData().observe(this, new Observer<FollowInfoHolder>() {
            @Override
            public void onChanged(final FollowInfoHolder followInfoHolder) {
                if (!followInfoHolder.isSuccess()) {
                    return;
                }
                // When the holder's getFollowCount matches the page's user id, owner "follow" sets
                // followCount and any other owner sets fanCount, also copied into followUser; a
                // non-matching holder only refreshes the button.
                if (followInfoHolder.getFollowCount() == HomePageActivity.this.followUser.getUserId()) {
                    if ("follow".equals(followInfoHolder.getOwner())) {
                        HomePageActivity.this.followCount = followInfoHolder.getScore();
                    }
                    else {
                        HomePageActivity.this.fanCount = followInfoHolder.getScore();
                        HomePageActivity.this.followUser.setFanCount(HomePageActivity.this.fanCount);
                    }
                    HomePageActivity.this.updateTabTitles();
                }
                else {
                    HomePageActivity.this.updateFollowButton();
                }
            }
        });
        this.userViewModel.getCache().getUserInfoData().observe(this, new Observer<LevelTextHolder>() {
            @Override
            public void onChanged(final LevelTextHolder levelTextHolder) {
                if (!levelTextHolder.isSuccess()) {
                    return;
                }
                // The holder's second value becomes the picture URL and its first value the avatar
                // URL.
                HomePageActivity.this.followUser.setPictureUrl(levelTextHolder.getSecond());
                if (TextUtils.isEmpty(HomePageActivity.this.followUser.getAvatarUrl()) || !HomePageActivity.this.followUser.getAvatarUrl().equals(levelTextHolder.getFirst())) {
                    HomePageActivity.this.followUser.setAvatarUrl(levelTextHolder.getFirst());
                    // Only deep-link pages redraw the avatar here; other pages show the new URL on
                    // the next updateAvatar call, e.g. in onResume.
                    if (HomePageActivity.this.fromDeepLink) {
                        HomePageActivity.this.updateAvatar();
                    }
                }
                HomePageActivity.this.followUser.setLevel(levelTextHolder.getLevel());
                HomePageActivity.this.updateBadge();
            }
        });
        this.userViewModel.getCache().getFollowStateData().observe(this, new Observer<SizeHolder>() {
            @Override
            public void onChanged(final SizeHolder sizeHolder) {
                // On success the follow state comes from the holder's height and a row for the
                // logged-in viewer is built from PublishCache and stored preferences, then handed
                // to both lists with that state. On failure fanCount goes up when height is 0 and
                // down otherwise, and the labels are rebuilt.
                if (sizeHolder.isSuccess()) {
                    HomePageActivity.this.followUser.setFollowState(sizeHolder.getHeight());
                    HomePageActivity.this.updateFollowButton();
                    // At least three pages are needed because indexes 1 and 2 are cast below.
                    if (HomePageActivity.this.fragments == null || HomePageActivity.this.fragments.size() < 3) {
                        return;
                    }
                    final AttentionFragment followFragment = (AttentionFragment)HomePageActivity.this.fragments.get(1);
                    final AttentionFragment fanFragment = (AttentionFragment)HomePageActivity.this.fragments.get(2);
                    if (fanFragment != null) {
                        final EDFollow followData = new EDFollow();
                        followData.setUserId(UserSession.getInstance().getUserId());
                        followData.setFanCount(PublishCache.getInstance().getCount());
                        followData.setWorkCount(PublishCache.getInstance().getPublishes().size());
                        followData.setAvatarUrl((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar_url", ""));
                        followData.setPictureUrl((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar", ""));
                        followData.setNickName((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
                        followData.setType("focuser");

                        followFragment.updateFollowItem(followData, sizeHolder.getHeight(), isOwnPage);
                        fanFragment.updateFollowItem(followData, sizeHolder.getHeight(), isOwnPage);
                    }
                }
                else {
                    if (sizeHolder.getHeight() == 0) {
                        final HomePageActivity activity = HomePageActivity.this;
                        ++activity.fanCount;
                    }
                    else {
                        final HomePageActivity activity = HomePageActivity.this;
                        --activity.fanCount;
                    }
                    HomePageActivity.this.updateTabTitles();
                }
            }
        });
        // Finds the entry whose width equals the page's user id and takes its depth as the work
        // count and its height as the fan count.
        this.userViewModel.getCache().getUserCountsData().observe(this, new Observer<ItemListHolder>() {
            @Override
            public void onChanged(final ItemListHolder followInfoHolder) {
                if (!followInfoHolder.isSuccess()) {
                    return;
                }
                final List<Dimensions> followCounts = followInfoHolder.getItems();
                for (int i = 0; i < followCounts.size(); ++i) {
                    if (followCounts.get(i).getWidth() == HomePageActivity.this.followUser.getUserId()) {
                        HomePageActivity.this.followUser.setWorkCount(followCounts.get(i).getDepth());
                        HomePageActivity.this.followUser.setFanCount(followCounts.get(i).getHeight());
                        HomePageActivity.this.fanCount = HomePageActivity.this.followUser.getFanCount();
                        HomePageActivity.this.workCount = HomePageActivity.this.followUser.getWorkCount();
                        HomePageActivity.this.updateTabTitles();
                    }
                }
            }
        });
        this.userViewModel.getCache().getStatisticsData().observe(this, new Observer<BoundsHolder>() {
            @Override
            public void onChanged(final BoundsHolder sizeHolder) {
                if (!sizeHolder.isSuccess()) {
                    return;
                }
                // Each number animates from the holder: minY views, maxX likes, maxY collections,
                // width uses; height becomes the follow state.
                final RiseNumberTextView tvViewNum = HomePageActivity.this.binding.tvViewNum;
                tvViewNum.setIntValue(sizeHolder.getMinY());
                tvViewNum.start();
                final RiseNumberTextView tvLikeNum = HomePageActivity.this.binding.tvLikeNum;
                tvLikeNum.setIntValue(sizeHolder.getMaxX());
                tvLikeNum.start();
                final RiseNumberTextView tvCollectNum = HomePageActivity.this.binding.tvCollectNum;
                tvCollectNum.setIntValue(sizeHolder.getMaxY());
                tvCollectNum.start();
                final RiseNumberTextView tvUsedNum = HomePageActivity.this.binding.tvUsedNum;
                tvUsedNum.setIntValue(sizeHolder.getWidth());
                tvUsedNum.start();
                if (HomePageActivity.this.followUser != null) {
                    HomePageActivity.this.followUser.setFollowState(sizeHolder.getHeight());
                }
                HomePageActivity.this.updateFollowButton();
            }
        });
        // Shows the follow tip once the visitor has scrolled far enough through an unfollowed user's works
        this.workViewModel.getCountState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(final Integer integer) {
                // The tip is considered only for a visitor who doesn't follow, whose id is not yet
                // in followUserIds, while no tip is showing.
                if (!isOwnPage && followUser.getFollowState() <= 0 && !HomePageActivity.this.followUserIds.contains(String.valueOf(HomePageActivity.this.followUser.getUserId())) && !HomePageActivity.this.tipShowing) {
                    unreadCount = integer;
                    // The first qualifying event schedules a check 5 s later; later events may
                    // show the tip directly once 5 s have passed since that first event. With
                    // screenHeight 2000 the value must exceed 6000.
                    if (lastTipShownTime == 0L) {
                        lastTipShownTime = System.currentTimeMillis();
                        binding.constraintToFollow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecks the latest unreadCount and tipShowing after the delay,
                                // since both may have changed meanwhile.
                                if (unreadCount > 3 * HomePageActivity.this.screenHeight && !HomePageActivity.this.tipShowing) {
                                    tipShowing = true;
                                    binding.constraintToFollow.setVisibility(View.VISIBLE);
                                    followUserIds.add(String.valueOf(HomePageActivity.this.followUser.getUserId()));
                                    // The tip hides itself 5000 ms after appearing and the ids are
                                    // saved then.
                                    scheduleHideTip(5000);
                                }
                            }
                        }, 5000L);
                    }
                    if (unreadCount > 3 * HomePageActivity.this.screenHeight && System.currentTimeMillis() - HomePageActivity.this.lastTipShownTime > 5000L && !HomePageActivity.this.tipShowing) {
                        tipShowing = true;
                        binding.constraintToFollow.setVisibility(View.VISIBLE);
                        followUserIds.add(String.valueOf(HomePageActivity.this.followUser.getUserId()));
                        scheduleHideTip(5000);
                    }
                }
            }
        });
        this.userViewModel.getCache().getMedalData().observe(this, new Observer<MedalListHolder>() {
            @Override
            public void onChanged(final MedalListHolder medalListHolder) {
                // A null holder or medal list is treated as empty; only the first EDMedal's
                // official and regular items are used.
                List<EDMedal> edMedals;
                if (medalListHolder == null || medalListHolder.getMedals() == null) {
                    edMedals = new ArrayList<>();
                }
                else {
                    edMedals = medalListHolder.getMedals();
                }
                List<EDMedal.MedalItem> officialItems = new ArrayList<>();
                List<EDMedal.MedalItem> medalItems = new ArrayList<>();
                if (edMedals.size() > 0) {
                    officialItems = edMedals.get(0).getOfficialItems();
                    medalItems = edMedals.get(0).getMedalItems();
                }
                // Non-empty regular medals get a fresh horizontal list and adapter each time; an
                // empty list hides the row.
                if (medalItems != null && medalItems.size() != 0) {
                    HomePageActivity.this.medalAdapter = new MedalAdapter(medalItems);
                    HomePageActivity.this.binding.recyclerMedal.setVisibility(View.VISIBLE);
                    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager((Context)HomePageActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    HomePageActivity.this.binding.recyclerMedal.setLayoutManager(linearLayoutManager);
                    HomePageActivity.this.binding.recyclerMedal.setAdapter(HomePageActivity.this.medalAdapter);
                }
                else {
                    HomePageActivity.this.binding.recyclerMedal.setVisibility(View.GONE);
                }
                // Only the first official medal is shown, with its icon and title.
                if (officialItems != null && officialItems.size() != 0) {
                    HomePageActivity.this.binding.llMedalOfficial.setVisibility(View.VISIBLE);
                    ImageLoader.loadFileOrUrl((Context)HomePageActivity.this, officialItems.get(0).getIconUrl(), HomePageActivity.this.binding.ivMedalIcon);
                    HomePageActivity.this.binding.tvMedalName.setText((CharSequence)officialItems.get(0).getTitle());
                }
                else {
                    HomePageActivity.this.binding.llMedalOfficial.setVisibility(View.GONE);
                }
            }
        });
        this.workViewModel.publishState.observe(this, new Observer<EDPublish>() {
            @Override
            public void onChanged(final EDPublish s) {
                // Each publish item emitted opens MapInfoActivity; its result comes back through
                // mapInfoLauncher into publishLiveData.
                HomePageActivity.this.mapInfoLauncher.launch(s);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppController.getApplication().removeActivity(this);
        if (fromDeepLink && !AppController.getApplication().isMainActivityOpen()) {
            goToMain();
            finish();
        } else {
            supportFinishAfterTransition();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        if (v.getId() == this.binding.ivMainpageBack.getId()) {
            this.onBackPressed();
        }
        else if (v.getId() == this.binding.llEditInfo.getId()) {
            // Editing or following requires login; otherwise the login screen opens and nothing
            // else happens.
            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (this.isOwnPage) {
                startActivityWithExtras(this, UserInfoBasicActivity.class, null);
            }
            else {
                // Sends 0 to unfollow or 1 to follow and changes fanCount locally at once;
                // followUser's state is not changed here but by the follow-state and statistics
                // observers when results arrive.
                if (this.followUser.getFollowState() > 0) {
                    this.userViewModel.updateUserStatus(UserSession.getInstance().getUserId(), this.followUser.getUserId(), 0);
                    --this.fanCount;
                }
                else {
                    this.userViewModel.updateUserStatus(UserSession.getInstance().getUserId(), this.followUser.getUserId(), 1);
                    ++this.fanCount;
                }
                this.updateTabTitles();
            }
        }
        else if (v.getId() == this.binding.tvToFollowTip.getId()) {
            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Swaps the tip's text to its followed form, follows the user and hides the tip after
            // 1000 ms.
            this.binding.tvToFollowTip.setVisibility(View.GONE);
            this.binding.tvHadFollowTip.setVisibility(View.VISIBLE);
            this.userViewModel.updateUserStatus(UserSession.getInstance().getUserId(), this.followUser.getUserId(), 1);
            ++this.fanCount;
            this.updateTabTitles();
            this.scheduleHideTip(1000);
            Analytics.trackEventNameOnly("S_Follow_Creator");
        } else if (v.getId() == this.binding.ivMainpageShare.getId()) {
            // Share image target in the pictures directory, named by the current time in
            // milliseconds.
            final String path =  FileUtils.getPicturesDir() + System.currentTimeMillis() + ".png";
            // The avatar URL is preferred; the picture URL is used only when the avatar URL is
            // empty.
            final String shareImageUrl = TextUtils.isEmpty(followUser.getAvatarUrl()) ? followUser.getPictureUrl() : followUser.getAvatarUrl();
            if (!TextUtils.isEmpty(shareImageUrl)) {
                // When an avatar or picture URL exists, the dialog opens only after the download
                // callback, and the method returns here.
                ImageLoader.loadFilePath(this, shareImageUrl, new ImageLoader.StringCallback() {
                    @Override
                    public void onResult(String s) {
                        // The downloaded file is copied to the share path, then the dialog is
                        // built on the UI thread through runOnUiThread.
                        FileUtils.copyFile(s, path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(0);
                                shareDialogFragment.setShareLink(followUser.getNickName());
                                shareDialogFragment.setShareContent(NetConfig.getHomepageUrl(followUser.getUserId()));
                                shareDialogFragment.setShareDescription(path);
                                shareDialogFragment.show(getSupportFragmentManager(), "");
                            }
                        });
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Without any image URL the dialog opens at once with the same link, homepage URL and
            // path values.
            ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(0);
            shareDialogFragment.setShareLink(followUser.getNickName());
            shareDialogFragment.setShareContent(NetConfig.getHomepageUrl(followUser.getUserId()));
            shareDialogFragment.setShareDescription(path);
            shareDialogFragment.show(getSupportFragmentManager(), "");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Rebuilds the page list after a configuration change, reusing the existing fragment
        // instances found by their title tags.
        super.onConfigurationChanged(configuration);
        this.setupFragments();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = HomePageBinding.inflate(this.getLayoutInflater());
        this.resumeCount = 0;
        final Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
            return;
        }
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            final Uri data = intent.getData();
            if (data != null) {
                // A blank id or "0" is rejected; any other value goes through parseIntSafe.
                final String id = data.getQueryParameter("id");
                if (TextUtil.isBlank(id) || "0".equals(id)) {
                    this.onBackPressed();
                    return;
                }
                (this.followUser = new EDFollow()).setUserId(TextUtil.parseIntSafe(id));
                // Deep-link users start as not followed with empty image URLs and nickname; the
                // observers fill these in later.
                this.followUser.setFollowState(0);
                this.followUser.setAvatarUrl("");
                this.followUser.setPictureUrl("");
                this.followUser.setNickName("");
                this.fromDeepLink = true;
            }
        }
        else {
            this.followUser = (EDFollow)intent.getParcelableExtra("edFollow");
        }
        if (this.followUser == null) {
            this.onBackPressed();
            return;
        }
        // Ordering matters: initViews sets isOwnPage and the content view, which updateBadge,
        // updateAvatar and loadCounts all read.
        this.supportStartPostponedEnterTransition();
        this.initViews();
        this.updateBadge();
        this.updateAvatar();
        this.loadCounts();
        // The page's user id is passed to cancelFollow, removeFromCache and removeFollows as a
        // one-element list, then setFollowCount is called with that id and the session user id.
        this.userViewModel.cancelFollow(this.followUser.getUserId());
        this.userViewModel.removeFromCache(this.followUser.getUserId());
        final List<Integer> followCount = new ArrayList<>();
        followCount.add(this.followUser.getUserId());
        this.userViewModel.removeFollows(followCount);
        this.userViewModel.setFollowCount(this.followUser.getUserId(), UserSession.getInstance().getUserId());
        // Fills followUserIds from the saved file; the count-state observer checks it before
        // showing the tip.
        this.loadFollowTips();
        if (!this.isOwnPage) {
            Analytics.trackEventNameOnly("S_HomePage");
        }

    }

    @Override
    public void onDestroy() {
        // The timer exists only if a tip was scheduled, so ids are saved only then; cancelling
        // stops a pending hide from touching views after destruction.
        if (this.tipTimer != null) {
            this.tipTimer.cancel();
            this.tipTimer = null;
            this.saveFollowTips();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateBadge();
        this.updateFollowButton();
        this.updateAvatar();
        if (this.resumeCount > 0 && this.fragments.size() >= 3) {
            final AttentionFragment followFragment = (AttentionFragment)this.fragments.get(1);
            final AttentionFragment fanFragment = (AttentionFragment)this.fragments.get(2);
            if (followFragment != null) {
                followFragment.reloadData();
            }
            if (fanFragment != null) {
                fanFragment.reloadData();
            }
        }
        ++this.resumeCount;
        this.userViewModel.fetchFollowPage("follow", this.followUser.getUserId(), 0, 10, UserSession.getInstance().getUserId());
        this.userViewModel.fetchFollowPage("fan", this.followUser.getUserId(), 0, 10, UserSession.getInstance().getUserId());
        int userId = UserSession.getInstance().getUserId();
        String token = UserSession.getInstance().getToken();
        // When logged out, the stored "user_id" and "token" preferences, defaulting to 0 and "",
        // stand in for the session values.
        if (!UserSession.getInstance().isLoggedIn()) {
            userId = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_id", 0);
            token = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "token", "");
        }

        if (fromDeepLink) {
            // Deep-link pages also request the first follow page for the viewer's id.
            userViewModel.fetchFollowPage("follow", userId, 0, 10, UserSession.getInstance().getUserId());
        }


        // On the viewer's own page the nickname comes from the stored "nick_name" preference and
        // setRemark is called with the viewer's id and token.
        if (this.followUser.getUserId() == userId) {
            String nickName = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", "");
            this.followUser.setNickName(nickName);
            this.userViewModel.setRemark(userId, token);
        }
        // Both name views show followUser's follow text for the session user id.
        this.binding.tvMainpageName.setText((CharSequence)this.followUser.getFollowText(UserSession.getInstance().getUserId()));
        this.binding.tvFollowNameTip.setText((CharSequence)this.followUser.getFollowText(UserSession.getInstance().getUserId()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final void loadFollowTips() {
        // Appends the ids from the file onto followUserIds, creating the list if needed. A missing
        // file leaves the list unchanged; "12,34" adds "12" and "34". Calling it twice would add
        // the ids twice, and an IOException is printed and ignored.
        if (this.followUserIds == null) {
            this.followUserIds = new ArrayList<String>();
        }
        final String path = FileUtils.getDataDir() + "follow_user_tip.txt";
        final File tipFile = new File(path);
        if (!tipFile.exists()) {
            return;
        }
        try {
            final String tips = new String(FileUtils.readBytes(tipFile));
            final String[] tipParts = tips.split(",");
            this.followUserIds.addAll(Arrays.asList(tipParts));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any pending timer with a new one that runs once after delayMills on the timer's own
     * thread: it saves the tip ids there and posts the hide to the UI thread, since views must
     * change on the main thread.
     */
    public final void scheduleHideTip(final int delayMills) {
        if (this.tipTimer != null) {
            this.tipTimer.cancel();
        }
        (this.tipTimer = new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                HomePageActivity.this.saveFollowTips();
                HomePageActivity.this.binding.constraintToFollow.post(new Runnable() {
                    @Override
                    public void run() {
                        HomePageActivity.this.binding.constraintToFollow.setVisibility(View.GONE);
                    }
                });
            }
        }, delayMills);
    }

    /**
     * Pager backed directly by the activity's lists: the page count comes from fragments, labels
     * from tabTitles, and getItem returns the existing instances, so setupFragments must update
     * fragments before notifying.
     */
    public class HomePagerAdapter extends FragmentStatePagerAdapter {
        public HomePagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return HomePageActivity.this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // tabTitles always has four entries once filled, so any position of a three- or
            // four-page pager is in range.
            return HomePageActivity.this.tabTitles.get(position);
        }

        @Override
        public Fragment getItem(final int position) {
            return HomePageActivity.this.fragments.get(position);
        }
    }

    /**
     * Sends the publish item as the "edPublish" extra and reads the same key back; the result code
     * is ignored and a missing result intent gives null.
     */
    public class MapInfoContract extends androidx.activity.result.contract.ActivityResultContract<EDPublish, EDPublish> {
        @Override
        public Intent createIntent(final Context context, EDPublish input) {
            final Intent intent = new Intent(HomePageActivity.this, MapInfoActivity.class);
            intent.putExtra("edPublish", input);
            return intent;
        }

        @Override
        public EDPublish parseResult(final int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            return (EDPublish) intent.getParcelableExtra("edPublish");
        }
    }
}
