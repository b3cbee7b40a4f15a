/*
 * Lets the user choose a branch-numbering style, and the depth it reaches, for the topic selected
 * on the current page. A grid of nine icons (eight styles and a delete entry) and a list of five
 * level rows both take their highlight from the shared view model: when the selected shape
 * changes, its list level and scale are read back and turned into a row index for each adapter.
 * Picking a style either applies it through the page editor or posts it on another bus channel,
 * and codes that arrive on the branch-number bus channel take the same apply path. Applying a
 * style slides the level panel in from the right, and the back button slides it out again.
 * Observers and click handlers rely on the views, adapters and animations that onViewCreated
 * creates.
 */
package app.color.background;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.theme.ThemeColors;
import app.livedata.LiveDataBus;

import java.util.List;

/**
 * Extends a theme-aware base fragment that supplies the view model, screen width, density,
 * dark-mode flag and fragmentName used below.
 */
public class BranchNumberFragment extends BaseThemeFragment {

    // ── Cached views ──────────────────────────────────────────────────────────
    public RecyclerView styleList;
    public RecyclerView levelList;
    /**
     * Container that showAnimation and hideAnimation slide in and out; their listeners also switch
     * its visibility.
     */
    private LinearLayout levelPanel;
    public ImageView backImage;

    // ── Adapters ──────────────────────────────────────────────────────────────
    private StyleAdapter styleAdapter;
    private LevelAdapter levelAdapter;
    /**
     * Kept in a field so the container-width observer can change the span count on the same
     * manager.
     */
    private GridLayoutManager gridManager;

    // ── Animations ────────────────────────────────────────────────────────────
    public TranslateAnimation showAnimation;
    public TranslateAnimation hideAnimation;

    // ── State ─────────────────────────────────────────────────────────────────
    private int selectedStyle;
    /**
     * Index into levelLabels of the highlighted level row, or -1 for none; like selectedStyle it
     * starts at 0 before any shape is observed.
     */
    private int selectedLevel;
    /**
     * Topic of the last accepted shape, read by getShapeSizes whenever highlights are refreshed;
     * it stays null until the first usable shape arrives.
     */
    private Topic shape;
    /**
     * Second argument to calcSpanCount, both for the first layout and for each width change.
     */
    private int maxNumber = 10;

    // ── Resource arrays ───────────────────────────────────────────────────────
    private final int[] styleIcons = {
            R.drawable.icon_number_style1,
            R.drawable.icon_number_style2,
            R.drawable.icon_number_style3,
            R.drawable.icon_number_style4,
            R.drawable.icon_number_style5,
            R.drawable.icon_number_style6,
            R.drawable.icon_number_style7,
            R.drawable.icon_number_style8,
            R.drawable.icon_delete_bg,
    };

    /**
     * Rows 0 to 3 pick numbering depth one to four, and row 4 is the "all" entry, which the row
     * click handler and updateSelectionHighlights map to their own codes.
     */
    private final int[] levelLabels = {
            R.string.tip_number_level_one,
            R.string.tip_number_level_two,
            R.string.tip_number_level_three,
            R.string.tip_number_level_four,
            R.string.tip_number_level_all,
    };

    // -------------------------------------------------------------------------
    // Factory
    // -------------------------------------------------------------------------

