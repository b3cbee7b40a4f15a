/*
 * Shows a user's profile page: a header with avatar, name, membership badge and an edit or follow
 * button, and three pager tabs for works, follows and fans, each with a count. onCreate takes
 * profileFollow either from a deep link's "id" query parameter or from the "edFollow" extra. It
 * then builds the views, counts, fragments and pager, and sends requests through the view models.
 * The observers registered in initData receive the results, update profileFollow and the count
 * fields, and redraw titles and buttons. A follow tip appears at most once per viewed user, and
 * those user ids are kept in a comma-separated file. The report and publish result contracts can
 * end the page with result code 1 and a "shieldType" extra of 2.
 */
package com.melnoro.mindmaster.view.app_view.community.home_page;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.app_view.community.ReportActivity;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.app_view.user.UserInfoBasicActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.mindmap.model.Dimensions;
import app.model.holder.FollowInfoHolder;
import app.model.holder.ItemListHolder;
import app.model.holder.LevelTextHolder;
import app.model.holder.SizeHolder;
import app.net.url.NetConfig;
import app.analytics.Analytics;
import app.ui.binding.HomePageBinding2;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import account.password.ui.UserSession;
import app.community.home.PayOptionListener;
import app.community.home.PublishCache;
import app.attention.AttentionFragment2;
import app.attention.AttentionViewModel;
import app.community.action.FollowRepo;
import app.community.action.UserFollower;
import app.community.feed.FeedType;
import app.community.feed.PublishStateViewModel;
import app.community.feed.TemplateListFragment;
import app.share.file.ShareDialogFragment;
import app.theme.ThemeColors;
import app.util.ClipboardUtil;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick serves back, edit or follow, the follow tip, share and copy-id, telling them apart
 * by view id.
 */
public class GlobalHomePageActivity extends EDBaseActivity implements View.OnClickListener {

    /**
     * Created either by setupFragments or by setupViewPager, whichever runs while no adapter is
     * attached. Both read the fragments list.
     */
    public HomePageAdapter pagerAdapter;
    /**
     * Three entries for works, follows and fans. It is allocated in initCountsAndListener, so
     * updateTabTitles cannot run before that.
     */
    public String[] tabTitles;
    /**
     * After setupFragments the order is fixed: 0 is the work list, 1 the follow list, 2 the fan
     * list. onResume and the follow-state observer cast indexes 1 and 2 directly.
     */
    public ArrayList<Fragment> fragments;
    /**
     * The profile being shown. Past onCreate's null check it is set, and observers, clicks and the
     * publish contract change its fields in place.
     */
    public EDFollow profileFollow;
    /**
     * Set in setupViews by comparing the profile's id with the stored "user_id" preference. It
     * picks the edit or follow button, the ID row and the badge source.
     */
    public boolean isSelf;
    /**
     * The numbers shown in the tab titles. Observers and click results change them, and
     * updateTabTitles has to run afterwards to show them.
     */
    public int worksCount, followsCount, fansCount;
    /**
     * True only when the page was opened with ACTION_VIEW and a data URI. It changes back
     * navigation, adds a follow-page fetch on resume, and lets user info redraw the avatar.
     */
    public boolean fromDeepLink;
    public HomePageBinding2 binding;
    public AttentionViewModel userViewModel;
    public PublishStateViewModel workViewModel;
    public PayOptionListener countListener;
    /**
     * Zero at creation, so the first onResume skips reloading the follow and fan lists.
     */
    public int resumeCount;
    /**
     * The latest value from workViewModel's count state, compared against three times screenHeight
     * to decide the tip.
     */
    public int badgeCount;
    /**
     * Set once a tip is shown. It stops any further tip for the rest of this activity's life.
     */
    public boolean tipShown;
    /**
     * Non-null only after showTipForDuration ran. onDestroy uses that to decide whether to save
     * the tip ids.
     */
    public Timer hideTimer;
    public int screenHeight;
    /**
     * User ids stored as strings. The tip observer checks the current profile's id here before
     * showing anything.
     */
    public List<String> dismissedUserIds;
    /**
     * Zero until the first count event passes the tip guards. After that it holds that event's
     * time in milliseconds.
     */
    public long firstTipTime;

