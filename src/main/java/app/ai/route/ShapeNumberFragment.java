/*
 * Lets the user pick a numbering style and a numbering depth for the current page's topic, and
 * keeps both lists in step with the topic's stored values. A four-column grid shows eight style
 * icons plus a remove icon. Tapping the style that is already selected applies it through the page
 * editor, while tapping another one posts its code on an event bus channel. Applying a style
 * slides the depth list in from the right, and the back button slides it out again before letting
 * the shared view model navigate back. Topic updates from a view model and a bus channel set
 * branchData and call refreshSelection, which maps the topic's list level and scale onto grid and
 * list positions and redraws only the rows that changed.
 */
package app.ai.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.color.background.IconViewHolder;
import app.editor.fragment.StyleViewModel;
import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.theme.ThemeColors;
import app.ui.binding.BranchNumberFragmentBinding;

import com.melnoro.mindmasterg.R;

import java.util.List;

/**
 * 主题编号
 */
public class ShapeNumberFragment extends BaseFragment2 {
    public BranchNumberFragmentBinding binding;

    public StyleAdapter styleAdapter;
    public LevelAdapter levelAdapter;
    //设置样式回退动画
    public TranslateAnimation hideAnimation;
    //设置样式出现动画
    public TranslateAnimation showAnimation;
    /**
     * Columns in the style grid, and also the number of leading positions that get first-row
     * margins.
     */
    public int spanCount = 4;
    /**
     * Grid position of the highlighted style, taken as the topic's list level minus one; it starts
     * at 0.
     */
    public int selectedStyle;

    /**
     * Topic whose numbering is shown; it is set by the update observers and read by
     * refreshSelection.
     */
    public Topic branchData;
    /**
     * Eight style icons, followed by the remove icon at position 8.
     */
    public final int[] styleIconIds = new int[]{
            R.drawable.icon_number_style1, R.drawable.icon_number_style2,
            R.drawable.icon_number_style3, R.drawable.icon_number_style4,
            R.drawable.icon_number_style5, R.drawable.icon_number_style6,
            R.drawable.icon_number_style7, R.drawable.icon_number_style8,
            R.drawable.icon_delete_bg
    };

    public ImageViewModel styleViewModel;

    public StyleViewModel levelViewModel;
    /**
     * Row of the highlighted depth; row 4 corresponds to a stored scale of 200.
     */
    public int selectedLevel;
    public final int[] levelTitleIds = new int[]{R.string.tip_number_level_one, R.string.tip_number_level_two, R.string.tip_number_level_three, R.string.tip_number_level_four, R.string.tip_number_level_all};
    /**
     * True from the start of the slide-in until the end of the slide-out, and read by the back
     * button.
     */
    public boolean panelShown;

    /**
     * Cell width in pixels, computed by updateItemWidth and applied on each full style bind; it is
     * 0 until then.
     */
    public int itemWidth;

    /**
     * Reads the topic's list level and scale as a pair: the level picks the style cell (level
     * minus one) and the scale picks the depth row. A null topic yields {1, 1}, which selects the
     * first style and the first depth.
     */
    public final int[] getLayoutCounts(Topic listener) {
        int[] result = new int[]{1, 1};
        if (listener == null) {
            return result;
        }
        result[0] = listener.getShapeTextStyle().getListLevel();
        result[1] = listener.getShapeTextStyle().getScale();
        // A scale of 0 is read as 1, so refreshSelection derives depth row 0 rather than -1 from
        // it.
        if (result[1] == 0) {
            result[1] = 1;
        }
        return result;
    }


    /**
     * Only starts the slide-out; the level list becomes GONE and panelShown becomes false in the
     * hide listener once the slide ends. Nothing happens before initAnimations has run.
     */
    public final void startHideAnimation() {
        if (hideAnimation != null) {
            binding.recyclerNumberLevel.startAnimation(hideAnimation);
        }
    }

