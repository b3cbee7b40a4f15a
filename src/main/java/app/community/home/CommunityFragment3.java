/*
 * Shows the community feed as a ViewPager2 of TemplateListFragment pages under a tab strip, plus a
 * category popup, a layout-type chooser, a pendant banner and a timed membership tip. refreshPager
 * keeps four page fragments in `fragments` but hands the adapter only three, or four when the user
 * is logged in and the "close_recommend_community" preference is 0; getTabTitles produces the
 * matching titles. State is shared through two activity-scoped ViewModels, both assigned only in
 * initPresenter. ActivityViewModel's navigator store feeds the follow, publish and pendant
 * observers. PublishStateViewModel carries the popup page, category filter and layout type to the
 * list pages. On every view creation, onCreateView builds the pager and starts a background pass
 * over the local cloud-file cache record.
 */
package app.community.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDFollow;
import com.melnoro.mindmaster.view.app_view.community.SearchCommunityActivity;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.GlobalHomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;

import app.common.ToastUtils;
import app.model.holder.PublishHolder;
import app.model.holder.FollowInfoHolder;
import app.model.holder.TextPairResult;
import app.mindmap.model.FileEntry;
import app.ui.binding.TabletGlobalCommunityBinding;
import app.util.TimeUtils;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.TokenUtils;
import app.util.PrefsUtils;
import app.community.feed.FeedType;
import app.community.feed.TemplateListFragment;
import app.community.feed.PublishStateViewModel;
import app.publish.cloud.PublishDialogFragment;
import app.publish.cloud.PublishMode;
import app.publish.cloud.ActionCallback;
import app.ui.dialog.PasswordDialog;
import app.home.tabs.ActivityViewModel;
import account.password.ui.UserSession;
import app.analytics3.BaseFragment2;
import app.analytics3.AppController;
import app.analytics3.AnalyticsReporter;
import app.executor.ThreadPools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 社区
 */
public class CommunityFragment3 extends BaseFragment2 implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {

    /**
     * View binding inflated in onCreateView; almost every method below dereferences it without a
     * null check, so they must run while a view exists.
     */
    public TabletGlobalCommunityBinding binding;
    /**
     * Stays null until the first refreshPager call; checkTabsChanged reads its item count
     * directly, so it relies on initViews having built the pager first.
     */
    public CommunityPagerAdapter pagerAdapter;
    /**
     * Refreshed by fillFollowInfo when a follow result succeeds; onFollowClick builds its own
     * EDFollow and does not read this field.
     */
    public EDFollow followInfo;
    private ActivityViewModel viewModel;
    /**
     * Created once by initClassPopup and anchored to the category bar; tab changes and
     * checkTabsChanged dismiss it.
     */
    public ClassificationPopup2 classPopup;
    /**
     * Holds all four page fragments, including the followed-feed page when it is hidden, so the
     * next refreshPager can find and reuse them by title.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Link taken from the pendant result; while it is empty the pendant stays hidden after the tip
     * closes and taps on the pendant do nothing.
     */
    public String jumpUrl;
    /**
     * Makes navigator.reload run only on the first true navigation event; onDestroy resets it.
     */
    private boolean initialLoadDone = false;
    /**
     * Registered in the constructor because registerForActivityResult has to be called before the
     * fragment reaches the CREATED state.
     */
    private ActivityResultLauncher<Boolean> searchLauncher;
    /**
     * Title i labels pager page i; the fourth entry belongs to the followed-feed page that
     * refreshPager adds only for logged-in users with recommendations enabled.
     */
    public int[] allTabTitles = {R.string.tip_community_mostpolular_global, R.string.tip_community_topview_global,
            R.string.tip_community_lastrelease_global, R.string.tip_community_concerns_global};
    /**
     * Titles for the three-page layout shown to logged-out users.
     */
    public int[] tabTitlesWithoutConcern = {R.string.tip_community_mostpolular_global, R.string.tip_community_topview_global,
            R.string.tip_community_lastrelease_global};


