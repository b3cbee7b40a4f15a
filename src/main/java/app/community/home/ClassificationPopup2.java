/*
 * A full-width dropdown filter that animates open and shut through an ExpandableLayout and shows
 * either a two-level category picker or a three-way price picker, chosen by the anchor type given
 * to showAt. Both adapters read two shared arrays: classes holds the first-level entries, and
 * labels points at the "lv2" array of the selected one. The constructor loads classes from a local
 * cache, and showRank later replaces them with server data and rewrites the cache. Closing takes
 * two steps: dismiss collapses first, and once collapsed the expansion listener calls dismiss
 * again, which closes the window and calls FilterListener.hide.
 */
package app.community.home;

import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import app.model.holder.AlbumListHolder;
import app.model.holder.ArrayHolder;
import app.model.holder.BlankState;
import app.model.holder.BoundsHolder;
import app.model.holder.CaptionPriorityHolder;
import app.model.holder.CodeHolder;
import app.model.holder.CountHolder;
import app.model.holder.WorkTagsEvent;
import app.model.holder.FollowInfoHolder;
import app.model.holder.ItemListHolder;
import app.model.holder.JsonArrayHolder;
import app.model.holder.LabelHolder;
import app.model.holder.LevelTextHolder;
import app.model.holder.LoadingState;
import app.model.holder.MedalListHolder;
import app.model.holder.PublishHolder;
import app.model.holder.PublishListWithToken;
import app.model.holder.ReadyState;
import app.model.holder.SectionListHolder;
import app.model.holder.SizeHolder;
import app.model.holder.TextPairResult;
import app.model.holder.TitleHolder;
import app.ui.binding.ClassificationPopupBinding;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类筛选
 */
public class ClassificationPopup2 extends PopupWindow implements CommentView, View.OnClickListener {


    private final Context context;
    private final ClassAdapter classAdapter = new ClassAdapter();
    private final LabelAdapter labelAdapter = new LabelAdapter();
    private ClassificationPopupBinding binding;

    /**
     * width starts as MATCH_PARENT and height as the screen height plus 300dp. offsetY is the
     * vertical offset passed to showAtLocation and update, and each showAt call replaces it.
     */
    private int width, height, offsetY;
    /**
     * Backs isShowing. It is set true in showAt and cleared only after super.dismiss, so it stays
     * true while the collapse animation runs.
     */
    private boolean showing;
    /**
     * Created only when the cache gave no real categories, and null otherwise.
     */
    private WorkView controller;

    /**
     * First-level entries, each with "lv1name" and an "lv2" label array. Index 0 is the "all"
     * entry that loadClasses and showRank insert.
     */
    private JSONArray classes;
    /**
     * The label array of the selected class. ClassAdapter.loadLabels swaps it, and LabelAdapter
     * reads it for its count and binding.
     */
    private JSONArray labels;

    /**
     * Remembered from the last showAt so that updateWidth can show the popup again at the same
     * place.
     */
    private View anchorView;
    private int offsetX;

    private FilterListener listener;


    /**
     * Price tab index: 0 for tvPriceAll, 1 for tvPriceVip and 2 for tvPriceFree, as mapped in
     * onClick and updateTabBackgrounds.
     */
    private int selectedTab = 0;

    /**
     * -1 means no section has been shown yet, so the first showAt always sets section visibility.
     * 0 shows the tag section, 1 the price section, and any other value hides both.
     */
    private int anchorType = -1;