    /**
     * Builds two 150 ms linear slides on the X axis, measured in the list's own width. The hide
     * slide moves the list from 0 to one full width to the right, and the show slide moves it back
     * from one width to 0.
     */
    public final void initAnimations() {
        //设置样式回退动画
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        hideAnimation.setDuration(150);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only after the slide ends keeps the list visible while it moves out.
                binding.recyclerNumberLevel.setVisibility(View.GONE);
                panelShown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //设置样式出现动画
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(150);
        showAnimation.setInterpolator(new LinearInterpolator());
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Marked as shown at the start, so a back press during the slide-in hides the list
                // instead of leaving the screen.
                binding.recyclerNumberLevel.setVisibility(View.VISIBLE);
                panelShown = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Takes a code built by the style click handler: 40 means remove, and 41 to 48 stand for grid
     * cells 0 to 7.
     */
    public final void applyNumber(int numIndex) {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null) {
            return;
        }
        // Removal sends editor code 14 and leaves the depth list as it is.
        if (numIndex == 40) {//删除
            currentPage.getEditor().setNumberingStyle(14);
        } else {
            // For example, code 43 becomes editor style 2 (the third cell), and the depth list
            // then slides in so a depth can be chosen.
            currentPage.getEditor().setNumberingStyle(numIndex - 41);
            startShowAnimation();
        }
    }

    /**
     * Splits the content width into four equal cells after taking off the fixed side space. For
     * example, a width of 1080 px with a 120 px dimension gives 240 px cells, and the full rebind
     * applies the new size to every cell.
     */
    public void updateItemWidth(int width) {
        itemWidth = (int) ((width - getResources().getDimension(R.dimen.width_size_default_40)) / 4);
        styleAdapter.notifyDataSetChanged();
    }

    /**
     * Making the list VISIBLE before starting lets the slide draw on a view that may still be GONE
     * from an earlier hide.
     */
    public final void startShowAnimation() {
        if (showAnimation != null) {
            binding.recyclerNumberLevel.setVisibility(View.VISIBLE);
            binding.recyclerNumberLevel.startAnimation(showAnimation);
        }
    }

    /**
     * Moves the highlight in both adapters to match branchData, using item payloads so only the
     * old and new rows rebind. Does nothing until both adapters exist.
     */
    public final void refreshSelection() {
        if (levelAdapter == null || styleAdapter == null) {
            return;
        }
        int[] layoutCounts = getLayoutCounts(branchData);

        // The style cell is the list level minus one, so list level 3 selects cell 2. Only cells 0
        // to 7 get a payload, so the remove cell at 8 is never highlighted here.
        if (selectedStyle != layoutCounts[0] - 1) {
            if (selectedStyle >= 0 && selectedStyle < 8) {
                styleAdapter.notifyItemChanged(selectedStyle, false);
            }
            selectedStyle = layoutCounts[0];
            selectedStyle--;
            if (selectedStyle >= 0 && selectedStyle < 8) {
                styleAdapter.notifyItemChanged(selectedStyle, true);
            }
        }
        if (selectedLevel != layoutCounts[1] - 1) {
            // A scale of 200 maps to row 4, the all-levels entry. When row 4 is already selected
            // and the scale is 200, nothing changes; otherwise the old row is cleared and the new
            // one is set.
            if (selectedLevel != 4 || layoutCounts[1] != 200) {
                if (selectedLevel >= 0) {
                    levelAdapter.notifyItemChanged(selectedLevel, false);
                }
                selectedLevel = layoutCounts[1];
                // Example: a scale of 200 becomes 5 and then row 4, while a scale of 3 becomes row
                // 2.
                if (selectedLevel == 200) {
                    selectedLevel = 5;
                }
                selectedLevel--;
                if (selectedLevel >= 0) {
                    levelAdapter.notifyItemChanged(selectedLevel, true);
                }
            }
        }
        // Publishes the selected style's icon id, or 0 when the list level gives a negative
        // position.
        styleViewModel.setPageIndex(selectedStyle > -1 ? styleIconIds[selectedStyle] : 0);
    }

