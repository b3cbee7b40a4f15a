/*
 * Lists the color schemes from the current page's theme store as rows of ten preview swatches and
 * a name, and applies the tapped scheme to the active map. On its first call, refreshColors fills
 * the list from the theme store. On later calls it only moves the highlight to the map's current
 * scheme, and setSelectedIndex redraws the old and new highlighted rows. A row tap passes a
 * 1-based index to selectColor, which records an undo entry, recolors the map, refreshes the
 * editor and publishes the scheme through the shared StyleViewModel. Row and swatch widths come
 * from setContainerWidth, and setNightMode switches row backgrounds and label colors.
 */
package app.ai.route;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.diagram.theme.ThemeColor;
import app.editor.fragment.StyleViewModel;
import app.edit.command.ModeCommand;
import app.mindmap.layout.DiagramPage;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;

import java.util.ArrayList;
import java.util.List;

public class ThemeColorAdapter extends RecyclerView.Adapter<ThemeColorAdapter.ColorViewHolder> {
    /**
     * Null until setThemeColors or refreshColors runs; getItemCount and binding read it without a
     * check, so one of them must be called first.
     */
    public List<ThemeColor> mThemeColors;
    /**
     * Adapter position of the highlighted row, where -1 means none; it is 0-based while scheme
     * indices are 1-based.
     */
    public int mSelectedIndex = -1;
    /**
     * Stored by setContainerWidth, but binding reads itemWidth, not this.
     */
    public int containerWidth;
    /**
     * Row width in pixels, 0 until setContainerWidth runs; it also bounds the swatch strip.
     */
    public int itemWidth;
    public boolean isDark;
    public StyleViewModel themeModeViewModel;

    public ThemeColorAdapter(StyleViewModel themeModeViewModel) {
        this.themeModeViewModel = themeModeViewModel;
    }

    public void setThemeColors(List<ThemeColor> list) {
        mThemeColors = list;
    }

    /**
     * Does nothing when position is already selected, so repeat calls cause no redraw. The old row
     * is notified before mSelectedIndex changes, because afterwards its position is gone. Example:
     * massArrange true gives payload 2 to the old row and 3 to the new one; false gives 0 and 1.
     */
    public void setSelectedIndex(int position, boolean massArrange) {
        if (mSelectedIndex != position) {
            // Payload: bit 1 carries the flag, bit 0 marks the newly selected item
            int currentStyle = (massArrange ? 1 : 0) << 1;
            if (mSelectedIndex >= 0) {
                notifyItemChanged(mSelectedIndex, Integer.valueOf(currentStyle));
            }
            mSelectedIndex = position;
            notifyItemChanged(mSelectedIndex, Integer.valueOf(currentStyle | 1));
        }
    }

