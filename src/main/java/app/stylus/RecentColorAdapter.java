/*
 * Backs the pen's recent-color strip: cell 0 opens more colors, the last cell resets to defaults,
 * and the cells between show recentColors in order, with the one equal to selectedColor marked.
 * Colors are kept as hex strings and persisted as one comma-joined document preference, which the
 * constructor reads once through loadRecentColors. setSize must be called with the strip's size
 * before cells get real sizes, since itemSize and itemMargin stay 0 until then.
 */
package app.stylus;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.mindmap.layout.ColorUtils;
import app.theme.ThemeColors;
import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//绘图笔近期使用的颜色
public class RecentColorAdapter extends RecyclerView.Adapter<RecentColorAdapter.ColorViewHolder> {
    public int itemMargin;
    public int viewWidth;
    public int viewHeight;
    public int itemSize;
    public String selectedColor;
    /**
     * Only the initial capacity of the list; a stored string with more or fewer entries yields a
     * list of that length.
     */
    public int maxRecent = 5;

    public RecentColorListener listener;
    public List<String> recentColors;

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        Resources resources = AppController.getApplication().getResources();
        // Cells are square and as tall as the strip less the 8 dimension; for a 48-pixel strip
        // with that dimension at 8 pixels, cells are 40 pixels.
        int viewSize = (int) (viewHeight - resources.getDimension(R.dimen.width_size_default_8));
        itemSize = viewSize;

