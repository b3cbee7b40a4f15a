/*
 * onCreate picks the searcher (Dropbox storage uses CloudViewModel's repository, other storage the
 * CommunityViewModel map service), builds the list controller, wires the views, starts the
 * observers and loads the tab's source. search stores the keyword in the history. For from 1 to 4
 * it then filters the controller's local list; for any other from it asks the searcher, whose
 * results come back through observeData. onResultLoaded posts the list state to the publish store
 * and opens FileOpeFragment in a bottom sheet. While controller.loadStep is above 0, back leaves
 * that state instead of closing the page.
 */
package com.melnoro.mindmaster.view.app_view.file.file_search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;

import app.cloud.dropbox.home.CloudViewModel;
import app.cloud.file.CloudFileResult;
import app.cloud.move.model.CloudListController;
import app.cloud.move.model.CommunityViewModel;
import app.cloud.move.model.SearchListContract;
import app.community.action.WorkCollector;
import app.community.collect.MapInfoContract;
import app.convert.dialog.FileOpeFragment;
import app.convert.dialog.FileOpeViewModel.FileListState;
import app.ui.binding.SearchFileBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen of the Files tab. "from" is the tab the search started on and picks the list of
 * CloudListController: 0 my files (searched on the server through the searcher), 1 recent, 2
 * collected works, 3 shared files, 4 recycle bin (the last four filter the loaded list). "type"
 * is the storage: 0 OSS, 1 AWS, 2 Dropbox (searched through CloudViewModel's searcher).
 */
public class SearchFileActivity extends EDBaseActivity implements View.OnClickListener {
    /**
     * search never grows the history past this, but a saved list from loadHistory is taken as it
     * is.
     */
    public static final int MAX_HISTORY_SIZE = 10;

    public SearchFileBinding binding;
    public CommunityViewModel viewModel;
    public SearchListContract searcher;
    public CloudListController controller;
    public WorkCollector workCollector;
    public FileOpeFragment fileOpeFragment;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public ActivityResultLauncher<EDPublish> mapInfoLauncher;
    /**
     * Newest keyword first; replaced by the searcher's saved list in initViews.
     */
    public List<String> searchHistory = new ArrayList<>();
    /**
     * The searcher's result observer filters with this value, so it must be set before
     * searcher.search runs.
     */
    public String keyword = "";
    public int from;
    public int type;

    /**
     * Both extras are read once in onCreate; a missing extra defaults to 0, which means my files
     * on OSS.
     */
    public static void start(Context context, int from, int type) {
        Intent intent = new Intent(context, SearchFileActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SearchFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        from = getIntent().getIntExtra("from", 0);
        type = getIntent().getIntExtra("type", 0);
        viewModel = new ViewModelProvider(this).get(CommunityViewModel.class);
        // Chosen before initViews and observeData, because both use it.
        searcher = type == 2 ? new ViewModelProvider(this).get(CloudViewModel.class).mapRepository : viewModel.mapService;
        workCollector = new WorkCollector();
        // Registered in onCreate, since activity result callers must be registered before the
        // activity starts; the returned publish refreshes that item in the list.
        mapInfoLauncher = registerForActivityResult(new MapInfoContract(), publish -> controller.refreshPublish(publish));
        // Order matters: observers feed the controller, so it must exist before them, and the
        // views and history must be set up before loadSource's results arrive.
        initList();
        initViews();
        observeData();
        loadSource();
    }

    public final void initList() {
        controller = new CloudListController();
        controller.setListener(new CloudListController.ListCallback() {
            @Override
            public void onItemClicked(CloudMapFileVO file) {
                // Only folders open; a tap on a file does nothing here.
                if (file.isFolder()) {
                    startActivity(ShowContainerActivity.getOpenIntent(SearchFileActivity.this, file));
                }
            }

            @Override
            public void onCollectRequested(int userId, int workId, String label, int collected) {
                // A collected work is un-collected and the other way round.
                workCollector.collectWork(userId, workId, collected == 1 ? 0 : 1);
            }

            @Override
            public void onPublishSelected(EDPublish publish) {
                mapInfoLauncher.launch(publish);
            }

            @Override
            public void onResultLoaded(FileListState state) {
                // Posts the state to the publish store, then expands the bottom sheet that holds
                // fileOpeFragment.
                viewModel.getPublishStore().postFileList(state);
                showFileOpe(true);
            }

            @Override
            public int getType() {
                // The controller gets the from tab here, not the storage type.
                return from;
            }
        });
        controller.setupList(binding.collectRecyclerView, from, 2);
    }

    public final void initViews() {
        binding.searchBackIcon.setOnClickListener(this);
        binding.searchClearIcon.setOnClickListener(this);
        binding.clearHistoryIcon.setOnClickListener(this);
        binding.searchInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Search on an IME search/done action or on an Enter key press.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                search(binding.searchInput.getText().toString());
                // Returning true consumes the action, so it is not handled any further.
                return true;
            }
            return false;
        });
        fileOpeFragment = new FileOpeFragment();
        fileOpeFragment.setUseSharedModel(true);
        // commitNow adds the fragment at once instead of later, so it is attached before onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().add(binding.fileOpeFrame.getId(), fileOpeFragment, "searchFileOpeFragment").commitNow();
        bottomSheetBehavior = BottomSheetBehavior.from(binding.fileOpeLayout);
        // Not draggable and hidden at first; in this class only showFileOpe moves the sheet.
        bottomSheetBehavior.setDraggable(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // History is loaded before it is rendered, so showHistory can choose between the history
        // block and the empty view.
        searchHistory = searcher.loadHistory();
        renderHistoryTags();
        showHistory();
    }

    /**
     * Recent, collected, shared and recycled files are loaded once and then filtered on each
     * search; my files and Dropbox are searched by the searcher on every keyword.
     */
    public final void observeData() {
        searcher.getResults().observe(this, (CloudFileResult result) -> {
            // Results replace the local list rather than add to it, then are filtered with the
            // current keyword; a null item list counts as empty.
            controller.clearLocalFiles();
            controller.addLocalFiles(result.getItems() == null ? new ArrayList<>() : result.getItems());
            showResult(controller.searchLocalFiles(keyword));
        });
        viewModel.getCollectLiveData().observe(this, result -> {
            // Recent files (tab 1) go straight into the grid list; any other tab sends them to the
            // cloud file source.
            if (from == 1) {
                controller.allGridFiles.clear();
                controller.allGridFiles.addAll(result.getCloudMapFiles());
            } else {
                controller.setCloudFileSource(result.getCloudMapFiles());
            }
        });
        viewModel.getPublishLiveData().observe(this, result -> controller.setPublishes(result.getPublishes()));
        viewModel.getCloudLiveData().observe(this, result -> controller.setTagSource(result.getItems()));
        workCollector.results.observe(this, result -> controller.onPublishStateChanged(result));
        // Any clear signal from the publish store leaves the selection state.
        viewModel.getPublishStore().getClearLive().observe(this, flag -> exitSelection());
    }

    public final void loadSource() {
        // Nothing is loaded up front for from 0; my files are searched on the server for each
        // keyword.
        if (from == 1) {
            viewModel.loadRecent();
        } else if (from == 2) {
            viewModel.shareCollect();
        } else if (from == 3) {
            viewModel.fetchList();
        } else if (from == 4) {
            viewModel.loadFiles();
        }
    }

    public final void search(String query) {
        // Stored first, even when empty, because the searcher's observer filters with it.
        keyword = query;
        hideKeyboard();
        // An empty query shows the history and skips both the history update and the search.
        if (TextUtils.isEmpty(query)) {
            showHistory();
            return;
        }
        // A new keyword goes first; past the cap the oldest is dropped.
        if (!searchHistory.contains(query)) {
            searchHistory.add(0, query);
            // Example: with 10 entries a new keyword makes 11, so the entry at index 10, the
            // oldest, is removed. A keyword already in the list keeps its old place.
            if (searchHistory.size() > MAX_HISTORY_SIZE) {
                searchHistory.remove(searchHistory.size() - 1);
            }
            // The history is saved and redrawn only when the list changed.
            searcher.saveHistory(searchHistory);
            renderHistoryTags();
        }
        binding.historySearchLayout.setVisibility(View.GONE);
        switch (from) {
            case 1:
                showResult(controller.searchFileGrid(query));
                break;
            case 2:
                showResult(controller.searchPublishes(query));
                break;
            case 3:
                showResult(controller.searchTags(query));
                break;
            case 4:
                showResult(controller.searchCloudFiles(query));
                break;
            default:
                // The loading frame stays until showResult runs from the searcher's result
                // observer.
                binding.loadingFrame.setVisibility(View.VISIBLE);
                searcher.search(query, false);
                break;
        }
    }

    /**
     * count is the number of matches: 0 hides the list and shows the empty view, and the loading
     * frame is hidden either way.
     */
    public final void showResult(int count) {
        binding.loadingFrame.setVisibility(View.GONE);
        binding.collectRecyclerView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        binding.emptyStateStub.setState(7);
        binding.emptyStateStub.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * An empty history shows the empty view in place of the history block; the result list is
     * hidden either way.
     */
    public final void showHistory() {
        binding.collectRecyclerView.setVisibility(View.GONE);
        binding.historySearchLayout.setVisibility(searchHistory.size() > 0 ? View.VISIBLE : View.GONE);
        binding.emptyStateStub.setState(8);
        binding.emptyStateStub.setVisibility(searchHistory.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public final void renderHistoryTags() {
        // Every tag is rebuilt from scratch, so calling this twice does not duplicate tags.
        binding.historyTagsLayout.removeAllViews();
        for (final String tag : searchHistory) {
            final View tagView = LayoutInflater.from(this).inflate(R.layout.layout_search_listory_tag, binding.historyTagsLayout, false);
            TextView tagText = tagView.findViewById(R.id.tv_tag_text);
            ImageView deleteTag = tagView.findViewById(R.id.iv_delete_tag);
            tagText.setText(tag);
            // Removes only this tag view instead of re-rendering all tags; when the last one goes,
            // showHistory switches to the empty view.
            deleteTag.setOnClickListener(v -> {
                searchHistory.remove(tag);
                binding.historyTagsLayout.removeView(tagView);
                searcher.saveHistory(searchHistory);
                if (searchHistory.isEmpty()) {
                    showHistory();
                }
            });
            tagView.setOnClickListener(v -> {
                binding.searchInput.setText(tag);
                binding.searchInput.setSelection(tag.length());
                // The text is set first so the field shows the keyword the search runs with.
                search(tag);
            });
            binding.historyTagsLayout.addView(tagView);
        }
    }

    public final void showFileOpe(boolean show) {
        bottomSheetBehavior.setState(show ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HIDDEN);
    }

    public final void exitSelection() {
        // Resets the controller's load state for this tab and sets loadStep back to 0, so back
        // closes the page again, then hides the sheet.
        controller.setLoadState(from, 0, -1);
        controller.loadStep = 0;
        showFileOpe(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.searchBackIcon.getId()) {
            finish();
        } else if (v.getId() == binding.searchClearIcon.getId()) {
            binding.searchInput.setText("");
            // Searching with an empty string shows the history instead of running a search.
            search("");
        } else if (v.getId() == binding.clearHistoryIcon.getId()) {
            // The emptied list is saved, then rendering leaves no tags and showHistory shows the
            // empty view.
            searchHistory.clear();
            searcher.saveHistory(searchHistory);
            renderHistoryTags();
            showHistory();
        }
    }

    @Override
    public void onBackPressed() {
        // While loadStep is above 0, back only leaves that state; the next back closes the page.
        if (controller.loadStep > 0) {
            exitSelection();
            return;
        }
        super.onBackPressed();
    }
}
