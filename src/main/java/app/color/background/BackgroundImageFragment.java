/*
 * Shows a grid of background choices for the current page: a remove tile, a camera tile, a
 * generated-paint tile only when the AI config flag is on, then fifty bundled texture images
 * loaded from assets. A tap on a tile does one of three things: it removes the background, it
 * posts a request on the "bus_key_insert_other" LiveDataBus channel, or it applies the bundled
 * image through the current page's editor. The view model's fill-style stream decides which tile
 * carries the border. Its container-width stream resizes the grid columns. selectedPosition is
 * shared by that observer, the bind code and the click handler.
 */
package app.color.background;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.config.ConfigBizHelper;
import app.format.types.FillType;
import app.livedata.LiveDataBus;
import app.mindmap.layout.FillStyle;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BackgroundImageFragment extends BaseThemeFragment {

    /**
     * Asset paths indexed exactly like adapter positions. The leading action tiles also have
     * entries so that positions and list indexes stay aligned. This gives 52 items, or 53 with the
     * generated-paint tile.
     */
    public final List<String> imagePaths;
    /**
     * Adapter position that shows the border, or -1 for none. A tap on an action tile always
     * resets it to -1.
     */
    public int selectedPosition = -1;
    /**
     * Default column count passed to calcSpanCount.
     */
    public int spanCount = 10;
    /**
     * Derives the column count from the container width, using a cell width of 80 scaled by
     * density, and never returns fewer than five. If calcSpanCount yields 3, the grid still gets 5
     * columns; if it yields 7, the grid gets 7.
     */
    public int calculateSpanCount(int screenWidth, int defaultSpanCount) {
        int cellWidth = (int) (80 * density);
        int maxSpanCount = 5;
        int col = calcSpanCount(screenWidth, defaultSpanCount, cellWidth, maxSpanCount);
        return col < maxSpanCount ? maxSpanCount : col;
    }

    /**
     * Builds the path list once per instance with the action-tile entries first. Bundled images
     * therefore start at index 2, or at index 3 when generated painting is enabled, and
     * background/1.png through background/50.png follow in order.
     */
    public BackgroundImageFragment() {
        imagePaths = new ArrayList<>();
        imagePaths.add("background/icon_remove_bg.png");
        imagePaths.add("background/icon_camera.png");
        // Field initializers run before this constructor body, so this config value replaces the
        // true default declared on the field below.
        generatedPaintEnabled  = ConfigBizHelper.isAiEnabled();
        if(generatedPaintEnabled){
            imagePaths.add("background/icon_take_generated_paint.png");
        }
        for (int i = 1; i <= 50; i++) {
            imagePaths.add("background/" + i + ".png");
        }
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static BackgroundImageFragment newInstance() {
        Bundle args = new Bundle();
        BackgroundImageFragment fragment = new BackgroundImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public RecyclerView recyclerView;
    public BackgroundImageAdapter adapter;
    public GridLayoutManager layoutManager;
    public boolean generatedPaintEnabled = true;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_page_set_item;
    }


    @Override
    public void initData() {
        super.initData();
        // Maps the current page fill to a bordered tile. Only a texture fill selects anything, and
        // its style index is used directly as an adapter position, matching the position the click
        // handler passes to setBackgroundImage. Style index 7, for example, borders tile 7.
        viewModel.getLiveFile().observe(getViewLifecycleOwner(), new Observer<FillStyle>() {
            @Override
            public void onChanged(FillStyle data) {
                if (data != null && data.getType() == FillType.PT_Texture) {
                    //由于第一个是 无背景色
                    selectedPosition = data.getStyleIndex() ==  0 ? -1 : data.getStyleIndex() ;
                } else {
                    selectedPosition = -1;
                }
                // Full refresh so that both the old and the new bordered tile redraw.
                adapter.notifyDataSetChanged();
            }
        });

        // Recomputes the columns whenever the view model reports a new container width, keeping
        // the five-column minimum.
        viewModel.getContainerWidth().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer screenWidth) {
                layoutManager.setSpanCount(calculateSpanCount(screenWidth, spanCount));
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited fragmentName to the localized background-image label.
        fragmentName = getString(R.string.background_image);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerview_item);
        // The initial column count comes from the inherited screenWidth; later width changes
        // arrive through the container-width observer in initData.
        layoutManager = new GridLayoutManager(requireContext(), calculateSpanCount(screenWidth, spanCount));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BackgroundImageAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onNightModeChanged() {
    }


    /**
     * Binds imagePaths position by position, so the item count and every index check here rely on
     * the action tiles sitting at the front of that list.
     */
    public class BackgroundImageAdapter extends RecyclerView.Adapter<BackgroundImageAdapter.ImageViewHolder> {

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_image_bg, parent, false);
            return new ImageViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            // Action tiles show a fixed drawable in the placeholder view instead of an asset: the
            // no-color icon at position 0, the camera icon at 1, and the generated-paint icon at 2
            // only when generated painting is on.
            if (holder.getLayoutPosition() == 0 || holder.getLayoutPosition() == 1 ||(generatedPaintEnabled && holder.getLayoutPosition() == 2)) {
                holder.image.setVisibility(View.GONE);
                holder.placeholder.setVisibility(View.VISIBLE);
                holder.placeholder.setImageResource(
                            holder.getLayoutPosition() == 0 ? R.drawable.icon_no_color :
                                    holder.getLayoutPosition() == 1 ? R.drawable.vector_take_photo
                                            : R.drawable.icon_take_generated_paint
                );
            } else {

                holder.image.setVisibility(View.VISIBLE);
                holder.placeholder.setVisibility(View.GONE);

                // Bundled textures are loaded by asset path through ImageLoader's transformed
                // loader into the visible image view.
                ImageLoader.loadAssetTransformed(holder.itemView.getContext(), imagePaths.get(position), holder.image, 8);
            }
            // The new badge appears only on the generated-paint tile. Every other holder must hide
            // it explicitly, because a recycled view keeps its last visibility.
            if(generatedPaintEnabled && position == 2){
                holder.newFlag.setVisibility(View.VISIBLE);
            }else{
                holder.newFlag.setVisibility(View.GONE);
            }
            // Only the selected bundled image shows the border.
            holder.border.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }


        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        /**
         * Looks up its views once and installs a click listener that reads the holder's layout
         * position at tap time, so the position stays correct after recycling.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder {

            public AppCompatImageView image;
            public AppCompatImageView placeholder;
            public View portraitBackground;
            public AppCompatImageView newFlag ;
            public AppCompatImageView border;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.iv_img);
                placeholder = itemView.findViewById(R.id.iv_img2);
                portraitBackground = itemView.findViewById(R.id.view_bg_portrait);
                border = itemView.findViewById(R.id.iv_border);
                newFlag = itemView.findViewById(R.id.iv_flag_new);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // A tap on the tile that already has the border, or a tap while no page is
                        // current, changes nothing; only the click tracking at the end runs.
                        int position = getLayoutPosition();
                        BackgroundController mindDocument = PageManager.getCurrentPage();
                        if (position != selectedPosition && mindDocument != null) {
                            if (position == 0) {

                                Analytics.trackEventPairNoContext("S_Background_Delete", "S_Background_Delete","Click");

                                mindDocument.getEditor().removeBackground();
                                selectedPosition = -1;
                            } else if (position == 1) {

                                Analytics.trackEventPairNoContext("S_Add_Background", "S_Add_Background_Type","Click");

                                // Hands the photo request to whatever listens on this bus channel
                                // by posting the value 16; the background itself is not changed
                                // here.
                                LiveDataBus.getInstance().getChannel("bus_key_insert_other").post(16);
                                selectedPosition = -1;
                            }   else if(generatedPaintEnabled && position == 2){

                                // Uses the same channel as the camera tile but posts 21; this
                                // branch is reachable only when the generated-paint tile exists.
                                LiveDataBus.getInstance().getChannel("bus_key_insert_other").post(21);
                                selectedPosition = -1;
                            }else {
                                Analytics.trackEventPairNoContext("S_Background", "S_Background_Type",imagePaths.get(position));
                                // Applies the bundled image and passes its adapter position as the
                                // index that the fill-style observer later reads back.
                                mindDocument.getEditor().setBackgroundImage(imagePaths.get(position), position);
                                selectedPosition = position;
                            }
                            // Redraws every tile so the border moves to its new position.
                            notifyDataSetChanged();
                        }
                        // Runs on every tap, including the ones ignored above.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            }
        }
    }
}
