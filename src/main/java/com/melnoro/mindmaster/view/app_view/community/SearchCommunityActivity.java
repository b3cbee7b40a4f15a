/*
 * Runs the community search screen: it shows a grid of the user's past search tags and a grid of
 * hot tags, and starts a search from typed text or a tapped tag. Both tag lists live in JSONArray
 * fields that the two adapters read directly. The load, reload and save methods exchange those
 * fields with a JSON file under the keys historyTag and hotTag. Hot tags are replaced whenever
 * showNotice receives a successful result, and saveHistory persists both lists after each change.
 * onCreate must inflate the binding before initViews, which loads the lists before any adapter is
 * attached.
 */
package com.melnoro.mindmaster.view.app_view.community;

import app.model.holder.PublishListHolder;
import app.model.holder.PublishListSafe;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.melnoro.mindmaster.view.app_view.other.WebActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.ScrollEnableGridLayoutManager;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.account2.CommentView;
import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.community.home.TagGroupAdapter;
import app.model.holder.AlbumListHolder;
import app.model.holder.ArrayHolder;
import app.model.holder.BlankState;
import app.model.holder.BoundsHolder;
import app.model.holder.CaptionPriorityHolder;
import app.model.holder.CodeHolder;
import app.model.holder.CountHolder;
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
import app.model.holder.WorkTagsEvent;
import app.ui.binding.SearchCommunityBinding;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SearchCommunityActivity extends EDBaseActivity implements CommentView, View.OnClickListener {

    /**
     * Created in initViews with this activity as its CommentView; it requests hot tags and
     * receives '@' searches.
     */
    public WorkView searchPresenter;
    /**
     * Passed as the count argument of the showWorkCover request.
     */
    public static int maxSuggestCount = 5;
    /**
     * Mirrors the search field's focus state, kept up to date by the focus listener and read when
     * deciding whether to show the clear icon.
     */
    public boolean hasFocus;

    public SearchCommunityBinding binding;
    /**
     * Backing list for HistoryTagAdapter; loadHistory makes it non-null, and reloadHistory may
     * swap in a new array from the file.
     */
    public JSONArray historyTags;
    public JSONArray hotTags;
    public HotTagAdapter hotTagAdapter;
    public HistoryTagAdapter historyTagAdapter;

    /**
     * The clear icon appears only when the field is focused and holds text; INVISIBLE rather than
     * GONE keeps its space so the layout does not shift.
     */
    public final void updateClearButtonVisibility() {
        binding.textClearIcon.setVisibility(hasFocus && !TextUtils.isEmpty(binding.searchEdit.getText()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the screen leaves, and supportFinishAfterTransition lets
        // any shared-element return transition play instead of finishing abruptly.
        hideKeyboard();
        AppController.getApplication().removeActivity(this);
        supportFinishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(getResources().getColor(R.color.fill_color_ffffff),true);
        binding = SearchCommunityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getWindow().setBackgroundDrawableResource(R.color.fill_color_ffffff);
        initViews();
        // Resumes a postponed enter transition now that the views are in place.
        supportStartPostponedEnterTransition();
        // The Timer fires on a background thread after 500 ms, so the focus and keyboard work is
        // posted back with runOnUiThread, where views may be touched.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.searchEdit.setFocusable(true);
                        binding.searchEdit.requestFocus();
                        // Puts the cursor at the start of the field.
                        binding.searchEdit.setSelection(0);
                        showKeyboard();
                    }
                });
            }
        },500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the history file on every resume so the history grid matches the file after
        // returning from another screen.
        reloadHistory();
    }

    /**
     * Fills both lists from the history file, if it exists. A missing file, a null parse result or
     * an absent key leaves a list null, and it then falls back to an empty array, so getItemCount
     * never sees null. An IOException is only logged.
     */
    public void loadHistory() {
        File file = new File(FileUtils.getSearchHistoryPath());
        if (file.exists()) {
            try {
                byte[] data = FileUtils.readBytes(file);
                // new String(data) decodes with the platform default charset, the same one
                // getBytes uses in saveHistory.
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(new String(data));
                if (jsonObject != null) {
                    if (jsonObject.containsKey("historyTag")) {
                        historyTags = jsonObject.getJSONArray("historyTag");
                    }
                    if (jsonObject.containsKey("hotTag")) {
                        hotTags = jsonObject.getJSONArray("hotTag");
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (historyTags==null) {
            historyTags = new JSONArray();
        }
        if (hotTags==null) {
            hotTags = new JSONArray();
        }
    }

    /**
     * Wires the click listeners, builds the two tag grids, loads the stored lists, requests hot
     * tags and installs the search-field listeners.
     */
    public final void initViews() {
        binding.clearIcon.setOnClickListener(this);
        binding.cancelIcon.setOnClickListener(this);
        binding.textClearIcon.setOnClickListener(this);

        binding.historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.hotRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Must run before the adapters are set, because their getItemCount reads historyTags and
        // hotTags.
        this.loadHistory();

        int[] paddings = {18,28,18,20};
        int spanSize;
        float density = DensityUtils.getDensity(this);
        int width = ScreenUtils.getScreenWidth(SearchCommunityActivity.this);
        // Tag width in pixels from 110 dp; for example, at density 3.0 and a 1080 px screen,
        // tagWidth is 330 and spanSize is (1080-40)/(330+40) = 1040/370 = 2 by integer division.
        int tagWidth = (int) (110 * density);

        // Number of 110dp tags, with spacing, that fit across the screen
        spanSize = (width - 40) / (tagWidth + 40);

        hotTagAdapter = new HotTagAdapter();
        // This grid manager replaces the LinearLayoutManager set above; the same spanSize is used
        // for both grids.
        ScrollEnableGridLayoutManager linearLayoutManager = new ScrollEnableGridLayoutManager(this, spanSize);
        // Scrolling is switched off so each grid lays out all of its tags rather than scrolling
        // inside the page.
        linearLayoutManager.setScrollEnabled(false);
        binding.hotRecycler.setLayoutManager(linearLayoutManager);
        binding.hotRecycler.addItemDecoration(new TagGroupAdapter.SpacingDecoration(paddings));
        binding.hotRecycler.setAdapter(hotTagAdapter);

        this.historyTagAdapter = new HistoryTagAdapter();
        ScrollEnableGridLayoutManager linearLayoutManager1 = new ScrollEnableGridLayoutManager(this, spanSize);
        linearLayoutManager1.setScrollEnabled(false);
        binding.historyRecycler.setLayoutManager(linearLayoutManager1);
        binding.historyRecycler.addItemDecoration(new TagGroupAdapter.SpacingDecoration(paddings));
        binding.historyRecycler.setAdapter(this.historyTagAdapter);

        searchPresenter = new ServerApiClient(this);
        // Asks the presenter for up to maxSuggestCount items in the app's current language.
        searchPresenter.showWorkCover(maxSuggestCount, AppController.getApplication().getLanguageCode());

        binding.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action, or an Enter key-down; event can be null
                // for IME actions, hence the null check. Returning true consumes the event.
                if (actionId== EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String searchText = binding.searchEdit.getText().toString();
                    doSearch("search", searchText);
                    return true;
                }
                return false;
            }
        });

        binding.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The field is stored before the refresh because updateClearButtonVisibility reads
                // it rather than the parameter.
                SearchCommunityActivity.this.hasFocus = hasFocus;
                updateClearButtonVisibility();
            }
        });
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // At this point the field still holds the old text; onTextChanged below refreshes
                // again with the new text, but only while focused.
                updateClearButtonVisibility();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (hasFocus) {
                    updateClearButtonVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * type is "search" for typed text and hot tags and "history" for history tags, and it is
     * forwarded to the results screen unchanged.
     */
    public final void doSearch(String type, String searchText) {
        // Text starting with '@' is handed to the presenter instead of opening the result screen
        if (!TextUtils.isEmpty(searchText) && '@' == searchText.charAt(0)) {
            searchPresenter.showWorkMessage(searchText);
            return;
        }

        // Clearing before launching means the field is empty when the user returns.
        binding.searchEdit.setText("");

        // The device flag decides which results screen opens.
        Intent intent = new Intent(this, DeviceState.getInstance().isMindMasterGFlag() ? GlobalSearchResultActivity.class : SearchResultActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("searchText",searchText);
        intent.putExtra("history","yes");
        // The search field is the shared element under the name "community_search", so the target
        // screen needs a view with the same transition name for the animation to match.
        SearchCommunityActivity.this.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, binding.searchEdit,"community_search").toBundle());
    }

    /**
     * Unlike loadHistory, this re-reads only historyTag and leaves the current array untouched
     * when the file or key is missing. The adapter is notified only if initViews has already
     * created it.
     */
    public final void reloadHistory() {
        File file = new File(FileUtils.getSearchHistoryPath());
        if (file.exists()) {
            try {
                byte[] data = FileUtils.readBytes(file);
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(new String(data));
                if (jsonObject != null) {
                    if (jsonObject.containsKey("historyTag")) {
                        this.historyTags = jsonObject.getJSONArray("historyTag");
                        if (this.historyTagAdapter!=null) {
                            historyTagAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This and the other empty callbacks below exist only to satisfy CommentView; this screen acts
     * only on showShare and showNotice.
     */
    @Override
    public void showUserInfo(SizeHolder profile) {

    }

    @Override
    public void showBanner(LevelTextHolder bannerModel) {

    }

    @Override
    public void showFollow(CaptionPriorityHolder result) {

    }

    @Override
    public void showMedals(MedalListHolder result) {

    }

    @Override
    public void showProfile(PublishListWithToken works) {

    }

    @Override
    public void showGift(AlbumListHolder giftWorkList) {

    }

    @Override
    public void showTheme(FollowInfoHolder workList) {

    }

    @Override
    public void showRank(JsonArrayHolder rankList) {

    }

    @Override
    public void showWorkList(PublishHolder workList) {

    }

    @Override
    public void showTags(LoadingState result) {

    }

    @Override
    public void showVote(CountHolder codeHolder) {

    }

    @Override
    public void showUserWorks(PublishListHolder holder) {

    }

    @Override
    public void showSearchWorks(PublishListSafe holder) {

    }

    @Override
    public void showWorkDetail(BoundsHolder workListModel) {

    }

    @Override
    public void showWorkStatus(TitleHolder result) {

    }

    @Override
    public void showWorkSave(ItemListHolder result) {

    }

    /**
     * Writes both lists under the same keys that loadHistory reads. It writes only when the file
     * already exists, so it never creates the history file. An IOException is only logged.
     */
    public void saveHistory() {
        File file = new File(FileUtils.getSearchHistoryPath());
        if (file.exists()) {
            try {
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("historyTag",historyTags);
                jsonObject.put("hotTag",hotTags);
                FileUtils.writeBytes(file, jsonObject.toJSONString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showWorkTags(WorkTagsEvent result) {

    }

    @Override
    public void showTopic(BlankState workList) {

    }

    @Override
    public void showSearch(SectionListHolder workList) {

    }

    @Override
    public void showAlbum(TextPairResult codeHolder) {

    }

    @Override
    public void showLevel(LabelHolder codeHolder) {

    }

    /**
     * For a successful result with a non-empty code, opens WebActivity with the code as its URL,
     * an empty title and the title bar hidden. The launch is posted to the UI thread whatever
     * thread delivers the result.
     */
    @Override
    public void showShare(CodeHolder codeHolder) {

        if (codeHolder.isSuccess() && !TextUtils.isEmpty(codeHolder.getCode())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SearchCommunityActivity.this, WebActivity.class);
                    intent.putExtra(getString(R.string.url), codeHolder.getCode());
                    intent.putExtra(getString(R.string.title_str), "");
                    intent.putExtra(getString(R.string.hide_title_str),true);
                    SearchCommunityActivity.this.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void showFeed(ReadyState result) {

    }

    /**
     * On success, replaces the hot tags and persists them; the work is posted to the UI thread
     * because it touches the adapter and views.
     */
    @Override
    public void showNotice(ArrayHolder result) {
        if (result.isSuccess()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hotTags==null) {
                        hotTags = new JSONArray();
                    }
                    // The contents are cleared and refilled in place, so the adapter keeps reading
                    // the same array object.
                    hotTags.clear();
                    hotTags.addAll(result.getArray());
                    // If the adapter does not exist yet, it is created and attached instead of
                    // being notified.
                    if (hotTagAdapter==null) {
                        hotTagAdapter = new HotTagAdapter();
                        binding.hotRecycler.setAdapter(hotTagAdapter);
                    } else {
                        hotTagAdapter.notifyDataSetChanged();
                    }
                    saveHistory();
                }
            });
        }
    }

    /**
     * Dispatches on view id: cancel leaves through onBackPressed, the history clear icon empties
     * and saves the history, and the text clear icon empties the field.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==binding.cancelIcon.getId()) {
            SearchCommunityActivity.this.onBackPressed();
        } else if (v.getId()==binding.clearIcon.getId()) {
            // Clearing in place keeps the adapter's array reference; the file is then rewritten
            // with an empty history list.
            historyTags.clear();
            historyTagAdapter.notifyDataSetChanged();
            saveHistory();
        } else if (v.getId()==binding.textClearIcon.getId()) {
            binding.searchEdit.setText("");
        }
    }

    /**
     * Holds the label view of one hot tag, inflated from item_tag_lv2.
     */
    public class HotTagViewHolder extends RecyclerView.ViewHolder {

        public TextView tagText;

        public HotTagViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tag_lv2);
        }
    }

    /**
     * Holds the label and delete icon of one history tag, inflated from item_tag_history.
     */
    public class HistoryTagViewHolder extends RecyclerView.ViewHolder {

        public TextView tagText;
        public AppCompatImageView deleteIcon;

        public HistoryTagViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tag_lv2);
            deleteIcon = itemView.findViewById(R.id.iv_delete_tag);
        }
    }

    /**
     * Has no list of its own; it reads the activity's hotTags field, so callers must notify it
     * after changing that array.
     */
    public class HotTagAdapter extends RecyclerView.Adapter<HotTagViewHolder> {

        public HotTagAdapter() {

        }

        @Override
        public void onBindViewHolder(@NonNull HotTagViewHolder holder, int position) {
            holder.tagText.setText(hotTags.getString(holder.getLayoutPosition()));
            holder.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time, so the click
                    // searches the text currently shown at that slot.
                    doSearch("search", hotTags.getString(holder.getLayoutPosition()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return hotTags.size();
        }

        @NonNull
        @Override
        public HotTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchCommunityActivity.this).inflate(R.layout.item_tag_lv2,parent,false);
            HotTagViewHolder holder = new HotTagViewHolder(view);
            return holder;
        }
    }

    /**
     * Reads the activity's historyTags field directly, like HotTagAdapter does with hotTags.
     */
    public class HistoryTagAdapter extends RecyclerView.Adapter<HistoryTagViewHolder> {

        public HistoryTagAdapter() {

        }

        @Override
        public void onBindViewHolder(@NonNull HistoryTagViewHolder holder, int position) {
            holder.tagText.setText(historyTags.getString(position));
            holder.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the click-time position, as the hot tag click does, so the search
                    // matches the row's current text.
                    doSearch("history", historyTags.getString(holder.getLayoutPosition()));
                }
            });
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row's entry at its current position, redraws the whole list and
                    // writes the shortened history back to the file.
                    historyTags.remove(holder.getLayoutPosition());
                    historyTagAdapter.notifyDataSetChanged();
                    saveHistory();
                }
            });
        }

        @Override
        public int getItemCount() {
            return historyTags.size();
        }

        @NonNull
        @Override
        public HistoryTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchCommunityActivity.this).inflate(R.layout.item_tag_history,parent,false);
            HistoryTagViewHolder holder = new HistoryTagViewHolder(view);
            return holder;
        }
    }
}