    /**
     * Grid over styleIconIds, laid out by the four-column GridLayoutManager set up in
     * onCreateView.
     */
    public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleViewHolder> {

        @NonNull
        @Override
        public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StyleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StyleViewHolder holder, int position, @NonNull List<Object> payloads) {
            // The base implementation runs the full bind below, so a payload only adjusts the
            // selected state on top of a fresh bind.
            super.onBindViewHolder(holder, position, payloads);
            if (payloads.size() > 0) {
                holder.background.setSelected((Boolean) payloads.get(0));
                if ((Boolean) payloads.get(0)) {
                    // A newly selected cell also republishes its icon id to the shared view model.
                    styleViewModel.setPageIndex(styleIconIds[holder.getLayoutPosition()]);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
            // Icons are tinted and backgrounds are chosen for dark mode on every full bind, which
            // is why the dark-background observer rebinds the whole grid.
            holder.icon.setImageResource(styleIconIds[holder.getLayoutPosition()]);
            holder.icon.setColorFilter(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
            holder.background.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.selector_page_layout_dark2 : R.drawable.selector_page_layout);
            holder.background.setSelected(selectedStyle == holder.getLayoutPosition());
            if (selectedStyle == holder.getLayoutPosition()) {
                styleViewModel.setPageIndex(styleIconIds[holder.getLayoutPosition()]);
            }
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Cells in the first row (positions below spanCount) get a larger top margin; all
            // other margins are equal.
            if (holder.getLayoutPosition() < spanCount) {
                lp.leftMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
                lp.topMargin = (int) (getResources().getDimension(R.dimen.width_size_default_20));
                lp.rightMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
                lp.bottomMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
            } else {
                lp.leftMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
                lp.topMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
                lp.rightMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
                lp.bottomMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
            }
            // The height keeps a fixed ratio to the width, so a 240 px wide cell is 153 px tall.
            lp.width = itemWidth;
            lp.height = (int) (lp.width * 0.6375f);
        }

        @Override
        public int getItemCount() {
            return styleIconIds.length;
        }

        public class StyleViewHolder extends IconViewHolder {
            public View background;
            public AppCompatImageView icon;

            public StyleViewHolder(@NonNull View itemView) {
                super(itemView);
                background = itemView.findViewById(R.id.iv_bg);
                icon = itemView.findViewById(R.id.iv_icon);
            }

            /**
             * Encodes the cell as 41 plus its position, or 40 for the remove cell at position 8;
             * these are the codes applyNumber decodes.
             */
            @Override
            public void onItemClick(View view) {
                if (PageManager.getCurrentPage() == null) return;
                int applyNumIndex = getLayoutPosition() + 41;
                if (getLayoutPosition() == 8) {//设置样式无
                    applyNumIndex = 40;
                }
                // Only a tap on the style that is already selected is applied directly; any other
                // tap posts the code on the insert-other channel.
                if (selectedStyle == getLayoutPosition()) {
                    applyNumber(applyNumIndex);
                } else {
                    LiveDataBus.getInstance().getChannel("bus_key_insert_other").post(applyNumIndex);
                }
            }
        }

    }


    /**
     * Vertical list of depth choices from levelTitleIds; the highlighted row is selectedLevel.
     */
    public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

        @NonNull
        @Override
        public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LevelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_number_level, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {
            // The title comes from the adapter position, and dark mode picks the background and
            // text colour on each full bind.
            holder.label.setText(levelTitleIds[position]);
            holder.label.setBackgroundResource(ThemeColors.isDarkModeActive() ? R.drawable.selector_page_layout_dark2 : R.drawable.selector_page_layout);
            holder.label.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
            holder.label.setSelected(selectedLevel == position);
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Only the first row gets the larger top margin.
            if (holder.getLayoutPosition() == 0) {
                lp.leftMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
                lp.topMargin = (int) (getResources().getDimension(R.dimen.width_size_default_20));
                lp.rightMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
                lp.bottomMargin = (int) (getResources().getDimension(R.dimen.width_size_default_6));
            } else {
                lp.leftMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
                lp.topMargin = (int) (getResources().getDimension(R.dimen.width_size_default_6));
                lp.rightMargin = (int) (getResources().getDimension(R.dimen.width_size_default_4));
                lp.bottomMargin = (int) (getResources().getDimension(R.dimen.width_size_default_6));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull LevelViewHolder holder, int position, @NonNull List<Object> payloads) {
            // With no payload this falls back to the full bind. A Boolean payload only toggles the
            // selected state and leaves the text and margins as they are.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (payloads.get(0) instanceof Boolean) {
                    holder.label.setSelected((Boolean) payloads.get(0));
                }
            }
        }

