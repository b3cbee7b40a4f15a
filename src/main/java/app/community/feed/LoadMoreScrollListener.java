/*
 * Loads the next feed page when the fragment's paging listener asks for one. It stops early when
 * the user is signed out, there is no adapter, a load is running or the feed is exhausted;
 * otherwise it shows the loading footer and reloads without a reset.
 */
package app.community.feed;

import account.password.ui.UserSession;

public class LoadMoreScrollListener extends TemplateListFragment.PagingScrollListener {
    public final TemplateListFragment fragment;
    public LoadMoreScrollListener(TemplateListFragment tmp) {
        // PagingScrollListener is an inner class, so it needs the fragment as its enclosing
        // instance.
        tmp.super();
        this.fragment = tmp;
    }
    @Override
    public void loadMore() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        if (fragment.adapter == null) {
            return;
        }
        if (fragment.adapter.isLoading()) {
            return;
        }
        if (fragment.noMoreData) {
            fragment.adapter.setCollectCount(4);
            return;
        }
        fragment.recyclerView.post(new ShowLoadingRunnable(LoadMoreScrollListener.this));
        TemplateListFragment.refreshData(fragment, false);
    }
}
