/*
 * Lays out a staggered grid with academy promotion rows first, then works, then a single footer
 * row. Work indexes are shifted by the academy count whenever a row is notified. The footer's view
 * type follows the current login state, and footerState controls its loading indicator and its
 * tap-to-top behaviour. Both lists are copy-on-write, so iteration works on a snapshot while a
 * list is being replaced. Creating and binding holders is left to subclasses.
 */
package app.community.feed;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.academy.AcademyData;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.LoginHelper;
import app.community.home.ItemActionListener;
import app.community.home.PublishCache;
import app.convert.dialog.DebouncedClickListener;
import app.router.Router;
import app.ui.binding.FooterLoginBinding;
import app.ui.binding.ItemTemplateAcademyBinding;
import app.ui.binding.ListFooterBinding;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import account.password.ui.UserSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* 作品列表 */
public abstract class WorkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PublishListView {
    public final static int TYPE_WORK_NORMAL = 1;
    public final static int TYPE_WORK_LOGIN = 2;
    public final static int TYPE_WORK_PROMOTE = 3;
    public final static int TYPE_WORK_LOGGED_OUT = 5;
    public final static int DISPLAY_MODE_NORMAL = 0;
    public final static int DISPLAY_MODE_SNACK = 1;

    /**
     * Selects which academy photo bindAcademy loads.
     */
    public int displayMode = DISPLAY_MODE_NORMAL;
    public RecyclerView recyclerView;
    public float cardWidth;
    public int screenWidthPx;
    public int scrollOffset;
    public int columnCount;
    /**
     * Read by isLoading and by the footer click handler. Changed only through setCollectCount,
     * which also redraws the footer row.
     */
    public int footerState = 3;
    public String keyword = "";
    public ItemActionListener callback;
    public List<EDPublish> works = new CopyOnWriteArrayList<>();
    public List<AcademyData> academies = new CopyOnWriteArrayList<>();
    public int screenHeightPx;

    public WorkListAdapter(RecyclerView recyclerView, List<EDPublish> works, int columnCount, ItemActionListener callback) {
        this.recyclerView = recyclerView;
        // The caller's items are copied into this adapter's own list, so later changes to that
        // list's membership do not reach the adapter.
        this.works.addAll(works);
        this.columnCount = columnCount;
        this.callback = callback;
        cardWidth = DensityUtils.getCardWidth(recyclerView.getContext());
        scrollOffset = 0;

        screenWidthPx = ScreenUtils.getScreenWidth(recyclerView.getContext());
        screenHeightPx = ScreenUtils.getScreenHeight(recyclerView.getContext());
    }

    public static int getDisplayMode(WorkListAdapter adapter) {
        return adapter.displayMode;
    }

