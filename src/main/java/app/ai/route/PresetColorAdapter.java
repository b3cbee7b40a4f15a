/*
 * Supplies a fixed palette of 45 hex colors to a RecyclerView, draws each one as a card tinted
 * with that color, and reports the tapped entry's hex string to a TextCallback. The constructor
 * fills the palette once and nothing changes it afterwards, so the item count stays at 45. The
 * host must call setWidth with the available width before cells are bound, because every cell's
 * size comes from the itemSize that setWidth computes. Until then itemSize is zero.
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

import app.analytics3.AppController;
import app.color.recent.TextCallback;

import java.util.ArrayList;
import java.util.List;

public class PresetColorAdapter extends RecyclerView.Adapter<PresetColorAdapter.PresetViewHolder> {

    /**
     * Hex strings in display order. Each one must be in a form Color.parseColor accepts, because
     * binding parses them directly.
     */
    public List<String> colorHexes;
    public int width;
    /**
     * Cell width in pixels, derived by setWidth. The cell height is 80% of this value.
     */
    public int itemSize;
    /**
     * Receives the hex string of a tapped cell. It may be null, in which case a tap is only
     * tracked.
     */
    public TextCallback listener;

    public PresetColorAdapter(TextCallback listener) {
        this.listener = listener;
        populateColors();
    }

    /**
     * Insertion order here is the grid order. With the nine columns the hosting fragment uses, the
     * 45 entries fill five full rows. The groups below do not line up with those rows: for
     * example, index 9 "#FFFFFF" opens the second row and index 18 "#EAEAEA" opens the third.
     */
    public final void populateColors() {
        // 1. 初始化列表大小
        colorHexes = new ArrayList<>(45);

        // 2. 填充基础颜色
        colorHexes.add("#BDBDBD");
        colorHexes.add("#000000"); // 黑色
        colorHexes.add("#FF0000");
        colorHexes.add("#FF7F00");
        colorHexes.add("#FFFF00");
        colorHexes.add("#00FF00");
        colorHexes.add("#00FFFF");
        colorHexes.add("#0000FF");
        colorHexes.add("#8B00FF");
        colorHexes.add("#FFFFFF"); // 白色
        colorHexes.add("#999999"); // 灰色

        // 3. 最浅色 (Lightest)
        colorHexes.add("#FFEBEE"); // Red
        colorHexes.add("#FFF3E0"); // Orange
        colorHexes.add("#FFFDE7"); // Yellow
        colorHexes.add("#E8F5E9"); // Green
        colorHexes.add("#E0F7FA"); // Cyan
        colorHexes.add("#E3F2FD"); // Blue
        colorHexes.add("#E1BEE7"); // Purple
        colorHexes.add("#EAEAEA"); // Gray

        // 4. 浅色 (Light)
        colorHexes.add("#777777"); // Gray
        colorHexes.add("#EF9A9A"); // Red
        colorHexes.add("#FFCC80"); // Orange
        colorHexes.add("#FFF59D"); // Yellow
        colorHexes.add("#CCFF90"); // Green
        colorHexes.add("#84FFFF"); // Cyan
        colorHexes.add("#42A5F5"); // Blue
        colorHexes.add("#BA68C8"); // Purple
        colorHexes.add("#C1C1C1"); // Gray

        // 5. 标准色 (Standard)
        colorHexes.add("#555555"); // Mid Gray
        colorHexes.add("#F44336"); // Red
        colorHexes.add("#FF9800"); // Orange
        colorHexes.add("#FFEB3B"); // Yellow
        colorHexes.add("#81C784"); // Green
        colorHexes.add("#4DD0E1"); // Cyan
        colorHexes.add("#1E88E5"); // Blue
        colorHexes.add("#9C27B0"); // Purple
        colorHexes.add("#A1A1A1"); // Gray

        // 6. 最深色 (Darkest)
        colorHexes.add("#333333"); // Dark Gray
        colorHexes.add("#B71C1C"); // Red
        colorHexes.add("#EF6C00"); // Orange
        colorHexes.add("#FBC02D"); // Yellow Gold
        colorHexes.add("#33691E"); // Green Dark
        colorHexes.add("#00838F"); // Cyan Dark
        colorHexes.add("#0D47A1"); // Blue
        colorHexes.add("#6A1B9A"); // Purple
    }

    @NonNull
    @Override
    public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_fixed_color, parent, false);
        return new PresetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
        String colorHex = colorHexes.get(position);
        holder.cardView.setCardBackgroundColor(Color.parseColor(colorHex));

        // Margins and size are written into the item's existing layout params on every bind, so a
        // recycled cell picks up the current itemSize.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        params.leftMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_2);
        params.topMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_2);
        params.rightMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_2);
        params.bottomMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_2);

        // Example: an itemSize of 90 gives a 90 x 72 pixel cell. Before setWidth runs, both
        // dimensions are zero.
        params.width = itemSize;
        params.height = (int) (params.width * 0.8f);
    }

    @Override
    public int getItemCount() {
        return colorHexes.size();
    }

    /**
     * Splits the width into nine slots with integer division, then subtracts the
     * width_size_default_4 dimension; for example, a width of 1000 gives a slot of 111 before that
     * subtraction. This method does not notify the adapter, so the caller must rebind the cells
     * itself, as the fragment does right after calling it.
     */
    public void setWidth(int width) {
        this.width = width;
        int size = width / 9;
        this.itemSize = (int) (size - AppController.getDimensionPx(R.dimen.width_size_default_4));
    }

    public class PresetViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public View foregroundView;

        public PresetViewHolder(@NonNull View itemView) {
            super(itemView);

            AppCompatImageView ivColor = itemView.findViewById(R.id.iv_color);
            cardView = itemView.findViewById(R.id.card_color);
            foregroundView = itemView.findViewById(R.id.view_fore);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        // getLayoutPosition maps the clicked view back to its index in colorHexes,
                        // so the callback receives the string exactly as stored, for example
                        // "#FF0000".
                        listener.onText(colorHexes.get(getLayoutPosition()));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }

    /**
     * Replaces any listener passed to the constructor. The fragment passes null there and sets the
     * real listener here.
     */
    public void setOnColorSelectListener(TextCallback listener) {
        this.listener = listener;
    }
}