        @Override
        public int getItemCount() {
            return levelTitleIds.length;
        }

        public class LevelViewHolder extends RecyclerView.ViewHolder {

            public TextView label;

            public LevelViewHolder(@NonNull View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.tv_number_style);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BackgroundController page = PageManager.getCurrentPage();
                        if (page == null) return;
                        int level = getLayoutPosition();
                        // Rows 0 to 3 send editor codes 8 to 11, and the all-levels row 4 is sent
                        // as 13, skipping 12.
                        if (level == 4) {//全部层级
                            level = 5;
                        }
                        level += 8;
                        page.getEditor().setNumberingStyle(level);
                        // Refreshes from the stored branchData, which changes only when a topic
                        // update arrives through an observer.
                        refreshSelection();
                    }
                });
            }
        }
    }


    /**
     * Subscribes to the activity-scoped view models, tied to the view lifecycle so the callbacks
     * stop when the view is destroyed.
     */
    @Override
    public void initData() {
        super.initData();
        levelViewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape listener) {
                // Updates are ignored until both adapters exist, and also when no topic is given.
                if (listener == null || listener.asListener() == null || levelAdapter == null || styleAdapter == null) {
                    return;
                }
                branchData = listener.asListener();
                refreshSelection();
            }
        });
        // The Boolean says whether the background is dark; the header colours switch to match, and
        // both lists rebind to redraw their items.
        levelViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean backgroundIsDark) {
                binding.ivBack.setColorFilter(AppController.getColorCompat(backgroundIsDark ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
                binding.tvTitle.setTextColor(AppController.getColorCompat(backgroundIsDark ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
                binding.viewLine.setBackgroundColor(AppController.getColorCompat(backgroundIsDark ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
                binding.recyclerNumberLevel.setBackgroundColor(AppController.getColorCompat(backgroundIsDark ? R.color.fill_color_35363A : R.color.fill_color_ffffff));
                if (levelAdapter != null) {
                    levelAdapter.notifyDataSetChanged();
                }
                if (styleAdapter != null) {
                    styleAdapter.notifyDataSetChanged();
                }
            }
        });
        // The content width from the shared image view model resizes the style cells.
        styleViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent menuEvent) {
                if (null == styleAdapter) return;
                updateItemWidth(menuEvent.getContentWidth());
            }
        });
    }

    /**
     * Two bus channels: one carries style codes to apply, and the other carries a new shape whose
     * topic the selection is refreshed from.
     */
    @Override
    public void bindEvents() {
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_branch_num", Integer.class).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                applyNumber(integer);
            }
        });
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_update_branch_number", DiagramShape.class).observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape listener) {
                // Stores the new topic before refreshSelection reads it.
                branchData = listener.asListener();
                refreshSelection();
            }
        });
    }

    /**
     * Both view models come from the activity, so their state is shared with other fragments
     * hosted by the same activity.
     */
    @Override
    public void initPresenter() {
        super.initPresenter();
        levelViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        styleViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    /**
     * Sets the localized screen name kept in the base class field.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = AppController.getLocalizedString(R.string.shape_branch_number);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BranchNumberFragmentBinding.inflate(inflater, container, false);
        // Both adapters are built here; refreshSelection and the topic observer return early while
        // either one is still null.
        styleAdapter = new StyleAdapter();
        binding.recyclerNumberStyle.setLayoutManager(new GridLayoutManager(requireContext(), spanCount));
        binding.recyclerNumberStyle.setAdapter(styleAdapter);
        levelAdapter = new LevelAdapter();
        binding.recyclerNumberLevel.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerNumberLevel.setAdapter(levelAdapter);
        // The back button first closes the depth list when it is open, and only leaves the screen
        // when pressed while the list is hidden.
        binding.ivBack.setOnClickListener(v -> {
            //先gone，打开动画，监听关了，就真gone了
            if (panelShown) {
                startHideAnimation();
            } else {
                //返回
                styleViewModel.goBack();
            }
        });
        // Animations are created last; until then startShowAnimation and startHideAnimation do
        // nothing.
        initAnimations();
        return binding.getRoot();
    }

}
