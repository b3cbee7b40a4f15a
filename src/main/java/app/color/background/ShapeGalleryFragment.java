/*
 * Shows a grid of shape thumbnails for whichever kind of shape is selected and lets the user apply
 * one by tapping it. Theme changes flow into selectShape, which works out the highlighted index
 * and whether picking is allowed. loadShapeImages then fills imagePaths with asset paths for the
 * matching set: topic, fish, callout, relationship, summary or boundary. The inner adapter reads
 * imagePaths, selectedPos and interactive directly, so these fields are the state shared between
 * the selection logic and the grid. A tap sends the chosen one-based index to the page editor and
 * moves the highlight.
 */
package app.color.background;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.common.ToastUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.util.ImageLoader;
import app.util.TimeUtils;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public class ShapeGalleryFragment extends BaseThemeFragment {

    public ShapeGalleryAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Ordinal of the shape type whose images were last loaded, or -1 when none is recorded.
     * selectShape compares against it to choose between a highlight-only update and a full reload.
     */
    public int layoutType = -1;
    /**
     * Whether the last observed shape used the special layout. The topic and fish sets fall in the
     * same type branch, so this flag is what tells them apart when the type ordinal has not
     * changed.
     */
    public boolean isTablet;
    public int columnCount = 10;

    public GridLayoutManager layoutManager;
    /**
     * Asset-relative paths in display order. Each loader clears and refills this same list and the
     * adapter reads its size and entries, so index i holds image number i + 1.
     */
    public final List<String> imagePaths = new ArrayList<>();
    /**
     * Highlighted grid index, or -1 for none. It is derived as sort key minus one, mirroring the
     * pos + 1 sent on a click.
     */
    public int selectedPos;
    /**
     * Cleared when a tablet layout is in play. The click handler reads it and ignores taps while
     * it is false.
     */
    public boolean interactive;

    public ShapeGalleryFragment() {
    }

    public static ShapeGalleryFragment newInstance() {
        Bundle args = new Bundle();
        ShapeGalleryFragment fragment = new ShapeGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onNightModeChanged() {
        adapter.setDarkMode(isDarkMode);
    }

    public int calculateSpanCount(int width, int columnCount) {
        // Converts an 80-unit cell into pixels with truncation: 120 px at density 1.5 and 160 px
        // at 2.0. A minimum gap of 4 is passed alongside.
        int cellWidth = (int) (80 * density);
        int minGap = 4;
        return calcSpanCount(width, columnCount, cellWidth, minGap);
    }

    public void selectShape(DiagramShape shape, boolean restore) {
        // A null shape, or one with no edge view, changes nothing, so the previous images and
        // highlight stay as they were.
        if (shape == null || shape.asEdge() == null) {
            return;
        }
        // Sort keys start at 1, so a key of 3 highlights index 2. A key of 0 or below is clamped
        // to index 0 rather than leaving a negative position.
        int newPos = shape.asEdge().getSortKey() - 1;
        if (newPos < 0) {
            newPos = 0;
        }

        // shapes cannot be picked while the topic or its parent uses a tablet layout
        interactive = true;
        if (shape.asListener() != null) {
            interactive = !LayoutMode.isTabletLayout(shape.asListener().getLayout());
            if (interactive) {
                Topic superShape = shape.asListener().getSuperShape();
                if (superShape != null) {
                    interactive = !LayoutMode.isTabletLayout(superShape.getLayout());
                }
            }
        }
        adapter.setEnabled(interactive);
        // Forgetting the type and position means the next interactive call cannot take the
        // highlight-only path and always reloads. The images are still loaded below, just with no
        // highlight and with clicks disabled.
        if (!interactive) {
            layoutType = -1;
            selectedPos = -1;
        }
        if (interactive) {
            // Same type and no forced restore means the list already holds the right set, so only
            // the old and new cells are repainted and the method returns before reloading.
            // Example: with selectedPos 4 and a new key of 7, index 4 is turned off and index 6
            // turned on.
            if (!restore && layoutType == shape.getShapeType().ordinal()) {
                if (selectedPos < 0 || selectedPos == newPos) {
                    selectedPos = newPos;
                } else {
                    adapter.notifyItemChanged(selectedPos, false);
                    selectedPos = newPos;
                }
                adapter.notifyItemChanged(newPos, true);
                return;
            } else {
                // A new type or a restore records the type and position, then falls through to
                // rebuild the image list.
                layoutType = shape.getShapeType().ordinal();
                selectedPos = newPos;
            }
        }
        loadShapeImages(shape);
    }

    public final void loadShapeImages(DiagramShape shape) {
        // With no current page the list is left untouched, so the grid keeps showing the previous
        // set.
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null) {
            return;
        }
        switch (shape.getShapeType()) {
            case ID4_Callout:
                loadCalloutImages();
                break;
            case ID4_RelatConnector:
                loadRelationshipImages();
                break;
            case ID4_Summary:
                loadSummaryImages();
                break;
            case ID4_Boundary:
                loadBoundaryImages();
                break;
            default:
                // Every type not listed above shares this branch: the special layout gets the fish
                // images and all others get the topic images.
                if (shape.isSpecialLayout()) {
                    loadFishImages();
                } else {
                    loadTopicImages();
                }
                break;
        }
    }

    public final void loadBoundaryImages() {
        imagePaths.clear();
        int count = 10;
        String dir = "shape/boundary/";
        String prefix = "boundary";
        String ext = ".png";
        // Builds names from 1 to count, e.g. shape/boundary/boundary1.png through
        // shape/boundary/boundary10.png, so each list index is one less than its file number.
        for (int i = 1; i <= count; i++) {
            imagePaths.add(dir + prefix + i + ext);
        }
        // An existing adapter is told that the whole data set changed; otherwise one is created.
        // It is attached only when the grid has no adapter yet, so a call made before the view
        // exists just prepares the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else
            adapter = new ShapeGalleryAdapter();
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }


    public final void loadCalloutImages() {
        imagePaths.clear();
        int count = 15;
        String dir = "shape/callout/";
        String prefix = "callout";
        String ext = ".png";
        for (int i = 1; i <= count; i++) {
            imagePaths.add(dir + prefix + i + ext);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else
            adapter = new ShapeGalleryAdapter();
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public final void loadFishImages() {
        imagePaths.clear();
        int count = 10;
        String dir = "shape/fish/";
        String prefix = "fish";
        String ext = ".png";
        for (int i = 1; i <= count; i++) {
            imagePaths.add(dir + prefix + i + ext);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else
            adapter = new ShapeGalleryAdapter();
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public final void loadRelationshipImages() {
        imagePaths.clear();
        int count = 3;
        String dir = "shape/relationship/";
        String prefix = "relationship";
        String ext = ".png";
        for (int i = 1; i <= count; i++) {
            imagePaths.add(dir + prefix + i + ext);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else
            adapter = new ShapeGalleryAdapter();
        // Unlike the other loaders, this one also re-attaches when the grid holds a different
        // adapter instance.
        if (recyclerView != null && (recyclerView.getAdapter() == null ||
                recyclerView.getAdapter() != adapter)) {
            recyclerView.setAdapter(adapter);
        }
    }

    public final void loadSummaryImages() {
        imagePaths.clear();
        int count = 10;
        String dir = "shape/summary/";
        String prefix = "summary";
        String ext = ".png";
        for (int i = 1; i <= count; i++) {
            imagePaths.add(dir + prefix + i + ext);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else
            adapter = new ShapeGalleryAdapter();
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public final void loadTopicImages() {
        imagePaths.clear();
        int count = 30;
        String dir = "shape/topic/";
        String prefix = "topic";
        String ext = ".png";
        for (int i = 1; i <= count; i++) {
            imagePaths.add(dir + prefix + i + ext);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else
            adapter = new ShapeGalleryAdapter();
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void initData() {
        super.initData();

        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape shape) {
                // Passed as the restore flag, so any change in type or in special layout makes
                // selectShape reload rather than merely repaint. A null shape also counts, but
                // selectShape returns at once for it.
                boolean newShape = shape == null || shape.getShapeType().ordinal() != layoutType
                        || isTablet != shape.isSpecialLayout();
                selectShape(shape, newShape);
                // Updated only after selectShape, so the comparison above uses the previous
                // shape's value. A null shape resets it to false.
                isTablet = shape != null && shape.isSpecialLayout();
            }
        });

        viewModel.getContainerWidth().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer screenWidth) {
                // Recomputes the column count from the new container width using the same cell
                // size as at creation.
                layoutManager.setSpanCount(calculateSpanCount(screenWidth, columnCount));
            }
        });

        viewModel.getSizeLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // On a size change the editor's selected shape is re-applied with restore set,
                // which always reloads its image set. Nothing happens while the current page has
                // no pages.
                BackgroundController currentPageController = PageManager.getCurrentPage();
                if (currentPageController != null && !currentPageController.getPages().isEmpty()) {
                    selectShape(PageManager.getCurrentPage().getEditor().getSelectedShape(), true);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = getString(R.string.shape_style);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview_item);
        // Each new view gets a fresh adapter and grid manager. The first column count uses the
        // screenWidth known at this point, and the width observer adjusts it later.
        adapter = new ShapeGalleryAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new GridLayoutManager(requireContext(), calculateSpanCount(screenWidth, columnCount));
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_page_set_item;
    }

    public class ShapeGalleryAdapter extends SelectionAdapter<ShapeGalleryAdapter.ShapeGalleryHolder> {

        @Override
        public ShapeGalleryHolder createViewHolder(View view) {
            return new ShapeGalleryHolder(view);
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        @Override
        public int getSelectedPosition() {
            return selectedPos;
        }

        @Override
        public <IV extends AppCompatImageView> void bindItem(IV imageView, int position) {
            String assetImagePath = "file:///android_asset/" + imagePaths.get(position);
            ImageLoader.loadNoCache(imageView.getContext(), assetImagePath, imageView);
        }

        public class ShapeGalleryHolder extends IconViewHolder {
            public ShapeGalleryHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void onItemClick(View v) {
                // Taps are dropped while picking is disabled, when the tapped cell is already
                // selected, when no page is open, or when they follow the previous tap too
                // quickly.
                if (!interactive) {
                    return;
                }
                int pos = getLayoutPosition();
                BackgroundController currentPageController = PageManager.getCurrentPage();
                if (pos == selectedPos || currentPageController == null) {
                    return;
                }
                if (TimeUtils.isFastClick()) {
                    return;
                }
                // If the editor refuses the change, a tip is shown and the highlight stays where
                // it was.
                if (!currentPageController.getEditor().canChangeShape()) {
                    ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_not_support_shape), false);
                    return;
                }
                // shape indices are 1-based
                currentPageController.getEditor().applyTopicOffset(pos + 1);
                // The highlight moves only after the editor has taken the shape. A -1 position
                // left by a disabled state has no old cell to clear.
                if (selectedPos >= 0) {
                    notifyItemSelection(selectedPos, false);
                }
                selectedPos = pos;
                notifyItemSelection(selectedPos, true);
            }
        }
    }
}
