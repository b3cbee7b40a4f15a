/*
 * Serves as the base adapter for icon grids. It inflates one shared item layout, and subclasses
 * supply the icon content and the selected position through bindItem and getSelectedPosition. It
 * applies the common enabled, dark-mode and selection styling itself. Partial updates use
 * payloads: a Boolean sets only the selected state, and an Integer reapplies only the background
 * and tint. This lets setDarkMode and notifyItemSelection refresh rows without rebinding their
 * icons.
 */
package app.color.background;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import app.theme.ThemeColors;

import java.util.List;

public abstract class SelectionAdapter<VH extends IconViewHolder> extends RecyclerView.Adapter<VH> {

    public boolean isDarkMode = false;
    /**
     * When false, icons get a fixed gray tint and their selected state is left untouched.
     */
    public boolean enabled = true;
    /**
     * When false, the background and tint are left to the subclass.
     */
    public boolean showEffect = true;

    public abstract VH createViewHolder(View view);

    @NonNull
    @Override
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_set_selection, parent, false));
    }

    /**
     * Only stores the flag; rows already bound change only after the caller notifies the adapter.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDarkMode(boolean isDark) {
        // Calls are ignored while dark mode is disabled, so no rows are refreshed.
        if(!ThemeColors.isDarkModeEnabled()){
            return;
        }
        this.isDarkMode = isDark;
        // Integer payload: refresh only background and tint
        notifyItemRangeChanged(0, getItemCount(), 1);
    }

    /**
     * Only the old row is notified, and the Boolean payload becomes its selected state, so the
     * passed value decides whether that row ends up selected. A position of -1 means nothing was
     * selected and is skipped.
     */
    public void notifyItemSelection(int oldPosition, boolean fromUser) {
        if (oldPosition > -1) {
            notifyItemChanged(oldPosition, fromUser);
        }
    }

    public abstract <IV extends AppCompatImageView> void bindItem(IV iv, final int position);

    public abstract int getSelectedPosition();

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        bindItem(holder.iconView, position);
        if (enabled) {
            if (showEffect) {
                holder.iconView.setBackgroundResource(isDarkMode ? R.drawable.selector_shape_effect_dark : R.drawable.selector_shape_effect);
                holder.iconView.setColorFilter(isDarkMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
            }
            // A row is selected when its position equals the one the subclass reports.
            holder.iconView.setSelected(position == getSelectedPosition());
        } else {
            holder.iconView.setColorFilter(Color.parseColor("#bababa"));
        }
        holder.iconView.setEnabled(enabled);
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Every payload is applied in order, because several pending notifications for one row
            // can arrive together.
            for (Object payload : payloads) {
                if (payload instanceof Boolean) {
                    holder.iconView.setSelected((Boolean) payload);
                } else if (payload instanceof Integer) {
                    if (enabled) {
                        if (showEffect) {
                            holder.iconView.setBackgroundResource(isDarkMode ? R.drawable.selector_shape_effect_dark : R.drawable.selector_shape_effect);
                            holder.iconView.setColorFilter(isDarkMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
                        }
                    } else {
                        holder.iconView.setColorFilter(Color.parseColor("#bababa"));
                    }
                }
            }
        }
    }
}
