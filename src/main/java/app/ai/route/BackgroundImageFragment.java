/*
 * Shows a grid of background images for the current page and applies the one the user taps. The
 * constructor fills imagePaths in a fixed order: a "no background" slot, a camera slot, an
 * AI-generation slot when the config enables it, then fifty numbered asset images. The adapter
 * maps each position to that list, drawing icons for the leading slots and loading assets for the
 * rest. A tap clears the background, posts a request on the LiveDataBus channel, or sets an image
 * through the page's editor. selectedIndex is shared by the click handler, the binder that draws
 * the border, and the fill-style observer in initData that keeps it in step with the page.
 */
package app.ai.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.Observer;

import app.analytics.Analytics;
import app.analytics3.AppController;
import app.config.ConfigBizHelper;
import app.editor.main.AdapterListFragment;
import app.livedata.LiveDataBus;
import app.format.types.FillType;
import app.mindmap.layout.FillStyle;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.ui.binding.PageImageBinding;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BackgroundImageFragment extends AdapterListFragment {

    /**
     * Set from config in the constructor; when true, an extra slot sits at index 2 and every
     * numbered image moves down one position.
     */
    public boolean generatedPaintEnabled = true;
    public PageImageBinding binding;
    /**
     * Index of the bordered item, or -1 for none; both taps and the fill-style observer write it.
     */
    public int selectedIndex = -1;
    /**
     * Column count for the grid, read only once in onCreateView.
     */
    public int spanCount = 5;
    /**
     * Position n of the adapter always shows entry n, so the fixed leading slots also need entries
     * even though their icons come from drawables.
     */
    public final List<String> imagePaths = new ArrayList<>();

    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        public int selectedPosition;

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView imageView;
            public AppCompatImageView iconView;
            public View portraitBackground;
            public AppCompatImageView newFlagView;
            public AppCompatImageView borderView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_img);
                iconView = itemView.findViewById(R.id.iv_img2);
                portraitBackground = itemView.findViewById(R.id.view_bg_portrait);
                borderView = itemView.findViewById(R.id.iv_border);
                newFlagView = itemView.findViewById(R.id.iv_flag_new);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The layout position is used directly as an index into imagePaths and as
                        // the new selectedIndex.
                        int position = getLayoutPosition();
                        BackgroundController diagram = PageManager.getCurrentPage();
                        // Tapping the already-selected item, or tapping with no open page, only
                        // reports the click and changes nothing.
                        if (position == selectedIndex || diagram == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Slot 0 removes the page background and clears the selection, so no
                        // border is shown.
                        if (position == 0) {
                            Analytics.trackEventPairNoContext("S_Background_Delete", "S_Background_Delete", "Click");
                            diagram.getEditor().removeBackground();
                            selectedIndex = -1;
                        } else if (position == 1) {
                            // 相机
                            Analytics.trackEventPairNoContext("S_Add_Background", "S_Add_Background_Type", "Click");
                            // The camera slot posts code 16 on the insert channel; the grid
                            // applies no image, so the selection is cleared.
                            LiveDataBus.getInstance().getChannel("bus_key_insert_other").post(16);
                            selectedIndex = -1;
                        } else if (generatedPaintEnabled && position == 2) {
                            // AI 生图
                            LiveDataBus.getInstance().getChannel("bus_key_insert_other").post(21);
                            // Reached only when AI is enabled; with AI off, position 2 falls
                            // through to the image branch below.
                            selectedIndex = -1;
                        } else {
                            // The position is passed with the path; the observer in initData later
                            // takes the page's style index as selectedIndex, so both must count
                            // positions the same way.
                            Analytics.trackEventPairNoContext("S_Background", "S_Background_Type", imagePaths.get(position));
                            diagram.getEditor().setBackgroundImage(imagePaths.get(position), position);
                            selectedIndex = position;
                        }
                        // A full refresh is used because the previously bordered item and the new
                        // one both change.
                        notifyDataSetChanged();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_image_bg, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            // The fixed slots show a drawable icon instead of an asset; with AI off, position 2 is
            // the first numbered image and loads as an asset.
            if (holder.getLayoutPosition() == 0 || holder.getLayoutPosition() == 1 || (generatedPaintEnabled && holder.getLayoutPosition() == 2)) {
                holder.imageView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                // Position 0 gives the no-color icon and 1 the camera icon; only position 2 with
                // AI enabled reaches the last choice.
                int imageRes = holder.getLayoutPosition() == 0
                        ? R.drawable.icon_no_color
                        : holder.getLayoutPosition() == 1
                        ? R.drawable.vector_take_photo
                        : R.drawable.icon_take_generated_paint;
                holder.iconView.setImageResource(imageRes);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                ImageLoader.loadAsset(holder.itemView.getContext(), imagePaths.get(position), holder.imageView);
            }

            // The "new" flag is shown only on the AI slot, and it is hidden on every other row
            // because rows are recycled.
            if (generatedPaintEnabled && position == 2) {
                holder.newFlagView.setVisibility(View.VISIBLE);
            } else {
                holder.newFlagView.setVisibility(View.GONE);
            }
            // Only the selected picture shows the border.
            holder.borderView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // The count follows imagePaths: 52 items with AI off and 53 with it on.
            return imagePaths.size();
        }

        /**
         * Called from the menu-event observer in initData with the event's shape type.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            int itemSize = (int) (selectedPosition - AppController.getDimensionPx(R.dimen.width_size_default_60)) / 5;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PageImageBinding.inflate(inflater, container, false);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), spanCount);
        binding.recyclerView.setLayoutManager(layoutManager);
        // The adapter is stored in the inherited field so the observers in initData can refresh
        // it.
        adapter = new ImageAdapter();
        binding.recyclerView.setAdapter((ImageAdapter) adapter);
        return binding.getRoot();
    }

    public static BackgroundImageFragment newInstance() {
        Bundle args = new Bundle();
        BackgroundImageFragment fragment = new BackgroundImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the inherited fragmentName with the localized "background image" title.
        fragmentName = AppController.getLocalizedString(R.string.background_image);
    }

    /**
     * The list is built in the constructor so positions are fixed before any view exists; the
     * order of these adds decides which slot each position means.
     */
    public BackgroundImageFragment() {
        generatedPaintEnabled = ConfigBizHelper.isAiEnabled();
        imagePaths.add("background/icon_no_color.png");
        imagePaths.add("background/icon_camera.png");
        if (generatedPaintEnabled) {
            imagePaths.add("background/icon_take_generated_paint.png");
        }
        // Asset names run from 1.png to 50.png.
        for (int i = 1; i <= 50; i++) {
            imagePaths.add("background/" + i + ".png");
        }
    }

    @Override
    public void initData() {
        super.initData();
        menuViewModel.getLiveFile().observe(this.getViewLifecycleOwner(), new Observer<FillStyle>() {
            @Override
            public void onChanged(FillStyle style) {
                // No style, or any fill other than a texture, clears the border. A style index of
                // 0 also maps to -1, because position 0 is the remove slot and never holds an
                // image.
                if (style == null || style.getType() != FillType.PT_Texture) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = (style.getStyleIndex() != 0) ? style.getStyleIndex() : -1;
                }
                // Refreshes every item so the border follows the page's fill style.
                adapter.notifyDataSetChanged();
            }
        });

        canvasViewModel.getMenuEvent().observe(this.getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent imageSelection) {
                // Only selections of menu 1 are forwarded, and only once the adapter exists.
                if (imageSelection.getMenuPosition() != 1) {
                    return;
                }
                if (adapter == null) {
                    return;
                }
                ((ImageAdapter) adapter).setSelectedPosition(imageSelection.getShapeType());
            }
        });
    }
}
