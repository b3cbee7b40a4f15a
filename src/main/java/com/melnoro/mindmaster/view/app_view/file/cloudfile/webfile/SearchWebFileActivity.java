/*
 * Searches the user's cloud files by keyword, keeps a list of recent searches, opens a chosen file
 * in a web page and lets the user step into folders and multi-select items to delete through a
 * bottom sheet that hosts an operations fragment. Requests go out through WebFileViewModel, and
 * the LiveData observers set in initData copy each answer into searchResults or browseFiles. One
 * of two adapters then shows that list on a single RecyclerView. folderStack picks the active
 * list: when it is empty the search results are shown, otherwise the contents of its top folder.
 * initViews reads history and selection through viewModel, and the observers fill lists that
 * initViews creates, so both setups must be done before any data arrives.
 */
package com.melnoro.mindmaster.view.app_view.file.cloudfile.webfile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnoro.ednet.retrofit.model.webfile.WebFileData;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.ui.binding.SearchWebFileBinding;
import app.convert.dialog.CloudFileFragment;
import account.password.ui.UserSession;
import app.util.DeviceState;
import app.util.DensityUtils;
import app.util.ScreenUtils;
import app.analytics3.AppController;
import app.webfile.WebFileAdapter;
import app.webfile.WebFileViewModel;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchWebFileActivity extends EDBaseActivity implements View.OnClickListener {

    /**
     * Folders opened from the search results, oldest first; the last entry is the folder being
     * shown, and an empty list means search mode.
     */
    public List<WebFileData> folderStack;
    /**
     * Text of the search box, kept current by the text watcher and the editor action; it is reused
     * as the highlight keyword when results arrive.
     */
    public String keyword = "";
    /**
     * Recent keywords with the newest at index 0, holding no duplicates and at most maxHistorySize
     * entries when added through the editor action.
     */
    public List<String> searchHistory;
    /**
     * When a new keyword makes the history one longer than this, the last (oldest) entry is
     * dropped.
     */
    public int maxHistorySize = 10;
    public SearchWebFileBinding binding;
    public WebFileViewModel viewModel;
    /**
     * Screen width in pixels, read once in initViews and used to cap the width of history tags
     * and, on tablets, the background.
     */
    public int screenWidth;
    /**
     * Filled in place from the search observer and shown by searchAdapter while folderStack is
     * empty.
     */
    public List<WebFileData> searchResults;
    /**
     * Filled in place from the folder-list observer and shown by browseAdapter while a folder is
     * open.
     */
    public List<WebFileData> browseFiles;
    public WebFileAdapter searchAdapter;
    public WebFileAdapter browseAdapter;
    public CloudFileFragment fileFragment;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;

    /**
     * Called by updateSearchUi before a search request and undone by hideLoading in performSearch
     * once results are shown.
     */
    public void showLoading() {
        binding.frameLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the active adapter's selected positions into items from the matching list and
     * publishes them with the list size as a FileBatch. Positions are sorted so the items keep
     * list order, and repeated items are added once. For example, positions [4, 1, 4] become [1,
     * 4, 4], giving the items at 1 and 4.
     */
    public final void updateSelectedFiles() {
        boolean root = isRootLevel();
        List<Integer> positions = root ? searchAdapter.getSelectedPositions() : browseAdapter.getSelectedPositions();
        Collections.sort(positions);
        List<WebFileData> selectedItems = new ArrayList<>();

        if (root) {
            for (int i = 0; i < positions.size(); i++) {
                if (!selectedItems.contains(searchResults.get(positions.get(i)))) {
                    selectedItems.add(searchResults.get(positions.get(i)));
                }
            }
        } else {
            for (int i = 0; i < positions.size(); i++) {
                if (!selectedItems.contains(browseFiles.get(positions.get(i)))) {
                    selectedItems.add(browseFiles.get(positions.get(i)));
                }
            }
        }

        // The total is the size of whichever list is active, not the number selected.
        int itemCount = root ? searchResults.size() : browseFiles.size();
        viewModel.batches.setValue(new WebFileViewModel.FileBatch(selectedItems, itemCount));
    }

    /**
     * Forwards the action and position to the adapter of the active list, then always to
     * viewModel.setFolder. The null checks matter because initViews calls this before either
     * adapter exists, when only the view model is updated. The call (0, -1) is made on resume,
     * after a successful delete and on back while the sheet is expanded.
     */
    public final void refreshSelection(int action, int position) {
        if (isRootLevel()) {
            if (searchAdapter != null) {
                searchAdapter.updateSelection(action, position);
            }
        } else {
            if (browseAdapter != null) {
                browseAdapter.updateSelection(action, position);
            }
        }
        viewModel.setFolder(action, position);
    }

    /**
     * Adapter callback: the title shows the selected count, the selected batch is republished, and
     * the mode is passed on as 1 or 0 with the total count as the position. With selection mode
     * on, 3 of 10 selected, the result is refreshSelection(1, 10).
     */
    public final void onSelectionChanged(boolean isSelectionMode, int selectedCount, int totalCount) {
        binding.tvFolderName.setText(getString(R.string.tip_title_select_file, selectedCount));
        updateSelectedFiles();
        refreshSelection(isSelectionMode ? 1 : 0, totalCount);
    }

    /**
     * Rebuilds every history tag from searchHistory; removeAllViews runs first so that repeated
     * calls do not stack duplicate tags.
     */
    public final void renderHistoryTags() {
        binding.llHistoryTags.removeAllViews();

        for (int i = 0; i < searchHistory.size(); i++) {
            // Tag text is limited to the screen width less 36dp; on a 1080px screen at density 3
            // that is 1080 - 108 = 972px.
            int maxWidth = screenWidth - DensityUtils.dpToPx(this, 36.0F);
            final String tag = searchHistory.get(i);
            final View tagView = LayoutInflater.from(this).inflate(R.layout.layout_search_listory_tag, binding.llHistoryTags, false);
            final TextView tagText = tagView.findViewById(R.id.tv_tag_text);
            tagText.setText(tag);
            ImageView deleteTag = tagView.findViewById(R.id.iv_delete_tag);
            tagText.setMaxWidth(maxWidth);
            ViewGroup.LayoutParams layoutParams = tagView.getLayoutParams();
            int height = (int) getResources().getDimension(R.dimen.width_size_default_36);

            // A view inflated without attaching to its parent may have no layout params, so new
            // ones are made with wrap-content width and the fixed tag height.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = height;
            }

            tagView.setLayoutParams(layoutParams);

            deleteTag.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Removes the first history entry equal to the tag's text, then its view.
                    searchHistory.remove(tagText.getText().toString());
                    binding.llHistoryTags.removeView(tagView);

                    // With no tags left, the top margin set when tags were added is taken back to
                    // 0 so no gap remains above the empty container.
                    if (binding.llHistoryTags.getChildCount() == 0) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.llHistoryTags.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }

                        layoutParams.topMargin = 0;
                        binding.llHistoryTags.setLayoutParams(layoutParams);
                    }

                    // Once the last keyword is gone, the history panel gives way to the empty
                    // state.
                    if (searchHistory.size() == 0) {
                        binding.constraintHistorySearch.setVisibility(View.GONE);
                        binding.stubEmptyState.setVisibility(View.VISIBLE);
                        binding.stubEmptyState.setState(8);
                    }

                    // The shortened history is persisted straight away rather than waiting for
                    // onStop.
                    saveHistory();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Tapping a tag fills the box with its keyword, puts the cursor at the end and
                    // runs the search as if the user had typed it.
                    binding.etSearchFile.setText(tag);
                    binding.etSearchFile.setSelection(tag.length());
                    hideKeyboard();
                    updateSearchUi();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            binding.llHistoryTags.addView(tagView);
            // A tag now exists, so the container gets a 16dp top margin; params are reset only
            // when the margin differs, so later tags cause no extra layout pass.
            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) binding.llHistoryTags.getLayoutParams();
            int margin = DensityUtils.dpToPx(AppController.getApplication(), 16.0F);

            if (layoutParams2.topMargin != margin) {
                layoutParams2.topMargin = margin;
                binding.llHistoryTags.setLayoutParams(layoutParams2);
            }
        }
    }

    /**
     * Splits the selected items of the active list into file keys for files and folder ids for
     * everything else and sends both lists in one delete request. Nothing is sent when no item is
     * selected. It runs when the view model's counts value becomes 3.
     */
    public final void deleteSelected() {
        List<Integer> positions = isRootLevel() ? searchAdapter.getSelectedPositions() : browseAdapter.getSelectedPositions();
        if (positions.size() == 0) {
            return;
        }

        List<String> fileKeysToDelete = new ArrayList<>();
        List<Integer> folderIdsToDelete = new ArrayList<>();

        for (int i = 0; i < positions.size(); i++) {
            WebFileData item = isRootLevel() ? searchResults.get(positions.get(i)) : browseFiles.get(positions.get(i));

            if (item.isFile()) {
                fileKeysToDelete.add(item.getFileKey());
            } else {
                folderIdsToDelete.add(item.getFolderId());
            }
        }

        viewModel.deleteFiles(fileKeysToDelete, folderIdsToDelete);
    }

    /**
     * Returns false for a null or empty query without contacting the view model; otherwise it
     * starts a search and returns true, and the results come back through the searcher observer in
     * initData.
     */
    public final boolean startSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        viewModel.searchFiles(query);
        return true;
    }

    /**
     * Sizes the sheet's coordinator to the screen width and a fixed height, makes the sheet
     * non-draggable with a matching peek height and starts it hidden. It must run after
     * searchAdapter is created, since it resets that adapter's footer.
     */
    public final void setupBottomSheet() {
        binding.constraintFileOpe.setBackgroundColor(Color.TRANSPARENT);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
        // Params are changed in place only when the coordinator already has them.
        if (layoutParams != null) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.width_size_default_150);
            layoutParams.width = ScreenUtils.getScreenWidth(this);
        }

        bottomSheetBehavior = BottomSheetBehavior.from(binding.constraintFileOpe);
        bottomSheetBehavior.setDraggable(false);
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.width_size_default_150));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        searchAdapter.setFooterHeight(0);

        // This callback is added to the same behavior as the one registered in initViews, so both
        // receive every state change.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    int sheetHeight = binding.constraintFileOpe.getHeight();
                    // Pads the list on screen with a footer as tall as the expanded sheet, in
                    // portrait only. The footer goes back to 0 when the sheet is hidden.
                    (isRootLevel() ? searchAdapter : browseAdapter).setFooterHeight(AppController.getApplication().isPortrait() ? sheetHeight : 0);
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    (isRootLevel() ? searchAdapter : browseAdapter).setFooterHeight(0);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Builds the screen: listeners, history, the operations fragment, the bottom sheet and both
     * adapters. Steps depend on order: folderStack is created before anything calls isRootLevel,
     * and the adapters exist before setupBottomSheet runs.
     */
    public final void initViews() {
        folderStack = new ArrayList<>();
        searchHistory = new ArrayList<>();
        screenWidth = ScreenUtils.getScreenWidth(this);
        binding.llHistoryTags.setChildPadding(DensityUtils.dpToPx(this, 12.0F));
        binding.ivSearchBack.setOnClickListener(this);
        binding.ivSearchClear.setOnClickListener(this);
        binding.constraintHistorySearch.setOnClickListener(this);
        binding.etSearchFile.setOnClickListener(this);
        binding.ivClearHistory.setOnClickListener(this);

        // On tablets the background width is the smaller of two dimensions: a fixed width and the
        // screen width less a margin. With 700px and 256px, a 1200px screen gives min(700, 944) =
        // 700, and an 800px screen gives min(700, 544) = 544.
        if (DeviceState.getInstance().isTabletFlag()) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.viewBg.getLayoutParams();
            layoutParams.width = (int) Math.min(getResources().getDimension(R.dimen.width_size_default_350), screenWidth - getResources().getDimension(R.dimen.width_size_default_128));
        }

        binding.etSearchFile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search on an IME action or on an Enter key press
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    // A non-empty keyword not yet in history goes to the front. With 10 entries,
                    // adding one makes 11 and the oldest is removed, leaving 10. A keyword already
                    // present is not moved.
                    hideKeyboard();
                    keyword = binding.etSearchFile.getText().toString();
                    if (!TextUtils.isEmpty(keyword) && !searchHistory.contains(keyword)) {
                        searchHistory.add(0, keyword);
                        if (searchHistory.size() > maxHistorySize) {
                            searchHistory.remove(searchHistory.size() - 1);
                        }
                        renderHistoryTags();
                    }
                    // Runs whether or not history changed; returning true consumes the action so
                    // the editor does nothing further with it.
                    updateSearchUi();
                    return true;
                }
                return false;
            }
        });

        binding.etSearchFile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // keyword is kept current even while results are shown, so arriving results use
                // the latest text.
                keyword = s.toString();
                boolean isEmpty = TextUtils.isEmpty(keyword);
                // While the results panel is visible, typing leaves the history and empty-state
                // panels untouched.
                if (binding.constraintSearchWebfile.getVisibility() == View.VISIBLE) {
                    return;
                }

                // An emptied box shows history if any exists, otherwise the empty state.
                if (isEmpty) {
                    binding.constraintHistorySearch.setVisibility(searchHistory.size() > 0 ? View.VISIBLE : View.GONE);
                    binding.stubEmptyState.setVisibility(searchHistory.size() > 0 ? View.GONE : View.VISIBLE);
                }

                binding.stubEmptyState.setState(8);
            }
        });

        // History must be loaded from the view model before the tags are drawn and the panels are
        // chosen.
        loadHistory();
        renderHistoryTags();
        binding.constraintHistorySearch.setVisibility(searchHistory.size() > 0 ? View.VISIBLE : View.GONE);
        binding.stubEmptyState.setVisibility(searchHistory.size() > 0 ? View.GONE : View.VISIBLE);
        // Empty-state type 8 is used when history is empty and 7 when it is not, the same choice
        // updateSearchUi makes.
        binding.stubEmptyState.setState(searchHistory.size() == 0 ? 8 : 7);
        binding.stubEmptyState.setStateIconRes(R.drawable.vector_icon_empty_history_web_file);
        // An empty query makes startSearch return false at once, so no request is sent here.
        startSearch("");

        int runMode = DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0;
        // A fragment with this tag that the fragment manager already holds is reused, so a
        // recreated activity does not build a second one.
        Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag("tabletFileOpeFragment");
        fileFragment = restoredFragment instanceof CloudFileFragment ? (CloudFileFragment) restoredFragment : CloudFileFragment.newInstance(runMode);
        fileFragment.setMultiSelect(true);
        // Unlike setupBottomSheet's callback, this one also matches the coordinator height to the
        // expanded sheet in portrait and resets it to wrap-content when hidden.
        bottomSheetBehavior = BottomSheetBehavior.from(binding.constraintFileOpe);
        bottomSheetBehavior.setDraggable(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (AppController.getApplication().isPortrait()) {
                        int sheetHeight = binding.constraintFileOpe.getHeight();
                        (isRootLevel() ? searchAdapter : browseAdapter).setFooterHeight(sheetHeight);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.height = sheetHeight;
                        }
                    } else {
                        (isRootLevel() ? searchAdapter : browseAdapter).setFooterHeight(0);
                    }
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    (isRootLevel() ? searchAdapter : browseAdapter).setFooterHeight(0);
                    ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
                    if (layoutParams2 != null) {
                        layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        // Neither adapter exists yet, so only viewModel.setFolder(0, -1) takes effect here.
        refreshSelection(0, -1);
        // Created here because the observers from initData clear and refill these lists in place.
        searchResults = new ArrayList<>();
        browseFiles = new ArrayList<>();
        // Both adapters report to the same handlers; which list a position belongs to is decided
        // by isRootLevel when the handler runs.
        searchAdapter = new WebFileAdapter(new WebFileAdapter.ItemActionListener() {
            @Override
            public void onSelectionChanged(boolean isSelectionMode, int selectedCount, int totalCount) {
                SearchWebFileActivity.this.onSelectionChanged(isSelectionMode, selectedCount, totalCount);
            }

            @Override
            public void onItemClick(WebFileData item) {
                openFileOrFolder(item);
            }
        });

        browseAdapter = new WebFileAdapter(new WebFileAdapter.ItemActionListener() {
            @Override
            public void onSelectionChanged(boolean isSelectionMode, int selectedCount, int totalCount) {
                SearchWebFileActivity.this.onSelectionChanged(isSelectionMode, selectedCount, totalCount);
            }

            @Override
            public void onItemClick(WebFileData item) {
                openFileOrFolder(item);
            }
        });

        // The search adapter is attached first; the folder-list observer swaps in browseAdapter
        // and performSearch swaps back.
        binding.recyclerSearchWebfile.setAdapter(searchAdapter);
        binding.recyclerSearchWebfile.setLayoutManager(new LinearLayoutManager(this));
        setupBottomSheet();
    }

    // No folder is opened, so the search results are shown
    public final boolean isRootLevel() {
        // A null stack also counts as search mode, so calls made before initViews creates it do
        // not fail.
        return folderStack == null || folderStack.size() <= 0;
    }

    /**
     * A file opens in WebFileShowActivity at an editor address built from its file key, with the
     * user id and token URL-encoded as query parameters; for id 42 and token "a b" the suffix is
     * "?from=android&id=42&token=a%20b". A folder swaps the search box for its name, is pushed
     * onto folderStack and has its contents requested, which arrive through the folder-list
     * observer.
     */
    public final void openFileOrFolder(WebFileData item) {
        if (item.isFile()) {
            Intent intent = new Intent(this, WebFileShowActivity.class);
            String params = "?from=android&id=" + Uri.encode(String.valueOf(UserSession.getInstance().getUserId())) + "&token=" + Uri.encode(String.valueOf(UserSession.getInstance().getToken()));
            String url = "https://editor.example/app/editor/" + item.getFileKey() + params;
            intent.putExtra(getString(R.string.url), url);
            intent.putExtra(getString(R.string.title_str), "");
            intent.putExtra(getString(R.string.hide_title_str), true);
            startActivity(intent);
        } else {
            binding.etSearchFile.setVisibility(View.GONE);
            binding.ivSearchClear.setVisibility(View.GONE);
            binding.ivSearchIcon.setVisibility(View.GONE);
            binding.tvFolderName.setVisibility(View.VISIBLE);
            binding.stubEmptyState.setState(0);
            folderStack.add(item);
            binding.tvFolderName.setText(item.getFolderName());
            viewModel.loadFiles(item.getId());
        }
    }

    /**
     * Replaces the list reference with the one the view model returns rather than copying into the
     * old list.
     */
    public final void loadHistory() {
        searchHistory = viewModel.getSearchHistory();
    }

    /**
     * Called when a tag is deleted, when history is cleared and in onStop.
     */
    public void saveHistory() {
        viewModel.saveSearchHistory(searchHistory);
    }

    /**
     * An empty box hides results and shows history or the empty state. Any other text shows the
     * loading view and requests a search; performSearch renders the results and hides the loading
     * view once they arrive.
     */
    public final void updateSearchUi() {
        binding.stubEmptyState.setState(searchHistory.size() == 0 ? 8 : 7);
        String query = binding.etSearchFile.getText().toString();
        if (TextUtils.isEmpty(query)) {
            binding.constraintSearchWebfile.setVisibility(View.GONE);
            binding.stubEmptyState.setVisibility(searchHistory.size() > 0 ? View.GONE : View.VISIBLE);
            binding.constraintHistorySearch.setVisibility(searchHistory.size() > 0 ? View.VISIBLE : View.GONE);
            return;
        }

        showLoading();
        if (!startSearch(query)) {
            performSearch(query);
        }
    }

    /**
     * Shows searchResults with the given keyword set on the adapter, re-attaching searchAdapter if
     * a folder list replaced it. Results hide the history panel, and an empty result shows
     * empty-state type 7 instead of the list.
     */
    public final void performSearch(String query) {
        searchAdapter.setKeyword(query);
        if (binding.recyclerSearchWebfile.getAdapter() != searchAdapter) {
            binding.recyclerSearchWebfile.setAdapter(searchAdapter);
        }

        searchAdapter.setItems(searchResults);
        binding.constraintSearchWebfile.setVisibility(searchResults.size() > 0 ? View.VISIBLE : View.GONE);
        binding.stubEmptyState.setState(7);
        binding.stubEmptyState.setVisibility(searchResults.size() > 0 ? View.GONE : View.VISIBLE);
        binding.constraintHistorySearch.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void initData() {
        super.initData();
        viewModel = new ViewModelProvider(this).get(WebFileViewModel.class);

        viewModel.folderState.observe(this, new Observer<WebFileViewModel.FolderState>() {
            @Override
            public void onChanged(WebFileViewModel.FolderState folderState) {
                // An open folder hides the search controls, sizes the sheet, attaches or shows the
                // operations fragment and expands the sheet; otherwise the search controls return
                // and the sheet hides with no footer.
                if (folderState.hasFolder()) {
                    binding.etSearchFile.setVisibility(View.GONE);
                    binding.ivSearchClear.setVisibility(View.GONE);
                    binding.ivSearchIcon.setVisibility(View.GONE);
                    binding.tvFolderName.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
                    if (layoutParams != null) {
                        int width = ScreenUtils.getScreenWidth(SearchWebFileActivity.this);
                        int height = (int) SearchWebFileActivity.this.getResources().getDimension(R.dimen.width_size_default_150);
                        layoutParams.width = width;
                        layoutParams.height = height;
                        bottomSheetBehavior.setPeekHeight(height);
                    }

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Looking the fragment up by tag keeps it from being added twice; commitNow
                    // attaches it before the sheet is expanded on the next line.
                    if (getSupportFragmentManager().findFragmentByTag("tabletFileOpeFragment") == null) {
                        transaction.add(binding.frameFileOpe.getId(), fileFragment, "tabletFileOpeFragment");
                    } else {
                        transaction.show(fileFragment);
                    }
                    transaction.commitNow();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    binding.etSearchFile.setVisibility(View.VISIBLE);
                    binding.ivSearchClear.setVisibility(View.VISIBLE);
                    binding.ivSearchIcon.setVisibility(View.VISIBLE);
                    binding.tvFolderName.setVisibility(View.GONE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                    if (isRootLevel()) {
                        searchAdapter.setFooterHeight(0);
                    } else {
                        browseAdapter.setFooterHeight(0);
                    }
                }
            }
        });

        viewModel.counts.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer actionCode) {
                // Only action code 3 has an effect here, starting deletion of the current
                // selection; other values are ignored.
                if (3 == actionCode.intValue()) {
                    deleteSelected();
                }
            }
        });

        viewModel.searcher.getResults().observe(this, new Observer<List<WebFileData>>() {
            @Override
            public void onChanged(List<WebFileData> results) {
                // Copies the new results into the list the adapter shows, renders them with the
                // current keyword, then republishes the selection against the new list.
                searchResults.clear();
                searchResults.addAll(results);
                performSearch(keyword);
                updateSelectedFiles();
            }
        });

        viewModel.deleter.getDeleteResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                showShortToast(getString(success.booleanValue() ? R.string.tip_delete_success : R.string.tip_delete_fail));
                // After a successful delete the selection is reset and the active list is
                // reloaded: the search is run again in search mode, or the top folder of
                // folderStack is reloaded.
                if (success.booleanValue()) {
                    refreshSelection(0, -1);
                    if (isRootLevel()) {
                        updateSearchUi();
                    } else {
                        viewModel.loadFiles(folderStack == null || folderStack.size() == 0 ? 0 : folderStack.get(folderStack.size() - 1).getId());
                    }
                }
            }
        });

        viewModel.listLoader.getFiles().observe(this, new Observer<List<WebFileData>>() {
            @Override
            public void onChanged(List<WebFileData> files) {
                // Fills browseFiles in place, switches the RecyclerView to browseAdapter, shows
                // empty-state type 7 when the folder is empty and republishes the selection.
                browseFiles.clear();
                browseFiles.addAll(files);
                if (binding.recyclerSearchWebfile.getAdapter() != browseAdapter) {
                    binding.recyclerSearchWebfile.setAdapter(browseAdapter);
                }

                browseAdapter.setItems(browseFiles);
                binding.stubEmptyState.setState(7);
                binding.stubEmptyState.setVisibility(browseFiles.size() > 0 ? View.GONE : View.VISIBLE);
                updateSelectedFiles();
            }
        });
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            refreshSelection(0, -1);
        } else if (!isRootLevel()) {
            folderStack.remove(folderStack.size() - 1);
            if (folderStack.size() > 0) {
                viewModel.loadFiles(folderStack.get(folderStack.size() - 1).getId());
            } else {
                binding.etSearchFile.setVisibility(View.VISIBLE);
                binding.ivSearchClear.setVisibility(View.VISIBLE);
                binding.ivSearchIcon.setVisibility(View.VISIBLE);
                binding.tvFolderName.setVisibility(View.GONE);
                updateSearchUi();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.ivSearchBack.getId()) {
            onBackPressed();
        } else if (v.getId() == binding.ivSearchClear.getId()) {
            if (TextUtils.isEmpty(binding.etSearchFile.getText().toString())) {
                binding.constraintHistorySearch.setVisibility(searchHistory.size() > 0 ? View.VISIBLE : View.GONE);
                binding.stubEmptyState.setVisibility(searchHistory.size() > 0 ? View.GONE : View.VISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The results panel is hidden before the text is cleared, because afterTextChanged
            // returns early while that panel is visible.
            binding.constraintSearchWebfile.setVisibility(View.GONE);
            binding.constraintHistorySearch.setVisibility(searchHistory.size() > 0 ? View.VISIBLE : View.GONE);
            binding.stubEmptyState.setVisibility(searchHistory.size() > 0 ? View.GONE : View.VISIBLE);
            binding.stubEmptyState.setState(8);
            binding.etSearchFile.setText("");
        } else if (v.getId() != binding.constraintHistorySearch.getId() && v.getId() != binding.stubEmptyState.getId()) {
            if (v.getId() == binding.ivClearHistory.getId()) {
                binding.constraintHistorySearch.setVisibility(View.GONE);
                binding.stubEmptyState.setVisibility(View.VISIBLE);
                binding.stubEmptyState.setState(8);
                searchHistory.clear();
                saveHistory();
            }
        } else {
            hideKeyboard();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SearchWebFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getIntent() == null) {
            finish();
        } else {
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (binding.constraintHistorySearch.getVisibility() == View.VISIBLE) {
            binding.etSearchFile.setFocusable(true);
            binding.etSearchFile.requestFocus();
            binding.etSearchFile.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 200L);
        }
        refreshSelection(0, -1);
    }

    @Override
    public void onStop() {
        super.onStop();
        saveHistory();
    }

    /**
     * Paired with showLoading and called at the end of performSearch.
     */
    public void hideLoading() {
        binding.frameLoading.setVisibility(View.GONE);
    }
}
