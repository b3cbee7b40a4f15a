/*
 * Shows six branch line-width choices as a four-column grid of icons and keeps the highlighted
 * choice in step with the line weight of the topic being edited. Each change of the shared
 * StyleViewModel theme value finds the current page's active map and picks the edited topic. The
 * grid is enabled only outside tablet and timeline layouts, and the topic's weight is matched
 * against lineWidths to set selectedPosition. selectedPosition and styleEnabled are read by the
 * adapter at bind time and written both by that observer and by item taps. A tap sends the chosen
 * index to the editor; back navigation and content-width events go through ImageViewModel.
 */
package app.ai.route;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.ui.binding.BranchConnectorBinding;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.color.background.IconViewHolder;
import app.editor.fragment.StyleViewModel;
import app.theme.ThemeColors;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.List;

public class LineStyleFragment extends BaseFragment2 implements View.OnClickListener {

    public BranchConnectorBinding binding;
    /**
     * Scoped to the activity in initPresenter, so its theme and visibility values are shared with
     * other fragments there; it must be set before initData registers observers.
     */
    public StyleViewModel viewModel;
    /**
     * Also activity-scoped; it receives the selected icon's drawable id through setColorIndex,
     * takes back requests and supplies content-width menu events.
     */
    public ImageViewModel styleViewModel;

    /**
     * Pixel width and height applied to every cell at bind time; it stays 0, giving zero-size
     * cells, until setItemSize runs.
     */
    public int itemSize;
    /**
     * False when the edited topic uses a tablet or timeline layout; then icons are tinted grey and
     * taps are ignored.
     */
    public boolean styleEnabled;
    public LineStyleAdapter adapter;

    /**
     * Index i here matches resIds[i] and the width index passed to setLineWidth. All three must
     * keep the same order and length.
     */
    public float[] lineWidths = new float[]{0f, 1f, 3f, 5f, 7f, 10f};
    /**
     * Index into lineWidths and resIds of the highlighted cell, or -1 when no width matches or the
     * grid is disabled.
     */
    public int selectedPosition;
    /**
     * Columns in the grid; positions below this value form the first row in onBindViewHolder.
     */
    public int spanCount = 4;
    public List<Integer> resIds = new ArrayList<>();


    /**
     * Fills resIds in display order, one drawable for each of the six lineWidths entries.
     */
    public LineStyleFragment() {
        resIds.add(R.drawable.line_style1);
        resIds.add(R.drawable.line_style2);
        resIds.add(R.drawable.line_style3);
        resIds.add(R.drawable.line_style4);
        resIds.add(R.drawable.line_style5);
        resIds.add(R.drawable.line_style6);
    }

