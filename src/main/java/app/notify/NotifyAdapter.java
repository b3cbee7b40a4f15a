/*
 * Shows notification rows in a RecyclerView, followed by one footer row whose look is picked by
 * columnCount. Rows come from the constructor and from appendItems, and each new batch is added in
 * front of the footer. onBindViewHolder fills rows from the LinkInfo url and text. It shows or
 * hides the footer's spinner and text according to columnCount, which setSpanCount and
 * isAllItemsVisible both overwrite. Under a staggered grid the footer is made full width when it
 * is attached. NotifyScrollListener calls onLoadMore once scrolling stops with the footer fully on
 * screen after a downward scroll.
 */
package app.notify;

import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.convert.dialog.DebouncedClickListener;
import app.mindmap.model.LinkInfo;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter positions 0 to items.size() - 1 are notification rows, and position items.size() is
     * always the footer.
     */
    public List<LinkInfo> items = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Holds a footer mode from 1 to 4, not a layout span. setSpanCount sets it from outside, and
     * isAllItemsVisible resets it to 3 or 4 each time it runs.
     */
    public int columnCount = 3;
    /**
     * Gets the layout position of a row when that row's content text is tapped.
     */
    public OnItemClickListener listener;

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    public NotifyAdapter(RecyclerView recyclerView, List<LinkInfo> notifyItems, OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        // Copies the elements into this adapter's own ArrayList, so later changes to the caller's
        // list show only through appendItems.
        items.addAll(notifyItems);
        this.listener = listener;
    }

    /**
     * The layout manager must be a LinearLayoutManager, or the cast throws. The check passes when
     * the first visible row is 0 and the last visible row is at least itemCount - 2, so the footer
     * itself may be off screen. For example, with 10 items itemCount is 11, and a last visible row
     * of 9 passes. It also changes columnCount, which later footer binds and the footer click
     * handler read.
     */
    public final boolean isAllItemsVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (lastVisibleItemPosition >= layoutManager.getItemCount() - 2 && firstVisibleItemPosition == 0) {
            columnCount = 3;
            return true;
        } else {
            columnCount = 4;
            return false;
        }
    }

    /**
     * True only for rows laid out by a StaggeredGridLayoutManager. updateFullSpan relies on this
     * check before it casts.
     */
    public final boolean isStaggeredItem(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        return layoutParams instanceof StaggeredGridLayoutManager.LayoutParams;
    }


    /**
     * With an empty list nothing is inserted, but one row is still rebound. When the adapter is
     * also empty, that row is the footer at position 0.
     */
    public void appendItems(List<LinkInfo> repositoryList) {
        int preEnd = items.size();
        items.addAll(repositoryList);
        // Starts one row early so the old last item rebinds and shows its divider, then the new
        // rows are inserted before the footer. For example, 20 existing plus 10 new changes row 19
        // and inserts rows 20 to 29.
        notifyItemRangeChanged(preEnd != 0 ?
                preEnd - 1 : preEnd, 1);
        notifyItemRangeInserted(preEnd, repositoryList.size());
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer, so the count is 1 even when there are no notifications.
        return items.size() + 1;

    }

    @Override
    public int getItemViewType(int position) {
        // View type 2 is the footer and 1 is a notification row. onCreateViewHolder tests the same
        // numbers.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotifyViewHolder) {
            NotifyViewHolder notifyViewHolder = (NotifyViewHolder) holder;
            // NotifyLoader stores the server's create_at value in the url field, so this shows
            // that value.
            notifyViewHolder.timeText.setText(items.get(position).getUrl());
            // The text is parsed as HTML, so markup in the content is rendered as styled text.
            notifyViewHolder.contentText.setText(Html.fromHtml(items.get(position).getText()));
            // Only the final notification row hides its divider. This is why adding rows must
            // rebind the row that used to be last.
            if (position == items.size() - 1) {
                notifyViewHolder.divider.setVisibility(View.GONE);
            } else {
                notifyViewHolder.divider.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Modes 1 and 3 hide the footer but keep its space. Mode 2 shows the spinner without
            // text. Mode 4 shows the text unless every row fits on screen. Any other value leaves
            // whatever visibility the recycled view already had.
            switch (columnCount) {
                case 1:
                    footerViewHolder.itemView.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    footerViewHolder.itemView.setVisibility(View.VISIBLE);
                    footerViewHolder.loadingBar.setVisibility(View.VISIBLE);
                    footerViewHolder.loadingBar.setVisibility(View.VISIBLE);
                    footerViewHolder.loadingText.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    footerViewHolder.itemView.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    // This call also resets columnCount to 3 when every row fits, and after that
                    // the footer click no longer scrolls.
                    if (isAllItemsVisible()) {
                        footerViewHolder.itemView.setVisibility(View.INVISIBLE);
                    } else {
                        footerViewHolder.itemView.setVisibility(View.VISIBLE);
                        footerViewHolder.loadingBar.setVisibility(View.GONE);
                        footerViewHolder.loadingText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // The handler is set again on every footer bind. It reads columnCount when clicked, so
            // it scrolls to the top only if the mode is 4 at that moment.
            footerViewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (columnCount == 4) {
                        scrollToPositionSmooth(recyclerView, 0);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_layout, parent, false);
            return new FooterViewHolder(footerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notify_item, parent, false);
            return new NotifyViewHolder(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout footerLayout;
        public ProgressBar loadingBar;
        public TextView loadingText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerLayout = itemView.findViewById(R.id.constraint_footer);
            footerLayout.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_eceded));
            loadingBar = itemView.findViewById(R.id.loading_template_more);
            loadingText = itemView.findViewById(R.id.tv_footer_loading);
            // setIndeterminateTintList exists only from API 21, so older devices keep the default
            // spinner tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int color = AppController.getColorCompat(R.color.fill_color_default);
                // The same color is passed for all four states, so the spinner looks the same
                // whatever its state.
                loadingBar.setIndeterminateTintList(
                        ColorPalette.createColorStateList(color, color, color, color)
                );
            }
        }
    }

    public class NotifyViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public TextView timeText;
        public TextView typeText;
        public View divider;

        public NotifyViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.tv_notify_type);
            timeText = itemView.findViewById(R.id.tv_notify_time);
            contentText = itemView.findViewById(R.id.tv_notify_content);
            divider = itemView.findViewById(R.id.view_line);
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the row was bound, so
                    // rows inserted above it are counted.
                    int position = getLayoutPosition();
                    listener.onItemClick(position);
                }
            });
        }
    }

    /**
     * Only the footer, at position items.size(), is rebound, because no notification row depends
     * on this mode.
     */
    public void setSpanCount(int columnCount) {
        this.columnCount = columnCount;
        notifyItemChanged(items.size());
    }


    /**
     * Only the footer is set to span every column. Callers must make sure the holder has staggered
     * layout params first.
     */
    public void updateFullSpan(RecyclerView.ViewHolder holder, int position) {
        if (position == items.size()) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Uses the layout position at attach time to tell whether this holder is the footer.
        if (isStaggeredItem(holder)) {
            updateFullSpan(holder, holder.getLayoutPosition());
        }
    }

    /**
     * The first and last positions come from the first and last attached children, which may be
     * only partly visible. A target above or below them is reached with smoothScrollToPosition. A
     * target already on screen is scrolled up by its top offset. For example, with first = 5 and
     * position = 7, child 2's top is the scroll distance. With position 0 and first 0, this just
     * aligns a partly scrolled first row.
     */
    public final void scrollToPositionSmooth(RecyclerView recyclerView, int position) {
        int firstVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        if (position < firstVisibleItemPosition) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastVisibleItemPosition) {
            int targetIndex = position - firstVisibleItemPosition;
            if (targetIndex >= 0 && targetIndex < recyclerView.getChildCount()) {
                int targetTop = recyclerView.getChildAt(targetIndex).getTop();
                recyclerView.smoothScrollBy(0, targetTop);
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
        }
    }


    /**
     * Subclasses supply onPositionChanged, which gets the last completely visible position, and
     * onLoadMore, which is called for paging.
     */
    public static abstract class NotifyScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Updated on every onScrolled call, and true only when the latest scroll delta moved down.
         */
        public boolean isScrollingDown = false;

        public abstract void onPositionChanged(int pos);

        public abstract void onLoadMore();

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // This is -1 when no row is fully visible.
            int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // With NotifyAdapter, itemCount - 1 is the footer. For example, 100 items give
                // footer position 100. Load-more needs that footer to be fully visible once
                // scrolling stops, after a downward scroll.
                if (lastPos == layoutManager.getItemCount() - 1) {
                    if (isScrollingDown) {
                        onLoadMore();
                    }
                }
            }
            // Reported on every scroll state change, including drag and settle, not only when
            // scrolling stops.
            onPositionChanged(lastPos);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A zero dy also clears the flag, as does any upward movement.
            isScrollingDown = dy > 0;
        }
    }
}
