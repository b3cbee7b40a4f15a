/*
 * Shows the results of a community search. The intent's type, searchText, history and classId
 * extras decide two things: whether the query appears as a fixed title ("hot", "tag") or in an
 * editable box, and what the TemplateListFragment in communityFrame is set to list. onCreate binds
 * the views, saves the query to a JSON history file, pushes the filter state into the fragment and
 * requests a separate recommended list for the RecyclerView. Observers set up in initData swap
 * between the result frame and the recommended scroll view by rank, apply collect results and open
 * detail screens. Results from the detail screen come back through MapInfoContract and are copied
 * into the list.
 */
package com.melnoro.mindmaster.view.app_view.community;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmaster.view.custom_view.WrapStaggeredGridLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.mindmap.model.FileEntry;
import app.analytics.Analytics;
import app.ui.decor.DividerDecoration;
import app.ui.decor.InsetItemDecoration;
import app.analytics3.AppController;
import app.community.home.ClassificationPopup;
import app.community.home.ColumnCountHelper;
import app.community.home.ItemActionListener;
import app.community.home.PublishCache;
import app.community.action.WorkCollector;
import app.community.feed.CommunityAdapter;
import app.community.feed.CommunityViewModel;
import app.community.feed.FeedType;
import app.community.feed.PublishListAdapter;
import app.community.feed.PublishListView;
import app.community.feed.PublishStateViewModel;
import app.community.feed.TemplateListFragment;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchResultActivity extends EDBaseActivity implements View.OnClickListener {
    /**
     * Opens the detail screen for a tapped recommended item. The returned publish overwrites the
     * item at clickedPosition only if that index is still in range and holds the same publish
     * type. A null result, which parseResult gives when no intent comes back, leaves the list
     * untouched.
     */
    public androidx.activity.result.ActivityResultLauncher<EDPublish> editLauncher =
        registerForActivityResult(new MapInfoContract(), new androidx.activity.result.ActivityResultCallback<EDPublish>() {
            @Override
            public void onActivityResult(EDPublish result) {
                if (result != null) {
                    // showPublishList can clear and refill publishList while the detail screen is
                    // open, so the stored position is checked again here.
                    if (publishList.size() > clickedPosition) {
                        // The publish type acts as the item's identity here, the same value the
                        // collect observer in initData compares with getWorkId.
                        if (publishList.get(clickedPosition)
                            .getPublishType() == result.getPublishType()) {
                            publishList.get(clickedPosition).copyFrom(result);
                            if (adapter != null) {
                                adapter.updatePublish(result, clickedPosition);
                            }
                        }
                    }
                }
            }
        });
    /**
     * Launched by the publishState observer in initData. Whatever the detail screen returns,
     * including null, is pushed into searchViewModel.publishLiveData for that view model's
     * observers.
     */
    public androidx.activity.result.ActivityResultLauncher<EDPublish> detailLauncher =
        registerForActivityResult(new MapInfoContract(), new androidx.activity.result.ActivityResultCallback<EDPublish>() {
            @Override
            public void onActivityResult(EDPublish result) {
                searchViewModel.publishLiveData.setValue(result);
            }
        });
    /**
     * This and publishViewModel are assigned only in initData, and onCreate and
     * refreshTemplateData use both.
     */
    public PublishStateViewModel searchViewModel;
    public FrameLayout communityFrame;
    public NestedScrollView scrollView;
    public ImageView cancelIcon;
    public ConstraintLayout priceFilterLayout;
    public TextView payTypeView, sortTypeView;

    public String type;
    public String searchText;
    /**
     * Class filter index chosen in the popup: 0 all, 1 free, 2 pay, 3 member free.
     * refreshTemplateData sends it to the fragment as priceFilter + 1.
     */
    public int priceFilter = 0;
    /**
     * Order sent to the fragment: 3 is the default scope order, 0, 1 and 2 are set by popup label
     * indexes 1, 2 and 3.
     */
    public int sortType = 3;

    public EditText searchEdit;
    public ImageView clearIcon;
    public TextView searchTitleView;
    /**
     * Mirrors the search box focus so that updateClearIcon can show the clear icon only while the
     * user is editing.
     */
    public boolean editFocused;
    public ClassificationPopup filterPopup;
    public TextView searchAgainView, contactUsView;
    public CommunityViewModel publishViewModel;
    /**
     * Read from preferences in initRecyclerView: above 0 means a linear list, otherwise a
     * staggered grid.
     */
    public int layoutType;
    public List<EDPublish> publishList;
    public PublishListView adapter;
    public RecyclerView recyclerView;
    public TextView commentTitleView;
    /**
     * Set by setupLayoutManager before the adapters are built, since both adapter constructors and
     * the inset decoration take it.
     */
    public int spanCount;
    public ItemActionListener itemListener;
    /**
     * Index of the tapped item, kept so that the editLauncher callback knows which row to update.
     */
    public int clickedPosition;
    public TemplateListFragment templateFragment;

    public int classId;
    /**
     * The value "no" turns off saveSearchHistory for this screen.
     */
    public String history;

    @Override
    public void onBackPressed() {
        hideKeyboard();
        AppController.getApplication().removeActivity(SearchResultActivity.this);
        supportFinishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent the layout is never set, so nothing below may run.
        if (intent == null) {
            return;
        }
        type = intent.getStringExtra("type");
        searchText = intent.getStringExtra("searchText");
        history = intent.getStringExtra("history");
        classId = intent.getIntExtra("classId", 0);
        setContentView(R.layout.activity_search_result);
        initViews();
        // Called only after initViews has bound the views, so a postponed enter transition resumes
        // with real content.
        supportStartPostponedEnterTransition();
        saveSearchHistory(searchText);
        // Must follow initViews, because setupTemplateFragment creates the fragment that this call
        // configures.
        refreshTemplateData();
        // Asks for the first 50 works ordered by "PV" descending, for this classId and the app
        // language. The list arrives through the pvResults observer and goes to showPublishList.
        publishViewModel.loadWorks(0,50,"PV","DESC","",null,AppController.getApplication().getLanguageCode(),classId, 0);

    }

    public final void initViews() {
        scrollView = findViewById(R.id.scrollview_search);
        searchAgainView = findViewById(R.id.tv_search_again);
        contactUsView = findViewById(R.id.tv_contact_us);
        communityFrame = findViewById(R.id.frame_community_search);
        priceFilterLayout = findViewById(R.id.constraint_price_filter);
        searchTitleView = findViewById(R.id.tv_search_title);
        cancelIcon = findViewById(R.id.iv_search_cancel);
        payTypeView = findViewById(R.id.tv_pay_type);
        sortTypeView = findViewById(R.id.tv_sort_type);
        payTypeView.setOnClickListener(this);
        sortTypeView.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        cancelIcon.setColorFilter(getResources().getColor(R.color.text_color_default));

        searchEdit = findViewById(R.id.et_community_search);
        clearIcon = findViewById(R.id.iv_text_clear);
        clearIcon.setOnClickListener(this);
        searchAgainView.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Returning false below still lets the default editor action handling run
                    // after the search has started.
                    resetAndSearch();
                }
                return false;
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editFocused = hasFocus;
                updateClearIcon();
            }
        });

        // Before and during each edit the clear icon is re-evaluated, so it appears once text
        // exists and hides when the box is emptied.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateClearIcon();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editFocused) {
                    updateClearIcon();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hot and tag searches show the query read-only. Any other type shows it in the box with
        // the cursor at the end, e.g. "map" puts the selection at 3.
        if (type.equals("hot") || type.equals("tag")) {
            searchTitleView.setText(searchText);
            searchTitleView.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.GONE);
        } else {
            searchEdit.setText(searchText);
            searchEdit.setSelection(TextUtils.isEmpty(searchText) ? 0 : searchText.length());
            searchTitleView.setVisibility(View.GONE);
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.invalidate();
        }

        // The popup is built once and reused. A class choice relabels the pay chip and stores the
        // index, e.g. classIndex 2 shows the pay label, sets priceFilter to 2 and later page 3.
        if (filterPopup == null) {
            filterPopup = new ClassificationPopup(this, priceFilterLayout);
            filterPopup.setSelectionListener(new ClassificationPopup.SelectionListener() {
                @Override
                public void onClassSelected(int classIndex) {
                    String selectedString = getString(R.string.tip_all_work);
                    if (classIndex == 1) {
                        selectedString = getString(R.string.tip_community_free);
                    } else if (classIndex == 2) {
                        selectedString = getString(R.string.tip_community_pay);
                    } else if (classIndex == 3) {
                        selectedString = getString(R.string.tip_community_member_free);
                    }
                    payTypeView.setText(selectedString);
                    priceFilter = classIndex;
                    refreshTemplateData();
                }

                @Override
                public void onLabelSelected(JSONObject label) {

                }

                @Override
                public void onLabelIndexSelected(int labelIndex) {
                    // Maps the sort menu row to sortType, e.g. labelIndex 2 gives the views label
                    // and sortType 1. An index outside 0..3 keeps the scope label but leaves
                    // sortType as it was.
                    String selectedString = getString(R.string.tip_sort_scope);
                    if (labelIndex == 0) {
                        selectedString = getString(R.string.tip_sort_scope);
                        sortType = 3;
                    } else if (labelIndex == 1) {
                        selectedString = getString(R.string.tip_most_publish);
                        sortType = 0;
                    } else if (labelIndex == 2) {
                        selectedString = getString(R.string.tip_pv_publish);
                        sortType = 1;
                    } else if (labelIndex == 3) {
                        selectedString = getString(R.string.tip_like_publish);
                        sortType = 2;
                    }
                    sortTypeView.setText(selectedString);
                    refreshTemplateData();
                }
            });
        }
        // The fragment is attached here, before onCreate calls refreshTemplateData, which does
        // nothing while templateFragment is null.
        setupTemplateFragment();

        initRecyclerView();
        // The whole price and sort bar is hidden when the DeviceState flag is set.
        priceFilterLayout.setVisibility(
            DeviceState.getInstance().isMindMasterGFlag() ? View.GONE : View.VISIBLE);
    }

    public final void initRecyclerView() {
        layoutType =
            (int) PrefsUtils.getDocumentValue(AppController.getApplication(), "community_layout_type", 0);
        publishList = new ArrayList<>();
        commentTitleView = findViewById(R.id.tv_comment_title);
        recyclerView = findViewById(R.id.recycler_commend);
        // Runs before the adapters are built, because it fills spanCount, which they receive.
        setupLayoutManager();
        itemListener = new ItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!checkNetwork()) {
                    return;
                }

                // Taps on positions past the end of publishList, for example after a refill, are
                // ignored.
                if (position < publishList.size()) {
                    EDPublish publish = publishList.get(position);
                    if (publish != null) {
                        clickedPosition = position;
                        editLauncher.launch(publish);
                    }
                }
            }

            @Override
            public void onCancel() {
                startLogin();
            }

            @Override
            public void onItemDelete(int position) {
                if (!checkNetwork()) {
                    return;
                }

                if (position < publishList.size()) {
                    EDPublish publish = publishList.get(position);
                    publishViewModel.setFollow(publishList.get(position).getPublishType(),
                        publish.isCollected() ? 1 : 0);
                }
            }
        };
        // The linear layout uses a 1.5dp divider. The grid uses an inset decoration with 8 on each
        // side.
        if (layoutType > 0) {
            adapter = new PublishListAdapter(recyclerView, publishList, spanCount, itemListener);
            recyclerView.addItemDecoration(
                new DividerDecoration(this, 1, DensityUtils.dpToPx(this, 1.5f),
                    AppController.getColorCompat(R.color.fill_color_f6f6f6)));
        } else {
            adapter = new CommunityAdapter(recyclerView, publishList, spanCount, itemListener);
            InsetItemDecoration itemItemDecoration =
                new InsetItemDecoration(new int[] {8, 8, 8, 8},
                    spanCount);
            // Removes existing decorations from the highest index down, so the remaining indexes
            // stay valid. This also keeps insets from stacking if this code runs again.
            int itemDecorationLength = recyclerView.getItemDecorationCount();
            while (itemDecorationLength > 0) {
                itemDecorationLength--;
                recyclerView.removeItemDecorationAt(itemDecorationLength);
            }
            recyclerView.addItemDecoration(itemItemDecoration);
            recyclerView.setPadding(8, 0, 8, 0);
        }
        // The RecyclerView takes the wrapped adapter, while publishList stays the list both
        // adapters were built with.
        recyclerView.setAdapter(adapter.getAdapter());
    }

    /**
     * Fills in each publish's cover before showing the list. For every item it stores the cover
     * path as category and the two values BitmapUtils.getImageSize writes as download and rating
     * counts. Cached covers are handled at once; missing ones are fetched by tags and set later.
     * The list is handed to the adapter straight away, and a delayed refresh redraws rows once the
     * covers arrive.
     */
    public final void showPublishList(List<EDPublish> publishesList) {
        // An empty list skips all cover work but still clears publishList and hides the title
        // below.
        if (publishesList.size() > 0) {
            // One-element arrays let the anonymous callbacks write values that this method also
            // reads.
            boolean[] isDownloaded = new boolean[1];
            // Holds the number of downloads still pending. Each finished download lowers it, and
            // only the one that reaches zero posts the refresh.
            AtomicInteger atomicInteger = new AtomicInteger(0);
            for (int i = 0; i < publishesList.size(); i++) {
                String[] path = new String[1];
                path[0] = findCachedCoverPath(publishesList.get(i));
                // An empty path means findCachedCoverPath found no existing file for this item's
                // tags.
                if (TextUtils.isEmpty(path[0])) {
                    atomicInteger.incrementAndGet();
                    int finalI = i;
                    ImageLoader.loadFilePath(AppController.getApplication(),
                        publishesList.get(i).getTags(), new ImageLoader.StringCallback() {
                            @Override
                            public void onResult(String file) {
                                // Only a file that exists is recorded. Its entry joins the
                                // application's listeners list so that findCachedCoverPath finds
                                // it on later calls.
                                if (!TextUtils.isEmpty(file) && new File(file).exists()) {
                                    path[0] = file;
                                    FileEntry coverEntry = new FileEntry();
                                    coverEntry.setPath(path[0]);
                                    coverEntry.setTimestamp(System.currentTimeMillis());
                                    coverEntry.setPath(path[0]);
                                    coverEntry.setName(publishesList.get(finalI).getTags());
                                    if (AppController.getApplication().getListeners() != null) {
                                        AppController.getApplication().addListener(coverEntry);
                                    }
                                    int[] imgWH = new int[2];
                                    BitmapUtils.getImageSize(path[0], imgWH);
                                    publishesList.get(finalI).setDownloadCount(imgWH[0]);
                                    publishesList.get(finalI).setRatingCount(imgWH[1]);
                                    publishesList.get(finalI).setCategory(path[0]);
                                    isDownloaded[0] = true;
                                }
                                // refresh once every pending cover download has finished
                                if (atomicInteger.decrementAndGet() == 0) {
                                    if (recyclerView != null) {
                                        recyclerView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.refresh();
                                            }
                                        }, 150);
                                    }
                                }
                            }
                        });
                } else {
                    // A cached cover gets the same size and path fields filled at once, with no
                    // download.
                    int[] imgWH = new int[2];
                    BitmapUtils.getImageSize(path[0], imgWH);
                    publishesList.get(i).setDownloadCount(imgWH[0]);
                    publishesList.get(i).setRatingCount(imgWH[1]);
                    publishesList.get(i).setCategory(path[0]);
                    // Here a refresh is posted only when the last item is cached and a download
                    // callback has already set isDownloaded before the loop reached it.
                    if (isDownloaded[0] && (i == publishesList.size() - 1)) {
                        if (recyclerView != null) {
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.refresh();
                                }
                            }, 150);
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            // The list is cleared and refilled rather than replaced, because the adapter and the
            // click handlers hold this same list object.
            publishList.clear();
            publishList.addAll(publishesList);
            adapter.setCollectCount(3);
            adapter.appendPublishes(publishList);
            // The recommended title shows only when at least one publish arrived.
            commentTitleView.setVisibility(publishList.size() > 0
                ? View.VISIBLE
                : View.GONE);
        }
    }

    /**
     * Keeps recent queries in the "historyTag" array of a JSON file, newest first. Empty queries,
     * or a history extra of "no", are not saved. A repeated query moves to the front. When the
     * array already holds maxSuggestCount entries, the last one is dropped before the insert, e.g.
     * with a maximum of 10 and 10 other tags it stays at 10. A missing or unparsable file starts a
     * new object, and an IOException is only printed.
     */
    public void saveSearchHistory(String searchText) {
        if ((!TextUtils.isEmpty(searchText)) && !"no".equals(history)) {
            File file = new File(FileUtils.getSearchHistoryPath());
            com.alibaba.fastjson.JSONObject historyJSON = null;
            try {
                if (file.exists()) {
                    historyJSON =
                        com.alibaba.fastjson.JSONObject.parseObject(new String(FileUtils.readBytes(file)));
                }
                if (historyJSON == null) {
                    historyJSON = new com.alibaba.fastjson.JSONObject();
                }
                JSONArray historyTags;
                if (historyJSON.containsKey("historyTag")) {
                    historyTags = historyJSON.getJSONArray("historyTag");
                    if (historyTags == null) {
                        historyTags = new JSONArray();
                    }
                    // Removing the query first means it is stored once, at index 0.
                    historyTags.remove(searchText);
                    if (historyTags.size() >= SearchCommunityActivity.maxSuggestCount) {
                        historyTags.remove(historyTags.size() - 1);
                    }
                } else {
                    historyTags = new JSONArray();
                    historyJSON.put("historyTag", historyTags);
                }
                historyTags.add(0, searchText);
                FileUtils.writeBytes(file, historyJSON.toJSONString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when the keyboard's search action fires. It takes the typed text as the new query, puts
     * both filters back to their defaults (0 and 3) with matching labels and popup state, saves
     * the history and pushes the settings to the fragment.
     */
    public final void resetAndSearch() {
        hideKeyboard();
        searchText = searchEdit.getText().toString();
        priceFilter = 0;
        sortType = 3;
        payTypeView.setText(getString(R.string.tip_all_work));
        sortTypeView.setText(getString(R.string.tip_sort_scope));
        filterPopup.reset();
        saveSearchHistory(searchText);
        refreshTemplateData();
    }

    public final void updateClearIcon() {
        // INVISIBLE rather than GONE keeps the icon's space, so the box does not resize as the
        // icon toggles.
        clearIcon.setVisibility(editFocused && !TextUtils.isEmpty(searchEdit.getText())
            ? View.VISIBLE
            : View.INVISIBLE);
    }

    /**
     * Reuses a fragment that the fragment manager already holds under the "templateFragment" tag,
     * otherwise creates a NORMAL list. A "tag" search switches the list type to TAG. A "hot"
     * search passes the query as a single tag. Any other type passes it as a keyword.
     */
    public final void setupTemplateFragment() {
        boolean sameFragment = false;
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        for (int i = 0; i < fragmentList.size(); i++) {
            if ("templateFragment".equals(fragmentList.get(i).getTag())) {
                templateFragment = (TemplateListFragment) fragmentList.get(i);
                sameFragment = true;
                break;
            }
        }
        if (templateFragment == null) {
            templateFragment = TemplateListFragment.newInstance(FeedType.NORMAL);
        }
        if (type.equals("tag")) {
            templateFragment.setListType(FeedType.TAG);
        } else {
            if ("hot".equals(type)) {
                List<String> searchTags = new ArrayList<>();
                searchTags.add(searchText);
                templateFragment.setSearchTags(searchTags);
            } else {
                templateFragment.setSearchKeyword(searchText);
            }
        }
        templateFragment.setOrderIndex(sortType);
        templateFragment.setClassId(classId);
        templateFragment.setTitle("templateFragment");
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // A reused fragment is shown instead of added, so it is not placed in the container twice.
        if (!sameFragment) {
            fragmentTransaction.add(communityFrame.getId(), templateFragment);
        } else {
            fragmentTransaction.show(templateFragment);
        }
        // commitNow applies the transaction synchronously, so the fragment is attached before
        // onCreate moves on.
        fragmentTransaction.commitNow();
    }

    /**
     * Pushes the current filter state into the fragment: page is priceFilter + 1, e.g. the default
     * 0 gives 1, then order and keyword. It also sets the shared view model flag. Before the
     * fragment exists it does nothing.
     */
    public final void refreshTemplateData() {
        if (templateFragment != null) {
            templateFragment.setPage(priceFilter + 1);
            templateFragment.setOrderIndex(sortType);
            templateFragment.setSearchKeyword(searchText);
            searchViewModel.setFlag(true);
        }
    }

    @Override
    public void initData() {
        // 观察数据
        searchViewModel = new ViewModelProvider(this).get(PublishStateViewModel.class);
        publishViewModel = new ViewModelProvider(this).get(CommunityViewModel.class);
        // A rank above 0 shows the result frame, hides the recommended scroll view and greys the
        // bar and chips. A rank of 0 or less does the reverse. Visibility is only written when it
        // changes, and the scroll view goes back to the top each time.
        searchViewModel.getRankLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer rank) {
                priceFilterLayout.setBackgroundColor(
                    AppController.getColorCompat(rank > 0 ? R.color.fill_color_f3f3f3 : R.color.fill_color_ffffff));
                if (scrollView.getVisibility() != (rank > 0 ? View.GONE : View.VISIBLE)) {
                    scrollView.setVisibility(rank > 0 ? View.GONE : View.VISIBLE);
                }
                if (communityFrame.getVisibility() != (rank > 0 ? View.VISIBLE : View.GONE)) {
                    communityFrame.setVisibility(rank > 0 ? View.VISIBLE : View.GONE);
                }
                sortTypeView.setBackgroundResource(
                    rank > 0 ? R.drawable.bg_round_18_e7e7e7 : R.drawable.bg_round_18_f2f2f2);
                payTypeView.setBackgroundResource(
                    rank > 0 ? R.drawable.bg_round_18_e7e7e7 : R.drawable.bg_round_18_f2f2f2);
                scrollView.scrollTo(0, 0);
            }
        });
        // loadWorks sorts by views, so the recommended list arrives in pvResults.
        publishViewModel.publishListRequest.pvResults.observe(this, new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> publishes) {
                showPublishList(publishes);
            }
        });
        // Failed results are ignored. Every publish whose type equals the result's work id has its
        // collected state synced when the absolute values differ: a nonzero pageIndex marks it and
        // 0 unmarks it, e.g. pageIndex 1 against collected 0 marks it. The shared cache and that
        // adapter row are then updated.
        publishViewModel.followRequest.results.observe(this, new Observer<WorkCollector.CollectResult>() {
            @Override
            public void onChanged(WorkCollector.CollectResult collectResult) {
                if (!collectResult.isSuccess()) {
                    return;
                }
                for (int i = 0; i < publishList.size(); i++) {
                    EDPublish publish = publishList.get(i);
                    if (publish.getPublishType() == collectResult.getWorkId()) {
                        if (Math.abs(collectResult.getPageIndex())
                            != Math.abs(publish.getCollected())) {
                            if (collectResult.getPageIndex() != 0) {
                                publish.markCollected();
                            } else {
                                publish.unmarkCollected();
                            }
                        }
                        PublishCache.getInstance().updatePublish(publish, collectResult.getPageIndex());
                        adapter.updatePublish(publish, i);
                    }
                }
            }
        });
        // Each new publishState value opens the detail screen through detailLauncher.
        searchViewModel.publishState.observe(this, new Observer<EDPublish>() {
            @Override
            public void onChanged(EDPublish edPublish) {
                detailLauncher.launch(edPublish);
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == cancelIcon.getId()) {
            onBackPressed();
        } else if (v.getId() == payTypeView.getId()) {
            int screenLocation[] = new int[]{0, 0};
            priceFilterLayout.getLocationOnScreen(screenLocation);
            int offset = screenLocation[1]
                + (int) AppController.getDimensionPx(R.dimen.width_size_default_80);
            filterPopup.showAt(priceFilterLayout,
                payTypeView.getRight() - payTypeView.getWidth() / 2, 1, 0, offset);
        } else if (v.getId() == sortTypeView.getId()) {
            int screenLocation[] = new int[]{0, 0};
            priceFilterLayout.getLocationOnScreen(screenLocation);
            int offset = screenLocation[1]
                + (int) AppController.getDimensionPx(R.dimen.width_size_default_80);
            filterPopup.showAt(priceFilterLayout,
                sortTypeView.getRight() - sortTypeView.getWidth() / 2, 2, 0, offset);
        } else if (v.getId() == clearIcon.getId()) {
            searchEdit.setText("");
        } else if (v.getId() == searchAgainView.getId()) {
            onBackPressed();
        } else if (v.getId() == contactUsView.getId()) {
            openFeedback();
        }
        // Runs after every branch, so each click on a handled view is reported to the tracking
        // helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // 反馈
    public final void openFeedback() {
        Analytics.trackEventPairNoContext("S_Me_Menu",
            "S_Me_Menu_Type", "Emax");
        Intent intent = new Intent();
        intent.setAction(getString(R.string.action_view));
        intent.setData(
            Uri.parse("https://survey.example/s2/feedback/"));
        startActivity(intent);
    }

    /**
     * Returns the path of the first non-null listener entry whose name equals the publish's tags
     * and whose file exists. If none matches it returns an empty string, which showPublishList
     * treats as needing a download.
     */
    public final String findCachedCoverPath(EDPublish edPublish) {
        String path = "";
        for (int j = 0; j < AppController.getApplication().getListeners().size(); j++) {
            if (AppController.getApplication().getListeners().get(j) != null && AppController.getApplication().getListeners().get(j).getName().equals(edPublish.getTags())) {
                if (new File(AppController.getApplication().getListeners().get(j).getPath()).exists()) {
                    path = AppController.getApplication().getListeners().get(j).getPath();
                    break;
                }
            }
        }
        return path;
    }

    /**
     * Landscape always uses 4 columns. Portrait asks ColumnCountHelper. The span only affects the
     * staggered grid, since the linear manager ignores it.
     */
    public final void setupLayoutManager() {
        int newSpanCount;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newSpanCount = 4;
        } else {
            newSpanCount = ColumnCountHelper.columnCount();
        }
        if (newSpanCount != spanCount) {
            spanCount = newSpanCount;
        }
        if (layoutType > 0) {
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            if (null != recyclerView) {
                recyclerView.setLayoutManager(layoutManager);
            }
        } else {
            WrapStaggeredGridLayoutManager staggeredGridLayoutManager =
                new WrapStaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            if (null != recyclerView) {
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
            }
        }
    }

    /**
     * Carries a publish to MapInfoActivity under the "edPublish" extra and reads the same key
     * back. parseResult ignores resultCode, so any returned intent with that extra counts as a
     * result, and a missing intent yields null.
     */
    public class MapInfoContract extends androidx.activity.result.contract.ActivityResultContract<EDPublish, EDPublish> {
        @Override
        public Intent createIntent(Context context, EDPublish input) {
            Intent intent = new Intent(SearchResultActivity.this, MapInfoActivity.class);
            intent.putExtra("edPublish", input);
            return intent;
        }

        @Override
        public EDPublish parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            return intent.getParcelableExtra("edPublish");
        }
    }
}
