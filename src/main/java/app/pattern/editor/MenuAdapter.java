/*
 * Binds MenuItem objects into RecyclerView rows: each row inflates layout_menu_item, and its
 * holder shows the item's icon and title. setItems keeps the caller's list by reference and
 * signals a full data change, so later edits to that list appear on the next rebind.
 */
package app.pattern.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import app.livedata.LiveDataBus;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    public List<MenuItem> items;

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        if (items != null) return items.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        // Binding is skipped when the list has shrunk below this position, and the holder keeps
        // showing whatever it showed before.
        if (items != null && items.size() > position) {
            holder.bind(items.get(position));
        }
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_menu_item, parent, false));
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView icon;
        public TextView label;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_menu_item);
            label = itemView.findViewById(R.id.tv_menu_item);
        }

        public void bind(MenuItem item) {
            icon.setImageResource(item.getIconRes());
            label.setText(item.getTitle());
            // The listener is replaced on each bind, so a recycled holder invokes only its current
            // item. Any exception from the item's handler, including a NullPointerException for a
            // null handler, is posted on the bus_key_exception channel and printed, and the click
            // is tracked afterwards either way.
            itemView.setOnClickListener(v -> {
                try {
                    item.getOnClick().onClick(v);
                } catch (Exception e) {
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(e);
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }
}
