/*
 * Shows one row per mark group, each row holding its own 8-column grid driven by an
 * InsertMarkAdapter. Because the view type equals the position, each row holder is created for
 * exactly one group and builds its grid adapter for that group. setSelections resubmits the rows
 * with refreshing set, so each row gets a Boolean payload and calls bindSelections on its grid
 * with the shared map. Grid taps reach the outside listener through adapterListener. A width
 * stored by setSelectedIndex sizes the image cells, and List payloads recompute a row's column
 * count.
 */
package app.ai.route;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.ScrollEnableGridLayoutManager;
import com.melnoro.mindmasterg.R;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.AsyncListDiffer;

import app.analytics3.AppController;
import app.marks.Mark;
import app.marks.MarkGroup;
import app.theme.ThemeColors;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkGroupAdapter extends RecyclerView.Adapter<MarkGroupAdapter.GroupViewHolder> {
    /**
     * The list last given to setGroups. setSelections resubmits this list, not the differ's.
     */
    public List<MarkGroup> groups;
    /**
     * Screen density, used to turn the dp cell sizes in updateColumns into pixels.
     */
    public float density;
    public SparseArray<List<Integer>> selections;
    public final RecyclerView recyclerView;
    public MarkGroupAdapter.GroupSelectionListener listener;
    public final AsyncListDiffer<MarkGroup> differ;
    public boolean refreshing = false;
    /**
     * Passes every grid's calls on to listener, which must be set before the first tap.
     */
    public final InsertMarkAdapter.MarkInsertListener adapterListener;
    /**
     * Holds the content width passed to setSelectedIndex. -1 means none was received, and binding
     * then skips cell sizing.
     */
    public int selectedIndex = -1;

    public DiffUtil.ItemCallback<MarkGroup> diffCallback = new DiffUtil.ItemCallback<MarkGroup>() {
        @Override
        public boolean areContentsTheSame(MarkGroup oldItem, MarkGroup newItem) {
            // Groups match only when they have the same mark count and the same resource files in
            // order. During a refresh they never match.
            if (oldItem.getMarks().size() != newItem.getMarks().size()) {
                return false;
            } else {
                for (int i = 0; i < oldItem.getMarks().size(); ++i) {
                    if (!oldItem.getMarks().get(i).getResourceFile().equals(newItem.getMarks().get(i).getResourceFile())) {
                        return false;
                    }
                }

                return !MarkGroupAdapter.this.refreshing;
            }
        }

        @Override
        public boolean areItemsTheSame(MarkGroup oldItem, MarkGroup newItem) {
            // Rows are identified by group name.
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public Object getChangePayload(MarkGroup oldItem, MarkGroup newItem) {
            if (MarkGroupAdapter.this.refreshing) {
                // A true payload makes a refresh rebind only the nested selections.
                return true;
            } else {
                return super.getChangePayload(oldItem, newItem);
            }
        }
    };

    public MarkGroupAdapter(RecyclerView recyclerView, List<MarkGroup> groups) {
        this.groups = groups;
        this.recyclerView = recyclerView;
        this.differ = new AsyncListDiffer<>(this, this.diffCallback);
        this.adapterListener = new InsertMarkAdapter.MarkInsertListener() {
            @Override
            public void onInsert(String thumb, String key) {
                MarkGroupAdapter.this.listener.onInsert(thumb, key);
            }

            @Override
            public boolean canInsert() {
                return MarkGroupAdapter.this.listener.canInsert();
            }
        };
        this.density = DensityUtils.getDensity(recyclerView.getContext());
        this.selections = new SparseArray<>();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rootView = layoutInflater.inflate(R.layout.item_group_list, parent, false);
        // viewType is the group's position, so the holder builds its grid for that group.
        GroupViewHolder holder = new GroupViewHolder(rootView, this.getGroups().get(viewType));
        // viewType equals the group position, which the holder's own layout position is not yet.
        ((InsertMarkAdapter) GroupViewHolder.getListView(holder).getAdapter()).bindSelections(this.selections, viewType);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a row holder is never reused for a different
        // group.
        return position;
    }

    public final List<MarkGroup> getGroups() {
        return this.differ.getCurrentList();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        GroupViewHolder.getNameView(holder).setText(this.getGroups().get(position).getDisplay());
        GroupViewHolder.getNameView(holder).setTextColor(AppController.getColorCompat(
                ThemeColors.isDarkModeActive() ? R.color.fill_color_eef0f2 : R.color.fill_color_333333
        ));
        // Only the last row gets bottom padding. The check uses the size of groups, not the
        // differ's list.
        GroupViewHolder.getListView(holder).setPadding(0, 0, 0, holder.getLayoutPosition() == this.groups.size() - 1 ? (int) AppController.getDimensionPx(R.dimen.width_size_default_24) : 0);
        InsertMarkAdapter adapter = (InsertMarkAdapter) GroupViewHolder.getListView(holder).getAdapter();
        // Grids are sized only after a width has arrived.
        if (adapter != null && this.selectedIndex > -1) {
            adapter.setItemSize(this.selectedIndex);
        }

    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Rebinding every row passes the new width to every grid.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (payloads.get(0) instanceof Boolean) {
            // The grid re-reads the shared map for this row's position.
            RecyclerView listView = GroupViewHolder.getListView(holder);
            if (listView.getAdapter() != null) {
                ((InsertMarkAdapter) listView.getAdapter()).bindSelections(this.selections, position);
            }
        } else if (payloads.get(0) instanceof Integer) {
            // The Integer is passed on to the grid, where every cell restyles for the theme.
            int state = (Integer) payloads.get(0);
            RecyclerView listView = GroupViewHolder.getListView(holder);
            if (listView.getAdapter() != null) {
                ((InsertMarkAdapter) listView.getAdapter()).notifySelectionChanged(state);
            }
        } else if (payloads.get(0) instanceof List) {
            // The first element must be 0, and the second is the content width used for the column
            // count.
            List<Integer> sizes = (List<Integer>) payloads.get(0);
            if (sizes.get(0) == 0) {
                holder.updateColumns(sizes.get(1));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.getGroups().size();
    }

    public void setGroups(List<MarkGroup> groups) {
        this.groups = groups;
        // A copy is submitted, so the differ's list is not the one the caller passed in.
        this.differ.submitList(new ArrayList<>(groups));
    }

    public void setSelections(SparseArray<List<Integer>> selections) {
        this.selections = selections;
        // refreshing stays true until the diff commits, making every row report as changed with a
        // true payload.
        this.refreshing = true;
        this.differ.submitList(new ArrayList<>(this.groups), this::clearRefreshing);
    }

    private void clearRefreshing() {
        this.refreshing = false;
    }

    public void setListener(MarkGroupAdapter.GroupSelectionListener listener) {
        this.listener = listener;
    }

    public interface GroupSelectionListener {

        void onInsert(String thumb, String key);

        boolean canInsert();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public RecyclerView listView;
        public final ScrollEnableGridLayoutManager layoutManager;

        public GroupViewHolder(View itemView, MarkGroup group) {
            super(itemView);
            this.listView = itemView.findViewById(R.id.recyclerview_list);
            this.nameView = itemView.findViewById(R.id.tv_group_name);
            // The grid uses 8 spans and cannot scroll, so scrolling is left to the outer list.
            this.layoutManager = new ScrollEnableGridLayoutManager(itemView.getContext(), 8);
            this.layoutManager.setScrollEnabled(false);
            this.listView.setLayoutManager(this.layoutManager);
            // The position passed here is replaced when onCreateViewHolder calls bindSelections
            // with the view type.
            InsertMarkAdapter adapter = new InsertMarkAdapter(group, MarkGroupAdapter.this.selections, this.getLayoutPosition());
            adapter.setListener(MarkGroupAdapter.this.adapterListener);
            this.listView.setAdapter(adapter);
        }

        public static RecyclerView getListView(MarkGroupAdapter.GroupViewHolder holder) {
            return holder.listView;
        }

        // Fit as many columns as the width allows; text marks get wider cells
        public void updateColumns(int contentWidth) {
            // The width is capped at the outer list's measured width. getItemViewType gives the
            // group position.
            int width = Math.min(MarkGroupAdapter.this.recyclerView.getMeasuredWidth(), contentWidth);
            int textItemSize = (int) (MarkGroupAdapter.this.density * 80.0F);
            int imageItemSize = (int) (MarkGroupAdapter.this.density * 36.0F);
            int itemSize = MarkGroupAdapter.this.getGroups().get(this.getItemViewType()).isTextSet() ? textItemSize : imageItemSize;
            // Example at density 2 with a width of 1000: text cells are 160, so (1000 - 16) / 176
            // = 5 columns. Image cells are 72, so 984 / 88 = 11 columns.
            int columnCount = (width - 16) / (itemSize + 16);
            this.layoutManager.setSpanCount(columnCount);
        }

        public static TextView getNameView(MarkGroupAdapter.GroupViewHolder holder) {
            return holder.nameView;
        }
    }
}
