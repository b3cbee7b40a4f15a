/*
 * Shows a row of nine shades derived from one base color and reports a tapped shade as a hex
 * string through a TextCallback. setBaseColor fills the shade array and setWidth sizes the cells,
 * and both methods rebind the adapter themselves. Until setBaseColor runs, every entry is the int
 * 0.
 */
package app.ai.route;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.color.recent.TextCallback;
import app.mindmap.layout.ColorUtils;

public class ShadeColorAdapter extends RecyclerView.Adapter<ShadeColorAdapter.ShadeViewHolder> {

    /**
     * Always holds nine entries, one per column of the nine-column grid, so getItemCount is fixed
     * at 9.
     */
    public int[] colors;
    public int width;
    public int itemSize;
    public TextCallback listener;

    public ShadeColorAdapter() {
        colors = new int[9];
    }

    @NonNull
    @Override
    public ShadeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_fixed_color, parent, false);
        return new ShadeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShadeViewHolder holder, int position) {
        holder.cardView.setCardBackgroundColor(colors[position]);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        params.leftMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_2);
        params.topMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_2);
        params.rightMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_2);
        params.bottomMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_2);

        params.width = itemSize;
        params.height = (int) (itemSize * 0.8f);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /**
     * Uses the same sizing as the preset grid: width / 9 minus the width_size_default_4 dimension.
     * It then rebinds so existing cells take the new size.
     */
    public void setWidth(int width) {
        this.width = width;
        int size = width / 9;
        this.itemSize = (int) (size - AppController.getDimensionPx(R.dimen.width_size_default_4));
        notifyDataSetChanged();
    }

    // Index 4 holds the base color; 3..0 step lighter, 5..8 step darker.
    public void setBaseColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        colors[4] = Color.HSVToColor(hsv);
        // The same hsv array is edited in place, so the offsets accumulate and the hue never
        // changes. Relative to the base, index 3 has saturation -0.3 and value +0.3, index 2 has
        // -0.52 and +0.52, index 1 has -0.68 and +0.68, and index 0 has -0.88 and +0.88.
        hsv[1] -= 0.3f;
        hsv[2] += 0.3f;
        colors[3] = Color.HSVToColor(hsv);
        hsv[1] -= 0.22f;
        hsv[2] += 0.22f;
        colors[2] = Color.HSVToColor(hsv);
        hsv[1] -= 0.16f;
        hsv[2] += 0.16f;
        colors[1] = Color.HSVToColor(hsv);
        hsv[1] -= 0.2f;
        hsv[2] += 0.2f;
        colors[0] = Color.HSVToColor(hsv);
        // Adding 1.08 undoes the 0.88 accumulated on the lighter side and goes 0.2 past the base.
        // Index 5 therefore has saturation +0.2 and value -0.2 relative to the base, and indexes
        // 6, 7 and 8 reach +/-0.4, +/-0.5 and +/-0.6.
        hsv[1] += 1.08f;
        hsv[2] -= 1.08f;
        colors[5] = Color.HSVToColor(hsv);
        hsv[1] += 0.2f;
        hsv[2] -= 0.2f;
        colors[6] = Color.HSVToColor(hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        colors[7] = Color.HSVToColor(hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        colors[8] = Color.HSVToColor(hsv);
        notifyDataSetChanged();
    }

    public class ShadeViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;

        public ShadeViewHolder(@NonNull View view) {
            super(view);
            cardView = view.findViewById(R.id.card_color);
            // Only the card takes the click here, whereas in the preset grid the whole item view
            // does.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        // The stored int is converted to text by ColorUtils.colorToHexOrWhite
                        // before it reaches the callback, so listeners always receive a string
                        // rather than the raw int.
                        listener.onText(ColorUtils.colorToHexOrWhite(colors[getLayoutPosition()]));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public void setOnColorSelectListener(TextCallback listener) {
        this.listener = listener;
    }
}
