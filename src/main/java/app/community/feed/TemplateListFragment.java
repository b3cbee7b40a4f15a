/*
 * Shows one paged feed of publishes in a RecyclerView, as a column grid or a staggered grid, and
 * picks the CommunityViewModel request to send from the feed type. Results come back through the
 * LiveData observers registered in initData and go to appendPublishes, which updates the shared
 * publishes list and loadedCount. updateEmptyState then hands that list to the adapter and sets
 * the footer and the empty-state text. The loading, noMoreData and needsRefresh flags tie
 * reloadData, the scroll listener and the observers together. The view models set in initPresenter
 * must exist before onCreateView and initData use them.
 */
package app.community.feed;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDAlbum;
import com.melnoro.edbean.data.EDFollow;
import com.melnoro.edbean.data.EDMedal;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.custom_view.CustomGridLayoutManager;
import com.melnoro.mindmaster.view.custom_view.WrapStaggeredGridLayoutManager;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.community.action.LikeCollectRepo;
import app.community.action.WorkCollector;
import app.community.home.ColumnCountHelper;
import app.community.home.ItemActionListener;
import app.community.home.PublishCache;
import app.icons.ThemeManager;
import app.mindmap.model.FileEntry;
import app.model.holder.DraftListHolder;
import app.model.holder.MedalListHolder;
import app.model.holder.PublishListBase;
import app.model.holder.PublishListBuffer;
import app.model.holder.PublishListCache;
import app.model.holder.PublishListHolder;
import app.model.holder.PublishListHolder2;
import app.model.holder.PublishListSafe;
import app.model.holder.PublishListStore;
import app.ui.decor.InsetItemDecoration;
import app.util.FileUtils;
import app.util.DeviceState;
import app.util.PrefsUtils;
import account.password.ui.UserSession;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 模板列表展示界面
 */
