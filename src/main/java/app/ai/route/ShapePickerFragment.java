/*
 * Shows a four-column grid of shape thumbnails loaded from the app's assets and applies the tapped
 * one to the current page's editor. The set shown (topic, boundary, summary, callout, relationship
 * or fish) depends on the type and layout of the shape passed to loadShapes. selectedIndex is the
 * 0-based position of the current choice. syncSelection sets it from the shape's sort key, taps
 * set it directly, and each list builder marks the item at that position. Live data from the
 * activity-scoped StyleViewModel drives resyncs and theme repaints, and ImageViewModel menu events
 * resize the cells through computeItemSize.
 */
package app.ai.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.ToastUtils;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.theme.ThemeColors;
import app.ui.binding.ShapeStyleBinding;
import app.util.ImageLoader;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShapePickerFragment extends BaseFragment2 implements View.OnClickListener {
    public StyleViewModel shapeViewModel;
    public ImageViewModel toolViewModel;
    public ShapeStyleBinding binding;

    /**
     * 0-based position of the highlighted shape, or -1 for none; a shape's sort key is this value
     * plus one.
     */
    public int selectedIndex = -1;
    public int spanCount = 4;
    /**
     * Cell width and height in pixels, set by computeItemSize and applied on every bind. It is 0
     * until computeItemSize has run, so that call must happen before the cells get a real size.
     */
    public int itemSize;
    public ShapeAdapter shapeAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = AppController.getLocalizedString(R.string.background_image);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ShapeStyleBinding.inflate(inflater, container, false);
        // spanCount also decides which cells the adapter treats as the first row when it sets
        // margins.
        GridLayoutManager lm = new GridLayoutManager(requireContext(), spanCount);
        binding.recyclerShapeStyle.setLayoutManager(lm);
        shapeAdapter = new ShapeAdapter();
        binding.recyclerShapeStyle.setAdapter(shapeAdapter);

        binding.ivBack.setOnClickListener(this);
        return binding.getRoot();
    }

    public void computeItemSize(int w) {
        // The width minus the 64 dimension is split into four columns. For example, 1080 - 128 =
        // 952, divided by 4 gives 238. The divisor is the literal 4, not spanCount, so both must
        // change together. The size is applied in onBindViewHolder, so every item is rebound.
        itemSize = (int) ((w - getResources().getDimension(R.dimen.width_size_default_64)) / 4f);
        shapeAdapter.notifyDataSetChanged();
    }

    @Override
    public void initPresenter() {
        // Both view models come from the activity's store, so other screens of the same activity
        // see the same instances. initData dereferences both, so this must run before it.
        shapeViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        toolViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    public final void loadShapes(DiagramShape shape) {
        // With no current page nothing is rebuilt, and the grid keeps its old items.
        BackgroundController page = PageManager.getCurrentPage();
        if (page == null) {
            return;
        }
        List<ShapeItem> shapes;
        // A null shape falls back to the topic set.
        if (shape == null) {
            shapes = getTopicShapes();
        } else {
            switch (shape.getShapeType()) {
                case ID4_Boundary:
                    shapes = getBoundaryShapes();
                    break;
                case ID4_Summary:
                    shapes = getSummaryShapes();
                    break;
                case ID4_Callout:
                    shapes = getCalloutShapes();
                    break;
                case ID4_RelatConnector:
                    shapes = getRelationshipShapes();
                    break;
                default:
                    // In the default branch, the fish set is chosen only for a main idea or a
                    // floating shape in a special layout; every other case gets the topic set.
                    if (shape.isSpecialLayout()) {
                        if (shape.isMainIdea() || shape.isFloating()) {
                            shapes = getFishShapes();
                        } else {
                            shapes = getTopicShapes();
                        }
                    } else {
                        shapes = getTopicShapes();
                    }
                    break;
            }
        }
        shapeAdapter.submitItems(shapes);
    }

    /**
     * Builds the 30 topic entries shape/topic/topic1.png to topic30.png. Because i starts at 1,
     * entry i is flagged when i - 1 equals selectedIndex; for example, selectedIndex 2 flags
     * topic3.png. A selectedIndex of -1 or one past the end flags nothing.
     */
    public final List<ShapeItem> getTopicShapes() {
        List<ShapeItem> shapes = new ArrayList<>();
        shapes.clear();
        for (int i = 1; i <= 30; i++) {
            shapes.add(new ShapeItem("shape/topic/topic" + i + ".png", i - 1 == selectedIndex));
        }
        return shapes;
    }

    /**
     * Follows the same pattern for 10 boundary images. The remaining builders differ only in
     * folder and count: 15 callouts, 10 fish, 3 relationship and 10 summary images.
     */
    public final List<ShapeItem> getBoundaryShapes() {
        List<ShapeItem> shapes = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            shapes.add(new ShapeItem("shape/boundary/boundary" + i + ".png", i - 1 == selectedIndex));
        }
        return shapes;
    }

    public final List<ShapeItem> getCalloutShapes() {
        List<ShapeItem> shapes = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            shapes.add(new ShapeItem("shape/callout/callout" + i + ".png", i - 1 == selectedIndex));
        }
        return shapes;
    }

    public final List<ShapeItem> getFishShapes() {
        List<ShapeItem> shapes = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            shapes.add(new ShapeItem("shape/fish/fish" + i + ".png", i - 1 == selectedIndex));
        }
        return shapes;
    }

    public final List<ShapeItem> getRelationshipShapes() {
        List<ShapeItem> shapes = new ArrayList<>();
        // With only three entries here, a selectedIndex of 3 or more leaves no relationship image
        // flagged.
        for (int i = 1; i <= 3; i++) {
            shapes.add(new ShapeItem("shape/relationship/relationship" + i + ".png", i - 1 == selectedIndex));
        }
        return shapes;
    }

    public final List<ShapeItem> getSummaryShapes() {
        List<ShapeItem> shapes = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            shapes.add(new ShapeItem("shape/summary/summary" + i + ".png", i - 1 == selectedIndex));
        }
        return shapes;
    }

    @Override
    public void initData() {
        // Every theme emission resyncs the selection from the emitted shape; a null shape clears
        // it.
        shapeViewModel.getThemeLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape shape) {
                syncSelection(shape);
            }
        });
        // The boolean picks the header tints. The grid is rebound so each cell re-reads
        // ThemeColors for its icon tint and selector drawable.
        shapeViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isDark) {
                binding.ivBack.setColorFilter(AppController.getColorCompat(isDark ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
                binding.tvTitle.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                binding.viewLine.setBackgroundColor(AppController.getColorCompat(isDark ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));

                if (shapeAdapter != null) {
                    shapeAdapter.notifyDataSetChanged();
                }
            }
        });
        toolViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent event) {
                // Only menu positions 1 and 2 resize the grid, using the content width the event
                // carries.
                if (event.getMenuPosition() == 1 || event.getMenuPosition() == 2) {
                    if (shapeAdapter == null) {
                        return;
                    }

                    computeItemSize(event.getContentWidth());
                }
            }
        });

        shapeViewModel.getSizeLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer s) {
                // Size emissions resync from the page, not from the emitted value. The source is
                // the editor's selected shape, or the current page's main idea when nothing is
                // selected. If there is no page or no pages exist, nothing happens.
                BackgroundController page = PageManager.getCurrentPage();
                if (page == null || page.getPages().isEmpty()) {
                    return;
                }
                DiagramShape diagramShape = page.getEditor().getSelectedShape();
                if (diagramShape == null) {
                    diagramShape = page.getEditor().getCurrentPage().findMainIdea();
                }

                syncSelection(diagramShape);
            }
        });
    }

    public final void syncSelection(DiagramShape shape) {
        if (shape != null && shape.asEdge() != null) {
            // shape ids are 1-based, list positions 0-based
            selectedIndex = (shape.asEdge().getSortKey() - 1) >= 0 ? (shape.asEdge().getSortKey() - 1) : 0;
            switch (shape.getShapeType()) {
                case ID4_Boundary:

                    break;
                case ID4_Summary:

                    break;
                case ID4_Callout:

                    break;
                case ID4_RelatConnector:

                    break;
                default:

                    break;
            }
        } else {
            // A null shape, or one whose edge view is null, clears the selection before the list
            // is rebuilt.
            selectedIndex = -1;
        }

        // The list is rebuilt only after selectedIndex is updated, because each builder reads it
        // to set the flags.
        loadShapes(shape);
    }

    /**
     * One grid cell: an image path relative to the assets folder and a highlight flag, which the
     * click handler rewrites in place.
     */
    public static class ShapeItem {
        public String path;
        public boolean selected;

        public ShapeItem(String p,boolean s) {
            path = p;
            selected = s;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == binding.ivBack.getId()) {
            toolViewModel.goBack();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeHolder> {
        public List<ShapeItem> items = new ArrayList<>();
        public List<ShapeItem> previousItems;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeHolder holder, int position) {
            int layoutPos = holder.getLayoutPosition();
            String path = "file:///android_asset/" + items.get(layoutPos).path;
            ImageLoader.loadNoCache(holder.itemView.getContext(),path, holder.icon);
            holder.icon.setColorFilter(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));

            // The selector drawable is picked from the theme on every bind, and setSelected below
            // switches its state.
            holder.background.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.selector_page_layout_dark2 : R.drawable.selector_page_layout);

            holder.background.setSelected(items.get(holder.getLayoutPosition()).selected);
            // Binding the selected cell reports its path to ImageViewModel. This repeats on every
            // rebind of that cell, not only after a tap.
            if (items.get(layoutPos).selected) {
                toolViewModel.setThemeName(items.get(layoutPos).path);
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Cells in the first row, positions 0 to 3 when spanCount is 4, get a top margin from
            // the 16 dimension instead of the 5 dimension. All other margins use the 5 dimension.
            if (holder.getLayoutPosition() < spanCount) {
                params.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                params.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_16);
                params.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                params.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
            } else {
                params.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                params.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                params.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
                params.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_5);
            }
            // Width and height both take itemSize, so cells are square. The layout params belong
            // to the item view and are changed in place.
            params.width = itemSize;
            params.height = itemSize;
        }

        @NonNull
        @Override
        public ShapeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShapeHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_page_shape, parent, false));
        }

        public void submitItems(List<ShapeItem> newItems) {
            // The diff is computed against the old list before the field is swapped, and
            // dispatched after it. That way, binds triggered by the dispatch read newItems.
            androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(new ShapeDiffCallback(items, newItems));
            previousItems = items;
            items = newItems;
            diffResult.dispatchUpdatesTo(this);
        }

        public class ShapeHolder extends RecyclerView.ViewHolder {
            public View background;
            public AppCompatImageView icon;

            public ShapeHolder(@NonNull View itemView) {
                super(itemView);
                background = itemView.findViewById(R.id.iv_bg);
                icon = itemView.findViewById(R.id.iv_icon);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The layout position is both the index into items and the 0-based shape
                        // index. The tap is only tracked and then ignored in three cases: the cell
                        // is already chosen, there is no current page, or TimeUtils.isFastClick()
                        // returns true.
                        int index = getLayoutPosition();
                        BackgroundController page = PageManager.getCurrentPage();
                        if (index == selectedIndex || page == null || TimeUtils.isFastClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // If the editor refuses a shape change, a toast is shown and selectedIndex
                        // and the flags stay as they were.
                        if (!(page.getEditor().canChangeShape())) {
                            ToastUtils.show(getContext(),
                                    AppController.getLocalizedString(R.string.tip_not_support_shape),
                                    false);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // The editor takes a 1-based number, reversing the minus one that
                        // syncSelection applies to the sort key; for example, the third cell,
                        // index 2, sends 3.
                        page.getEditor().applyTopicOffset(index + 1);

                        // Only the new cell is marked (the bind reads the item's flag); the old
                        // cell is repainted with payload false and the new one with true.
                        // With no previous selection (-1), only the new cell is notified.
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).selected = i == index;
                        }
                        if (selectedIndex >= 0) {
                            notifyItemChanged(selectedIndex, false);
                        }
                        selectedIndex = index;
                        notifyItemChanged(selectedIndex, true);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    /**
     * Both checks compare path and flag. A cell whose selected flag flips therefore counts as a
     * different item, reported as a removal plus an insertion rather than a content change.
     */
    public static class ShapeDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
        public List<ShapeItem> oldList;
        public List<ShapeItem> newList;

        public ShapeDiffCallback(List<ShapeItem> oldList, List<ShapeItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return Objects.equals(oldList.get(oldItemPosition).path, newList.get(newItemPosition).path) && (oldList.get(oldItemPosition).selected == newList.get(newItemPosition).selected);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return Objects.equals(oldList.get(oldItemPosition).path, newList.get(newItemPosition).path) && (oldList.get(oldItemPosition).selected == newList.get(newItemPosition).selected);
        }
    }
}
