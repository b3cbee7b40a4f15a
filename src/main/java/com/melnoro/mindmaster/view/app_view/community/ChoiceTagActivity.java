/*
 * Lets the user pick at least three interest tags from grouped lists and keeps those picks in step
 * with the server and a local file. On open, tag groups come from a cache file and picks from a
 * local selected-tags file. If the cache is empty, a network request is made instead, and showRank
 * later refreshes the groups and rewrites the cache. When the selection file is absent, a server
 * request is made, and showSearch can replace the picks with server sections. selectedTags holds
 * the live picks shared with the adapter, and savedTags holds the last saved baseline.
 * submitChoices diffs the two into add and delete requests, and showTags counts the replies before
 * writing the file and closing.
 */
package com.melnoro.mindmaster.view.app_view.community;

import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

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
import app.model.holder.SizeHolder;
import app.model.holder.FollowInfoHolder;
import app.model.holder.ArrayHolder;
import app.model.holder.SectionListHolder;
import app.model.holder.TextPairResult;
import app.model.holder.CaptionPriorityHolder;
import app.model.holder.MedalListHolder;
import app.model.holder.PublishListWithToken;
import app.model.holder.AlbumListHolder;
import app.model.holder.LabelHolder;
import app.model.holder.CountHolder;
import app.account2.CommentView;
import app.account2.WorkView;
import app.account2.ServerApiClient;
import app.community.home.TagGroupAdapter;
import account.password.ui.UserSession;
import app.util.FileUtils;
import app.mindmap.model.SortableName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's CommentView, so server results arrive through the show callbacks
 * below, and as the click listener for the back, done and save buttons.
 */
public class ChoiceTagActivity extends EDBaseActivity implements CommentView,View.OnClickListener {
    /**
     * Read from the intent on create; when non-empty, finishChoice sets result code 4 before
     * closing.
     */
    public String fromWhere;

    public TextView titleView;
    public TextView hadChoiceButton;//完成按钮
    public ImageView backButton;//返回按钮
    public RecyclerView tagRecycler;
    public TextView obtainTemplateTip;
    public TextView leastThreeTip;//至少三个
    public TextView saveButton;//保存