    /**
     * Opens MapInfoActivity for a publish item and posts whatever it returns to publishLiveData.
     * MapInfoContract.parseResult runs before this callback and may already have marked the
     * profile shielded, so the check below sees that mark and leaves the page.
     */
    public ActivityResultLauncher<EDPublish> publishLauncher = registerForActivityResult(new MapInfoContract(), new ActivityResultCallback<EDPublish>() {
        @Override
        public void onActivityResult(EDPublish result) {
            // The value is null when MapInfoActivity returned no intent.
            workViewModel.publishLiveData.setValue(result);
            if (profileFollow.isShielded()) {
                Intent intent = new Intent();
                intent.putExtra("shieldType", 2);
                setResult(1, intent);
                onBackPressed();
            }
        }
    });
    /**
     * Opens ReportActivity for this profile. A positive "shieldType" marks the profile shielded,
     * adds it to the shared follow cache, and leaves with the same result the publish path uses.
     */
    public ActivityResultLauncher<Boolean> reportLauncher = registerForActivityResult(new ReportContract(), new ActivityResultCallback<Integer>() {
        @Override
        public void onActivityResult(Integer result) {
            // A null result means no intent came back; 0 means the extra was missing. Both keep
            // the page open.
            if (null != result && result > 0) {
                profileFollow.setShielded(true);
                PublishCache.getInstance().getFollowCache().add(profileFollow);
                Intent intent = new Intent();
                intent.putExtra("shieldType", 2);
                setResult(1, intent);
                onBackPressed();
            }
        }
    });

    // Ids of users for whom the follow tip has already been shown
    public final void loadFollowTips() {
        // Allocated even when the file is absent, so later contains and add calls always have a
        // list.
        if (dismissedUserIds == null) {
            dismissedUserIds = new ArrayList<>();
        }
        // The same path as saveFollowTips: the file name is appended directly to the data
        // directory string.
        String tipsFile = FileUtils.getAppDataDir() + "follow_user_tip.txt";
        File file = new File(tipsFile);
        if (!file.exists()) {
            return;
        }
        try {
            String idsStr = new String(FileUtils.readBytes(file));
            // For example "12,34" becomes ["12","34"]. An empty file gives a single empty string.
            String[] ids = idsStr.split(",");
            // Adds to whatever the list already holds, so an id can appear twice.
            dismissedUserIds.addAll(Arrays.asList(ids));
        } catch (IOException e) {
            // A read failure leaves the list without the stored ids, so a tip may show again for a
            // user already seen.
            e.printStackTrace();
        }
    }

    /**
     * Resets works and follows to 0 and takes fans from the profile. tabTitles is allocated before
     * updateTabTitles fills it. countListener is created before setupFragments because the follow
     * and fan fragments receive it through setCallback.
     */
    public final synchronized void initCountsAndListener() {
        worksCount = 0;
        followsCount = 0;
        fansCount = profileFollow.getFansCount();
        tabTitles = new String[3];
        updateTabTitles();
        countListener = new PayOptionListener() {
            @Override
            public void onOptionSelected(int option) {
                // The option is applied as a delta: followsCount 5 with option -1 gives 4.
                followsCount += option;
                updateTabTitles();
            }

            @Override
            public void onCancelled() {
                updateFollowButtons();
            }
        };
        setupFragments();
    }

