/*
 * Shows LinkInfo notifications in a RecyclerView with one extra footer row after them, so the
 * footer's adapter position always equals items.size(). The footerState field is shared by the
 * bind code and checkAtBottom, and it decides how the footer looks. setFooterState stores a state
 * and rebinds only the footer with a payload, which reaches updateFooter through the payload
 * overload of onBindViewHolder. append adds a page at the end, and clear empties the list and
 * resets the footer. Taps on a notification's content go to the ItemClickListener, and a tap on
 * the footer in the end state scrolls back to position 0.
 */
package app.notify;

import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.convert.dialog.DebouncedClickListener;
import app.mindmap.model.LinkInfo;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the LinkInfo whose content text was tapped.
     */
    public interface ItemClickListener {
        void onItemClick(LinkInfo info);
    }

    /**
     * Index i here is adapter position i; the footer comes right after the last entry.
     */
    public List<LinkInfo> items = new ArrayList<>();
    /**
     * Starts as FOOTER_STATE_STATIC, so the footer stays invisible until a state is set.
     */
    public int footerState = 3;
    /**
     * Its layout manager must be a LinearLayoutManager, because checkAtBottom casts it to one.
     */
    public RecyclerView recyclerView;
    public ItemClickListener listener;

    public NotifyAdapter2(RecyclerView recyclerView, ItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /**
     * The full notifyDataSetChanged after setFooterState rebinds the footer along with everything
     * else.
     */
    public void clear() {
        items.clear();
        setFooterState(FOOTER_STATE_STATIC);
        notifyDataSetChanged();
    }

    /**
     * Only the footer row (position == items.size()) is made to span every column, so in a
     * staggered grid it sits alone across the full width. The params cast needs staggered layout
     * params, which onViewAttachedToWindow checks first.
     */
    public void setFullSpan(RecyclerView.ViewHolder holder, int position) {
        if (position != items.size()) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        params.setFullSpan(true);
    }

    /**
     * Returns true when the first row is visible and the last visible position is within the last
     * two adapter positions, meaning the whole list fits on screen. For 5 items plus the footer,
     * the count is 6, so first visible 0 and last visible 4 or more gives true. It also overwrites
     * footerState with STATIC or END as a side effect.
     */
    public final boolean checkAtBottom() {
        LinearLayoutManager manger = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = manger.findFirstVisibleItemPosition();
        int lastVisiblePosition = manger.findLastVisibleItemPosition();
        if (lastVisiblePosition >= manger.getItemCount() - 2 && firstVisiblePosition == 0) {
            footerState = FOOTER_STATE_STATIC;
            return true;
        }
        footerState = FOOTER_STATE_END;
        return false;
    }

    public final boolean isStaggered(RecyclerView.ViewHolder holder) {
        return holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    /**
     * Targets above the first attached child or below the last one use smoothScrollToPosition. A
     * target that is already attached is scrolled by its child's top offset so it lands at the
     * top. For example, with the first child at 10 and a target of 12, moveY is 2 and the list
     * scrolls by getChildAt(2).getTop().
     */
    public final void scrollToPosition(RecyclerView recyclerView, int position) {
        int firstItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (position < firstItemPosition) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItemPosition) {
            int moveY = position - firstItemPosition;
            if (moveY >= 0 && moveY < recyclerView.getChildCount()) {
                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(moveY).getTop());
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
        }

    }

    /**
     * INVISIBLE keeps the footer's space in the layout, unlike GONE. In the END case,
     * checkAtBottom can switch the state to STATIC, so a list that fits on screen keeps its footer
     * hidden.
     */
    public final void updateFooter(FooterViewHolder holder) {
        switch (footerState) {
            case FOOTER_STATE_END:
                if (checkAtBottom()) {
                    holder.itemView.setVisibility(View.INVISIBLE);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.loadingText.setVisibility(View.VISIBLE);
                }
                break;
            case FOOTER_STATE_LOADING:
                holder.itemView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.loadingText.setVisibility(View.INVISIBLE);
                break;
            case FOOTER_STATE_STATIC:
                holder.itemView.setVisibility(View.INVISIBLE);
                break;
            case FOOTER_STATE_DISAPPEAR:
                holder.itemView.setVisibility(View.INVISIBLE);
                break;
        }

        // The listener is set again on every bind and acts only while the state is END.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (footerState == FOOTER_STATE_END) {
                    scrollToPosition(recyclerView, 0);
                }
            }
        });
    }

    /**
     * position is the old size, which is also the footer's old position. The previous last item is
     * rebound because its divider colour depends on being last. Example: with 10 items, appending
     * 5 changes position 9, inserts 10 to 14, and moves the footer to 15. On an empty list,
     * position 0 (the footer) is changed instead.
     */
    public void append(List<LinkInfo> items) {
        int position = this.items.size();
        this.items.addAll(items);
        this.notifyItemRangeChanged(position == 0 ? position : position - 1, 1);
        this.notifyItemRangeInserted(position, items.size());
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.size() <= 0) {
            return;
        }
        if (holder.getLayoutPosition() == items.size()) {
            updateFooter((FooterViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_layout, parent, false);
            final FooterViewHolder viewHolder = new FooterViewHolder(footer);
            return viewHolder;
        }
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify, parent, false);
        return new NotifyViewHolder(item);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only staggered grids need the full-span setting.
        if (isStaggered(holder)) {
            setFullSpan(holder, holder.getLayoutPosition());
        }
    }

    public void setFooterState(int state) {
        this.footerState = state;
        // The false payload routes this through the partial bind overload; position items.size()
        // is the footer.
        notifyItemChanged(items.size(), false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotifyViewHolder) {
            NotifyViewHolder notifyHolder = (NotifyViewHolder) holder;
            // The time field shows getUrl(), and the content is parsed as HTML.
            notifyHolder.timeText.setText(items.get(position).getUrl());
            notifyHolder.contentText.setText(Html.fromHtml(items.get(position).getText()));

            // Only the last notification gets a visible divider; the rest get a transparent one.
            if (position == items.size() - 1) {
                notifyHolder.divider.setBackgroundColor(Color.parseColor("#ececec"));
            } else {
                notifyHolder.divider.setBackgroundColor(Color.TRANSPARENT);
            }

            // A title equal to "admin", ignoring case, picks the system label and icon; any other
            // title, including null, picks the other pair.
            if ("admin".equalsIgnoreCase(items.get(position).getTitle())) {
                notifyHolder.typeText.setText(holder.itemView.getContext().getResources().getString(R.string.tip_system_msg));
                notifyHolder.icon.setImageResource(R.drawable.vector_notify_type_system);
            } else {
                notifyHolder.typeText.setText(holder.itemView.getContext().getResources().getString(R.string.tip_other_msg));
                notifyHolder.icon.setImageResource(R.drawable.vector_notify_type_other);
            }
        } else if (holder instanceof FooterViewHolder) {
            updateFooter((FooterViewHolder) holder);
        }
    }

    public class NotifyViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView icon;
        public TextView typeText;
        public TextView timeText;
        public TextView contentText;
        public View divider;

        public NotifyViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_notify_head);
            typeText = itemView.findViewById(R.id.tv_notify_type);
            timeText = itemView.findViewById(R.id.tv_notify_time);
            contentText = itemView.findViewById(R.id.tv_notify_content);
            divider = itemView.findViewById(R.id.view_line);
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // getLayoutPosition indexes items directly, since only the footer lies beyond
                    // the list.
                    listener.onItemClick(items.get(getLayoutPosition()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public ProgressBar progressBar;
        public TextView loadingText;

        public FooterViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.constraint_footer);
            // Background and spinner tint come from app colour resources, and the same colour is
            // used for all four states of the tint list.
            container.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_eceded));
            progressBar = view.findViewById(R.id.loading_template_more);
            loadingText = view.findViewById(R.id.tv_footer_loading);
            int footerProgressColor = AppController.getColorCompat(R.color.fill_color_default);
            progressBar.setIndeterminateTintList(ColorPalette.createColorStateList(footerProgressColor, footerProgressColor,
                    footerProgressColor, footerProgressColor));
        }
    }

    /**
     * View types that onCreateViewHolder switches on; the footer is the last position.
     */
    static final int TYPE_ITEM = 1;
    static final int TYPE_FOOTER = 2;
    // Footer states: loading shows the progress bar, end shows the footer text unless the list fits the screen
    public static final int FOOTER_STATE_LOADING = 2;
    public static final int FOOTER_STATE_END = 4;
    public static final int FOOTER_STATE_STATIC = 3;
    /**
     * In updateFooter, DISAPPEAR hides the footer exactly as STATIC does.
     */
    public static final int FOOTER_STATE_DISAPPEAR = 1;
}
