/*
 * Lists the user's server-side files one folder at a time, with multi-select, batch delete,
 * sorting and a web preview for files. The list observer copies each loaded list into fileList, so
 * adapter positions index straight into it, and folderStack holds the opened folders, with the
 * last one being the folder shown and an empty stack meaning the root, id 0. Selection changes go
 * from the adapter through refreshSelectedCount into viewModel.batches, which drives the header
 * text, and through applySelectionHeight into viewModel.setFolder, whose folderState observer
 * shows or hides the bottom sheet that hosts CloudFileFragment. Deletion starts when
 * viewModel.counts emits 3, and a successful result reloads the current folder. Sort choices are
 * saved to preferences and signalled through historyLoaded and searchEnabled, whose observers
 * re-sort fileList.
 */
package com.melnoro.mindmaster.view.app_view.file.cloudfile.webfile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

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

import app.member.order.VipLimitChecker;
import app.cloud.file.FileSortHelper;
import app.ui.binding.PopupFileSortBinding;
import app.ui.binding.WebFileBinding;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import app.convert.dialog.CloudFileFragment;
import app.webfile.WebFileAdapter;
import app.webfile.WebFileSorter;
import app.webfile.WebFileViewModel;
import app.ui.decor.PopupHelper;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebFileActivity extends EDBaseActivity implements View.OnClickListener {
    public WebFileBinding binding;
    public WebFileViewModel viewModel;
    public List<WebFileData> fileList;
    public WebFileAdapter adapter;
    /**
     * Path of the opened folders; its last entry is the folder on screen, and when it is empty the
     * root (id 0) is loaded.
     */
    public List<WebFileData> folderStack;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public CloudFileFragment tabletFragment;

    /**
     * True when time sorting is active: the time arrow is shown and the name arrow hidden.
     * sortByTime and sortByName hold the direction chosen for each mode, and all three are
     * reloaded from preferences each time the popup opens.
     */
    public boolean sortByType;
    public PopupHelper sortPopup;
    /**
     * Set when the popup is shown and cleared by its dismiss listener.
     */
    public boolean popupShowing;
    public PopupFileSortBinding sortPopupBinding;
    public boolean sortByTime;
    public boolean sortByName;

    /**
     * Runs in onCreate before setContentView and needs binding to be inflated. After recreation it
     * reuses the CloudFileFragment found under its tag, so no second instance is made; otherwise
     * it creates one with argument 1 or 0 according to the device flag.
     */
    public final void setupViews() {
        folderStack = new ArrayList<>();
        Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag("tabletFileOpeFragment");
        tabletFragment = restoredFragment instanceof CloudFileFragment ? (CloudFileFragment) restoredFragment : CloudFileFragment.newInstance(DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
        tabletFragment.setMultiSelect(true);
        binding.ivFileBack.setOnClickListener(this);
        binding.ivFileSearch.setOnClickListener(this);
        binding.ivUnlock.setOnClickListener(this);
        binding.ivMore.setOnClickListener(this);
        binding.ivCancelSelect.setOnClickListener(this);
        binding.tvAllSelect.setOnClickListener(this);
        // The unlock button is hidden for subscribers.
        binding.ivUnlock.setVisibility(VipLimitChecker.hasSubscription() ? View.GONE : View.VISIBLE);
        binding.stubEmptyState.setState(0);
        binding.stubEmptyState.setStateIconRes(R.drawable.vector_icon_empty_state_web_file);
        binding.stubEmptyState.setVisibility(View.VISIBLE);
        fileList = new ArrayList<>();
        adapter = new WebFileAdapter(new WebFileAdapter.ItemActionListener() {
            // The batch is rebuilt first; then a selected item passes 1 and a deselected one
            // passes 0, together with the total, on to the adapter and the view model.
            @Override
            public void onSelectionChanged(boolean selected, int index, int total) {
                // 文件选中状态更新回调
                refreshSelectedCount();
                // 更新bottomSheetView的选择视图
                applySelectionHeight(selected ? 1 : 0, total);
            }

            @Override
            public void onItemClick(WebFileData it) {
                // A file opens in a web preview whose URL carries the file key, the user id and
                // the token, the last two passed through Uri.encode. A folder is pushed onto
                // folderStack and its contents loaded by id.
                if (it.isFile()) {
                    // 跳转文件预览
                    Intent intent = new Intent(WebFileActivity.this, WebFileShowActivity.class);
                    String url = "https://web.example/app/editor/" + it.getFileKey() + "?from=android&id=" + Uri.encode(String.valueOf(UserSession.getInstance().getUserId())) + "&token=" + Uri.encode(String.valueOf(UserSession.getInstance().getToken()));
                    intent.putExtra(getString(R.string.url), url);//url
                    intent.putExtra(getString(R.string.title_str), it.getName());
                    intent.putExtra(getString(R.string.hide_title_str), false);
                    startActivity(intent);
                } else {
                    // The folder is pushed before loading, so onBackPressed can pop it and reload
                    // its parent.
                    folderStack.add(it);
                    binding.tvCloudTitle.setText(it.getFolderName());
                    viewModel.loadFiles(it.getId());
                }
            }
        });
        binding.recyclerWebfile.setAdapter(adapter);
        binding.recyclerWebfile.setLayoutManager(new LinearLayoutManager(this));
        setupBottomSheet();
    }

    /**
     * Sorts the selected positions in ascending order, maps each one to its entry in fileList
     * while skipping entries already collected, and publishes the result with the total count.
     * Example: positions [4, 1] become [1, 4], the batch holds the files at indexes 1 and 4, and
     * the count is fileList.size(). Each position must be a valid index into fileList.
     */
    public final void refreshSelectedCount() {
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        Collections.sort(selectedPositions);
        List<WebFileData> selectedFileList = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (!selectedFileList.contains(fileList.get(selectedPositions.get(i)))) {
                selectedFileList.add(fileList.get(selectedPositions.get(i)));
            }
        }
        viewModel.batches.setValue(new WebFileViewModel.FileBatch(selectedFileList, fileList.size()));
    }

    /**
     * The sheet starts hidden, cannot be dragged and peeks at the same dimension as the container
     * height. The callback gives the adapter a footer as tall as the expanded sheet and removes it
     * when the sheet hides, so the last rows can scroll up above the sheet.
     */
    public final void setupBottomSheet() {
        binding.constraintFileOpe.setBackgroundColor(Color.TRANSPARENT);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
        if (params != null) {
            params.height = (int) getResources().getDimension(R.dimen.width_size_default_150);
            params.width = ScreenUtils.getScreenWidth(this);
        }
        bottomSheetBehavior = BottomSheetBehavior.from(binding.constraintFileOpe);
        bottomSheetBehavior.setDraggable(false);
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.width_size_default_150));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        adapter.setFooterHeight(0);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    int height = binding.constraintFileOpe.getHeight();
                    adapter.setFooterHeight(height);
                } else if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    adapter.setFooterHeight(0);
                }
            }
        });
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(WebFileViewModel.class);
        // fileList is refilled here before the adapter gets the same list, keeping position
        // lookups in step. The empty state shows only for an empty list, and the selection batch
        // is recounted against the new size.
        viewModel.listLoader.getFiles().observe(this, new Observer<List<WebFileData>>() {
            @Override
            public void onChanged(List<WebFileData> t) {
                fileList.clear();
                fileList.addAll(t);
                binding.stubEmptyState.setState(0);
                binding.stubEmptyState.setVisibility(fileList.size() > 0 ? View.GONE : View.VISIBLE);
                adapter.setItems(t);
                // 刷新当前选中数量状态
                refreshSelectedCount();
            }
        });
        // This observer and the historyLoaded one ignore the emitted value and re-sort fileList in
        // place with WebFileSorter before handing it back to the adapter.
        viewModel.searchEnabled.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean t) {
                WebFileSorter.sort(fileList);
                adapter.setItems(fileList);
            }
        });
        viewModel.historyLoaded.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean t) {
                WebFileSorter.sort(fileList);
                adapter.setItems(fileList);
            }
        });
        // true selects every item and false clears the selection; the count label and the toggle
        // text are refreshed from the adapter's new state.
        viewModel.refreshing.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean t) {
                adapter.selectAll(t);
                binding.tvSelectNum.setText(getString(R.string.tip_title_select_file, adapter.getSelectedPositions().size()));
                binding.tvAllSelect.setText(getString(t ? R.string.tip_select_all_cancel : R.string.all_select));
                refreshSelectedCount();
            }
        });
        viewModel.folderState.observe(this, new Observer<WebFileViewModel.FolderState>() {
            @Override
            public void onChanged(WebFileViewModel.FolderState t) {
                // When the flag is set, the select bar appears, the sheet container is sized to
                // screen width by the 150 dimension, and the fragment is added under its tag the
                // first time and shown on later calls.
                if (t.hasFolder()) {
                    binding.constraintSelect.setVisibility(View.VISIBLE);

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
                    if (params != null) {
                        int screenWidth = ScreenUtils.getScreenWidth(WebFileActivity.this);
                        int dimension = (int) getResources().getDimension(R.dimen.width_size_default_150);
                        params.width = screenWidth;
                        params.height = dimension;
                        bottomSheetBehavior.setPeekHeight(dimension);
                    }
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (getSupportFragmentManager().findFragmentByTag("tabletFileOpeFragment") == null) {
                        transaction.add(binding.frameFileOpe.getId(), tabletFragment, "tabletFileOpeFragment");
                    } else {
                        transaction.show(tabletFragment);
                    }
                    // commitNow attaches the fragment synchronously, before the sheet is expanded.
                    transaction.commitNow();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    binding.constraintSelect.setVisibility(View.GONE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    adapter.setFooterHeight(0);
                }
            }
        });
        viewModel.counts.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Only the value 3 starts deletion; any other count is ignored.
                if (3 == integer.intValue()) {
                    deleteSelectedItems();
                }
            }
        });
        viewModel.batches.observe(this, new Observer<WebFileViewModel.FileBatch>() {
            @Override
            public void onChanged(WebFileViewModel.FileBatch fileBatch) {
                binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_title_select_file, adapter.getSelectedPositions().size()));
                // The toggle reads "cancel all" when every item is selected. Example: 5 selected
                // of 5 gives the cancel text, and 3 of 5 gives "select all". An empty list also
                // matches, since 0 equals 0.
                binding.tvAllSelect.setText(AppController.getLocalizedString(fileBatch.files.size() == fileBatch.count ? R.string.tip_select_all_cancel : R.string.all_select));
            }
        });
        viewModel.deleter.getDeleteResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                // A toast is shown for both success and failure. Only success clears selection
                // mode, passing (0, -1), and reloads the folder on top of the stack, or the root
                // when the stack is empty.
                showShortToast(getString(result ? R.string.tip_delete_success : R.string.tip_delete_fail));
                if (result) {
                    applySelectionHeight(0, -1);
                    viewModel.loadFiles(folderStack == null || folderStack.size() == 0 ? 0 : folderStack.get(folderStack.size() - 1).getId());
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WebFileBinding.inflate(getLayoutInflater());
        setupViews();
        setContentView(binding.getRoot());
        // Loads the root listing; viewModel must already have been assigned in initData by this
        // point.
        viewModel.loadFiles(0);
    }

    /**
     * Used with (0, -1) to leave selection mode. The adapter is null-checked but viewModel is not,
     * so viewModel must already exist.
     */
    public final void applySelectionHeight(int visibility, int fileCount) {
        if (adapter != null) {
            adapter.updateSelection(visibility, fileCount);
        }
        viewModel.setFolder(visibility, fileCount);
    }

    /**
     * Splits the selection into file keys for files and ids for folders and sends both lists in
     * one request; with nothing selected no request is made. Example: position 0 holding a file
     * and position 2 holding the folder with id 7 give fileKeys = [its key] and folderIds = [7].
     */
    public final void deleteSelectedItems() {
        ArrayList<String> fileKeys = new ArrayList<>();
        ArrayList<Integer> folderIds = new ArrayList<>();
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions.size() == 0) {
            return;
        }
        for (int i = 0; i < selectedPositions.size(); i++) {
            WebFileData webFileData = fileList.get(selectedPositions.get(i));
            if (webFileData.isFile()) {
                fileKeys.add(webFileData.getFileKey());
            } else {
                folderIds.add(webFileData.getId());
            }

        }
        viewModel.deleteFiles(fileKeys, folderIds);
    }

    /**
     * Selection mode is cleared first and any open popup is dismissed. The popup and its click
     * handlers are built only once and reused after that.
     */
    public final void showSortPopup() {
        applySelectionHeight(0, -1);
        if (sortPopup != null && popupShowing) {
            sortPopup.dismissPopup();
        }
        popupShowing = true;
        if (sortPopupBinding == null) {
            sortPopupBinding = PopupFileSortBinding.inflate(LayoutInflater.from(this));
            PopupHelper.Builder builder = new PopupHelper.Builder(this);
            builder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            builder.setContentView(sortPopupBinding.getRoot());
            builder.setFocusable(true);
            builder.setClippingEnabled(true);
            builder.setOutsideTouchable(true);
            builder.setIgnoreCheekPress(true);
            builder.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupShowing = false;
                }
            });
            sortPopup = builder.build();
            sortPopupBinding.viewSortTime.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    sortPopupBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.fill_color_default));
                    sortPopupBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.text_color_default));
                    sortPopupBinding.popupSortName.setCompoundDrawables(null, null, null, null);
                    // Switching from name mode to time mode turns on time sorting and resets its
                    // direction to true, while tapping time again only flips the direction. The
                    // new state is saved and repainted, and historyLoaded then triggers a re-sort.
                    if (!sortByType) {
                        sortByType = true;
                        sortByTime = true;
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "file_sort_type", sortByType);
                    } else {
                        sortByTime = !sortByTime;
                    }
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "file_sort_by_time", sortByTime);
                    sortPopupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                    sortPopupBinding.ivSortTime.setSelected(sortByTime);
                    sortPopupBinding.popupSortTime.setTextColor(AppController.getColorCompat(sortByType ? R.color.fill_color_default : R.color.text_color_default));

                    sortPopupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
                    sortPopupBinding.ivSortName.setSelected(sortByName);
                    sortPopupBinding.popupSortName.setTextColor(AppController.getColorCompat(sortByType ? R.color.text_color_default : R.color.fill_color_default));
                    viewModel.historyLoaded.setValue(sortByTime);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            sortPopupBinding.viewSortName.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    sortPopupBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.fill_color_default));
                    sortPopupBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.text_color_default));
                    sortPopupBinding.popupSortName.setCompoundDrawables(null, null, null, null);
                    // The mirror of the time handler: leaving time mode sets sortByName to true,
                    // while tapping name again flips it. The new state is saved, and searchEnabled
                    // then triggers a re-sort.
                    if (sortByType) {
                        sortByType = false;
                        sortByName = true;
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "file_sort_type", sortByType);
                    } else {
                        sortByName = !sortByName;
                    }
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "file_sort_by_name", sortByName);
                    sortPopupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                    sortPopupBinding.ivSortTime.setSelected(sortByTime);
                    sortPopupBinding.popupSortTime.setTextColor(AppController.getColorCompat(sortByType ? R.color.fill_color_default : R.color.text_color_default));

                    sortPopupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
                    sortPopupBinding.ivSortName.setSelected(sortByName);
                    sortPopupBinding.popupSortName.setTextColor(AppController.getColorCompat(sortByType ? R.color.text_color_default : R.color.fill_color_default));
                    viewModel.searchEnabled.setValue(sortByName);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        if (null != sortPopup) {
            sortPopup.showAsDropDown(binding.ivMore, 0, 0, Gravity.START);
        }
        // After the popup is shown, the flags are read back from preferences so the indicators
        // match what was last saved.
        sortByName = FileSortHelper.getSortPref("file_sort_by_name");
        sortByTime = FileSortHelper.getSortPref("file_sort_by_time");
        sortByType = FileSortHelper.isSortByTime();
        sortPopupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
        sortPopupBinding.ivSortTime.setSelected(sortByTime);
        sortPopupBinding.popupSortTime.setTextColor(AppController.getColorCompat(sortByType ? R.color.fill_color_default : R.color.text_color_default));
        sortPopupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
        sortPopupBinding.ivSortName.setSelected(sortByName);
        sortPopupBinding.popupSortName.setTextColor(AppController.getColorCompat(sortByType ? R.color.text_color_default : R.color.fill_color_default));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Dispatches on the clicked view's id; every branch falls through to the click tracking
        // call at the end.
        if (view.getId() == binding.ivFileBack.getId()) {
            onBackPressed();
        } else if (view.getId() == binding.ivFileSearch.getId()) {
            Intent intent = new Intent(this, SearchWebFileActivity.class);
            startActivity(intent);
        } else if (view.getId() == binding.ivUnlock.getId()) {
            AnalyticsReporter.sendBuyNowExpose("App-【协同文件】去开通");
            commonHelper.startFeatureLimitActivity(this, "", "App-【协同文件】去开通", "");
        } else if (view.getId() == binding.ivMore.getId()) {
            showSortPopup();
        } else if (view.getId() == binding.ivCancelSelect.getId()) {
            applySelectionHeight(0, -1);
        } else if (view.getId() == binding.tvAllSelect.getId()) {
            // If the toggle currently reads "select all", every item is selected; any other text
            // requests deselection.
            viewModel.setRefreshing(binding.tvAllSelect.getText().equals(getString(R.string.all_select)));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onBackPressed() {
        // With no folder open, normal back handling closes the screen. Otherwise the top folder is
        // popped, its parent (or the root, id 0) is reloaded, and the title is set back to the
        // parent's name or the default title.
        if (folderStack.size() == 0) {
            super.onBackPressed();
        } else {
            folderStack.remove(folderStack.size() - 1);
            viewModel.loadFiles(folderStack.size() == 0 ? 0 : folderStack.get(folderStack.size() - 1).getId());
            binding.tvCloudTitle.setText(folderStack.size() == 0 ? getString(R.string.tip_webfile) : folderStack.get(folderStack.size() - 1).getFolderName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the fragment's adapter mode when the screen is destroyed.
        if (tabletFragment != null) {
            tabletFragment.resetAdapterMode();
        }
    }
}