        // seven cells (more button, five colors, reset button), each with margins on both sides
        float space = viewWidth - resources.getDimension(R.dimen.width_size_default_16) - itemSize * 7;
        // The leftover width is split into 14 margins, one per cell side; with width 400, cells of
        // 40 and the 16 dimension at 16 pixels, space is 400 - 16 - 280 = 104 and each margin is 7
        // after truncation.
        int unitSpace = (int) (space / 14.0F);
        itemMargin = unitSpace;
        notifyDataSetChanged();
    }

    public void setListener(RecentColorListener listener) {
        this.listener = listener;
    }

    /**
     * Makes color the selection, persists the list and moves a new color to the front without
     * changing the length, so [A,B,C,D,E] plus F becomes [F,A,B,C,D]. A color taken from the list,
     * as the cell click passes, is already present, so only the selection changes and the stored
     * string is rewritten in the same order.
     */
    public void addRecentColor(String color) {
        selectedColor = color;

        // The stored string puts a new color first and drops the last entry; a color already
        // present leaves the list as it is, as the in-memory list below does.
        List<String> beforeColors = new ArrayList<>(recentColors);
        if (!beforeColors.contains(color)) {
            // Shifts right from the end, so the last entry is overwritten and lost.
            for (int i = beforeColors.size() - 1; i > 0; --i) {
                beforeColors.set(i, beforeColors.get(i - 1));
            }
            beforeColors.set(0, color);
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < beforeColors.size(); ++i) {
            builder.append(beforeColors.get(i));
            if (i != beforeColors.size() - 1) {
                builder.append(",");
            }
        }

        PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_recent_pen_color", builder.toString());

        // The in-memory list gets the same shift as the copy, keeping it equal to what was stored.
        if (!recentColors.contains(selectedColor)) {
            for (int i = recentColors.size() - 1; i > 0; --i) {
                recentColors.set(i, recentColors.get(i - 1));
            }
            recentColors.set(0, selectedColor);
        }

        notifyDataSetChanged();
    }

    public final void loadRecentColors() {
        recentColors = new ArrayList<>(maxRecent);
        // An empty or missing value means no saved list, so the five built-in colors are used;
        // otherwise the entries are split on commas in stored order.
        String colorString = (String) PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_recent_pen_color", "");
        if (TextUtils.isEmpty(colorString)) {
            recentColors.add("#FFD231");
            recentColors.add("#978EFF");
            recentColors.add("#FF9431");
            recentColors.add("#FF6231");
            recentColors.add("#FF4A76");
        } else {
            String[] colorsArray = colorString.split(",");
            recentColors.addAll(Arrays.asList(colorsArray));
        }
        // The selection starts at the first color.
        selectedColor = recentColors.get(0);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Every cell is bound as a square of itemSize with itemMargin on the left and right, so
        // new setSize values take effect on the rebind that setSize triggers.
        int verticalMargin = (int) holder.itemView.getResources().getDimension(R.dimen.width_size_default_4);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.leftMargin = itemMargin;
        layoutParams.topMargin = verticalMargin;
        layoutParams.rightMargin = itemMargin;
        layoutParams.bottomMargin = verticalMargin;
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;

        // The insert mark is a circle 3 pixels inside the cell edge, e.g. radius 17 for a 40-pixel
        // cell.
        holder.insertMark.setRadius(itemSize / 2.0F - 3.0F);

        holder.background.setBackgroundResource(ThemeColors.isDarkModeActive() ?
                R.drawable.selector_text_color_dark : R.drawable.selector_text_color);

        // Position 0 is the more-colors button and is never shown as selected.
        if (holder.getLayoutPosition() == 0) {
            holder.colorImage.setImageResource(R.drawable.icon_color_more);
            holder.colorImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.colorImage.setBackgroundColor(Color.TRANSPARENT);
            holder.maskImage.setImageResource(R.drawable.round_text_color_mask);
            holder.background.setSelected(false);
        } else if (holder.getLayoutPosition() == getItemCount() - 1) {
            holder.colorImage.setImageResource(R.drawable.vector_refresh_text_color);
            holder.colorImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.colorImage.setBackgroundColor(ColorUtils.parseColorString("#f8f8f8"));
            holder.maskImage.setImageResource(0);
            holder.background.setSelected(false);
        } else {
            holder.colorImage.setImageResource(0);
            holder.colorImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Middle cells are offset by one because cell 0 is the more button, so position 3
            // shows recentColors[2].
            holder.colorImage.setBackgroundColor(ColorUtils.parseColorString(recentColors.get(holder.getLayoutPosition() - 1)));
            holder.maskImage.setImageResource(R.drawable.round_text_color_mask);
            holder.background.setSelected(recentColors.get(holder.getLayoutPosition() - 1).equals(selectedColor));
        }
    }

    public String getSelectedColor() {
        // Falls back to the first recent color when the selection is null or empty.
        return TextUtils.isEmpty(selectedColor) ? recentColors.get(0) : selectedColor;
    }

    /**
     * Static entry used by the reset cell's click; it only delegates.
     */
    public static void resetToDefaults(RecentColorAdapter adapter) {
        adapter.loadDefaultColors();
    }

    @Override
    public int getItemCount() {
        // extra cells for the "more" button and the reset button
        return recentColors.size() + 2;
    }

    public RecentColorAdapter() {
        loadRecentColors();
    }

    /**
     * Restores the default list and clears the stored string, so loadRecentColors brings the
     * defaults back. selectedColor is kept.
     */
    public final void loadDefaultColors() {
        PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_recent_pen_color", "");
        recentColors.clear();
        recentColors.add("#FFD231");
        recentColors.add("#978EFF");
        recentColors.add("#FF9431");
        recentColors.add("#FF6231");
        recentColors.add("#FF4A76");

        notifyDataSetChanged();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public View background;
        public AppCompatImageView colorImage;
        public AppCompatImageView maskImage;
        public CardView insertMark;

        public ColorViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.iv_bg);
            colorImage = itemView.findViewById(R.id.iv_recent_color);
            maskImage = itemView.findViewById(R.id.iv_color_mask);
            insertMark = itemView.findViewById(R.id.iv_insert_mark);

            itemView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Cell 0 only calls the listener, if one is set, and leaves the list and
                    // selection as they are.
                    if (getLayoutPosition() == 0) {
                        if (listener != null) {
                            listener.onMoreColorClick();
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (getLayoutPosition() == getItemCount() - 1) {
                        // Reset restores the default list but sends nothing to the listener.
                        RecentColorAdapter.resetToDefaults(getAdapter());
                    } else {
                        // The clicked color is made current first, so the listener below receives
                        // the new selectedColor.
                        getAdapter().addRecentColor(getAdapter().recentColors.get(getLayoutPosition() - 1));
                        RecentColorListener listener = getAdapter().listener;

                        if (listener != null) {
                            listener.onColorSelected(getLayoutPosition() == 0 ? "" : selectedColor);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        final RecentColorAdapter getAdapter() {
            return RecentColorAdapter.this;
        }
    }

    public interface RecentColorListener {
        void onMoreColorClick();

        void onColorSelected(String color);
    }
}