    public void refreshColors() {
        if (mThemeColors == null) {
            mThemeColors = new ArrayList<>();
        }
        // Without a current page and an active map nothing happens, and the list stays as it was,
        // possibly empty.
        BackgroundController page = PageManager.getCurrentPage();
        if (page != null && page.getEditor().getActiveMap() != null) {
            DiagramPage mapPage = page.getEditor().getActiveMap();
            // An empty list means first load: take the store's schemes and redraw everything,
            // without setting a highlight on this pass. Otherwise the map's 1-based color theme
            // index becomes a 0-based row, so index 3 highlights row 2.
            if (mThemeColors.size() == 0) {
                mThemeColors = page.getThemeStore().getShapes().getThemeColors();
                setThemeColors(mThemeColors);
                notifyDataSetChanged();
            } else {
                setSelectedIndex(mapPage.getTheme().getColorThemeIndex() - 1, false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mThemeColors.size();
    }

    /**
     * colorStyle is the 1-based scheme index used to look up the scheme, and it is stored as the
     * map's color theme id.
     */
    public void selectColor(int colorStyle, boolean keepCustomColors) {
        BackgroundController page = PageManager.getCurrentPage();
        if (page != null && page.getEditor().getActiveMap() != null) {
            DiagramPage currentMap = page.getEditor().getActiveMap();
            // Maps with more than 1000 shapes raise the selection flag in the view model before
            // the recolor starts.
            if (currentMap.getShapeCount() > 1000) {
                themeModeViewModel.getSelectionLive().setValue(Boolean.TRUE);
            }

            ThemeColor newStyle = currentMap.getDocumentModel().getThemeStore().getShape(colorStyle);
            // For an unknown index, or for the scheme already in use, return with no undo entry
            // and no redraw.
            if (newStyle == null) {
                return;
            }

            if (currentMap.getTheme().getColorThemeId() == newStyle.getSchemeId()) {
                return;
            }
            // The undo entry goes on the stack before the theme id and colors change.
            ModeCommand modeCommand = new ModeCommand(currentMap, 1);
            currentMap.getUndoManager().push(modeCommand);
            currentMap.getTheme().setColorThemeId(colorStyle);
            currentMap.applyThemeColor(colorStyle, keepCustomColors);
            currentMap.getDocumentModel().getEditor().refreshView();
            // Observers of the bounds value receive the applied scheme; the row highlight is not
            // moved here.
            themeModeViewModel.getBoundsLive().setValue(newStyle);
        }
    }

    @Override
    public ThemeColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_page_theme_color, viewGroup, false);
        return new ThemeColorAdapter.ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeColorAdapter.ColorViewHolder viewHolder, int position) {
        // Each scheme must supply at least ten preview colors, one per swatch.
        ThemeColor themeNew = mThemeColors.get(position);
        int[] colors = themeNew.getPreviewColors();
        viewHolder.view1.setCardBackgroundColor(colors[0]);
        viewHolder.view2.setCardBackgroundColor(colors[1]);
        viewHolder.view3.setCardBackgroundColor(colors[2]);
        viewHolder.view4.setCardBackgroundColor(colors[3]);
        viewHolder.view5.setCardBackgroundColor(colors[4]);
        viewHolder.view6.setCardBackgroundColor(colors[5]);
        viewHolder.view7.setCardBackgroundColor(colors[6]);
        viewHolder.view8.setCardBackgroundColor(colors[7]);
        viewHolder.view9.setCardBackgroundColor(colors[8]);
        viewHolder.view10.setCardBackgroundColor(colors[9]);
        viewHolder.tvColor.setText(themeNew.getSchemeName());
        // The selected state drives the selector drawable set next, which isDark chooses.
        viewHolder.bgPortrait.setSelected(mSelectedIndex == position);
        viewHolder.bgPortrait.setBackgroundResource(isDark ? R.drawable.selector_theme_color_dark : R.drawable.selector_theme_color);
        viewHolder.tvColor.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        int singMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_1);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        params.width = itemWidth;
        params.height = (int) AppController.getDimensionPx(R.dimen.width_size_default_40);

        // Ten swatches share the width left beside the label, separated by fixed margins
        int labelWidth = (int) AppController.getDimensionPx(R.dimen.width_size_default_75);
        int endMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_10);
        // Example: with itemWidth 300 px, label 75, end margin 10, cap 169 and margin 1, the strip
        // is min(215,169)=169 and each swatch is (169-9)/10=16 px.
        int maxSingleWidth = (int) Math.min(itemWidth - labelWidth - endMargin, AppController.getDimensionPx(R.dimen.width_size_default_169));
        int currentSingleWidth = (maxSingleWidth - 9 * singMargin) / 10;
        ConstraintLayout.LayoutParams tvColorParams = (ConstraintLayout.LayoutParams) viewHolder.tvColor.getLayoutParams();
        tvColorParams.width = labelWidth;

        ConstraintLayout.LayoutParams view1Params = (ConstraintLayout.LayoutParams) viewHolder.view1.getLayoutParams();
        // The first swatch gets no left margin, so ten swatches and nine gaps fill the strip.
        view1Params.width = currentSingleWidth;
        ConstraintLayout.LayoutParams view2Params = (ConstraintLayout.LayoutParams) viewHolder.view2.getLayoutParams();
        view2Params.width = currentSingleWidth;
        view2Params.leftMargin = singMargin;

