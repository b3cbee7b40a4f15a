/*
 * Binds point-history records to rows that show a description, a date, the change in points and
 * the AI points. setItems replaces the whole list and redraws every row.
 */
package app.checkin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.task.PointDetailData;
import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.List;

public class PointDetailAdapter extends RecyclerView.Adapter<PointDetailAdapter.ViewHolder> {

    /**
     * The adapter's own copy, filled only by setItems.
     */
    public final List<PointDetailData> items = new ArrayList<>();

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public PointDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_detail, parent, false);
        return new PointDetailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PointDetailAdapter.ViewHolder holder, int position) {
        PointDetailData item = items.get(position);
        holder.titleText.setText(item.getDescription());
        holder.dateText.setText(item.getCreate_at());
        // All three views are reset to visible first because holders are reused, and an earlier
        // row may have hidden them.
        holder.divider.setVisibility(View.VISIBLE);
        holder.valueText.setVisibility(View.VISIBLE);
        holder.aiText.setVisibility(View.VISIBLE);
        // Either value being zero hides the divider, so it shows only when both are nonzero.
        // Positive values get a plus sign and negatives keep their minus: 5 becomes "+5积分" and -3
        // becomes "-3积分".
        if (item.getValue() == 0) {
            holder.valueText.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.valueText.setText((item.getValue() > 0 ? "+" : "") + item.getValue() + "积分");
        }
        if (item.getAi_point() == 0) {
            holder.aiText.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.aiText.setText("+" + item.getAi_point() + "点AI");
        }
        // Only the last row, at position size-1, hides its bottom divider.
        if (position >= items.size() - 1) {
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the contents are copied in,
     * so later edits to the caller's list do not reach the adapter, and notifyDataSetChanged
     * rebinds every row.
     */
    public void setItems(List<PointDetailData> append) {
        if (append != null) {
            items.clear();
            items.addAll(append);
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView dateText;
        public TextView valueText;
        public TextView aiText;
        public View divider;
        public View bottomDivider;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_point_detail_title);
            dateText = itemView.findViewById(R.id.tv_point_date);
            valueText = itemView.findViewById(R.id.tv_point_detail_num);
            aiText = itemView.findViewById(R.id.tv_ai_num);
            divider = itemView.findViewById(R.id.divider);
            bottomDivider = itemView.findViewById(R.id.bottom_divider);
        }
    }

}
