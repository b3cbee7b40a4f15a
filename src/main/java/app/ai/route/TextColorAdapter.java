/*
 * Drives a row of recent colors for text or text background, chosen by colorType, between two
 * fixed cells: the first asks ImageViewModel to push a menu and the last clears the color. The
 * list comes from RecentColorCache under one of two keys: "doc_recent_text_color" when colorType
 * is 9, and "doc_recent_text_bg_color" otherwise. setColorType reloads the list, and selectColor
 * pushes a tapped color into the cache and reloads. Choices are kept per colorType in
 * selectedTexts, and setSize derives cell size and margins from the row's width and height.
 */
package app.ai.route;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.color.recent.RecentColorCache;
import app.color.recent.TextCallback;
import app.mindmap.layout.ColorUtils;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.TextColorHolder> {
    public TextCallback listener;
    public ImageViewModel toolViewModel;
    public int spanCount = 6;
    /**
     * Holds the chosen color for each colorType; binds and clicks read only the entry for the
     * current type.
     */
    public SparseArray<String> selectedTexts = new SparseArray<>();
    /**
     * A value of 9 selects the text-color cache key; any other value selects the background key.
     */
    public int colorType = 9;

    public List<String> colors = new ArrayList<>();

    /**
     * Set by setSize. itemSize and margin stay 0 until it runs, so cells have no size before then.
     */
    public int width, height, itemSize, margin;

    public TextColorAdapter(ImageViewModel viewModel) {
        toolViewModel = viewModel;
    }

    public void selectColor(String color) {
        selectedTexts.put(colorType, color);
        if (colors == null) {
            colors = new ArrayList<>();
        } else {
            colors.clear();
        }
        // The cache key is picked the same way as in setColorType, so a pushed color lands in the
        // list that type displays.
        colors.addAll(RecentColorCache.pushRecentColor(colorType == 9 ? "doc_recent_text_color" : "doc_recent_text_bg_color", color, spanCount));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is one more than the list. Position 0 is the menu cell and the last position
        // is the clear cell. Middle positions index colors directly, so colors.get(0) is never
        // drawn; for example, 6 colors give 7 cells, with colors 1 to 5 at positions 1 to 5.
        return colors.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull TextColorHolder holder, int position) {
        int vMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_4);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.leftMargin = margin;
        params.topMargin = vMargin;
        params.rightMargin = margin;
        params.bottomMargin = vMargin;
        params.width = params.height = itemSize;
        // A radius of half the side minus one keeps the mark round; for example, itemSize 40 gives
        // 19.5.
        holder.insertMark.setRadius(itemSize / 2f - 1);

        holder.background.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.selector_text_color_dark : R.drawable.selector_text_color);
        // first item opens the full color picker, last item clears the color
        if (holder.getLayoutPosition() == 0) {
            holder.colorView.setImageResource(R.drawable.icon_color_more);
            holder.colorView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.colorView.setBackgroundColor(Color.TRANSPARENT);
            holder.maskView.setImageResource(R.drawable.round_text_color_mask);
            holder.background.setSelected(false);
        } else if (holder.getLayoutPosition() == getItemCount() - 1) {
            holder.colorView.setImageResource(R.drawable.vector_refresh_text_color);
            holder.colorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            holder.colorView.setBackgroundColor(ColorUtils.parseColorString("#f8f8f8"));
            holder.maskView.setImageResource(0);
            holder.background.setSelected(false);
        } else {
            holder.colorView.setImageResource(0);
            holder.colorView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            holder.colorView.setBackgroundColor(ColorUtils.parseColorString(colors.get(holder.getLayoutPosition())));
            holder.maskView.setImageResource(R.drawable.round_text_color_mask);

            // If there is no choice for this type, get returns null and no cell is highlighted.
            String color = selectedTexts.get(colorType);
            holder.background.setSelected(colors.get(holder.getLayoutPosition()).equals(color));
        }
    }

    @NonNull
    @Override
    public TextColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextColorHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_text_color, parent, false));
    }

    /**
     * Each cell's side is the row height minus the 8 dimension. What remains of the width after
     * the 16 dimension and seven cells is split into 14 side margins. If those dimensions resolve
     * to 8 and 16 px, width 700 and height 48 give itemSize 40 and margin (700 - 16 - 280) / 14 =
     * 28.86, truncated to 28.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        Resources res = AppController.getApplication().getResources();
        itemSize = (int) (height - res.getDimension(R.dimen.width_size_default_8));

        // seven items per row, each with a margin on both sides
        margin = (int) ((width - res.getDimension(R.dimen.width_size_default_16) - itemSize * 7) / 14f);
        notifyDataSetChanged();
    }

    public void setListener(TextCallback l) {
        listener = l;
    }

    /**
     * Switching type reloads the list from that type's cache key without pushing anything. The
     * highlight then follows the choice already stored for the new type.
     */
    public void setColorType(int type) {
        colorType = type;
        if (colors == null) {
            colors = new ArrayList<>();
        } else {
            colors.clear();
        }
        colors.addAll(RecentColorCache.getRecentColors(colorType == 9 ? "doc_recent_text_color" : "doc_recent_text_bg_color", spanCount));
        notifyDataSetChanged();
    }

    public class TextColorHolder extends RecyclerView.ViewHolder {
        public View background;
        public AppCompatImageView colorView;
        public AppCompatImageView maskView;
        public CardView insertMark;

        public TextColorHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.iv_bg);
            colorView = itemView.findViewById(R.id.iv_recent_color);
            maskView = itemView.findViewById(R.id.iv_color_mask);
            insertMark = itemView.findViewById(R.id.iv_insert_mark);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The menu cell only requests menu 16 with the current colorType; it changes
                    // no selection and never reaches the callback.
                    if (getLayoutPosition() == 0) {
                        if (toolViewModel != null) {
                            toolViewModel.pushMenu(16, colorType);
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Only middle cells record a choice. The clear cell leaves selectedTexts as it
                    // is and just sends an empty string.
                    if (getLayoutPosition() < getItemCount() - 1) {
                        selectColor(colors.get(getLayoutPosition()));
                    }
                    // After selectColor this reads back the tapped color, so the callback gets
                    // that color, or an empty string from the clear cell.
                    String color = selectedTexts.get(colorType);
                    if (listener != null) {
                        listener.onText(getLayoutPosition() == getItemCount() - 1 ? "" : color);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
