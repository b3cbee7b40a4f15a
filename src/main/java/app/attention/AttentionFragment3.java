/*
 * Shows the user's own tags as a grid of chips followed by one add chip, with the tags list and
 * the selectedTagNames list shared by the fragment, TagAdapter and every TagHolder. When the view
 * is created it builds the grid and asks workClient for the tags, and showSearch fills the list
 * from a successful server result. On later resumes loadTagsFromFile reads the tags from a local
 * JSON file instead, and asks the server when that file is absent. A long press marks a tag, and a
 * tap on a marked tag deletes it, reports it through showWorkIds and rewrites the file. The add
 * chip and the empty-state image both open ChoiceTagActivity.
 */
package app.attention;

import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.app_view.community.ChoiceTagActivity;
import com.melnoro.mindmaster.view.custom_view.ScrollEnableGridLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.account2.CommentView;
import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.community.feed.PublishStateViewModel;
import account.password.ui.UserSession;
import app.mindmap.model.SortableName;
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
import app.model.holder.AlbumListHolder;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的tag列表
 */
public class AttentionFragment3 extends BaseFragment2 implements CommentView, View.OnClickListener {

    /**
     * Built with this fragment, so server results for its requests come back through the
     * CommentView methods below.
     */
    public WorkView workClient = new ServerApiClient(this);
    public SwipeRefreshLayout refreshLayout;
    /**
     * Counts onResume calls so that the first resume, which directly follows the server request
     * made in onCreateView, skips the file reload.
     */
    public int resumeCount;
    /**
     * Rendered by TagAdapter, where adapter position tags.size() is the add chip; kept as one list
     * instance so the adapter always reads the current contents.
     */
    public List<SortableName> tags;
    /**
     * Selection is matched by name, so two tags with the same name are selected and deselected
     * together.
     */
    public ArrayList<String> selectedTagNames;
    public TagAdapter tagAdapter;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public TextView emptyText;
    public AppCompatImageView emptyImage;
    public PublishStateViewModel viewModel;

