/*
 * Shows two icon grids in a theme panel, one of connector styles and one of branch line widths,
 * and keeps their highlighted item in step with the selected topic of the current page. A theme
 * observer reads the selected topic, or the page's root topic when no topic is selected. It then
 * sets selectedConnector, selectedBranchStyle and styleEnabled, which the nested adapters read
 * back for their selection and enabled state. Taps on an icon send the chosen position to the page
 * editor and move the highlight. A second observer resizes both grids when the container width
 * changes, so both observers rely on the adapters and layout managers built in onViewCreated.
 */
package app.color.background;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.mindmasterg.R;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.theme.ThemeColors;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public class BranchStyleFragment extends BaseThemeFragment {

    public RecyclerView branchStyleRecycler;

    public RecyclerView connectorRecycler;

    public TextView tvTitleBranchStyle;
    public TextView tvTitleConnector;

    public BranchStyleAdapter branchStyleAdapter;

    public ConnectorAdapter connectorAdapter;

    /**
     * False while the observed topic uses a tablet or timeline layout; both adapters are disabled
     * then and taps on either grid are ignored.
     */
    public boolean styleEnabled = true;

    /**
     * Position in lineStyleIcons and lineWidths of the highlighted branch style, or -1 when the
     * topic's weight matches no entry or styles are disabled.
     */
    public int selectedBranchStyle;

    /**
     * Position in connectorIcons of the highlighted connector; -1 means nothing is highlighted.
     */
    public int selectedConnector = -1;

    /**
     * Passed as the minimum column count every time the grid span is computed.
     */
    public int minColumnCount = 10;

    /**
     * Line weight for each branch style position, in the same order as lineStyleIcons, so both
     * lists must keep six entries; for example a topic weight of 5 matches index 3.
     */
    public float[] lineWidths = new float[]{0, 1, 3, 5, 7, 10};

    public GridLayoutManager connectorLayoutManager;
    public GridLayoutManager branchStyleLayoutManager;

    public final List<Integer> connectorIcons = new ArrayList<>();

    public final List<Integer> lineStyleIcons = new ArrayList<>();

    {
        // The list order is the editor's connector style index, because indexOf and
        // applyConnectorStyle use adapter positions directly.
        connectorIcons.add(R.drawable.connector_line);
        connectorIcons.add(R.drawable.connector_arc);
        connectorIcons.add(R.drawable.connector_curve);
        connectorIcons.add(R.drawable.connector_elbow);
        connectorIcons.add(R.drawable.connector_roundelbow);
        connectorIcons.add(R.drawable.connector_sidearc);
        connectorIcons.add(R.drawable.connector_slash);
        connectorIcons.add(R.drawable.connector_slashround);
        connectorIcons.add(R.drawable.connector_arrow);
        connectorIcons.add(R.drawable.connector_arrowarc);
        connectorIcons.add(R.drawable.connector_curve_convex);

        lineStyleIcons.add(R.drawable.line_style1);
        lineStyleIcons.add(R.drawable.line_style2);
        lineStyleIcons.add(R.drawable.line_style3);
        lineStyleIcons.add(R.drawable.line_style4);
        lineStyleIcons.add(R.drawable.line_style5);
        lineStyleIcons.add(R.drawable.line_style6);
    }

    /**
     * The argument bundle stays empty; the fragment takes its state from the view model and the
     * current page.
     */
    public static BranchStyleFragment newInstance() {
        Bundle bundle = new Bundle();
        BranchStyleFragment fragment = new BranchStyleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Dereferences both titles and both adapters, so it depends on onViewCreated having run.
     */
    @Override
    public void onNightModeChanged() {
        tvTitleConnector.setTextColor(isDarkMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        tvTitleBranchStyle.setTextColor(isDarkMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        connectorAdapter.setDarkMode(isDarkMode);
        branchStyleAdapter.setDarkMode(isDarkMode);
    }

    /**
     * Hands calcSpanCount the width, the minimum column count, an item width of 80 scaled by
     * screen density into pixels, and a fixed 4; both grids use the result.
     */
    public int computeColumnCount(int containerWidth, int minColumns) {
        return calcSpanCount(containerWidth, minColumns, (int) (80 * density), 4);
    }

    @Override
    public void initData() {
        super.initData();
        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape diagramShape) {
                // Without a current page nothing is updated, so the grids keep their previous
                // highlight.
                BackgroundController doc = PageManager.getCurrentPage();
                if (doc == null || doc.getEditor().getCurrentPage() == null) {
                    return;
                }
                DiagramPage page = doc.getEditor().getCurrentPage();
                Topic topic;
                // Falls back to the root topic when the observed shape is null or not a topic, so
                // the panel still reflects the page's root branch style.
                if (diagramShape != null && diagramShape.asTopic() != null) {
                    topic = diagramShape.asTopic();
                } else {
                    topic = page.getRootTopic();
                }
                if (topic == null) {
                    return;
                }

                // The previous value is kept so the full rebind below runs only when the enabled
                // state actually flips, not on every theme change.
                boolean isStyleEnabled = styleEnabled;
                styleEnabled = !LayoutMode.isTabletLayout(topic.getLayoutType()) && !LayoutMode.isTimelineLayout(topic.getLayoutType());
                branchStyleAdapter.setEnabled(styleEnabled);
                connectorAdapter.setEnabled(styleEnabled);

                // Clearing both selections before the rebind means rebound items get -1 from
                // getSelectedPosition and none is highlighted.
                if (!styleEnabled) {
                    selectedConnector = -1;
                    selectedBranchStyle = -1;
                }

                if (isStyleEnabled != styleEnabled) {
                    connectorAdapter.notifyDataSetChanged();
                    branchStyleAdapter.notifyDataSetChanged();
                }

                if (!styleEnabled) {
                    return;
                }

                // The editor's connector index for the topic is used directly as an adapter
                // position.
                int pos = doc.getEditor().indexOf(topic);
                // connectorIcons holds 11 entries (positions 0 to 10), so an editor index of 11
                // has no icon of its own and is shown on position 7.
                pos = pos == 11 ? 7 : pos;
                // Only the changed pair of items is refreshed: the old highlight is cleared when
                // one exists and the new one set, then the field is updated so the next change
                // compares against it.
                if (connectorAdapter != null && selectedConnector != pos) {
                    if (selectedConnector >= 0)
                        connectorAdapter.notifyItemSelection(selectedConnector, false);
                    connectorAdapter.notifyItemSelection(pos, true);
                }
                selectedConnector = pos;

                float width = topic.getLineStyle().getWeight();

                // Branch style index is the position of the topic's line width in lineWidths
                pos = -1;
                // The comparison is exact, so a weight not in lineWidths, such as 2, leaves pos at
                // -1 and no branch style is highlighted.
                for (int i = 0; i < lineWidths.length; i++) {
                    if (lineWidths[i] == width) {
                        pos = i;
                        break;
                    }
                }

                // A -1 on either side is skipped, so moving to or from an unmatched width only
                // touches the item that exists.
                if (branchStyleAdapter != null && selectedBranchStyle != pos) {
                    if (selectedBranchStyle != -1)
                        branchStyleAdapter.notifyItemSelection(selectedBranchStyle, false);
                    if (pos != -1)
                        branchStyleAdapter.notifyItemSelection(pos, true);
                }
                selectedBranchStyle = pos;
            }
        });

        viewModel.getContainerWidth().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Both grids share one span count derived from the current container width,
                // replacing the screen-width count set in onViewCreated.
                int cnt = computeColumnCount(integer, minColumnCount);
                connectorLayoutManager.setSpanCount(cnt);
                branchStyleLayoutManager.setSpanCount(cnt);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = getString(R.string.shape_branch_style);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitleConnector = view.findViewById(R.id.tv_title_connector);
        tvTitleBranchStyle = view.findViewById(R.id.tv_title_branch_style);
        connectorRecycler = view.findViewById(R.id.recyclerview_connector);
        branchStyleRecycler = view.findViewById(R.id.recyclerview_branch_style);

        connectorAdapter = new ConnectorAdapter();
        connectorRecycler.setAdapter(connectorAdapter);

        branchStyleAdapter = new BranchStyleAdapter();
        branchStyleRecycler.setAdapter(branchStyleAdapter);

        // Initial span count from the full screen width, used until the container width observer
        // delivers a value.
        int count = computeColumnCount(screenWidth, minColumnCount);
        connectorLayoutManager = new GridLayoutManager(getContext(), count);
        connectorRecycler.setLayoutManager(connectorLayoutManager);
        branchStyleLayoutManager = new GridLayoutManager(getContext(), count);
        branchStyleRecycler.setLayoutManager(branchStyleLayoutManager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_branch_style;
    }

    /**
     * Grid of connector icons whose position is the editor's connector style index; the highlight
     * comes from selectedConnector in the enclosing fragment.
     */
    public class ConnectorAdapter extends SelectionAdapter<ConnectorAdapter.ConnectorViewHolder> {
        @Override
        public int getItemCount() {
            return connectorIcons.size();
        }

        @Override
        public <IV extends AppCompatImageView> void bindItem(IV background, int position) {
            background.setImageResource(connectorIcons.get(position));
        }

        @Override
        public int getSelectedPosition() {
            return selectedConnector;
        }

        @Override
        public ConnectorViewHolder createViewHolder(View parent) {
            return new ConnectorViewHolder(parent);
        }

        public class ConnectorViewHolder extends IconViewHolder {

            public ConnectorViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void onItemClick(View v) {
                if (!styleEnabled) {
                    return;
                }
                int position = getLayoutPosition();
                BackgroundController doc = PageManager.getCurrentPage();
                // Taps on the already highlighted item or with no current page are ignored, so
                // applyConnectorStyle runs only for a real change.
                if (position == selectedConnector || doc == null || doc.getEditor().getCurrentPage() == null) {
                    return;
                }
                if (doc.getEditor().getCurrentPage().getShapeCount() > 1000) {
                    viewModel.setVisibleTrue();
                }
                doc.getEditor().applyConnectorStyle(position);
                // The new item is highlighted before the old one is cleared, and selectedConnector
                // is updated last because the clear step still needs the old position.
                notifyItemSelection(position, true);
                if (selectedConnector != -1) {
                    notifyItemSelection(selectedConnector, false);
                }
                selectedConnector = position;
            }
        }
    }

    /**
     * Grid of line width icons; the tapped position is passed to the editor as the width index,
     * and the theme observer maps the topic's weight back to a position through lineWidths.
     */
    public class BranchStyleAdapter extends SelectionAdapter<BranchStyleAdapter.BranchStyleViewHolder> {

        @Override
        public int getItemCount() {
            return lineStyleIcons.size();
        }

        @Override
        public <IV extends AppCompatImageView> void bindItem(IV background, int position) {
            background.setImageResource(lineStyleIcons.get(position));
        }

        @Override
        public int getSelectedPosition() {
            return selectedBranchStyle;
        }

        @Override
        public BranchStyleViewHolder createViewHolder(View parent) {
            return new BranchStyleViewHolder(parent);
        }

        public class BranchStyleViewHolder extends IconViewHolder {

            public BranchStyleViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void onItemClick(View v) {
                if (!styleEnabled) {
                    return;
                }
                int position = getLayoutPosition();
                BackgroundController doc = PageManager.getCurrentPage();
                // Tapping the highlighted item does nothing; otherwise the editor gets the
                // position and the highlight moves in the same order as for connectors.
                if (position == selectedBranchStyle || doc == null) {
                    return;
                }
                doc.getEditor().setLineWidth(position);
                notifyItemSelection(position, true);
                if (selectedBranchStyle != -1) {
                    notifyItemSelection(selectedBranchStyle, false);
                }
                selectedBranchStyle = position;
            }
        }
    }
}