    public static BranchNumberFragment newInstance() {
        Bundle args = new Bundle();
        BranchNumberFragment fragment = new BranchNumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentName is inherited; here it is set to the localized title for branch numbering.
        fragmentName = getString(R.string.shape_branch_number);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_branch_number;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cache views
        styleList = view.findViewById(R.id.recycler_number_style);
        levelList = view.findViewById(R.id.recycler_number_level);
        levelPanel = view.findViewById(R.id.ll_number_level);
        backImage = view.findViewById(R.id.iv_number_back);

        // Style grid
        styleAdapter = new StyleAdapter();
        styleList.setAdapter(styleAdapter);
        // The first span count comes from the screen width; the container-width observer in
        // initData replaces it once a width is published.
        gridManager = new GridLayoutManager(requireContext(),
                calcSpanCount(screenWidth, maxNumber));
        styleList.setLayoutManager(gridManager);

        // Level list
        levelAdapter = new LevelAdapter();
        levelList.setAdapter(levelAdapter);
        levelList.setLayoutManager(new LinearLayoutManager(getContext()));

        // init
        initAnimations();

        // back button
        backImage.setOnClickListener(v -> {
            // Only the level panel slides out; the style grid is not animated here.
            startSlideOut();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    // -------------------------------------------------------------------------
    // Data binding
    // -------------------------------------------------------------------------

    @Override
    public void initData() {
        super.initData();

        // observe selected shape
        viewModel.getThemeLive().observe(getViewLifecycleOwner(),
                new Observer<DiagramShape>() {
                    @Override
                    public void onChanged(DiagramShape s) {
                        // Ignores a null shape, a shape with no Topic from asListener, and a shape
                        // that is the same object as the stored one, so highlights are recomputed
                        // only for a new selection.
                        if (s == null || s.asListener() == null || s == shape) {
                            return;
                        }
                        // The adapters are created in onViewCreated; an update that arrives
                        // earlier is dropped and shape is left unchanged.
                        if (levelAdapter == null || styleAdapter == null) {
                            return;
                        }
                        shape = s.asListener();
                        updateSelectionHighlights();
                    }
                });

        // recompute the span count when the width changes
        viewModel.getContainerWidth().observe(getViewLifecycleOwner(),
                new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer width) {
                        // Updating the existing manager lays the grid out again with the new
                        // column count instead of replacing the layout manager.
                        gridManager.setSpanCount(calcSpanCount(width, maxNumber));
                    }
                });

        // apply numbering codes posted on the bus
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_branch_num", Integer.class)
                .observe(getViewLifecycleOwner(),
                        new Observer<Integer>() {
                            @Override
                            public void onChanged(Integer level) {
                                // Codes posted here use the same encoding as the style grid: 40
                                // removes numbering, and 41 or more selects style code minus 41.
                                applyLevel(level);
                            }
                        });
    }

    // -------------------------------------------------------------------------
    // Theme
    // -------------------------------------------------------------------------

    @Override
    public void onNightModeChanged() {
        // The panel surface and the back icon tint take opposite colors, so the icon stays visible
        // on the panel in either mode.
        final int surfaceColor = isDarkMode ? ThemeColors.colorDark : ThemeColors.colorSurfaceWhite;
        levelPanel.setBackgroundColor(surfaceColor);
        backImage.setColorFilter(isDarkMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        styleAdapter.setDarkMode(isDarkMode);
        // The Integer payload 1 makes LevelAdapter only recolor each row, leaving its text and
        // selected state as they are.
        levelAdapter.notifyItemRangeChanged(0, levelAdapter.getItemCount(), 1);
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /** Extracts [branchStyle, branchLevel] from the given shape (1-based). */
    public final int[] getShapeSizes(Topic s) {
        // A null topic yields {1, 1}, which updateSelectionHighlights turns into style index 0 and
        // level index 0.
        int[] sizes = {1, 1};
        if (s == null) {
            return sizes;
        }
        int style = s.getShapeTextStyle().getListLevel();
        int level = s.getShapeTextStyle().getScale();
        sizes[0] = style;
        sizes[1] = level;
        // A scale of 0 is treated as level 1, so the first level row is highlighted instead of
        // none.
        if (sizes[1] == 0) {
            sizes[1] = 1;
        }
        return sizes;
    }

    /** Returns the grid span count for the given screen width. */
    public int calcSpanCount(int scrWidth, int maxMinorSize) {
        // The minimum cell width is 80 dp converted to pixels through density, e.g. density 2.0
        // gives 160 px; the width and the last two arguments go to the inherited four-argument
        // overload.
        return calcSpanCount(scrWidth, maxMinorSize, (int) (density * 80.0F), 4);
    }

    /** Animates and hides the level panel using a slide-right transition. */
    private void startSlideOut() {
        // Does nothing until onViewCreated has found the panel and built the animations.
        if (levelPanel == null || hideAnimation == null) {
            return;
        }
        // The panel becomes GONE only when hideAnimation ends, through its listener.
        levelPanel.startAnimation(hideAnimation);
    }

    /** Creates the show/hide TranslateAnimation instances. */
    public final void initAnimations() {
        // Both animations run for 150 ms at constant speed and move only along x, by one full
        // width of the panel.
        long duration = 150;

        // Moves the panel from its own position to one panel width to its right, pushing it out of
        // view to the right.
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        hideAnimation.setDuration(duration);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                // A view animation moves only the drawing and not the view, so without this the
                // panel would reappear in place once the slide ends.
                levelPanel.setVisibility(View.GONE);
            }
            @Override public void onAnimationRepeat(Animation animation) { }
        });

        // Mirror of hideAnimation: starts one panel width to the right and ends at the panel's own
        // position.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(duration);
        showAnimation.setInterpolator(new LinearInterpolator());
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                // Keeps the panel visible for the whole slide-in, even if it was GONE when the
                // animation started.
                levelPanel.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationEnd(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
        });
    }

    // -------------------------------------------------------------------------
    // Inner classes
    // -------------------------------------------------------------------------

    public class StyleAdapter extends SelectionAdapter<StyleAdapter.StyleViewHolder> {
        @Override
        public StyleViewHolder createViewHolder(View view) {
            return new StyleViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Nine items: eight styles at positions 0 to 7 and the delete icon at position 8.
            return styleIcons.length;
        }

        @Override
        public int getSelectedPosition() {
            // SelectionAdapter takes the highlighted item from selectedStyle, which
            // updateSelectionHighlights keeps as a 0-based style index, or -1 for none.
            return selectedStyle;
        }

        @Override
        public <IV extends AppCompatImageView> void bindItem(IV imageView, int position) {
            imageView.setImageResource(styleIcons[position]);
        }

        public class StyleViewHolder extends IconViewHolder {

            public StyleViewHolder(View view) {
                super(view);
            }

            @Override
            public void onItemClick(View view) {
                if (PageManager.getCurrentPage() == null) {
                    return;
                }
                int position = getLayoutPosition();

                // Encodes the position as a code 41 higher, e.g. position 2 gives 43, which
                // applyLevel turns back into numbering style 2.
                int level = position + 41;

                // the last item is the delete entry
                if (position == 8) {
                    // The delete item becomes code 40, which applyLevel maps to numbering style
                    // 0x0E instead of position minus 41.
                    level = 40;
                }
                // Tapping the style that is already highlighted applies it here at once; any other
                // style is only posted with the same code on the insert-other channel.
                if (selectedStyle == position) {
                    applyLevel(level);
                } else {
                    LiveDataBus.getInstance().getChannel("bus_key_insert_other").post(level);
                }

            }
        }
    }

    public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

        @Override
        public int getItemCount() {
            // One row per entry in levelLabels.
            return levelLabels.length;
        }

        @Override
        public void onBindViewHolder(LevelViewHolder holder, int position) {
            holder.label.setText(levelLabels[position]);
            // Colors are set only when ThemeColors.isDarkModeEnabled() returns true; otherwise the
            // row layout keeps its own defaults.
            if (ThemeColors.isDarkModeEnabled()) {
                holder.label.setBackgroundResource(isDarkMode ? R.drawable.item_selected_dark : R.drawable.item_selected);
                holder.label.setTextColor(isDarkMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
            }

            // A row is selected when its position equals selectedLevel, so -1 selects no row.
            holder.label.setSelected(selectedLevel == position);
        }

        @Override
        public void onBindViewHolder(LevelViewHolder holder, int position, List<Object> payloads) {
            // Only the first payload is read: a Boolean from updateSelectionHighlights sets just
            // the selected state, and an Integer from onNightModeChanged just recolors the row.
            if (!payloads.isEmpty()) {
                if (payloads.get(0) instanceof Boolean) {
                    holder.label.setSelected((boolean)payloads.get(0));
                } else if (payloads.get(0) instanceof Integer) {
                    if (ThemeColors.isDarkModeEnabled()) {
                        holder.label.setBackgroundResource(isDarkMode ? R.drawable.item_selected_dark : R.drawable.item_selected);
                        holder.label.setTextColor(isDarkMode ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
                    }
                }
            } else {
                // With no payload the base adapter falls back to the full two-argument bind above.
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public LevelViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new LevelViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_number_level, parent, false));
        }

        public class LevelViewHolder extends RecyclerView.ViewHolder {

            public TextView label;

            public LevelViewHolder(View view) {
                super(view);
                label = view.findViewById(R.id.tv_number_style);

                view.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        BackgroundController page = PageManager.getCurrentPage();
                        if (page == null) {
                            // The click is reported to analytics even when there is no page to
                            // edit.
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return ;
                        }

                        int position = getLayoutPosition();
                        // the "all" entry maps to level code 13
                        if (position == 4) {
                            // With the +8 below, rows 0 to 3 send codes 8 to 11; code 12 is never
                            // sent from this list.
                            position = 5;
                        }
                        page.getEditor().setNumberingStyle(position + 8);
                        // Moves the highlight by reading the topic's scale back, not by selecting
                        // the clicked row directly.
                        updateSelectionHighlights();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    // -------------------------------------------------------------------------
    // Selection + apply
    // -------------------------------------------------------------------------

    /** Refreshes style and level highlights from the current shape. */
    private void updateSelectionHighlights() {
        // Guards calls that come before onViewCreated has created both adapters.
        if (levelAdapter == null || styleAdapter == null) {
            return;
        }
        int[] sizes = getShapeSizes(shape);

        // Compares the 0-based index with the 1-based list level, e.g. list level 3 gives index 2.
        if (selectedStyle != sizes[0] - 1) {
             // Only indices 0 to 7 are highlighted, so the delete item at 8 is never shown as
             // selected, and a list level of 0 gives index -1 with nothing highlighted.
             if (selectedStyle >= 0 && selectedStyle < 8) {
                styleAdapter.notifyItemSelection(selectedStyle, false);
            }
            selectedStyle = sizes[0];
            selectedStyle = selectedStyle - 1;
            if (selectedStyle >= 0 && selectedStyle < 8) {
                styleAdapter.notifyItemSelection(selectedStyle, true);
            }
        }

        // The second condition keeps the "all" row in place for scale 200, since index 4 never
        // equals 200 - 1 and would otherwise count as a change on every refresh.
        if (selectedLevel != sizes[1] - 1 && !(selectedLevel == 4 && sizes[1] == 200)) {
            if (selectedLevel >= 0) {
                // The Boolean payload false clears the old row's selected state without rebinding
                // its text.
                levelAdapter.notifyItemChanged(selectedLevel, false);
            }
            selectedLevel = sizes[1];
            // 无限 -> 全部分支
            if (selectedLevel == 200) {
                selectedLevel = 5;
            }
            // E.g. scale 3 gives row 2, and scale 200 becomes 5 and then row 4, the "all" row.
            selectedLevel = selectedLevel - 1;
            if (selectedLevel >= 0 ) {
                levelAdapter.notifyItemChanged(selectedLevel, true);
            }
        }
    }

    /**
     * Applies the numbering style for the given code to the current page.
     *
     * @param level  40 = delete entry; otherwise style code offset by 41.
     */
    private void applyLevel(int level) {
        BackgroundController page = PageManager.getCurrentPage();
        if (page == null) {
            return;
        }

        // Code 40 removes numbering and leaves the level panel as it is; any other code sets style
        // level - 41 and then slides the level panel in.
        if (level == 40) {
            page.getEditor().setNumberingStyle(0x0E);
            updateSelectionHighlights();
        } else {
            page.getEditor().setNumberingStyle(level - 41);
            updateSelectionHighlights();
            showLevelPanel();
        }
    }

    public final void showLevelPanel() {
        if (levelPanel == null || showAnimation == null) {
            return;
        }
        // Made visible before the animation starts so the slide-in is drawn from its first frame
        // when the panel was GONE.
        levelPanel.setVisibility(View.VISIBLE);
        levelPanel.startAnimation(showAnimation);
    }
}