    public ClassificationPopup2(Context context, @Nullable ViewGroup parent) {
        this.context = context;

        int screenHeight = ScreenUtils.getScreenHeight(context);
        int statusHeight = ScreenUtils.getStatusBarHeight(context);


        binding = ClassificationPopupBinding.inflate(LayoutInflater.from(context),
                parent, false);
        View view = binding.getRoot();
        setContentView(view);
        // A tap on the content area reaches onClick, which collapses and so closes the popup.
        binding.constraintContent.setOnClickListener(this);

        this.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The height is 300dp more than the screen. Because clipping is disabled below, the window
        // may extend past the screen edge instead of being cut to fit.
        this.height = screenHeight + DensityUtils.dpToPx(context, 300);

        setWidth(width);
        setHeight(height);
        // Default drop position: the status bar height plus 88dp. showAt overwrites it.
        offsetY = statusHeight + DensityUtils.dpToPx(context, 88);

        setFocusable(true);
        setOutsideTouchable(false);

        setClippingEnabled(false);
        // 实现一个半透明效果
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#12000000")));

        // 先读本地，本地无数据时再请求
        loadClasses();
        // When the cache file exists, loadClasses always prepends an "all" entry, so a size of 1
        // means the cache held no categories and null means there was no file. In both cases a
        // ServerApiClient bound to this view is created and showWorkError is called on it.
        if (null == classes || classes.size() <= 1) {
            controller = new ServerApiClient(this);
            controller.showWorkError();
        }
        // Makes both arrays non-null before the adapters ask for their sizes. labels is still null
        // here when no cache file existed.
        if (null == classes) {
            classes = new JSONArray();
        }
        if (null == labels) {
            labels = new JSONArray();
        }

        binding.recyclerClass.setNestedScrollingEnabled(false);
        binding.recyclerClass.setLayoutManager(new LinearLayoutManager(context));
        binding.recyclerClass.setAdapter(classAdapter);
        binding.recyclerLabel.setNestedScrollingEnabled(false);
        // The label grid gets two columns in portrait and three otherwise. This is decided once
        // here and is not updated on rotation.
        int columnCount = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
        binding.recyclerLabel.setLayoutManager(new GridLayoutManager(context, columnCount));

        binding.recyclerLabel.setAdapter(labelAdapter);

        binding.tvPriceAll.setOnClickListener(this);
        binding.tvPriceVip.setOnClickListener(this);
        binding.tvPriceFree.setOnClickListener(this);

        updateTabBackgrounds();

        binding.expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                // The listener treats state 0 as fully collapsed. This is the second half of a
                // close started by dismiss or collapse.
                if (state == 0) { // Collapsed
                    dismiss();
                }
            }
        });


    }


    /**
     * If the panel is still open or moving, this only starts the collapse and returns. The end of
     * the collapse fires the expansion listener, which calls dismiss again and reaches
     * super.dismiss, so hide runs after the animation.
     */
    @Override
    public void dismiss() {
        // 未收起时先收起，收起完成后再关闭
        if (binding.expandableLayout.getState() != ExpandableLayout.COLLAPSED) {
            binding.expandableLayout.collapse();
            return;
        }
        super.dismiss();
        this.showing = false;
        if (null != listener) {
            listener.hide();
        }
    }

    /**
     * Only starts the collapse animation. The window itself closes when the expansion listener
     * sees the collapsed state.
     */
    public void collapse() {
        binding.expandableLayout.collapse();

    }

    /**
     * Reports the local flag rather than the window's own state, so it stays true during the
     * closing animation.
     */
    @Override
    public boolean isShowing() {
        return this.showing;
    }

    /**
     * Choosing the tab that is already selected just closes the popup. Otherwise the listener
     * receives a price code, not the tab index: tab 0 gives 0, tab 1 gives 3, and tab 2 or any
     * other id gives 1; for example, tapping VIP reports 3. The listener is called before
     * selectedTab changes; the backgrounds are then repainted and the popup closes.
     */
    public void selectTab(int tabId) {
        if (selectedTab == tabId) {
            collapse();
            return;
        }
        if (null != listener) {
            int paid = 1;
            if (tabId == 0) {
                paid = 0;
            } else if (tabId == 1) {
                paid = 3;
            }
            listener.onTabSelected(paid);
        }
        selectedTab = tabId;
        updateTabBackgrounds();
        collapse();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.tvPriceAll.getId()) {
            selectTab(0);
        } else if (v.getId() == binding.tvPriceVip.getId()) {
            selectTab(1);
        } else if (v.getId() == binding.tvPriceFree.getId()) {
            selectTab(2);
        } else if (v.getId() == binding.constraintContent.getId()) {
            collapse();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Highlights the single view that matches selectedTab. A value outside 0..2 leaves all three
     * plain.
     */
    public final void updateTabBackgrounds() {
        binding.tvPriceAll.setBackgroundResource(selectedTab == 0 ?
                R.drawable.bg_round_8_e5f9f6 : R.drawable.bg_round_8_f7fafa);
        binding.tvPriceVip.setBackgroundResource(selectedTab == 1 ?
                R.drawable.bg_round_8_e5f9f6 : R.drawable.bg_round_8_f7fafa);
        binding.tvPriceFree.setBackgroundResource(selectedTab == 2 ?
                R.drawable.bg_round_8_e5f9f6 : R.drawable.bg_round_8_f7fafa);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * On tablets the width shrinks by the width_size_default_96 dimension; otherwise the given
     * width is used unchanged. If the popup is visible, it is placed again with the stored anchor,
     * type and offsets so that the new width applies.
     */
    public void updateWidth(int width) {
        // 平板宽度发生改变时适配
        this.width = width
                - (DeviceState.getInstance().isTabletFlag() ?
                (int) AppController.getDimensionPx(R.dimen.width_size_default_96) : 0);
        setWidth(this.width);
        if (isShowing()) {
            showAt(anchorView, anchorType, offsetX, offsetY);
        }
    }

    /**
     * x and y are absolute offsets because the gravity is NO_GRAVITY. Section visibility changes
     * only when the type differs from the previous call. A popup that is already visible is moved
     * with update instead of being shown again, and in both cases the panel then expands.
     */
    public void showAt(View anchorView, int type, int x, int y) {
        this.anchorView = anchorView;
        this.offsetX = x;
        this.offsetY = y;
        if (anchorType != type) {
            anchorType = type;
            binding.constraintTag.setVisibility(anchorType == 0 ? View.VISIBLE : View.GONE);
            binding.constraintPrice.setVisibility(anchorType == 1 ? View.VISIBLE : View.GONE);
        }
        if (isShowing()) {
            update(x, this.offsetY, width, height);
        } else {
            showAtLocation(anchorView, Gravity.NO_GRAVITY, offsetX, this.offsetY);
        }
        binding.expandableLayout.expand();

        this.showing = true;
    }

    /**
     * 读取本地缓存的分类数据，并在首位插入"全部"分类
     */
    public void loadClasses() {
        // Without a cache file, classes and labels are left as they were, which is null on first
        // construction.
        File file = new File(FileUtils.getClassDataPath());
        if (!file.exists()) {
            return;
        }
        try {
            byte[] data = FileUtils.readBytes(file);
            // The whole file is parsed as one JSON array. A null parse result becomes an empty
            // array so that the "all" entry can still be inserted.
            classes = JSON.parseArray(new String(data));

            if (null == classes) {
                classes = new JSONArray();
            }
            // Builds the "all" label with lv2id 0 and makes it the entire label list, so before
            // any class is tapped the grid shows only that label.
            JSONObject firstLeaf = new JSONObject();
            firstLeaf.put("lv2name", context.getResources().getString(R.string.tip_all_class));
            firstLeaf.put("lv2id", 0);

            labels = new JSONArray();
            labels.add(firstLeaf);

            JSONObject classLeaf = new JSONObject();
            // 多语言
            classLeaf.put("lv1name", context.getResources().getString(R.string.tip_all_class));
            classLeaf.put("lv2", labels);
            // The "all" entry goes at index 0 so that ClassAdapter's default selection, position
            // 0, is the "all" class.
            classes.add(0, classLeaf);

        } catch (IOException e) {
            // On a read error classes keeps its earlier value, possibly null, and the constructor
            // then replaces a null.
            e.printStackTrace();
        }
    }

    @Override
    public void showRank(JsonArrayHolder classificationAll) {
        if (!classificationAll.isSuccess() || null == classificationAll.getPayload()) {
            return;
        }
        // The refill and notify run later on the UI thread through the RecyclerView's post. A
        // failed result or missing payload changes nothing.
        binding.recyclerClass.post(new Runnable() {
            @Override
            public void run() {
                if (null == classes) {
                    classes = new JSONArray();
                } else {
                    classes.clear();
                }
                classes.addAll(classificationAll.getPayload());

                // 写入分类数据
                File file = new File(FileUtils.getClassDataPath());

                try {
                    // The server list is written before the "all" entry is added, so the file
                    // holds only server entries and loadClasses adds "all" back on read.
                    FileUtils.writeBytes(file, classes.toJSONString().getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                JSONObject firstLeaf = new JSONObject();
                firstLeaf.put("lv2name", context.getResources().getString(R.string.tip_all_class));
                firstLeaf.put("lv2id", 0);

                labels = new JSONArray();
                labels.add(firstLeaf);

                JSONObject classLeaf = new JSONObject();
                // 多语言
                classLeaf.put("lv1name", context.getResources().getString(R.string.tip_all_class));
                classLeaf.put("lv2", labels);
                classes.add(0, classLeaf);

                // A full rebind runs ClassAdapter.onBindViewHolder for the selected row, which
                // calls loadLabels and so also refreshes the label grid. The selected position is
                // kept, not reset.
                classAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The other CommentView callbacks below are empty; this popup reacts only to showRank.
     */
    @Override
    public void showAlbum(TextPairResult albumResult) {

    }

    @Override
    public void showWorkDetail(BoundsHolder result) {

    }

    @Override
    public void showNotice(ArrayHolder result) {
    }

    @Override
    public void showFollow(CaptionPriorityHolder result) {
    }

    @Override
    public void showShare(CodeHolder item) {
    }

    @Override
    public void showWorkTags(WorkTagsEvent rtsData) {

    }

    @Override
    public void showGift(AlbumListHolder result) {
    }

    @Override
    public void showBanner(LevelTextHolder result) {
    }

    @Override
    public void showTopic(BlankState result) {
    }

    @Override
    public void showTags(LoadingState result) {
    }

    @Override
    public void showTheme(FollowInfoHolder result) {
    }

    @Override
    public void showWorkSave(ItemListHolder result) {
    }

    @Override
    public void showUserInfo(SizeHolder result) {

    }

    @Override
    public void showProfile(PublishListWithToken cacheUserData) {

    }

    @Override
    public void showSearch(SectionListHolder sectionContent) {

    }

    @Override
    public void showFeed(ReadyState data) {

    }

    @Override
    public void showWorkList(PublishHolder result) {

    }

    @Override
    public void showWorkStatus(TitleHolder rtsData) {

    }

    @Override
    public void showMedals(MedalListHolder result) {

    }

    @Override
    public void showVote(CountHolder result) {

    }

    @Override
    public void showUserWorks(PublishListHolder holder) {

    }

    @Override
    public void showSearchWorks(PublishListSafe holder) {

    }

    @Override
    public void showLevel(LabelHolder result) {

    }

    /**
     * onTabSelected receives the price code computed in selectTab, onClassSelected receives the
     * tapped label object with "lv2id" and "lv2name", and hide runs after the window has really
     * been dismissed.
     */
    public interface FilterListener {
        void onTabSelected(int tab);

        void onClassSelected(JSONObject clsLeaf);

        void hide();
    }

    public class ClassAdapter extends RecyclerView.Adapter<ClassViewHolder> {
        private int selectedPosition = 0; // 初始化选定的位置为第一项

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Tapping the selected row again does nothing. Otherwise the old and new rows are rebound
         * with Boolean payloads false and true, which changes only their styling, and the grid
         * switches to the new class's labels. LabelAdapter's selection is not reset.
         */
        public void setSelectedPosition(int position) {
            if (selectedPosition == position) {
                return;
            }
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition, false);
            notifyItemChanged(selectedPosition, true);

            loadLabels(position);
        }

        // 加载 lv2name 数组
        public void loadLabels(int position) {
            JSONObject leafClass = classes.getJSONObject(position);
            JSONArray leafLabels = leafClass.getJSONArray("lv2");
            labels = leafLabels;
            labelAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return classes.size();
        }

        @NonNull
        @Override
        public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.popup_item_class_global, viewGroup, false);
            return new ClassViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ClassViewHolder classViewHolder, int i) {

            int position = classViewHolder.getLayoutPosition();

            boolean isSelected = position == selectedPosition;
            JSONObject leafClass = classes.getJSONObject(position);
            String className = leafClass.getString("lv1name");
            classViewHolder.titleView.setText(className);
            classViewHolder.titleView.setTextColor(AppController.getColorCompat(
                    isSelected ? R.color.fill_color_default : R.color.fill_color_000000));
            classViewHolder.titleView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT); // 设置加粗样式
            classViewHolder.selectIndicator.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            classViewHolder.itemView.setContentDescription(className);
            classViewHolder.itemView.setFocusable(true);

            // Any full rebind of the selected row reloads its labels; this is how
            // notifyDataSetChanged in showRank also refreshes the grid.
            if (isSelected) {
                loadLabels(position);
            }
        }

        // 有 payload 时仅更新选中状态
        @Override
        public void onBindViewHolder(@NonNull ClassViewHolder holder, int i, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) { // 无 payload，执行完整绑定
                super.onBindViewHolder(holder, i, payloads);
            } else { // 有 payload，执行增量更新
                for (Object payload : payloads) {
                    if (payload instanceof Boolean) {
                        boolean isSelected = (boolean) payload;
                        holder.titleView.setTextColor(AppController.getColorCompat(
                                isSelected ? R.color.fill_color_default : R.color.fill_color_000000));
                        holder.titleView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT); // 设置加粗样式
                        holder.selectIndicator.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        }
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        private final View selectIndicator;
        private final TextView titleView;

        ClassViewHolder(@NonNull View itemView) {
            super(itemView);
            selectIndicator = itemView.findViewById(R.id.view_select);
            titleView = itemView.findViewById(R.id.tv_classification_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    int position = ClassViewHolder.this.getLayoutPosition();

                    classAdapter.setSelectedPosition(position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * A label is highlighted only when its position equals selectedPosition and its lv2id equals
     * selectedLabelId. For example, if position 2 with id 15 was chosen and the user switches to a
     * class whose position 2 has id 20, no label is highlighted.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {
        private int selectedPosition = 0; // 初始化选定的位置为第一项
        private int selectedLabelId = 0; // 初始化选定的id

        @Override
        public int getItemCount() {
            return labels.size();
        }

        public void setSelectedPosition(int position) {
            if (selectedPosition == position) {
                return;
            }
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition, false);
            notifyItemChanged(selectedPosition, true);
        }

        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.popup_item_label_global, viewGroup, false);
            return new LabelViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder classViewHolder, int i) {
            int position = i;
            JSONObject labelObj = labels.getJSONObject(position);
            boolean isSelected = position == selectedPosition &&
                    selectedLabelId == labelObj.getInteger("lv2id");

            String labelText = labelObj.getString("lv2name");

            classViewHolder.labelView.setText(labelText);
            classViewHolder.labelView.setTextColor(AppController.getColorCompat(
                    isSelected ? R.color.fill_color_default : R.color.fill_color_000000));

            classViewHolder.labelView.setBackgroundResource(isSelected ?
                    R.drawable.bg_round_8_e5f9f6 : R.drawable.bg_round_8_f7fafa);
        }

        // 有 payload 时仅更新选中状态
        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int i, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) { // 无 payload，执行完整绑定
                super.onBindViewHolder(holder, i, payloads);
            } else { // 有 payload，执行增量更新
                for (Object payload : payloads) {
                    if (payload instanceof Boolean) {
                        boolean check = (boolean) payload;
                        boolean isSelected = check &&
                                selectedLabelId == labels.getJSONObject(i).getInteger("lv2id");

                        holder.labelView.setTextColor(AppController.getColorCompat(
                                isSelected ? R.color.fill_color_default : R.color.fill_color_000000));

                        holder.labelView.setBackgroundResource(isSelected ?
                                R.drawable.bg_round_8_e5f9f6 : R.drawable.bg_round_8_f7fafa);
                    }
                }
            }
        }
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        private final TextView labelView;

        LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            this.labelView = itemView.findViewById(R.id.tv_label_item);
            // The tapped label is styled immediately, before the rebind from setSelectedPosition
            // arrives. selectedLabelId is set after that call, but the queued rebind runs on a
            // later layout pass and sees the new id. The listener then gets the label, analytics
            // records both level names, and the popup closes.
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    labelView.setTextColor(AppController.getColorCompat(
                            R.color.fill_color_default));
                    labelView.setBackgroundResource(R.drawable.bg_round_8_e5f9f6);

                    int position = LabelViewHolder.this.getLayoutPosition();
                    labelAdapter.setSelectedPosition(position);

                    JSONArray labelArr = labels;
                    JSONObject labelObj = labelArr.getJSONObject(position);
                    labelAdapter.selectedLabelId = labelObj.getInteger("lv2id");

                    if (null != listener) {
                        listener.onClassSelected(labelObj);
                    }
                    // 埋点
                    JSONObject clsLeaf = classes.getJSONObject(classAdapter.getSelectedPosition());
                    Map<String, String> map = new HashMap<>();
                    map.put("S_Category_1", clsLeaf.getString("lv1name"));
                    map.put("S_Category_2", labelObj.getString("lv2name"));
                    Analytics.trackEventMapNoContext("S_Category_Page", map);
                    // 完成后关闭弹窗
                    collapse();

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }


}
