/*
 * Lists tag strings in a RecyclerView, colouring every occurrence of the current keyword, and
 * reports taps with the row's text. Items are copied into the adapter's own list, so updateItems
 * replaces the contents and rebinds every row. setSelected switches the text colour between two
 * shades and pushes the new flag to bound rows as a payload, so only their colour is rebound.
 */
package app.publish.cloud;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class TagFilterAdapter extends RecyclerView.Adapter<TagFilterAdapter.TagViewHolder> {

    public interface OnTagClickListener {
        void onTagClick(View view,String text);
    }

    /**
     * Owned copy of the data; the constructor and updateItems both copy into it rather than keep
     * the caller's list.
     */
    public final List<String> items = new ArrayList<>();
    public String keyword;
    /**
     * Chooses the text colour: bdbdbd when true, 333333 when false.
     */
    public boolean selected;
    public final OnTagClickListener clickListener;

    public TagFilterAdapter(List<String> data,OnTagClickListener clickListener) {
        items.addAll(data);
        this.clickListener = clickListener;
    }

    /**
     * The keyword stays in effect for later binds until the next call.
     */
    public void updateItems(String keyword,List<String> data) {
        this.keyword = keyword;
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dropdown_item, parent, false);
        return new TagViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        String text = items.get(position);
        SpannableString spanContent = new SpannableString(text);
        int color = AppController.getColorCompat(R.color.fill_color_default);
        int size = (int) holder.textView.getTextSize();
        int index_start = 0; // 存储截取字符串的索引
        // A null or empty keyword skips highlighting; the length check also ends the loop after a
        // match at the very end.
        while (!TextUtils.isEmpty(keyword) && (index_start < spanContent.length())) {
            index_start = spanContent.toString().indexOf(keyword, index_start);
            int index_end = 0;
            if (index_start > -1) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                index_end = index_start + keyword.length();
                spanContent.setSpan(colorSpan, index_start, index_end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The size span uses the view's own current text size, so matches change colour
                // but keep the same size.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size);
                spanContent.setSpan(absoluteSizeSpan, index_start, index_end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                index_start = index_end;
            } else {
                break;
            }
        }
        holder.textView.setText(spanContent);
        holder.textView.setTextColor(AppController.getColorCompat(selected ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        if (payloads.get(0) instanceof Boolean) {
            boolean b = (boolean) payloads.get(0);
            holder.textView.setTextColor(AppController.getColorCompat(b ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));;
        }
    }

    /**
     * Passes the flag as the payload, so bound rows take the partial-bind path rather than a full
     * rebind.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyItemRangeChanged(0, getItemCount(), selected);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TagViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_simple_item);
            // Set once per holder. It reports the shown text as a plain string, which equals the
            // bound item.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    clickListener.onTagClick(v,textView.getText().toString());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
