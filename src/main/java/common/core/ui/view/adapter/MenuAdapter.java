/*
 * Inflates one menu item view per MapTypeItem and fills in its icon and title. A tap passes the
 * row's position to the CreateFileListener, if one is set, and then reports the click to the
 * auto-tracking helper. The listener is kept in a field that can be swapped at any time, and each
 * click reads it again.
 */
package common.core.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.melnoro.mindmaster.view.custom_view.FloatingNavigationView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import common.core.data.model.MapTypeItem;

import java.util.List;

/**
 * Grid of the map types in FloatingNavigationView's new-file menu. A tap reports the item's
 * position to the create-file listener.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    public final Context context;
    public final List<MapTypeItem> items;
    /**
     * May be null; taps are then only reported to the tracking helper.
     */
    public FloatingNavigationView.CreateFileListener createFileListener;

    public MenuAdapter(Context context, List<MapTypeItem> items) {
        this.context = context;
        this.items = items;
    }

    public FloatingNavigationView.CreateFileListener getCreateFileListener() {
        return createFileListener;
    }

    public void setCreateFileListener(FloatingNavigationView.CreateFileListener createFileListener) {
        this.createFileListener = createFileListener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty grid instead of throwing.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent lets the layout params from the XML apply; attachToRoot is false
        // because RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MapTypeItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(v -> {
            if (createFileListener != null) {
                // The position is read at tap time, not taken from the bind, so it stays correct
                // after rows move; it can be RecyclerView.NO_POSITION (-1) when the row is being
                // removed, and it is passed on unchecked.
                createFileListener.onItemSelected(holder.getAdapterPosition());
            }
            // Runs after the listener, so the click is reported even when no listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The child views are looked up once per holder, so binding a row does not search the
            // view tree again.
            icon = itemView.findViewById(R.id.iv_menu_item);
            title = itemView.findViewById(R.id.tv_menu_item);
        }
    }
}
