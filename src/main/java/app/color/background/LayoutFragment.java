/*
 * Shows the layout modes a mind-map topic can use as a vertical list of groups, and applies a mode
 * when the user taps it. loadLayoutGroups builds a fixed catalog of groups and mode items once.
 * refreshLayouts reads the topic's current layout and its allowed modes, and marks every item's
 * selected and available flags in place. It keeps only the groups with a usable item, then picks a
 * payload update, a full rebind or nothing. GroupAdapter binds one row per group and gives each
 * row an ItemAdapter over that group's own item list. A tap in either adapter calls
 * applyLayoutMode, whose emitted shape goes back into refreshLayouts.
 */
package app.color.background;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ai.route.ImageViewModel;
import app.analytics3.AppController;
import app.mindmap.layout.ColorUtils;
import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import app.theme.ThemeColors;
import app.ui.binding.ItemLayoutBinding;
import app.ui.binding.ShapeItemBinding;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.TimeUtils;

import com.melnoro.custom_view.ExpandableLayout;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LayoutFragment extends BaseThemeFragment{
    public static LayoutFragment newInstance() {
        
        // The bundle is empty but still set, so getArguments returns a non-null bundle.
        Bundle args = new Bundle();
        
        LayoutFragment fragment = new LayoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until setupRecycler runs; onNightModeChanged, refreshLayouts and the layout-change
     * observer dereference it.
     */
    public GroupAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * The group holding the topic's current layout, found by identity in refreshLayouts; null when
     * no catalog item matches that layout.
     */
    public LayoutGroup selectedGroup;
    public LayoutItem selectedItem;
    /**
     * Written by refreshLayouts before it notifies the adapter, and read by GroupAdapter during
     * the bind that follows as the second argument of setExpanded.
     */
    public boolean selectionOnly;

    /**
     * Kept as hex strings and parsed with Color.parseColor or ColorUtils.parseColorString each
     * time a row or card is bound.
     */
    private static final String BG_COLOR_NORMAL = "#F8F8F8";
    private static final String BG_COLOR_WHITE = "#FFFFFF";
    private static final String TXT_COLOR_GRAY = "#333333";
    private static final String TXT_COLOR_GREEN = "#00C5A1";

    /**
     * Used as a color int, where 0 is ARGB all zero, that is, fully transparent.
     */
    private static final int ALPHA_TRANSPARENT = 0;
    /**
     * The view fields below are assigned in onViewCreated; onNightModeChanged uses them and the
     * adapter without null checks.
     */
    public ConstraintLayout titleLayout;
    public AppCompatImageView backButton;
    public TextView titleView;
    public View lineView;
    public ImageViewModel menuViewModel;
    /**
     * Starts as the screen width from onAttach and is replaced by each menu event's content width;
     * ItemAdapter divides it among the cards of small groups.
     */
    public int contentWidth;

    @Override
    public void onNightModeChanged() {
        backButton.setColorFilter(AppController.getColorCompat(isDarkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        titleView.setTextColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_eef0f2 : R.color.fill_color_000000));
        lineView.setBackgroundColor(AppController.getColorCompat(isDarkMode ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
        // GroupAdapter.setDarkMode also calls notifyDataSetChanged, so every row and its card
        // strip is rebound in the new colors.
        adapter.setDarkMode(isDarkMode);
    }

    public final void setupRecycler() {
        // Idempotent, so onViewCreated and refreshLayouts can both call it; recyclerView must
        // already be found or setAdapter throws.
        if (adapter != null) return;
        // The GroupAdapter constructor calls loadLayoutGroups, so layoutGroups is filled from here
        // on, and refreshLayouts depends on that.
        adapter = new GroupAdapter();
        adapter.setDarkMode(ThemeColors.isDarkModeActive());
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(manager);
    }

    /**
     * The same LayoutGroup and LayoutItem objects are reused across refreshes, so flags change in
     * place and the identity checks in refreshLayouts stay meaningful.
     */
    public List<LayoutGroup> layoutGroups;

    public final List<LayoutGroup> loadLayoutGroups() {
        // Returns the cached catalog; it is rebuilt only when the list is null or empty.
        if (layoutGroups != null && layoutGroups.size()>0) {
            return layoutGroups;
        }
        layoutGroups = new ArrayList<>();
        // Each group gets a distinct type, 0 through 9, and GroupAdapter compares these to find
        // the selected row. Each LayoutMode appears in only one group.
        LayoutGroup mapGroup = new LayoutGroup(0);
        mapGroup.titleRes = R.string.tip_layout_type_map;
        mapGroup.iconRes = R.drawable.vector_layout_map;
        mapGroup.items.add(new LayoutItem(LayoutMode.OLyt_Map, R.drawable.vector_item_layout_map_forward));
        mapGroup.items.add(new LayoutItem(LayoutMode.OLyt_MapACW, R.drawable.vector_item_layout_map_reverse));
        mapGroup.items.add(new LayoutItem(LayoutMode.OLyt_MapDown, R.drawable.vector_item_layout_map_down));
        layoutGroups.add(mapGroup);

        LayoutGroup logicGroup = new LayoutGroup(1);
        logicGroup.titleRes = R.string.tip_layout_type_logic;
        logicGroup.iconRes = R.drawable.vector_layout_right;
        logicGroup.items.add(new LayoutItem(LayoutMode.OLyt_RightMap, R.drawable.vector_item_layout_logic_right));
        logicGroup.items.add(new LayoutItem(LayoutMode.OLyt_LeftMap, R.drawable.vector_item_layout_logic_left));
        layoutGroups.add(logicGroup);

        LayoutGroup treeGroup = new LayoutGroup(2);
        treeGroup.titleRes = R.string.tip_layout_type_tree;
        treeGroup.iconRes = R.drawable.vector_layout_tree_up;
        treeGroup.items.add(new LayoutItem(LayoutMode.OLyt_RightTree, R.drawable.vector_item_layout_tree_right_down));
        treeGroup.items.add(new LayoutItem(LayoutMode.OLyt_LeftTree, R.drawable.vector_item_layout_tree_left_down));
        treeGroup.items.add(new LayoutItem(LayoutMode.OLyt_Tree, R.drawable.vector_item_layout_tree_down));
        treeGroup.items.add(new LayoutItem(LayoutMode.OLyt_RightTreeUp, R.drawable.vector_item_layout_tree_right_up));
        treeGroup.items.add(new LayoutItem(LayoutMode.OLyt_LeftTreeUp, R.drawable.vector_item_layout_tree_left_up));
        treeGroup.items.add(new LayoutItem(LayoutMode.OLyt_TreeUp, R.drawable.vector_item_layout_tree_up));
        layoutGroups.add(treeGroup);

        LayoutGroup orgGroup = new LayoutGroup(3);
        orgGroup.titleRes = R.string.tip_layout_type_org;
        orgGroup.iconRes = R.drawable.vector_layout_bottom;
        orgGroup.items.add(new LayoutItem(LayoutMode.OLyt_Bottom, R.drawable.vector_item_layout_org_down));
        orgGroup.items.add(new LayoutItem(LayoutMode.OLyt_TopBottom, R.drawable.vector_item_layout_org_up_bottom));
        orgGroup.items.add(new LayoutItem(LayoutMode.OLyt_Top, R.drawable.vector_item_layout_org_up));
        layoutGroups.add(orgGroup);

        LayoutGroup timelineGroup = new LayoutGroup(4);
        timelineGroup.titleRes = R.string.tip_layout_type_timeline;
        timelineGroup.iconRes = R.drawable.vector_layout_timeline_bottom;
        timelineGroup.items.add(new LayoutItem(LayoutMode.OLyt_TimeRight, R.drawable.vector_item_layout_timeline_right));
        timelineGroup.items.add(new LayoutItem(LayoutMode.OLyt_TimeBottom, R.drawable.vector_item_layout_timeline_down));
        timelineGroup.items.add(new LayoutItem(LayoutMode.OLyt_TimeRightTurn, R.drawable.vector_item_layout_timeline_s_style));
        timelineGroup.items.add(new LayoutItem(LayoutMode.OLyt_TimeLeft, R.drawable.vector_item_layout_timeline_left));
        timelineGroup.items.add(new LayoutItem(LayoutMode.OLyt_TimeTop, R.drawable.vector_item_layout_timeline_up));
        layoutGroups.add(timelineGroup);

        LayoutGroup fishGroup = new LayoutGroup(5);
        fishGroup.titleRes = R.string.tip_layout_type_fish;
        fishGroup.iconRes = R.drawable.vector_layout_fish_left;
        fishGroup.items.add(new LayoutItem(LayoutMode.OLyt_FishRight, R.drawable.vector_item_layout_fish_right));
        fishGroup.items.add(new LayoutItem(LayoutMode.OLyt_FishLeft, R.drawable.vector_item_layout_fish_left));
        layoutGroups.add(fishGroup);

        LayoutGroup sheetGroup = new LayoutGroup(6);
        sheetGroup.titleRes = R.string.tip_layout_type_sheet;
        sheetGroup.iconRes = R.drawable.vector_layout_sheet_left;
        sheetGroup.items.add(new LayoutItem(LayoutMode.OLyt_TreeTableLeft, R.drawable.vector_item_layout_sheet_left));
        sheetGroup.items.add(new LayoutItem(LayoutMode.OLyt_TreeTableTop, R.drawable.vector_item_layout_sheet_up));
        layoutGroups.add(sheetGroup);

        LayoutGroup circleGroup = new LayoutGroup(7);
        circleGroup.titleRes = R.string.tip_layout_type_circle;
        circleGroup.iconRes = R.drawable.vector_layout_circle;
        circleGroup.items.add(new LayoutItem(LayoutMode.OLyt_Circle, R.drawable.vector_item_layout_circle));
        layoutGroups.add(circleGroup);

        LayoutGroup bubbleGroup = new LayoutGroup(8);
        bubbleGroup.titleRes = R.string.tip_layout_type_bubble;
        bubbleGroup.iconRes = R.drawable.vector_layout_bubble;
        bubbleGroup.items.add(new LayoutItem(LayoutMode.OLyt_Bubble, R.drawable.vector_item_layout_bubble));
        layoutGroups.add(bubbleGroup);

        LayoutGroup sectorGroup = new LayoutGroup(9);
        sectorGroup.titleRes = R.string.tip_layout_type_sector;
        sectorGroup.iconRes = R.drawable.vector_layout_sector;
        sectorGroup.items.add(new LayoutItem(LayoutMode.OLyt_Sector, R.drawable.vector_item_layout_sector));
        layoutGroups.add(sectorGroup);

        return layoutGroups;
    }



    /**
     * Inner class, so instances hold a reference to the fragment. type is the identity used by
     * bind-time selection checks; titleRes and iconRes feed the row header.
     */
    public class LayoutGroup {
        public int titleRes;
        public int iconRes;
        public List<LayoutItem> items = new ArrayList<>();
        public int type;

        public LayoutGroup(int type) {
            this.type = type;
        }
    }

    /**
     * selected and available start false and are recomputed by refreshLayouts on every pass, so
     * their values before the first refresh mean nothing.
     */
    public class LayoutItem {
        public LayoutMode mode;
        public int iconRes;
        public boolean selected;
        public boolean available;

        public LayoutItem(LayoutMode mode, int iconRes) {
            this.mode = mode;
            this.iconRes = iconRes;
        }
    }

    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        /**
         * The visible subset of the catalog. The constructor fills it with every catalog group,
         * and refreshLayouts replaces it with the groups that have a usable item.
         */
        public List<LayoutGroup> groups = new ArrayList<>();
        public boolean darkMode;

        public GroupAdapter() {
            groups.addAll(loadLayoutGroups());
        }

        /**
         * Clicks are handled by the listener set in onBindViewHolder, so onItemClick is left
         * empty.
         */
        public class GroupViewHolder extends IconViewHolder {
            public ShapeItemBinding binding;

            public GroupViewHolder(ShapeItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            @Override
            public void onItemClick(View item) {
            }

        }

        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ShapeItemBinding binding = ShapeItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new GroupViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position, @NonNull List<Object> payloads) {
            // refreshLayouts sends a payload only in the selection-only case. Here the row keeps
            // its state, and only its existing child adapter is told to rebind the cards with the
            // updated flags. With no child adapter yet, it falls back to a full bind.
            if (payloads.size() > 0) {
                ItemAdapter adapter = (ItemAdapter) holder.binding.recyclerLayoutItem.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    super.onBindViewHolder(holder, position, payloads);
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int pos) {
            // The row index is read from the holder rather than pos, and the click listener below
            // captures it.
            int position = holder.getLayoutPosition();
            LayoutGroup group = groups.get(position);
            // Matched by type rather than identity, although refreshLayouts always sets
            // selectedGroup to a catalog object.
            boolean selected = selectedGroup != null
                    && group.type == selectedGroup.type;
            holder.binding.getRoot().setVisibility(View.VISIBLE);
            holder.binding.viewLine.setVisibility(selected ? VISIBLE : GONE);
            // the item divider is hidden on the selected group, the last group and the group just above the selected one
            boolean hideItemLine = selected
                    || position == (groups.size() - 1)
                    || (selectedGroup != null
                        && position < (groups.size() - 1)
                        && groups.get(position + 1).type == selectedGroup.type);
            holder.binding.viewLineItem.setVisibility(hideItemLine ? GONE : View.VISIBLE);
            holder.binding.ivSelect.setVisibility(selected ? VISIBLE : GONE);
            // As the strip expands or collapses, expansionFraction (0 to 1) blends the card
            // background between the two colors, so the shade follows the animation.
            holder.binding.expandShapeLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction, int state) {
                    int color;
                    if (darkMode) {
                        color = ColorUtils.blendColors(expansionFraction,ALPHA_TRANSPARENT, Color.parseColor(TXT_COLOR_GRAY));
                    } else {
                        color = ColorUtils.blendColors(expansionFraction,Color.WHITE, Color.parseColor(BG_COLOR_NORMAL));
                    }
                    holder.binding.cardBg.setCardBackgroundColor(color);
                }
            });
            // Only the selected group expands, and only if it has two or more modes; a single-mode
            // group is used by tapping its header row.
            boolean expanded = selected && group.items.size() > 1;
            holder.binding.expandShapeLayout.setExpanded(expanded, !selectionOnly);
            // Since expanded already implies more than one item, this covers every collapsed row
            // and gives it the plain background directly.
            if (!expanded || group.items.size() <= 1) {
                holder.binding.cardBg.setCardBackgroundColor(darkMode?ALPHA_TRANSPARENT:Color.WHITE);
            }
            // The ItemAdapter gets group.items itself, not a copy, so flag changes made by
            // refreshLayouts show through the payload path without a new adapter.
            ItemAdapter adapter = new ItemAdapter(group.items);
            adapter.setDarkMode(darkMode);
            holder.binding.recyclerLayoutItem.setAdapter(adapter);
            holder.binding.recyclerLayoutItem.setLayoutManager(new LinearLayoutManager(holder.binding.recyclerLayoutItem.getContext(), LinearLayoutManager.HORIZONTAL, false));
            holder.binding.tvShapeLayout.setTextColor(Color.parseColor(darkMode ? "#CCCCCC":TXT_COLOR_GRAY));
            holder.binding.tvShapeLayout.setText(holder.binding.tvShapeLayout.getContext().getString(group.titleRes));
            holder.binding.ivShapeLayout.setImageResource(group.iconRes);
            // A header tap applies the first available mode in catalog order. If the logic group
            // has only OLyt_LeftMap available, that mode is applied; with none available, nothing
            // happens.
            holder.binding.constraintContent.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    for (int i = 0; i < groups.get(position).items.size(); i++) {
                        if (groups.get(position).items.get(i).available) {
                            applyLayoutMode(groups.get(position).items.get(i).mode);
                            break;
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        public void setDarkMode(boolean darkMode) {
            // A full rebind builds a new ItemAdapter for each row, which is why
            // ItemAdapter.setDarkMode does not notify by itself.
            this.darkMode = darkMode;
            notifyDataSetChanged();
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        /**
         * This is the group's list, shared with the catalog, so the selected and available flags
         * are those from the latest refreshLayouts.
         */
        public List<LayoutItem> items;
        public boolean darkMode;

        public ItemAdapter(List<LayoutItem> items) {
            this.items = items;
        }

        public class ItemViewHolder extends IconViewHolder {
            public ItemLayoutBinding binding;

            public ItemViewHolder(ItemLayoutBinding binding) {
                super(binding.getRootView());
                this.binding = binding;
            }

            @Override
            public void onItemClick(View item) {
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(ItemLayoutBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int pos, List<Object> payloads) {
            // The payload's first element must be a List whose entries 0 and 1 are Booleans for
            // selected and available, or the casts throw. Only the selection and the icon tint are
            // updated.
            if (payloads.size() > 0) {
                List<Object> list = ((List) payloads.get(0));
                boolean selected = (boolean) list.get(0);
                boolean available = ((boolean) list.get(1));
                holder.binding.contentLayout.setSelected(selected);
                // The icon is white when selected, dark gray when available, and a translucent
                // variant of that gray otherwise.
                holder.binding.shapeImage.setColorFilter(ColorUtils.parseColorString(selected ? BG_COLOR_WHITE : available ? TXT_COLOR_GRAY : "#4C333333"));
            } else {
                super.onBindViewHolder(holder, pos, payloads);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int pos) {
            // The position is captured for the click listener below.
            int position = holder.getLayoutPosition();
            LayoutItem item = items.get(position);
            holder.binding.shapeImage.setImageResource(item.iconRes);
            if (darkMode) {
                // In dark mode, a selected card is dark green and the others are dark gray; in
                // light mode, a selected card is the green accent and the others are white.
                holder.binding.cardItem.setCardBackgroundColor(Color.parseColor(item.selected?"#253D38":"#444444"));
            } else {
                holder.binding.cardItem.setCardBackgroundColor(item.selected?Color.parseColor(TXT_COLOR_GREEN):Color.WHITE);
            }
            // In this full bind, unavailable icons use a light gray, unlike the translucent gray
            // used by the payload path.
            holder.binding.shapeImage.setColorFilter(ColorUtils.parseColorString(item.selected?BG_COLOR_WHITE:(item.available?TXT_COLOR_GRAY:"#bababa")));
            int size = items.size();
            // Dimension resources are converted to pixels and truncated to int.
            int itemWidth = (int) AppController.getDimensionPx(R.dimen.width_size_default_83);
            int leftMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_8);
            // For groups of 2 or 3 modes, the cards share the available width. The deduction is
            // one interval plus one margin before each card and one after the last. Example with
            // contentWidth = 1080, interval 132, margin 24 and size 3: diff = 132 + 4 * 24 = 228,
            // so itemWidth = (1080 - 228) / 3 = 284. Other sizes keep the default width and scroll
            // horizontally.
            if (size == 2 || size == 3) {
                int leftInterval = (int) AppController.getDimensionPx(R.dimen.width_size_default_44);
                int diff = (int) (leftInterval + (size + 1) * AppController.getDimensionPx(R.dimen.width_size_default_8));
                itemWidth = (contentWidth - diff) / size;
            }
            // The cast requires cardItem's parent to be a ConstraintLayout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.binding.cardItem.getLayoutParams();
            params.width = itemWidth;
            params.leftMargin = leftMargin;
            // Only the last card gets a right margin, so the strip ends with the same gap it
            // starts with.
            if (position == items.size() - 1) {
                params.rightMargin = leftMargin;
            } else {
                params.rightMargin = 0;
            }
            holder.binding.cardItem.setLayoutParams(params);

            ViewGroup.LayoutParams constraintLayoutParams = holder.binding.contentLayout.getLayoutParams();
            // The wrapper spans the card plus its margins. With itemWidth 284 and margin 24, it is
            // 308, or 332 for the last card, which carries both margins.
            int width = itemWidth + (position == items.size() - 1? 2*leftMargin : leftMargin);
            constraintLayoutParams.width = width;
            holder.binding.contentLayout.setLayoutParams(constraintLayoutParams);

            holder.binding.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Unavailable cards ignore taps. A selected card is always available, so
                    // tapping it applies its current mode again.
                    if (items.get(position).available) {
                        applyLayoutMode(items.get(position).mode);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        public void setDarkMode(boolean darkMode) {
            // No notify here; it is called right after construction, before the adapter is
            // attached.
            this.darkMode = darkMode;
        }
    }

    public final void refreshLayouts(DiagramShape f) {
        // Without a current document and active map, it returns before setupRecycler, and the list
        // keeps whatever it showed before.
        BackgroundController document = PageManager.getCurrentPage();
        if (document == null) {
            return;
        }
        DiagramPage page = document.getEditor().getActiveMap();
        if (page == null) {
            return;
        }
        setupRecycler();
        // Previous selections are kept to compare by identity after this pass; selectedGroup is
        // cleared so that a layout matching no item leaves it null.
        LayoutGroup lastSelectedGroup = selectedGroup;
        LayoutItem lastSelectedItem = selectedItem;
        selectedGroup = null;
        // An explicit shape wins over the page's current selection. If neither is a topic
        // (asListener is null), the page's main idea is used.
        Shape shape = f;
        if (shape == null){
            shape = page.getSelectTool().getCurrentShape();
        }
        Topic mainTopic;
        if (shape == null || shape.asListener() == null) {
            mainTopic = page.findMainIdea();
        } else {
            mainTopic = shape.asListener();
        }

        if (mainTopic == null) {
            // This return comes after selectedGroup was cleared, so the field stays null while the
            // adapter's rows and flags are unchanged.
            return;
        }
        Vector<LayoutMode> availLayouts = new Vector<>();
        // collectLayoutModes fills the vector with the modes this topic allows; the loop below
        // compares them by reference, which works for enum constants.
        mainTopic.collectLayoutModes(availLayouts);

        // A snapshot of the rows shown before, used below to detect changes in count or order.
        List<LayoutGroup> prevGroups = new ArrayList<>(adapter.groups);
        adapter.groups.clear();

        // Iterates the full catalog, not the adapter's filtered list, so hidden groups can come
        // back.
        List<LayoutGroup> groups = layoutGroups;
        for (int i = 0; i < groups.size(); i++) {
            LayoutGroup group = groups.get(i);
            List<LayoutItem> layoutItems = group.items;
            boolean itemValid = false;

            for (int j = 0; j < layoutItems.size(); j++) {
                LayoutItem layoutItem = layoutItems.get(j);
                layoutItem.selected = false;
                layoutItem.available = false;
                // The topic's current layout is marked selected and available even when
                // collectLayoutModes did not list it.
                if (layoutItem.mode == mainTopic.getLayout()) {
                    selectedGroup = group;
                    selectedItem = layoutItem;
                    layoutItem.available = true;
                    layoutItem.selected = true;
                    itemValid = true;
                } else {
                    for (int k = 0; k < availLayouts.size(); k++) {
                        if (availLayouts.get(k) == layoutItem.mode) {
                            layoutItem.available = true;
                            itemValid = true;
                            break;
                        }
                    }
                }
            }
            // Groups with no usable item are left out of the adapter, so they disappear from the
            // list.
            if (itemValid) {
                adapter.groups.add(group);
            }
        }

        // same groups and same selected group: only the selected row has to be rebound
        selectionOnly = (prevGroups.size() == adapter.groups.size())
                && (lastSelectedGroup == selectedGroup);

        // Counts and selection identity are checked first; the loop below also catches same-size
        // lists whose groups differ.
        boolean needRefresh = (prevGroups.size() != adapter.groups.size())
                || (lastSelectedGroup != selectedGroup)
                || (lastSelectedItem != selectedItem);
        // Both branches imply equal sizes, so indexing adapter.groups with prevGroups' indices is
        // in range. Any identity mismatch forces a full refresh and cancels the payload path.
        if (!needRefresh || selectionOnly) {
            for (int i = 0; i < prevGroups.size(); i++) {
                if (prevGroups.get(i) != adapter.groups.get(i)) {
                    needRefresh = true;
                    selectionOnly = false;
                    break;
                }
            }
        }

        // This is checked before needRefresh. When the rows and selected group are unchanged,
        // only the selected row is notified, with a payload. That makes GroupAdapter refresh its
        // child list instead of rebinding the row.
        if (selectionOnly) {
            adapter.notifyItemChanged(adapter.groups.indexOf(selectedGroup), true);
            return;
        }

        // A full rebind, then a scroll after the next layout pass so the selected row is visible.
        // post delays the check until the new rows have positions.
        if (needRefresh) {
            adapter.notifyDataSetChanged();
            if (selectedGroup == null) return;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (manager == null) return;
                    int firstVisible = manager.findFirstVisibleItemPosition();
                    int lastVisible = manager.findLastVisibleItemPosition();
                    int position = adapter.groups.indexOf(selectedGroup);
                    // layoutGroups is never empty here, so this scrolls when the selected row is
                    // above the first visible row or below the last.
                    if (groups.size() > 0 && position < firstVisible || position > lastVisible) {
                        recyclerView.smoothScrollToPosition(position);
                    }
                }
            });
        }
    }

    /**
     * Does nothing without a document and page, or while TimeUtils.isFastClick() is true. The
     * override of c receives the changed shape and refreshes the list from it. Errors are ignored.
     */
    public final void applyLayoutMode(LayoutMode mode) {
        BackgroundController document = PageManager.getCurrentPage();
        if (document == null) {
            return;
        }
        DiagramPage page = document.getEditor().getActiveMap();
        if (page == null) {
            return;
        }
        if (TimeUtils.isFastClick()) return;
        // changeLayout receives the mode and the string resource R.string.map_layout; nothing is
        // subscribed to disposal or errors beyond the empty callbacks below.
        document.getEditor().changeLayout(
                mode,
                getString(R.string.map_layout)).subscribe(new io.reactivex.rxjava3.core.Observer() {
            @Override
            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {

            }

            @Override
            public void onNext(Object shape) {
                // Each emitted value is cast to DiagramShape, and any other type throws
                // ClassCastException here.
                refreshLayouts((DiagramShape) shape);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void bindEvents() {
        // Both observers follow the view lifecycle, so they stop with the view. A shape-type
        // change re-reads that shape's layouts on the UI thread.
        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_doc_shape_type_change", DiagramShape.class)
                .observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
                    @Override
                    public void onChanged(DiagramShape shape) {
                        runOnUiThread(() -> handleShapeChange(shape));
                    }

                    private void handleShapeChange(DiagramShape shape) {
                        refreshLayouts(shape);
                    }
                });

        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_layout_change", Integer.class)
                .observe(getViewLifecycleOwner(), new Observer<Integer>() {

                    @Override
                    public void onChanged(Integer layoutType) {
                        // The structure value is forwarded to the base view model, and every row
                        // is rebound with the existing flags; refreshLayouts is not called.
                        viewModel.getStructureLive().setValue(layoutType);
                        adapter.notifyDataSetChanged();
                    }

                });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The screen width serves as the card width basis until the first menu event gives a
        // content width.
        contentWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentName is inherited and takes the localized layout label.
        fragmentName = getString(R.string.layout);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before setupRecycler, which needs recyclerView.
        recyclerView = view.findViewById(R.id.recyclerview_layout);
        titleLayout = view.findViewById(R.id.constraint_title);
        backButton = (AppCompatImageView) view.findViewById(R.id.iv_back);
        titleView = view.findViewById(R.id.tv_title);
        lineView = view.findViewById(R.id.view_line);
        // The title bar with the back button is shown only when DeviceState reports a tablet.
        titleLayout.setVisibility(DeviceState.getInstance().isTabletFlag() ? VISIBLE :GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // menuViewModel is assigned in initPresenter; the click throws if that has not
                // run.
                menuViewModel.goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setupRecycler();
        // With null, refreshLayouts uses the page's current selection or falls back to the main
        // idea.
        refreshLayouts(null);
    }

    @Override
    public void initData() {
        super.initData();
        // Each theme update carries a shape, which becomes the explicit shape for refreshLayouts.
        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {

            @Override
            public void onChanged(DiagramShape f) {
                refreshLayouts(f);
            }
        });
        menuViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent menuEvent) {
                int oldwidth = contentWidth;
                contentWidth = menuEvent.getContentWidth();
                // Only a real width change rebinds, so ItemAdapter recomputes card widths. The
                // adapter check covers events that arrive before setupRecycler.
                if (contentWidth != oldwidth && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_set_layout;
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        // Activity-scoped, so the same ImageViewModel instance is shared with other fragments of
        // this activity.
        menuViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }
}