    /**
     * 设置网格显示（GridLayoutManager）
     */
    public void setupGridLayout() {
        // Column count is width divided by chip width plus padding; with density 2 the chip is 160
        // px and the spacing 200 px, so a 1080 px screen gives (1080 - 40) / 200 = 5 columns after
        // integer division.
        int itemWidthDp = 80;
        float density = DensityUtils.getDensity(getContext());

        int itemWidthPx = (int) ((itemWidthDp) * density);
        int padding = 40;
        int spacing = itemWidthPx + padding;
        int windowsWight = ScreenUtils.getScreenWidth(getContext());

        int count = (windowsWight - padding) / spacing;
        // A screen narrower than one spacing would give 0 columns, and GridLayoutManager rejects a
        // span count below 1.
        if (count <= 0) {
            count = 1;
        }

        ScrollEnableGridLayoutManager layoutManager = new ScrollEnableGridLayoutManager(getContext(), count);

        // Skipped when called before onCreateView has assigned the RecyclerView.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            // 移除之前添加的间距，避免重复设置时叠加
            for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                if (recyclerView.getItemDecorationAt(i) instanceof SpacingDecoration) {
                    recyclerView.removeItemDecorationAt(i);
                }
            }
            // 设置标签间距
            int[] paddings = {18, 28, 18, 20};
            recyclerView.addItemDecoration(new SpacingDecoration(paddings, count));
        }
    }

    /**
     * 从文件加载标签列表
     */
    public void loadTagsFromFile() {
        // The list is cleared in place and the adapter notified at once, so it never binds
        // positions that no longer exist while the file is read.
        if (tags == null) {
            tags = new ArrayList<>();
        } else {
            tags.clear();
            if (tagAdapter != null) tagAdapter.notifyDataSetChanged();
        }

        // 使用 FileUtils 获取完整的文件路径
        String filePath = FileUtils.getMyTagFilePath();

        File file = new File(filePath);
        JSONArray array;

        if (file.exists()) {
            try {
                // 读取 JSON 文件
                byte[] data = FileUtils.readBytes(file);
                // Decoded with the platform default charset, which is UTF-8 on Android, matching
                // getBytes in saveTagsToFile.
                String json = new String(data);

                // 将 JSON 转换为 JSONArray
                array = JSON.parseArray(json);

                // 遍历 JSONArray 并转换为标签对象
                for (int i = 0; i < array.size(); i++) {
                    // Each element is read as an object with id and name, the shape saveTagsToFile
                    // writes; null elements are skipped.
                    JSONObject person = array.getJSONObject(i);
                    if (person != null) {
                        SortableName tag = new SortableName();
                        tag.setOrder(person.getInteger("id"));
                        tag.setName(person.getString("name"));
                        tags.add(tag);
                    }
                }

                // 设置 TagAdapter 到 RecyclerView 中
                if (tagAdapter == null) {
                    tagAdapter = new TagAdapter();
                    recyclerView.setAdapter(tagAdapter);
                } else {
                    tagAdapter.notifyDataSetChanged();
                }

                updateEmptyView();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // 文件不存在时从服务端获取
            workClient.showWorkTag(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        }
    }

    /**
     * 保存标签列表到文件
     */
    public void saveTagsToFile() {
        // The whole list overwrites the file on each call; the order value is stored under id so
        // loadTagsFromFile can restore it with setOrder.
        String filePath = FileUtils.getMyTagFilePath();
        File file = new File(filePath);

        // 创建一个 JSONArray 来保存标签数据
        JSONArray array = new JSONArray();
        for (int i = 0; i < tags.size(); i++) {
            JSONObject person = new JSONObject();
            person.put("id", tags.get(i).getOrder());
            person.put("name", tags.get(i).getName());
            array.add(person);
        }

        try {
            // 将标签列表保存到文件
            FileUtils.writeBytes(file, array.toJSONString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据标签数量显示或隐藏空视图
     */
    public void updateEmptyView() {
        // With no tags the adapter also reports zero items, so the add chip disappears and the
        // empty-state image becomes the way to add tags.
        if (tags.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the column count for the current screen width and rebinds all items under the new
     * layout manager.
     */
    public void refreshGrid() {
        setupGridLayout();
        if (tagAdapter != null) tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        super.initData();
        // Observed with the view lifecycle so updates stop once the view is destroyed;
        // pull-to-refresh is enabled only while the shared view model publishes true, and this
        // needs viewModel and refreshLayout already assigned.
        viewModel.getResultLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                refreshLayout.setEnabled(aBoolean);
            }
        });
    }

    @Override
    public void initPresenter() {
        // Scoped to the activity, so every fragment of the same activity gets the same
        // PublishStateViewModel instance.
        viewModel = new ViewModelProvider(requireActivity()).get(PublishStateViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention, container, false);

        emptyLayout = view.findViewById(R.id.ll_no_follow_someone);
        emptyImage = view.findViewById(R.id.iv_no_follow);
        emptyText = view.findViewById(R.id.tv_no_follow);
        emptyImage.setImageResource(R.drawable.icon_no_mytag);
        emptyText.setText(getString(R.string.tip_had_no_mytag));
        emptyImage.setOnClickListener(this);

        // The cast assumes the empty-state image sits inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();

        // 检查 params 是否为空
        if (params != null) {
            // 设置宽度和高度
            params.width = 240;  // 宽度
            // Width 240 and height 200 are raw pixels, not density-scaled.
            params.height = 200;  // 高度
        } else {
            // 如果为空，可以动态创建 LayoutParams
            params = new LinearLayout.LayoutParams(240, 200);
        }

        // Applied in both branches so the newly created params take effect when the view had none.
        emptyImage.setLayoutParams(params);

        recyclerView = view.findViewById(R.id.recycler_attention);
        refreshLayout = view.findViewById(R.id.swipe_refresh_attention);
        refreshLayout.setColorSchemeResources(R.color.fill_color_default);
        // Pull-to-refresh repeats the server request; showSearch stops the spinner whether or not
        // the result succeeds.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                workClient.showWorkTag(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
            }
        });

        // 设置网格显示
        setupGridLayout();

        // Both lists are created before the request, so the callbacks and the adapter never see
        // null lists.
        selectedTagNames = new ArrayList<>();
        tags = new ArrayList<>();
        workClient.showWorkTag(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, e.g. returning from ChoiceTagActivity, reload from the file that
        // saveTagsToFile keeps current.
        if (resumeCount > 0) {
            loadTagsFromFile();
        }
        resumeCount++;
    }

    @Override
    public void showFollow(CaptionPriorityHolder data) {

    }

    @Override
    public void showVote(CountHolder data) {

    }

    @Override
    public void showUserWorks(PublishListHolder holder) {

    }

    @Override
    public void showSearchWorks(PublishListSafe holder) {

    }

    @Override
    public void showTheme(FollowInfoHolder data) {

    }

    @Override
    public void showFeed(ReadyState data) {

    }

    @Override
    public void showTopic(BlankState data) {

    }

    @Override
    public void showWorkSave(ItemListHolder data) {

    }

    @Override
    public void showGift(AlbumListHolder data) {

    }

    @Override
    public void showUserInfo(SizeHolder info) {

    }

    @Override
    public void showLevel(LabelHolder data) {

    }

    @Override
    public void showMedals(MedalListHolder data) {

    }

    @Override
    public void showWorkList(PublishHolder data) {

    }

    @Override
    public void showShare(CodeHolder data) {

    }

    @Override
    public void showRank(JsonArrayHolder json) {

    }

    @Override
    public void showNotice(ArrayHolder data) {

    }

    @Override
    public void showSearch(SectionListHolder data) {
        // On failure the current tags are left as they are.
        // The callback may arrive off the main thread, so list and view work is posted. If the
        // fragment is detached, nothing is changed.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The spinner is stopped before the success check so a failed refresh does not
                    // keep spinning.
                    refreshLayout.setRefreshing(false);
                    if (!data.isSuccess()) return;
                    // Replaced in place so the adapter keeps reading the same list; the selection
                    // is cleared because the new tags may not carry the old names.
                    tags.clear();
                    tags.addAll(data.getSections());
                    selectedTagNames.clear();
                    if (tagAdapter == null) {
                        tagAdapter = new TagAdapter();
                        recyclerView.setAdapter(tagAdapter);
                    } else {
                        tagAdapter.notifyDataSetChanged();
                    }
                    // Runs after the adapter update so the empty view matches the new list size.
                    updateEmptyView();
                }
            });
        }
    }

    @Override
    public void showTags(LoadingState data) {

    }

    @Override
    public void showBanner(LevelTextHolder data) {

    }

    @Override
    public void showWorkTags(WorkTagsEvent data) {

    }

    @Override
    public void showAlbum(TextPairResult data) {

    }

    @Override
    public void showWorkDetail(BoundsHolder result) {

    }

    @Override
    public void showWorkStatus(TitleHolder data) {

    }


    @Override
    public void showProfile(PublishListWithToken data) {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Any click on the empty-state image opens the tag chooser; other views passed here do
        // nothing.
        if (v.getId() == emptyImage.getId()) {
            Intent intent = new Intent(getContext(), ChoiceTagActivity.class);
            startActivity(intent);
        }
        // Records the click with the analytics SDK for every view, matched or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // 标签间距
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel offsets indexed left, top, right.
         */
        public int[] paddings;

        public SpacingDecoration(int[] paddings, int i) {
            this.paddings = paddings;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The same offsets apply to every item, the add chip included; RecyclerView zeroes
            // outRect before this call, so the bottom offset stays 0.
            outRect.left = paddings[0];    // 左边距
            outRect.top = paddings[1];    // 上边距
            outRect.right = paddings[2];    // 右边距
        }
    }

    // RecyclerView适配器类
    public class TagAdapter extends RecyclerView.Adapter<TagHolder> {

        @NonNull
        @Override
        public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 加载布局文件并创建 ViewHolder 对象
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_tag, parent, false);
            return new TagHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TagHolder holder, int position) {

            // 获取当前项的数据并设置到 ViewHolder 中
            if (position == tags.size()) {
                holder.label.setText("");
                holder.addIcon.setVisibility(View.VISIBLE);
            } else {
                holder.label.setText(tags.get(position).getName());
                holder.addIcon.setVisibility(View.GONE);
            }
            // Selection is recomputed on every bind because holders are recycled; the add chip is
            // never shown as selected.
            boolean isSelected = position<tags.size() ? selectedTagNames.contains(tags.get(position).getName()) : false;
            holder.updateSelection(isSelected);
        }

        @Override
        public int getItemCount() {
            // 无标签时不显示添加按钮，否则末尾多一项添加按钮
            if(tags.size()==0) return 0;
            return tags.size() + 1;
        }
    }

    // 内部类，用于保存和管理视图元素
    public class TagHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public AppCompatImageView checkIcon;
        public AppCompatImageView addIcon;

        public TagHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_tag_my);
            checkIcon = itemView.findViewById(R.id.iv_tag_my);
            addIcon = itemView.findViewById(R.id.iv_add_tag);
            // 设置点击事件监听器
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // 处理视图点击事件
                    int position = getLayoutPosition();
                    if (position == tags.size()) {
                        Intent intent = new Intent(getContext(), ChoiceTagActivity.class);
                        startActivity(intent);
                    } else {
                        // 如果当前label选中了
                        if (checkIcon.getVisibility() == View.VISIBLE) {
                            // 清空label的选中状态并删除该标签
                            selectedTagNames.remove(tags.get(position).getName());

                            List<Integer> orders = new ArrayList<>();
                            orders.add(tags.get(position).getOrder());
                            // The tag's order value is sent as its id, and the local list is
                            // changed without waiting for the server result.
                            workClient.showWorkIds(UserSession.getInstance().getUserId(), orders);

                            // Removed only after its name and order have been read above.
                            tags.remove(position);
                            if(tags.size() > 0){
                                // A single removal notice shifts the later chips, the add chip
                                // included, up one position.
                                tagAdapter.notifyItemRemoved(position);
                            }else{//最后一条删除时整体刷新，隐藏添加标签按钮
                                // With one tag the count drops from 2 to 0, since the add chip
                                // disappears too, so a single removal notice would not match the
                                // new count.
                                tagAdapter.notifyDataSetChanged();
                            }

                            updateEmptyView();
                            // Written immediately so the next resume's loadTagsFromFile does not
                            // bring the deleted tag back.
                            saveTagsToFile();
                        }

                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // 设置长按事件监听器
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 处理视图长按事件
                    int position = getLayoutPosition();
                    // A long press on the add chip is consumed without any effect.
                    if (position == tags.size()) {
                        // 当前标签为加号标签，则不进行处理
                        return true;
                    } else {
                        // 当前标签为数据标签，切换选中状态
                        boolean isSelected = selectedTagNames.contains(tags.get(position).getName());
                        if (!isSelected) {
                            selectedTagNames.add(tags.get(position).getName());
                            isSelected = true;
                        } else {
                            selectedTagNames.remove(tags.get(position).getName());
                            isSelected = false;
                        }
                        // 切换当前标签
                        updateSelection(isSelected);
                    }
                    // Returning true consumes the long press, so a click does not also fire and
                    // delete the tag just marked.
                    return true;
                }
            });
        }

        // 更新选中状态和相关样式的方法
        public void updateSelection(boolean isSelected) {
            // The selected state shows the check icon and the default fill color, and sets the
            // label's selected flag for its drawable states.
            if (isSelected) {
                // 将label设置为选中状态，添加相关样式
                checkIcon.setVisibility(View.VISIBLE);
                label.setSelected(isSelected);
                label.setTextColor(AppController.getColorCompat(R.color.fill_color_default));
            } else {
                // 将label设置为未选中状态，移除相关样式
                checkIcon.setVisibility(View.GONE);
                label.setSelected(isSelected);
                label.setTextColor(AppController.getColorCompat(R.color.text_color_default));
            }

        }
    }



}
