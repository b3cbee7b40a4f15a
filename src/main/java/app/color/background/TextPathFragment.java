/*
 * Lets the user pick how text runs along a shape's path from a grid of icons. The theme observer
 * reads the selected shape's text-path style into selectedIndex and repaints only the cells whose
 * highlight changed. A tap sends the tapped index to the page editor and moves the highlight
 * itself. A width observer keeps the column count matched to the container.
 */
package app.color.background;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import androidx.lifecycle.Observer;

import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the four text-path icons in a grid. An icon's position in iconResIds is the value passed
 * to setRelationLineType and the value compared with getTextPathStyle(), so the list order decides what
 * each icon applies.
 */
public class TextPathFragment extends BaseThemeFragment {

    public RecyclerView recyclerView;
    public TextPathAdapter adapter;
    /**
     * Starts at 0, so the first icon reports as selected until the theme observer runs. A value of
     * -1 means no rectangle shape is selected.
     */
    public int selectedIndex;
    public int columnCount = 10;

    public GridLayoutManager layoutManager;
    public List<Integer> iconResIds = new ArrayList<>();

    {
        // Filled by an instance initializer, which runs before the constructor body, so the list
        // is ready as soon as the fragment exists.
        iconResIds.add(R.drawable.icon_text_path_normal);
        iconResIds.add(R.drawable.icon_text_path_above);
        iconResIds.add(R.drawable.icon_text_path_below);
        iconResIds.add(R.drawable.icon_text_path_online);
    }

    public TextPathFragment() {
    }

    public static TextPathFragment newInstance() {
        Bundle args = new Bundle();
        TextPathFragment fragment = new TextPathFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onNightModeChanged() {
        adapter.setDarkMode(isDarkMode);
    }

    public int calculateSpanCount(int width, int columnCount) {
        // Scales 80 units by density with truncation, e.g. 160 px at density 2.0. A minimum gap of
        // 4 is passed alongside.
        int cellWidth = (int) (80 * density);
        int minGap = 4;
        return calcSpanCount(width, columnCount, cellWidth, minGap);
    }

    @Override
    public void initData() {
        super.initData();

        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape shape) {
                // The old index is kept so that both the previous and the new cell can be
                // repainted. A shape without a rectangle view maps to -1.
                int selectedPosThis = selectedIndex;
                if (shape == null || shape.asRect() == null) {
                    selectedIndex = -1;

                } else {
                    selectedIndex = shape.asRect().getTextPathStyle();
                }
                // Nothing is repainted when the style is unchanged. Example: old 0 and new 2 clear
                // cell 0 and highlight cell 2, while old 1 and new -1 only clear cell 1.
                if (selectedIndex == selectedPosThis) {
                    return;
                }
                // While the adapter is null only selectedIndex is updated, and no cell is
                // repainted.
                if (adapter != null) {
                    if (selectedPosThis >= 0) {
                        adapter.notifyItemSelection(selectedPosThis, false);
                    }
                    if (selectedIndex >= 0) {
                        adapter.notifyItemSelection(selectedIndex, true);
                    }
                }
            }
        });

        viewModel.getContainerWidth().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer screenWidth) {
                // Recomputes the column count from the new container width with the same cell size
                // as at creation.
                layoutManager.setSpanCount(calculateSpanCount(screenWidth, columnCount));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = getString(R.string.shape_text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview_item);
        adapter = new TextPathAdapter();
        recyclerView.setAdapter(adapter);
        // The first column count uses the screenWidth known when the view is made, and the width
        // observer adjusts it later.
        layoutManager = new GridLayoutManager(requireContext(), calculateSpanCount(screenWidth, columnCount));
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_page_set_item;
    }

    public class TextPathAdapter extends SelectionAdapter<TextPathAdapter.TextPathHolder> {

        @Override
        public TextPathHolder createViewHolder(View view) {
            return new TextPathHolder(view);
        }

        @Override
        public int getItemCount() {
            return iconResIds.size();
        }

        @Override
        public int getSelectedPosition() {
            return selectedIndex;
        }

        @Override
        public <IV extends AppCompatImageView> void bindItem(IV imageView, int position) {
            imageView.setImageResource(iconResIds.get(position));
        }

        public class TextPathHolder extends IconViewHolder {
            public TextPathHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void onItemClick(View v) {
                int pos = getLayoutPosition();
                BackgroundController currentPageController = PageManager.getCurrentPage();
                // Tapping the highlighted icon, or tapping with no page open, does nothing. Unlike
                // the shape gallery, there is no fast-click or enabled check here.
                if (pos == selectedIndex || currentPageController == null) {
                    return;
                }
                // The zero-based grid position is passed unchanged, so icon 0 applies style 0 and
                // icon 3 applies style 3.
                currentPageController.getEditor().setRelationLineType(pos);
                // The editor is updated before the highlight moves, and the old cell is cleared
                // only when one was highlighted.
                if (selectedIndex >= 0) {
                    notifyItemSelection(selectedIndex, false);
                }
                selectedIndex = pos;
                notifyItemSelection(selectedIndex, true);
            }
        }
    }
}