public class TemplateListFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Scoped to the activity and shared with other screens. It carries the loading state, the
     * clicked publish, the rank count, the scroll distance and several refresh and layout signals.
     */
    public PublishStateViewModel sharedViewModel;
    /**
     * Taken from the arguments in onCreate, this and observePrice decide whether initData also
     * listens to the shared action state and the shared int state.
     */
    public boolean observeLabel;
    public boolean observePrice;
    public TextView noTemplateText;
    /**
     * A value above 0 selects the column grid with PublishListAdapter; 0 or less selects the
     * staggered grid. It is read from preferences in onCreateView and changed by the shared flag
     * LiveData.
     */
    public int layoutType;
    public RecyclerView recyclerView;
    public String searchKeyword;
    public FeedType listType;
    public ConstraintLayout noPublishLayout;
    /**
     * The backing list, passed to each adapter when it is built. appendPublishes fills it, and a
     * reset load or the pendingResult signal clears it.
     */
    public List<EDPublish> publishes = new ArrayList<>();
    public boolean refreshEnabled = true;
    /**
     * Set once a page comes back empty, which makes reloadData stop fetching and the footer show
     * code 4. A reset reload clears it again.
     */
    public boolean noMoreData;
    public int page = 1;
    /**
     * Keeps reloadData from starting a second request while one is in flight. Each result observer
     * clears it through setLoadingState, whether or not the request succeeded.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public PositionListener itemCountListener;
    public int classId;
    public List<String> searchTags;
    /**
     * orderIndex picks the entry from this array, so it must stay within 0 to 3. fetchData passes
     * only the first entry of sortOrders.
     */
    public String[] sortTypes = new String[]{"TIME", "PV",
            "LIKE", "SCORE"};
    public String[] sortOrders = new String[]{"DESC",
            "ASC"};
    public int orderIndex = 0;
    /**
     * The offset sent as the start of the next page, kept as the sum of all page sizes received.
     * For example, two pages of 20 give 40, and a reset puts it back to 0.
     */
    public int loadedCount = 0;
    public SwipeRefreshLayout refreshLayout;
    /**
     * The number of columns. updateLayoutManager recomputes it, and it is passed to the adapters,
     * the inset decoration and the paging threshold check.
     */
    public int spanCount = 2;
    public ItemActionListener itemClickListener;
    public PublishListView adapter;
    public CommunityViewModel listViewModel;
    public EDMedal medal;
    public int userId;
    public EDAlbum album;
    public boolean clearOnChange;
    /**
     * The running sum of vertical scroll deltas, published to the shared count state on each
     * scroll.
     */
    public int scrolledDistance;
    public boolean localFilesChanged;
    /**
     * While true, appendPublishes clears the list before adding a page. updateEmptyState then
     * scrolls to the top, takes the adapter's appendPublishes path and resets the flag. It starts
     * true, so the first onStart does a reset load.
     */
    public AtomicBoolean needsRefresh = new AtomicBoolean(true);
    /**
     * The position of the last clicked item. The publishLiveData observer merges detail updates
     * back into this slot.
     */
    public int selectedIndex;
    public UiHandler handler = new UiHandler(this);
    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive.
     * Message 4 refreshes the adapter, and message 1 appends the List<EDPublish> carried in obj.
     */
    public static class UiHandler extends Handler {
        public final WeakReference<TemplateListFragment> activityRef;
        public UiHandler(TemplateListFragment activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // The reference is null once the fragment has been collected, and the message is then
            // dropped.
            TemplateListFragment activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 4:
                        notifyAdapterChanged(activity);
                        break;
                    case 1:
                        activity.appendPublishes((List<EDPublish>) msg.obj);
                        break;
                }
            }
        }
    }
    /**
     * Static forwarding helpers used by the listeners and inner classes to reach instance members;
     * each one only delegates to the matching instance method or field.
     */
    public static PublishStateViewModel sharedViewModelOf(TemplateListFragment fragment) {
        return fragment.sharedViewModel;
    }
    public static void applyPublishes(TemplateListFragment fragment, List list) {
        fragment.appendPublishes(list);
    }
    public static void loadInitial(TemplateListFragment fragment) {
        fragment.onSignInClick();
    }
    public static void setLoadingState(TemplateListFragment fragment, boolean arg1) {
        fragment.setLoading(arg1);
    }
    public static CommunityViewModel listViewModelOf(TemplateListFragment fragment) {
        return fragment.listViewModel;
    }
    public static void refreshData(TemplateListFragment fragment, boolean arg1) {
        fragment.reloadData(arg1);
    }
    public static void applyConfiguration(TemplateListFragment fragment, Configuration arg1) {
        fragment.applyConfigurationChange(arg1);
    }
    public static void rebuildList(TemplateListFragment fragment) {
        fragment.setupRecyclerView();
    }
    public static void applyItemUpdates(TemplateListFragment fragment, List list) {
        fragment.mergeVisibleItems(list);
    }
    public static void notifyAdapterChanged(TemplateListFragment fragment) {
        fragment.notifyDataChanged();
    }
    public static void updateListView(TemplateListFragment fragment) {
        fragment.updateEmptyState();
    }
    /**
     * @param listType 列表页面类型
     * @return 模板列表页面对象
     */
    public static TemplateListFragment newInstance(FeedType listType) {
        // Uses sort index 0, an empty tag and no extra shared observers.
        return newInstanceWithOrder(listType, 0);
    }

    public static TemplateListFragment newInstanceWithOrder(FeedType listType, int orderIndex) {
        return newInstanceWithOptions(listType, orderIndex, "", false, false);
    }

    public static TemplateListFragment newInstanceWithOptions(FeedType listType, int orderIndex, String tag, boolean observeLabelChanged, boolean observePriceChanged) {
        // onCreate reads these keys back. The feed type is stored as its ordinal and turned back
        // into a value with FeedType.fromIndex.
        Bundle args = new Bundle();
        args.putInt("list_type", listType.ordinal());
        args.putInt("order_index", orderIndex);
        args.putString("fragment_tag", tag);
        args.putBoolean("observe_label", observeLabelChanged);
        args.putBoolean("observe_price", observePriceChanged);
        TemplateListFragment fragment = new TemplateListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends one request for the current feed type and returns; the data arrives later through the
     * matching observer in initData. Commend and Focus need a signed-in user, and when signed out
     * they only show the empty layout. The other types send the loadedCount offset, the
     * ThemeManager.maxItems page size and the sort type chosen by orderIndex.
     */
    public final void fetchData() {
        if (listType == FeedType.Commend) {
            if (!UserSession.getInstance().isLoggedIn()) {
                if (noPublishLayout != null) {
                    noPublishLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            listViewModel.loadDetail(page);
        } else if (listType == FeedType.Focus) {
            if (!UserSession.getInstance().isLoggedIn()) {
                if (noPublishLayout != null) {
                    noPublishLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            listViewModel.searchPublishes(loadedCount, ThemeManager.maxItems, sortTypes[orderIndex],
                    sortOrders[0], page);
        } else if (listType == FeedType.PersonalWork) {
            listViewModel.publishItem(userId, loadedCount, ThemeManager.maxItems, sortTypes[orderIndex],
                    sortOrders[0], AppController.getApplication().getLanguageCode());
        } else if (listType == FeedType.TOPIC && album != null) {
            listViewModel.ratePublish(album.getId(), loadedCount, ThemeManager.maxItems, sortOrders[0], sortTypes[orderIndex]);
        } else if (listType == FeedType.TAG) {
            listViewModel.loadComments(loadedCount, ThemeManager.maxItems, sortTypes[orderIndex], sortOrders[0],
                    AppController.getApplication().getLanguageCode(), classId, page);
        } else if (listType == FeedType.WEEK_HOT) {
            // Banners are requested only while the user state is empty, for example right after a
            // reset reload has cleared it. refreshUser runs every time.
            if (listViewModel.getUserState().isEmpty()) {
                listViewModel.loadBanners();
            }
            listViewModel.refreshUser();
        } else if (listType == FeedType.SEARCH) {
            listViewModel.loadWorks(loadedCount, ThemeManager.maxItems, sortTypes[orderIndex], sortOrders[0],
                    searchKeyword, searchTags, AppController.getApplication().getLanguageCode(), classId, page);
        } else {
            listViewModel.reloadWorks(loadedCount, ThemeManager.maxItems, sortTypes[orderIndex],
                    sortOrders[0], searchKeyword, searchTags,
                    AppController.getApplication().getLanguageCode(), classId, page);
        }
    }

    public EDAlbum getAlbum() {
        return this.album;
    }

    /**
     * Applies the values written by onSaveInstanceState over those taken from the arguments, and
     * only for keys that are present. The feed type is found by matching its ordinal; if no value
     * matches, the current type stays.
     */
    public final void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        if (savedInstanceState.containsKey("orderIndex")) {
            orderIndex = savedInstanceState.getInt("orderIndex", 0);
        }
        if (savedInstanceState.containsKey("listType")) {
            int type = savedInstanceState.getInt("listType", 0);
            for (FeedType listType : FeedType.values()) {
                if (listType.ordinal() == type) {
                    this.listType = listType;
                }
            }
        }
        if (savedInstanceState.containsKey("classId")) {
            classId = savedInstanceState.getInt("classId", classId);
        }
        if (savedInstanceState.containsKey("currUserId")) {
            userId = savedInstanceState.getInt("currUserId");
        }
    }

    public int getPage() {
        return page;
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * The layout manager is set first so that spanCount is current when the adapter is built.
     * onCreateView must call setupListeners before this, because itemClickListener is passed into
     * the adapter.
     */
    public final void setupRecyclerView() {
        updateLayoutManager(getResources().getConfiguration());
        if (layoutType > 0) {
            adapter = new PublishListAdapter(recyclerView, publishes, spanCount, itemClickListener);
        } else {
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                adapter = new PublishFeedAdapter(recyclerView, publishes, spanCount, itemClickListener);
            } else {
                adapter = new CommunityAdapter(recyclerView, publishes, spanCount, itemClickListener);
            }
            // On the staggered path every existing decoration is removed before one 8-pixel inset
            // is added, so rebuilding after a layout switch does not stack insets.
            InsetItemDecoration insetItemDecoration = new InsetItemDecoration(new int[]{8, 8, 8, 8}, spanCount);
            int i = recyclerView.getItemDecorationCount();
            // Removing from the highest index downward keeps the remaining indices valid during
            // the loop.
            while (i > 0) {
                recyclerView.removeItemDecorationAt((i - 1));
                i--;
            }
            recyclerView.addItemDecoration(insetItemDecoration);
            recyclerView.setPadding(8, 0, 8, 0);
        }
        // Each list wrapper exposes the real RecyclerView.Adapter through getAdapter.
        recyclerView.setAdapter(adapter.getAdapter());
    }

    /**
     * Does nothing while the fragment is detached. The grid uses one column, or two on a tablet in
     * landscape. The staggered grid uses four columns in landscape and otherwise the count from
     * ColumnCountHelper, and it reads the orientation from the current resources. For example, a
     * tablet in landscape with layoutType 1 sets spanCount to 2.
     */
    public final void updateLayoutManager(Configuration newConfig) {
        if (getActivity() == null) {
            return;
        }
        if (layoutType > 0) {
            int span = 1;
            if (DeviceState.getInstance().isTabletFlag() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                span = 2;
            }
            if (span != spanCount) {
                spanCount = span;
            }
            // A new layout manager is created on each call, so the column count always matches
            // span.
            CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getContext(), span);
            if (recyclerView != null) {
                recyclerView.setLayoutManager(layoutManager);
            }
        } else {
            int span;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                span = 4;
            } else {
                span = ColumnCountHelper.columnCount();
            }
            if (span != spanCount) {
                spanCount = span;
            }
            WrapStaggeredGridLayoutManager layoutManager =
                    new WrapStaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            if (recyclerView != null) {
                recyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    public final void setupListeners() {
        // Adds the paging listener; the swipe handler and the click callbacks share the fragment's
        // fields.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sets footer code 1 and then forces a reset reload, which sets needsRefresh so
                // that the next page replaces the list.
                adapter.setCollectCount(1);
                refreshData(TemplateListFragment.this, true);
            }
        });
        itemClickListener = new ItemActionListener() {
            // The check against the list size ignores clicks on positions the list no longer holds
            // after a clear. A valid click records the index and posts the publish through the
            // shared publishState.
            @Override
            public void onItemClick(View itemView, int position) {
                if (!checkNetwork()) {
                    return;
                }
                if (position >= publishes.size()) {
                    return;
                }
                EDPublish publish = publishes.get(position);
                if (publish != null) {
                    selectedIndex = position;
                    sharedViewModel.publishState.setValue(publish);
                }

            }

            // Sends the item's publish type and its collected flag, as 1 or 0, to setFollow. The
            // followRequest observer in initData applies the result.
            @Override
            public void onItemDelete(int position) {
                if (!checkNetwork()) {
                    return;
                }
                if (position >= publishes.size()) {
                    return;
                }
                EDPublish publish = publishes.get(position);
                listViewModel.setFollow(publishes.get(position).getPublishType(), (publish.isCollected() ? 1 : 0));
            }

            @Override
            public void onCancel() {
                loadInitial(TemplateListFragment.this);
            }
        };
    }

    /**
     * The loading flag is set before any check, so a second call made meanwhile returns at once. A
     * reset zeroes the offset, clears noMoreData and the user state, and marks needsRefresh. A
     * signed-in reset first calls likePublish; the actionRequest observer in initData carries the
     * chain on. Every other case goes straight to fetchData.
     */
    public final void reloadData(boolean reset) {
        if (loading.get()) {
            return;
        }
        setLoading(true);
        if (reset) {
            loadedCount = 0;
            noMoreData = false;
            needsRefresh.set(true);
            listViewModel.getUserState().clear();
        }
        if (reset && UserSession.getInstance().isLoggedIn()) {
            listViewModel.likePublish();
        } else {
            // After an empty page has set noMoreData, paging stops here and only releases the
            // loading flag.
            if (noMoreData) {
                setLoading(false);
                return;
            }
            // A signed-out user who already has items gets no further pages; the spinner stops and
            // the loading flag is released.
            if (!UserSession.getInstance().isLoggedIn() && publishes.size() > 0) {
                refreshLayout.setRefreshing(false);
                setLoading(false);
                return;
            }
            fetchData();
        }
    }

    /**
     * Posts its work to the UI thread and drops the page if the fragment is detached. needsRefresh
     * makes a reset load replace the list rather than append to it. A null page stops after the
     * clear and does not update the view. An empty page sets noMoreData. For example, loadedCount
     * 20 plus a page of 20 gives 40.
     */
    public final void appendPublishes(final List<EDPublish> items) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    if (needsRefresh.get()) {
                        publishes.clear();
                    }
                    if (items == null) {
                        return;
                    }
                    // The count is taken from the page itself, so it matches the offset the server
                    // used for this page.
                    loadedCount += items.size();
                    publishes.addAll(items);
                    if (items.size() == 0) {
                        noMoreData = true;
                    }
                    updateListView(TemplateListFragment.this);
                }
            });
        }
    }

    /**
     * Rebuilds the file from the application's listener entries, walking backwards so that
     * remove(i) does not skip the entry after a removed one. It drops null entries and those whose
     * path no longer exists, and writes the rest in reverse order with the timestamp as a string.
     * An IOException is printed and ignored.
     */
    public final void saveLocalFiles() {
        File file = new File(FileUtils.getRootDir() + FileUtils.LOCAL_FILES_NAME);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            JSONArray array = new JSONArray();
            for (int i = AppController.getApplication().getListeners().size() - 1; i >= 0; i--) {
                if (AppController.getApplication().getListeners().get(i) == null) {
                    AppController.getApplication().getListeners().remove(i);
                } else if (!new File(AppController.getApplication().getListeners().get(i).getPath()).exists()) {
                    AppController.getApplication().getListeners().remove(i);
                } else {
                    JSONObject object = new JSONObject();
                    object.put("last_modified", String.valueOf(AppController.getApplication().getListeners().get(i).getTimestamp()));
                    object.put("local_path", AppController.getApplication().getListeners().get(i).getPath());
                    object.put("cloud_path", AppController.getApplication().getListeners().get(i).getName());
                    array.add(object);
                }
            }
            FileUtils.writeBytes(file, array.toJSONString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAlbum(EDAlbum album) {
        this.album = album;
    }

    public void setListType(FeedType listType) {
        this.listType = listType;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    @Override
    public void initData() {
        // submitList uses the adapter without a null check, so the adapter must already exist, as
        // it does after onCreateView.
        listViewModel.getAcademyData().observe(getViewLifecycleOwner(), items -> submitList(items));
        listViewModel.getRepository().getPublishListHolderData().observe(getViewLifecycleOwner(), new Observer<PublishListHolder>() {
            @Override
            public void onChanged(PublishListHolder holder) {
                if (holder.isSuccess()) {
                    // When a medal has been loaded and a user id is set, every publish in the page
                    // gets that medal. Pages that arrive before the medal observer fires are not
                    // stamped.
                    if (medal != null && userId != 0) {
                        for (int i = 0; i < holder.getPublishes().size(); i++) {
                            holder.getPublishes().get(i).setMedal(medal.toMedal());
                        }
                    }
                    applyPublishes(TemplateListFragment.this, holder.getPublishes());
                }
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        // Bound to the fragment's own lifecycle rather than the view's. A like result goes on to
        // collectPublish; any other result releases the loading flag and fetches without a reset.
        listViewModel.actionRequest.results.observe(this, new Observer<LikeCollectRepo.LikeCollectResult>() {
            @Override
            public void onChanged(LikeCollectRepo.LikeCollectResult result) {
                if (result.getType().equals("like")) {
                    listViewModelOf(TemplateListFragment.this).collectPublish();
                } else {
                    setLoadingState(TemplateListFragment.this, false);
                    refreshData(TemplateListFragment.this, false);
                }
            }
        });
        listViewModel.getRepository().getPublishListHolder2Data().observe(getViewLifecycleOwner(), new Observer<PublishListHolder2>() {
            @Override
            public void onChanged(PublishListHolder2 holder) {
                if (holder.isSuccess()) {
                    applyPublishes(TemplateListFragment.this, holder.getPublishes());
                }
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.getRepository().getDraftListData().observe(getViewLifecycleOwner(), new Observer<DraftListHolder>() {
            @Override
            public void onChanged(DraftListHolder holder) {
                if (holder.isSuccess()) {
                    applyPublishes(TemplateListFragment.this, holder.getDrafts());
                }
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.getRepository().getPublishListBaseData().observe(getViewLifecycleOwner(), new Observer<PublishListBase>() {
            @Override
            public void onChanged(PublishListBase holder) {
                if (holder.isSuccess()) {
                    applyPublishes(TemplateListFragment.this, holder.getPublishes());
                }
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.getRepository().getPublishListCacheData().observe(getViewLifecycleOwner(), new Observer<PublishListCache>() {
            @Override
            public void onChanged(PublishListCache holder) {
                if (holder.isSuccess()) {
                    applyPublishes(TemplateListFragment.this, holder.getPublishes());
                }
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.publishListRequest.timeResults.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> publishes) {
                applyPublishes(TemplateListFragment.this, publishes);
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.publishListRequest.pvResults.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> publishes) {
                applyPublishes(TemplateListFragment.this, publishes);
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.publishListRequest.likeResults.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> publishes) {
                applyPublishes(TemplateListFragment.this, publishes);
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.publishListRequest.keywordResults.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> publishes) {
                applyPublishes(TemplateListFragment.this, publishes);
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.userRequest.hotWorks.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> publishesRaw) {
                List<EDPublish> publishes = publishesRaw;
                // A signed-out user keeps only the first 20 items when more than
                // ThemeManager.maxItems arrive. The trim copies the subList first, because
                // clearing the list would invalidate that view.
                if (!UserSession.getInstance().isLoggedIn() && publishes.size() > ThemeManager.maxItems) {
                    List<EDPublish> publishCopy = new ArrayList<>(publishes.subList(0, 20));
                    publishes.clear();
                    publishes.addAll(publishCopy);
                }
                // This is set before applyPublishes adds the page, so the count includes it; for
                // example, 20 already loaded plus 15 new gives 35.
                sharedViewModelOf(TemplateListFragment.this).getRankLiveData().setValue(loadedCount + publishes.size());
                applyPublishes(TemplateListFragment.this, publishes);
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.getRepository().getPublishListStoreData().observe(getViewLifecycleOwner(), new Observer<PublishListStore>() {
            @Override
            public void onChanged(PublishListStore holder) {
                if (holder.isSuccess()) {
                    applyPublishes(TemplateListFragment.this, holder.getPublishes());
                }
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.getRepository().getPublishListBufferData().observe(getViewLifecycleOwner(), new Observer<PublishListBuffer>() {
            @Override
            public void onChanged(PublishListBuffer holder) {
                if (holder.isSuccess()) {
                    applyPublishes(TemplateListFragment.this, holder.getPublishes());
                }
                setLoadingState(TemplateListFragment.this, false);
            }
        });
        listViewModel.getRepository().getPublishListSafeData().observe(getViewLifecycleOwner(), new Observer<PublishListSafe>() {
            @Override
            public void onChanged(PublishListSafe publishListHolder) {
                if (publishListHolder.isSuccess()) {
                    applyPublishes(TemplateListFragment.this, publishListHolder.getPublishes());
                }
                setLoadingState(TemplateListFragment.this, false);
                // LiveData calls observers on the main thread, where runOnUiThread runs at once,
                // so loadedCount already includes this page when it is published.
                sharedViewModelOf(TemplateListFragment.this).getRankLiveData().setValue(loadedCount);
            }
        });
        listViewModel.pageRequest.results.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> publishes) {
                applyPublishes(TemplateListFragment.this, publishes);
                setLoadingState(TemplateListFragment.this, false);
                sharedViewModelOf(TemplateListFragment.this).getRankLiveData().setValue(loadedCount);
            }
        });
        listViewModel.detailRequest.works.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> list) {
                applyPublishes(TemplateListFragment.this, list);
                setLoadingState(TemplateListFragment.this, false);
                sharedViewModelOf(TemplateListFragment.this).getRankLiveData().setValue(loadedCount);
            }
        });
        listViewModel.publishRequest.works.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> publishes) {
                applyPublishes(TemplateListFragment.this, publishes);
                setLoadingState(TemplateListFragment.this, false);
                sharedViewModelOf(TemplateListFragment.this).getRankLiveData().setValue(loadedCount);
            }
        });
        listViewModel.rateRequest.works.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> list) {
                applyPublishes(TemplateListFragment.this, list);
                setLoadingState(TemplateListFragment.this, false);
                sharedViewModelOf(TemplateListFragment.this).getRankLiveData().setValue(loadedCount);
            }
        });
        listViewModel.shareRequest.works.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> list) {
                applyPublishes(TemplateListFragment.this, list);
                setLoadingState(TemplateListFragment.this, false);
                sharedViewModelOf(TemplateListFragment.this).getRankLiveData().setValue(loadedCount);
            }
        });
        if (observeLabel) {
            // Reacts only when the action type differs from classId. It then takes the new class
            // id and feed type from the state and reloads with a reset; a repeat of the same type
            // is ignored.
            sharedViewModel.getActionStateLiveData().observe(getViewLifecycleOwner(), new Observer<PublishStateViewModel.ActionState>() {
                @Override
                public void onChanged(PublishStateViewModel.ActionState state) {
                    if (classId == state.actionType) {
                        return;
                    }
                    classId = state.actionType;
                    listType = FeedType.fromIndex(state.actionValue);
                    refreshData(TemplateListFragment.this, true);
                }
            });
        }
        if (observePrice) {
            // A new page value replaces page and forces a reset reload; the same value again is
            // ignored.
            sharedViewModel.getIntStateLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    if (page == integer) {
                        return;
                    }
                    page = integer;
                    refreshData(TemplateListFragment.this, true);
                }
            });
        }
        sharedViewModel.getRefreshLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                refreshData(TemplateListFragment.this, true);
            }
        });
        // Reapplies the current configuration, which recomputes the columns and refreshes the
        // adapter.
        sharedViewModel.getHintLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyConfiguration(TemplateListFragment.this, getResources().getConfiguration());
            }
        });
        // Rebuilds the layout manager and the adapter only when the layout type really changes.
        sharedViewModel.getFlagLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                int tmp = layoutType;
                layoutType = integer;
                if (tmp != layoutType) {
                    rebuildList(TemplateListFragment.this);
                }
            }
        });
        listViewModel.getRepository().getMedalListData().observe(getViewLifecycleOwner(), new Observer<MedalListHolder>() {
            @Override
            public void onChanged(MedalListHolder holder) {
                // Keeps only the first medal of a successful, non-empty result.
                if (holder.isSuccess() && holder.getMedals() != null && holder.getMedals().size() > 0) {
                    medal = holder.getMedals().get(0);
                }
            }
        });
        sharedViewModel.getResultLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The shared result flag turns swipe-to-refresh on or off.
                refreshLayout.setEnabled(aBoolean.booleanValue());
            }
        });
        listViewModel.publishesLiveData.observe(getViewLifecycleOwner(), new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> publishes) {
                mergeVisibleItems(publishes);
            }
        });
        sharedViewModel.publishLiveData.observe(getViewLifecycleOwner(), new Observer<EDPublish>() {
            @Override
            public void onChanged(EDPublish publish) {
                // Updates are ignored unless the fragment is resumed. The publish type must still
                // match at selectedIndex, which guards against a list that has been reloaded since
                // the click.
                if (publish == null || !isResumed()) {
                    return;
                }
                if (publishes.size() > selectedIndex && publishes.get(selectedIndex).getPublishType() == publish.getPublishType()) {
                    publishes.get(selectedIndex).mergeFrom(publish);
                    if (adapter != null) {
                        adapter.updatePublish(publish, selectedIndex);
                    }
                }
            }
        });
        // Applies pending changes from PublishCache to the loaded items. Each shared publish marks
        // vip on the last matching item in the list that is not yet vip, then stops searching.
        // Each follow entry whose target id equals an item's sort order marks every such item. The
        // shared list is then cleared; the follow cache is not.
        sharedViewModel.pendingFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                List<EDPublish> sharedPublishes = PublishCache.getInstance().getSharedPublishes();
                List<EDFollow> followCache = PublishCache.getInstance().getFollowCache();
                if (sharedPublishes.size() == 0 && followCache.size() == 0) {
                    return;
                }
                for (int i = 0; i < sharedPublishes.size(); i++) {
                    EDPublish publish = sharedPublishes.get(i);
                    for (int j = publishes.size() - 1; j >= 0; j--) {
                        EDPublish publish2 = publishes.get(j);
                        // Items already marked vip are passed over, so the search goes on to
                        // earlier entries with the same type.
                        if (publish.getPublishType() == publish2.getPublishType() && adapter != null && !publish2.isVip()) {
                            publish2.setVip(true);
                            adapter.updatePublish(publish2, j);
                            break;
                        }
                    }
                }
                sharedPublishes.clear();
                for (int i = 0; i < followCache.size(); i++) {
                    EDFollow item = followCache.get(i);
                    for (int j = publishes.size() - 1; j >= 0; j--) {
                        EDPublish publish2 = publishes.get(j);
                        if (item.getTargetId() == publish2.getSortOrder() && adapter != null) {
                            if (!publish2.isVip()) {
                                publish2.setVip(true);
                                adapter.updatePublish(publish2, j);
                            }
                        }
                    }
                }
            }
        });
        // Keeps each loaded item with the returned work id in step with the server's collect
        // state. A nonzero page index means collected. For example, an index of 1 against a
        // collected value of 0 differs in absolute value, so the item is marked as collected.
        listViewModel.followRequest.results.observe(getViewLifecycleOwner(), new Observer<WorkCollector.CollectResult>() {
            @Override
            public void onChanged(WorkCollector.CollectResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                for (int i = 0; i < publishes.size(); i++) {
                    EDPublish publish = publishes.get(i);
                    if (publish.getPublishType() == result.getWorkId()) {
                        if (Math.abs(result.getPageIndex()) != Math.abs(publish.getCollected())) {
                            if (result.getPageIndex() != 0) {
                                publish.markCollected();
                            } else {
                                publish.unmarkCollected();
                            }
                        }
                        // The cache and the row are updated even when the collect state already
                        // matched.
                        PublishCache.getInstance().updatePublish(publish, result.getPageIndex());
                        adapter.updatePublish(publish, i);
                    }
                }
            }
        });
        // Bound to the fragment's lifecycle. It records the flag and empties the backing list.
        sharedViewModel.pendingResult.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                clearOnChange = aBoolean;
                publishes.clear();
            }
        });
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * 赋值成员
     */
    @Override
    public void initPresenter() {
        // The shared model comes from the activity so that sibling screens see the same instance.
        // The list model is scoped to this fragment and is created only if none was set before.
        sharedViewModel = new ViewModelProvider(requireActivity()).get(PublishStateViewModel.class);
        if (listViewModel == null) {
            listViewModel = new ViewModelProvider(this).get(CommunityViewModel.class);
        }
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh.set(needsRefresh);
    }

    public final void setLoading(boolean loading) {
        // Mirrored into the shared model so other parts of the screen can follow the loading
        // state.
        this.loading.set(loading);
        sharedViewModel.setLoading(loading);
    }

    public void setSearchKeyword(String searchKeyword) {
        // Switches the feed to SEARCH and marks needsRefresh, so the next onStart does a reset
        // load with the new keyword.
        this.searchKeyword = searchKeyword;
        this.listType = FeedType.SEARCH;
        needsRefresh.set(true);
    }

    public void setSearchTags(List<String> searchTags) {
        this.searchTags = searchTags;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Configuration配置变更
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyConfigurationChange(newConfig);
    }

    /**
     * Recomputes the columns for the new configuration and passes the span to the existing adapter
     * through setLoadState before refreshing it; the adapter itself is not rebuilt.
     */
    public final void applyConfigurationChange(Configuration newConfig) {
        updateLayoutManager(newConfig);
        if (adapter != null) {
            adapter.setLoadState(spanCount);
            adapter.refresh();
        }
    }

    /**
     * 初始化工作
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments are set, the field defaults stay in place.
        if (getArguments() != null) {
            listType = FeedType.fromIndex(getArguments().getInt("list_type"));
            orderIndex = getArguments().getInt("order_index");
            setTitle(getArguments().getString("fragment_tag"));
            observeLabel = getArguments().getBoolean("observe_label");
            observePrice = getArguments().getBoolean("observe_price");
        }
        fragmentName = getString(R.string.tip_community);
    }

    /**
     * Restores saved state first so it overrides the arguments. The layout type is read from
     * preferences, with 0 (staggered) as the default, before setupRecyclerView chooses the
     * adapter. The extra scroll listener publishes the total vertical scroll offset to the shared
     * model.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreArguments(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_template_list, container, false);
        noPublishLayout = rootView.findViewById(R.id.constraint_no_publish_work);
        noTemplateText = rootView.findViewById(R.id.tv_no_template);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_template);
        refreshLayout.setColorSchemeResources(R.color.fill_color_default);
        refreshLayout.setEnabled(refreshEnabled);
        recyclerView = rootView.findViewById(R.id.recyclerview_template_list);
        setupListeners();
        layoutType = (Integer) PrefsUtils.getDocumentValue(AppController.getApplication(), "community_layout_type", 0);
        setupRecyclerView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledDistance += dy;
                sharedViewModelOf(TemplateListFragment.this).getCountState().setValue(scrolledDistance);
            }
        });
        listViewModel.removePublish(userId);
        return rootView;
    }

    /**
     * Fragment销毁时，清除Handler中的消息
     */
    @Override
    public void onDestroy() {
        // Drops any queued handler messages so none reach the fragment after it is destroyed.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 多窗口模式变化时
     *
     * @param isInMultiWindowMode 是否是多窗口模式,否则是全屏模式
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // A change of window size can change the column count, so the configuration is applied
        // again.
        applyConfigurationChange(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones restoreArguments reads back when the view is recreated.
        outState.putInt("orderIndex", orderIndex);
        outState.putInt("listType", listType.ordinal());
        outState.putInt("classId", classId);
        outState.putInt("currUserId", userId);
    }

    @Override
    public void onStart() {
        // A pending refresh, as on the first start or after setSearchKeyword, does a reset load.
        // Otherwise the current list is handed to the adapter again.
        super.onStart();
        if (needsRefresh.get()) {
            reloadData(true);
        } else {
            updateEmptyState();
        }
    }

    /**
     * Fragment停止的时候将本地文件列表以cloud_path信息的格式进行保存
     */
    @Override
    public void onStop() {
        super.onStop();
        // The local file list is written only when it has been marked as changed, and the flag is
        // reset first.
        if (localFilesChanged) {
            localFilesChanged = false;
            saveLocalFiles();
        }
    }

    /**
     * Copies the category, download count and rating count from each incoming item that has the
     * same publish type and a non-empty category. It then notifies only the rows that are on
     * screen. The cast of the layout manager relies on layoutType still matching the manager set
     * by updateLayoutManager.
     */
    public final void mergeVisibleItems(final List<EDPublish> publishes1) {
        for (int i = 0; i < publishes.size(); i++) {
            EDPublish publish = publishes.get(i);
            for (int j = 0; j < publishes1.size(); j++) {
                EDPublish publish2 = publishes1.get(j);
                if (publish.getPublishType() == publish2.getPublishType() && !TextUtils.isEmpty(publish2.getCategory())) {
                    publish.setCategory(publish2.getCategory());
                    publish.setDownloadCount(publish2.getDownloadCount());
                    publish.setRatingCount(publish2.getRatingCount());
                }
            }
        }
        int start;
        int end;
        if (layoutType > 0) {
            CustomGridLayoutManager layoutManager = (CustomGridLayoutManager) recyclerView.getLayoutManager();
            start = layoutManager.findFirstVisibleItemPosition();
            end = layoutManager.findLastVisibleItemPosition();
        } else {
            WrapStaggeredGridLayoutManager layoutManager = (WrapStaggeredGridLayoutManager) recyclerView.getLayoutManager();
            int[] firstVisiblePositions = new int[layoutManager.getSpanCount()];
            layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
            int count = layoutManager.getSpanCount();
            int[] lastVisiblePositions = new int[count];
            layoutManager.findLastVisibleItemPositions(lastVisiblePositions);
            // The start position is taken from the first column, and the end is the largest
            // last-visible position over all columns. For example, last positions {9, 7} sort to
            // {7, 9}, giving 9.
            start = firstVisiblePositions[0];
            Arrays.sort(lastVisiblePositions);
            end = lastVisiblePositions[count - 1];
        }
        // Only rows in the visible range are notified; off-screen rows show the merged values when
        // next bound. With nothing laid out both ends are -1 and no row is notified.
        for (int i = Math.max(start, 0); i <= end && i < publishes.size(); i++) {
            for (int j = 0; j < publishes1.size(); j++) {
                if (publishes.get(i).getPublishType() == publishes1.get(j).getPublishType()) {
                    adapter.getAdapter().notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Hands the academy data straight to the adapter.
     */
    private void submitList(List list) {
        adapter.setAcademyData(list);
    }

    public final void notifyDataChanged() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Footer code 4 shows when the feed is exhausted and code 3 otherwise. After a reset, the
     * scroll to the top is posted so it runs after the adapter update; the first list then goes
     * through the adapter's appendPublishes and later lists through setPublishes. An empty list
     * shows a hint that depends on the feed type.
     */
    public final void updateEmptyState() {
        if (adapter == null || recyclerView == null) {
            return;
        }
        if (noMoreData) {
            adapter.setCollectCount(4);
        } else {
            adapter.setCollectCount(3);
        }
        boolean testAnyBit = needsRefresh.get();
        if (testAnyBit) {
            needsRefresh.set(false);
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                });
            }
            adapter.appendPublishes(publishes);
        } else {
            adapter.setPublishes(publishes);
        }
        if (publishes.size() == 0) {
            noPublishLayout.setVisibility(View.VISIBLE);
            String tip = getString(R.string.tip_please_fresh_community);
            if (listType == FeedType.PersonalWork) {
                tip = getString(R.string.tip_no_template_personal);
            } else if (listType == FeedType.Focus) {
                tip = getString(R.string.tip_no_template_focus);
            }
            noTemplateText.setText(tip);
        } else {
            noPublishLayout.setVisibility(View.INVISIBLE);
        }
        if (itemCountListener != null) {
            itemCountListener.onPositionChanged(publishes.size());
        }
    }

    /**
     * An inner class, so it reads the fragment's feed type, layout type and spanCount directly. It
     * calls loadMore only on downward scrolls, and only when the items after the last visible one
     * are no more than the page threshold plus one.
     */
    public abstract class PagingScrollListener extends RecyclerView.OnScrollListener {

        public boolean isLoading = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The threshold is ThemeManager.maxItems, or the page size from the user state for a
            // WEEK_HOT feed. For example, 40 items with item 25 last visible and a threshold of 20
            // leaves 15, which is within 21, so a load starts.
            int threshold = ThemeManager.maxItems;
            if (listType == FeedType.WEEK_HOT) {
                threshold = listViewModelOf(TemplateListFragment.this).getUserState().getPageSize();
            }
            if (layoutType > 0 && recyclerView.getLayoutManager() instanceof CustomGridLayoutManager) {
                CustomGridLayoutManager layoutManager = (CustomGridLayoutManager) recyclerView.getLayoutManager();
                if (dy > 0) {
                    if (!isLoading) {
                        CustomGridLayoutManager lm = layoutManager;
                        if (lm != null) {
                            int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
                            if (layoutManager.getItemCount() - lastVisibleItemPosition <= threshold + 1) {
                                loadMore();
                            }
                        }
                    }
                }
                // The return keeps the grid case from reaching the staggered cast below.
                return;
            }
            WrapStaggeredGridLayoutManager layoutManager = (WrapStaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (dy > 0) {
                if (!isLoading) {
                    WrapStaggeredGridLayoutManager lm = layoutManager;
                    if (lm != null) {
                        int[] into = lm.findLastVisibleItemPositions(new int[lm.getSpanCount()]);
                        // Only the first two columns are read, so this path expects at least two
                        // columns.
                        int lastVisiblePosition = Math.max(into[0], into[1]);
                        if (layoutManager.getItemCount() - lastVisiblePosition <= threshold + 1) {
                            // A list shorter than a page minus one row does not page. For example,
                            // with a threshold of 20 and 2 columns, 15 items is below 18, so the
                            // method returns.
                            if (layoutManager.getItemCount() < threshold - spanCount) {
                                return;
                            }
                            loadMore();
                        }
                    }
                }
            }
        }

        public abstract void loadMore();
    }

}
