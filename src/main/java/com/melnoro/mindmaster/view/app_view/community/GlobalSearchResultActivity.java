/*
 * Community search results screen: it reads a search type, text, history flag and class id from
 * the launching intent, then shows a template list fragment and a recycler of publishes. Data
 * arrives through two activity-scoped view models. The observers registered in initData feed
 * applyResults, refreshVisibleItems and the follow-state updates. All of these write into the
 * shared publishes list and resultAdapter. Tapping an item opens MapInfoActivity through
 * PublishResultContract, and the returned publish is copied back at clickedPosition. The onCreate
 * sequence depends on the view models already existing, and on setupViews building the fragment
 * and recycler before the first refresh and loadWorks call.
 */
package com.melnoro.mindmaster.view.app_view.community;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.WrapStaggeredGridLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.binding.SearchResultBinding;
import app.community.feed.FeedType;
import app.community.feed.PublishListAdapter;
import app.community.feed.TemplateListFragment;
import app.community.feed.CommunityViewModel;
import app.community.feed.PublishStateViewModel;
import app.community.feed.PublishListView;
import app.community.feed.CommunityAdapter;
import app.community.home.ItemActionListener;
import app.community.home.PublishCache;
import app.community.home.ColumnCountHelper;
import app.community.action.WorkCollector;
import app.model.holder.PublishListSafe;
import app.analytics3.AppController;
import app.ui.decor.DividerDecoration;
import app.ui.decor.InsetItemDecoration;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.PrefsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlobalSearchResultActivity extends EDBaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate after the intent check; it stays null if the activity had no intent, so
     * every view method assumes onCreate reached inflation.
     */
    public SearchResultBinding binding;

    public TemplateListFragment templateFragment;
    public PublishStateViewModel pageViewModel;

    /**
     * Null until setupRecyclerView runs; it then holds either a PublishListAdapter or a
     * CommunityAdapter depending on layoutType, and both receive the same publishes instance.
     */
    public PublishListView resultAdapter;
    /**
     * The adapter holds this same list, so it is only ever mutated in place; item positions from
     * click callbacks index directly into it.
     */
    public List<EDPublish> publishes;

    /**
     * Reset by performSearch; refreshTemplateFragment sends pageIndex + 1, so index 0 becomes page
     * 1.
     */
    public int pageIndex = 0;
    public int pageSize = 3;

    public String searchType;
    public String searchText;
    public String history;
    public boolean searchFocused;
    public int classId;
    /**
     * Remembered when an item is opened so the returned publish can be written back to the same
     * row.
     */
    public int clickedPosition;
    public CommunityViewModel searchViewModel;

    /**
     * Greater than zero selects a linear list with dividers; zero or less selects the staggered
     * grid with spanCount columns.
     */
    public int layoutType = 0;
    public int spanCount = 0;
    public ItemActionListener itemClickListener;

    /**
     * The result is applied only when it is non-null, the remembered position is still in range,
     * and the publish type at that position matches the returned one. For example, clickedPosition
     * 5 after the list shrank to 4 items is ignored.
     */
    public ActivityResultLauncher<EDPublish> updatePublishLauncher = registerForActivityResult(new PublishResultContract(), new ActivityResultCallback<EDPublish>() {
        @Override
        public void onActivityResult(EDPublish result) {
            if (result != null && publishes.size() > clickedPosition && publishes.get(clickedPosition).getPublishType() == result.getPublishType()) {
                publishes.get(clickedPosition).copyFrom(result);
                if (resultAdapter != null) {
                    resultAdapter.updatePublish(result, clickedPosition);
                }
            }
        }
    });

    /**
     * Forwards whatever the detail screen returns, including null when it gave no intent back.
     */
    public ActivityResultLauncher<EDPublish> removePublishLauncher = registerForActivityResult(new PublishResultContract(), new ActivityResultCallback<EDPublish>() {
        @Override
        public void onActivityResult(EDPublish result) {
            pageViewModel.publishLiveData.setValue(result);
        }
    });

    /**
     * Skipped for an empty tag or when the intent's history extra is "no". Otherwise the history
     * file's JSON is read, any earlier copy of the tag is removed, the list is trimmed if full,
     * and the tag is inserted first before the file is rewritten. With a limit of 10 and 10 other
     * tags stored, the last one is dropped and the count stays 10.
     */
    public void saveSearchHistory(String tag) {
        if (!TextUtils.isEmpty(tag) && !"no".equals(history)) {
            JSONObject keyObject = null;
            File keyFile = new File(FileUtils.getSearchHistoryPath());
            try {
                if (keyFile.exists()) {
                    byte[] keyData = FileUtils.readBytes(keyFile);
                    keyObject = JSON.parseObject(new String(keyData));
                }
                // Covers both a missing file and content that parses to no object.
                if (keyObject == null) {
                    keyObject = new JSONObject();
                }
                JSONArray keyList;
                if (keyObject.containsKey("historyTag")) {
                    keyList = keyObject.getJSONArray("historyTag");
                    // The key may exist with a null value, which would otherwise fail on the next
                    // remove call.
                    if (keyList == null) {
                        keyList = new JSONArray();
                    }
                    // Removing by value first means a repeated search moves the tag to the front
                    // instead of duplicating it. It also avoids trimming when the tag was already
                    // stored, because the list is then one shorter.
                    keyList.remove(tag);
                    if (keyList.size() >= SearchCommunityActivity.maxSuggestCount) {
                        // Drops the oldest entry, which sits at the end because new tags are
                        // always inserted at index 0.
                        keyList.remove(keyList.size() - 1);
                    }
                } else {
                    keyList = new JSONArray();
                    keyObject.put("historyTag", keyList);
                }
                keyList.add(0, tag);
                FileUtils.writeBytes(keyFile, keyObject.toJSONString().getBytes());
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Takes the current input as the new query, resets paging to its starting values, records the
     * query and asks the fragment to reload; pageViewModel must already exist.
     */
    public final void performSearch() {
        hideKeyboard();
        searchText = binding.searchInput.getText().toString();
        pageIndex = 0;
        pageSize = 3;
        saveSearchHistory(searchText);
        refreshTemplateFragment();
    }

    public final void updateClearButton() {
        // INVISIBLE rather than GONE keeps the clear icon's space, so the input does not shift
        // when it appears.
        binding.clearTextImage.setVisibility(searchFocused && !TextUtils.isEmpty(binding.searchInput.getText())
                ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Reuses a fragment tagged "templateFragment" if the manager already holds one, and otherwise
     * creates a NORMAL list. It then configures that list by searchType: "tag" switches to the TAG
     * list type, "hot" searches the single text as a tag, and anything else searches it as a
     * keyword. searchType must be non-null here.
     */
    public final void setupTemplateFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> existingFragments = fragmentManager.getFragments();
        boolean fragmentExists = false;
        for (int i2 = 0; i2 < existingFragments.size(); i2++) {
            if ("templateFragment".equals(existingFragments.get(i2).getTag())) {
                fragmentExists = true;
                templateFragment = (TemplateListFragment) existingFragments.get(i2);
                break;
            }
        }
        if (templateFragment == null) {
            templateFragment = TemplateListFragment.newInstance(FeedType.NORMAL);
        }
        if (searchType.equals("tag")) {
            templateFragment.setListType(FeedType.TAG);
        } else if ("hot".equals(searchType)) {
            List<String> tags = new ArrayList<>();
            tags.add(searchText);
            templateFragment.setSearchTags(tags);
        } else {
            templateFragment.setSearchKeyword(searchText);
        }
        // The page size value is what the fragment receives as its order index.
        templateFragment.setOrderIndex(pageSize);
        templateFragment.setClassId(classId);
        templateFragment.setTitle("templateFragment");

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment found in the manager is already attached, so it is only shown; adding it
        // again would attach it twice.
        if (!fragmentExists) {
            transaction.add(binding.searchFrame.getId(), templateFragment);
        } else {
            transaction.show(templateFragment);
        }
        // commitNow attaches the fragment synchronously, which onCreate relies on when it calls
        // refreshTemplateFragment right after setupViews.
        transaction.commitNow();
    }

    public final void refreshTemplateFragment() {
        // Does nothing before setupTemplateFragment has created the fragment. The loading frame
        // shown here is hidden again by the rank observer in initData.
        if (templateFragment != null) {
            templateFragment.setPage(pageIndex + 1);
            templateFragment.setOrderIndex(pageSize);
            templateFragment.setSearchKeyword(searchText);
            pageViewModel.setFlag(true);
            binding.loadingFrame.setVisibility(View.VISIBLE);
        }
    }

    // Refreshes visible rows whose publish appears in the updated list.
    public final void refreshVisibleItems(List<EDPublish> publishes2) {
        int firstVisible;
        int lastVisible;
        // The list type decides which layout manager setupLayoutManager installed, so the cast
        // must follow the same layoutType rule.
        if (layoutType > 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) binding.commendList.getLayoutManager();
            firstVisible = layoutManager.findFirstVisibleItemPosition();
            lastVisible = layoutManager.findLastVisibleItemPosition();
        } else {
            WrapStaggeredGridLayoutManager layoutManager2 = (WrapStaggeredGridLayoutManager) binding.commendList.getLayoutManager();
            int[] firstPositions = new int[layoutManager2.getSpanCount()];
            layoutManager2.findFirstVisibleItemPositions(firstPositions);
            int spanTotal = layoutManager2.getSpanCount();
            int[] lastPositions = new int[spanTotal];
            layoutManager2.findLastVisibleItemPositions(lastPositions);
            // In the grid, each span reports its own first and last rows. The first row of span 0
            // is taken as the start, and the largest last row is taken as the end: last rows [7,
            // 9, 8] sort to [7, 8, 9], giving 9.
            firstVisible = firstPositions[0];
            Arrays.sort(lastPositions);
            lastVisible = lastPositions[spanTotal - 1];
        }
        // The find methods report -1 when nothing is visible, so the start is clamped to 0; the
        // end is also bounded by the list size.
        for (int i2 = Math.max(firstVisible, 0); i2 <= lastVisible && i2 < publishes.size(); i2++) {
            for (int i3 = 0; i3 < publishes2.size(); i3++) {
                // Each match triggers a rebind, so a publish type appearing twice in the updated
                // list notifies the same row twice.
                if (publishes.get(i2).getPublishType() == publishes2.get(i3).getPublishType()) {
                    resultAdapter.getAdapter().notifyItemChanged(i2);
                }
            }
        }
    }

    @Override
    public void initData() {
        // Both view models are scoped to this activity, so the fragment and this screen can share
        // the same PublishStateViewModel.
        pageViewModel = new ViewModelProvider(this).get(PublishStateViewModel.class);
        searchViewModel = new ViewModelProvider(this).get(CommunityViewModel.class);
        pageViewModel.getRankLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A positive rank shows the fragment frame and hides the scroll view, while zero
                // or negative does the reverse; for example, 3 hides scrollView and shows
                // searchFrame. Visibility is only written when it differs.
                int visibility = integer.intValue() > 0 ? View.GONE : View.VISIBLE;
                if (binding.scrollView.getVisibility() != visibility) {
                    binding.scrollView.setVisibility(visibility);
                }
                visibility = integer.intValue() > 0 ? View.VISIBLE : View.GONE;
                if (binding.searchFrame.getVisibility() != visibility) {
                    binding.searchFrame.setVisibility(visibility);
                }
                binding.scrollView.scrollTo(0, 0);
                binding.loadingFrame.setVisibility(View.GONE);
            }
        });

        // Both the repository data and the request results replace the whole list through
        // applyResults.
        searchViewModel.getRepository().getPublishListSafeData().observe(this, new Observer<PublishListSafe>() {
            @Override
            public void onChanged(PublishListSafe publishListSafe) {
                applyResults(publishListSafe.getPublishes());
            }
        });
        searchViewModel.publishListRequest.pvResults.observe(this, new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> updatedList) {
                applyResults(updatedList);
            }
        });
        searchViewModel.publishesLiveData.observe(this, new Observer<List<EDPublish>>() {
            @Override
            public void onChanged(List<EDPublish> updatedList) {
                refreshVisibleItems(updatedList);
            }
        });
        // Failed follow requests are ignored. Every publish whose type equals the result's work id
        // is updated, not just the first one.
        searchViewModel.followRequest.results.observe(this, new Observer<WorkCollector.CollectResult>() {
            @Override
            public void onChanged(WorkCollector.CollectResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                for (int i2 = 0; i2 < publishes.size(); i2++) {
                    EDPublish publish = publishes.get(i2);
                    if (publish.getPublishType() == result.getWorkId()) {
                        // Only the absolute values are compared, so the collected mark changes
                        // only when the two states really differ. A nonzero page index marks the
                        // item collected, and zero unmarks it.
                        if (Math.abs(result.getPageIndex()) != Math.abs(publish.getCollected())) {
                            if (result.getPageIndex() != 0) {
                                publish.markCollected();
                            } else {
                                publish.unmarkCollected();
                            }
                        }
                        // The cache and adapter are refreshed even when the collected mark was
                        // already correct.
                        PublishCache.getInstance().updatePublish(publish, result.getPageIndex());
                        resultAdapter.updatePublish(publish, i2);
                    }
                }
            }
        });
        pageViewModel.publishState.observe(this, new Observer<EDPublish>() {
            @Override
            public void onChanged(EDPublish object) {
                // Each new publish state opens the detail screen, and its result is routed back
                // into pageViewModel.publishLiveData.
                removePublishLauncher.launch(object);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before finishing so it does not linger over the previous screen, then
        // removes this activity from the application's activity tracking.
        hideKeyboard();
        AppController.getApplication().removeActivity(this);
        supportFinishAfterTransition();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.searchCancelImage.getId()) {
            onBackPressed();
        } else if (v.getId() == binding.clearTextImage.getId()) {
            // Clearing the text fires the TextWatcher, which hides the clear button again.
            binding.searchInput.setText("");
        }
        // Called after handling so that every click is tracked, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent, the method stops before inflation, leaving binding and searchType
        // unset.
        if (intent == null) {
            return;
        }
        searchType = intent.getStringExtra("type");
        searchText = intent.getStringExtra("searchText");
        history = intent.getStringExtra("history");
        classId = intent.getIntExtra("classId", 0);
        binding = SearchResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        // setupViews needs searchType and searchText from the extras and builds the fragment and
        // recycler. The postponed transition is started only after the content is in place.
        setupViews();
        supportStartPostponedEnterTransition();
        saveSearchHistory(searchText);
        refreshTemplateFragment();
        // Loads page 0 with 50 items sorted by "PV" descending for the current language and class
        // id; the results reach applyResults through the observers.
        searchViewModel.loadWorks(0, 50, "PV", "DESC", "", null, AppController.getApplication().getLanguageCode(), classId, 0);
    }

    /**
     * Sends a publish to MapInfoActivity under the "edPublish" extra and reads the same extra
     * back. The result code is ignored, and a missing result intent yields null.
     */
    public class PublishResultContract extends ActivityResultContract<EDPublish, EDPublish> {

        @Override
        public Intent createIntent(Context changeLanguage, EDPublish publish) {
            Intent toSeedUpdateIntent = new Intent(GlobalSearchResultActivity.this, MapInfoActivity.class);
            toSeedUpdateIntent.putExtra("edPublish", publish);
            return toSeedUpdateIntent;
        }

        @Override
        public EDPublish parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            EDPublish reportResult = intent.getParcelableExtra("edPublish");
            return reportResult;
        }
    }

    public final void setupLayoutManager() {
        int columnCount;
        // Landscape always uses 4 columns; portrait takes its count from ColumnCountHelper.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 4;
        } else {
            columnCount = ColumnCountHelper.columnCount();
        }
        if (columnCount != spanCount) {
            spanCount = columnCount;
        }

        // The linear list ignores spanCount, which only matters for the staggered grid.
        if (layoutType > 0) {
            LinearLayoutManager listLayoutManager = new LinearLayoutManager(this);
            binding.commendList.setLayoutManager(listLayoutManager);
        } else {
            WrapStaggeredGridLayoutManager staggeredLayoutManager = new WrapStaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            binding.commendList.setLayoutManager(staggeredLayoutManager);
        }
    }

    /**
     * No-op until setupRecyclerView has created the adapter. The shared list is cleared and
     * refilled in place so the adapter keeps seeing the same instance. The title is shown only for
     * a non-empty result.
     */
    public final void applyResults(List<EDPublish> results) {
        if (resultAdapter != null) {
            publishes.clear();
            publishes.addAll(results);
            resultAdapter.setCollectCount(3);
            resultAdapter.appendPublishes(publishes);
            binding.commentTitle.setVisibility(publishes.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public final void setupRecyclerView() {
        // Defaults to 0, the grid, when the preference is absent. The list must exist before the
        // adapters are built around it.
        layoutType = (Integer) PrefsUtils.getDocumentValue(AppController.getApplication(), "community_layout_type", 0);
        publishes = new ArrayList<>();
        setupLayoutManager();

        itemClickListener = new ItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Both the open and the follow actions stop silently when checkNetwork fails.
                if (!checkNetwork()) {
                    return;
                }
                // Positions can outlive list changes, so out-of-range taps are dropped.
                if (position < publishes.size()) {
                    EDPublish publish = publishes.get(position);
                    if (publish != null) {
                        clickedPosition = position;
                        updatePublishLauncher.launch(publish);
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
                if (position < publishes.size()) {
                    EDPublish publish = publishes.get(position);
                    // Sends the item's current collected state as 1 or 0; the outcome comes back
                    // through the followRequest observer in initData.
                    searchViewModel.setFollow(publishes.get(position).getPublishType(), publish.isCollected() ? 1 : 0);
                }
            }
        };

        if (layoutType > 0) {
            resultAdapter = new PublishListAdapter(binding.commendList, publishes, spanCount, itemClickListener);
            binding.commendList.addItemDecoration(new DividerDecoration(this, DividerItemDecoration.VERTICAL,
                    DensityUtils.dpToPx(this, 1.5f), AppController.getColorCompat(R.color.fill_color_f6f6f6)));
        } else {
            resultAdapter = new CommunityAdapter(binding.commendList, publishes, spanCount, itemClickListener);
            InsetItemDecoration itemDecoration = new InsetItemDecoration(new int[]{8, 8, 8, 8}, spanCount);
            // Removes existing decorations from the highest index down before adding the inset
            // decoration, so repeated setup does not stack spacing.
            int countDecoration = binding.commendList.getItemDecorationCount();
            while (countDecoration > 0) {
                binding.commendList.removeItemDecorationAt(--countDecoration);
            }
            binding.commendList.addItemDecoration(itemDecoration);
            // These padding values are raw pixels, unlike the 1.5 dp divider in the list branch.
            binding.commendList.setPadding(8, 0, 8, 0);
        }

        binding.commendList.setAdapter(resultAdapter.getAdapter());
    }

    public final void setupViews() {
        binding.searchCancelImage.setOnClickListener(this);
        binding.searchCancelImage.setColorFilter(getResources().getColor(R.color.text_color_default));
        binding.clearTextImage.setOnClickListener(this);
        binding.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false still lets the editor's default action handling run after the
                // search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                }
                return false;
            }
        });
        binding.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchFocused = hasFocus;
                updateClearButton();
            }
        });
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateClearButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchFocused) {
                    updateClearButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hot and tag searches show a fixed title instead of an editable input, so performSearch
        // is only reachable for other search types.
        if (searchType.equals("hot") || searchType.equals("tag")) {
            binding.searchTitle.setText(searchText);
            binding.searchTitle.setVisibility(View.VISIBLE);
            binding.searchInput.setVisibility(View.GONE);
        } else {
            binding.searchInput.setText(searchText);
            // Places the cursor after the prefilled text, or at 0 when there is none.
            binding.searchInput.setSelection(TextUtils.isEmpty(searchText) ? 0 : searchText.length());
            binding.searchTitle.setVisibility(View.GONE);
            binding.searchInput.setVisibility(View.VISIBLE);
            binding.searchInput.invalidate();
        }
        // The fragment is set up before the recycler, and both must exist before onCreate triggers
        // the first refresh and load.
        setupTemplateFragment();
        setupRecyclerView();
    }
}
