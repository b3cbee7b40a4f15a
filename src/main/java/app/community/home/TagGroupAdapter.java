/*
 * Lists tag groups from a JSON array. Each row shows the group's "lv1name" title above a
 * non-scrolling grid of its "lv2" tags, driven by a TagItemAdapter. Every group's item adapter
 * receives the same selectedTags list and editMode value. Tag taps outside edit mode travel from
 * the item adapter through tagListener to the OnTagClickListener set here.
 */
package app.community.home;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.util.DensityUtils;
import app.util.ScreenUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.custom_view.ScrollEnableGridLayoutManager;
import com.melnoro.mindmasterg.R;

import java.lang.ref.WeakReference;
import java.util.List;

import app.mindmap.model.SortableName;

public class TagGroupAdapter extends RecyclerView.Adapter<TagGroupAdapter.GroupHolder> {
    public JSONArray groups;
    public Context context;
    /**
     * Shared by reference with every TagItemAdapter, which adds and removes entries in edit mode,
     * so the caller's list reflects the current selection.
     */
    public List<SortableName> selectedTags;
    public OnTagClickListener listener;

    public TagItemAdapter.OnTagSelectListener tagListener;
    //标签编辑模式
    public boolean editMode;

    public TagGroupAdapter(Context context, JSONArray groups, List<SortableName> tags) {
        this.context = context;
        this.groups = groups;
        this.selectedTags = tags;
        // Forwards to listener at tap time, so setListener must run before any tag is tapped
        // outside edit mode.
        tagListener = new TagItemAdapter.OnTagSelectListener() {
            @Override
            public void onTagSelect(JSONObject object) {
                listener.onTagClick(object);
            }
        };
    }

    public void setListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * Triggers no refresh; the new list reaches only groups bound afterwards.
     */
    public void setSelectedTags(List<SortableName> tags) {
        this.selectedTags = tags;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int i) {
        // A new grid layout manager and item adapter are made on every bind, so a rebound row
        // picks up the current editMode and selectedTags.
        JSONObject group = groups.getJSONObject(i);
        holder.titleView.setText(group.getString("lv1name"));
        RecyclerView recyclerView = holder.recyclerView;
        WeakReference<Context> contextWeak;
        // The holder's context is preferred, falling back to the application context; it is used
        // only for density and screen width.
        if (holder.recyclerView.getContext() != null) {
            contextWeak = new WeakReference<>(holder.recyclerView.getContext());
        } else {
            contextWeak = new WeakReference<>(AppController.getApplication());
        }
        float density = DensityUtils.getDensity(contextWeak.get());
        int width = ScreenUtils.getScreenWidth(contextWeak.get()) - 40;
        int columnWidth = 80;
        int spaceWidth = 40;
        // Column count is the usable width divided by one column plus its gap. With density 3 and
        // a 1080-pixel screen that is 1040 / (240 + 40) = 3 columns, with the remainder discarded.
        int columnCount = width / ((int) (columnWidth * density) + spaceWidth);
        ScrollEnableGridLayoutManager gridLayoutManager = new ScrollEnableGridLayoutManager(context, columnCount);
        gridLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        TagItemAdapter tagAdapter = new TagItemAdapter(context, group.getJSONArray("lv2"), selectedTags);
        tagAdapter.setEditMode(editMode);
        tagAdapter.setListener(tagListener);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(tagAdapter);
        // a holder can be bound again, so the spacing is added only once
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new TagGroupAdapter.SpacingDecoration(new int[]{9 * 2, 14 * 2, 9 * 2, 10 * 2}));
        }
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tag_lv1, viewGroup, false);
        return new GroupHolder(view);
    }

    /**
     * Like setSelectedTags, this triggers no refresh; groups use the new value from their next
     * bind.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setData(JSONArray groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        public int[] dimens;

        public SpacingDecoration(int[] dimens) {
            this.dimens = dimens;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each tag cell gets the same left, top and right offsets, in pixels, taken from the
            // array's first three values.
            int left = dimens[0];
            int top = dimens[1];
            int right = dimens[2];
            outRect.left = left;
            outRect.top = top;
            outRect.right = right;
        }
    }

    public class GroupHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView titleView;

        public GroupHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycleview_tag_list);
            titleView = itemView.findViewById(R.id.tv_tag_name);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(JSONObject object);
    }
}
