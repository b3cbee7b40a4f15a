/*
 * RecyclerView adapter that draws each clipart item as a square cell holding its SVG rendered to a
 * bitmap. It serves both a group's full grid and the five-item previews in GroupListAdapter. The
 * constructor fixes the cell size once, from the screen width or, on tablets, from a fixed 350 dp
 * width. bind renders the image and caches the bitmap on the item, scales the image to fit inside
 * the cell padding, marks locked items and forwards clicks. Binding also writes the item's
 * position into ClipartItem.index, which ClipartViewModel uses to decide whether a privilege is
 * needed.
 */
package app.clipart.group;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.ValueCallback2;
import app.analytics3.AppController;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.caverock.androidsvg.SVG;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailAdapter extends RecyclerView.Adapter<GroupDetailAdapter.DetailViewHolder> {

    public List<ClipartItem> items = new ArrayList<>();
    public ValueCallback2<ClipartItem> itemClickListener;
    /**
     * Edge length of a cell in pixels; every holder of this adapter uses it.
     */
    public int itemSize = 0;
    public boolean darkMode = false;

    public GroupDetailAdapter() {
        // Example: on a 1080 px wide phone at density 3, 68 dp is 204 px, so each cell is (1080 -
        // 204) / 5 = 175 px. Integer division drops any remainder.
        int min = ScreenUtils.getScreenWidth(AppController.getAppContext());
        if (DeviceState.getInstance().isTabletFlag()) {
            min = DensityUtils.dpToPx(AppController.getAppContext(), 350.0F);
        }
        // Five cells per row after the horizontal margins
        this.itemSize = (min - DensityUtils.dpToPx(AppController.getAppContext(), 68.0F)) / 5;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        notifyDataSetChanged();
    }

    public void setItems(List<ClipartItem> items) {
        // The caller's list is held as it is, so later changes to it show up only after another
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ValueCallback2<ClipartItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DetailViewHolder groupViewHolder, int position) {
        // Positions past the end of the list bind nothing.
        if (position >= items.size()) {
            return;
        }
        ClipartItem item = items.get(position);
        groupViewHolder.bind(item, position);
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_detail, parent, false));
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {

        public int paddingDp = 12;
        public AppCompatImageView imageView;
        public View vipBorderView;
        public View backgroundView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_group_detail_item);
            vipBorderView = itemView.findViewById(R.id.iv_vip_border);
            backgroundView = itemView.findViewById(R.id.root_bg);
        }

        public void bind(ClipartItem item, int index) {
            // The position becomes the item's index before the lock check, so locking depends on
            // where the item sits in this list, not on the item itself.
            item.setIndex(index);
            if (ClipartViewModel.isSvgSupported(item)) {
                vipBorderView.setVisibility(View.VISIBLE);
            } else {
                vipBorderView.setVisibility(View.GONE);
            }
            try {
                Bitmap bitmap = item.getBitmap();
                if (null == item.getBitmap()) {
                    // Render the SVG asset once and cache the bitmap on the item
                    SVG svgDocument = SVG.getFromAsset(AppController.getAppContext().getAssets(), item.getPath());
                    // When the SVG reports a document width of -1, nothing is rendered or cached.
                    // The cell then falls to the transparent branch below, and the next bind tries
                    // the asset again.
                    if (svgDocument.getDocumentWidth() != -1.0F) {
                        bitmap = Bitmap.createBitmap((int) Math.ceil(svgDocument.getDocumentWidth()), (int) Math.ceil(svgDocument.getDocumentHeight()), Bitmap.Config.ARGB_4444);
                        Canvas canvas = new Canvas(bitmap);
                        svgDocument.renderToCanvas(canvas);
                        item.setBitmap(bitmap);
                    }
                }
                if (null != bitmap && !bitmap.isRecycled()) {
                    int padding = DensityUtils.dpToPx(AppController.getAppContext(), paddingDp);
                    // Worked example: a 175 px cell with 12 dp padding at density 3 (36 px per
                    // side) leaves 103 px. A 200×100 bitmap then becomes 103 wide and ceil(0.5 ×
                    // 103) = 52 high, while a square or taller bitmap takes the full 103 px in
                    // height.
                    int scaledSize = (itemSize - (padding * 2));
                    int targetWidth = 0;
                    int targetHeight = 0;
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        targetWidth = scaledSize;
                        targetHeight = (int) Math.ceil((1.0 * bitmap.getHeight() / bitmap.getWidth()) * targetWidth);
                    } else {
                        targetHeight = scaledSize;
                        targetWidth = (int) Math.ceil((1.0 * bitmap.getWidth() / bitmap.getHeight()) * targetHeight);
                    }
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = targetWidth;
                    layoutParams.height = targetHeight;
                    imageView.setImageBitmap(bitmap);
                } else {
                    // Used for a missing or recycled bitmap, so a reused holder does not keep
                    // showing the previous item's image.
                    imageView.setImageResource(R.color.transparent);
                }
            } catch (Exception e) {
            }
            // Runs even when loading or rendering above threw, because the catch lets bind go on.
            itemView.setOnClickListener(v -> {
                onItemClick(item, index, v);
            });
            // The background follows darkMode, and setDarkMode changes it for all cells by
            // rebinding them.
            backgroundView.setBackgroundResource(darkMode ? R.drawable.bg_mind_menu_dark : R.drawable.bg_round_8_f8f8f8_border);
        }

        @SensorsDataInstrumented
        private void onItemClick(ClipartItem item, int index, View v) {
            if (null != itemClickListener) {
                // The index is set again to the bound position before the listener runs, so
                // openItem checks the position that was tapped.
                item.setIndex(index);
                itemClickListener.accept(item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