    /**
     * Tag groups shown by the adapter; each entry may hold an "lv2" array whose objects carry a
     * "lv2name". Replaced whole by loadTagCache, but refilled in place by showRank.
     */
    public JSONArray tagArray;
    public TagGroupAdapter tagAdapter;
    /**
     * Live selection; once created, the same list instance is held by the adapter, so it is
     * cleared and refilled rather than reassigned.
     */
    public List<SortableName> selectedTags;
    /**
     * Selection as last saved, the baseline submitChoices diffs against; loadLocalTags fills it
     * with the same objects it puts in selectedTags.
     */
    public List<SortableName> savedTags;
    public WorkView presenter;
    /**
     * Makes finishChoice run once even if back is pressed and a save reply arrives.
     */
    public boolean finishing;
    /**
     * Number of tag requests from the current submit still waiting for a showTags reply, from 0 to
     * 2.
     */
    private int pendingSaves;
    /**
     * Set when any reply of the current submit reports not enabled; only checked once the last
     * reply has arrived.
     */
    private boolean saveFailed;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);
        setContentView(R.layout.activity_choice_tag);
        Intent intent=getIntent();
        if(intent!=null){
            // The extra is read under the key "formWhere", so callers must put it under exactly
            // that spelling.
            fromWhere = intent.getStringExtra("formWhere");
        }
        initViews();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v){
        // Back closes without saving; the done and save buttons both submit, and initViews shows
        // only one of them.
        if(v.getId()==backButton.getId()){

            finishChoice();

        } else if(v.getId()==hadChoiceButton.getId()){

            submitChoices();

        }else if(v.getId()==saveButton.getId()){

            submitChoices();
        }
        // Runs after every branch, including clicks on views matching none of the three ids.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void initViews(){

        titleView=findViewById(R.id.tv_tag_choice_title);
        saveButton=findViewById(R.id.tv_choice_save);
        saveButton.setOnClickListener(this);

        obtainTemplateTip=findViewById(R.id.tv_tip_obtain_template);
        leastThreeTip=findViewById(R.id.tv_tip_lest_three);
        hadChoiceButton =findViewById(R.id.tv_had_choice);
        hadChoiceButton.setOnClickListener(this);
        backButton=findViewById(R.id.iv_tag_back);
        backButton.setOnClickListener(this);
        tagRecycler=findViewById(R.id.recycler_tag);
        tagRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty so tagArray is non-null when the cache file is missing or unreadable.
        tagArray=new JSONArray();
        presenter=new ServerApiClient(this);

        // 加载缓存的数据
        loadTagCache();

        // selectedTags is still null here, since loadLocalTags runs afterwards and hands the
        // adapter its new list. loadTagCache ran before the adapter existed, so its setData was
        // skipped and the cached array is passed in here instead.
        tagAdapter=new TagGroupAdapter(ChoiceTagActivity.this, tagArray, selectedTags);
        tagAdapter.setEditMode(true);   //设置Tag为可选状态
        tagAdapter.setListener(new TagGroupAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(JSONObject tagObj) {
            }
        });
        tagRecycler.setNestedScrollingEnabled(false);
        tagRecycler.setAdapter(tagAdapter);

        // Must follow adapter creation, because loadLocalTags calls tagAdapter.setSelectedTags
        // when it creates the list.
        loadLocalTags();

        // An empty selection is treated as a first visit: the done button and both tips show while
        // the title and save button hide, and any loaded selection flips all five. These are set
        // only here, so later replies in showSearch or showRank do not change them.
        titleView.setVisibility(selectedTags.size()==0?View.GONE:View.VISIBLE);
        saveButton.setVisibility(selectedTags.size()==0?View.GONE:View.VISIBLE);
        hadChoiceButton.setVisibility(selectedTags.size()==0?View.VISIBLE:View.GONE);
        obtainTemplateTip.setVisibility(selectedTags.size()==0?View.VISIBLE:View.GONE);
        leastThreeTip.setVisibility(selectedTags.size()==0?View.VISIBLE:View.GONE);


        // 联网请求最新的数据
        if (tagArray == null || tagArray.size() <= 0) {
            // This request is made only when the cache gave no tag groups; otherwise the cached
            // groups are shown with the local picks checked.
            presenter.showWorkError();
        } else {
            tagAdapter.setSelectedTags(selectedTags);
            tagAdapter.notifyDataSetChanged();
        }
    }

    // 读取本地选择的标签数据
    public final void loadLocalTags() {

        // Both lists are reset on every call, because showRank calls this again after each
        // refresh.
        if (savedTags == null) {
            savedTags = new ArrayList<>();
        } else {
            savedTags.clear();
        }

        // 刚开始进入应用界面，还没有选择标签
        if (selectedTags == null) {
            // The adapter needs the list only when it is first created; later calls clear the list
            // it already holds.
            selectedTags = new ArrayList<>();
            tagAdapter.setSelectedTags(selectedTags);
        } else {
            selectedTags.clear();
        }

        // 读取本地标签文件
        String fileName = FileUtils.getSelectedTagsPath();
        File file = new File(fileName);

        if (file.exists()) {
            try {
                byte[] bytes = FileUtils.readBytes(file);
                String dataStr = new String(bytes);
                // Each entry's "id" becomes the order and its "name" the name, and the same object
                // goes into both lists. For example, [{"id":5,"name":"a"}] yields one tag with
                // order 5 in selectedTags and in savedTags.
                JSONArray jsonArray = JSON.parseArray(dataStr);

                for (int i = 0; i < jsonArray.size(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        SortableName sortableName = new SortableName();
                        sortableName.setOrder(jsonObject.getInteger("id"));
                        sortableName.setName(jsonObject.getString("name"));
                        selectedTags.add(sortableName);
                        savedTags.add(sortableName);
                    }
                }
            } catch (IOException e) {
                // A read failure happens before the loop, so both lists stay empty.
                e.printStackTrace(); }

        } else {
            // Without a local file, the selection is requested with the session's user id and
            // token, and both lists stay empty until a reply arrives.
            presenter.showWorkTag(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        }
    }

    public final void submitChoices() {

        // Fewer than three picks stops the submit with a toast and sends no request.
        if (selectedTags.size() < 3) {
            showShortToast(getString(R.string.tip_lest_choice_tag));
            return;
        }

        List<Integer> deleteIds = new ArrayList<>();
        List<Integer> addIds = new ArrayList<>();

        // 筛选出来需要删除的标签
        for (int i = 0; i < savedTags.size(); ++i) {
            boolean find = false;
            for (int j = 0; j < selectedTags.size(); ++j) {
                if (savedTags.get(i).getOrder() == selectedTags.get(j).getOrder()) {
                    find = true;
                    break;
                }
            }
            if (find == false) {
                deleteIds.add(savedTags.get(i).getOrder());
            }
        }

        // 筛选出来需要添加的标签
        for (int i = 0; i < selectedTags.size(); ++i) {
            boolean find = false;
            for (int j = 0; j < savedTags.size(); ++j) {
                if (selectedTags.get(i).getOrder() == savedTags.get(j).getOrder()) {
                    find = true;
                    break;
                }
            }
            if (find == false) {
                addIds.add(selectedTags.get(i).getOrder());
            }
        }

        // One pending reply per request actually sent. For example, saved {1,2,3} and selected
        // {2,3,4} give deleteIds [1] and addIds [4], so pendingSaves is 2 and both requests go
        // out.
        pendingSaves = (deleteIds.size() > 0 ? 1 : 0) + (addIds.size() > 0 ? 1 : 0);
        saveFailed = false;
        if (deleteIds.size() > 0) {
            presenter.showWorkIds(UserSession.getInstance().getUserId(), deleteIds);
        }
        if (addIds.size() > 0) {
            presenter.setWorkTags(UserSession.getInstance().getUserId(), addIds);
        }

        // 全部是0，则不进行网络连接，直接修改标签文件返回
        if (deleteIds.size() == 0 && addIds.size() == 0) {

            writeSelectedTagsFile();

            finishChoice();
        }
    }

    public final void finishChoice(){
        if (finishing) {
            return;
        }
        // The result code is set only when the caller supplied a source, so other callers get the
        // default result.
        if(!TextUtils.isEmpty(fromWhere)){

            setResult(4);

        }
        finishing = true;
        finish();
    }

    /**
     * Writes the selection in the same [{"id","name"}] shape that loadLocalTags reads. A write
     * failure is only printed, and the callers still close the screen afterwards.
     */
    public final void writeSelectedTagsFile() {
        String fileName = FileUtils.getSelectedTagsPath();
        File file = new File(fileName);

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < selectedTags.size(); ++i) {
            JSONObject j = new JSONObject();
            j.put("id", selectedTags.get(i).getOrder());
            j.put("name", selectedTags.get(i).getName());
            jsonArray.add(j);
        }

        try {
            FileUtils.writeBytes(file, jsonArray.toJSONString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 加载标签的缓存内容
    public void loadTagCache() {
        // Read and parse failures are caught together, leaving tagArray as it was.
        File tagCache = new File(FileUtils.getTagCachePath());
        if (tagCache.exists()) {
            try {
                byte[] bytes = FileUtils.readBytes(tagCache);
                tagArray = JSON.parseArray(new String(bytes));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Null during initViews, so the first load only sets tagArray for the adapter constructor.
        if (tagAdapter != null) {
            tagAdapter.setData(tagArray);
        }
    }
    /**
     * The callbacks from here through showSearchWorks have empty bodies, so results delivered to
     * them leave this screen unchanged; only showTags, showSearch and showRank act.
     */
    @Override
    public void showUserInfo(SizeHolder holder) {

    }

    @Override
    public void showFollow(CaptionPriorityHolder holder) {

    }

    @Override
    public void showWorkList(PublishHolder holder) {

    }

    @Override
    public void showWorkDetail(BoundsHolder holder) {

    }

    @Override
    public void showWorkSave(ItemListHolder holder) {

    }

    @Override
    public void showWorkTags(WorkTagsEvent holder) {

    }

    @Override
    public void showWorkStatus(TitleHolder holder) {

    }

    @Override
    public void showMedals(MedalListHolder holder) {

    }

    @Override
    public void showShare(CodeHolder holder) {

    }

    @Override
    public void showBanner(LevelTextHolder holder) {

    }

    @Override
    public void showProfile(PublishListWithToken holder) {

    }

    @Override
    public void showNotice(ArrayHolder holder) {

    }

    @Override
    public void showTheme(FollowInfoHolder holder) {

    }

    @Override
    public void showFeed(ReadyState holder) {

    }

    @Override
    public void showTopic(BlankState holder) {

    }

    @Override
    public void showAlbum(TextPairResult holder) {

    }

    @Override
    public void showGift(AlbumListHolder holder) {

    }

    @Override
    public void showLevel(LabelHolder holder) {

    }

    @Override
    public void showVote(CountHolder holder) {

    }

    @Override
    public void showUserWorks(PublishListHolder holder) {

    }

    @Override
    public void showSearchWorks(PublishListSafe holder) {

    }

    @Override
    public void showTags(LoadingState state) {
        // Each add or delete request reports here. Handling is posted to the UI thread, so
        // decrements of pendingSaves run one at a time. For example, with two requests, a failed
        // first reply sets saveFailed and drops the count from 2 to 1. The second reply then
        // brings it to 0 and shows the failure toast instead of saving.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!state.isEnabled()) {
                    saveFailed = true;
                }
                if (--pendingSaves > 0) {
                    return;
                }
                if (!saveFailed) {
                    // The file is written only when every request of this submit succeeded, so a
                    // partial failure keeps the old file and leaves the screen open.
                    writeSelectedTagsFile();
                    finishChoice();
                } else {
                    showShortToast(getString(R.string.save_fail));
                }
            }
        });

    }

    @Override
    public void showSearch(SectionListHolder holder) {
        // A reply that is not enabled is ignored, and the picks stay as loadLocalTags left them.
        if (holder.isEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The server's sections replace the selection in place and become the saved
                    // baseline.
                    selectedTags.clear();
                    selectedTags.addAll(holder.getSections());
                    savedTags.clear();
                    savedTags.addAll(selectedTags);
                    if (tagAdapter != null) {
                        tagAdapter.setSelectedTags(selectedTags);
                        tagAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    // 联网成功后的处理回调
    @Override
    public void showRank(JsonArrayHolder holder) {
        // A reply that is not enabled, or has no payload, leaves the current groups and cache
        // untouched.
        if (!holder.isEnabled() || holder.getPayload() == null) {
            return;
        }
        // Cleared and refilled rather than reassigned, keeping the array instance the adapter was
        // built with.
        tagArray.clear();
        tagArray.addAll(holder.getPayload());

        // Each second-level name matching one of fourteen full labels is replaced by a shorter
        // one; for example, "程序员" becomes "软件开发". None of the new names equals a later key, so
        // each entry changes at most once.
        for (int i = 0; i < tagArray.size(); ++i) {
            JSONObject jsonObjectLevel1 = tagArray.getJSONObject(i);
            JSONArray jsonArrayLevel2 = jsonObjectLevel1.getJSONArray("lv2");
            if (jsonArrayLevel2 != null) {
                for (int j = 0; j < jsonArrayLevel2.size(); ++j) {
                    JSONObject jsonObjectLevel2 = jsonArrayLevel2.getJSONObject(j);
                    if (jsonObjectLevel2.getString("lv2name").equals("企业家/管理者")) {
                        jsonObjectLevel2.put("lv2name", "企业管理");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("程序员")) {
                        jsonObjectLevel2.put("lv2name", "软件开发");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("运营/市场营销")) {
                        jsonObjectLevel2.put("lv2name", "市场运营");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("人事/培训/行政")) {
                        jsonObjectLevel2.put("lv2name", "人事行政");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("法律/法务")) {
                        jsonObjectLevel2.put("lv2name", "法律");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("医学/药学/保健")) {
                        jsonObjectLevel2.put("lv2name", "医药");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("银行/金融/证券/保险")) {
                        jsonObjectLevel2.put("lv2name", "金融证券");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("电商/微商/零售")) {
                        jsonObjectLevel2.put("lv2name", "销售");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("编辑/媒体/出版")) {
                        jsonObjectLevel2.put("lv2name", "媒体出版");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("机械/电子/制造业")) {
                        jsonObjectLevel2.put("lv2name", "机械制造");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("城市/建筑/房地产")) {
                        jsonObjectLevel2.put("lv2name", "房地产");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("其他技能")) {
                        jsonObjectLevel2.put("lv2name", "其他");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("研究生考试")) {
                        jsonObjectLevel2.put("lv2name", "考研");
                    }
                    if (jsonObjectLevel2.getString("lv2name").equals("教师资格证")) {
                        jsonObjectLevel2.put("lv2name", "教师考证");
                    }
                }
            }
        }

        // 写入缓存文件中
        File tagCache = new File(FileUtils.getTagCachePath());
        // The cache is written after renaming, so the next open shows the short names straight
        // from loadTagCache.
        try {
            FileUtils.writeBytes(tagCache, tagArray.toJSONString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 加载本地的标签数据，选择打勾的状态数据
        // tagArray是从服务器加载完毕的，selectedTags是从本地标签文件读取完毕的
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-reads the selection file, or asks the server again if it is still absent,
                // before the adapter receives the refreshed groups.
                loadLocalTags();
                tagAdapter.setData(tagArray);
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

}
