/*
 * Shows one group's tags, each a JSON object with "lv2name" as label and "lv2id" as key, in one of
 * two modes. In edit mode, a tap adds or removes a SortableName (its order set to the tag's lv2id)
 * in the shared selectedTags list and marks the cell selected. Otherwise, a touch listener gives
 * press feedback and a tap hands the tag's JSON object to the OnTagSelectListener. TagGroupAdapter
 * sets editMode and the listener right after construction.
 */
package app.community.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.mindmap.model.SortableName;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class TagItemAdapter extends RecyclerView.Adapter<TagItemAdapter.ItemHolder> {
    public JSONArray tags;
    public Context context;
    /**
     * This is the caller's list, changed in place by taps in edit mode; selection is matched by
     * getOrder() against lv2id, not by name.
     */
    public List<SortableName> selectedTags;
    public OnTagSelectListener listener;

    //标签编辑模式
    public boolean editMode;

    public TagItemAdapter(Context context, JSONArray tags, List<SortableName> selectedTags) {
        this.context = context;
        this.selectedTags = selectedTags;
        this.tags = tags;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setListener(OnTagSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int i) {
        holder.textView.setText(tags.getJSONObject(i).getString("lv2name"));
        if (editMode) {
            boolean isSelected = false;
            // Linear scan for a selected entry with the same id; for example, a list holding an
            // entry with order 12 marks the tag whose lv2id is 12 as selected. In edit mode, every
            // tag object therefore needs an "lv2id" value.
            for (int index = 0; index < selectedTags.size(); index++) {
                if (selectedTags.get(index).getOrder() == tags.getJSONObject(i).getInteger("lv2id").intValue()) {
                    isSelected = true;
                    break;
                }
            }
            holder.textView.setSelected(isSelected);
            holder.textView.setBackgroundResource(R.drawable.bg_community_edit_tag_selector);
            // Selected cells use the fill colour for text, others the default text colour.
            holder.textView.setTextColor(isSelected ? holder.textView.getContext().getResources().getColor(R.color.fill_color_default) : holder.textView.getContext().getResources().getColor(R.color.text_color_default));
        } else {
            holder.textView.setBackgroundResource(R.drawable.bg_community_tag_selector);
            // Returning false leaves the event unconsumed, so the click listener below still
            // fires; ACTION_UP and ACTION_CANCEL restore the normal look.
            holder.textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.textView.setTextColor(holder.textView.getContext().getResources().getColor(R.color.fill_color_default));
                            holder.textView.setBackgroundResource(R.drawable.bg_tag_selected);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            holder.textView.setTextColor(holder.textView.getContext().getResources().getColor(R.color.text_color_default));
                            holder.textView.setBackgroundResource(R.drawable.bg_tag_normal);
                            break;
                    }
                    return false;
                }
            });
        }

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The list is searched again at tap time, so changes made by another group's
                // adapter to the shared list are seen.
                if (editMode) {
                    boolean isSelected = false;
                    int selectedPosition = -1;
                    for (int index = 0; index < selectedTags.size(); index++) {
                        if (selectedTags.get(index).getOrder() == tags.getJSONObject(i).getInteger("lv2id").intValue()) {
                            selectedPosition = index;
                            break;
                        }
                    }
                    if (selectedPosition > -1) {
                        // Removes only the first match, so an id listed twice would need two taps
                        // to clear.
                        selectedTags.remove(selectedPosition);
                        isSelected = false;
                        holder.textView.setSelected(isSelected);
                        holder.textView.setTextColor(holder.textView.getContext().getResources().getColor(R.color.text_color_default));
                    } else {
                        // The new entry carries lv2name as name and lv2id as order, the pair that
                        // bind later matches against.
                        SortableName name = new SortableName();
                        name.setName(tags.getJSONObject(i).getString("lv2name"));
                        name.setOrder(tags.getJSONObject(i).getInteger("lv2id"));
                        selectedTags.add(name);
                        isSelected = true;
                        holder.textView.setSelected(isSelected);
                        holder.textView.setTextColor(holder.textView.getContext().getResources().getColor(R.color.fill_color_default));
                    }
                } else {
                    // Rebinds this cell and passes the tag's JSON object on; listener must be set,
                    // which TagGroupAdapter does for every item adapter it creates.
                    notifyItemChanged(i);
                    listener.onTagSelect(tags.getJSONObject(i));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tag_lv2, viewGroup, false);
        return new ItemHolder(view);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public ItemHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_tag_lv2);
        }
    }

    public interface OnTagSelectListener {
        void onTagSelect(JSONObject tag);
    }
}
