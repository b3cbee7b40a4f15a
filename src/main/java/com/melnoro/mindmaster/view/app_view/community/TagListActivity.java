/*
 * Shows a list of tag groups and opens a search for whichever tag the user taps. Tags are first
 * read from a JSON cache file into the shared tags array, and the adapter is built on that array.
 * A server request goes out through the ServerApiClient only when the cache yields nothing.
 * showRank receives the result: it refills the same array in place, rewrites the cache and
 * refreshes the adapter on the main thread. The other CommentView callbacks are empty, so any
 * other result is ignored.
 */
package com.melnoro.mindmaster.view.app_view.community;

import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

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
import app.account2.CommentView;
import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.community.home.TagGroupAdapter;
import app.util.DeviceState;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class TagListActivity extends EDBaseActivity implements CommentView, View.OnClickListener {
    /**
     * Built with this activity as its callback target, so its responses arrive through the
     * CommentView methods below.
     */
    public WorkView presenter;

    public ImageView backButton;
    public RecyclerView tagRecycler;

    /**
     * Shared by loadTags, the adapter and showRank. showRank changes it in place, so the adapter's
     * reference stays valid, while loadTags replaces the reference with a newly parsed array.
     */
    public JSONArray tags;
    public TagGroupAdapter tagAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);
        setContentView(R.layout.activity_tag_list);
        initViews();
    }

    /**
     * The order of steps matters. tags must exist before loadTags can replace it, and the adapter
     * is created after loadTags so it starts with the cached array. At that point tagAdapter is
     * still null, so loadTags skips its own setData call.
     */
    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_tag_back);
        backButton.setOnClickListener(this);
        tagRecycler = (RecyclerView) findViewById(R.id.recycler_tag);
        tagRecycler.setLayoutManager(new LinearLayoutManager(this));
        // An empty default that survives a missing or unreadable cache, so the emptiness check
        // below still triggers a request.
        tags = new JSONArray();
        presenter = new ServerApiClient(this);

        loadTags();

        tagAdapter = new TagGroupAdapter(this, tags, null);
        tagAdapter.setListener(new TagGroupAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(JSONObject tagObject) {
                // The flag picks which search screen handles the tap. Both screens receive the
                // same extras, with the tag's lv2id as classId and lv2name as the search text.
                Intent intent = new Intent(TagListActivity.this,
                        DeviceState.getInstance().isMindMasterGFlag() ?
                                GlobalSearchResultActivity.class : SearchResultActivity.class
                );
                intent.putExtra("type", "tag");
                intent.putExtra("classId", tagObject.getInteger("lv2id"));
                intent.putExtra("searchText", tagObject.getString("lv2name"));
                intent.putExtra("history", "no");
                startActivity(intent);
            }
        });
        tagRecycler.setNestedScrollingEnabled(false);
        tagRecycler.setAdapter(tagAdapter);
        // Only request the tags when nothing was cached
        if (tags == null || tags.size() <= 0) {
            presenter.showWorkError();
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the back button is handled, but every click is still reported to the analytics
        // tracker after the check.
        if (v.getId() == backButton.getId()) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Parses only when the cache file exists, and a read or parse failure is just logged, leaving
     * tags as it was. When called after the adapter exists, it pushes the new array to it.
     */
    public void loadTags() {
        File file = new File(FileUtils.getTagCachePath());
        if (file.exists()) {
            try {
                byte[] bytes = FileUtils.readBytes(file);
                tags = JSON.parseArray(new String(bytes));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (tagAdapter != null) {
            tagAdapter.setData(tags);
        }
    }

    @Override
    public void showRank(JsonArrayHolder response) {
        // A failed response or a null payload leaves both the list and the cache untouched.
        if (response.isSuccess()) {
            if (response.getPayload() == null) {
                return;
            }
            // Clearing and refilling keeps tags the same object the adapter holds. A non-null but
            // empty payload therefore empties both the list and the cache file.
            tags.clear();
            tags.addAll(response.getPayload());
            File file = new File(FileUtils.getTagCachePath());
            try {
                // A failed cache write is only logged, and the list on screen is still updated
                // below.
                FileUtils.writeBytes(file, tags.toJSONString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Adapter changes must happen on the main thread, whichever thread delivered the
            // response.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tagAdapter.setData(tags);
                }
            });
        }
    }


    /**
     * This and the following callbacks have empty bodies, so these results are dropped on this
     * screen.
     */
    @Override
    public void showAlbum(TextPairResult response) {

    }

    @Override
    public void showBanner(LevelTextHolder response) {

    }

    @Override
    public void showFeed(ReadyState response) {

    }

    @Override
    public void showFollow(CaptionPriorityHolder response) {

    }

    @Override
    public void showGift(AlbumListHolder response) {

    }

    @Override
    public void showLevel(LabelHolder response) {

    }

    @Override
    public void showMedals(MedalListHolder response) {

    }

    @Override
    public void showNotice(ArrayHolder response) {

    }

    @Override
    public void showProfile(PublishListWithToken response) {

    }

    @Override
    public void showSearch(SectionListHolder response) {

    }

    @Override
    public void showShare(CodeHolder response) {

    }

    @Override
    public void showTags(LoadingState response) {

    }

    @Override
    public void showTheme(FollowInfoHolder response) {

    }

    @Override
    public void showTopic(BlankState response) {

    }

    @Override
    public void showUserInfo(SizeHolder response) {

    }

    @Override
    public void showVote(CountHolder response) {

    }

    @Override
    public void showUserWorks(PublishListHolder holder) {

    }

    @Override
    public void showSearchWorks(PublishListSafe holder) {

    }

    @Override
    public void showWorkDetail(BoundsHolder response) {

    }

    @Override
    public void showWorkList(PublishHolder response) {

    }

    @Override
    public void showWorkSave(ItemListHolder response) {

    }

    @Override
    public void showWorkStatus(TitleHolder response) {

    }

    @Override
    public void showWorkTags(WorkTagsEvent response) {

    }
}