        ConstraintLayout.LayoutParams view3Params = (ConstraintLayout.LayoutParams) viewHolder.view3.getLayoutParams();
        view3Params.width = currentSingleWidth;
        view3Params.leftMargin = singMargin;

        ConstraintLayout.LayoutParams view4Params = (ConstraintLayout.LayoutParams) viewHolder.view4.getLayoutParams();
        view4Params.width = currentSingleWidth;
        view4Params.leftMargin = singMargin;

        ConstraintLayout.LayoutParams view5Params = (ConstraintLayout.LayoutParams) viewHolder.view5.getLayoutParams();
        view5Params.width = currentSingleWidth;
        view5Params.leftMargin = singMargin;

        ConstraintLayout.LayoutParams view6Params = (ConstraintLayout.LayoutParams) viewHolder.view6.getLayoutParams();
        view6Params.width = currentSingleWidth;
        view6Params.leftMargin = singMargin;

        ConstraintLayout.LayoutParams view7Params = (ConstraintLayout.LayoutParams) viewHolder.view7.getLayoutParams();
        view7Params.width = currentSingleWidth;
        view7Params.leftMargin = singMargin;

        ConstraintLayout.LayoutParams view8Params = (ConstraintLayout.LayoutParams) viewHolder.view8.getLayoutParams();
        view8Params.width = currentSingleWidth;
        view8Params.leftMargin = singMargin;

        ConstraintLayout.LayoutParams view9Params = (ConstraintLayout.LayoutParams) viewHolder.view9.getLayoutParams();
        view9Params.width = currentSingleWidth;
        view9Params.leftMargin = singMargin;

        ConstraintLayout.LayoutParams view10Params = (ConstraintLayout.LayoutParams) viewHolder.view10.getLayoutParams();
        view10Params.width = currentSingleWidth;
        view10Params.leftMargin = singMargin;
    }

    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
        // Row width is the container minus a fixed inset, capped by another dimension. With 122
        // and 246 px, a 500 px container gives min(378,246)=246 and a 300 px one gives 178. Every
        // row then rebinds to pick up the new width.
        itemWidth = (int) (containerWidth - AppController.getDimensionPx(R.dimen.width_size_default_122));
        itemWidth = Math.min(itemWidth, (int) AppController.getDimensionPx(R.dimen.width_size_default_246));
        notifyDataSetChanged();
    }

    public void setNightMode(boolean dark) {
        // Rebinds all rows so their backgrounds and label colors switch.
        isDark = dark;
        notifyDataSetChanged();
    }

    /**
     * An inner class, so the click handler can call the adapter's selectColor.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public CardView view1;
        public CardView view2;
        public CardView view3;
        public CardView view4;
        public CardView view5;
        public CardView view6;
        public CardView view7;
        public CardView view8;
        public CardView view9;
        public CardView view10;
        public TextView tvColor;
        public View bgPortrait;

        public ColorViewHolder(View itemView) {
            super(itemView);
            bgPortrait = itemView.findViewById(R.id.view_bg_portrait);
            view1 = itemView.findViewById(R.id.view1);
            view2 = itemView.findViewById(R.id.view2);
            view3 = itemView.findViewById(R.id.view3);
            view4 = itemView.findViewById(R.id.view4);
            view5 = itemView.findViewById(R.id.view5);
            view6 = itemView.findViewById(R.id.view6);
            view7 = itemView.findViewById(R.id.view7);
            view8 = itemView.findViewById(R.id.view8);
            view9 = itemView.findViewById(R.id.view9);
            view10 = itemView.findViewById(R.id.view10);
            tvColor = itemView.findViewById(R.id.tv_color);
            // Passes false so the map's custom colors are not kept; the +1 here is undone by the
            // -1 in refreshColors.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Theme color indices are 1-based
                    selectColor(getLayoutPosition() + 1, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
