/*
 * Lists the document's theme color schemes in one column and applies the tapped scheme to the
 * current page. onViewCreated calls loadThemes before setting the adapter. loadThemes fills
 * themeList from the document's theme store the first time, and later only syncs the highlight
 * with the page. Highlight changes go through updateSelectionPosition, which the shared
 * StyleViewModel's bounds LiveData drives. That LiveData is set by applyTheme here and also posted
 * when PageSetThemeFragment applies a whole theme. Scheme ids are one-based while rows are
 * zero-based, so row p corresponds to id p+1.
 */
package app.color.background;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.ThemeColorsView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.Observer;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.edit.command.ModeCommand;
import app.mindmap.doc.layout.BackgroundController;
import app.diagram.theme.ThemeColor;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class ThemeColorFragment extends BaseThemeFragment {

    public RecyclerView recyclerView;
    /**
     * One column; it is also the divisor for the row width.
     */
    public int spanCount = 1;
    /**
     * Row of the highlighted scheme; -1 means no row is highlighted.
     */
    public int selectedPosition = -1;
    public ThemeColorAdapter adapter;
    public List<ThemeColor> themeList = new ArrayList<>();

    public static ThemeColorFragment newInstance() {
        Bundle args = new Bundle();
        ThemeColorFragment fragment = new ThemeColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onNightModeChanged() {
        // payload 8: only refresh the item background
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 8);
    }

    /**
     * position is one-based, because the click handler passes the layout position plus one.
     * Nothing changes when there is no page, when the store has no color at that position, or when
     * the color is already the page's scheme.
     */
    public final void applyTheme(int position, boolean animation) {
        BackgroundController document = PageManager.getCurrentPage();
        if (document == null || document.getEditor().getCurrentPage() == null) {
            return;
        }
        DiagramPage currentPage = document.getEditor().getCurrentPage();

        if (currentPage.getShapeCount() > 1000) {
            viewModel.setVisibleTrue();
        }

        ThemeColor themeColor = currentPage.getDocumentModel().getThemeStore().getShape(position);
        if (themeColor == null) {
            return;
        }
        // Tapping the scheme already in use does nothing, and no undo entry is added.
        if (currentPage.getColorTheme().getColorThemeId() == themeColor.getSchemeId()) {
            return;
        }

        // The undo command is pushed before the page is changed.
        ModeCommand command = new ModeCommand(currentPage, 1);
        currentPage.getUndoManager().push(command);
        currentPage.getColorTheme().setColorThemeId(position);
        currentPage.applyThemeColor(position, animation);
        currentPage.getDocumentModel().getEditor().refreshDocument();
        // setValue fits here because this runs from the click handler on the main thread; the
        // bounds observer then moves the highlight.
        viewModel.getBoundsLive().setValue(themeColor);

    }

    public final void loadThemes() {
        if (themeList == null) {
            themeList = new ArrayList<>();
        }
        BackgroundController document = PageManager.getCurrentPage();
        if (document == null || document.getEditor().getCurrentPage() == null) {
            return;
        }
        DiagramPage page = document.getEditor().getCurrentPage();

        // The first call takes the store's list and rebinds everything. Later calls only move the
        // highlight to the page's color theme index minus one, so index 3 highlights row 2.
        if (themeList.size() == 0) {
            themeList = document.getThemeStore().getShapes().getThemeColors();
            adapter.notifyDataSetChanged();
        } else {
            int index = page.getColorTheme().getColorThemeIndex() - 1;
            updateSelectionPosition(index, false);
        }
    }

    // payload bit 0: selected state, bit 1: refresh background
    public final void updateSelectionPosition(int newPosition, boolean anim) {
        // For example, with anim true the old row gets 2 (unselected, background refreshed) and
        // the new row gets 3; with anim false they get 0 and 1. If the position is unchanged,
        // nothing is sent.
        int oldPosition = selectedPosition;
        if (oldPosition != newPosition) {
            int animationFlag = (anim ? 1 : 0) << 1;
            if (oldPosition >= 0) {
                adapter.notifyItemChanged(oldPosition, animationFlag);
            }
            selectedPosition = newPosition;
            adapter.notifyItemChanged(newPosition, animationFlag | 1);
        }
    }

    @Override
    public void initData() {
        super.initData();
        viewModel.getBoundsLive().observe(getViewLifecycleOwner(), new Observer<ThemeColor>() {
            @Override
            public void onChanged(ThemeColor theme) {
                // Scheme id 1 maps to row 0.
                updateSelectionPosition(theme.getSchemeId() - 1, true);
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = getString(R.string.theme_color);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview_theme_color);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeColorAdapter();
        loadThemes();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_theme_color;
    }

    public class ThemeColorAdapter extends RecyclerView.Adapter<ThemeColorAdapter.ThemeColorViewHolder> {


        public RectF cachedBounds;
        public int itemHeight;
        public int itemWidth;

        @Override
        public int getItemCount() {
            return themeList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ThemeColorViewHolder holder, int position) {
            // Sizes are computed once, at the first bind, from the list width. With a width of
            // 1000 and one column, the height is (1000-160)/10+20 = 104; later width changes do
            // not resize rows.
            if (itemWidth == 0) {
                itemWidth = recyclerView.getWidth() / spanCount;
                itemHeight = (itemWidth - 160) / 10 + 20;
            }
            holder.colorView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));

            holder.colorView.setThemeColor(themeList.get(position));

            // The bounds match the row size computed above.
            cachedBounds = new RectF(0, 0, itemWidth, itemHeight);
            holder.colorView.setBounds(cachedBounds);

            holder.colorView.setSelected(selectedPosition == position);
            // The selector background is set only while dark mode is enabled.
            if (ThemeColors.isDarkModeEnabled()) {
                holder.colorView.setBackgroundResource(isDarkMode ? R.drawable.pageset_item_selector_dark : R.drawable.pageset_item_selector);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ThemeColorViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // Only the first payload is read. Flag 8 is reserved for the background refresh
                // and is handled before any bit test.
                if (payloads.get(0) instanceof Integer) {
                    int flag = (Integer) payloads.get(0);
                    if (flag == 8) {
                        if (ThemeColors.isDarkModeEnabled()) {
                            holder.colorView.setBackgroundResource(isDarkMode ? R.drawable.pageset_item_selector_dark : R.drawable.pageset_item_selector);
                        }
                        return;
                    }
                    // Bit 0 sets the selected state; any higher bit also refreshes the background.
                    holder.colorView.setSelected((flag & 0x1) > 0);
                    int anim = flag >> 1;
                    if (anim > 0 && ThemeColors.isDarkModeEnabled()) {
                        holder.colorView.setBackgroundResource(isDarkMode ? R.drawable.pageset_item_selector_dark : R.drawable.pageset_item_selector);
                    }
                }
            }
        }

        @NonNull
        @Override
        public ThemeColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pageset_item_theme_color, parent, false);
            // itemHeight can still be 0 for the first holders, because onBindViewHolder computes
            // it later and then replaces the layout params.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            return new ThemeColorViewHolder(view);
        }


        public class ThemeColorViewHolder extends RecyclerView.ViewHolder {
            public ThemeColorsView colorView;

            public ThemeColorViewHolder(@NonNull View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.view_item_theme_color);
                colorView.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 @SensorsDataInstrumented
                                                 public void onClick(View view) {
                                                     int index = getLayoutPosition();
                                                     // Layout positions are zero-based and applyTheme
                                                     // expects one-based, so row 0 applies scheme 1.
                                                     applyTheme(index + 1, false);
                                                     SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                                 }

                                             }
                );

            }

        }
    }
}
