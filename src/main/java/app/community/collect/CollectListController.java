/*
 * Owns the collected-publish list and its RecyclerView. It keeps a working list `publishes`, which
 * the adapter shows, and a backup `allPublishes`, which filtering draws from. Subclasses supply
 * the view models and two gates: a network check and a loading-mode check. bindViews reads the
 * layout preference and wires the empty view, pull-to-refresh and recycler. observeData receives
 * server results, merges like counts from the user's own publishes and signals refreshState; the
 * refreshState observer then calls onDataLoaded to push the list to the adapter. bindViews must
 * run before any result arrives, because those callbacks use the views it sets.
 */
package app.community.collect;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmaster.view.custom_view.WrapStaggeredGridLayoutManager;
import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.community.feed.CommunityAdapter;
import app.community.feed.PublishListAdapter;
import app.community.feed.PublishListView;
import app.community.home.ColumnCountHelper;
import app.community.home.ItemActionListener;
import app.community.home.PublishCache;
import app.home.tabs.ActivityViewModel;
import app.model.holder.PublishListWithToken;
import app.ui.decor.InsetItemDecoration;
import app.util.DeviceState;
import app.util.PrefsUtils;
import account.password.ui.UserSession;

import java.util.ArrayList;
import java.util.List;

public abstract class CollectListController {
    /**
     * Built once in the constructor and reused for every adapter setupRecycler creates.
     */
    public final ItemActionListener itemListener;
    /**
     * The working list given to each adapter; click and delete positions index into it.
     */
    public final List<EDPublish> publishes = new ArrayList<>();

    /**
     * Position of the last item opened in the detail screen. updatePublish writes the result back
     * there if the publish type still matches.
     */
    public int selectedIndex;
    public RecyclerView recyclerView;
    public EDStateViewStub emptyView;
    public SwipeRefreshLayout refreshLayout;
    public PublishListView adapter;
    public EndlessScrollListener scrollListener;
    /**
     * Values above zero select the grid/list adapter; zero selects the staggered community
     * adapter. It is also handed to the scroll listener as its threshold, which picks that
     * listener's mode.
     */
    public int layoutType;
    public int spanCount;
    /**
     * Snapshot taken by backupAll. It holds the same element objects as publishes, so in-place
     * edits show in both. onDataLoaded empties it.
     */
    public final List<EDPublish> allPublishes = new ArrayList<>();

    public CollectListController(ActivityResultLauncher<EDPublish> mapLauncher) {
        itemListener = new ItemActionListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Ignores clicks when the network gate is closed or the position is past the end
                // of the list.
                if (isSelectionBlocked()) return;
                if (publishes.size() <= pos) return;
                EDPublish item = publishes.get(pos);
                if (item == null) return;
                selectedIndex = pos;
                mapLauncher.launch(item);
            }

            @Override
            public void onItemDelete(int position) {
                // Both gates, then login, are checked before the list is touched; a logged-out
                // user gets a snackbar instead.
                if (isSelectionBlocked()) return;
                if (!canSelect()) return;
                if (!UserSession.getInstance().isLoggedIn()) {
                    Snackbar.make(recyclerView, AppController.getLocalizedString(R.string.tip_to_login_first), BaseTransientBottomBar.LENGTH_SHORT).show();
                    return;
                }

                if (position >= publishes.size()) return;
                EDPublish ed = publishes.get(position);
                // Brings the shared PublishCache in line with the item's current collected flag
                // before telling the server. For example, if the cache holds types 5 and 7 and
                // item type 7 is no longer collected, entry 7 is unmarked and removed, and
                // requestLike is sent with status 0. A collected item that has no cache entry is
                // added as a clone.
                boolean hasMine = false;
                List<EDPublish> uploadItemInfos = PublishCache.getInstance().getCachedPublishes();
                for (int i = 0; i < uploadItemInfos.size(); i++) {
                    if (uploadItemInfos.get(i).getPublishType() == ed.getPublishType()) {
                        if (!ed.isCollected()) {
                            uploadItemInfos.get(i).unmarkCollected();
                            uploadItemInfos.remove(i);
                        } else {
                            uploadItemInfos.get(i).markCollected();
                        }
                        hasMine = true;
                        break;
                    }
                }
                if (!hasMine && ed.isCollected()) {
                    uploadItemInfos.add(publishes.get(position).clone());
                }
                // The status sent is 1 when the item is now collected and 0 when it is not.
                getViewModel().requestLike(UserSession.getInstance().getUserId(), ed.getPublishType(),
                        AppController.getLocalizedString(R.string.collect_str), ed.isCollected() ? 1 : 0);
            }

