/*
 * Shows a full-width drop-down popup with a left list and a two-column label grid. The left list
 * shows category names, three work-filter tips (mode 1) or four sort tips (mode 2); the grid shows
 * the lv2 entries of the selected category. A highlight background slides to the tapped row, and
 * one saved offset per mode lets it follow scrolling and return when modes switch. Category data
 * is read from a cache file; when that yields nothing, a ServerApiClient request refills it
 * through showRank. Choices reach a SelectionListener, and closing goes through the
 * ExpandableLayout: collapse first, then its collapsed state calls dismiss again to close the
 * window.
 */
package app.community.home;

import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.custom_view.ExpandableLayout;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.account2.CommentView;
import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.model.holder.ItemListHolder;
import app.model.holder.BoundsHolder;
import app.model.holder.TitleHolder;
import app.model.holder.BlankState;
import app.model.holder.CodeHolder;
import app.model.holder.JsonArrayHolder;
import app.model.holder.LoadingState;
import app.model.holder.ReadyState;
import app.model.holder.LevelTextHolder;
import app.model.holder.PublishHolder;
import app.model.holder.WorkTagsEvent;
import app.model.holder.TextPairResult;
import app.model.holder.SizeHolder;
import app.model.holder.CaptionPriorityHolder;
import app.model.holder.MedalListHolder;
import app.model.holder.SectionListHolder;
import app.model.holder.PublishListWithToken;
import app.model.holder.ArrayHolder;
import app.model.holder.FollowInfoHolder;
import app.model.holder.AlbumListHolder;
import app.model.holder.CountHolder;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassificationPopup extends PopupWindow implements CommentView {

    public final Context context;
    public View contentView;
    public AppCompatImageView triangleView;
    public ConstraintLayout backgroundLayout;
    public TextView topBgText;
    public TextView bottomBgText;
    /**
     * margin is 8dp, and the highlight background sits margin above a row's top. popupHeight
     * starts at the screen height until showAt resizes the window.
     */
    public int margin, screenWidth, screenHeight, topInset, popupHeight;

    public RecyclerView classRecycler;
    public RecyclerView labelRecycler;
    public ExpandableLayout expandableLayout;
    /**
     * Field initializers run before the constructor body sets margin, so at this point the
     * adapter's offsets are computed from margin 0. The constructor's classAdapter.reset() later
     * sets them to -margin.
     */
    public final ClassAdapter classAdapter = new ClassAdapter();
    public final LabelAdapter labelAdapter = new LabelAdapter();
    /**
     * Own visibility flag behind isShowing: set by showAt and cleared only when super.dismiss
     * really closes the window, so it stays true during the collapse animation.
     */
    public boolean showing;
    /**
     * Window y position: defaults to 88dp plus the top inset and is replaced by showAt's offset
     * argument.
     */
    public int offsetY;
    public int[] workTipIds;
    public int[] sortTipIds;
    public WorkView loader;
    public SelectionListener listener;
    /**
     * Array of category objects, each with lv1name and an lv2 array. Index 0 is the prepended
     * all-categories entry. labelData points at the lv2 array of the category row last bound as
     * selected.
     */
    public JSONArray classData;
    public JSONArray labelData;

    public class ClassAdapter extends RecyclerView.Adapter<ClassHolder> {
        public int mode = -1; // 1: work, 2: sort, otherwise: class
        /**
         * One selected index and one background offset per mode, so switching modes restores each
         * list's highlight where it was left.
         */
        public int classSelected = 0;
        public int workSelected = 0;
        public int sortSelected = 0;
        public int classOffset = -margin;
        public int workOffset = -margin;
        public int sortOffset = -margin;

        @NonNull
        @Override
        public ClassHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_item_class, parent, false);
            return new ClassHolder(view);
        }

        /**
         * Clears the work and sort choices but keeps classSelected, then moves the background to
         * the reset offset of the still-current mode. Setting mode to -1 last makes the next
         * setMode see a change and rebind all rows.
         */
        public void reset() {
            workSelected = 0;
            sortSelected = 0;
            classOffset = -margin;
            workOffset = -margin;
            sortOffset = -margin;
            // mode is still the old one here; for work or sort the newly selected row is 0,
            // otherwise the class row keeps its selection.
            notifyItemChanged(mode == 2 || mode == 1 ? 0 : classSelected);
            animateBgY(mode == 2 ? sortOffset : mode == 1 ? workOffset : classOffset);
            mode = -1;
        }

        @Override
        public int getItemCount() {
            // classData must be non-null before the adapter is attached; the constructor
            // guarantees this.
            return mode == 2 ? sortTipIds.length : mode == 1 ? workTipIds.length : classData.size();
        }

        public int getSelectedIndex() {
            return mode == 2 ? sortSelected : mode == 1 ? workSelected : classSelected;
        }

        /**
         * Does nothing when the index is already selected. Otherwise a false payload goes to the
         * old row and a true payload to the new one, which the payload bind turns into recolouring
         * only.
         */
        public void selectItem(int index) {
            if (mode == 2) {
                if (sortSelected == index) return;
                notifyItemChanged(sortSelected, false);
                sortSelected = index;
            } else if (mode == 1) {
                if (workSelected == index) return;
                notifyItemChanged(workSelected, false);
                workSelected = index;
            } else {
                if (classSelected == index) return;
                notifyItemChanged(classSelected, false);
                classSelected = index;
            }
            notifyItemChanged(index, true);
        }

        /**
         * The new mode is stored before the comparison. Only a real change reloads every row and
         * moves the background to that mode's saved offset.
         */
        public void setMode(int mode) {
            int oldMode = this.mode;
            this.mode = mode;
            if (oldMode == mode) return;
            notifyDataSetChanged();
            animateBgY(this.mode == 2 ? sortOffset : this.mode == 1 ? workOffset : classOffset);
        }

        @Override
        public void onBindViewHolder(@NonNull ClassHolder holder, int position) {
            String text;
            ViewGroup.LayoutParams lp = holder.container.getLayoutParams();
            // Work and sort rows take a third of the screen width; category rows fill the width.
            // Without existing params a new set with 50dp height is made.
            int w = mode == 1||mode == 2 ? (int) (screenWidth/3F) : ViewGroup.LayoutParams.MATCH_PARENT;
            if (lp != null){
                lp.width = w;
            }else{
                lp = new ViewGroup.LayoutParams(w, DensityUtils.dpToPx(holder.itemView.getContext(), 50));
            }

            holder.container.setLayoutParams(lp);

            if (mode == 2) {
                text = AppController.getLocalizedString(sortTipIds[position]);
                holder.nameText.setTextColor(AppController.getColorCompat(position == sortSelected ? R.color.fill_color_default : R.color.fill_color_000000));
            }else
            if (mode == 1) {
                text = AppController.getLocalizedString(workTipIds[position]);
                holder.nameText.setTextColor(AppController.getColorCompat(position == workSelected ? R.color.fill_color_default : R.color.fill_color_000000));
            } else {
                JSONObject obj = classData.getJSONObject(position);
                text = obj.getString("lv1name");
                holder.nameText.setTextColor(AppController.getColorCompat(position == classSelected ? R.color.fill_color_default : R.color.fill_color_000000));
                // Binding the selected category row is what loads its lv2 array into labelData and
                // refreshes the grid. So the grid follows the category selection whenever that row
                // is bound.
                if (classSelected == position) {
                    labelData = obj.getJSONArray("lv2");
                    labelAdapter.notifyDataSetChanged();
                }
            }
            holder.nameText.setText(text);
            holder.itemView.setContentDescription(text);
            holder.itemView.setFocusable(true);
            // For two-character names the spacer is kept invisible, so it still takes up room; for
            // any other length it is removed from layout.
            holder.spaceText.setVisibility(text.length() == 2 ? View.INVISIBLE : View.GONE);
        }

        @Override
        public void onBindViewHolder(@NonNull ClassHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            for (Object payload : payloads) {
                if (payload instanceof Boolean) {
                    boolean selected = (boolean) payload;
                    if (mode == 2) {
                        holder.nameText.setTextColor(AppController.getColorCompat(selected ? R.color.fill_color_default : R.color.fill_color_000000));
                    } else if (mode == 1) {
                        holder.nameText.setTextColor(AppController.getColorCompat(selected ? R.color.fill_color_default : R.color.fill_color_000000));
                    } else {
                        JSONObject obj = classData.getJSONObject(position);
                        holder.nameText.setTextColor(AppController.getColorCompat(selected ? R.color.fill_color_default : R.color.fill_color_000000));
                        if (selected) {
                            labelData = obj.getJSONArray("lv2");
                            labelAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

    }

    public class ClassHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView nameText;
        public TextView spaceText;

        public ClassHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_classification);
            nameText = itemView.findViewById(R.id.tv_classification_item);
            spaceText = itemView.findViewById(R.id.tv_classification_item_space);
            itemView.setOnClickListener(new View.OnClickListener() {

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Offset is the row's y inside the list minus margin. For example, a row at y
                    // 150 with margin 24 puts the background at 126.
                    int position = getLayoutPosition();
                    float y = itemView.getY() - margin;
                    int offset = (int) y;
                    if (classAdapter.mode == 2) {
                        classAdapter.sortOffset = offset;
                        // Sort and work taps report to the listener and collapse the popup.
                        // Category taps only move the highlight, leaving the popup open for a
                        // label choice.
                        if (listener != null) listener.onLabelIndexSelected(position);
                        collapseExpandable();
                        animateBgY(offset);
                    } else if (classAdapter.mode == 1) {
                        classAdapter.workOffset = offset;
                        // Positions 0 and 1 pass through and position 2 is reported as 3, so the
                        // listener receives 0, 1 or 3.
                        if (listener != null) listener.onClassSelected(position == 2 ? 3 : position);
                        collapseExpandable();
                        animateBgY(offset);
                    } else {
                        // No listener call in category mode; the later label tap is what reports a
                        // choice.
                        classAdapter.classOffset = offset;
                        animateBgY(offset);
                    }
                    classAdapter.selectItem(position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public class LabelAdapter extends RecyclerView.Adapter<LabelHolder> {
        /**
         * A label shows as selected only when both its position and its lv2id match. After
         * switching category, the same position in the new grid stays unhighlighted unless its id
         * matches too.
         */
        public int selectedIndex = 0;
        public int selectedLv2Id = 0;

        @NonNull
        @Override
        public LabelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_item_label, parent, false);
            return new LabelHolder(view);
        }

        @Override
        public int getItemCount() {
            return labelData.size();
        }

        /**
         * A repeated tap on the same index still sends a true payload. A row whose position
         * already matched but whose id did not (for example after a category switch) then
         * recolours once the new id is stored.
         */
        public void selectLabel(int index) {
            if (selectedIndex == index) {
                notifyItemChanged(index, true);
                return;
            }
            notifyItemChanged(selectedIndex, false);
            selectedIndex = index;
            notifyItemChanged(selectedIndex, true);
        }


        @Override
        public void onBindViewHolder(@NonNull LabelHolder holder, int position) {
            boolean selected = position == selectedIndex && selectedLv2Id == labelData.getJSONObject(position).getInteger("lv2id");
            holder.labelText.setText(labelData.getJSONObject(position).getString("lv2name"));
            holder.labelText.setTextColor(AppController.getColorCompat(selected ? R.color.fill_color_default : R.color.fill_color_000000));
            holder.labelText.setSelected(selected);
        }

        @Override
        public void onBindViewHolder(@NonNull LabelHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            for (Object payload : payloads) {
                if (payload instanceof Boolean) {
                    boolean selected = (boolean) payload;
                    selected = selected && selectedLv2Id == labelData.getJSONObject(position).getInteger("lv2id");
                    holder.labelText.setTextColor(AppController.getColorCompat(selected ? R.color.fill_color_default : R.color.fill_color_000000));
                }
            }
        }
    }

    public class LabelHolder extends RecyclerView.ViewHolder {

        public TextView labelText;

        public LabelHolder(@NonNull View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv_label_item);
            labelText.setOnClickListener(new View.OnClickListener() {

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    labelAdapter.selectLabel(position);

                    JSONObject obj = labelData.getJSONObject(position);
                    // Stored after selectLabel, but notifyItemChanged only schedules the rebind
                    // for a later layout pass, so the payload bind already reads this new id.
                    labelAdapter.selectedLv2Id = obj.getInteger("lv2id");
                    if (listener != null) {
                        listener.onLabelSelected(obj);
                    }

                    // The grid is visible only in category mode, so getSelectedIndex here is the
                    // selected category row.
                    JSONObject part1 = classData.getJSONObject(classAdapter.getSelectedIndex());
                    Map<String, String> params = new HashMap<>();
                    params.put("S_Category_1", part1.getString("lv1name"));
                    params.put("S_Category_2", obj.getString("lv2name"));
                    Analytics.trackEventMapNoContext("S_Category_Page", params);

                    collapseExpandable();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * onClassSelected receives the work-filter index (0, 1 or 3), onLabelIndexSelected the sort
     * index, and onLabelSelected the tapped lv2 object.
     */
    public interface SelectionListener {
        void onClassSelected(int index);

        void onLabelIndexSelected(int index);

        void onLabelSelected(JSONObject lv2);
    }

    public ClassificationPopup(Context context, ViewGroup anchorView) {
        this.context = context;
        this.margin = DensityUtils.dpToPx(context, 8);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        topInset = ScreenUtils.getTopInset(context);
        popupHeight = screenHeight;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_classification, anchorView, false);
        LinearLayout root = contentView.findViewById(R.id.ll_root);
        triangleView = contentView.findViewById(R.id.iv_triangle);
        backgroundLayout = contentView.findViewById(R.id.constraint_class_bg);
        // Posted so the view is laid out before the background animates to -margin.
        backgroundLayout.post(()->slideBackgroundUp());

        topBgText = contentView.findViewById(R.id.tv_item_classification_bg_top);
        bottomBgText = contentView.findViewById(R.id.tv_item_classification_bg_bottom);
        classRecycler = contentView.findViewById(R.id.recycler_class);
        labelRecycler = contentView.findViewById(R.id.recycler_label);
        expandableLayout = contentView.findViewById(R.id.expandable_layout);

        // Taps on the popup outside the two lists collapse it, which in turn closes the window.
        contentView.setOnClickListener(this::onBackgroundClick);

        setContentView(contentView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(popupHeight);

        offsetY = DensityUtils.dpToPx(context, 88) + topInset;

        setFocusable(true);
        setOutsideTouchable(false);
        // Clipping is off, so the window may extend past the screen edges.
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#12000000")));

        workTipIds = new int[]{R.string.tip_all_work, R.string.tip_community_free, R.string.tip_community_member_free};
        sortTipIds = new int[]{R.string.tip_sort_scope,  R.string.tip_most_publish, R.string.tip_pv_publish, R.string.tip_like_publish};

        // The cache file is tried first. Only if it gives no categories is a ServerApiClient made
        // with this popup as its view, whose answer arrives in showRank.
        loadClassData();
        if(classData == null || classData.size() <= 0){
            loader = new ServerApiClient(this);
            loader.showWorkError();
        }

        // Both arrays are made non-null so the adapters can count items before any data arrives.
        if (classData == null) {
            classData = new JSONArray();
        }
        if (labelData == null) {
            labelData = new JSONArray();
        }

        // class list
        classAdapter.reset();
        classRecycler.setNestedScrollingEnabled(false);
        classRecycler.setLayoutManager(new LinearLayoutManager(context));
        classRecycler.setAdapter(classAdapter);
        // Each scroll subtracts dy from the current mode's offset and places the background at
        // once, so it moves with the rows. Scrolling 30px down lowers the offset by 30.
        classRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (classAdapter.mode == 2) {
                    classAdapter.sortOffset -= dy;
                    setBgY(classAdapter.sortOffset, false);
                }else if (classAdapter.mode == 1) {
                    classAdapter.workOffset -= dy;
                    setBgY(classAdapter.workOffset, false);
                }else {
                    classAdapter.classOffset -= dy;
                    setBgY(classAdapter.classOffset, false);
                }
            }
        });

        // label list
        labelRecycler.setNestedScrollingEnabled(false);
        labelRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        labelRecycler.setAdapter(labelAdapter);

        // State 0 is the fully collapsed state; calling dismiss there reaches super.dismiss,
        // because the layout is already collapsed.
        expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float fraction, int state) {
                // state 0: fully collapsed
                if (state == 0) {
                    dismiss();
                }
            }
        });
    }

    private void slideBackgroundUp() {
        animateBgY(-margin);
    }

    @SensorsDataInstrumented
    private void onBackgroundClick(View v) {
        collapseExpandable();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Moves the arrow from its current translation to toX over 150ms with deceleration, rounding
     * each frame to whole pixels.
     */
    public final void animateArrowX(float toX) {
        final float fromX = triangleView.getTranslationX();
        final float dx = toX - fromX;
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(150);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                int translation = (int) (fromX + fraction * dx);
                triangleView.setTranslationX(translation);
            }
        });
        anim.start();
    }

    /**
     * Same animation on the background's y, starting from the y it has when the call is made.
     */
    public final void animateBgY(int toY){
        final float fromY = backgroundLayout.getY();
        final float dy = toY - fromY;

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(150);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                int translation = (int) (fromY + fraction * dy);
                backgroundLayout.setY(translation);
            }
        });
        anim.start();
    }

    public final void setBgY(int y, boolean animated) {
        if (animated) {
            animateBgY(y);
        }else {
            backgroundLayout.setY(y);
        }
    }

    /**
     * Returns silently when no cache file exists. After parsing, it prepends an all-categories
     * entry whose lv2 holds one all label with lv2id 0, and that label array becomes labelData. An
     * IOException from reading leaves classData as it was, which may be null.
     */
    public void loadClassData() {
        File file = new File(FileUtils.getClassCachePath());
        if (!file.exists()) return;
        try {
            byte[] data = FileUtils.readBytes(file);
            classData = JSON.parseArray(new String(data));
            if (classData == null) classData = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("lv2name", context.getResources().getString(R.string.tip_all_class));
            obj.put("lv2id", 0);
            labelData = new JSONArray();
            labelData.add(obj);
            obj = new JSONObject();
            obj.put("lv1name", context.getResources().getString(R.string.tip_all_class));
            obj.put("lv2", labelData);
            classData.add(0, obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRank(JsonArrayHolder data) {
        if (!data.isEnabled()) {
            return;
        }
        if (data.getPayload() != null) {
            classRecycler.post(new Runnable() {
                @Override
                public void run() {
                    if (classData == null) {
                        classData = new JSONArray();
                    } else {
                        classData.clear();
                    }
                    classData.addAll(data.getPayload());
                    File file = new File(FileUtils.getClassCachePath());
                    try {
                        // The cache is written before the all-categories entry is prepended, so
                        // the file holds only server entries and loadClassData adds that entry
                        // again on reading.
                        FileUtils.writeBytes(file, classData.toJSONString().getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    JSONObject all = new JSONObject();
                    all.put("lv2name", AppController.getLocalizedString(R.string.tip_all_class));
                    all.put("lv2id", 0);
                    labelData = new JSONArray();
                    labelData.add(all);
                    JSONObject allclass = new JSONObject();
                    allclass.put("lv1name", AppController.getLocalizedString(R.string.tip_all_class));
                    allclass.put("lv2", labelData);
                    classData.add(0, allclass);
                    classAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * The remaining CommentView callbacks are empty; this popup reacts only to showRank.
     */
    @Override
    public void showUserInfo(SizeHolder size) {

    }

    @Override
    public void showWorkList(PublishHolder data) {

    }

    @Override
    public void showWorkDetail(BoundsHolder header) {

    }

    @Override
    public void showWorkTags(WorkTagsEvent data) {

    }

    @Override
    public void showWorkSave(ItemListHolder work) {

    }

    @Override
    public void showFollow(CaptionPriorityHolder data) {

    }

    @Override
    public void showWorkStatus(TitleHolder data) {

    }

    @Override
    public void showMedals(MedalListHolder data) {

    }

    @Override
    public void showShare(CodeHolder shortCode) {

    }

    @Override
    public void showBanner(LevelTextHolder data) {

    }

    @Override
    public void showProfile(PublishListWithToken userInfo) {

    }

    @Override
    public void showNotice(ArrayHolder data) {

    }

    @Override
    public void showTheme(FollowInfoHolder theme) {

    }

    @Override
    public void showSearch(SectionListHolder data) {

    }

    @Override
    public void showFeed(ReadyState data) {

    }

    @Override
    public void showTopic(BlankState data) {

    }

    @Override
    public void showAlbum(TextPairResult data) {

    }

    @Override
    public void showGift(AlbumListHolder data) {

    }

    @Override
    public void showLevel(app.model.holder.LabelHolder label) {

    }

    @Override
    public void showTags(LoadingState general) {

    }

    @Override
    public void showVote(CountHolder countHolder) {

    }

    @Override
    public void showUserWorks(PublishListHolder holder) {

    }

    @Override
    public void showSearchWorks(PublishListSafe holder) {

    }

    /**
     * Collapsing ends in the expansion listener calling dismiss, which then closes the window.
     */
    public void collapseExpandable() {
        expandableLayout.collapse();
    }

    /**
     * Restores the start state: work and sort back to 0, the label selection back to the all label
     * at position 0 with id 0, then collapses.
     */
    public void reset(){
        if(classAdapter != null) classAdapter.reset();
        if(labelAdapter != null){
            labelAdapter.selectedIndex = 0;
            labelAdapter.selectedLv2Id = 0;
            labelAdapter.notifyItemChanged(0);
        }
        collapseExpandable();
    }

    /**
     * Opens the popup or switches it to another mode. A call in the mode already showing toggles
     * it closed instead.
     */
    public void showAt(View anchorView, int anchorCenterX, int mode, int x, int offset) {
        this.offsetY = offset;
        if (showing && mode == classAdapter.mode) {
            collapseExpandable();
            return;
        }

        // Height runs from the offset to the screen bottom plus the inset. For example, screen
        // 2000, offset 300 and inset 60 give 1760.
        setHeight(screenHeight - offset + topInset);

        if (mode != classAdapter.mode) {
            // The label grid appears only in category mode (mode 0 or below). The two background
            // texts take the selected state for work and sort.
            labelRecycler.setVisibility(mode > 0 ? View.GONE : View.VISIBLE);
            topBgText.setSelected(mode > 0);
            bottomBgText.setSelected(mode > 0);
        }

        classAdapter.setMode(mode);
        // Only the first show places the window and expands it; later calls just swap the list
        // contents and move the arrow.
        if (!showing) {
            showAtLocation(anchorView, Gravity.NO_GRAVITY, x, offsetY);
            expandableLayout.expand();
        }
        // Posted so the arrow's width is known, centring its tip on anchorCenterX.
        triangleView.post(() -> animateArrowX(anchorCenterX - triangleView.getWidth() / 2F));
        showing = true;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void dismiss() {
        // A first dismiss starts the collapse. The expansion listener calls dismiss again at state
        // COLLAPSED, and only then does the window close.
        if (expandableLayout.getState() != ExpandableLayout.COLLAPSED) {
            expandableLayout.collapse();
            return;
        }
        super.dismiss();
        showing = false;
    }

    /**
     * The listener may stay null; every call site checks for that first.
     */
    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }
}
