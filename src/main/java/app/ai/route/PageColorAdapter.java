/*
 * Feeds a grid of recent page background colors to a RecyclerView, where the first entry stands
 * for no color. The list is loaded from RecentColorCache under recentKey in two ways: updateColors
 * reloads it when the key changes, and selectColor pushes a tapped color into the cache and
 * reloads. The chosen color is remembered per key in selectedColors, so switching keys keeps each
 * key's own highlight. A tap calls selectColor and then the TextCallback, which gets an empty
 * string for the first cell and the chosen color otherwise.
 */
package app.ai.route;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.color.recent.RecentColorCache;
import app.color.recent.TextCallback;
import app.mindmap.layout.ColorUtils;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageColorAdapter extends RecyclerView.Adapter<PageColorAdapter.PageColorHolder> {
    public TextCallback listener;
    public int spanCount = 8;
    /**
     * Holds the selected color for each recent-list key. Binds read only the entry for the current
     * recentKey, so choices made under other keys survive a key switch.
     */
    public Map<String, String> selectedColors = new HashMap<>();
    /**
     * Cache key for the recent list. updateColors replaces it, and both selectColor and the binds
     * read it.
     */
    public String recentKey = "doc_recent_page_bg_color";
    public List<String> colors = new ArrayList<>();

    public PageColorAdapter(TextCallback l) {
        listener = l;
    }

    public void setListener(TextCallback l) {
        listener = l;
    }

    public void onColumnsChanged(int col) {
    }

    /**
     * Stores the choice under the current key. It then rebuilds colors from the list
     * RecentColorCache returns after pushing the color, passing spanCount along, and redraws every
     * cell. The null branch only matters if the public colors field was set to null from outside.
     */
    public void selectColor(String color) {
        selectedColors.put(recentKey, color);
        if (colors == null) {
            colors = new ArrayList<>();
        } else {
            colors.clear();
        }
        colors.addAll(RecentColorCache.pushRecentColor(recentKey, color, spanCount));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PageColorHolder holder, int position) {
        // the first entry stands for "no color"
        if (holder.getLayoutPosition() == 0) {
            holder.image.setImageResource(R.drawable.icon_no_color);
            holder.image.setColorFilter(ThemeColors.isDarkModeActive() ? Color.WHITE : Color.TRANSPARENT);

            holder.card.setCardBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.image.setImageResource(0);

            holder.card.setCardBackgroundColor(ColorUtils.parseColorString(colors.get(position)));
        }
        // The highlight compares this cell's entry with the choice stored for the current key.
        // With no stored choice, get returns null, equals is false, and nothing is highlighted.
        holder.background.setSelected(colors.get(holder.getLayoutPosition()).equals(selectedColors.get(recentKey)));
    }

    @Override
    public void onBindViewHolder(@NonNull PageColorHolder holder, int position, @NonNull List<Object> payloads) {
        // The default implementation of this overload runs the full two-argument bind first. The
        // code below only repaints on top of that result, and only when a payload is present.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.size() > 0) {
            // The first payload element must be a color String; any other type makes this cast
            // throw ClassCastException.
            String color = (String) payloads.get(0);
            if (holder.getLayoutPosition() == 0) {
                holder.image.setImageResource(R.drawable.icon_no_color);

                holder.card.setCardBackgroundColor(ThemeColors.isDarkModeActive() ? Color.parseColor("#14FFFFFF") : Color.WHITE);
            } else {
                holder.image.setImageResource(0);

                holder.card.setCardBackgroundColor(ColorUtils.parseColorString(color));
            }
            holder.background.setSelected(colors.get(holder.getLayoutPosition()).equals(selectedColors.get(recentKey)));
        }
    }

    @NonNull
    @Override
    public PageColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageColorHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_page_color, parent, false));
    }

    /**
     * Switches the adapter to another recent list and reloads it from the cache without pushing
     * anything. The highlight then follows whatever selectedColors holds for the new key.
     */
    public void updateColors(String key) {
        recentKey = key;
        if (colors == null) {
            colors = new ArrayList<>();
        } else {
            colors.clear();
        }
        colors.addAll(RecentColorCache.getRecentColors(key, spanCount));
        notifyDataSetChanged();
    }

    public class PageColorHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView image;
        public View background;
        public CardView card;

        public PageColorHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_color);
            background = itemView.findViewById(R.id.iv_bg);
            card = itemView.findViewById(R.id.card_color);
            AppCompatImageView border = itemView.findViewById(R.id.iv_border);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // selectColor rebuilds the list and records the tapped entry, so the next line
                    // reads that same entry back from selectedColors. listener has no null check,
                    // so it must be set before any tap.
                    selectColor(colors.get(getLayoutPosition()));

                    listener.onText(getLayoutPosition() == 0 ? "" : selectedColors.get(recentKey));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
