/*
 * Runs the community home screen: it builds a horizontal strip of album covers and a tabbed pager
 * of feed lists, and wires up a filter popup, a publish dialog, a pendant banner and a member tip.
 * Album, thumbnail, follow, publish and pendant results arrive as LiveData from the
 * activity-scoped ActivityViewModel store, are copied into fields such as albums and publishUrl,
 * and then drive view updates. PublishStateViewModel carries the filter label, pay type and layout
 * choices out to the feed fragments, and it signals when the tabs must be rebuilt.
 * displayFragments is the visible subset of allFragments and is recomputed by refreshListFragments
 * from the login state and the "close_recommend_community" preference. The views are built in
 * onCreateView through initViews, and the two ViewModel fields set in initPresenter must exist
 * before initData, onViewCreated or onResume use them.
 */
package app.community.home;

import share.ShareHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDAlbum;
import com.melnoro.edbean.data.EDFollow;
import com.melnoro.mindmaster.view.app_view.community.SearchCommunityActivity;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.more_topic.MoreTopicsActivity;
import com.melnoro.mindmaster.view.app_view.community.topic_detail.TopicDetailActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.LoadMoreRecyclerView;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.community.feed.FeedType;
import app.community.feed.PublishStateViewModel;
import app.community.feed.TemplateListFragment;
import app.executor.ThreadPools;
import app.home.tabs.ActivityViewModel;
import app.mindmap.model.FileEntry;
import app.model.holder.AlbumListHolder;
import app.model.holder.FollowInfoHolder;
import app.model.holder.LabelHolder;
import app.model.holder.PublishHolder;
import app.model.holder.TextPairResult;
import app.publish.cloud.ActionCallback;
import app.publish.cloud.PublishDialogFragment;
import app.publish.cloud.PublishMode;
import app.common.ToastUtils;
import app.ui.binding.CommunityHomeBinding;
import app.ui.dialog.PasswordDialog;
import app.util.BitmapUtils;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 社区首页Fragment
 */
public class CommunityHomeFragment extends BaseFragment2 implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {
    /**
     * Inflated in onCreateView. Every view access goes through it, so any method touching the UI
     * needs the view to exist first.
     */
    public CommunityHomeBinding binding;
    /**
     * Tab titles for a logged-in user, in the same order that refreshListFragments adds pages.
     * When the recommend tab is closed, PageAdapter skips index 3.
     */
    public int[] sortTitles = {R.string.tip_community_mostpolular, R.string.tip_community_lastrelease,
            R.string.tip_community_topview, R.string.tip_community_recommend, R.string.tip_community_concerns};
    /**
     * Titles for the three tabs shown when no user is logged in.
     */
    public int[] filterTitles = {R.string.tip_community_mostpolular, R.string.tip_community_lastrelease,
            R.string.tip_community_topview};
    /**
     * Scroll distance in pixels (80 dp) over which the status-bar overlay fades from transparent
     * to opaque as the app bar collapses.
     */
    public int collapseRange;
    /**
     * 会员弹层显示相关
     */
    public long lastVipTipTime;
    /**
     * Set on the first count change after a start and reset to 0 in onStop, so the 5 s wait before
     * the member tip is measured from the return to the screen.
     */
    public long resumeTime;
    /**
     * The count must exceed three times this value before the member tip can appear. While it is
     * 0, any count above 0 passes this check.
     */
    public int baseCount;
    /**
     * 专辑数据模型
     */
    public ActivityViewModel dataViewModel;
    /**
     * One object reused by refreshFollowInfo, which fills it in when a follow result succeeds.
     */
    public EDFollow followInfo;
    /**
     * Link from the latest successful pendant result. A non-empty value means the pendant is
     * active: the pendant click opens it, and the tip timer uses it to decide whether to restore
     * the pendant.
     */
    public String publishUrl;
    /**
     * Wrapper returned by setLoadMoreAdapter. It stays null until the first updateTopicList call,
     * which is also what installs the adapter.
     */
    public LoadMoreRecyclerView.LoadMoreAdapter topicAdapter;
    /**
     * Set from the popup's class index plus one. onSaveInstanceState saves it under "payIndex" and
     * onCreateView restores it.
     */
    public int payType; // 1 全部 2 免费 3 付费 4 会员免费
    /**
     * Created once and shared by the classification and pay-type views. The showAt mode argument
     * (0 or 1) picks which list it shows.
     */
    public ClassificationPopup filterPopup;
    /**
     * Holds the most recent publish dialog so that onDestroy can dismiss it.
     */
    public PublishDialogFragment publishDialog;
    /**
     * Hides the member tip again after 5 s. A new timer replaces this reference each time the tip
     * is shown.
     */
    public Timer tipTimer;
    /**
     * Pages the pager shows, in tab order. The count is 3 when logged out, and 4 or 5 when logged
     * in, depending on the recommend preference.
     */
    public List<BaseFragment2> displayFragments;
    /**
     * All five feed fragments in a fixed order. Indexes into this list act as stable pager item
     * ids.
     */
    public List<BaseFragment2> allFragments;
    /**
     * Replaced with a new adapter whenever refreshListFragments had to create a fragment;
     * otherwise it is only notified of changes.
     */
    public PageAdapter pagerAdapter;
    /**
     * 0 or 1, matching the two choices in the layout chooser. The value is persisted only when the
     * user confirms.
     */
    public int layoutType;
    /**
     * Guards the single data reload per view. onViewCreated clears it.
     */
    public boolean dataLoaded = false;
    /**
     * Mirrors the banner-visible LiveData. While true, the member tip is not shown.
     */
    public boolean vipTipShown;
    /**
     * Static, so the last tab picked survives this fragment being recreated. -1 means no tab has
     * been picked; refreshListFragments then falls back to page 0.
     */
    public static int selectedTabIndex = -1;

    /**
     * Activity-scoped state that is shared with the feed list fragments.
     */
    public PublishStateViewModel listViewModel;

    /**
     * The lists are created here so they are non-null before any view or observer touches them.
     */
    public CommunityHomeFragment() {
        albums = new ArrayList<>();
        displayFragments = new ArrayList<>();
        allFragments = new ArrayList<>();
    }

