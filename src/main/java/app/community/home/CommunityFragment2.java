/*
 * Hosts the community tab screen: a ViewPager2 of feed lists with a matching tab strip, a category
 * filter popup, a layout-type picker, a promo pendant and a timed membership tip. The tab set is
 * rebuilt by refreshPages, which keeps three feeds for visitors and adds the followed feed for
 * logged-in users unless the "close_recommend_community" preference is 1. Feed instances are
 * cached in allTabFragments and reused across rebuilds, while firstTabFragments holds the visible
 * subset that the adapter reads. State shared with the feeds goes through two activity-scoped
 * ViewModels, which initPresenter must create before the view callbacks run. Old download cache
 * entries are pruned on a background thread when the view is created.
 */
package app.community.home;

import com.melnoro.mindmaster.view.app_view.community.home_page.GlobalHomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDFollow;
import com.melnoro.mindmaster.view.app_view.community.SearchCommunityActivity;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import app.common.ToastUtils;

import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.community.feed.FeedType;
import app.community.feed.PublishStateViewModel;
import app.community.feed.TemplateListFragment;
import app.convert.dialog.LayoutModes;
import app.executor.ThreadPools;
import app.home.tabs.ActivityViewModel;
import app.mindmap.model.FileEntry;
import app.model.holder.FollowInfoHolder;
import app.model.holder.PublishHolder;
import app.model.holder.TextPairResult;
import app.publish.cloud.ActionCallback;
import app.publish.cloud.PublishDialogFragment;
import app.publish.cloud.PublishMode;
import app.ui.binding.PhoneGlobalCommunityBinding;
import app.ui.dialog.PasswordDialog;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;
import app.util.TokenUtils;
import account.password.ui.UserSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//社区界面
public class CommunityFragment2 extends BaseFragment2
        implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {
    /**
     * Multiplier for the click-count threshold of the membership tip: the tip needs a count
     * greater than three times this value, so at 0 any positive count passes.
     */
    public int lastVipTipCount;
    /**
     * Created each time the membership tip is shown, to hide it five seconds later; cancelled in
     * onDestroy.
     */
    public Timer tipTimer;
    /**
     * Makes the navigation-event observer reload the navigator only once per fragment instance;
     * onDestroy sets it back to false.
     */
    public boolean tipShown = false;
    /**
     * Mirrors the banner-visibility LiveData; while true the membership tip is not shown.
     */
    public boolean vipFlag;
    /**
     * Set to 0 in onStop and stamped by the first count change afterwards, which gives a
     * five-second grace period before the tip can appear.
     */
    public long lastStopTime;
    /**
     * Milliseconds since the epoch, loaded from and saved to the "community_tip_open_vip"
     * preference so the three-day gap between tips survives restarts.
     */
    public long vipTipOpenTime;//上一次弹出开通会员提示的时间

    //region 字段
    public ActivityViewModel communityViewModel;
    /**
     * Shared with the feed fragments through the activity: it carries the pay index, category
     * filter, layout type and rebuild signals.
     */
    public PublishStateViewModel tabViewModel;
    public PhoneGlobalCommunityBinding binding;
    public PublishDialogFragment publishDialog;
    public EDFollow followInfo;
    /**
     * Created lazily in setupClassPicker, so onClick expects setupViews to have run first.
     */
    public ClassificationPopup2 classPopup;
    /**
     * Link opened when the pendant is tapped; a non-empty value also decides whether the pendant
     * comes back after the membership tip hides.
     */
    public String videoUrl;//挂件跳转链接
    /**
     * Replaced by a new adapter whenever refreshPages has to create a feed; otherwise it is only
     * notified of the change.
     */
    public CommunityPagerAdapter pagerAdapter;
    /**
     * Preferred page after a rebuild changes the tab count; it is used only when it is a valid
     * index, and at -1 page 0 is chosen instead.
     */
    public static int savedPayIndex = -1;

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is started.
     */
    public ActivityResultLauncher<Boolean> searchLauncher
            = registerForActivityResult(new SearchActivityContract(), new androidx.activity.result.ActivityResultCallback<Boolean>() {

        @Override
        public void onActivityResult(Boolean result) {
            // The search screen may have added published or followed items to the shared cache;
            // either list being non-empty raises pendingFlag so the feeds can react.
            if (PublishCache.getInstance().getSharedPublishes().size() > 0 ||
                    PublishCache.getInstance().getFollowCache().size() > 0) {
                getTabViewModel(CommunityFragment2.this).pendingFlag.setValue(Boolean.TRUE);
            }
        }
    });

    /**
     * Three entries for visitors or when the followed feed is turned off, four otherwise; its
     * order is the page order.
     */
    public ArrayList<Fragment> firstTabFragments = new ArrayList<>(); // 当前显示的社区页
    /**
     * Always holds all four feeds after refreshPages, so the followed feed keeps its instance even
     * while its tab is hidden.
     */
    public ArrayList<Fragment> allTabFragments = new ArrayList<>(); // 全量数据缓存
    /**
     * Indices 0-3 match the first four entries built by refreshPages: most viewed, most liked,
     * latest and followed.
     */
    public int[] allTabTitleIds = {
            R.string.tip_community_mostpolular_global,
            R.string.tip_community_topview_global,
            R.string.tip_community_lastrelease_global,
            R.string.tip_community_concerns_global};
    /**
     * The first three titles, used for visitors, who get no followed tab.
     */
    public int[] lightTabTitleIds = {
            R.string.tip_community_mostpolular_global,
            R.string.tip_community_topview_global,
            R.string.tip_community_lastrelease_global};
    /**
     * 0 or 1, the layout the picker shows as selected; it is persisted only when the confirm
     * button is tapped.
     */
    public int layoutType;
    /**
     * Pay index sent to the second and third feeds; the filter popup sets it to its selected first
     * tab plus one, so tab 0 becomes 1.
     */
    public int currentPayIndex = 1;
    //endregion

    public static void refreshFollowInfo(CommunityFragment2 fragment) {
        // Static accessors like this one let the anonymous listeners below reach fragment state
        // through an explicit instance.
        fragment.updateFollowInfo();
    }

    public static ActivityViewModel getCommunityViewModel(CommunityFragment2 fragment) {
        return fragment.communityViewModel;
    }

    public static boolean isTipShown(CommunityFragment2 fragment) {
        return fragment.tipShown;
    }

    public static boolean setTipShown(CommunityFragment2 fragment, boolean tipShown) {
        fragment.tipShown = tipShown;
        return tipShown;
    }

    public static boolean isVipFlag(CommunityFragment2 fragment) {
        return fragment.vipFlag;
    }

    public static boolean setVipFlag(CommunityFragment2 fragment, boolean vipFlag) {
        fragment.vipFlag = vipFlag;
        return vipFlag;
    }

    public static PublishStateViewModel getTabViewModel(CommunityFragment2 fragment) {
        return fragment.tabViewModel;
    }

    // 检查并更新标签页状态（如登录状态、推荐开关变化时调用）
    public void checkTabsAndRefresh() {
        // The expected tab count is 3 for visitors and 4 for logged-in users; a visitor still
        // seeing 4 tabs after logout, for example, triggers a rebuild.
        boolean visitorChange =
                !UserSession.getInstance().isLoggedIn() && firstTabFragments.size() != 3;
        boolean loginChange = UserSession.getInstance().isLoggedIn() && firstTabFragments.size() != 4;
        int isClose = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "close_recommend_community", 0);
        // With the preference at 1 and 4 tabs shown, or at 0 and another count, the tab set no
        // longer matches and must be rebuilt.
        boolean isCloseChange = UserSession.getInstance().isLoggedIn() && (isClose == 0 && firstTabFragments.size() != 4 || isClose == 1 && firstTabFragments.size() == 4);
        if (visitorChange || loginChange || isCloseChange) {
            refreshPages();
            // 关闭筛选弹窗（若当前不是第二、三页）
            if (classPopup != null && binding.viewPageCommunity.getCurrentItem() != 1
                    && binding.viewPageCommunity.getCurrentItem() != 2) {
                classPopup.dismiss();
            }
        }
    }

    public final void updateLayoutTypeIcons(int type) {
        // Only records the choice and updates the two check icons; saving happens in the confirm
        // branch of onClick.
        layoutType = type;
        binding.layoutSelectCommunityType.layoutCommunityType.ivFirstTypeSelect.setImageResource(
                layoutType == 0 ? R.drawable.vector_select : R.drawable.vector_no_select);
        binding.layoutSelectCommunityType.layoutCommunityType.ivSecondTypeSelect.setImageResource(
                layoutType == 1 ? R.drawable.vector_select : R.drawable.vector_no_select);
    }

    // 设置标签页标题
    public final String[] getTabTitles() {
        // The title count must equal the size of firstTabFragments, which refreshPages builds from
        // the same login state and preference.
        String[] tabTitles;
        if (UserSession.getInstance().isLoggedIn()) {
            // 已登录状态处理推荐标签开关
            int isClose = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "close_recommend_community", 0);
            // 标签数量根据开关状态动态调整
            if (isClose == 0) {
                tabTitles = new String[allTabTitleIds.length];
                for (int i = 0; i < allTabTitleIds.length; i++) {
                    tabTitles[i] = getString(allTabTitleIds[i]);
                }
            } else {
                // 屏蔽推荐标签时使用新数组
                tabTitles = new String[allTabTitleIds.length - 1];
                for (int i = 0; i < tabTitles.length; i++) {
                    // The array has three slots here, so the loop reads ids 0 to 2 and the
                    // followed title is left out.
                    tabTitles[i] = getString(allTabTitleIds[i == 3 ? i + 1 : i]);
                }
            }
        } else {
            // 未登录状态使用精简标签
            tabTitles = new String[lightTabTitleIds.length];
            for (int i = 0; i < lightTabTitleIds.length; i++) {
                tabTitles[i] = getString(lightTabTitleIds[i]);
            }
        }
        return tabTitles;
    }

    // 恢复下载缓存的文件列表
    public final void restoreDownloadCache() {
        // Reads a JSON array of cached downloads; each object has "last_modified", "cloud_path"
        // and "local_path".
        File file = new File(FileUtils.getDataDir() + FileUtils.FILE_NAME);
        if (file.exists()) {
            try {
                // Only IOException from reading the file is caught; parse results that are not
                // arrays or objects fail at these casts.
                JSONArray jsonArray = (JSONArray) JSON.parse(FileUtils.readBytes(file));
                if (jsonArray != null) {
                    int size = jsonArray.size();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject == null) {
                            continue;
                        }
                        FileEntry fileEntry = new FileEntry();
                        fileEntry.setTimestamp(Long.parseLong(jsonObject.getString("last_modified")));
                        fileEntry.setName(jsonObject.getString("cloud_path"));
                        fileEntry.setPath(jsonObject.getString("local_path"));
                        // The age limit is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is
                        // seven days; older files are deleted from disk.
                        if ((System.currentTimeMillis() - fileEntry.getTimestamp()) > (7 * 24 * 60 * 60 * 1000)) {
                            FileUtils.deleteFile(fileEntry.getPath());
                        } else {
                            // Recent entries are registered with the application only while their
                            // local file still exists.
                            if (new File(fileEntry.getPath()).exists()) {
                                AppController.getApplication().addListener(fileEntry);
                            }
                        }
                    }
                }
            } catch (IOException e_2) {
                e_2.printStackTrace();
            }
        }
    }

    // 初始化筛选弹窗
    public final void setupClassPicker() {
        // The click listener is attached on every call, but the popup is built only once and
        // reused afterwards.
        binding.tvClassification.setOnClickListener(this);
        if (classPopup == null) {
            // 初始化筛选弹窗
            classPopup = new ClassificationPopup2(getContext(), binding.constraintTag);
            classPopup.setListener(new ClassificationPopup2.FilterListener() {

                @Override
                public void onTabSelected(int firstTab) {
                    currentPayIndex = firstTab + 1;
                    // Pushed through the shared ViewModel so the feeds that observe the pay state
                    // reload with the new index.
                    tabViewModel.setIntState(currentPayIndex);
                }

                @Override
                public void onClassSelected(JSONObject data) {
                    if (data != null) {
                        // An lv2id of 0 stands for all categories and maps to the normal feed; any
                        // other id filters by tag.
                        int classId = data.getInteger("lv2id");
                        String className = data.getString("lv2name");
                        binding.tvClassification.setText(className);
                        // 更新筛选状态（0为全部分类）
                        tabViewModel.setActionState(classId,
                                classId == 0 ? FeedType.NORMAL : FeedType.TAG);
                    } else {
                        // 默认状态（全部分类）
                        binding.tvClassification.setText(getString(R.string.tip_all_class));
                        tabViewModel.setActionState(
                                0, FeedType.NORMAL);
                    }
                }

                @Override
                public void hide() {
                    // Restores the unselected chip background that onClick switched to the
                    // selected one before showing the popup.
                    binding.tvClassification.setBackgroundResource(R.drawable.bg_community_class_normal);
                }
            });
        }
    }

    // 设置TabLayout
    public final void setupTabLayout() {
        String[] tabTitles = getTabTitles();
        // Binds the tab strip to the pager using the current fragment list; refreshPages must have
        // filled firstTabFragments for the counts to agree.
        binding.tabCommunity.setViewPager(binding.viewPageCommunity, tabTitles, requireActivity(),
                firstTabFragments);
        binding.tabCommunity.setCurrentTab(LayoutModes.MODE_START);
    }

    // 设置标签页监听
    public final void setupTabListener() {
        // The listener is set before setupTabLayout, so the initial tab selection may already go
        // through it.
        binding.tabCommunity.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
                // 刷新第二、三页
                if (firstTabFragments != null && (position == 1 || position == 2)) {
                    TemplateListFragment temlateFragment =
                            (TemplateListFragment) firstTabFragments.get(position);
                    // Pages 1 and 2 are the feeds that take a pay index; a feed whose page differs
                    // from currentPayIndex is updated and marked to reload.
                    if (temlateFragment != null && temlateFragment.getPage() != currentPayIndex) {
                        temlateFragment.setPage(currentPayIndex);
                        temlateFragment.setNeedsRefresh(true);
                    }
                }
                // 仅在前三个标签显示筛选
                binding.constraintTag.setVisibility(
                        position == 0 || position == 1 || position == 2 ? View.VISIBLE : View.GONE);
                // Any tab change closes an open filter popup, so it never stays over a page it
                // does not apply to.
                if (classPopup != null) {
                    classPopup.dismiss();
                }
            }
        });
    }

    /**
     * Needs binding to be inflated; onCreateView calls it right after inflation and before the
     * saved pay index is applied.
     */
    public final void setupViews() {
        //动态(刷新)社区页状态栏高度
        binding.getRoot().setPadding(0,
                ScreenUtils.getStatusBarHeight(getContext()),
                0, 0);
        ViewGroup.LayoutParams layoutParams =
                binding.layoutSelectCommunityType.layoutCommunityType.getRoot().getLayoutParams();
        int longSide = ScreenUtils.getScreenLongSide(requireContext());
        int shortSide = ScreenUtils.getScreenShortSide(requireContext());
        // The picker is half the short side on a non-square screen and 70% of the long side
        // otherwise; on 1080 × 2400 it is 540 px wide.
        if (longSide > shortSide) {
            layoutParams.width = (int) (shortSide * 0.5f);
        } else {
            layoutParams.width = (int) (longSide * 0.7f);
        }

        binding.communityNavigation.ivSidebar.setOnClickListener(this);
        binding.communityNavigation.ivCommunityPublish.setOnClickListener(this);
        binding.communityNavigation.ivCommunitySearch.setOnClickListener(this);

        binding.constraintToUnlock.setOnClickListener(this);
        binding.ivCommunityPendant.setOnClickListener(this);
        binding.ivCommunityPendantClose.setOnClickListener(this);

        binding.layoutSelectCommunityType.tvCommunityTypeDetermine.setOnClickListener(this);
        binding.layoutSelectCommunityType.layoutCommunityType.firstTypeLayout.setOnClickListener(this);
        binding.layoutSelectCommunityType.layoutCommunityType.secondTypeLayout.setOnClickListener(this);
        // Loads the saved layout type so onResume can tell later whether it changed.
        layoutType = (int) PrefsUtils.getDocumentValue(getContext(), "community_layout_type", 0);
        updateLayoutTypeIcons(layoutType);
        DensityUtils.dpToPx(getContext(), 80.0f);
        // The last tip time stays 0 when nothing is stored, so the three-day gap counts as already
        // passed.
        vipTipOpenTime = (long) PrefsUtils.getOtherValue(getContext(), "community_tip_open_vip", 0L);
        // 设置标签页监听
        setupTabListener();
        setupTabLayout();
        setupClassPicker();
    }

    public final void updateLayoutTipVisibility() {
        // Once the layout type has been confirmed, the flag is 1 and the picker panel stays
        // hidden.
        int hadSet = (int) PrefsUtils.getDocumentValue(getContext(), "had_set_community_layout_type", 0);
        binding.constraintCommunityTypeRoot.setVisibility(hadSet > 0 ? View.GONE : View.VISIBLE);
    }

    // 显示发布弹窗（仅限已登录用户）
    public final void showPublishDialog() {
        // Its confirm callback opens a password prompt about publishing encrypted files and then
        // closes this dialog.
        publishDialog = PublishDialogFragment.newInstance(PublishMode.COMMUNITY);
        publishDialog.setCallback(new ActionCallback() {
            @Override
            public void onConfirm() {
                PasswordDialog passwordDialog = PasswordDialog.newInstance(0);
                passwordDialog.setTitleText(getString(R.string.tip_publish_when_decrypt_file));
                passwordDialog.setConfirmText(getString(R.string.confirm));
                // The prompt is shown before the publish dialog is dismissed; both use the child
                // fragment manager and are tied to this fragment.
                passwordDialog.show(getChildFragmentManager(), "tipDetermineFragment");
                publishDialog.dismiss();
            }
        });
        publishDialog.show(getChildFragmentManager(), "PublishWorkDialog");
    }

    // 刷新ViewPager页面
    public void refreshPages() {
        // The old size decides both whether cached feeds are reused and whether the current page
        // must be reset afterwards.
        int oldSize = firstTabFragments.size(); // 刷新前的数量

        // 复用已有Fragment实例
        TemplateListFragment mostViewFragment = null; // 最热Fragment
        TemplateListFragment mostLikeFragment = null;
        TemplateListFragment lastReleaseFragment = null; // 最新Fragment
        TemplateListFragment concernFragment = null; // 关注Fragment
        // Feeds are matched by the title they were created with, so one instance is kept per feed
        // across rebuilds instead of being recreated.
        if (oldSize > 0) {
            for (int i = 0; i < allTabFragments.size(); i++) {
                Object obj = allTabFragments.get(i);
                if (obj != null) {
                    TemplateListFragment tempFragment = (TemplateListFragment) obj;
                    String fragmentTag = tempFragment.getTitle();
                    if ("mostViewFragmentCommunity".equals(fragmentTag)) {
                        mostViewFragment = tempFragment;
                    } else if ("mostLikeFragmentCommunity".equals(fragmentTag)) {
                        mostLikeFragment = tempFragment;
                    } else if ("lastReleaseFragmentCommunity".equals(fragmentTag)) {
                        lastReleaseFragment = tempFragment;
                    } else if ("concernFragmentCommunity".equals(fragmentTag)) {
                        concernFragment = tempFragment;
                    }
                }
            }
        }
        // Both lists are rebuilt from scratch, keeping the order most viewed, most liked, latest,
        // followed.
        allTabFragments.clear();
        firstTabFragments.clear();
        // 缺少的Fragment重新创建，并标记需要新建适配器
        boolean dirty = false;
        if (mostViewFragment == null) {
            // The three public feeds use pages 1, 2 and 0; the followed feed is built with page 0
            // and its two flags set to false.
            mostViewFragment = TemplateListFragment.newInstanceWithOptions(FeedType.NORMAL,
                    1, "mostViewFragmentCommunity", true, true);
            dirty = true;
        }
        if (mostLikeFragment == null) {
            mostLikeFragment = TemplateListFragment.newInstanceWithOptions(FeedType.NORMAL,
                    2, "mostLikeFragmentCommunity", true, true);
            dirty = true;
        }
        if (lastReleaseFragment == null) {
            lastReleaseFragment = TemplateListFragment.newInstanceWithOptions(FeedType.NORMAL,
                    0, "lastReleaseFragmentCommunity", true, true);
            dirty = true;
        }
        if (concernFragment == null) {
            concernFragment = TemplateListFragment.newInstanceWithOptions(FeedType.Focus,
                    0, "concernFragmentCommunity", false, false);
            dirty = true;
        }
        allTabFragments.add(mostViewFragment);
        allTabFragments.add(mostLikeFragment);
        allTabFragments.add(lastReleaseFragment);
        allTabFragments.add(concernFragment);
        firstTabFragments.add(mostViewFragment);
        firstTabFragments.add(mostLikeFragment);
        firstTabFragments.add(lastReleaseFragment);
        // Only logged-in users with the recommend switch at 0 see the followed feed, which makes
        // four pages; everyone else sees three.
        if (UserSession.getInstance().isLoggedIn()) {
            int isClose =
                    (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "close_recommend_community", 0);
            if (isClose == 0) {
                firstTabFragments.add(concernFragment);
            }
        }
        // A new feed instance needs a new adapter; when every feed was reused, notifying the
        // existing adapter is enough.
        if (pagerAdapter != null && !dirty) {
            pagerAdapter.notifyDataSetChanged(); // 仅通知数据变化即可
        } else {
            pagerAdapter = new CommunityPagerAdapter(this);
        }
        // 更新UI和适配器
        if (binding != null) {
            updateTabTitles(); // 更新Tab文本
            binding.viewPageCommunity.setAdapter(pagerAdapter);
            // Keeping every page off-screen keeps each feed alive while the user swipes between
            // tabs.
            binding.viewPageCommunity.setOffscreenPageLimit(firstTabFragments.size()); // 预加载
            // 页数变化或当前位置越界时重置选中位置
            if (firstTabFragments.size() != oldSize || binding.viewPageCommunity.getCurrentItem() >=
                    firstTabFragments.size()) {
                binding.viewPageCommunity.setCurrentItem(
                        savedPayIndex > -1 && savedPayIndex < firstTabFragments.size() ?
                                savedPayIndex : 0);
            }
        }
    }

    /**
     * Fills the profile object from the session, the publish cache and saved preferences; it is
     * passed to the home page and refreshed after a follow succeeds.
     */
    public final void updateFollowInfo() {
        if (followInfo == null) {
            followInfo = new EDFollow();
        }
        followInfo.setUserId(UserSession.getInstance().getUserId());
        followInfo.setCount(PublishCache.getInstance().getCount());
        followInfo.setPublishCount(PublishCache.getInstance().getPublishes().size());
        followInfo.setAvatarUrl((String) PrefsUtils.getDefaultValue(getContext(), "avatar_url", ""));
        followInfo.setAvatar((String) PrefsUtils.getDefaultValue(getContext(), "avatar", ""));
        followInfo.setNickName((String) PrefsUtils.getDefaultValue(getContext(), "nick_name", ""));
        followInfo.setType("focuser");
    }

    // 从保存的实例状态恢复 payIndex
    public final void setPayIndex(int payIndex) {
        // Stores the index for later tab switches even when it is not pushed to the ViewModel now.
        currentPayIndex = payIndex;
        // 仅在第二、三个标签时更新筛选状态
        int currentTab = binding.viewPageCommunity.getCurrentItem();
        // Only pages 1 and 2 use the pay index, so the ViewModel is updated only while one of them
        // is showing.
        if (firstTabFragments != null && (currentTab == 1 || currentTab == 2)) {
            tabViewModel.setIntState(currentPayIndex);
        }
    }

    public final void updateTabTitles() {
        String[] tabTitles = getTabTitles();
        // Rebinds the tab strip only when the number of tabs changed; the loop below then updates
        // the text of each tab.
        if (binding.tabCommunity.getTabCount() != tabTitles.length) {
            binding.tabCommunity.setViewPager(binding.viewPageCommunity, tabTitles, requireActivity(),
                    firstTabFragments);
        }
        for (int i = 0; i < tabTitles.length; i++) {
            binding.tabCommunity.getTitleView(i).setText(tabTitles[i]);
        }
    }

    /**
     * Observers use the view lifecycle owner, so they are removed when the view is destroyed and
     * added again when it is recreated.
     */
    @Override
    public void initData() {
        communityViewModel.navigator.getStore().getFollowResult()
                .observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<FollowInfoHolder>() {
                    @Override
                    public void onChanged(FollowInfoHolder folloHolder) {
                        // A successful follow refreshes the cached profile so the next home page
                        // launch shows current counts.
                        if (folloHolder.isSuccess()) {
                            refreshFollowInfo(CommunityFragment2.this);
                        }
                    }
                });

        communityViewModel.navigator.getStore().getPublishResult()
                .observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<PublishHolder>() {
                    @Override
                    public void onChanged(PublishHolder publishHolder) {
                        if (publishHolder.isSuccess()) {
                            // A loaded publish item opens the detail screen with the item passed
                            // in the intent.
                            Intent intent = new Intent(getContext(), MapInfoActivity.class);
                            intent.putExtra("edPublish", publishHolder.getPublish());
                            startActivity(intent);
                        }
                    }
                });
        communityViewModel.navigator.getStore().getPendantResult()
                .observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<TextPairResult>() {
                    @Override
                    public void onChanged(TextPairResult textPairResult) {
                        // The pendant is shown only when a link is present; the image comes from
                        // the first value and the link from the second.
                        if (textPairResult.isSuccess() && !TextUtils.isEmpty(textPairResult.getSecond())) {
                            binding.framePendant.setVisibility(View.VISIBLE);
                            ImageLoader.loadFileOrUrl(getContext(), textPairResult.getFirst(),
                                    binding.ivCommunityPendant);
                            videoUrl = textPairResult.getSecond();
                        }
                    }
                });
        // A MediatorLiveData rejects adding the same source twice with a different observer, so
        // the old registration is removed first in case the view is recreated.
        communityViewModel.getNavigationEvents().removeSource(communityViewModel.networkAvailable);
        // Turns network availability into a navigation event: each time the network becomes
        // available, the event is set to true.
        communityViewModel.getNavigationEvents().addSource(communityViewModel.networkAvailable, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (visible) {
                    getCommunityViewModel(CommunityFragment2.this).getNavigationEvents().setValue(Boolean.TRUE);
                }
            }
        });
        communityViewModel.getNavigationEvents().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                // The first true event reloads the navigator and sets tipShown, so later events do
                // nothing until onDestroy resets it.
                if (!isTipShown(CommunityFragment2.this)) {
                    if (visible) {
                        getCommunityViewModel(CommunityFragment2.this).navigator.reload();
                        setTipShown(CommunityFragment2.this, true);
                    }
                }
            }
        });
        communityViewModel.getBannerVisible().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean state) {
                setVipFlag(CommunityFragment2.this, state);
            }
        });
        tabViewModel.getCountState().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The first count change after onStop starts the five-second grace period.
                if (lastStopTime == 0) {
                    lastStopTime = System.currentTimeMillis();
                }
                boolean notCharges = !isVipFlag(CommunityFragment2.this);
                // All three must hold: a count above three times lastVipTipCount, more than 5000
                // ms since lastStopTime, and at least three days since the last tip.
                boolean smartClick = (integer > lastVipTipCount * 3) &&
                        (System.currentTimeMillis() - lastStopTime > 5000) &&
                        (System.currentTimeMillis() - vipTipOpenTime >= TimeUtils.daysToMillis(3));
                if (notCharges && smartClick) {
                    //超过指定点击次数，就弹出提示
                    if (binding.constraintToUnlock.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    vipTipOpenTime = System.currentTimeMillis();
                    // Saved at once so the three-day gap also holds after the app restarts.
                    PrefsUtils.putOtherValue(getContext(), "community_tip_open_vip", vipTipOpenTime);
                    binding.constraintToUnlock.setVisibility(View.VISIBLE);
                    // The pendant and the tip share the screen, so the pendant is hidden while the
                    // tip is visible.
                    if (binding.framePendant.getVisibility() == View.VISIBLE || !TextUtils.isEmpty(
                            videoUrl)) {
                        binding.framePendant.setVisibility(View.GONE);
                    }
                    tipTimer = new Timer();
                    tipTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread, so the views are changed
                            // through post on the main thread.
                            binding.constraintToUnlock.post(new Runnable() {
                                @Override
                                public void run() {
                                    binding.constraintToUnlock.setVisibility(View.GONE);
                                    // The pendant comes back only when there is a link to open.
                                    if (!TextUtils.isEmpty(videoUrl)) {
                                        binding.framePendant.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }, 5 * 1000);
                }
            }
        });
        tabViewModel.getBooleanState().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A change in the boolean state rebuilds the tab pages, for example after the
                // recommend switch is changed elsewhere.
                refreshPages();
            }
        });
    }

    @Override
    public void initPresenter() {
        // Both ViewModels are scoped to the activity, so the feed fragments in the pager get the
        // same instances.
        communityViewModel =
                new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        tabViewModel =
                new ViewModelProvider(requireActivity()).get(PublishStateViewModel.class);
    }

    /**
     * Every exit path, including the early returns, calls trackViewOnClick once for the clicked
     * view.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.communityNavigation.ivSidebar.getId()) {
            // 处理登录/个人中心按钮点击
            if (!UserSession.getInstance().isLoggedIn()) {
                // 未登录，显示登录弹窗
                onSignInClick();
            } else {
                // 已登录
                updateFollowInfo();
                // The flag on DeviceState decides which of the two home page screens opens.
                Intent intent = new Intent(getActivity(), DeviceState.getInstance().isMindMasterGFlag() ? GlobalHomePageActivity.class : HomePageActivity.class);
                intent.putExtra("edFollow", followInfo);
                startActivity(intent);
            }
        } else if (v.getId() == binding.communityNavigation.ivCommunityPublish.getId()) { // 处理发布按钮点击
            Context context = requireContext();
            // Publishing is stopped before the login check when the network is unavailable.
            if (!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                ToastUtils.showToast(context,
                        getString(R.string.tip_check_network), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!UserSession.getInstance().isLoggedIn()) {
                // 未登录，显示登录弹窗
                onSignInClick();
            } else {
                // 已登录，显示发布弹窗
                showPublishDialog();
            }
        } else if (v.getId() == binding.communityNavigation.ivCommunitySearch.getId()) { // 处理搜索按钮点击
            if (getActivity() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The input value is ignored by SearchActivityContract; the launch only opens the
            // search screen.
            searchLauncher.launch(Boolean.TRUE);
        } else if (v.getId() == binding.tvClassification.getId()) { // 处理分类按钮点击
            // A second tap on the chip closes the popup instead of opening it again.
            if (classPopup.isShowing()) {
                classPopup.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            binding.tvClassification.setBackgroundResource(R.drawable.bg_community_class_select);
            int[] location = new int[2];
            binding.constraintTag.getLocationOnScreen(location);
            // 计算Tab的bottom位置（Tab的y坐标 + Tab的高度） 屏幕坐标系
            int y = location[1] + binding.constraintTag.getMeasuredHeight() -
                    (int) AppController.getDimensionPx(R.dimen.width_size_default_1); // 向上微调
            // Tablets pass an extra dimension to showAt; phones pass 0.
            int dpToPx = DeviceState.getInstance().isTabletFlag() ?
                    (int) AppController.getDimensionPx(R.dimen.width_size_default_96) : 0;
            // The popup width is set to the long side of the screen before each show, so it
            // follows rotation.
            int width = ScreenUtils.getScreenLongSide(getContext());
            classPopup.updateWidth(width);
            classPopup.showAt(binding.constraintTag, 0, dpToPx, y);
        } else if (v.getId() == binding.ivCommunityPendant.getId()) {
            if (TextUtils.isEmpty(videoUrl)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Intent intent = new Intent();
            // The action string comes from resources and the URI from videoUrl, so the system
            // picks the app that opens the link.
            intent.setAction(getString(R.string.action_view));
            Uri content_url = Uri.parse(videoUrl);
            intent.setData(content_url);
            startActivity(intent);
        } else if (v.getId() == binding.ivCommunityPendantClose.getId()) {
            binding.framePendant.setVisibility(View.GONE);
        } else if (v.getId() == binding.layoutSelectCommunityType.tvCommunityTypeDetermine.getId()) {
            // Confirming saves the type, marks the picker as used, tells the feeds through the
            // ViewModel, rebuilds the pages and hides the picker.
            PrefsUtils.putDocumentValue(getContext(), "community_layout_type", layoutType);
            PrefsUtils.putDocumentValue(getContext(), "had_set_community_layout_type", 1);
            tabViewModel.setCount(layoutType);
            refreshPages();
            updateLayoutTipVisibility();
        } else if (v.getId() == binding.layoutSelectCommunityType.layoutCommunityType.firstTypeLayout.getId()) {
            // The two rows only change the pending selection until the confirm button is tapped.
            updateLayoutTypeIcons(0);
        } else if (v.getId() == binding.layoutSelectCommunityType.layoutCommunityType.secondTypeLayout.getId()) {
            updateLayoutTypeIcons(1);
        } else if (v.getId() == binding.constraintToUnlock.getId()) {
            // Visitors are sent to sign in before the membership flow opens.
            if (!UserSession.getInstance().isLoggedIn()) {
                // 未登录，显示登录弹窗
                onSignInClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The same label is sent to analytics and passed to the feature-limit screen as its
            // source.
            AnalyticsReporter.sendBuyNowExpose("App-【社区作品】点击右上角的皇冠图标");
            popupHelper.startFeatureLimitActivity(
                    // 传入点击区域的上下文
                    v.getContext(),
                    "",
                    "App-【社区作品】点击右上角的皇冠图标",
                    ""
            );
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Permission results need no action on this screen.
     */
    @Override
    public void onPermissionsResult(String permission, boolean isGranted,
            List<String> grantedList, List<String> deniedList) {
    }

    //region 生命周期
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = PhoneGlobalCommunityBinding.inflate(inflater, container, false);
        // A fresh profile object per view, filled by updateFollowInfo when needed.
        followInfo = new EDFollow();
        // Runs before the saved pay index is applied, because setPayIndex reads the pager from
        // binding.
        setupViews();
        // 从保存的实例状态恢复 payIndex
        if (savedInstanceState != null && savedInstanceState.containsKey("payIndex")) {
            // Only present after the fragment was recreated; the default index 1 is used
            // otherwise.
            currentPayIndex = savedInstanceState.getInt("payIndex");
            setPayIndex(currentPayIndex);
        }
        // File reading and deleting run on a pool thread so view creation does not wait for disk
        // work.
        ThreadPools.submit(() -> {
            restoreDownloadCache();
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Closes the publish dialog and the tip timer, and resets tipShown so a new instance
        // reloads the navigator again.
        super.onDestroy();
        if (publishDialog != null) {
            publishDialog.dismiss();
            publishDialog = null;
        }
        tipShown = false;
        if (tipTimer != null) {
            tipTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        // Login state or the recommend switch may have changed while away, so the tabs are checked
        // first.
        super.onResume();
        // 处理登录状态变化
        checkTabsAndRefresh();
        int newLayoutType = (int) PrefsUtils.getDocumentValue(getContext(), "community_layout_type", 0);
        // A selection made in the picker but not confirmed also differs from the saved value, so
        // it is replaced by the saved one here.
        if (layoutType != newLayoutType) {
            layoutType = newLayoutType;
            tabViewModel.setCount(layoutType);
            refreshPages();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the fragment is recreated.
        outState.putInt("payIndex", currentPayIndex);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A zero value makes the next count change start a new five-second grace period.
        lastStopTime = 0;
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears old navigator data, then sets the current user and requests the liked and
        // collected lists with the app language.
        communityViewModel.navigator.clearData();
        String languageCode = AppController.getApplication().getLanguageCode();
        communityViewModel.navigator.setItemLabel(
                UserSession.getInstance().getUserId(),
                UserSession.getInstance().getToken()
        );
        communityViewModel.navigator.updateItem(UserSession.getInstance().getUserId(),
                UserSession.getInstance().getToken(), "like", languageCode); // 点赞列表
        communityViewModel.navigator.updateItem(UserSession.getInstance().getUserId(),
                UserSession.getInstance().getToken(), "collect", languageCode); // 收藏列表
    }
    //endregion

    public class CommunityPagerAdapter extends FragmentStateAdapter {

        /**
         * Pages come from firstTabFragments, so refreshPages must update that list before the
         * adapter is set or notified.
         */
        public CommunityPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance instead of a new one, which is why refreshPages can keep
            // feeds across rebuilds.
            return firstTabFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return firstTabFragments.size();
        }
    }

    /**
     * Opens the search screen and reports true whatever the result code, so the launcher callback
     * always checks the publish cache on return.
     */
    public class SearchActivityContract extends androidx.activity.result.contract.ActivityResultContract<Boolean, Boolean> {

        @Override
        public Intent createIntent(Context context, Boolean input) {
            return new Intent(getActivity(), SearchCommunityActivity.class);
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            return true;
        }
    }
}
