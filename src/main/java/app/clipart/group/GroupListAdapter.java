/*
 * Adapter for the group list. Each row shows a group's name, an arrow and a nested five-column
 * grid that previews the group's first items. Groups arrive one at a time through addGroup as
 * ClipartViewModel posts them. Binding a row builds a fresh GroupDetailAdapter for the preview and
 * gives it this adapter's item listener and dark-mode flag. Tapping a preview item therefore goes
 * to the item listener, while tapping the name reports the group to groupClickListener.
 */
package app.clipart.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.analytics3.ValueCallback2;

import com.melnoro.mindmaster.view.custom_view.CustomGridLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder> {

    public List<ClipartGroup> groups = new ArrayList<>();
    public ValueCallback2<ClipartItem> itemClickListener;
    public ValueCallback2<ClipartGroup> groupClickListener;
    public boolean darkMode = false;

    public void setItemClickListener(ValueCallback2<ClipartItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebinds every row, which rebuilds each preview adapter with the new flag.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        notifyDataSetChanged();
    }

    public void setGroupClickListener(ValueCallback2<ClipartGroup> groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    /**
     * Null groups are ignored. Each group is appended at the end, in the order the view model
     * posts them, and only that new row is announced as inserted.
     */
    public void addGroup(ClipartGroup clipartGroup) {
        if (null != clipartGroup) {
            groups.add(clipartGroup);
            notifyItemInserted(groups.size() - 1);
        }
    }

    @Override
    public void onBindViewHolder(GroupViewHolder groupViewHolder, int position) {
        // Both bounds are checked before the list is read.
        if (position >= 0 && position < groups.size()) {
            ClipartGroup group = groups.get(position);
            groupViewHolder.bind(group);
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_list, parent, false));
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public AppCompatImageView arrowView;
        public RecyclerView detailList;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_group_name);
            arrowView = itemView.findViewById(R.id.iv_group_detail);
            detailList = itemView.findViewById(R.id.recyclerview_list);
        }

        public void bind(ClipartGroup group) {
            nameView.setText(group.getName());
            nameView.setOnClickListener(v -> onGroupClick(group, v));

            // A new preview adapter is made on every bind, so no preview state carries over when a
            // holder is reused for another group.
            GroupDetailAdapter groupDetailAdapter = new GroupDetailAdapter();
            groupDetailAdapter.setItemClickListener(itemClickListener);
            // getItems must not be null here. loadGroupSymbols sets the list before parsing, so
            // every posted group has one.
            int size = group.getItems().size();
            List<ClipartItem> list = group.getItems();
            // Only the first five items are previewed per group
            if (size > 5) {
                // subList is a view of the group's own list, so the previews are the same objects
                // shown in the detail grid and share their cached bitmaps. Their positions 0 to 4
                // stay below 8, so previews are never marked as locked.
                list = list.subList(0, 5);
            }
            groupDetailAdapter.setItems(list);

            detailList.setAdapter(groupDetailAdapter);
            detailList.setLayoutManager(new CustomGridLayoutManager(itemView.getContext(), 5));

            nameView.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_cccccc : R.color.fill_color_333333));

            arrowView.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_cccccc : R.color.fill_color_333333));

            groupDetailAdapter.setDarkMode(darkMode);
        }

        @SensorsDataInstrumented
        private void onGroupClick(ClipartGroup group, View v) {
            // A tap on the name is recorded by the analytics call even when no group listener is
            // set.
            if (null != groupClickListener) {
                groupClickListener.accept(group);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