    /**
     * Sizes the topic strip from the longer screen side, so rotation does not change the result.
     * For example, with a 1920 px long side and density 3: the margin is 48, the item width is
     * (1920 - 288 - 312) / 6.5 = 203, and the item height is (int)(203 * 0.3551) = 72. The 24-size
     * dimension is then added to that height. The first adapter bind can later replace this height
     * once a thumbnail's size is known.
     */
    public final void adjustTopicListHeight() {
        float density = DensityUtils.getDensity(AppController.getApplication());
        int margin = (int) (16 * density);
        int itemWidth = (int) ((Math.max(ScreenUtils.getScreenWidth(AppController.getApplication()), ScreenUtils.getScreenHeight(AppController.getApplication())) - 96 * density - margin * 6.5f) / 6.5f);
        int itemHeight = (int) (itemWidth * 0.3551f);
        float addHeight = getResources().getDimension(R.dimen.width_size_default_24);
        binding.recyclerTopic.getLayoutParams().height = (int) (itemHeight + addHeight);
    }

    /**
     * Rebuilds the tabs when their count no longer matches the login state. A logged-out user
     * expects 3 tabs. Logged in, the second check flags any count other than 5, and the third
     * check compares against the recommend preference (0 expects 5 tabs, 1 expects fewer).
     */
    public void refreshOnResume() {
        boolean needRebuild = false;
        if (!UserSession.getInstance().isLoggedIn() && displayFragments.size() != 3) {
            needRebuild = true;
        }
        if (UserSession.getInstance().isLoggedIn() && displayFragments.size() != 5) {
            needRebuild = true;
        }
        // A value of 1 hides the recommend tab. Any other value keeps it, as far as the tab count
        // is concerned.
        int closeRecommend = (int) PrefsUtils.getDefaultValue(AppController.getApplication(),
                "close_recommend_community", 0);
        if (UserSession.getInstance().isLoggedIn() && (closeRecommend == 0 && displayFragments.size() != 5 || closeRecommend == 1 && displayFragments.size() == 5)) {
            needRebuild = true;
        }
        if (needRebuild) {
            refreshListFragments();
            // Pages 1 and 2 are the only ones that show the filter row, so the popup is left open
            // only there.
            if (null != filterPopup) {
                if (binding.viewpagerCommunity.getCurrentItem() != 1 && binding.viewpagerCommunity.getCurrentItem() != 2) {
                    filterPopup.collapseExpandable();
                }
            }
        }
    }

    /**
     * Only swaps the two selection icons in the chooser. The choice is written to preferences in
     * onClick, when the user confirms.
     */
    public final void setLayoutType(int type) {
        this.layoutType = type;
        binding.layoutSelectCommunityType.layoutCommunityType.ivFirstTypeSelect.setImageResource(type == 0 ? R.drawable.vector_select : R.drawable.vector_no_select);
        binding.layoutSelectCommunityType.layoutCommunityType.ivSecondTypeSelect.setImageResource(layoutType == 1 ? R.drawable.vector_select : R.drawable.vector_no_select);
    }

    /**
     * 加载本地专辑封面列表
     */
    public static void refreshAlbumThumbs(CommunityHomeFragment fragment) {
        // Static forwarder so that anonymous observers can reach the instance method.
        fragment.checkAlbumThumbs();
    }

    /**
     * Called from the thread pool in onCreateView, so the file reading in readCacheFile runs off
     * the main thread.
     */
    public static void restoreCache(CommunityHomeFragment fragment) {
        fragment.readCacheFile();
    }

    /**
     * 检查专辑封面
     */
    public final void checkAlbumThumbs() {
        // A thumbnail already on disk is marked as state 1 and its row is redrawn. Otherwise the
        // URL and the target path go to navigator.setFilter, and the thumbnail observer in
        // initData marks the album once a result with the matching URL arrives. Note that the
        // first updateTopicList call only installs the adapter.
        for (int i = 0; i < albums.size(); i++) {
            File file = new File(albums.get(i).getThumbPath());
            if (file.exists()) {
                albums.get(i).setThumbState(1);
                updateTopicList(i);
            } else {
                dataViewModel.navigator.setFilter(albums.get(i).getThumbUrl(), file.getAbsolutePath());
            }
        }
    }

    /**
     * 读取文件下载的记录
     */
    public final void readCacheFile() {
        // The record is a JSON array of objects with "last_modified", "cloud_path" and
        // "local_path" keys.
        File file = new File(FileUtils.getDownloadDir() + FileUtils.DOWNLOAD_RECORD_NAME);
        if (file.exists()) {
            byte[] buff;
            try {
                buff = FileUtils.readBytes(file);
                JSONArray jsonArray = (JSONArray) JSON.parse(buff);
                if (null != jsonArray) {
                    for (int i = 0; i < jsonArray.size(); ++i) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        if (null != obj) {
                            FileEntry fileEntry = new FileEntry();
                            // "last_modified" is read as epoch milliseconds, because it is
                            // compared directly with System.currentTimeMillis().
                            fileEntry.setTimestamp(Long.parseLong(obj.getString("last_modified")));
                            fileEntry.setName(obj.getString("cloud_path"));
                            fileEntry.setPath(obj.getString("local_path"));
                            // 604800000 ms is 7 days. An entry last modified 8 days ago has its
                            // local file deleted. One from 2 days ago is registered with the
                            // application, but only if its file still exists.
                            if (System.currentTimeMillis() - fileEntry.getTimestamp() > 604800000L) {
                                FileUtils.deleteFile(fileEntry.getPath());
                            } else {
                                if (new File(fileEntry.getPath()).exists()) {
                                    AppController.getApplication().addFileEntry(fileEntry);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read failure leaves the entries processed so far registered and stops the
                // loop.
                e.printStackTrace();
            }
        }
    }

    /**
     * Safe to call more than once: the popup and its listener are created only on the first call,
     * while the click listeners and the drag callback are set every time.
     */
    public final void initFilterPopup() {
        binding.tvClassification.setOnClickListener(this);
        binding.tvPayType.setOnClickListener(this);
        if (null == filterPopup) {
            filterPopup = new ClassificationPopup(getContext(), binding.constraintTag);
            filterPopup.setSelectionListener(new ClassificationPopup.SelectionListener() {
                @Override
                public void onLabelIndexSelected(int index) {

                }

                @Override
                public void onLabelSelected(JSONObject label) {
                    // A null label means the "all" choice: the feed goes back to id 0 with NORMAL.
                    // A label whose lv2id is 0 is also sent as NORMAL rather than TAG.
                    if (null != label) {
                        int labelId = label.getInteger("lv2id");
                        String title = label.getString("lv2name");
                        binding.tvClassification.setText(title);
                        listViewModel.setActionState(labelId, labelId == 0 ? FeedType.NORMAL : FeedType.TAG);
                    } else {
                        binding.tvClassification.setText(getString(R.string.tip_all_class));
                        listViewModel.setActionState(0, FeedType.NORMAL);
                    }
                }

                @Override
                public void onClassSelected(int index) {
                    // Index 0 to 3 becomes payType 1 to 4. For example, index 2 gives payType 3
                    // and the paid title. Index 0, and any index outside 1 to 3, keeps the "all
                    // works" title.
                    payType = index + 1;
                    listViewModel.setIntState(payType);
                    String title = getString(R.string.tip_all_work);
                    if (index == 1) {
                        title = getString(R.string.tip_community_free);
                    } else if (index == 2) {
                        title = getString(R.string.tip_community_pay);
                    } else if (index == 3) {
                        title = getString(R.string.tip_community_member_free);
                    }
                    binding.tvPayType.setText(title);
                }
            });
        }
        // The behavior can be null before the first layout pass, so one is created here; without
        // it there would be nothing to attach the drag callback to.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) binding.appBarCommunity.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior == null) {
            behavior = new AppBarLayout.Behavior();
            params.setBehavior(behavior);
        }
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                // Blocks dragging the app bar while the popup is open, so the bar stays put under
                // the popup.
                return filterPopup != null ? !filterPopup.isShowing() : true;
            }
        });
    }