    public void scrollToPosition(RecyclerView recyclerView, int position) {
        // Visible layout positions are taken from the first and last attached children.
        int firstVisiblePosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisiblePosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        // Example: rows 10 to 15 are visible. A target of 12 gives offset 2, and the list scrolls
        // by that child's top so it lands at the top edge. Targets of 3 or 20 use
        // smoothScrollToPosition instead.
        if (position < firstVisiblePosition) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastVisiblePosition) {
            int offset = position - firstVisiblePosition;
            if (offset >= 0 && offset < recyclerView.getChildCount()) {
                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(offset).getTop());
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * restore hasCollected status
     */
    public void restoreCounts() {
        // For each work, the first cached publish with the same publish type supplies the
        // collected flag. Works with no match keep their own value.
        List<EDPublish> cachePublishes = PublishCache.getInstance().getCachedPublishes();
        for (int i = 0; i < works.size(); i++) {
            for (int j = 0; j < cachePublishes.size(); j++) {
                if (works.get(i).getPublishType() == cachePublishes.get(j).getPublishType()) {
                    works.get(i).setCollected(cachePublishes.get(j).getCollected());
                    break;
                }
            }
        }
    }

    /**
     * clear love status
     */
    public void clearStatuses() {
        // Every work whose publish type matches one of the user's own publishes gets liked set to
        // -1. The list is then fully redrawn through refresh.
        List<EDPublish> cachePublishes = PublishCache.getInstance().getOwnPublishes();
        for (int i = 0; i < works.size(); i++) {
            for (int j = 0; j < cachePublishes.size(); j++) {
                if (works.get(i).getPublishType() == cachePublishes.get(j).getPublishType()) {
                    works.get(i).setLiked(-1);
                    break;
                }
            }
        }
        refresh();
    }

    @Override
    public void setPublishes(List<EDPublish> publishes) {
        int position = works.size() + academies.size();
        works.clear();
        works.addAll(publishes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 2 academies and 10 works give 13 rows, with the footer at 12. With no academies
        // and no works the count is 0, so no footer is shown.
        int count = getAcademyCount();
        return works.size() > 0 || count > 0 ? works.size() + count + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to academyCount-1 are promotion rows.
        if (position < getAcademyCount()) {
            return TYPE_WORK_PROMOTE;
        }
        // The footer type is re-evaluated on each call, so a login change takes effect at the next
        // rebind.
        if (getItemCount() > 0 && position == getItemCount() - 1) {
            return UserSession.getInstance().isLoggedIn() ? TYPE_WORK_LOGIN : TYPE_WORK_LOGGED_OUT;
        }
        return TYPE_WORK_NORMAL;
    }

    @Override
    public void appendPublishes(List<EDPublish> publishes) {
        // The list is replaced rather than extended. Like statuses are cleared first and collect
        // flags restored afterwards, both on the new items.
        works.clear();
        works.addAll(publishes);
        //clear love status of own items
        clearStatuses();
        //restore collect status of refreshing items
        restoreCounts();
        notifyDataSetChanged();
    }

    @Override
    public void updatePublish(EDPublish ed, int position) {
        // position is an index into works, not an adapter row, and the publish type check ensures
        // the update targets a matching item. Example: with 2 academies, works index 3 is adapter
        // row 5.
        if (works.size() > position && works.get(position).getPublishType() == ed.getPublishType()) {
            // A VIP result removes the row. Any other result is merged into the existing item and
            // rebound with a TRUE payload.
            if (ed.isVip()) {
                works.remove(position);
                notifyItemRemoved(position + getAcademyCount());
            } else {
                works.get(position).mergeFrom(ed);
                notifyItemChanged(position + getAcademyCount(), Boolean.TRUE);
            }
        }
    }

    @Override
    public void refresh() {
        // Card width is re-read from the current context and the scroll offset is reset before the
        // full redraw.
        cardWidth = DensityUtils.getCardWidth(recyclerView.getContext());
        scrollOffset = 0;
        notifyDataSetChanged();
    }

    // footer state 2 means loading
    @Override
    public boolean isLoading() {
        return 2 == footerState;
    }

    @Override
    public void setLoadState(int columnCount) {
        // The given value is stored as the column count.
        this.columnCount = columnCount;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The cast in setFullSpan requires staggered layout params, so other layouts are skipped.
        if (isStaggeredItem(holder)) {
            setFullSpan(holder, holder.getLayoutPosition());
        }
    }

    @Override
    public void setKeyword(String search) {
        this.keyword = search;
    }

    @Override
    public void setCollectCount(int userViewCount) {
        // The given value becomes the footer state. Index works.size()+academyCount is the footer
        // row, the last one whenever the list is non-empty.
        this.footerState = userViewCount;
        notifyItemChanged(works.size() + getAcademyCount());
    }

    @Override
    public void setAcademyData(List<AcademyData> datalist) {
        // A null list leaves the current academies and the display unchanged.
        if (null == datalist) return;
        academies.clear();
        academies.addAll(datalist);
        notifyDataSetChanged();
    }

    public int getAcademyCount() {
        return null != academies ? academies.size() : 0;
    }

    /**
     * The last item (footer) spans all columns.
     */
    public void setFullSpan(RecyclerView.ViewHolder holder, int position) {
        // Only the footer row is widened; item rows keep their single column.
        if (position == getItemCount() - 1) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.setFullSpan(true);
        }
    }

    public boolean isStaggeredItem(RecyclerView.ViewHolder holder) {
        return holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return this;
    }

    public class WorkItemHolder extends RecyclerView.ViewHolder {
        public ItemTemplateAcademyBinding binding;

        public WorkItemHolder(ItemTemplateAcademyBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindAcademy(AcademyData data) {
            // Normal mode loads getPhoto and applies the cover aspect ratio. Snack mode loads
            // getPhoto2 and leaves the ratio untouched.
            if (getDisplayMode(WorkListAdapter.this) == DISPLAY_MODE_NORMAL) {
                ImageLoader.loadFileOrUrl(itemView.getContext(), data.getPhoto(), binding.ivAcademyBanner);
                // Both sides must be positive, otherwise the ratio already on the recycled view
                // stays. For example, 750 by 300 becomes "750:300".
                if (data.getCoverHeight() > 0 && data.getCoverWidth() > 0) {
                    ((ConstraintLayout.LayoutParams) binding.ivAcademyBanner.getLayoutParams()).dimensionRatio = data.getCoverWidth() + ":" + data.getCoverHeight();
                }
            } else if (getDisplayMode(WorkListAdapter.this) == DISPLAY_MODE_SNACK) {
                ImageLoader.loadFileOrUrl(itemView.getContext(), data.getPhoto2(), binding.ivAcademyBanner);
            }
            itemView.setOnClickListener(v -> openAcademy(data, v));
        }

        /**
         * Opens the academy link when logged in, otherwise starts the login.
         */
        @SensorsDataInstrumented
        private void openAcademy(AcademyData data, View view) {
            // Logged-in users are routed to the link and an event is tracked. Other users start a
            // one-key login if a main activity exists, and nothing happens if it is null.
            if (UserSession.getInstance().isLoggedIn()) {
                Router.handleUrl(itemView.getContext(), data.getLinkCtx());
                Analytics.trackEventPair(itemView.getContext(), "mind_entry", "Click", data.getLinkCtx());
            } else {
                EDBaseActivity activity = AppController.getApplication().getMainActivity();
                if (null != activity) {
                    LoginHelper.oneKeyLoginFromActivity(activity, activity.prepareLogin(null));
                }
            }
            // Click tracking runs in both branches.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        public ListFooterBinding binding;

        public LoadingHolder(ListFooterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The same color is passed for all four states, so the progress tint looks identical
            // in every state.
            this.binding.container.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_fafafa));
            int color = AppController.getColorCompat(R.color.fill_color_default);
            this.binding.loadingProgressBar.setIndeterminateTintList(ColorPalette.createColorStateList(color, color, color, color));
            this.binding.getRoot().setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // footer state 4: scroll back to top on click
                    if (footerState == 4) {
                        scrollToPosition(recyclerView, 0);
                    }
                }
            });
        }
    }

    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        public FooterLoginBinding binding;

        public LoadMoreHolder(FooterLoginBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Tapping the login text forwards to callback.onCancel, with repeated taps filtered by
            // the debounced listener.
            binding.tvFooterLogin.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    callback.onCancel();
                }
            });
        }
    }
}
