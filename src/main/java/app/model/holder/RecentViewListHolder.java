/*
 * Carries a list of recent-view records with the BaseState flags; it has no getter, so the public
 * field is the only access.
 */
package app.model.holder;

import com.melnoro.edbean.data.RecentView;

import java.util.List;

/**
 * 最近访问
 */
public class RecentViewListHolder extends BaseState{
    public List<RecentView> recentViews;

    public RecentViewListHolder(boolean enabled, boolean flagged, List<RecentView> recentViews) {
        super(enabled, flagged);
        this.recentViews = recentViews;
    }
}