    /**
     * Subtracts the width_size_default_40 dimension and splits the rest into four cells,
     * truncating to int at each step: a content width of 1080 px with that dimension at 120 px
     * leaves 960 and gives an itemSize of 240. The divisor is a literal 4, not spanCount, and
     * adapter must already exist because every cell is rebound to take the new size.
     */
    public void setItemSize(int contentWidth) {
        int recyclerWidth = (int) (contentWidth - getResources().getDimension(R.dimen.width_size_default_40));
        itemSize = (int) (recyclerWidth / 4F);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        super.initData();
        // A null shape, or one whose asListener gives null, falls back to the active map's root
        // topic; a missing page, map or topic leaves all state untouched.
        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape diagramShape) {
                BackgroundController window = PageManager.getCurrentPage();
                if (window == null) {
                    return;
                }
                DiagramPage page = window.getEditor().getActiveMap();
                if (page == null) {
                    return;
                }
                Topic topic;
                if (diagramShape == null || diagramShape.asListener() == null) {
                    topic = page.getRootTopic();
                } else {
                    topic = diagramShape.asListener();
                }
                if (topic == null) {
                    return;
                }
                // Kept so the whole grid is rebound only when enabled flips, which is when every
                // icon's tint changes.
                boolean lastEnableState = styleEnabled;
                styleEnabled = !LayoutMode.isTabletLayout(topic.getLayout()) &&
                        !LayoutMode.isTimelineLayout(topic.getLayout());
                if (!styleEnabled) {
                    selectedPosition = -1;
                }
                if (lastEnableState != styleEnabled) {
                    adapter.notifyDataSetChanged();
                }
                if (styleEnabled) {
                    // Exact float match against lineWidths: a weight of 3 selects index 2, while a
                    // weight not in the table leaves -1.
                    int currentSelected = -1;
                    float currentWidth = topic.getLineStyle().getWeight();
                    for (int i = 0; i < lineWidths.length; i++) {
                        if (lineWidths[i] == currentWidth) {
                            currentSelected = i;
                            break;
                        }
                    }
                    if (adapter != null) {
                        // Only the old and new cells are rebound; onBindViewHolder ignores the
                        // payloads and recomputes the highlight from selectedPosition, which is
                        // assigned below before the rebind runs.
                        if (selectedPosition != currentSelected) {
                            if (selectedPosition != -1) {
                                adapter.notifyItemChanged(selectedPosition, false);
                            }
                            adapter.notifyItemChanged(currentSelected, true);
                        }
                    }
                    selectedPosition = currentSelected;
                    // With no match, the first icon's drawable is reported instead.
                    styleViewModel.setColorIndex(resIds.get(selectedPosition > -1 ? selectedPosition : 0));
                }
            }
        });
        // A true value selects the light header colours; icons are rebound too, though their tint
        // follows ThemeColors.isDarkModeActive rather than this value.
        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                binding.ivBack.setColorFilter(AppController.getColorCompat(aBoolean ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
                binding.tvTitle.setTextColor(AppController.getColorCompat(aBoolean ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                binding.viewLine.setBackgroundColor(AppController.getColorCompat(aBoolean ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Menu events that arrive before onCreateView has built the adapter are dropped, so no
        // cell size is applied for them.
        styleViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent openState) {
                if (adapter == null) {
                    return;
                }
                setItemSize(openState.getContentWidth());
            }
        });
    }

    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        styleViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == binding.ivBack.getId()) {
            styleViewModel.goBack();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = AppController.getLocalizedString(R.string.shape_branch_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BranchConnectorBinding.inflate(inflater, container, false);
        binding.tvTitle.setText(AppController.getLocalizedString(R.string.shape_branch_style));
        binding.ivBack.setOnClickListener(this);
        // The layout manager's span count must equal spanCount, since onBindViewHolder uses it to
        // detect the first row.
        adapter = new LineStyleAdapter();
        binding.recyclerConnector.setAdapter(adapter);
        binding.recyclerConnector.setLayoutManager(new GridLayoutManager(requireContext(), spanCount));
        return binding.getRoot();
    }

    public class LineStyleAdapter extends RecyclerView.Adapter<LineStyleAdapter.LineStyleViewHolder> {

        @NonNull
        @Override
        public LineStyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LineStyleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_shape, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LineStyleFragment.LineStyleAdapter.LineStyleViewHolder holder, int position) {
            holder.icon.setImageResource(resIds.get(position));
            // Disabled cells get a fixed grey tint regardless of theme; enabled cells get a
            // dark-mode-dependent colour.
            holder.icon.setColorFilter(styleEnabled ? AppController.getColorCompat(ThemeColors.isDarkModeActive() ?
                            R.color.fill_color_eef0f2 : R.color.fill_color_000000) :
                    Color.parseColor("#bababa"));
            holder.background.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.selector_page_layout_dark2 :
                    R.drawable.selector_page_layout);
            // The highlight comes only from comparing the bound position with selectedPosition, so
            // any change to that field needs the old and new cells rebound.
            holder.background.setSelected(holder.getLayoutPosition() == selectedPosition);
            // Binding the selected cell re-reports its drawable, so full rebinds after resizing or
            // theme changes send the selection again.
            if (holder.getLayoutPosition() == selectedPosition) {
                styleViewModel.setColorIndex(resIds.get(position));
            }
            // Margins are rewritten on every bind because a recycled holder can move between
            // first-row and later positions.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // the first row gets a larger top margin
            if (holder.getLayoutPosition() < spanCount) {
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_16);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
            } else {
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.width_size_default_4);
            }
            // Cells are square, both sides set from itemSize.
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
        }

        @Override
        public int getItemCount() {
            return resIds.size();
        }

        public class LineStyleViewHolder extends IconViewHolder {

            public AppCompatImageView icon;
            public View background;


            public LineStyleViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_icon);
                background = itemView.findViewById(R.id.iv_bg);
            }

            /**
             * Taps are ignored while disabled, on the already selected cell, or when no page is
             * current.
             */
            @Override
            public void onItemClick(View v) {
                if (!styleEnabled) {
                    return;
                }
                int layoutPosition = getLayoutPosition();
                BackgroundController window = PageManager.getCurrentPage();
                if (layoutPosition == selectedPosition || window == null) {
                    return;
                }
                // Passes the cell index, not lineWidths[index]: tapping the 5-unit width sends 3.
                window.getEditor().setLineWidth(layoutPosition);
                // When a previous selection exists, the new cell is rebound to show the highlight
                // and the old one to clear it.
                if (selectedPosition != -1) {
                    notifyItemChanged(layoutPosition, true);
                    notifyItemChanged(outerFragment().selectedPosition, false);
                }
                outerFragment().selectedPosition = layoutPosition;
            }

        }

        /**
         * Gives the nested holder access to the enclosing fragment's selectedPosition.
         */
        final LineStyleFragment outerFragment() {
            return LineStyleFragment.this;
        }
    }
}