            @Override
            public void onCancel() {
            }
        };
    }

    /**
     * Rebuilds the recycler only when the stored preference differs from the current type. For
     * example, stored 1 with current 0 switches to the grid adapter.
     */
    public void loadLayoutType() {
        int modeType = (int) PrefsUtils.getDocumentValue(AppController.getApplication(), "community_layout_type", 0);
        if (modeType == layoutType) return;
        layoutType = modeType;
        setupRecycler(recyclerView, itemListener);
    }

    public void refreshList() {
        // Pushes the now empty list to the adapter, clearing the screen without a request.
        publishes.clear();
        adapter.appendPublishes(publishes);
    }

    public List<EDPublish> getPublishes() {
        return publishes;
    }

    public abstract ActivityViewModel getActivityViewModel();

    public abstract CollectViewModel getViewModel();

    public abstract boolean isSelectionBlocked();

    public abstract boolean canSelect();

    public void updatePublish(EDPublish publish) {
        // Three guards: a null result, a stale index past the end of the list, and a row whose
        // publish type no longer matches the returned one.
        if (publish == null) return;
        if (publishes.size() <= selectedIndex) return;
        if (publishes.get(selectedIndex).getPublishType() != publish.getPublishType()) return;

        // Copies into the existing object rather than replacing it, so the backup list, which
        // shares elements, sees the change too.
        publishes.get(selectedIndex).copyFrom(publish);

        if (adapter != null)
            adapter.updatePublish(publish, selectedIndex);

    }

    /**
     * Runs on each refreshState event. It clears the backup, so filtering does nothing until the
     * next backupAll.
     */
    public void onDataLoaded() {
        refreshLayout.setRefreshing(false);
        allPublishes.clear();
        // An empty list gets collect count 3 and the alpha background; a non-empty one gets 4 and
        // the filled background.
        if (publishes.size() == 0) {
            adapter.setCollectCount(3);
            recyclerView.setBackgroundColor(AppController.getColorCompat(R.color.alpha));
        } else {
            adapter.setCollectCount(4);
            recyclerView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_fafafa));

        }
        adapter.appendPublishes(publishes);
        emptyView.setVisibility(publishes.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public void filter(String keyword) {
        // Filtering needs a backup. Without one, the current list is left untouched.
        if (allPublishes.size() <= 0) {
            return;
        }
        publishes.clear();
        // An empty keyword restores everything. Otherwise the match is a case-sensitive substring
        // of the author name: authors Ann, Bob and Annie with keyword "Ann" keep two items.
        if (TextUtils.isEmpty(keyword)) {
            publishes.addAll(allPublishes);
        } else {
            for (int i = 0; i < allPublishes.size(); i++) {
                if (allPublishes.get(i).getAuthorName().contains(keyword)) {
                    publishes.add(allPublishes.get(i));
                }
            }
        }
        if (adapter != null) {
            adapter.setKeyword(keyword);
            adapter.appendPublishes(publishes);
        }
        emptyView.setVisibility(publishes.size() > 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * Derives spanCount and installs a new layout manager; it does nothing before bindViews sets
     * the recycler.
     */
    public final void applyLayout(Configuration configuration) {
        if (recyclerView == null) return;
        if (layoutType > 0) {
            spanCount = 1;
            // The grid uses one column, or two on a tablet in landscape.
            if (DeviceState.getInstance().isTabletFlag() && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = 2;
            }
            GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);

            recyclerView.setLayoutManager(layoutManager);
        } else {
            // This branch reads orientation from the recycler's own resources rather than from the
            // configuration argument. Landscape gives four columns; otherwise ColumnCountHelper
            // decides.
            if (recyclerView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = 4;
            } else {
                spanCount = ColumnCountHelper.columnCount();
            }
            WrapStaggeredGridLayoutManager stagger = new WrapStaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);

            recyclerView.setLayoutManager(stagger);

            InsetItemDecoration decoration = new InsetItemDecoration(new int[]{8, 8, 8, 8}, spanCount);
            // Every existing decoration is removed from the last index down, so the indices still
            // to be removed stay valid. This keeps the insets from piling up across rebuilds.
            for (int i = recyclerView.getItemDecorationCount(); i > 0; i--) {
                recyclerView.removeItemDecorationAt(i - 1);
            }

            recyclerView.addItemDecoration(decoration);
            recyclerView.setPadding(8, 0, 8, 0);
        }
        if (adapter != null) {
            // The adapter is told the new span count, if one exists yet.
            adapter.setLoadState(spanCount);
        }

    }

    public void observeData(LifecycleOwner owner) {
        // The result token says which request produced the result. like_str starts a fresh
        // collect-list request, collect_str carries the list itself, and any other token is
        // ignored.
        getViewModel().getCollectCallback().getResultLive().observe(owner, new Observer<PublishListWithToken>() {
            @Override
            public void onChanged(PublishListWithToken listWithToken) {
                if (listWithToken.isSuccess()) {
                    if (AppController.getLocalizedString(R.string.like_str).equals(listWithToken.getToken())) {
                        getViewModel().requestCollectList();
                    } else if (AppController.getLocalizedString(R.string.collect_str).equals(listWithToken.getToken())) {
                        publishes.clear();
                        publishes.addAll(listWithToken.getPublishes());
                        List<EDPublish> myPublishes = PublishCache.getInstance().getOwnPublishes();
                        boolean isUpload;
                        // For each collected item, if the user's own publishes contain one of the
                        // same type, that entry's like count is copied and liked is set to -1;
                        // otherwise liked is set to 0.
                        for (int i = 0; i < publishes.size(); i++) {
                            isUpload = false;
                            for (int j = 0; j < myPublishes.size(); j++) {
                                if (publishes.get(i).getPublishType() == myPublishes.get(j).getPublishType()) {
                                    publishes.get(i).setLikeCount(myPublishes.get(j).getLikeCount());
                                    isUpload = true;
                                    break;
                                }
                            }
                            publishes.get(i).setLiked(isUpload ? -1 : 0);
                        }

                        // The adapter is not updated here: the refresh event reaches onDataLoaded
                        // through the observer below.
                        getViewModel().postRefresh();
                    }
                } else {
                    // A failed load shows the network tip, whose action retries.
                    refreshLayout.setRefreshing(false);
                    emptyView.setState(9);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

        getViewModel().getRefreshState().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean refresh) {
                // Also fires when CollectViewModel finishes its image downloads, so one load can
                // redraw the list twice.
                onDataLoaded();

            }
        });
    }

    /**
     * applyLayout runs first because the adapter constructors take the spanCount it computes.
     */
    public final void setupRecycler(RecyclerView rcvContent, ItemActionListener listener) {
        applyLayout(rcvContent.getResources().getConfiguration());
        if (layoutType > 0) {
            adapter = new PublishListAdapter(rcvContent, publishes, spanCount, listener);
        } else {
            adapter = new CommunityAdapter(rcvContent, publishes, spanCount, listener);

        }
        rcvContent.setHasFixedSize(true);
        rcvContent.setAdapter(adapter.getAdapter());
        rcvContent.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // The scroll listener is added only once. Later rebuilds just update its threshold, so
        // listeners never stack up on the recycler.
        if (scrollListener == null) {
            scrollListener = new EndlessScrollListener(layoutType) {
                @Override
                public void onLoadMore() {
                    // Marks the adapter with collect count 2 before paging in more results.
                    adapter.setCollectCount(2);

                    getViewModel().requestCollectList();
                }
            };
            rcvContent.addOnScrollListener(scrollListener);
        } else {
            scrollListener.setVisibleThreshold(layoutType);
        }
    }

    public final void setupRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.fill_color_default);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When the network gate is closed, the spinner stops at once and no request is
                // made.
                if (isSelectionBlocked()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                adapter.setCollectCount(1);

                getViewModel().requestCollectList();
            }
        });
    }

    public void bindViews(View root) {
        // The preference is read here so that the first loadLayoutType call rebuilds nothing
        // unless the stored value has since changed.
        layoutType = (int) PrefsUtils.getDocumentValue(AppController.getApplication(), "community_layout_type", 0);
        emptyView = root.findViewById(R.id.stub_empty_state);
        emptyView.setStateViewListener(new EDStateViewStub.OnStateActionListener() {
            @Override
            public void onAction() {
                // The empty view's action delegates to the activity-level retry.
                getActivityViewModel().retry();
            }
        });
        refreshLayout = root.findViewById(R.id.swipe_refresh_collect);
        setupRefresh(refreshLayout);

        recyclerView = root.findViewById(R.id.recyclerview_collect_list);
        setupRecycler(recyclerView, itemListener);
    }

    public void onConfigChanged(Configuration newConfig) {
        applyLayout(newConfig);
    }

    public void restoreAll() {
        // An empty backup leaves the current list in place. The keyword is cleared either way, so
        // highlighting ends.
        if (allPublishes.size() > 0) {
            publishes.clear();
            publishes.addAll(allPublishes);
        }
        adapter.setKeyword("");
        adapter.appendPublishes(publishes);
    }

    public void backupAll() {
        // Replaces any earlier snapshot with the current list, sharing the same element objects.
        allPublishes.clear();
        allPublishes.addAll(publishes);
    }
}
