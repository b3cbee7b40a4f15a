/*
 * Shows mark groups as rows, each with a group name and a nested grid of marks run by an
 * InsertMarkAdapter. The rows come from an AsyncListDiffer, and the view type equals the position,
 * so each holder is built for the group at that index and sizes its grid columns from the recycler
 * width. Selection state is a SparseArray from group index to selected mark positions.
 * setMarkPositions resubmits the same groups while the updating flag makes the diff report every
 * row as changed with a Boolean payload, so only selections are redrawn. Other payloads carry a
 * theme flag or a width for recalculating columns. Mark taps are logged to analytics, then
 * forwarded to the Listener.
 */
package app.color.background;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.ScrollEnableGridLayoutManager;
import com.melnoro.mindmasterg.R;

import app.analytics.Analytics;
import app.marks.MarkGroup;
import app.theme.ThemeColors;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkGroupAdapter extends RecyclerView.Adapter<MarkGroupAdapter.GroupViewHolder> {
    /**
     * Holds one group row; the grid's column count is fixed from the recycler width when the
     * holder is built and can be recomputed later by updateSpanCount.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        RecyclerView groupRecycler;
        final ScrollEnableGridLayoutManager layoutManager;
        TextView groupName;

        public GroupViewHolder(View itemView, MarkGroup group) {
            super(itemView);
            groupRecycler = itemView.findViewById(R.id.recyclerview_list);
            groupName = itemView.findViewById(R.id.tv_group_name);
            // Column math, e.g. density 2: an icon item is 72px, plus a 16px gap needs 88px per
            // column, so a 1000px width gives (1000 - 16) / 88 = 10 columns by integer division.
            // Text sets use 80dp items; the 16px gap is not scaled by density.
            int itemPx = (int) (36 * density);
            if (group.isTextSet()) {
                itemPx = (int) (80 * density);
            }
            int spanCount = (recyclerView.getMeasuredWidth() - 16) / (16 + itemPx);
            layoutManager = new ScrollEnableGridLayoutManager(itemView.getContext(), spanCount);
            layoutManager.setScrollEnabled(false);
            groupRecycler.setLayoutManager(layoutManager);
            InsertMarkAdapter adapter = new InsertMarkAdapter(group, markPositions, getLayoutPosition());
            adapter.setListener(itemListener);
            groupRecycler.setAdapter(adapter);
        }

        /**
         * Uses the smaller of the recycler's measured width and the given width, so a passed value
         * can only narrow the grid; the view type equals the position, so it picks this holder's
         * group.
         */
        public void updateSpanCount(int width) {
            int measuredWidth = Math.min(recyclerView.getMeasuredWidth(), width);
            int itemPx = (int) (36 * density);
            boolean isTextSet = getCurrentItems().get(getItemViewType()).isTextSet();
            if (isTextSet) {
                itemPx = (int) (80 * density);
            }
            int spanCount = (measuredWidth - 16) / (16 + itemPx);
            layoutManager.setSpanCount(spanCount);
        }
    }

    private final RecyclerView recyclerView;
    List<MarkGroup> groups;
    private final AsyncListDiffer<MarkGroup> differ;
    private float density;
    /**
     * Key is the group index in the current list, value the positions of the selected marks inside
     * that group.
     */
    private SparseArray<List<Integer>> markPositions;
    private Listener listener;
    /**
     * True from setMarkPositions until the differ commits that list, when resetUpdating clears it.
     */
    private boolean updating = false;
    private DiffUtil.ItemCallback<MarkGroup> diffCallback = new DiffUtil.ItemCallback<MarkGroup>() {
        @Override
        public boolean areItemsTheSame(@NonNull MarkGroup oldItem, @NonNull MarkGroup newItem) {
            // Groups are matched by name, so renaming a group is seen as a removal plus an
            // insertion.
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public boolean areContentsTheSame(@NonNull MarkGroup oldItem, @NonNull MarkGroup newItem) {
            // Contents match when both groups hold the same marks by resource file in the same
            // order; while updating, equal contents still return false so each row gets a change
            // call.
            if (oldItem.getMarks().size() != newItem.getMarks().size()) return false;
            for (int i = 0; i < oldItem.getMarks().size(); i++) {
                if (!oldItem.getMarks().get(i).getResourceFile().equals(
                        newItem.getMarks().get(i).getResourceFile()
                )) return false;
            }
            return !updating;
        }

        @Nullable
        @Override
        public Object getChangePayload(@NonNull MarkGroup oldItem, @NonNull MarkGroup newItem) {
            // The Boolean payload tells onBindViewHolder to refresh selections only instead of
            // rebinding the whole row.
            if (updating) return Boolean.TRUE;
            return super.getChangePayload(oldItem, newItem);
        }
    };

    /**
     * Bridges the nested grids to the outer Listener; setListener must be called before any tap or
     * selection check, since listener is used without a null check.
     */
    private final InsertMarkAdapter.OnMarkActionListener itemListener = new InsertMarkAdapter.OnMarkActionListener() {
        @Override
        public void onMarkSelected(String category, String keyName) {
            Analytics.trackEventPairNoContext("S_Add_Mark","S_Add_Mark",keyName);

            listener.onAddMark(category, keyName);
        }

        @Override
        public boolean isSelectionEnabled() {
            return listener.canEdit();
        }
    };

    /**
     * Returns the differ's list, which lags behind groups until a submitted diff has been applied.
     */
    public final List<MarkGroup> getCurrentItems(){
        return differ.getCurrentList();
    }

    public MarkGroupAdapter(RecyclerView recyclerView, List<MarkGroup> list) {
        this.groups = list;
        this.recyclerView = recyclerView;
        this.differ = new AsyncListDiffer<>(this, diffCallback);
        density = DensityUtils.getDensity(recyclerView.getContext());

        markPositions = new SparseArray<>();
    }

    /**
     * One view type per position keeps holders from being reused across groups, whose grids differ
     * in item size and adapter.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_list, parent, false);
        // The view type doubles as the index of the group the new holder is built for.
        return new GroupViewHolder(v, differ.getCurrentList().get(viewType));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        List<MarkGroup> items = differ.getCurrentList();
        holder.groupName.setText(items.get(position).getDisplay());
        InsertMarkAdapter markAdapter = (InsertMarkAdapter) holder.groupRecycler.getAdapter();
        if (markAdapter != null) {
            markAdapter.updateSelections(markPositions, position);
        }

        if (ThemeColors.isDarkModeEnabled()) {
            holder.groupName.setTextColor(ThemeColors.isDarkModeActive()? ThemeColors.colorDimGray : ThemeColors.colorDark);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is examined; empty payloads fall back to a full bind through the
        // two-argument method.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (payloads.get(0) instanceof Boolean) {
            RecyclerView recyclerView = holder.groupRecycler;
            if (recyclerView.getAdapter() != null) {
                InsertMarkAdapter adapter = (InsertMarkAdapter) recyclerView.getAdapter();
                adapter.updateSelections(markPositions, position);
            }
        } else if (payloads.get(0) instanceof Integer) {
            // Integer payloads come from notifyStateChanged: 1 picks the dark-mode text color, 0
            // the light one.
            int themeChanged = (Integer) payloads.get(0);
            holder.groupName.setTextColor(themeChanged == 1 ? ThemeColors.colorDimGray : ThemeColors.colorDark);
            RecyclerView recyclerView = holder.groupRecycler;
            if (recyclerView.getAdapter() != null) {
                InsertMarkAdapter adapter = (InsertMarkAdapter) recyclerView.getAdapter();
                adapter.refreshSelection(themeChanged);
            }
        } else if (payloads.get(0) instanceof List) {
            // List payloads come from notifyMarkChanged as [0, value]; the first element is always
            // 0 there, so every row recomputes its columns with the value as the width bound.
            List args = (List) payloads.get(0);
            int holderPos = (Integer) args.get(0);
            if (holderPos == 0) {
                holder.updateSpanCount((Integer) args.get(1));
            }
        }
    }

    public void setItems(List<MarkGroup> items) {
        this.groups = items;
        // Submitting a copy gives the differ a new list instance each time, since AsyncListDiffer
        // ignores a resubmit of the list it already holds.
        differ.submitList(new ArrayList<>(items));
    }

    public void setMarkPositions(SparseArray<List<Integer>> markPositions) {
        this.markPositions = markPositions;
        updating = true;
        // Resubmits the unchanged groups only to trigger per-row change calls; the commit callback
        // clears updating afterwards.
        differ.submitList(new ArrayList<>(groups), this::resetUpdating);
    }

    private void resetUpdating() {
        updating = false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sends the [0, markIndex] payload to every row; rows read markIndex as a width limit for
     * their grid.
     */
    public void notifyMarkChanged(int markIndex) {
        List<Object> list = new ArrayList<>();
        list.add(0);
        list.add(markIndex);
        notifyItemRangeChanged(0, getItemCount(), list);
    }

    public void notifyStateChanged(boolean isDarkMode) {
        notifyItemRangeChanged(0, getItemCount(), isDarkMode ? 1 : 0);
    }

    public interface Listener {
        void onAddMark(String category, String keyName);

        boolean canEdit();
    }
}
