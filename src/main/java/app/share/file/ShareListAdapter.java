/*
 * Binds TopicSummary items to share-list rows and tracks one selected row by its position. In each
 * title every occurrence of the search keyword is coloured and enlarged; each row also shows an
 * expiry text and two counts. Clicks and long clicks change selectedPosition, redraw the list and
 * pass the new position to the ItemClickListener, with -1 meaning no selection. While any row is
 * selected the count columns are hidden on all rows; clearSelection undoes this through the
 * payload bind, which expects a Boolean as its first payload.
 */
package app.share.file;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.convert.dialog.FooterAdapter;
import app.mindmap.model.TopicSummary;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ShareListAdapter extends FooterAdapter<ShareListAdapter.ViewHolder> {

    /**
     * Index into items of the selected row, or -1 for none. It is a position, so it is not
     * adjusted when items change.
     */
    public int selectedPosition = -1;
    public String keyword = "";
    /**
     * Receives selectedPosition whenever a click handler redraws the list; it may be null.
     */
    public final ItemClickListener listener;
    public List<TopicSummary> items = new ArrayList<>();
    /**
     * When false, a click cannot start or clear a selection but can move an existing one; a long
     * click can still select.
     */
    public boolean selectionEnabled;

    public ShareListAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新数据
     *
     * @param recoveryPosition 是否恢复选中位置
     */
    public void refreshSelection(boolean recoveryPosition) {
        // With recovery on, the old index is kept even if the new data puts a different item at
        // that position.
        if (!recoveryPosition) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * 获取当前选中的数据，没有选中时返回 null
     */
    public TopicSummary getSelectedItem() {
        int size = items.size();
        int position = selectedPosition;
        // Bounds check: with 3 items, a selectedPosition of 5 or -1 gives null.
        if (size > position && position > -1) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void bindContentViewHolder(ViewHolder holder, int position) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Only the first row gets the top margin. Later rows reset it to 0 because recycled views
        // keep their earlier layout params.
        if (position == 0) {
            layoutParams.topMargin = (int) holder.itemView.getContext().getResources()
                    .getDimension(R.dimen.width_size_default_12);
        } else {
            layoutParams.topMargin = 0;
        }
        String str = items.get(position).getTitle();
        if (TextUtils.isEmpty(str)) {
            str = "";
        } else {
            // The title's bytes in the platform default charset are decoded again as UTF-8. On
            // Android the default is UTF-8, so the text comes out unchanged.
            str = new String(str.getBytes(), StandardCharsets.UTF_8);
        }
        SpannableString builder = new SpannableString(str);
        int index = 0;
        // An empty keyword skips highlighting. For the title "abab" and keyword "ab", the search
        // finds 0, then 2 after advancing by 2, then -1 and stops, giving spans 0–2 and 2–4.
        while (!TextUtils.isEmpty(keyword)) {
            // 根据搜索的名称，找出要高亮的部分
            index = builder.toString().indexOf(keyword, index);
            if (index > -1) {
                builder.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources().
                                getColor(R.color.fill_color_default)), index, index + keyword.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The size 16 is in dip because the second argument is true.
                builder.setSpan(new AbsoluteSizeSpan(16, true), index, index + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // 继续搜索剩余的文本，防止重复
                index += keyword.length();
            } else {
                break;
            }
        }
        holder.nameView.setText(builder);
        // 过期时间
        holder.expiredSpaceView.setText(items.get(position).getDisplayTime());
        String statString = holder.itemView.getContext().getString(R.string.item_share_view_num);
        // Counts below 999 show as numbers, so 42 shows "42"; 999 or more shows the
        // item_share_view_num string instead.
        statString = items.get(position).getTotal() < 999 ? String.valueOf(items.get(position).getTotal()) : statString;
        holder.viewNumView.setText(statString);
        // The second count column uses the same string resource and the same threshold.
        statString = holder.itemView.getContext().getString(R.string.item_share_view_num);
        statString = items.get(position).getCount() < 999 ? String.valueOf(items.get(position).getCount()) : statString;
        holder.yesNumView.setText(statString);
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_f4f8f7));
            holder.flagsIcon.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
            holder.flagsIcon.setVisibility(View.GONE);
        }

        // The count columns are hidden on every row, not only the selected one, while any
        // selection exists.
        holder.viewNumLayout.setVisibility(selectedPosition > -1 ? View.GONE : View.VISIBLE);
        holder.yesNumLayout.setVisibility(selectedPosition > -1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindContentViewHolderWithPayloads(ViewHolder holder, int position, List<Object> payloads) {
        // The first payload must be a Boolean: true draws the selected look with the counts
        // hidden, and false draws the plain look with the counts shown. Within this class only
        // clearSelection supplies a payload, and it passes false.
        if ((boolean) payloads.get(0)) {
            holder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_f4f8f7));
            holder.flagsIcon.setVisibility(View.VISIBLE);
            holder.viewNumLayout.setVisibility(View.GONE);
            holder.yesNumLayout.setVisibility(View.GONE);
        } else {
            holder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
            holder.flagsIcon.setVisibility(View.GONE);
            holder.viewNumLayout.setVisibility(View.VISIBLE);
            holder.yesNumLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_share_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 清除选择项位置
     */
    public void clearSelection() {
        // Redraws every row through the payload path, without a full rebind: a selection hides the
        // count columns on every row, not only on the selected one.
        if (selectedPosition != -1) {
            notifyItemRangeChanged(0, getContentCount(), false);
        }
        selectedPosition = -1;
    }

    /**
     * 设置点击是否可以切换选中状态
     *
     * @param selectable 是否可切换
     */
    public void setSelectionEnabled(boolean selectable) {
        selectionEnabled = selectable;
    }

    /**
     * 设置数据列表
     *
     * @param list 数据
     */
    public void setItems(List<TopicSummary> list) {
        // The else branch copies into the existing list, so the adapter does not keep the caller's
        // list object. Nothing is redrawn here, so refreshSelection is needed afterwards.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            this.items.clear();
            this.items.addAll(list);
        }
    }

    /**
     * 设置搜索的关键字
     */
    public void setKeyword(String keyword) {
        // The keyword is used at the next bind, so the list must be refreshed for the highlights
        // to change. TextUtils.isEmpty treats a null keyword as empty.
        this.keyword = keyword;
    }

    @Override
    public int getContentCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, expiredSpaceView, viewNumView, yesNumView;
        public LinearLayout yesNumLayout, viewNumLayout;
        public AppCompatImageView flagsIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            yesNumLayout = itemView.findViewById(R.id.item_share_ll_yes_num);
            nameView = itemView.findViewById(R.id.item_share_file_name);
            expiredSpaceView = itemView.findViewById(R.id.item_share_file_expired_space);
            viewNumView = itemView.findViewById(R.id.item_share_file_view_num);
            yesNumView = itemView.findViewById(R.id.item_share_file_yes_num);
            flagsIcon = itemView.findViewById(R.id.iv_cloud_file_ope_flags);
            viewNumLayout = itemView.findViewById(R.id.item_share_ll_view_num);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    boolean alreadySelected = selectedPosition == getLayoutPosition();
                    // With selection disabled, a click does nothing when no row or this same row
                    // is selected, though the click is still tracked. If another row is selected,
                    // the click moves the selection here.
                    if (!selectionEnabled && (selectedPosition == -1 || alreadySelected)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // With selection enabled, clicking the selected row clears the selection, so
                    // the listener then gets -1.
                    if (selectionEnabled && alreadySelected) {
                        // 取消选中状态
                        selectedPosition = -1;
                    } else {
                        // 改为选中状态
                        selectedPosition = getLayoutPosition();
                    }
                    // A full redraw, so the old row, the new row and every row's count columns all
                    // update.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(selectedPosition);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean alreadySelected = selectedPosition == getLayoutPosition();
                    // When selection is enabled, a long press toggles the row just like a click.
                    // When it is disabled, a long press selects this row, or returns with no
                    // change if the row is already selected.
                    if (selectionEnabled) {
                        selectedPosition = alreadySelected ? -1 : getLayoutPosition();
                    } else {
                        if (alreadySelected) {
                            return true;
                        }
                        selectedPosition = getLayoutPosition();
                    }
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(selectedPosition);
                    }
                    // Returning true consumes the long press, so Android does not also deliver a
                    // click.
                    return true;
                }
            });
        }
    }
}