    /**
     * setupWithViewPager reads the pager's adapter, so refreshListFragments must have run first,
     * as it does in initViews.
     */
    public final void initTabLayout() {
        binding.tabCommunity.setNormalTextSize(15);
        binding.tabCommunity.setSelectTextSize(15);
        binding.tabCommunity.setNormalColor(AppController.getColorCompat(R.color.fill_color_000000));
        binding.tabCommunity.setSelectColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        binding.tabCommunity.setLineColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        binding.tabCommunity.setupWithViewPager(binding.viewpagerCommunity);
    }

    public final void initPagerListeners() {
        binding.viewpagerCommunity.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages 1 and 2 are the pay-filterable feeds. On entering one, its page value is
                // synced with payType and a refresh is flagged only when they differ. The cast
                // assumes these pages are TemplateListFragment instances, as refreshListFragments
                // creates them.
                if (displayFragments != null && (position == 1 || position == 2)) {
                    TemplateListFragment fragment = (TemplateListFragment) displayFragments.get(position);
                    if (fragment != null) {
                        if (fragment.getPage() != payType) {
                            fragment.setPage(payType);
                            fragment.setNeedsRefresh(true);
                        }
                    }
                }
                // The filter row shows only for a logged-in user on page 1 or 2. Pages 3 and 4
                // exist only when logged in.
                boolean showClassification = UserSession.getInstance().isLoggedIn() && position != 0 && position != 3 && position != 4;
                binding.constraintTag.setVisibility(showClassification ? View.VISIBLE : View.GONE);
                if (null != filterPopup) {
                    filterPopup.collapseExpandable();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        binding.tabCommunity.setPageSelectTagListener(new DachshundTabLayout.PageSelectTagListener() {

            @Override
            public void onTagDeselected(int index) {

            }

            @Override
            public void onTagSelected(int pos) {
                // Saved in the static field so that a later rebuild can return to this tab. The
                // fragment is then told it became visible.
                selectedTabIndex = pos;
                displayFragments.get(pos).ensureFragmentName();
                displayFragments.get(pos).onFragmentVisible();
            }
        });
    }

    /**
     * 升级专辑列表
     * @param position
     */
    public final void updateTopicList(final int position) {
        // Returns before touching the adapter while there is no list, for example before the
        // constructor's list has been assigned.
        if (null == albums) {
            return;
        }
        // The first call for a view only builds and installs the adapter, which reads albums
        // directly. Later calls redraw one item for a position of 0 or more, or the whole list for -1.
        if (null == topicAdapter || null == binding.recyclerTopic.getAdapter()) {
            TopicAdapter adapter = new TopicAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            binding.recyclerTopic.setLayoutManager(linearLayoutManager);
            topicAdapter = binding.recyclerTopic.setLoadMoreAdapter(adapter);
            // 15 is also the most albums that initData keeps. Triggering load-more does not fetch
            // anything here; it opens the full topic list screen instead.
            binding.recyclerTopic.setLoadMoreCount(15);
            binding.recyclerTopic.setLoadDataListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    Intent intent = new Intent(getContext(), MoreTopicsActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            if (position > -1) {
                topicAdapter.notifyItemChanged(position);
            } else {
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 升级视图类型
     */
    public final void updateLayoutTypeVisibility() {
        // 0 means the user never confirmed a layout type. In that case the chooser is shown and
        // the app bar is set INVISIBLE, which keeps its space in the layout but hides it. The
        // confirm click stores 1.
        int hadSetLayout = (int) PrefsUtils.getDocumentValue(getContext(),
                "had_set_community_layout_type", 0);
        binding.constraintCommunityTypeRoot.setVisibility(hadSetLayout > 0 ? View.GONE : View.VISIBLE);
        binding.appBarCommunity.setVisibility(hadSetLayout > 0 ? View.VISIBLE : View.INVISIBLE);
        if (hadSetLayout > 0) {
            // The strip was hidden while the chooser showed, so the bar is expanded and every row
            // redrawn. Before the adapter exists there is nothing to redraw.
            if (null != topicAdapter) {
                binding.appBarCommunity.setExpanded(true);
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 弹层发布内容
     */
    public final void showPublishDialog() {
        // Confirming the publish dialog swaps it for a password dialog, shown under the tag
        // "tipDetermineFragment", and then dismisses the publish dialog.
        publishDialog = PublishDialogFragment.newInstance(PublishMode.COMMUNITY);
        publishDialog.setCallback(new ActionCallback() {
            @Override
            public void onConfirm() {
                PasswordDialog passwordDialog = PasswordDialog.newInstance(0);
                passwordDialog.setTitleText(getString(R.string.tip_publish_when_decrypt_file));
                passwordDialog.setConfirmText(getString(R.string.confirm));
                passwordDialog.show(getChildFragmentManager(), "tipDetermineFragment");
                publishDialog.dismiss();
            }
        });
        publishDialog.show(getChildFragmentManager(), "PublishWorkDialog");
    }

    /**
     * Rapid repeat taps are ignored. A logged-in user gets a new EDFollow built from the same
     * sources as refreshFollowInfo, but read through the application context. Anyone else is sent
     * to sign-in.
     */
    public final void openHomePage() {
        if(!TimeUtils.isFastClick()){
            if (null != getActivity()) {
                if (UserSession.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), HomePageActivity.class);
                    EDFollow followInfo = new EDFollow();
                    followInfo.setUserId(UserSession.getInstance().getUserId());
                    followInfo.setCount(PublishCache.getInstance().getCount());
                    followInfo.setPublishCount(PublishCache.getInstance().getPublishes().size());
                    followInfo.setAvatarUrl((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar_url", ""));
                    followInfo.setAvatar((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar", ""));
                    followInfo.setNickName((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
                    followInfo.setType("focuser");
                    intent.putExtra("edFollow", followInfo);
                    startActivity(intent);
                } else {
                    onSignInClick();
                }
            }
        }
    }

    /**
     * Rebuilds both fragment lists. Existing fragments are found again by title, so their state is
     * kept, and only missing ones are created. Tab order is weekly hot, latest, top viewed, then
     * recommend (logged in and not closed) and concern (logged in). For example, a logged-in user
     * with the recommend preference set to 1 gets 4 tabs.
     */
    public void refreshListFragments() {
        /**
         * 重新设置
         */
        /**
         * 曾经添加过一次了
         */
        int defaultIndex = 0;
        // Taken before the lists are cleared, so the code can tell whether the number of tabs
        // changed.
        int count = displayFragments.size();
        boolean needAddPager = false;
        TemplateListFragment lastReleaseFragment = null;
        TemplateListFragment hotWeekFragment = null;
        TemplateListFragment topViewFragment = null;
        TemplateListFragment recommendFragment = null;
        TemplateListFragment concernFragment = null;
        // On the first call nothing is displayed yet, so the lookup is skipped and all five
        // fragments are created.
        if (displayFragments.size() > 0) {
            for (int i = 0; i < allFragments.size(); ++i) {
                TemplateListFragment fragment = (TemplateListFragment) allFragments.get(i);
                if (null != fragment) {
                    String fragmentTag = fragment.getTitle();
                    if (null != fragmentTag) {
                        if (fragmentTag.equals("lastReleaseFragment")) {
                            lastReleaseFragment = fragment;
                        } else if (fragmentTag.equals("hotWeekFragment")) {
                            hotWeekFragment = fragment;
                        } else if (fragmentTag.equals("topViewFragment")) {
                            topViewFragment = fragment;
                        } else if (fragmentTag.equals("recommendFragment")) {
                            recommendFragment = fragment;
                        } else if (fragmentTag.equals("concernFragment")) {
                            concernFragment = fragment;
                        }
                    }
                }
            }
        }
        allFragments.clear();
        displayFragments.clear();
        // Creating any fragment sets needAddPager, which forces a new adapter further down instead
        // of a plain notify.
        if (hotWeekFragment == null) {
            hotWeekFragment = TemplateListFragment.newInstanceWithOptions(FeedType.WEEK_HOT, defaultIndex, "hotWeekFragment", false, false);
            needAddPager = true;
        }
        if (lastReleaseFragment == null) {
            lastReleaseFragment = TemplateListFragment.newInstanceWithOptions(FeedType.NORMAL, defaultIndex, "lastReleaseFragment", true, true);
            needAddPager = true;
        }
        if (topViewFragment == null) {
            topViewFragment = TemplateListFragment.newInstanceWithOptions(FeedType.NORMAL, 1, "topViewFragment", true, true);
            needAddPager = true;
        }
        if (recommendFragment == null) {
            recommendFragment = TemplateListFragment.newInstanceWithOptions(FeedType.Commend, 0, "recommendFragment", false, false);
            needAddPager = true;
        }
        if (concernFragment == null) {
            concernFragment = TemplateListFragment.newInstanceWithOptions(FeedType.Focus, 0, "concernFragment", false, false);
            needAddPager = true;
        }
        allFragments.add(hotWeekFragment);
        allFragments.add(lastReleaseFragment);
        allFragments.add(topViewFragment);
        allFragments.add(recommendFragment);
        allFragments.add(concernFragment);
        displayFragments.add(hotWeekFragment);
        displayFragments.add(lastReleaseFragment);
        displayFragments.add(topViewFragment);
        if (UserSession.getInstance().isLoggedIn()) {
            int closeRecommend = (int) PrefsUtils.getDefaultValue(AppController.getApplication(),
                    "close_recommend_community", 0);
            if (closeRecommend == 0) {
                displayFragments.add(recommendFragment);
            }
            displayFragments.add(concernFragment);
        }
        // The adapter is reused only when it is still attached and no fragment was created.
        // getItemPosition then moves pages or drops the ones that are no longer shown.
        if (null != pagerAdapter && null != binding.viewpagerCommunity.getAdapter() && !needAddPager) {
            pagerAdapter.notifyDataSetChanged();
        } else {
            pagerAdapter = new PageAdapter(getChildFragmentManager());
            binding.viewpagerCommunity.setAdapter(pagerAdapter);
        }
        // The limit equals the tab count, so every page stays alive while the user swipes.
        binding.viewpagerCommunity.setOffscreenPageLimit(displayFragments.size());
        // The current page is reset only when the count changed or it points past the end.
        // Example: a user on tab 4 logs out, leaving 3 tabs; selectedTabIndex 4 is not below 3, so
        // page 0 is chosen.
        if (displayFragments.size() != count || binding.viewpagerCommunity.getCurrentItem() >= displayFragments.size()) {
            binding.viewpagerCommunity.setCurrentItem(selectedTabIndex > -1 && selectedTabIndex < displayFragments.size() ? selectedTabIndex : defaultIndex);
        }
    }

    /**
     * Static forwarder used by the thumbnail observer. A position of -1 redraws the whole list.
     */
    public static void notifyTopicChanged(final CommunityHomeFragment fragment, int updatePosition) {
        fragment.updateTopicList(updatePosition);
    }

    /**
     * Binds the albums list directly, so the item count and positions always follow the current
     * contents of albums.
     */
    public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
        public class TopicViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public ImageView thumbView;

            public TopicViewHolder(View itemView) {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.card_topic_item);
                thumbView = (ImageView) itemView.findViewById(R.id.iv_topic_item);
                // Opens the topic detail for the album at the clicked position, with the thumbnail
                // and the card as shared elements in the transition.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                        intent.putExtra("album", albums.get(getLayoutPosition()));
                        /**
                         * 动画布局转换
                         */
                        Pair sharedElement = Pair.create(thumbView, getString(R.string.album_thumb));
                        Pair sharedElementCard = Pair.create(cardView, getString(R.string.album_thumb_card));
                        androidx.core.app.ActivityOptionsCompat optionsCompat = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(),
                                sharedElement, sharedElementCard);
                        startActivity(intent, optionsCompat.toBundle());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        /**
         * Computed on the first bind. An itemHeight of 0 means the size is not known yet.
         */
        public int itemWidth;
        public int itemHeight;

        @Override
        public TopicAdapter.TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_topic, parent, false);
            return new TopicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TopicAdapter.TopicViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            boolean isBigSize = (boolean) payloads.get(0);
            if (isBigSize) {
                ImageLoader.loadFileOrUrl(holder.thumbView.getContext(), albums.get(position).getThumbPath(), holder.thumbView);
            }
        }

        @Override
        public void onBindViewHolder(TopicAdapter.TopicViewHolder holder, final int position) {
            // The first bind sizes every item. With a 1920 px long side and density 3, the width
            // is (1920 - 288 - 312) / 4.1 = 321. The height is that width times wh[1] / wh[0] of
            // the thumbnail; for example {400, 300} gives 0.75 and a height of 240. If wh[0] stays
            // 0, the height remains 0 and the next bind tries again.
            if (itemHeight == 0) {
                float density = DensityUtils.getDensity(AppController.getApplication());
                int margin = (int) (16 * density);
                itemWidth = (int) ((Math.max(ScreenUtils.getScreenWidth(AppController.getApplication()), ScreenUtils.getScreenHeight(AppController.getApplication())) - 96 * density - margin * 6.5f) / 4.1f);
                int[] wh = new int[2];
                BitmapUtils.getImageSize(albums.get(holder.getLayoutPosition()).getThumbPath(), wh);
                float fraction = 0;
                if (wh[0] > 0) {
                    fraction = wh[1] * 1.0f / wh[0];
                    itemHeight = (int) (itemWidth * fraction);
                    float addHeight = getResources().getDimension(R.dimen.width_size_default_24);
                    binding.recyclerTopic.getLayoutParams().height = (int) (itemHeight + addHeight);
                }
            }
            // An existing layout params object is reused so that any other fields it holds
            // survive; only the width and height are replaced.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(itemWidth, itemHeight);
            } else {
                params.width = itemWidth;
                params.height = itemHeight;
            }
            // The first item takes the 16-size dimension as its left margin, and the last item has
            // no right margin. The other margins are a raw 8 pixels, not dp. A one-item list takes
            // the first branch.
            if ((holder.getLayoutPosition()) == 0) {
                params.leftMargin = (int) holder.itemView.getResources().getDimension(R.dimen.width_size_default_16);
                params.rightMargin = 8;
            } else if (holder.getLayoutPosition() == albums.size() - 1) {
                params.leftMargin = 8;
                params.rightMargin = 0;
            } else {
                params.leftMargin = 8;
                params.rightMargin = 8;
            }
            holder.itemView.setLayoutParams(params);
            // Images load only after the thumbnail file is known to exist, meaning state 1 was set
            // by checkAlbumThumbs or by the thumbnail observer.
            if (albums.get(holder.getLayoutPosition()).getThumbState() > 0) {
                ImageLoader.loadFileOrUrl(holder.thumbView.getContext(), albums.get(holder.getLayoutPosition()).getThumbPath(), holder.thumbView);
            }
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

    }

    /**
     * Static accessors that give the anonymous observers access to instance state. Each setter
     * returns the value it was given.
     */
    public static ActivityViewModel getDataViewModel(CommunityHomeFragment fragment) {
        return fragment.dataViewModel;
    }

    public static boolean isDataLoaded(CommunityHomeFragment fragment) {
        return fragment.dataLoaded;
    }

    public static boolean setDataLoaded(CommunityHomeFragment fragment, boolean dataLoaded) {
        fragment.dataLoaded = dataLoaded;
        return dataLoaded;
    }

    public static boolean isVipTipShown(CommunityHomeFragment fragment) {
        return fragment.vipTipShown;
    }

    public static boolean setVipTipShown(CommunityHomeFragment fragment, boolean vipTipShown) {
        fragment.vipTipShown = vipTipShown;
        return vipTipShown;
    }

    public static PublishStateViewModel getListViewModel(CommunityHomeFragment fragment) {
        return fragment.listViewModel;
    }

    /**
     * At most 15 entries once the server returns more than 6. The main-thread observers fill it,
     * and the topic adapter reads it.
     */
    public List<EDAlbum> albums;

    /**
     * Static forwarder used by the follow observer.
     */
    public static void onFollowChanged(CommunityHomeFragment fragment) {
        fragment.refreshFollowInfo();
    }

    /**
     * Static setter for the shared tab index. It returns the value it stored.
     */
    public static int setSelectedTabIndex(int selectedTabIndex) {
        CommunityHomeFragment.selectedTabIndex = selectedTabIndex;
        return selectedTabIndex;
    }

    /**
     * Permission results are accepted and ignored.
     */
    @Override
    public void onPermissionsResult(String requestTag, boolean allGranted, List<String> granted, List<String> deniedForever) {

    }

    /**
     * Keeps one EDFollow object and overwrites its fields. The counts come from PublishCache, and
     * the profile values come from preferences, each defaulting to an empty string.
     */
    public final void refreshFollowInfo() {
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

    /**
     * 计费方式
     *
     * @param payIndex 1 全部 2 免费 3 付费 4 会员免费
     */
    public final void applyPayType(int payIndex) {
        // The value reaches listViewModel only while page 1 or 2 is showing. Other pages pick it
        // up through onPageSelected when they are entered.
        payType = payIndex;
        final int position = binding.viewpagerCommunity.getCurrentItem();
        if (displayFragments != null && (position == 1 || position == 2)) {
            listViewModel.setIntState(payType);
        }
    }

    /**
     * Pages are keyed by their index in allFragments, so a fragment keeps the same id across
     * rebuilds. For example, concern stays id 4 whether or not the recommend tab is shown.
     */
    public class PageAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Maps a tab position to a title. With recommend closed, position 3 is the concern tab
            // and takes sortTitles[4]. With it open, positions 0 to 4 map one-to-one.
            if (UserSession.getInstance().isLoggedIn()) {
                int closeRecommend = (int) PrefsUtils.getDefaultValue(AppController.getApplication(),
                        "close_recommend_community", 0);
                if (closeRecommend == 0) {
                    return getString(sortTitles[position]);
                } else {
                    if (position == 3) {
                        return getString(sortTitles[position + 1]);
                    }
                    return getString(sortTitles[position]);
                }
            } else {
                // A logged-out user has only positions 0 to 2.
                return getString(filterTitles[position]);
            }
        }

        @Override
        public Fragment getItem(int postion) {
            return displayFragments.get(postion);
        }

        @Override
        public int getCount() {
            return displayFragments.size();
        }

        @Override
        public long getItemId(int position) {
            // For example, with recommend hidden, display position 3 is concernFragment, whose
            // index in allFragments is 4.
            return allFragments.indexOf(displayFragments.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            int index = displayFragments.indexOf(object);
            // A fragment no longer in the visible list reports POSITION_NONE, so the pager removes
            // it on notifyDataSetChanged.
            return index < 0 ? POSITION_NONE : index;
        }

    }

    @Override
    public void initPresenter() {
        // Both are taken from the activity's store, so other fragments of the same activity share
        // these instances.
        dataViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        listViewModel = new ViewModelProvider(requireActivity()).get(PublishStateViewModel.class);
    }

    @Override
    public void initData() {
        // Keeps the first 15 albums when there are more than 6, and all of them otherwise. For
        // example, 20 albums become 15, 10 stay 10 and 5 stay 5. Thumbnail checks follow.
        dataViewModel.navigator.getStore().getAlbumList().observe(getViewLifecycleOwner(), new Observer<AlbumListHolder>() {
            @Override
            public void onChanged(AlbumListHolder albumListHolder) {
                if (!albumListHolder.isSuccess()) {
                    return;
                }
                albums.clear();
                if (albumListHolder.getAlbums().size() > 6) {
                    for (int i = 0; i < 15 && i < albumListHolder.getAlbums().size(); i++) {
                        albums.add(albumListHolder.getAlbums().get(i));
                    }
                } else {
                    albums.addAll(albumListHolder.getAlbums());
                }
                refreshAlbumThumbs(CommunityHomeFragment.this);
            }
        });
        dataViewModel.navigator.getStore().getThumbResult().observe(getViewLifecycleOwner(), new Observer<LabelHolder>() {
            @Override
            public void onChanged(LabelHolder labelHolder) {
                if (!labelHolder.isSuccess()) {
                    return;
                }
                // Only labels ending in mobile_thumb.png count. The first album with the same URL
                // is marked and redrawn, and any later duplicates are left untouched.
                if (!labelHolder.getLabel().endsWith("mobile_thumb.png")) {
                    return;
                }
                for (int i = 0; i < albums.size(); i++) {
                    if (albums.get(i).getThumbUrl().equals(labelHolder.getLabel())) {
                        albums.get(i).setThumbState(1);
                        notifyTopicChanged(CommunityHomeFragment.this, i);
                        break;
                    }
                }
            }
        });
        dataViewModel.navigator.getStore().getFollowResult().observe(getViewLifecycleOwner(), new Observer<FollowInfoHolder>() {
            @Override
            public void onChanged(FollowInfoHolder it) {
                if (it.isSuccess()) {
                    onFollowChanged(CommunityHomeFragment.this);
                }
            }
        });
        dataViewModel.navigator.getStore().getPublishResult().observe(getViewLifecycleOwner(), new Observer<PublishHolder>() {
            @Override
            public void onChanged(PublishHolder publishHolder) {
                if (!publishHolder.isSuccess()) {
                    return;
                }
                // A successful publish lookup opens the map detail screen with the result
                // attached.
                Intent intent = new Intent(getContext(), MapInfoActivity.class);
                intent.putExtra("edPublish", publishHolder.getPublish());
                startActivity(intent);
            }
        });
        dataViewModel.navigator.getStore().getPendantResult().observe(getViewLifecycleOwner(), new Observer<TextPairResult>() {
            @Override
            public void onChanged(TextPairResult textPairResult) {
                if (!textPairResult.isSuccess()) {
                    return;
                }
                // The first value is the pendant image and the second is its link. An empty link
                // leaves the pendant as it was.
                if (!TextUtils.isEmpty(textPairResult.getSecond())) {
                    // 显示运营挂件
                    binding.framePendant.setVisibility(View.VISIBLE);
                    ImageLoader.loadFileOrUrl(getContext(), textPairResult.getFirst(), binding.ivCommunityPendant);
                    publishUrl = textPairResult.getSecond();
                }
            }
        });
        // The view model outlives this view, and initData runs again for each new view. Removing
        // the source first avoids adding the same source twice with a different observer, which
        // MediatorLiveData rejects.
        dataViewModel.getNavigationEvents().removeSource(dataViewModel.networkAvailable);
        dataViewModel.getNavigationEvents().addSource(dataViewModel.networkAvailable, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean networkState) {
                // Only a true network state is forwarded. Losing the network does not change the
                // event value.
                if (networkState) {
                    getDataViewModel(CommunityHomeFragment.this).getNavigationEvents().setValue(true);
                }
            }
        });
        dataViewModel.getNavigationEvents().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean dataViewModel) {
                // The data request runs only once per view: dataLoaded is set after the first
                // true value, and onViewCreated clears it.
                if (!isDataLoaded(CommunityHomeFragment.this)) {
                    if (dataViewModel) {
                        // The parameter named dataViewModel shadows the field, so the field is
                        // reached through the static accessor.
                        getDataViewModel(CommunityHomeFragment.this).navigator.reload();
                        setDataLoaded(CommunityHomeFragment.this, true);
                    }
                }
            }
        });
        dataViewModel.getBannerVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                // Keeps the flag that the member-tip check reads in sync with the banner.
                setVipTipShown(CommunityHomeFragment.this, visible);
            }
        });
        listViewModel.getCountState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                final CommunityHomeFragment fragment = CommunityHomeFragment.this;
                // Starts the 5 s window on the first count after onStop reset the time.
                if (resumeTime == 0) {
                    resumeTime = System.currentTimeMillis();
                }
                // The tip needs four things: the banner flag is off, the count is above three
                // times baseCount, at least 5 s have passed since resumeTime, and
                // TimeUtils.daysToMillis(3) has passed since the last tip.
                boolean shouldShowVipTip = !isVipTipShown(fragment)
                        && count > fragment.baseCount * 3
                        && System.currentTimeMillis() - resumeTime > 5000L;
                if (shouldShowVipTip) {
                    shouldShowVipTip = System.currentTimeMillis() - lastVipTipTime >= TimeUtils.daysToMillis(3);
                }
                if (shouldShowVipTip && fragment.binding.constraintToUnlock.getVisibility() != View.VISIBLE) {
                    // Written to preferences so that the 3-day gap still holds across restarts;
                    // initViews reads it back.
                    lastVipTipTime = System.currentTimeMillis();
                    PrefsUtils.putOtherValue(getContext(), "community_tip_open_vip", lastVipTipTime);
                    // 弹出会员免费提示
                    fragment.binding.constraintToUnlock.setVisibility(View.VISIBLE);
                    // The pendant is hidden while the tip occupies the screen.
                    if (fragment.binding.framePendant.getVisibility() == View.VISIBLE || !TextUtils.isEmpty(publishUrl)) {
                        fragment.binding.framePendant.setVisibility(View.GONE);
                    }
                    // Timer tasks run on the timer's own thread, so the view changes are posted to
                    // the UI thread. The pendant comes back only if a pendant link is set.
                    tipTimer = new Timer();
                    tipTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            final CommunityHomeFragment fragment = CommunityHomeFragment.this;
                            fragment.binding.constraintToUnlock.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.binding.constraintToUnlock.setVisibility(View.GONE);
                                    if (!TextUtils.isEmpty(publishUrl)) {
                                        fragment.binding.framePendant.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }, 5000L);
                }
            }
        });
        listViewModel.getBooleanState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean dataChanged) {
                // Any value posted here rebuilds the tabs; the value itself is not used.
                refreshListFragments();
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Branches that return early call the tracking helper
        // themselves, because the call at the end would be skipped.
        if (view.getId() == binding.tvCommunityMoreTitle.getId()) {
            Intent intent = new Intent(getContext(), MoreTopicsActivity.class);
            startActivity(intent);
        } else if (view.getId() == binding.ivCommunityPublish.getId()) {
            Context context = requireContext();
            // The network check comes first, so an offline user sees the network toast even when
            // not logged in.
            if (!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                ToastUtils.show(context, getString(R.string.tip_check_network), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (!UserSession.getInstance().isLoggedIn()) {
                onSignInClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            showPublishDialog();
        } else if (view.getId() == binding.ivCommunitySearch.getId()) {
            if (null == getActivity()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            Intent intent = new Intent(getActivity(), SearchCommunityActivity.class);
            startActivity(intent);
        } else if (view.getId() == binding.tvClassification.getId()) {
            // The app bar is collapsed first, and the popup is placed 250 ms later, measured from
            // the tag row's position after the collapse. Tablets shift it right by the 96-size
            // dimension. Mode 0 shows the classification list.
            binding.appBarCommunity.setExpanded(false, true);
            binding.appBarCommunity.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = {0, 0};
                    binding.constraintTag.getLocationOnScreen(location);
                    int offsetX = DeviceState.getInstance().isTabletFlag() ? (int) AppController.getDimensionPx(R.dimen.width_size_default_96) : 0;
                    int offsetY = location[1] + (int) AppController.getDimensionPx(R.dimen.width_size_default_70);
                    filterPopup.showAt(binding.constraintTag, binding.tvClassification.getRight() - binding.tvClassification.getWidth() / 2,
                            0, offsetX, offsetY);
                }
            }, 250);
        } else if (view.getId() == binding.tvPayType.getId()) {
            // Same placement as the classification popup, but centered under the pay-type view and
            // opened in mode 1.
            binding.appBarCommunity.setExpanded(false, true);
            binding.appBarCommunity.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = {0, 0};
                    binding.constraintTag.getLocationOnScreen(location);
                    int offsetX = DeviceState.getInstance().isTabletFlag() ? (int) AppController.getDimensionPx(R.dimen.width_size_default_96) : 0;
                    int offsetY = location[1] + (int) AppController.getDimensionPx(R.dimen.width_size_default_70);
                    filterPopup.showAt(binding.constraintTag, binding.tvPayType.getRight() - binding.tvPayType.getWidth() / 2,
                            1, offsetX, offsetY);
                }
            }, 250);
        } else if (view.getId() == binding.ivCommunityPendant.getId()) {
            if (TextUtils.isEmpty(publishUrl)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            Intent intent = new Intent();
            // Hands the pendant link to whatever activity handles the action named in the string
            // resource.
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse(publishUrl));
            startActivity(intent);
        } else if (view.getId() == binding.ivCommunityPendantClose.getId()) {
            binding.framePendant.setVisibility(View.GONE);
        } else if (view.getId() == binding.layoutSelectCommunityType.tvCommunityTypeDetermine.getId()) {
            // Confirming persists the layout type and marks the chooser as done. It also tells the
            // feed fragments, rebuilds the tabs and hides the chooser.
            PrefsUtils.putDocumentValue(getContext(), "community_layout_type", layoutType);
            PrefsUtils.putDocumentValue(getContext(), "had_set_community_layout_type", 1);
            listViewModel.setCount(layoutType);
            refreshListFragments();
            updateLayoutTypeVisibility();
        } else if (view.getId() == binding.layoutSelectCommunityType.layoutCommunityType.firstTypeLayout.getId()) {
            setLayoutType(0);
        } else if (view.getId() == binding.layoutSelectCommunityType.layoutCommunityType.secondTypeLayout.getId()) {
            setLayoutType(1);
        } else if (view.getId() == binding.constraintToUnlock.getId()) {
            // Login is required. After that, a buy-now exposure is reported and the feature limit
            // screen opens.
            if (!UserSession.getInstance().isLoggedIn()) {
                onSignInClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            AnalyticsReporter.sendBuyNowExpose("App-【社区作品】点击右上角的皇冠图标");
            popupHelper.startFeatureLimitActivity(view.getContext(), "",
                    "App-【社区作品】点击右上角的皇冠图标", "");
        } else if (view.getId() == binding.ivCommunityMine.getId()) {
            openHomePage();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CommunityHomeBinding.inflate(inflater, container, false);
        // A fresh follow object is made for each new view.
        followInfo = new EDFollow();
        initViews();
        // A saved pay type is restored into the field and applied to the visible feed if that feed
        // is page 1 or 2.
        if (null != savedInstanceState && savedInstanceState.containsKey("payIndex")) {
            int payIndex = payType = savedInstanceState.getInt("payIndex");
            applyPayType(payIndex);
        }
        // The download record is read on a pool thread, so the file reading and deleting stay off
        // the main thread.
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                final CommunityHomeFragment fragment = CommunityHomeFragment.this;
                restoreCache(fragment);
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the timer cancelled here, so that neither outlives this
        // fragment.
        if (null != publishDialog) {
            publishDialog.dismiss();
            publishDialog = null;
        }
        // Cleared along with the rest of this instance's state.
        dataLoaded = false;
        if (null != tipTimer) {
            tipTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOnResume();
        // The stored layout type can change while the screen is away. When it differs from the
        // field, the feeds are told and the tabs rebuilt.
        final int layoutType = (int) PrefsUtils.getDocumentValue(getContext(), "community_layout_type", 0);
        if (this.layoutType != layoutType) {
            this.layoutType = layoutType;
            listViewModel.setCount(layoutType);
            refreshListFragments();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreateView.
        outState.putInt("payIndex", payType);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing it makes the next count after a restart begin a new 5 s window.
        resumeTime = 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the navigator's data and resets the load flag, so the navigation-event observer
        // will trigger exactly one reload for this view. The user id and token are then passed
        // with "like" and "collect" requests in the app's language.
        dataViewModel.navigator.clearData();
        dataLoaded = false;
        String language = AppController.getApplication().getLanguageCode();
        dataViewModel.navigator.setItemLabel(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        dataViewModel.navigator.updateItem(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "like", language);
        dataViewModel.navigator.updateItem(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "collect", language);
    }

    public final void initViews() {
        // Sizes the layout chooser. In landscape it is half the screen height; in portrait, 70% of
        // the width. For example, 1080 x 1920 gives 756 px.
        ViewGroup.LayoutParams params = binding.layoutSelectCommunityType.layoutCommunityType.getRoot().getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(requireContext());
        int screenHeight = ScreenUtils.getScreenHeight(requireContext());
        if (screenWidth > screenHeight) {
            params.width = (int) (screenHeight * 0.5f);
        } else {
            params.width = (int) (screenWidth * 0.7f);
        }
        binding.ivCommunityPublish.setOnClickListener(this);
        binding.ivCommunitySearch.setOnClickListener(this);
        binding.constraintToUnlock.setOnClickListener(this);
        binding.ivCommunityMine.setOnClickListener(this);
        binding.ivCommunityHotTitle.setOnClickListener(this);
        binding.tvCommunityMoreTitle.setOnClickListener(this);

        // The "more" title stays hidden until the fixed start time is reached. If parsing fails,
        // its visibility stays as the layout set it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String str = "2021-09-03 00:00:00";
        Date startTimeDate = null;
        boolean newNoticeAllow = true;
        try {
            startTimeDate = formatter.parse(str);
            Date now = new Date();

            // 现在的时间还没到开启时间
            if (now.before(startTimeDate)) {
                newNoticeAllow = false;
            }

            if (newNoticeAllow) {
                binding.tvCommunityMoreTitle.setVisibility(View.VISIBLE);
            } else {
                binding.tvCommunityMoreTitle.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        binding.ivCommunityPendant.setOnClickListener(this);
        binding.ivCommunityPendantClose.setOnClickListener(this);
        binding.layoutSelectCommunityType.tvCommunityTypeDetermine.setOnClickListener(this);
        binding.layoutSelectCommunityType.layoutCommunityType.firstTypeLayout.setOnClickListener(this);
        binding.layoutSelectCommunityType.layoutCommunityType.secondTypeLayout.setOnClickListener(this);
        // The saved layout type is loaded first, so the chooser icons match it.
        layoutType = (int) PrefsUtils.getDocumentValue(getContext(), "community_layout_type", 0);
        setLayoutType(layoutType);
        ScreenUtils.getScreenHeight(getContext());
        collapseRange = DensityUtils.dpToPx(getContext(), 80);
        // The last tip time is read back, so the 3-day gap counts from the previous session.
        lastVipTipTime = (Long) PrefsUtils.getOtherValue(getContext(), "community_tip_open_vip", 0L);
        binding.appBarCommunity.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is negative when collapsing, so its absolute value is used. With
                // collapseRange 240 px (80 dp at density 3), an offset of 120 gives alpha 0.5, and
                // anything beyond 240 stays at 1.
                verticalOffset = Math.abs(verticalOffset);
                float alpha = 1.0f;
                if (verticalOffset <= collapseRange) {
                    alpha = Math.min(verticalOffset / (float) collapseRange, 1.0f);
                }
                binding.ivCommunityStatusbar.setAlpha(alpha);
            }
        });
        // Called before the topic adapter exists, so it only sets visibility. The tabs are built
        // before initTabLayout because setupWithViewPager needs the pager's adapter.
        updateLayoutTypeVisibility();

        initPagerListeners();

        refreshListFragments();
        initTabLayout();
        initFilterPopup();
        adjustTopicListHeight();
    }

}