    /**
     * Attaches a new adapter and keeps every page alive: with three fragments the offscreen limit
     * is 2. The tab layout first gets plain labels; updateTabTitles then appends the counts.
     */
    public final void setupViewPager() {
        pagerAdapter = new HomePageAdapter(this);
        binding.viewpageHomepage.setAdapter(pagerAdapter);
        binding.viewpageHomepage.setOffscreenPageLimit(fragments.size() - 1);
        String[] titleText = new String[]{getString(R.string.tip_works), getString(R.string.tip_follows), getString(R.string.tip_fans)};
        binding.tabMainpage.setViewPager(binding.viewpageHomepage, titleText, this, fragments);
        binding.tabMainpage.setCurrentTab(0, false);
        binding.tabMainpage.setTextSelectColor(AppController.getColorCompat(R.color.fill_color_default));
        // Unselected tab text uses one colour in dark mode and another otherwise. Selected text
        // always uses the default fill colour.
        binding.tabMainpage.setTextUnselectColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_bdbdbd : R.color.fill_color_000000));
        updateTabTitles();
    }

    public final void setupViews() {
        // Top padding is the status bar height plus 20 px, so the header sits below the status
        // bar.
        binding.constraintHomepageTop.setPadding(0, ScreenUtils.getStatusBarHeight(this) + 20, 0, 0);
        screenHeight = ScreenUtils.getScreenHeight(this);
        // The binding was inflated in onCreate; the content view is only set here.
        setContentView(binding.getRoot());
        binding.ivMainpageBack.setOnClickListener(this);
        binding.llEditInfo.setOnClickListener(this);
        binding.tvToFollowTip.setOnClickListener(this);
        binding.ivMainpageShare.setOnClickListener(this);
        // The stored id defaults to 0 when no user is saved, so a profile can only count as self
        // when that preference holds its id.
        isSelf = profileFollow.getUserId() == (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_id", 0);
        binding.tabMainpage.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
                ((BaseFragment2) fragments.get(position)).ensureFragmentName();
                ((BaseFragment2) fragments.get(position)).onFragmentVisible();
            }
        });
        // The ID text and copy button appear only on the user's own profile.
        binding.tvUserId.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        binding.ivCopyId.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        binding.tvUserId.setText("ID:" + profileFollow.getUserId());
        binding.ivCopyId.setOnClickListener(this);
    }

    /**
     * Joins the ids with commas and no trailing comma: ["12","34"] writes "12,34", and an empty
     * list writes an empty file. It runs on the Timer's thread from showTipForDuration and on the
     * main thread from onDestroy.
     */
    public final void saveFollowTips() {
        StringBuilder dataBuilder = new StringBuilder();
        for (int i = 0; i < dismissedUserIds.size(); i++) {
            dataBuilder.append(dismissedUserIds.get(i));
            if (i != dismissedUserIds.size() - 1) {
                dataBuilder.append(",");
            }
        }
        String filePath = FileUtils.getAppDataDir() + "follow_user_tip.txt";
        try {
            FileUtils.writeBytes(new File(filePath), dataBuilder.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the three pages, reusing any existing fragment whose title tag matches. A second
     * call, such as after a configuration change, therefore keeps the same instances and creates
     * only the missing ones.
     */
    public final void setupFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        TemplateListFragment mWorkFragment = null;
        AttentionFragment2 followFragment = null;
        AttentionFragment2 fanFragment = null;
        if (fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                BaseFragment2 fragment = (BaseFragment2) fragments.get(i);
                if (fragment != null) {
                    String tag = fragment.getTitle();
                    if (tag != null) {
                        if (tag.equals("mWorkFragment")) {
                            mWorkFragment = (TemplateListFragment) fragment;
                        } else if (tag.equals("followFragment")) {
                            followFragment = (AttentionFragment2) fragment;
                        } else if (tag.equals("fanFragment")) {
                            fanFragment = (AttentionFragment2) fragment;
                        }
                    }
                }
            }
        }
        if (null == mWorkFragment) {
            mWorkFragment = TemplateListFragment.newInstance(FeedType.PersonalWork);
        }
        // The user id is set again even on a reused work fragment, so it always follows
        // profileFollow.
        mWorkFragment.setUserId(profileFollow.getUserId());
        if (null == followFragment) {
            followFragment = AttentionFragment2.newInstance("follow", profileFollow.getUserId());
        }
        if (null == fanFragment) {
            fanFragment = AttentionFragment2.newInstance("fan", profileFollow.getUserId());
        }
        mWorkFragment.setTitle("mWorkFragment");
        followFragment.setTitle("followFragment");
        fanFragment.setTitle("fanFragment");
        // The callback is reattached every time so both list fragments report to the current
        // countListener.
        followFragment.setCallback(countListener);
        fanFragment.setCallback(countListener);
        // Cleared and refilled in the fixed order works, follows, fans that the tab titles and
        // index casts depend on.
        fragments.clear();
        fragments.add(mWorkFragment);
        fragments.add(followFragment);
        fragments.add(fanFragment);
        // With an adapter already attached, the existing one is notified and the view model and
        // lists are refreshed. On the first call there is no adapter yet, so one is created and
        // attached.
        if (pagerAdapter != null && binding.viewpageHomepage.getAdapter() != null) {
            pagerAdapter.notifyDataSetChanged();
            workViewModel.notifyHint();
            followFragment.refreshAdapter();
            fanFragment.refreshAdapter();
        } else {
            pagerAdapter = new HomePageAdapter(this);
            binding.viewpageHomepage.setAdapter(pagerAdapter);
        }
        binding.viewpageHomepage.setOffscreenPageLimit(fragments.size() - 1);
    }

    /**
     * Fan counts above 100000 are shown in thousands using integer division: 123456 becomes
     * "123k", while exactly 100000 stays "100000". Works and follows are never abbreviated.
     */
    public final void updateTabTitles() {
        String fansCountStr = String.valueOf(fansCount);
        if (fansCount > 100000) {
            fansCountStr = fansCount / 1000 + "k";
        }
        tabTitles[0] = getString(R.string.tip_works) + " " + worksCount;
        tabTitles[1] = getString(R.string.tip_follows) + " " + followsCount;
        tabTitles[2] = getString(R.string.tip_fans) + " " + fansCountStr;
        for (int i = 0; i < tabTitles.length; i++) {
            // Writes into the tab layout's title views at positions 0 to 2. Those views exist once
            // setupViewPager has given the layout its three labels.
            binding.tabMainpage.getTitleView(i).setText(tabTitles[i]);
        }
    }

    /**
     * On the user's own profile this shows the edit label with the grey background and black text.
     * On another profile, a follow state above 0 shows the "followed" label in the same grey
     * style; otherwise it shows the follow label with the other background and white text.
     */
    public final void updateFollowButtons() {
        binding.ivMainpageEdit.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        String text = getString(R.string.bubble_edit);
        if (!isSelf) {
            if (profileFollow.getFollowState() > 0) {
                text = getString(R.string.tip_homepage_had_attention);
            } else {
                text = getString(R.string.tip_follows);
            }
        }
        binding.tvEditInfo.setText(text);
        int textColor = isSelf ? R.color.fill_color_000000 : (profileFollow.getFollowState() > 0 ? R.color.fill_color_000000 : R.color.fill_color_ffffff);
        binding.tvEditInfo.setTextColor(AppController.getColorCompat(textColor));
        int bgRes = isSelf ? R.drawable.bg_round_30_c3c1c4 : (profileFollow.getFollowState() > 0 ? R.drawable.bg_round_30_c3c1c4 : R.drawable.bg_round_30_00d594);
        binding.llEditInfo.setBackgroundResource(bgRes);
    }

    /**
     * Chooses the avatar source in order: getAvatar, then getAvatarUrl, then the nickname's first
     * character, then the head icon drawable. The header and the follow tip are always updated the
     * same way.
     */
    public final void updateAvatar() {
        String avatarUrl = profileFollow.getAvatar();
        String placeholder = profileFollow.getAvatarUrl();
        boolean hasRemote = !TextUtils.isEmpty(avatarUrl);
        boolean hasLocal = !TextUtils.isEmpty(placeholder);
        // When getAvatar equals this one fixed address, both image branches are skipped even if
        // getAvatarUrl is set. The avatar then falls through to the initial or the icon.
        boolean isDefault = "https://avatars.example/profile/avatar.jpg".equals(profileFollow.getAvatar());
        if (!isDefault && hasRemote) {
            ImageLoader.loadWithPlaceholder(this, avatarUrl, binding.ivMainpageHead, R.drawable.icon_head, R.drawable.icon_head, false);
            binding.ivMainpageHead.setVisibility(View.VISIBLE);
            binding.tvMineAvatar.setVisibility(View.INVISIBLE);
            ImageLoader.loadWithPlaceholder(this, avatarUrl, binding.ivTipHead, R.drawable.icon_head, R.drawable.icon_head, false);
            binding.ivTipHead.setVisibility(View.VISIBLE);
            binding.tvTipHead.setVisibility(View.INVISIBLE);
        } else if (!isDefault && hasLocal) {
            ImageLoader.loadWithPlaceholder(this, placeholder, binding.ivMainpageHead, R.drawable.icon_head, R.drawable.icon_head, false);
            binding.ivMainpageHead.setVisibility(View.VISIBLE);
            binding.tvMineAvatar.setVisibility(View.INVISIBLE);
            ImageLoader.loadWithPlaceholder(this, placeholder, binding.ivTipHead, R.drawable.icon_head, R.drawable.icon_head, false);
            binding.ivTipHead.setVisibility(View.VISIBLE);
            binding.tvTipHead.setVisibility(View.INVISIBLE);
        } else {
            String name = profileFollow.getNickName();
            boolean hasName = !TextUtils.isEmpty(name) && name.length() > 0;
            if (hasName) {
                binding.ivMainpageHead.setVisibility(View.INVISIBLE);
                binding.tvMineAvatar.setVisibility(View.VISIBLE);
                // offsetByCodePoints takes a whole first code point, so a surrogate pair is not
                // split. For example "alice" shows "A".
                binding.tvMineAvatar.setText(name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
                binding.ivTipHead.setVisibility(View.INVISIBLE);
                binding.tvTipHead.setVisibility(View.VISIBLE);
                binding.tvTipHead.setText(name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
            } else {
                binding.ivMainpageHead.setVisibility(View.VISIBLE);
                binding.tvMineAvatar.setVisibility(View.INVISIBLE);
                ImageLoader.loadResourceNoCache(this, R.drawable.icon_head, binding.ivMainpageHead);
                binding.ivTipHead.setVisibility(View.VISIBLE);
                binding.tvTipHead.setVisibility(View.INVISIBLE);
                ImageLoader.loadResourceNoCache(this, R.drawable.icon_head, binding.ivTipHead);
            }
        }
    }

    public final void updateSubscriptionBadge() {
        // Own profile reads the stored "subscription" preference; another profile uses its own
        // subscription value. Any value above 0 shows the badge.
        int subCount = isSelf ? (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0) : profileFollow.getSubscription();
        binding.ivMineHeadVip.setVisibility(subCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
        // Both view models are scoped to this activity. onCreate calls userViewModel directly, so
        // initData must have run before onCreate reaches those calls.
        userViewModel = new ViewModelProvider(this).get(AttentionViewModel.class);
        workViewModel = new ViewModelProvider(this).get(PublishStateViewModel.class);

        userViewModel.getCache().getFollowCountData().observe(this, new Observer<FollowInfoHolder>() {
            @Override
            public void onChanged(FollowInfoHolder data) {
                if (!data.isSuccess()) {
                    return;
                }
                // getFollowCount is compared with the profile's id. On a match, getOwner "follow"
                // sends getScore to followsCount and any other owner sends it to the fan count. A
                // mismatch only redraws the button.
                if (data.getFollowCount() == profileFollow.getUserId()) {
                    if ("follow".equals(data.getOwner())) {
                        followsCount = data.getScore();
                    } else {
                        fansCount = data.getScore();
                        profileFollow.setFansCount(fansCount);
                    }
                    updateTabTitles();
                } else {
                    updateFollowButtons();
                }
            }
        });

        userViewModel.getCache().getUserInfoData().observe(this, new Observer<LevelTextHolder>() {
            @Override
            public void onChanged(LevelTextHolder data) {
                if (!data.isSuccess()) {
                    return;
                }
                // getSecond becomes the avatar and getFirst the avatar URL. The avatar is redrawn
                // only when the URL changed on a deep-linked page, whose avatar fields started
                // empty.
                profileFollow.setAvatar(data.getSecond());
                if (TextUtils.isEmpty(profileFollow.getAvatarUrl()) || !profileFollow.getAvatarUrl().equals(data.getFirst())) {
                    profileFollow.setAvatarUrl(data.getFirst());
                    if (fromDeepLink) {
                        updateAvatar();
                    }
                }
                // getLevel becomes the subscription, and the badge is redrawn from it.
                profileFollow.setSubscription(data.getLevel());
                updateSubscriptionBadge();
            }
        });

        userViewModel.getCache().getFollowStateData().observe(this, new Observer<SizeHolder>() {
            @Override
            public void onChanged(SizeHolder data) {
                if (data.isSuccess()) {
                    // On success getHeight is taken as the new follow state for this profile.
                    profileFollow.setFollowState(data.getHeight());
                    updateFollowButtons();
                    // Skipped until setupFragments has filled all three pages.
                    if (fragments != null && fragments.size() >= 3) {
                        AttentionFragment2 followFragment = (AttentionFragment2) fragments.get(1);
                        AttentionFragment2 fanFragment = (AttentionFragment2) fragments.get(2);
                        if (null != fanFragment) {
                            // A follow entry for the signed-in user, built from PublishCache
                            // counts and the stored avatar and nickname preferences, is pushed
                            // into both list fragments with the new state.
                            EDFollow selfFollow = new EDFollow();
                            selfFollow.setUserId(UserSession.getInstance().getUserId());
                            selfFollow.setFansCount(PublishCache.getInstance().getCount());
                            selfFollow.setWorksCount(PublishCache.getInstance().getPublishes().size());
                            selfFollow.setAvatarUrl((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar_url", ""));
                            selfFollow.setAvatar((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar", ""));
                            selfFollow.setNickName((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
                            selfFollow.setType("focuser");
                            followFragment.updateFollow(selfFollow, data.getHeight(), isSelf);
                            fanFragment.updateFollow(selfFollow, data.getHeight(), isSelf);
                        }
                    }
                } else {
                    // On failure getHeight 0 raises the fan count and any other value lowers it.
                    // For example, 10 fans with height 0 becomes 11.
                    if (data.getHeight() == 0) {
                        fansCount++;
                    } else {
                        fansCount--;
                    }
                    updateTabTitles();
                }
            }
        });

        userViewModel.getCache().getUserCountsData().observe(this, new Observer<ItemListHolder>() {
            @Override
            public void onChanged(ItemListHolder data) {
                if (!data.isSuccess()) {
                    return;
                }
                List<Dimensions> counts = data.getItems();
                // Only entries whose width equals this profile's id apply: depth gives works and
                // height gives fans, both stored on the profile and in the count fields.
                for (int i = 0; i < counts.size(); i++) {
                    Dimensions map = counts.get(i);
                    if (map.getWidth() == profileFollow.getUserId()) {
                        profileFollow.setWorksCount(map.getDepth());
                        profileFollow.setFansCount(map.getHeight());
                        fansCount = profileFollow.getFansCount();
                        worksCount = profileFollow.getWorksCount();
                        updateTabTitles();
                    }
                }
            }
        });

        // Shows the follow tip once per user after scrolling far enough
        workViewModel.getCountState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer countData) {
                // No tip on the user's own page, on an already followed user, on a user already in
                // the dismissed list, or after a tip was shown in this activity.
                if (isSelf || profileFollow.getFollowState() > 0 || dismissedUserIds.contains(String.valueOf(profileFollow.getUserId())) || tipShown) {
                    return;
                }
                badgeCount = countData;
                // The first qualifying event records the time and schedules one check 5000 ms
                // later. The tip can still appear even if no further events arrive.
                if (firstTipTime == 0) {
                    firstTipTime = System.currentTimeMillis();
                    binding.constraintToFollow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (badgeCount > screenHeight * 3 && !tipShown) {
                                tipShown = true;
                                binding.constraintToFollow.setVisibility(View.VISIBLE);
                                // Recording the id keeps later visits from showing the tip again
                                // once saveFollowTips writes the list.
                                dismissedUserIds.add(String.valueOf(profileFollow.getUserId()));
                                showTipForDuration(5000);
                            }
                        }
                    }, 5000);
                }

                // Later events show the tip directly once both conditions hold: more than 5000 ms
                // since the first event, and a count above three screen heights. With screenHeight
                // 2000 the count must exceed 6000. tipShown makes sure only one of the two paths
                // shows it.
                boolean shouldShowTip = badgeCount > screenHeight * 3 && (System.currentTimeMillis() - firstTipTime > 5000);
                if (shouldShowTip && !tipShown) {
                    tipShown = true;
                    binding.constraintToFollow.setVisibility(View.VISIBLE);
                    dismissedUserIds.add(String.valueOf(profileFollow.getUserId()));
                    showTipForDuration(5000);
                }
            }
        });

        userViewModel.attentionSource.results.observe(this, new Observer<FollowRepo.FollowResult>() {
            @Override
            public void onChanged(FollowRepo.FollowResult data) {
                if (!data.isSuccess()) {
                    return;
                }
                // A result for the signed-in user while viewing someone else reloads this
                // profile's follow list. It also sets the follow state to 1 or 0 from
                // PublishCache.hasUnread.
                if (data.getProfileUserId() == UserSession.getInstance().getUserId()
                        && data.getProfileUserId() != profileFollow.getUserId()) {
                    userViewModel.loadFollowList(profileFollow.getUserId());
                    int unreadFlag = PublishCache.getInstance().hasUnread(profileFollow.getUserId()) ? 1 : 0;
                    profileFollow.setFollowState(unreadFlag);
                }
                // A result for this profile replaces both counts with the sizes of its follow and
                // fan lists.
                if (data.getProfileUserId() == profileFollow.getUserId()) {
                    followsCount = data.getFollows().size();
                    fansCount = data.getFans().size();
                    profileFollow.setFansCount(fansCount);
                    updateTabTitles();
                } else {
                    updateFollowButtons();
                }
            }
        });

        userViewModel.actionSource.results.observe(this, new Observer<UserFollower.FollowResult>() {
            @Override
            public void onChanged(UserFollower.FollowResult data) {
                if (!data.isSuccess()) {
                    return;
                }
                // A follow action on this profile changes fans by one: up when getOwnerId is above
                // 0, down otherwise. The follow state becomes that owner id.
                if (data.getUserId() == profileFollow.getUserId()) {
                    if (data.getOwnerId() > 0) {
                        fansCount++;
                    } else {
                        fansCount--;
                    }
                    profileFollow.setFollowState(data.getOwnerId());
                    updateTabTitles();
                }
            }
        });

        workViewModel.publishState.observe(this, new Observer<EDPublish>() {
            @Override
            public void onChanged(EDPublish data) {
                // Each publish item emitted by the view model opens MapInfoActivity through
                // publishLauncher.
                publishLauncher.launch(data);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Also called from onCreate on bad input and from both result callbacks, so it can run
        // before the page is fully built.
        super.onBackPressed();
        AppController.getApplication().removeActivity(this);
        // A deep-linked page with no main activity open goes to the main screen and finishes, so
        // back does not leave the app. Otherwise it finishes with the shared-element transition.
        if (fromDeepLink && !AppController.getApplication().isMainActivityOpen()) {
            goToMain();
            finish();
        } else {
            supportFinishAfterTransition();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.ivMainpageBack.getId()) {
            onBackPressed();
        } else if (v.getId() == binding.llEditInfo.getId()) {
            // The click is tracked before this early return because the tracking call at the end
            // of onClick is skipped.
            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (isSelf) {
                startActivityWithExtras(this, UserInfoBasicActivity.class, null);
            } else {
                // Toggles the follow state: 0 unfollows a followed user and 1 follows. The count
                // changes only when the result comes back through actionSource.
                if (profileFollow.getFollowState() > 0) {
                    userViewModel.setFollowState(profileFollow.getUserId(), 0);
                } else {
                    userViewModel.setFollowState(profileFollow.getUserId(), 1);
                }
                updateTabTitles();
            }
        } else if (v.getId() == binding.tvToFollowTip.getId()) {
            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The tip's follow label is swapped for the "followed" label. After the follow
            // request, the tip hides after 1000 ms.
            binding.tvToFollowTip.setVisibility(View.GONE);
            binding.tvHadFollowTip.setVisibility(View.VISIBLE);
            userViewModel.setFollowState(profileFollow.getUserId(), 1);
            updateTabTitles();
            showTipForDuration(1000);
            Analytics.trackEventNameOnly("S_Follow_Creator");
        } else if (v.getId() == binding.ivMainpageShare.getId()) {
            // A timestamped PNG name in the pictures directory, so each share uses a fresh file.
            String imagePath = FileUtils.getPicturesDir() + System.currentTimeMillis() + ".png";
            // Without an avatar URL the avatar address is downloaded instead.
            String shareAvatar = TextUtils.isEmpty(profileFollow.getAvatarUrl()) ? profileFollow.getAvatar() : profileFollow.getAvatarUrl();
            if (!TextUtils.isEmpty(shareAvatar)) {
                // When an avatar address exists, the dialog opens only after the download finishes.
                // The return below keeps the second dialog from opening as well.
                ImageLoader.loadFilePath(this, shareAvatar, new ImageLoader.StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // The downloaded file is copied to imagePath before the dialog receives
                        // that path. The dialog is built inside runOnUiThread so it is shown on
                        // the main thread.
                        FileUtils.copyFile(result, imagePath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Share type 4, with the nickname passed as the link, the homepage
                                // URL as the content and the image path as the description.
                                ShareDialogFragment dialog = ShareDialogFragment.newInstance(4);
                                dialog.setShareLink(profileFollow.getNickName());
                                dialog.setShareContent(NetConfig.getHomepageUrl(profileFollow.getUserId()));
                                dialog.setShareDescription(imagePath);
                                dialog.setListener(new ShareDialogFragment.ShareCallback() {
                                    @Override
                                    public void onShareText(String code) {
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Cancelling the share dialog opens the report screen with
                                        // isShield set to true.
                                        reportLauncher.launch(true);
                                    }

                                    @Override
                                    public void onRewardChanged(boolean enabled) {
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "");
                            }
                        });
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Reached only when the profile has no avatar value at all. The same dialog is then
            // shown immediately.
            ShareDialogFragment dialog = ShareDialogFragment.newInstance(4);
            dialog.setShareLink(profileFollow.getNickName());
            dialog.setShareContent(NetConfig.getHomepageUrl(profileFollow.getUserId()));
            dialog.setShareDescription(imagePath);
            dialog.setListener(new ShareDialogFragment.ShareCallback() {
                @Override
                public void onShareText(String code) {
                }

                @Override
                public void onCancel() {
                    reportLauncher.launch(true);
                }

                @Override
                public void onRewardChanged(boolean enabled) {
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        } else if (v.getId() == binding.ivCopyId.getId()) {
            // Copies only the numeric id, without the "ID:" prefix shown on screen.
            ClipboardUtil.copyText(this, String.valueOf(profileFollow.getUserId()));
            showToast(getString(R.string.tip_has_copy_link));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the page list with the existing fragment instances and notifies the attached
        // adapter.
        setupFragments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before any early exit, but only attached as the content view in setupViews.
        binding = HomePageBinding2.inflate(getLayoutInflater());
        resumeCount = 0;
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                String userIdParam = data.getQueryParameter("id");
                if (TextUtil.isBlank(userIdParam) || "0".equals(userIdParam)) {
                    onBackPressed();
                    return;
                }
                profileFollow = new EDFollow();
                profileFollow.setUserId(TextUtil.parseIntSafe(userIdParam));
                profileFollow.setFollowState(0);
                profileFollow.setAvatarUrl("");
                profileFollow.setAvatar("");
                profileFollow.setNickName("");
                fromDeepLink = true;
            }
        } else {
            profileFollow = intent.getParcelableExtra("edFollow");
        }
        if (null == profileFollow) {
            onBackPressed();
            return;
        }
        // The order matters: setupViews sets isSelf before the badge and avatar use it, and
        // initCountsAndListener creates tabTitles and the fragments before setupViewPager reads
        // them.
        supportStartPostponedEnterTransition();
        setupViews();
        updateSubscriptionBadge();
        updateAvatar();
        initCountsAndListener();
        setupViewPager();

        // Requests for this profile id. Their results arrive through the observers registered in
        // initData.
        userViewModel.cancelFollow(profileFollow.getUserId());
        userViewModel.removeFromCache(profileFollow.getUserId());
        List<Integer> ids = new ArrayList<>();
        ids.add(profileFollow.getUserId());
        userViewModel.removeFollows(ids);
        userViewModel.setFollowCount(profileFollow.getUserId(), UserSession.getInstance().getUserId());
        loadFollowTips();

        // Analytics records only visits to other users' pages.
        if (!isSelf) {
            Analytics.trackEventNameOnly("S_HomePage");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending hide from running after the activity is gone. Saving happens
        // only when a tip was shown in this activity.
        if (hideTimer != null) {
            hideTimer.cancel();
            saveFollowTips();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSubscriptionBadge();
        updateFollowButtons();
        updateAvatar();

        // The first resume follows creation, so the lists are reloaded only on later resumes.
        if (resumeCount > 0) {
            if (fragments.size() >= 3) {
                AttentionFragment2 followFragment = (AttentionFragment2) fragments.get(1);
                AttentionFragment2 fanFragment = (AttentionFragment2) fragments.get(2);
                if (null != followFragment) {
                    followFragment.reload();
                }
                if (null != fanFragment) {
                    fanFragment.reload();
                }
            }
        }
        resumeCount++;
        // Loads the signed-in user's follow list. The result comes back through the
        // attentionSource observer.
        userViewModel.loadFollowList(UserSession.getInstance().getUserId());

        int currentUserId = UserSession.getInstance().getUserId();
        String token = UserSession.getInstance().getToken();
        // When the session is not logged in, the stored user_id and token preferences are used
        // instead.
        if (!UserSession.getInstance().isLoggedIn()) {
            currentUserId = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_id", 0);
            token = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "token", "");
        }
        if (fromDeepLink) {
            // Deep-linked pages also request the first page of 10 follows for the current user.
            userViewModel.fetchFollowPage("follow", currentUserId, 0, 10, UserSession.getInstance().getUserId());
        }
        // On the user's own page the nickname is refreshed from preferences and setRemark is sent
        // with the token.
        if (profileFollow.getUserId() == currentUserId) {
            String nickName = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", "");
            profileFollow.setNickName(nickName);
            userViewModel.setRemark(currentUserId, token);
        }
        // The display name depends on the viewer's id, and it is shown both in the header and in
        // the follow tip.
        binding.tvMainpageName.setText(profileFollow.getDisplayName(UserSession.getInstance().getUserId()));
        binding.tvFollowNameTip.setText(profileFollow.getDisplayName(UserSession.getInstance().getUserId()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Serves the instances held in fragments by position, so that list's order is the tab order.
     */
    public class HomePageAdapter extends FragmentStateAdapter {
        public HomePageAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    public class ReportContract extends ActivityResultContract<Boolean, Integer> {
        @Override
        public Intent createIntent(Context context, Boolean input) {
            // Passes the profile id and the input flag. The result is the returned "shieldType",
            // or 0 when that extra is missing.
            Intent intent = new Intent(GlobalHomePageActivity.this, ReportActivity.class);
            intent.putExtra("followId", profileFollow.getUserId());
            intent.putExtra("isShield", input);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, Intent intent) {
            // No returned intent yields null, which reportLauncher's callback ignores.
            if (null == intent) {
                return null;
            }
            return intent.getIntExtra("shieldType", 0);
        }
    }

    public class MapInfoContract extends ActivityResultContract<EDPublish, EDPublish> {

        @Override
        public Intent createIntent(Context context, EDPublish input) {
            Intent intent = new Intent(GlobalHomePageActivity.this, MapInfoActivity.class);
            intent.putExtra("edPublish", input);
            return intent;
        }

        @Override
        public EDPublish parseResult(int resultCode, Intent intent) {
            if (null == intent) {
                return null;
            }
            // Side effect: a shielded follow in the result marks the profile shielded before
            // publishLauncher's callback checks it.
            EDFollow follow = intent.getParcelableExtra("edFollow");
            if (follow != null && follow.isShielded()) {
                profileFollow.setShielded(true);
            }
            // The returned publish item, or null when the extra is absent.
            return intent.getParcelableExtra("edPublish");
        }
    }

    /**
     * Cancels any earlier timer so only the latest hide runs. The task saves the ids on the
     * Timer's own thread and posts the hide to the view. The duration is in milliseconds: 5000 for
     * the automatic tip, 1000 after tapping the tip's follow button.
     */
    public final void showTipForDuration(int duration) {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                saveFollowTips();
                binding.constraintToFollow.post(() -> hideFollowTip());
            }

            private void hideFollowTip() {
                binding.constraintToFollow.setVisibility(View.GONE);
            }
        }, duration);
    }
}
