/*
 * Shows the community screen: a collapsing header with a horizontal strip of topic albums, a tab
 * row over a pager of feed pages, a filter bar with a classification popup, a one-time layout
 * chooser, a pendant image and a timed unlock tip. onCreateView builds the views through
 * initViews, initPresenter fetches two activity-scoped view models, and initData subscribes to
 * their LiveData, whose results fill the album cache, the topic strip, the pendant and the follow
 * info. The pager shows pageFragments, a subset of allFragments that reloadTabs rebuilds from the
 * login state and a stored preference; checkTabsValid and onResume run it again when either
 * changes. Filter choices are published to the shared PublishStateViewModel. initPresenter must
 * run before initData, onViewCreated and onResume, which all dereference the view models it sets.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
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
import com.melnoro.mindmaster.view.app_view.community.home_page.GlobalHomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.more_topic.MoreTopicsActivity;
import com.melnoro.mindmaster.view.app_view.community.topic_detail.TopicDetailActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.LoadMoreRecyclerView;
import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.common.ToastUtils;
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
import app.operation.banner.OperationBanners;
import app.publish.cloud.ActionCallback;
import app.publish.cloud.PublishMode;
import app.publish.cloud.PublishWorkDialog;
import app.ui.dialog.PasswordDialog;
import app.util.AppLogger;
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

public class CommunityFragment extends BaseFragment2 implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {

    /**
     * Pay filter for the feed pages: the popup's selection index plus one, or a value restored
     * from the "payIndex" key written in onSaveInstanceState. onPageSelected compares it with each
     * filtered page's getPage value.
     */
    public int payType;

    /**
     * Kept so the confirm callback and onDestroy can dismiss it; showPublishDialog replaces it
     * with a new instance each time.
     */
    public PublishWorkDialog publishDialog;

    // top
    public TextView moreTitleView, hotTitleView;
    /**
     * Also the anchor for the drag callback set in initTagPopup and for the collapse done before
     * the popup is shown.
     */
    public AppBarLayout appBar;
    public ConstraintLayout unlockLayout, tagLayout;
    /**
     * Total collapse distance in pixels, read lazily in the offset listener while it is still zero
     * or below.
     */
    public int appBarScrollRange;

    /**
     * Its alpha follows how far the app bar has collapsed, from 0 when expanded to 1 when fully
     * collapsed.
     */
    public AppCompatImageView statusBarImage;
    public ImageView publishImage, searchImage;

    /**
     * pendantUrl is the link the pendant opens; a non-empty value also decides whether the frame
     * comes back after the unlock tip hides.
     */
    public FrameLayout pendantFrame;
    public ImageView pendantImage, pendantCloseImage;
    public String pendantUrl;

    /**
     * Layout chooser that stays visible until the user confirms a choice once, tracked by the
     * "had_set_community_layout_type" preference.
     */
    public ConstraintLayout typeRootLayout;
    public TextView typeDetermineView;
    public ConstraintLayout gridTypeLayout, linearTypeLayout;
    public ImageView gridCheckImage, linearCheckImage;

    /**
     * Pending layout choice: 0 checks the grid option and 1 the linear option. It is written to
     * preferences only when typeDetermineView is clicked.
     */
    public int layoutType;

    /**
     * Only updates the field and the two check marks; nothing is saved or published here. A value
     * other than 0 or 1 leaves both options unchecked.
     */
    public final void updateLayoutType(int newType) {
        layoutType = newType;
        gridCheckImage.setImageResource(layoutType == 0 ? R.drawable.vector_select : R.drawable.vector_no_select);
        linearCheckImage.setImageResource(layoutType == 1 ? R.drawable.vector_select : R.drawable.vector_no_select);
    }

    // classifications
    public ClassificationPopup tagPopup;
    /**
     * Filter labels under the tag bar; tapping either opens tagPopup, the single
     * ClassificationPopup created in initTagPopup, and its selection callbacks rewrite the label
     * text.
     */
    public TextView classificationView, payTypeView;

    // fragment
    public int[] titleIds = {
            R.string.tip_community_mostpolular,
            R.string.tip_community_lastrelease,
            R.string.tip_community_topview,
            R.string.tip_community_recommend,
            R.string.tip_community_concerns
    };
    /**
     * Titles used when logged out, where reloadTabs adds only the first three pages. titleIds,
     * declared above, lists all five titles in the same order reloadTabs adds pages, so a pager
     * position indexes it directly while the recommend page is open.
     */
    public int[] titleIdsNoRecommend = {
            R.string.tip_community_mostpolular,
            R.string.tip_community_lastrelease,
            R.string.tip_community_topview
    };
    /**
     * Swiping is presumably limited by the custom class; pages change through the tab row.
     */
    public NoScrollViewPager viewPager;
    public CommunityPagerAdapter pagerAdapter;

    /**
     * Rebuilds the tabs when their count doesn't fit the session. Logged out needs 3 pages and
     * logged in needs 5, or 4 with the recommend page closed ("close_recommend_community" set to
     * 1), where 5 pages also trigger a rebuild.
     */
    public void checkTabsValid() {
        // Example: logged out with 5 pages left over from a signed-in session gives 5 != 3, so the
        // tabs are rebuilt.
        boolean tabsPageInvalid = !UserSession.getInstance().isLoggedIn() && pageFragments.size() != 3;
        tabsPageInvalid = tabsPageInvalid || (UserSession.getInstance().isLoggedIn() && pageFragments.size() != 5 && pageFragments.size() != 4);

        // Read from the default preferences with 0 as fallback, so an unset preference counts as
        // the recommend page being open.
        int closedRec = (int) PrefsUtils.getDefaultValue(AppController.getAppContext(), "close_recommend_community", 0);
        // With closedRec 0 any count other than 5 is invalid; with closedRec 1 a count of 5 is
        // invalid, so 4 pages pass. A closedRec value other than 0 or 1 adds no condition here.
        tabsPageInvalid = tabsPageInvalid ||
                (UserSession.getInstance().isLoggedIn() && (closedRec == 0 && pageFragments.size() != 5 || closedRec == 1 && (pageFragments.size() == 5)));

        if (tabsPageInvalid) {
            reloadTabs();
            // The popup belongs to the filter bar, which is visible only on positions 1 and 2, so
            // it stays open after a rebuild only on those pages.
            if (tagPopup != null && viewPager.getCurrentItem() != 1 && viewPager.getCurrentItem() != 2)
                tagPopup.dismiss();
        }
    }

    /**
     * Bound to viewPager in initViewPager; its titles come from
     * CommunityPagerAdapter.getPageTitle.
     */
    public DachshundTabLayout tabLayout;

    // topic
    public LoadMoreRecyclerView topicRecycler;
    /**
     * Null until refreshTopics first runs; syncAlbumFiles and the thumbnail observer call
     * refreshTopics when it is null so that later notifications have a target.
     */
    public LoadMoreRecyclerView.LoadMoreAdapter topicAdapter;

    /**
     * onViewCreated asks it for a text view inside the fragment view; the click listener that
     * opens the user's home page is attached only when a view comes back.
     */
    public final TextViewFinder visibilityHelper = new NullTextViewFinder();

    /**
     * Obtained from the activity's ViewModelProvider, so any fragment of the same activity that
     * requests this class gets the same instance and shares its navigator and LiveData.
     */
    public ActivityViewModel communityViewModel;
    public PublishStateViewModel listViewModel;
    /**
     * Rebuilt field by field by fillFollowInfo whenever a successful follow result arrives.
     */
    public EDFollow follow;

    /**
     * Guards showGuide so the operation banner is requested only once per fragment instance,
     * however often the app bar fully collapses.
     */
    public boolean initDone = false;

    // cache
    public List<EDAlbum> albums = new ArrayList<>();
    /**
     * Pages the pager shows, in tab order; CommunityPagerAdapter reads this list live. albums,
     * declared above, holds at most six albums and backs TopicAdapter.
     */
    public List<BaseFragment2> pageFragments = new ArrayList<>();
    /**
     * Always holds all five pages, including ones hidden from the pager, so reloadTabs can find
     * them by title and reuse them on the next rebuild.
     */
    public List<BaseFragment2> allFragments = new ArrayList<>();

    /**
     * For each cached album, a thumbnail file already on disk is marked ready with state 1;
     * otherwise its url and absolute target path are passed to navigator.setFilter. The thumbnail
     * observer in initData later sets state 1 when a result label ends with "mobile_thumb.png" and
     * matches the album's url.
     */
    public final void syncAlbumFiles() {
        if (topicAdapter == null) {
            refreshTopics();
        }
        for (int i = 0; i < albums.size(); i++) {
            File albumFile = new File(albums.get(i).getThumbPath());

            if (albumFile.exists()) {
                albums.get(i).setThumbState(1);
            } else {
                communityViewModel.navigator.setFilter(albums.get(i).getThumbUrl(), albumFile.getAbsolutePath());
            }
        }
    }

    /**
     * Runs on a ThreadPools worker submitted from onCreateView. The cache is a JSON array of
     * objects with "last_modified" in milliseconds, "cloud_path" and "local_path"; null elements
     * are skipped. Only IOException is caught, so a non-numeric "last_modified" throws
     * NumberFormatException out of this method.
     */
    public final void loadCloudFiles() {
        File fileCacheList = new File(FileUtils.getCacheDir() + FileUtils.cloudFileListName);
        if (fileCacheList.exists()) {
            try {
                byte[] bytes = FileUtils.readBytes(fileCacheList);

                JSONArray cacheArray = (JSONArray) JSON.parse(bytes);
                if (cacheArray != null) {
                    for (int i = 0; i < cacheArray.size(); i++) {
                        JSONObject object = (JSONObject) cacheArray.get(i);
                        if (object == null) continue;

                        FileEntry fileEntry = new FileEntry();
                        fileEntry.setTimestamp(Long.parseLong(object.getString("last_modified")));
                        fileEntry.setName(object.getString("cloud_path"));
                        fileEntry.setPath(object.getString("local_path"));

                        // entries older than a week are deleted, the rest are registered again
                        long now = System.currentTimeMillis();
                        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms and fits in an int. An entry
                        // written 8 days ago differs by 691,200,000 ms, so its local file is
                        // deleted; one from 2 days ago is registered only if its local file still
                        // exists.
                        if ((now - fileEntry.getTimestamp()) > 7 * 24 * 60 * 60 * 1000) {
                            FileUtils.deleteFile(fileEntry.getPath());
                        } else {
                            File localFile = new File(fileEntry.getPath());
                            if (localFile.exists()) {
                                AppController.getApplication().addFileEntry(fileEntry);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds the two filter labels, creates the popup on the first call only, and installs the drag
     * callback. It reads appBar and tagLayout, so initViews must have found them first.
     */
    public final void initTagPopup(View view) {
        classificationView = view.findViewById(R.id.tv_classification);
        payTypeView = view.findViewById(R.id.tv_pay_type);

        classificationView.setOnClickListener(this);
        payTypeView.setOnClickListener(this);

        if (tagPopup == null) {
            tagPopup = new ClassificationPopup(getContext(), tagLayout);
            tagPopup.setSelectionListener(new ClassificationPopup.SelectionListener() {
                @Override
                public void onClassSelected(int index) {
                    // Example: index 0 (all) gives payType 1 and index 3 (member free) gives 4.
                    // The value is published through listViewModel.setIntState.
                    payType = index + 1;
                    listViewModel.setIntState(payType);

                    // The default covers index 0 and any index above 3.
                    String payTypeText = getString(R.string.tip_all_work);
                    if (index == 1) {
                        payTypeText = getString(R.string.tip_community_free);
                    } else if (index == 2) {
                        payTypeText = getString(R.string.tip_community_pay);
                    } else if (index == 3) {
                        payTypeText = getString(R.string.tip_community_member_free);
                    }
                    payTypeView.setText(payTypeText);
                }

                @Override
                public void onLabelSelected(JSONObject labelTree) {
                    if (labelTree != null) {
                        // lv2id 0 selects the whole classification and uses the NORMAL feed; any
                        // other id uses the TAG feed filtered by that id.
                        int id = labelTree.getInteger("lv2id");
                        String label = labelTree.getString("lv2name");
                        classificationView.setText(label);

                        listViewModel.setActionState(id, id == 0 ? FeedType.NORMAL : FeedType.TAG);
                    } else {
                        classificationView.setText(getString(R.string.tip_all_class));
                        listViewModel.setActionState(0, FeedType.NORMAL);
                    }
                }

                @Override
                public void onLabelIndexSelected(int idx) {
                }
            });
        }


        // The cast needs the app bar to be a direct child of a CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();

        // When the layout params carry no behavior, one is created so the drag callback below has
        // an object to attach to.
        if (behavior == null) {
            behavior = new AppBarLayout.Behavior();
            params.setBehavior(behavior);
        }

        // the app bar can't be dragged while the popup is showing
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                if (tagPopup != null) {
                    return !tagPopup.isShowing();
                }
                return true;
            }
        });
    }

    /**
     * Finds the pager and tab row and wires both listeners; the pager gets its adapter later, from
     * reloadTabs.
     */
    public final void initViewPager(View view) {
        viewPager = view.findViewById(R.id.viewpage_community);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 1 and 2 hold the latest-release and top-view pages in reloadTabs
                // order, the only pages with the filter bar. A page whose value differs from
                // payType gets the new value and is flagged to reload; the cast holds because
                // reloadTabs only adds TemplateListFragment pages.
                if (pageFragments != null && (position == 1 || position == 2)) {
                    TemplateListFragment fragment = (TemplateListFragment) pageFragments.get(position);
                    if (fragment != null) {
                        if (fragment.getPage() != payType) {
                            fragment.setPage(payType);
                            fragment.setNeedsRefresh(true);
                        }
                    }
                }
                // Hidden on the weekly-hot page and on positions 3 and 4; with the recommend page
                // closed, position 3 is the concerns page.
                tagLayout.setVisibility(position == 0 || position == 3 || position == 4 ? View.GONE : View.VISIBLE);
                // Any open popup is closed on every page change.
                if (tagPopup != null) tagPopup.dismiss();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = view.findViewById(R.id.tab_community);
        tabLayout.setNormalTextSize(16);
        tabLayout.setSelectTextSize(16);
        tabLayout.setNormalColor(AppController.getColorCompat(R.color.fill_color_000000));
        // Selected text and the indicator line share the same pair of colours.
        tabLayout.setSelectColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        tabLayout.setLineColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        // Tab titles come from the adapter's getPageTitle, so the tabs follow each adapter change.
        tabLayout.setupWithViewPager(viewPager);

        // The selected and deselected callbacks are left empty.
        tabLayout.setPageSelectTagListener(new DachshundTabLayout.PageSelectTagListener() {
            // DachshundTabLayout reports no reselection to this listener (its onTabReselected is
            // empty), so nothing calls this yet.
            public void onTagReselected(int position) {
                ((TemplateListFragment) pageFragments.get(position)).scrollToTop();
                ((TemplateListFragment) pageFragments.get(position)).reloadData(true);
            }

            @Override
            public void onTagSelected(int position) {

            }

            @Override
            public void onTagDeselected(int position) {

            }
        });
    }

    /**
     * Screen height in pixels; the unlock tip needs a scroll report larger than three times this.
     */
    public int vipThreshold;
    /**
     * Mirrors getBannerVisible; while true the unlock tip is never shown.
     */
    public boolean vipOpened;
    /**
     * resumeTime is set by the first scroll report after the screen starts and cleared in onStop;
     * tipOpenTime is when the tip was last shown and is persisted under "community_tip_open_vip".
     */
    public long resumeTime, tipOpenTime;
    /**
     * Hides the tip after five seconds; cancelled in onDestroy.
     */
    public Timer tipTimer;

    /**
     * Finds and wires the views, restores the layout type, installs the collapse listener, then
     * builds the topic strip, the pager and the filter popup, in that order. updateTopicVisibility
     * runs while topicAdapter is still null, so it only sets visibility and does not notify.
     */
    public final void initViews(View view) {

        // topic
        topicRecycler = view.findViewById(R.id.recycler_topic);

        // The unlock tip, hidden until the scroll observer in initData shows it.
        unlockLayout = view.findViewById(R.id.constraint_to_unlock);

        NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScroll_community);

        // tag
        tagLayout = view.findViewById(R.id.constraint_tag);


        appBar = view.findViewById(R.id.appbar_community);
        statusBarImage = view.findViewById(R.id.iv_community_statusbar);
        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout);

        publishImage = view.findViewById(R.id.iv_community_publish);
        searchImage = view.findViewById(R.id.iv_community_search);
        publishImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        unlockLayout.setOnClickListener(this);

        hotTitleView = view.findViewById(R.id.iv_community_hot_title);
        moreTitleView = view.findViewById(R.id.tv_community_more_title);
        hotTitleView.setOnClickListener(this);
        moreTitleView.setOnClickListener(this);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // The "more" title stays hidden while the current time is before a fixed cutoff parsed
            // in the device's default locale; if parsing fails, the layout's default visibility is
            // kept.
            boolean needHideMore = new Date().before(sdf.parse("2021-09-03 00:00:00"));
            moreTitleView.setVisibility(needHideMore ? View.GONE : View.VISIBLE);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        pendantFrame = view.findViewById(R.id.frame_community_pendant);
        pendantImage = view.findViewById(R.id.iv_community_pendant);
        pendantCloseImage = view.findViewById(R.id.iv_community_pendant_close);
        pendantImage.setOnClickListener(this);
        pendantCloseImage.setOnClickListener(this);

        typeRootLayout = view.findViewById(R.id.constraint_community_type_root);
        typeDetermineView = view.findViewById(R.id.tv_community_type_determine);
        gridTypeLayout = view.findViewById(R.id.constraint_grid_type);
        linearTypeLayout = view.findViewById(R.id.constraint_linear_type);
        gridCheckImage = view.findViewById(R.id.iv_community_type_grid_check);
        linearCheckImage = view.findViewById(R.id.iv_community_type_linear_check);
        typeDetermineView.setOnClickListener(this);
        gridTypeLayout.setOnClickListener(this);
        linearTypeLayout.setOnClickListener(this);

        // Defaults to 0 when no choice has been stored.
        layoutType = (int) PrefsUtils.getDocumentValue(getContext(), "community_layout_type", 0);
        updateLayoutType(layoutType);

        vipThreshold = ScreenUtils.getScreenHeight(getContext());
        tipOpenTime = (long) PrefsUtils.getOtherValue(getContext(), "community_tip_open_vip", 0L);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when expanded and grows negative as the bar collapses, so
                // abs is the collapsed distance in pixels.
                int abs = Math.abs(verticalOffset);

                if (appBarScrollRange <= 0) {
                    appBarScrollRange = appBarLayout.getTotalScrollRange();
                }

                float alpha = 1.0f;
                // Example: a range of 300 and abs 150 give alpha 0.5; an abs beyond the range
                // keeps alpha at 1.0.
                if (abs <= appBarScrollRange) {
                    alpha = (float) abs / appBarScrollRange;
                    alpha = Math.min(alpha, 1.0f);
                }

                statusBarImage.setAlpha(alpha);

                // Reaching the full range triggers showGuide, which returns at once after its
                // first run.
                if (abs >= appBarScrollRange) {
                    showGuide();
                    AppLogger.debug("CommunityFragment", "AppBarLayout onOffsetChanged = " + abs);
                }
            }
        });

        updateTopicVisibility();

        refreshTopics();

        initViewPager(view);

        initTagPopup(view);
    }

    /**
     * The first call creates the adapter with a horizontal layout manager and stores the wrapper
     * returned by setLoadMoreAdapter; reaching the end of the strip opens MoreTopicsActivity
     * instead of loading more items. Later calls only notify.
     */
    public final void refreshTopics() {
        if (albums == null) return;

        if (topicAdapter == null) {
            TopicAdapter adapter = new TopicAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(RecyclerView.HORIZONTAL);
            topicRecycler.setLayoutManager(manager);
            topicAdapter = topicRecycler.setLoadMoreAdapter(adapter);
            topicRecycler.setLoadDataListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    startActivity(new Intent(getContext(), MoreTopicsActivity.class));
                }
            });
        } else {
            topicAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Until the preference is set, the chooser is visible and the app bar is INVISIBLE, so it
     * keeps its space but draws nothing. Once set, the chooser is gone and the bar is shown,
     * expanded and its topic strip rebound.
     */
    public final void updateTopicVisibility() {
        int hasSetLayoutType = (int) PrefsUtils.getDocumentValue(getContext(), "had_set_community_layout_type", 0);
        typeRootLayout.setVisibility(hasSetLayoutType > 0 ? View.GONE : View.VISIBLE);
        appBar.setVisibility(hasSetLayoutType <= 0 ? View.INVISIBLE : View.VISIBLE);

        if (hasSetLayoutType > 0 && topicAdapter != null) {
            appBar.setExpanded(true);
            topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from the offset listener on full collapse; initDone limits it to one run.
     */
    public final void showGuide() {
        if (initDone) {
            return;
        }
        initDone = true;
        // The host returns this fragment and hands back rootView for any stub id; the second
        // argument is null.
        OperationBanners.showOperation(new OperationBanners.Host() {
            @Override
            public Object getHost() {
                return CommunityFragment.this;
            }

            @Override
            public View findViewForType(int coverStubId) {
                return rootView;
            }
        }, null);
    }

    /**
     * Creates a new dialog on each call. Confirming shows a password dialog carrying the
     * decrypt-before-publishing message and then dismisses the publish dialog.
     */
    public final void showPublishDialog() {
        publishDialog = PublishWorkDialog.newInstance(PublishMode.COMMUNITY);
        publishDialog.setCallback(new ActionCallback() {
            @Override
            public void onConfirm() {
                PasswordDialog tipFragment = PasswordDialog.newInstance(0);
                tipFragment.setTitleText(getString(R.string.tip_publish_when_decrypt_file));
                tipFragment.setConfirmText(getString(R.string.confirm));
                tipFragment.show(getChildFragmentManager(), "tipDetermineFragment");
                publishDialog.dismiss();
            }
        });
        publishDialog.show(getChildFragmentManager(), "PublishWorkDialog");
    }

    /**
     * Collects the existing pages by title, creates any of the five that are missing, and refills
     * both lists. The pager keeps its adapter only when all five instances were reused.
     */
    public void reloadTabs() {
        int pageSize = pageFragments.size();
        TemplateListFragment hotWeekFragment = null, lastReleaseFragment = null, topViewFragment = null;
        TemplateListFragment recommendFragment = null, concernFragment = null;

        // reuse the page fragments that already exist, found by their tag
        if (pageSize > 0) {
            for (int i = 0; i < allFragments.size(); i++) {
                TemplateListFragment fragment = (TemplateListFragment) allFragments.get(i);
                if (fragment == null) continue;

                String tag = fragment.getTitle();
                if (tag == null) continue;

                if (tag.equals("lastReleaseFragment")) {
                    lastReleaseFragment = fragment;
                } else if (tag.equals("hotWeekFragment")) {
                    hotWeekFragment = fragment;
                } else if (tag.equals("topViewFragment")) {
                    topViewFragment = fragment;
                } else if (tag.equals("recommendFragment")) {
                    recommendFragment = fragment;
                } else if (tag.equals("concernFragment")) {
                    concernFragment = fragment;
                }
            }
        }

        // Both lists are cleared only after the reusable pages are captured in locals.
        allFragments.clear();
        pageFragments.clear();
        // Stays true only when every one of the five pages is reused; any newly created page
        // forces a new adapter below.
        boolean isFragmentSame = true;

        if (hotWeekFragment == null) {
            // The title string passed here is the tag the loop above matches on when the pages are
            // rebuilt.
            hotWeekFragment = TemplateListFragment.newInstanceWithOptions(FeedType.WEEK_HOT, 0, "hotWeekFragment",
                    false, false);
            isFragmentSame = false;
        }

        if (lastReleaseFragment == null) {
            lastReleaseFragment = TemplateListFragment.newInstanceWithOptions(FeedType.NORMAL, 0, "lastReleaseFragment", true,
                    true);
            isFragmentSame = false;
        }

        if (topViewFragment == null) {
            // Unlike the latest-release page, this one is created with 1 as its second argument.
            topViewFragment = TemplateListFragment.newInstanceWithOptions(FeedType.NORMAL, 1, "topViewFragment",
                    true, true);
            isFragmentSame = false;
        }

        if (recommendFragment == null) {
            recommendFragment = TemplateListFragment.newInstanceWithOptions(FeedType.Commend, 0, "recommendFragment",
                    false, false);
            isFragmentSame = false;
        }

        if (concernFragment == null) {
            concernFragment = TemplateListFragment.newInstanceWithOptions(FeedType.Focus, 0, "concernFragment",
                    false, false);
            isFragmentSame = false;
        }

        // allFragments always gets all five pages, whatever the session state.
        allFragments.add(hotWeekFragment);
        allFragments.add(lastReleaseFragment);
        allFragments.add(topViewFragment);
        allFragments.add(recommendFragment);
        allFragments.add(concernFragment);

        pageFragments.add(hotWeekFragment);
        pageFragments.add(lastReleaseFragment);
        pageFragments.add(topViewFragment);
        // Example: logged in with the recommend page closed gives [hot, latest, top, concerns], 4
        // pages; logged out gives 3.
        if (UserSession.getInstance().isLoggedIn()) {
            int isCloseRecommend = (int) PrefsUtils.getDefaultValue(AppController.getAppContext(), "close_recommend_community", 0);
            if (isCloseRecommend == 0) {
                pageFragments.add(recommendFragment);
            }
            pageFragments.add(concernFragment);
        }

        if (viewPager != null) {
            // A FragmentPagerAdapter keeps fragments it has already created in the fragment
            // manager and reuses them, so notifying is enough only when the instances are
            // unchanged; new instances need a fresh adapter.
            if (pagerAdapter != null && viewPager.getAdapter() != null && isFragmentSame) {
                pagerAdapter.notifyDataSetChanged();

                // Example: the count drops from 5 to 4 while position 4 is current; 4 >= 4, so the
                // pager returns to the first page.
                if (pageFragments.size() < pageSize && viewPager.getCurrentItem() >= pageFragments.size()) {
                    viewPager.setCurrentItem(0);
                }
            } else {
                pagerAdapter = new CommunityPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(pagerAdapter);
            }

            // Setting the limit to the page count keeps every page alive off screen.
            viewPager.setOffscreenPageLimit(pageFragments.size());
        }
    }

    /**
     * Fills follow from the session, PublishCache and stored profile preferences, each string
     * defaulting to an empty one, and sets the role to "focuser".
     */
    public final void fillFollowInfo() {
        if (follow == null) {
            follow = new EDFollow();
        }

        follow.setUserId(UserSession.getInstance().getUserId());
        follow.setCount(PublishCache.getInstance().getCount());
        follow.setPublishCount(PublishCache.getInstance().getPublishes().size());
        follow.setAvatarUrl((String) PrefsUtils.getDefaultValue(getContext(), "avatar_url", ""));
        follow.setAvatar((String) PrefsUtils.getDefaultValue(getContext(), "avatar", ""));
        follow.setNickName((String) PrefsUtils.getDefaultValue(getContext(), "nick_name", ""));
        follow.setRole("focuser");
    }

    /**
     * Called from onCreateView to restore the saved filter; viewPager is already set because
     * initViews runs first. The value is published only while page 1 or 2 is showing; otherwise
     * onPageSelected applies it when one of them is opened.
     */
    public final void setPayIndex(int index) {
        payType = index;

        int currentItem = viewPager.getCurrentItem();

        if (pageFragments != null && (currentItem == 1 || currentItem == 2)) {
            listViewModel.setIntState(payType);
        }
    }

    /**
     * Every observer is bound to the view lifecycle, so its subscription ends when the fragment's
     * view is destroyed.
     */
    @Override
    public void initData() {
        communityViewModel.navigator.getStore().getAlbumList().observe(getViewLifecycleOwner(), new Observer<AlbumListHolder>() {
            @Override
            public void onChanged(AlbumListHolder albumListHolder) {
                // A failed result leaves the current albums untouched.
                if (!albumListHolder.isSuccess()) return;
                albums.clear();

                // Keeps the first six; a list of 9 albums leaves items 0 to 5.
                if (albumListHolder.getAlbums().size() > 6) {
                    for (int i = 0; i < 6; i++) {
                        albums.add(albumListHolder.getAlbums().get(i));
                    }
                } else {
                    albums.addAll(albumListHolder.getAlbums());
                }

                // The adapter is created or notified before syncAlbumFiles reads and updates the
                // thumbnail states.
                refreshTopics();

                syncAlbumFiles();
            }
        });

        communityViewModel.navigator.getStore().getThumbResult().observe(getViewLifecycleOwner(), new Observer<LabelHolder>() {
            @Override
            public void onChanged(LabelHolder labelHolder) {
                if (!labelHolder.isSuccess()) return;

                // Only labels ending in "mobile_thumb.png" count as thumbnail results; the first
                // album whose url equals the label is marked ready and rebound with payload true,
                // which reloads only its image.
                if (labelHolder.getLabel().endsWith("mobile_thumb.png")) {
                    if (topicAdapter == null) {
                        refreshTopics();
                    }
                    for (int i = 0; i < albums.size(); i++) {
                        if (albums.get(i).getThumbUrl().equals(labelHolder.getLabel())) {
                            albums.get(i).setThumbState(1);
                            topicAdapter.notifyItemChanged(i, true);
                            break;
                        }
                    }
                }
            }
        });

        communityViewModel.navigator.getStore().getFollowResult().observe(getViewLifecycleOwner(), new Observer<FollowInfoHolder>() {
            @Override
            public void onChanged(FollowInfoHolder followInfoHolder) {
                // The holder's data is not read; a success only refreshes the follow info from
                // local sources.
                if (followInfoHolder.isSuccess()) {
                    fillFollowInfo();
                }
            }
        });

        communityViewModel.navigator.getStore().getPublishResult().observe(getViewLifecycleOwner(), new Observer<PublishHolder>() {
            @Override
            public void onChanged(PublishHolder publishHolder) {
                // A successful publish result opens MapInfoActivity with the publish object as the
                // "edPublish" extra.
                if (!publishHolder.isSuccess()) return;

                Intent intent = new Intent(getContext(), MapInfoActivity.class);
                intent.putExtra("edPublish", publishHolder.getPublish());
                startActivity(intent);
            }
        });

        communityViewModel.navigator.getStore().getPendantResult().observe(getViewLifecycleOwner(), new Observer<TextPairResult>() {
            @Override
            public void onChanged(TextPairResult pendantUrlPair) {
                if (pendantUrlPair.isSuccess()) {
                    // getFirst is the image to load and getSecond the link; an empty link leaves
                    // the pendant hidden.
                    if (TextUtils.isEmpty(pendantUrlPair.getSecond()))
                        return;

                    pendantFrame.setVisibility(View.VISIBLE);

                    ImageLoader.loadFileOrUrl(getContext(), pendantUrlPair.getFirst(), pendantImage);
                    pendantUrl = pendantUrlPair.getSecond();
                }
            }
        });

        // Removing first lets initData run again for a new view: a MediatorLiveData rejects adding
        // the same source with a different observer.
        communityViewModel.getNavigationEvents().removeSource(communityViewModel.networkAvailable);
        communityViewModel.getNavigationEvents().addSource(communityViewModel.networkAvailable, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only a true value, network available, is forwarded as a navigation event; false
                // is ignored.
                if (aBoolean) {
                    communityViewModel.getNavigationEvents().setValue(true);
                }
            }
        });

        communityViewModel.getNavigationEvents().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Each true event reloads the navigator's data.
                if (aBoolean) communityViewModel.navigator.reload();
            }
        });

        communityViewModel.getBannerVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean opened) {
                // Cached for the unlock-tip check below.
                vipOpened = opened;
            }
        });

        // after enough scrolling, show the unlock tip for five seconds, at most once every three days
        listViewModel.getCountState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer scroll) {
                // The first report after a start fixes resumeTime, giving a five-second grace
                // period before the tip may show.
                if (resumeTime == 0) {
                    resumeTime = System.currentTimeMillis();
                }
                // Example: with a screen height of 2000 px, scroll must exceed 6000, at least five
                // seconds must have passed since resumeTime, and at least three days since
                // tipOpenTime.
                boolean justShow = !vipOpened &&
                        scroll > vipThreshold * 3 &&
                        System.currentTimeMillis() - resumeTime > 5 * 1000 &&
                        System.currentTimeMillis() - tipOpenTime >= TimeUtils.daysToMillis(3);
                // While the tip is visible, further reports neither reset the time nor schedule
                // another timer.
                if (justShow && unlockLayout.getVisibility() != View.VISIBLE) {
                    tipOpenTime = System.currentTimeMillis();
                    // Stored so the three-day spacing holds across app restarts.
                    PrefsUtils.putOtherValue(getContext(), "community_tip_open_vip", tipOpenTime);
                    unlockLayout.setVisibility(View.VISIBLE);
                    // The pendant is hidden while the tip is showing.
                    if (pendantFrame.getVisibility() == View.VISIBLE || !TextUtils.isEmpty(pendantUrl)) {
                        pendantFrame.setVisibility(View.GONE);
                    }
                    // A new Timer is created each time the tip shows. Its task runs on the timer's
                    // own thread, so the view change is posted to the UI thread through
                    // unlockLayout.post.
                    tipTimer = new Timer();
                    tipTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (unlockLayout != null) {
                                unlockLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        unlockLayout.setVisibility(View.GONE);
                                        // The pendant comes back only when a link was received.
                                        if (!TextUtils.isEmpty(pendantUrl)) {
                                            pendantFrame.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    }, 5 * 1000);
                }
            }
        });

        listViewModel.getBooleanState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean closed) {
                // The boolean itself is not read; any change rebuilds the tabs.
                reloadTabs();
            }
        });
    }

    /**
     * Both models are scoped to the activity, so other fragments of the same activity that request
     * these classes share them.
     */
    @Override
    public void initPresenter() {
        communityViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        listViewModel = new ViewModelProvider(requireActivity()).get(PublishStateViewModel.class);
    }

    @Override
    public void onPermissionsResult(String event, boolean allGranted, List<String> handleGranted, List<String> handleReject) {

    }

    /**
     * Dispatches on the view id. Every path reaches trackViewOnClick, either at the end or just
     * before an early return.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == moreTitleView.getId()) {
            startActivity(new Intent(getContext(), MoreTopicsActivity.class));
        } else if (v.getId() == publishImage.getId()) {
            Context context = requireContext();
            // Network is checked before login, so an offline, logged-out user sees the network
            // message and not the sign-in flow.
            if (!TokenUtils.isNetworkAvailable(AppController.getAppContext())) {
                ToastUtils.show(context, getString(R.string.tip_check_network), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (!UserSession.getInstance().isLoggedIn()) {
                onSignInClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            showPublishDialog();
        } else if (v.getId() == searchImage.getId()) {
            if (getActivity() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            startActivity(new Intent(getActivity(), SearchCommunityActivity.class));
        } else if (v.getId() == classificationView.getId()) {
            // Collapses the app bar, then waits 200 ms before measuring, so the position is read
            // after the bar has moved. The popup's x anchor is the label's centre: right 300 and
            // width 100 give 250.
            appBar.setExpanded(false, true);
            appBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] posXY = new int[]{0, 0};
                    tagLayout.getLocationOnScreen(posXY);

                    // The x offset is added only on pads; y sits below the tag bar's top edge by a
                    // dimension resource.
                    int xoff = DeviceState.getInstance().isPad() ? (int) AppController.getDimensionPx(R.dimen.width_size_default_96) : 0;
                    int yoff = posXY[1] + (int) AppController.getDimensionPx(R.dimen.width_size_default_40);
                    // Passes 0 as the third argument here and 1 for the pay-type label.
                    tagPopup.showAt(tagLayout, classificationView.getRight() - classificationView.getWidth() / 2, 0, xoff, yoff);
                }
            }, 200);
        } else if (v.getId() == payTypeView.getId()) {
            appBar.setExpanded(false, true);
            appBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] posXY = new int[]{0, 0};
                    tagLayout.getLocationOnScreen(posXY);

                    int xoff = DeviceState.getInstance().isPad() ? (int) AppController.getDimensionPx(R.dimen.width_size_default_96) : 0;
                    int yoff = posXY[1] + (int) AppController.getDimensionPx(R.dimen.width_size_default_40);

                    tagPopup.showAt(tagLayout, payTypeView.getRight() - payTypeView.getWidth() / 2, 1, xoff, yoff);
                }
            }, 200);
        } else if (v.getId() == pendantImage.getId()) {
            // With no link received there is nothing to open.
            if (TextUtils.isEmpty(pendantUrl)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Intent intent = new Intent();
            // The intent action comes from a string resource, with the pendant link as its data.
            intent.setAction(getString(R.string.action_view));
            Uri content_url = Uri.parse(pendantUrl);
            intent.setData(content_url);
            startActivity(intent);
        } else if (v.getId() == pendantCloseImage.getId()) {
            pendantFrame.setVisibility(View.GONE);
        } else if (v.getId() == typeDetermineView.getId()) {
            // Confirming stores the type and the done flag, publishes the type through
            // listViewModel.setCount, rebuilds the tabs and hides the chooser.
            PrefsUtils.putDocumentValue(getContext(), "community_layout_type", layoutType);
            PrefsUtils.putDocumentValue(getContext(), "had_set_community_layout_type", 1);
            listViewModel.setCount(layoutType);
            reloadTabs();
            updateTopicVisibility();
        } else if (v.getId() == gridTypeLayout.getId()) {
            // Only changes the pending choice; the confirm button stores it.
            updateLayoutType(0);
        } else if (v.getId() == linearTypeLayout.getId()) {
            updateLayoutType(1);
        } else if (v.getId() == unlockLayout.getId()) {
            // The unlock tip requires sign-in before the purchase flow starts.
            if (!UserSession.getInstance().isLoggedIn()) {
                onSignInClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            AnalyticsReporter.sendBuyNowExpose("App-【社区作品】点击右上角的皇冠图标");
            popupHelper.startFeatureLimitActivity(v.getContext(), "", "App-【社区作品】点击右上角的皇冠图标",
                    "");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Creates the follow object, builds the views, restores the filter from saved state, then
     * loads the cloud file cache on a worker thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_community, container, false);

        follow = new EDFollow();

        initViews(rootView);

        // setPayIndex reads viewPager, so the restore must follow initViews.
        if (savedInstanceState != null && savedInstanceState.containsKey("payIndex")) {
            setPayIndex(savedInstanceState.getInt("payIndex"));
        }

        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                loadCloudFiles();
            }
        });

        return rootView;
    }

    /**
     * Reads pageFragments live, so reloadTabs only needs to refill the list and notify to change
     * the pages.
     */
    public class CommunityPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public CommunityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is recomputed on each call from the session and the same preference
            // reloadTabs reads, so the titles match the page list as long as both read the same
            // state.
            if (UserSession.getInstance().isLoggedIn()) {
                int isCloseRecommend = (int) PrefsUtils.getDefaultValue(AppController.getAppContext(), "close_recommend_community", 0);
                if (isCloseRecommend == 0) {
                    return getString(titleIds[position]);
                } else {
                    // the recommend page is left out, so the last tab takes the concerns title
                    int titleIndex = position;
                    // Example with the recommend page closed: position 3 is the concerns page, so
                    // it takes titleIds[4].
                    if (position == 3) {
                        titleIndex++;
                    }
                    return getString(titleIds[titleIndex]);
                }
            }

            // Logged out, the pager has the three pages this array covers.
            return getString(titleIdsNoRecommend[position]);
        }
    }

    /**
     * Shows the cached albums as fixed-size cards; a card's cover is loaded only once its
     * thumbnail state is above 0.
     */
    public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
        public int itemWidth, itemHeight;

        public TopicAdapter() {
            final int spacing = DensityUtils.dpToPx(AppController.getAppContext(), 20);
            // Sizes are computed once per adapter. Example: a 1080 px wide screen where 20 dp is
            // 60 px gives (1080 - 210) * 0.75 = 652.5, so a width of 652 and a height of 652 / 2.8
            // = 232.
            itemWidth = (int) ((ScreenUtils.getScreenWidth(AppController.getAppContext()) - spacing * 3.5f) * 0.75f);
            itemHeight = (int) (itemWidth / 2.8f);
        }

        @Override
        public TopicAdapter.TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_topic, parent, false);
            return new TopicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TopicViewHolder holder, int position) {
            // Sizes are applied to every bound view, recycled or new.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(itemWidth, itemHeight);
            } else {
                params.width = itemWidth;
                params.height = itemHeight;
            }

            // The first card gets a left margin from a dimension resource and 10 px on the right;
            // the last card 10 px left and 0 right; the rest 10 px on both sides. A single card
            // takes the first branch.
            if (holder.getLayoutPosition() == 0) {
                params.leftMargin = (int) (holder.itemView.getResources().getDimension(R
                        .dimen.width_size_default_18));
                params.rightMargin = 10;
            } else if (holder.getLayoutPosition() == albums.size() - 1) {
                params.leftMargin = 10;
                params.rightMargin = 0;
            } else {
                params.leftMargin = 10;
                params.rightMargin = 10;
            }

            holder.itemView.setLayoutParams(params);

            // A card whose thumbnail is not ready gets no image loaded in this bind.
            if (albums.get(holder.getLayoutPosition()).getThumbState() > 0) {
                ImageLoader.loadFileOrUrl(holder.coverImage.getContext(), albums.get(holder.getLayoutPosition()).getThumbPath(),
                        holder.coverImage);
            }
        }

        @Override
        public void onBindViewHolder(TopicViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; a payload of true, sent by the thumbnail
            // observer, reloads only the cover image.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if ((boolean) payloads.get(0)) {
                    ImageLoader.loadFileOrUrl(holder.coverImage.getContext(), albums.get(position).getThumbPath(),
                            holder.coverImage);
                }
            }
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        /**
         * Holds the cover image and card used both for binding and as shared elements in the click
         * transition.
         */
        public class TopicViewHolder extends RecyclerView.ViewHolder {
            public ImageView coverImage;
            public CardView coverCard;

            public TopicViewHolder(View itemView) {
                super(itemView);

                coverImage = itemView.findViewById(R.id.iv_topic_item);
                coverCard = itemView.findViewById(R.id.card_topic_item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                        // The clicked album is passed as the "album" extra, looked up by the
                        // holder's current layout position.
                        intent.putExtra("album", getFragment().albums.get(getLayoutPosition()));

                        // The cover and card are paired with transition names from string
                        // resources for the shared-element animation into TopicDetailActivity.
                        Pair thumbHelper = Pair.create(coverImage, getFragment().getString(R.string.album_thumb));
                        Pair cardHelper = Pair.create(coverCard, getFragment().getString(R.string.album_thumb_card));
                        ActivityOptionsCompat builder = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), thumbHelper, cardHelper);
                        startActivity(intent, builder.toBundle());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        CommunityFragment getFragment() {
            return CommunityFragment.this;
        }
    }

    /**
     * Clears the navigator's data, then requests the item label and the "like" and "collect"
     * updates with the current user id, token and app language.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        communityViewModel.navigator.clearData();

        String language = AppController.getApplication().getLanguageCode();
        communityViewModel.navigator.setItemLabel(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        communityViewModel.navigator.updateItem(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "like", language);
        communityViewModel.navigator.updateItem(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "collect", language);

        TextView visibilityView = visibilityHelper.findTextView(view);

        if (visibilityView != null) {
            visibilityView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Fast repeated clicks and clicks after the fragment has left its activity are
                    // ignored.
                    if (TimeUtils.isFastClick() || getActivity() == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (UserSession.getInstance().isLoggedIn()) {
                        // Builds its own follow object from the same sources as fillFollowInfo,
                        // using the application context for preferences.
                        EDFollow follow = new EDFollow();
                        follow.setUserId(UserSession.getInstance().getUserId());
                        follow.setCount(PublishCache.getInstance().getCount());
                        follow.setPublishCount(PublishCache.getInstance().getPublishes().size());
                        follow.setAvatarUrl((String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "avatar_url", ""));
                        follow.setAvatar((String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "avatar", ""));
                        follow.setNickName((String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "nick_name", ""));
                        follow.setRole("focuser");

                        // The home page activity depends on the device flag.
                        Class<?> targetHomePgae = DeviceState.getInstance().isMindMasterGFlag() ? GlobalHomePageActivity.class : HomePageActivity.class;
                        Intent intent = new Intent(getActivity(), targetHomePgae);
                        intent.putExtra("edFollow", follow);
                        startActivity(intent);
                    } else {
                        onSignInClick();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Dismisses any publish dialog still held and cancels a pending tip-hide task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (publishDialog != null) {
            publishDialog.dismiss();
            publishDialog = null;
        }
        // The timer reference stays set after cancelling.
        if (tipTimer != null) tipTimer.cancel();
    }

    /**
     * Rebuilds the tabs if the session or recommend preference changed, then picks up a layout
     * type stored elsewhere: a differing value is published and the tabs are rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();

        // check if any tab invalid
        checkTabsValid();

        int layoutTypeFromPrefs = (int) PrefsUtils.getDocumentValue(getContext(), "community_layout_type", 0);
        if (layoutType != layoutTypeFromPrefs) {
            layoutType = layoutTypeFromPrefs;
            listViewModel.setCount(layoutType);
            reloadTabs();
        }
    }

    /**
     * Clearing resumeTime restarts the five-second grace period on the next scroll report after
     * returning.
     */
    @Override
    public void onStop() {
        super.onStop();
        resumeTime = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreateView through setPayIndex.
        outState.putInt("payIndex", payType);
    }
}