    public CommunityFragment3() {
        // After the search screen closes, the boolean result is ignored (SearchContract returns
        // true regardless), and the decision rests only on PublishCache contents.
        searchLauncher = registerForActivityResult(new SearchContract(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                // pendingFlag is raised only when either the shared-publish list or the follow
                // cache holds at least one entry; with both empty nothing is posted.
                if (PublishCache.getInstance().getSharedPublishes().size() > 0 || PublishCache.getInstance().getFollowCache().size() > 0) {
                    listViewModel.pendingFlag.setValue(true);
                }
            }
        });
    }

    /**
     * One-based page of the category popup (popup tab 0 becomes 1); saved as "payIndex" and
     * restored in onCreateView.
     */
    public int currentPage = 1;
    private PublishStateViewModel listViewModel;
    /**
     * Mirrors ActivityViewModel's banner-visible value; while it is true the unlock tip is not
     * shown.
     */
    private boolean vipFlag;
    /**
     * One-shot timer that hides the unlock tip after 5 seconds; onDestroy cancels it.
     */
    public Timer tipTimer;
    /**
     * Zero means "not started"; the first count update after creation or after onStop stamps it,
     * and the tip waits more than 5 seconds past it.
     */
    public long sessionStartTime;
    /**
     * The tip needs a count above three times this value; for example 10 requires at least 31.
     */
    public int tipThreshold;
    /**
     * Epoch milliseconds of the last tip, persisted as "community_tip_open_vip"; another tip needs
     * at least 3 days since this time.
     */
    public long lastTipOpenTime;
    /**
     * Static, so it is shared by every instance; refreshPager selects it only when it lies in 0 to
     * itemCount - 1.
     */
    public static int savedTabIndex = -1;

    /**
     * Runs on ThreadPools from onCreateView so the file read and JSON parse stay off the main
     * thread.
     */
    private void loadCacheOnStart() {
        loadLocalCache();
    }

    /**
     * Rebuilds the page list while keeping existing fragment instances, so pages already loaded
     * keep their state across login or preference changes.
     */
    public void refreshPager() {
        TemplateListFragment tempMostViewFragment = null;
        TemplateListFragment tempMostLikeFragment = null;
        TemplateListFragment tempLastReleaseFragment = null;
        TemplateListFragment tempConcernFragment = null;

        // Starts true only for the first call; it turns true later only if a page fragment had to
        // be created.
        boolean needUpdate = (pagerAdapter == null) ? true : false;
        int oldPagerCount = pagerAdapter == null ? 0 : pagerAdapter.getItemCount();

        // Existing pages are found by their getTitle tag, not by position, because the adapter may
        // currently show three or four of them.
        if (oldPagerCount > 0) {
            TemplateListFragment tempFragment;
            for (int i = 0; i < fragments.size(); i++) {
                tempFragment = (TemplateListFragment) fragments.get(i);
                if (tempFragment != null) {
                    String tag = tempFragment.getTitle();
                    if ("mostViewFragmentCommunity".equals(tag)) {
                        tempMostViewFragment = tempFragment;
                    } else if ("mostLikeFragmentCommunity".equals(tag)) {
                        tempMostLikeFragment = tempFragment;
                    } else if ("lastReleaseFragmentCommunity".equals(tag)) {
                        tempLastReleaseFragment = tempFragment;
                    } else if ("concernFragmentCommunity".equals(tag)) {
                        tempConcernFragment = tempFragment;
                    }

                }
            }
        }


        // Cleared only after harvesting, so the list ends with exactly four fragments in fixed
        // order: most viewed, most liked, last release, followed.
        fragments.clear();
        if (tempMostViewFragment == null) {
            // Each page gets its own integer option (1, 2 and 0 here) and a title string; that
            // title is the tag the reuse loop above matches on.
            tempMostViewFragment = TemplateListFragment.newInstanceWithOptions(FeedType.NORMAL, 1,
                    "mostViewFragmentCommunity", true, true);
            needUpdate = true;
        }
        if (tempMostLikeFragment == null) {
            tempMostLikeFragment = TemplateListFragment.newInstanceWithOptions(FeedType.NORMAL, 2,
                    "mostLikeFragmentCommunity", true, true);
            needUpdate = true;
        }
        if (tempLastReleaseFragment == null) {
            tempLastReleaseFragment = TemplateListFragment.newInstanceWithOptions(FeedType.NORMAL, 0,
                    "lastReleaseFragmentCommunity", true, true);
            needUpdate = true;
        }
        if (tempConcernFragment == null) {
            tempConcernFragment = TemplateListFragment.newInstanceWithOptions(FeedType.Focus, 0,
                    "concernFragmentCommunity", false, false);
            needUpdate = true;
        }

        fragments.add(tempMostViewFragment);
        fragments.add(tempMostLikeFragment);
        fragments.add(tempLastReleaseFragment);
        fragments.add(tempConcernFragment);

        // Visible subset handed to the adapter: three pages, plus the followed page only when the
        // user is logged in and "close_recommend_community" is 0.
        ArrayList<Fragment> tempFragments = new ArrayList<>();

        tempFragments.add(tempMostViewFragment);

        tempFragments.add(tempMostLikeFragment);

        tempFragments.add(tempLastReleaseFragment);

        // 用户登录且未关闭推荐时显示推荐页
        if (UserSession.getInstance().isLoggedIn()
                    && (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "close_recommend_community", 0) == 0) {
            tempFragments.add(tempConcernFragment);
        }

        // A fresh adapter is built and the tab strip rebound to the pager only on the first call
        // or when a page fragment was created; otherwise the old adapter is reused.
        if (pagerAdapter == null || needUpdate) {
            pagerAdapter = new CommunityPagerAdapter(CommunityFragment3.this);
            binding.tabCommunity.setViewPager(binding.viewpageCommunity,
                    getTabTitles(),
                    requireActivity(),
                    pagerAdapter.fragmentList);
        }

        // updateFragments diffs by instance identity, so reused fragments raise no change events
        // and only an added or removed fourth page is notified.
        pagerAdapter.updateFragments(tempFragments);

        if (binding != null) {
            updateTabTitles();
            binding.viewpageCommunity.setAdapter(pagerAdapter);
            // The offscreen limit equals the page count (3 or 4), keeping every page alive once it
            // has been created.
            binding.viewpageCommunity.setOffscreenPageLimit(tempFragments.size());

            if (pagerAdapter.getItemCount() != oldPagerCount
                        || binding.viewpageCommunity.getCurrentItem() >= pagerAdapter.getItemCount()) {
                // Selection moves only when the page count changed or the current item fell out of
                // range; for example savedTabIndex 3 with three pages falls back to page 0.
                binding.viewpageCommunity.setCurrentItem(savedTabIndex > -1 && savedTabIndex < pagerAdapter.getItemCount() ? savedTabIndex : 0);
            }
        }

    }

    /**
     * 更新tab标题内容
     */
    public final void updateTabTitles() {
        // The tab strip must already have a title view for each index, which holds because
        // getTabTitles matches the count refreshPager passes to the adapter.
        String[] titles = getTabTitles();

        for (int i = 0; i < titles.length; i++) {
            binding.tabCommunity.getTitleView(i).setText(titles[i]);
        }

    }

    public int layoutType;

    /**
     * Updates the field and the two selection icons only; the choice is persisted when the confirm
     * button is clicked.
     */
    public final void setLayoutType(int type) {
        layoutType = type;
        binding.layoutSelectCommunityType.layoutCommunityType.ivFirstTypeSelect.setImageResource(type == 0
                    ? R.drawable.vector_select : R.drawable.vector_no_select);
        binding.layoutSelectCommunityType.layoutCommunityType.ivSecondTypeSelect.setImageResource(layoutType == 1
                    ? R.drawable.vector_select : R.drawable.vector_no_select);
    }

    public PublishDialogFragment publishDialog;

    /**
     * Title count follows the same rule as refreshPager: four when logged in with the flag at 0,
     * three otherwise.
     */
    public final String[] getTabTitles() {
        if (UserSession.getInstance().isLoggedIn()) {
            int recommendCommunityFlag = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "close_recommend_community", 0);

            if (recommendCommunityFlag == 0) {
                String[] titles = new String[allTabTitles.length];
                for (int i = 0; i < allTabTitles.length; i++) {
                    titles[i] = getString(allTabTitles[i]);
                }
                return titles;
            } else {
                // With three slots the index runs 0 to 2, so this branch returns the first three
                // titles.
                String[] titles = new String[allTabTitles.length - 1];
                for (int i = 0; i < titles.length; i++) {

                    if (i == 3) {
                        titles[i] = getString(allTabTitles[i + 1]);
                    } else {
                        titles[i] = getString(allTabTitles[i]);
                    }
                }
                return titles;
            }

        } else {
            String[] titles = new String[tabTitlesWithoutConcern.length];

            for (int i = 0; i < tabTitlesWithoutConcern.length; i++) {
                titles[i] = getString(tabTitlesWithoutConcern[i]);
            }
            return titles;
        }

    }


    public final void initTabListener() {
        // Keeps the category popup and filter bar in step with the selected page.
        binding.tabCommunity.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only pages 1 and 2 follow the popup page; a page whose stored page differs takes
                // currentPage and is flagged to refresh.
                if (position == 1 || position == 2) {
                    TemplateListFragment fragment = (TemplateListFragment) pagerAdapter.fragmentList.get(position);
                    if (fragment != null && fragment.getPage() != currentPage) {
                        fragment.setPage(currentPage);
                        fragment.setNeedsRefresh(true);
                    }
                }

                // The category bar shows on pages 0 to 2 and is hidden on page 3, the followed
                // feed.
                binding.constraintTag.setVisibility(position == 0 || position == 1 || position == 2 ? View.VISIBLE : View.GONE);

                if (classPopup != null) {
                    classPopup.dismiss();
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * The listener is registered on every call, but the popup and its filter callbacks are built
     * only once per fragment instance.
     */
    public final void initClassPopup() {
        binding.tvClassification.setOnClickListener(this);

        if (classPopup == null) {
            classPopup = new ClassificationPopup2(getContext(), binding.constraintTag);

            classPopup.setListener(new ClassificationPopup2.FilterListener() {

                @Override
                public void hide() {
                    // Restores the normal background that onClick swapped for the selected one
                    // when opening the popup.
                    binding.tvClassification.setBackgroundResource(R.drawable.bg_community_class_normal);
                }

                @Override
                public void onTabSelected(int page) {
                    // Converts the popup's zero-based tab to the one-based page, e.g. 2 becomes 3,
                    // then publishes it to the list pages.
                    currentPage = page + 1;

                    listViewModel.setIntState(currentPage);

                }

                @Override
                public void onClassSelected(JSONObject category) {
                    if (category != null) {
                        // An id of 0 is treated as "all" and mapped to FeedType.NORMAL, any other
                        // id to FeedType.TAG; a null category resets the label and filter to all.
                        int id = category.getInteger("lv2id");
                        String name = category.getString("lv2name");
                        binding.tvClassification.setText(name);
                        listViewModel.setActionState(id, id == 0 ? FeedType.NORMAL : FeedType.TAG);
                    } else {
                        binding.tvClassification.setText(getString(R.string.tip_all_class));
                        listViewModel.setActionState(0, FeedType.NORMAL);
                    }

                }
            });
        }


    }

    /**
     * Order matters: click listeners and the saved layout type come first, then the tab listener,
     * the pager and finally the category popup.
     */
    public final void initViews() {
        ViewGroup.LayoutParams layoutParams = binding.layoutSelectCommunityType.layoutCommunityType.getRoot().getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(requireContext());
        int screenHeight = ScreenUtils.getScreenHeight(requireContext());

        // In landscape the chooser is half the screen height wide, otherwise 70% of the width;
        // e.g. a 2000 x 1200 landscape screen gives 600 px.
        if (screenWidth > screenHeight) {
            layoutParams.width = (int) (screenHeight * 0.5F);
        } else {
            layoutParams.width = (int) (screenWidth * 0.7F);
        }


        binding.ivCommunityPublish.setOnClickListener(this);
        binding.ivCommunitySearch.setOnClickListener(this);
        binding.constraintToUnlock.setOnClickListener(this);
        binding.ivCommunityMine.setOnClickListener(this);
        binding.ivCommunityPendant.setOnClickListener(this);
        binding.ivCommunityPendantClose.setOnClickListener(this);
        binding.layoutSelectCommunityType.tvCommunityTypeDetermine.setOnClickListener(this);
        binding.layoutSelectCommunityType.layoutCommunityType.firstTypeLayout.setOnClickListener(this);
        binding.layoutSelectCommunityType.layoutCommunityType.secondTypeLayout.setOnClickListener(this);


        // Restores the layout type chosen last time, defaulting to 0 when none was saved.
        layoutType = (int) PrefsUtils.getDocumentValue(getContext(), "community_layout_type", 0);
        setLayoutType(layoutType);

        ScreenUtils.getScreenHeight(getContext());
        DensityUtils.dpToPx(getContext(), 80);

        // A default of 0 means the three-day gap is already satisfied, so a first tip can appear
        // right away.
        lastTipOpenTime = (long) PrefsUtils.getOtherValue(getContext(), "community_tip_open_vip", 0L);
        updateLayoutHint();

        initTabListener();
        refreshPager();
        initClassPopup();

    }

    /**
     * The layout chooser stays visible until the user confirms once, which stores
     * "had_set_community_layout_type" as 1.
     */
    public final void updateLayoutHint() {
        int hasSetLayout = (int) PrefsUtils.getDocumentValue(getContext(), "had_set_community_layout_type", 0);
        binding.constraintCommunityTypeRoot.setVisibility(hasSetLayout > 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * A new dialog replaces the field on each call; confirming it opens a password prompt and
     * closes the publish dialog.
     */
    public final void showPublishDialog() {
        publishDialog = PublishDialogFragment.newInstance(PublishMode.COMMUNITY);
        publishDialog.setCallback(new ActionCallback() {
            @Override
            public void onConfirm() {


                PasswordDialog passwordDialog = PasswordDialog.newInstance(0);
                passwordDialog.setTitleText(getString(R.string.tip_publish_when_decrypt_file));
                passwordDialog.setConfirmText(getString(R.string.confirm));
                // Both dialogs use the child fragment manager, so they are tied to this fragment
                // rather than the activity.
                passwordDialog.show(getChildFragmentManager(), "tipDetermineFragment");

                publishDialog.dismiss();
            }
        });
        publishDialog.show(getChildFragmentManager(), "PublishWorkDialog");
    }


    /**
     * The fast-click check and null-activity check come before the login test, so a rapid second
     * tap does not start the sign-in flow twice.
     */
    public final void onFollowClick() {
        if (TimeUtils.isFastClick() || getActivity() == null) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            onSignInClick();
        } else {
            EDFollow edFollow = new EDFollow();
            edFollow.setUserId(UserSession.getInstance().getUserId());
            // Work counts come from PublishCache at tap time, so the opened page shows whatever
            // the cache holds at that moment.
            edFollow.setCount(PublishCache.getInstance().getCount());
            edFollow.setPublishCount(PublishCache.getInstance().getPublishes().size());
            edFollow.setAvatarUrl((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar_url", ""));
            edFollow.setAvatar((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar", ""));
            edFollow.setNickname((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
            edFollow.setType("focuser");

            Class cls;
            // The target home page activity depends on the DeviceState flag; both receive the same
            // "edFollow" extra.
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                cls = GlobalHomePageActivity.class;
            } else {
                cls = HomePageActivity.class;
            }

            Intent intent = new Intent(getActivity(), cls);
            intent.putExtra("edFollow", edFollow);
            startActivity(intent);
        }
    }

    /**
     * Observers bound to getViewLifecycleOwner are dropped when the view is destroyed, so calling
     * this again for a new view does not duplicate them.
     */
    @Override
    public void initData() {

        // Failed follow results are ignored; on success followInfo is refilled from the session,
        // cache and preferences.
        viewModel.navigator.getStore().getFollowResult().observe(getViewLifecycleOwner(), new Observer<FollowInfoHolder>() {
            @Override
            public void onChanged(FollowInfoHolder followInfoHolder) {
                if (!followInfoHolder.isSuccess()) {
                    return;
                } else {
                    fillFollowInfo();
                }
            }
        });

        // A successful publish result opens the detail screen with that publish under "edPublish".
        viewModel.navigator.getStore().getPublishResult().observe(getViewLifecycleOwner(), new Observer<PublishHolder>() {
            @Override
            public void onChanged(PublishHolder publishHolder) {
                if (!publishHolder.isSuccess()) {
                    return;
                }
                Intent intent = new Intent(getContext(), MapInfoActivity.class);
                intent.putExtra("edPublish", publishHolder.getPublish());
                startActivity(intent);
            }
        });

        // The pendant appears only when the second string, its jump link, is non-empty; the first
        // string is the image passed to ImageLoader.
        viewModel.navigator.getStore().getPendantResult().observe(getViewLifecycleOwner(), new Observer<TextPairResult>() {
            @Override
            public void onChanged(TextPairResult textPairResult) {
                if (!textPairResult.isSuccess()) {
                    return;
                }

                if (!TextUtils.isEmpty(textPairResult.getSecond())) {
                    binding.frameCommunityPendant.setVisibility(View.VISIBLE);
                    ImageLoader.loadFileOrUrl(getContext(), textPairResult.getFirst(), binding.ivCommunityPendant);
                    jumpUrl = textPairResult.getSecond();
                }
            }
        });

        // MediatorLiveData.addSource rejects a source already added with a different observer, so
        // the source is removed first to let this run again after view recreation.
        viewModel.getNavigationEvents().removeSource(viewModel.networkAvailable);
        viewModel.getNavigationEvents().addSource(viewModel.networkAvailable, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only true values are forwarded, so a network loss does not push false into the
                // navigation events.
                if (aBoolean) {
                    viewModel.getNavigationEvents().setValue(true);
                }
            }
        });

        viewModel.getNavigationEvents().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The first true event triggers navigator.reload and sets the guard, so later
                // events are ignored until onDestroy clears it.
                if (!initialLoadDone) {
                    if (aBoolean) {
                        viewModel.navigator.reload();
                        initialLoadDone = true;
                    }
                }
            }
        });


        viewModel.getBannerVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Cached here so the count observer can check membership synchronously.
                vipFlag = aBoolean;
            }
        });

        listViewModel.getCountState().observe(getViewLifecycleOwner(), new Observer<Integer>() {

            @Override
            public void onChanged(Integer integer) {
                // Starts the 5 second timer on the first count update of a session; onStop sets it
                // back to 0.
                if (sessionStartTime == 0) {
                    sessionStartTime = System.currentTimeMillis();
                }
                // 非会员浏览数量超过阈值且距上次提示已满间隔时，显示 5 秒开通会员提示
                boolean needShow = !vipFlag
                        && (integer > tipThreshold * 3)
                        && (System.currentTimeMillis() - sessionStartTime > 5000)
                        && (System.currentTimeMillis() - lastTipOpenTime) >= TimeUtils.daysToMillis(3);


                // Example: not a member, tipThreshold 10, count 31, 6 s since session start and 4
                // days since the last tip, with the tip hidden, so it is shown.
                if (needShow && binding.constraintToUnlock.getVisibility() != View.VISIBLE) {
                    // Stored before showing, so the three-day gap also holds after a restart.
                    lastTipOpenTime = System.currentTimeMillis();

                    PrefsUtils.putOtherValue(getContext(), "community_tip_open_vip", lastTipOpenTime);

                    binding.constraintToUnlock.setVisibility(View.VISIBLE);

                    // The pendant is hidden while the tip is visible, and the timer below brings
                    // it back if a link exists.
                    if (binding.frameCommunityPendant.getVisibility() == View.VISIBLE
                                || !TextUtils.isEmpty(jumpUrl)) {
                        binding.frameCommunityPendant.setVisibility(View.GONE);
                    }

                    // TimerTask runs on the timer's own thread, so the visibility change is posted
                    // to the view to run on the main thread.
                    tipTimer = new Timer();
                    tipTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            binding.constraintToUnlock.post(new Runnable() {
                                @Override
                                public void run() {

                                    binding.constraintToUnlock.setVisibility(View.GONE);

                                    // The pendant comes back only if a jump link has been
                                    // received.
                                    if (!TextUtils.isEmpty(jumpUrl)) {
                                        binding.frameCommunityPendant.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    }, 5 * 1000);
                }


            }
        });


        // Any change of this state rebuilds the pager, whatever the value.
        listViewModel.getBooleanState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean booleanStrings) {
                refreshPager();
            }
        });


    }


    /**
     * Both ViewModels are scoped to the activity, so other fragments of the same activity see the
     * same instances and state.
     */
    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        listViewModel = new ViewModelProvider(requireActivity()).get(PublishStateViewModel.class);
    }

    /**
     * Builds the view, restores the popup page from saved state, and starts the cache scan in the
     * background.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TabletGlobalCommunityBinding.inflate(inflater, container, false);


        // A fresh follow holder is created for each view; fillFollowInfo fills it later.
        followInfo = new EDFollow();

        initViews();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("payIndex")) {
                currentPage = savedInstanceState.getInt("payIndex");
                // Goes through setPayIndex so the page reaches listViewModel only when the pager
                // is on page 1 or 2.
                setPayIndex(currentPage);
            }
        }


        // 后台加载本地缓存文件记录

        ThreadPools.submit(() -> loadCacheOnStart());

        return binding.getRoot();
    }


    /**
     * Rebuilds the pager when its page count no longer fits the login state or the recommendation
     * preference.
     */
    public void checkTabsChanged() {
        boolean check1 = false;
        boolean check2 = false;
        boolean check3 = false;

        // Logged out, only a three-page pager is valid.
        if (!UserSession.getInstance().isLoggedIn() &&
                    pagerAdapter.getItemCount() != 3) {
            check1 = true;
        }

        // Logged in, any count other than three or four is out of step.
        if (UserSession.getInstance().isLoggedIn() &&
                    pagerAdapter.getItemCount() != 4 && pagerAdapter.getItemCount() != 3) {
            check2 = true;
        }

        int value = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "close_recommend_community", 0);

        // Example: logged in with the flag at 1 while four pages exist sets check3, and the
        // rebuild drops to three pages.
        if (UserSession.getInstance().isLoggedIn() &&
                    ((value == 0 && pagerAdapter.getItemCount() != 4)
                                || (value == 1 && pagerAdapter.getItemCount() == 4))
        ) {
            check3 = true;
        }

        if (check1 || check2 || check3) {
            refreshPager();

            if (classPopup != null) {
                // The popup stays open only when the rebuilt pager is on a page that uses the
                // category filter.
                if (binding.viewpageCommunity.getCurrentItem() != 1 && binding.viewpageCommunity.getCurrentItem() != 2) {
                    classPopup.dismiss();
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();


        // Login state or the preference may have changed on another screen, so the tabs are
        // checked each time the fragment resumes.
        checkTabsChanged();

        int type = (int) PrefsUtils.getDocumentValue(getContext(), "community_layout_type", 0);

        // A layout type saved on another screen is picked up here, passed to listViewModel, and
        // the pager is rebuilt.
        if (layoutType != type) {
            layoutType = type;
            listViewModel.setCount(type);
            refreshPager();
        }
    }


    /**
     * Dispatches on view id; each branch handles one control set up in initViews or
     * initClassPopup.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == binding.tvClassification.getId()) {
            // A second tap on the category label closes the open popup instead of reopening it.
            if (classPopup.isShowing()) {
                classPopup.dismiss();
                return;
            }
            binding.tvClassification.setBackgroundResource(R.drawable.bg_community_class_select);

            int[] location = new int[]{0, 0};

            binding.constraintTag.getLocationOnScreen(location);
            int x = 0;
            // y is the bottom of the category bar minus one default dimension step; on tablets x
            // shifts by a wider dimension and the popup width shrinks by the same x.
            int y = location[1] + binding.constraintTag.getMeasuredHeight() - (int) AppController.getDimensionPx(R.dimen.width_size_default_1);
            if (DeviceState.getInstance().isTabletFlag()) {
                x = (int) AppController.getDimensionPx(R.dimen.width_size_default_96);

            }
            classPopup.updateWidth(ScreenUtils.getScreenWidth(getContext()) - x);

            classPopup.showAt(binding.constraintTag, Gravity.NO_GRAVITY, x, y);

        } else if (v.getId() == binding.ivCommunityPendant.getId()) {
            // Without a jump link the tap is ignored, so no Intent is built with an empty URI.
            if (TextUtils.isEmpty(jumpUrl)) {
                return;
            }
            Intent intent = new Intent();
            // The action string comes from resources and is paired with the link as data, so the
            // system picks the handler.
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse(jumpUrl));
            startActivity(intent);
        } else if (v.getId() == binding.ivCommunityPendantClose.getId()) {
            binding.frameCommunityPendant.setVisibility(View.GONE);
        } else if (v.getId() == binding.layoutSelectCommunityType.tvCommunityTypeDetermine.getId()) {
            // Confirming saves the chosen type and marks the chooser as done before pushing the
            // type to listViewModel and rebuilding the pager.
            PrefsUtils.putDocumentValue(getContext(), "community_layout_type", layoutType);
            PrefsUtils.putDocumentValue(getContext(), "had_set_community_layout_type", 1);

            listViewModel.setCount(layoutType);
            refreshPager();
            updateLayoutHint();
        } else if (v.getId() == binding.layoutSelectCommunityType.layoutCommunityType.firstTypeLayout.getId()) {
            setLayoutType(0);
        } else if (v.getId() == binding.layoutSelectCommunityType.layoutCommunityType.secondTypeLayout.getId()) {
            setLayoutType(1);
        } else if (v.getId() == binding.constraintToUnlock.getId()) {

            // Logged-out users are sent to sign in before the membership screen is opened or
            // reported.
            if (!UserSession.getInstance().isLoggedIn()) {
                onSignInClick();
                return;
            }
            AnalyticsReporter.sendBuyNowExpose("App-【社区作品】点击右上角的皇冠图标");
            popupHelper.startFeatureLimitActivity(v.getContext(), "", "App-【社区作品】点击右上角的皇冠图标", "");

        } else if (v.getId() == binding.ivCommunitySearch.getId()) {
            if (getActivity() == null) {
                return;
            }
            // The input value is ignored by SearchContract; the result is handled in the
            // constructor's callback.
            searchLauncher.launch(true);
        } else if (v.getId() == binding.ivCommunityPublish.getId()) {


            Context context = requireContext();

            // Network is checked before login, so offline users get the toast even when logged
            // out.
            if (!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                ToastUtils.show(context, getString(R.string.tip_check_network), false);
                return;
            }

            if (!UserSession.getInstance().isLoggedIn()) {
                onSignInClick();
                return;
            }

            showPublishDialog();

        } else if (v.getId() == binding.ivCommunityMine.getId()) {

            onFollowClick();
        }
    }

    /**
     * Recreates followInfo if it was nulled, then copies in the current session, cache and
     * preference values.
     */
    public final void fillFollowInfo() {
        if (followInfo == null) {
            followInfo = new EDFollow();
        }

        followInfo.setUserId(UserSession.getInstance().getUserId());
        followInfo.setCount(PublishCache.getInstance().getCount());
        followInfo.setPublishCount(PublishCache.getInstance().getPublishes().size());
        followInfo.setAvatarUrl((String) PrefsUtils.getDefaultValue(getContext(), "avatar_url", ""));
        followInfo.setAvatar((String) PrefsUtils.getDefaultValue(getContext(), "avatar", ""));
        followInfo.setNickname((String) PrefsUtils.getDefaultValue(getContext(), "nick_name", ""));
        followInfo.setType("focuser");

    }


    @Override
    public void onStop() {
        // Clearing the start time makes the next visible session wait its own 5 seconds before a
        // tip.
        super.onStop();

        sessionStartTime = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView under the same "payIndex" key.
        outState.putInt("payIndex", currentPage);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is resized from the new configuration's width in dp, converted to pixels.
        if (classPopup != null) {
            int width = DensityUtils.dpToPx(getContext(), newConfig.screenWidthDp);
            classPopup.updateWidth(width);
        }
    }

    /**
     * Stores the page and forwards it only when pages 1 or 2, which use it, are selected.
     */
    public final void setPayIndex(int payIndex) {
        currentPage = payIndex;

        int index = binding.viewpageCommunity.getCurrentItem();
        if (index == 1 || index == 2) {
            listViewModel.setIntState(currentPage);
        }
    }


    @Override
    public void onPermissionsResult(String name, boolean grant, List<String> permissionsGranted, List<String> permissionsDenied) {

    }

    /**
     * Dismisses the publish dialog, clears the reload guard and cancels the timer so a pending
     * hide task does not run after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (publishDialog != null) {
            publishDialog.dismiss();
            publishDialog = null;
        }

        initialLoadDone = false;
        if (tipTimer != null) {
            tipTimer.cancel();
        }
    }

    /**
     * Navigator data is cleared before the new requests, so stale results from a previous view are
     * not shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.navigator.clearData();
        String languageCode = AppController.getApplication().getLanguageCode();

        viewModel.navigator.setItemLabel(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());

        // The like and collect requests differ only in their type string; both send the user id,
        // token and app language.
        viewModel.navigator.updateItem(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "like", languageCode);

        viewModel.navigator.updateItem(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "collect", languageCode);


    }


    /**
     * Treats list entries as equal only when they are the same fragment instance, so reused pages
     * count as unchanged.
     */
    public static class FragmentDiffCallback extends DiffUtil.Callback {

        public List<Fragment> oldList;
        public List<Fragment> newList;

        public FragmentDiffCallback(List<Fragment> oldList, List<Fragment> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // 判断对象是否相同，若相同则返回true
            return oldList.get(oldItemPosition) == newList.get(newItemPosition);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // 判断两个对象之间的内容是否有改变，若无改变则返回true
            return oldList.get(oldItemPosition) == newList.get(newItemPosition);
        }
    }

    /**
     * Inner class so updateFragments can reach the fragment's binding and refresh the tab strip.
     */
    public class CommunityPagerAdapter extends FragmentStateAdapter {

        public ArrayList<Fragment> fragmentList = new ArrayList<>();


        public CommunityPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment createFragment(int i) {
            // Returns the stored instance instead of making a new one, which is how refreshPager's
            // reuse keeps page state.
            return fragmentList.get(i);
        }

        public void updateFragments(ArrayList<Fragment> newFragments) {

            // The diff must use the old list before it is replaced; the notifications are
            // dispatched afterwards, when getItemCount already reports the new size.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FragmentDiffCallback(this.fragmentList, newFragments));

            this.fragmentList = newFragments;

            diffResult.dispatchUpdatesTo(this);

            // The tab strip is refreshed after the pager notifications so its tab count follows
            // the new page list.
            binding.tabCommunity.notifyDataSetChanged();
        }

    }


    /**
     * createIntent ignores its context and input and builds the Intent from getActivity();
     * parseResult returns true whatever the result code.
     */
    public class SearchContract extends ActivityResultContract<Boolean, Boolean> {
        @Override
        public Intent createIntent(Context context, Boolean input) {
            Intent intent = new Intent(getActivity(), SearchCommunityActivity.class);

            return intent;
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {

            return true;
        }
    }

    /**
     * Reads the cache record file as a JSON array and handles each entry: older than seven days is
     * deleted, newer with an existing file is registered with the application.
     */
    public final void loadLocalCache() {

        File file = new File(FileUtils.getCacheDirPath() + FileUtils.CLOUD_FILE_CACHE_NAME);

        if (file.exists()) {
            try {
                byte[] local = FileUtils.readBytes(file);

                // fastjson parses the raw bytes; the cast assumes the file's top level is an
                // array.
                JSONArray jsonArray = (JSONArray) JSON.parse(local);

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        if (jsonObject != null) {
                            FileEntry entry = new FileEntry();
                            // "last_modified" is stored as a string holding epoch milliseconds and
                            // is parsed to a long.
                            entry.setTimestamp(Long.parseLong(jsonObject.getString("last_modified")));
                            entry.setName(jsonObject.getString("cloud_path"));
                            entry.setPath(jsonObject.getString("local_path"));


                            // 超过 7 天的缓存文件直接删除
                            if (System.currentTimeMillis() - entry.getTimestamp() > 1000 * 60 * 60 * 24 * 7) {
                                // Seven days is 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which
                                // still fits in an int, so the product does not overflow.
                                FileUtils.deleteFile(entry.getPath());
                            } else {
                                if (new File(entry.getPath()).exists()) {
                                    // Only entries whose local file still exists are handed to the
                                    // application's listener; records of missing files are
                                    // skipped.
                                    AppController.getApplication().addListener(entry);
                                }
                            }
                        }
                    }
                }


            } catch (IOException e) {
                // A failed read only logs the stack trace, and no entries are processed.
                e.printStackTrace();
            }
        }

    }
}
