/*
 * Shows a selection header for file operations: a title, an icon and a row or grid of operation
 * buttons sized to the screen. Selection state comes from two activity-scoped sources. Snapshots
 * from a FileOpeViewModel are dispatched by kind in applySnapshot, and batches from a
 * WebFileViewModel go to updateWebFiles. Both paths set the adapter's mode, the grid span and
 * columnCount, then updateLayoutSize turns columnCount into the root height. Clicks return through
 * the adapter listener, either to the upgrade prompt or into one of the two view models, and a
 * configuration change rebuilds the views and replays the last snapshot.
 */
package app.convert.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.webfile.WebFileData;
import com.melnoro.mindmasterg.R;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.cloud.move.model.CommunityViewModel;
import app.home.tabs.ActivityViewModel;
import app.member.order.VipLimitChecker;
import app.ui.binding.OpeFileTabletBinding;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.TimeUtils;
import app.webfile.WebFileViewModel;

import java.util.List;

public class CloudFileFragment extends BaseFragment2 {

    public OpeFileTabletBinding binding;
    /**
     * Read from the arguments in onCreateView and passed to each new adapter; the adapter leaves
     * out the version-history entry when it is 2.
     */
    public int cloudType;
    /**
     * Decides which activity view model supplies the selection store in initPresenter, so it has
     * to be set before that runs; while false the ActivityViewModel card state is used.
     */
    public boolean useCloudState;

    public TextView titleView;
    public RecyclerView recyclerView;
    /**
     * Only assigned in portrait; every span update checks it for null, so those updates are
     * skipped while no grid has been created.
     */
    public GridLayoutManager gridLayoutManager;
    public AppCompatImageView iconView;
    public OperationAdapter operationAdapter;
    public FileOpeViewModel viewModel;
    /**
     * Kept by applySnapshot so onConfigurationChanged can replay it onto the freshly built adapter
     * and views.
     */
    public FileOpeViewModel.FileListState lastSnapshot;
    public WebFileViewModel listViewModel;

    /**
     * Not a column count of the list: updateLayoutSize multiplies the 80 dimension by it to get
     * the height, so 1 gives one button row and 2 gives two. It has to be set before
     * updateLayoutSize runs.
     */
    public int columnCount = 1;

    /**
     * The cloud type goes into the arguments bundle, which the framework restores on recreation,
     * and onCreateView reads it back.
     */
    public static CloudFileFragment newInstance(int cloudType) {
        Bundle bundle = new Bundle();
        bundle.putInt("cloudType", cloudType);
        CloudFileFragment fragment = new CloudFileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to 1 when the fragment was created without arguments.
        cloudType = getArguments() != null ? getArguments().getInt("cloudType") : 1;
        binding = OpeFileTabletBinding.inflate(inflater, container, false);
        // The binding must exist before this call, since updateLayoutSize resizes
        // binding.rootLayout.
        updateLayoutSize(getResources().getConfiguration());
        setupRecyclerView();
        return binding.getRoot();
    }

    @Override
    public void initPresenter() {
        // Both stores come from view models scoped to the activity, so the selection state is
        // shared with the hosting activity rather than owned by this fragment.
        if(useCloudState) {
            CommunityViewModel activityViewModel = new ViewModelProvider(requireActivity()).get(CommunityViewModel.class);
            viewModel = activityViewModel.publishStore;
        } else {
            ActivityViewModel activityViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
            viewModel = activityViewModel.cardState;
        }

        listViewModel = new ViewModelProvider(requireActivity()).get(WebFileViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        // Observed with the view lifecycle owner, so this has to run once the view exists; each
        // new snapshot is routed through applySnapshot.
        viewModel.getFileListEvent().observe(getViewLifecycleOwner(), snapshot -> onSnapshotChanged(snapshot));

        listViewModel.batches.observe(getViewLifecycleOwner(), new Observer<WebFileViewModel.FileBatch>() {
            @Override
            public void onChanged(WebFileViewModel.FileBatch webFileData) {
                // Web file batches reset the height to one row, updateWebFiles sets span 1, and
                // only then is the sheet resized so the new height applies.
                columnCount = 1;
                updateWebFiles(webFileData.getFiles(), false);
                updateLayoutSize(getResources().getConfiguration());
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation may have changed, so the portrait or landscape views are rebound and a
        // new adapter is created. That adapter starts in the limited menu, which is why the last
        // snapshot is replayed after resizing. A null lastSnapshot leaves that default menu in
        // place.
        setupRecyclerView();
        updateLayoutSize(newConfig);
        applySnapshot(lastSnapshot);
    }

    public final void setupRecyclerView() {
        // bindViews has to run first because it points recyclerView, titleView and iconView at the
        // views for the current orientation, and the adapter is attached to that recyclerView.
        bindViews();
        operationAdapter = new OperationAdapter(new OperationAdapter.OperationListener() {
            @Override
            public void onOperationClick(boolean isVip, int mode, int score) {
                // isVip comes from the badge tag of the clicked item, which the adapter sets only
                // at position 0 when vipOnFirst is on. Such clicks are logged and open the upgrade
                // prompt instead of running the operation.
                if(isVip) {
                    Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.RECYCLE_BIN_LIMIT);
                    VipLimitChecker.checkAndShowUpgrade(31, getChildFragmentManager());
                    return;
                }
                // Web file operations report to the web file view model, and every other mode
                // posts to the selection store's position event. score is the clicked entry's
                // value, built in buildItems with an OPE index as the third argument.
                if(mode == OperationAdapter.MODE_WEB_FILE) {
                    listViewModel.counts.setValue(score);
                } else {
                    viewModel.getPositionEvent().setValue(score);
                }
            }
        });
        // Set before any file menu is built, since showFileMenu reads it.
        operationAdapter.setCloudType(cloudType);
        recyclerView.setAdapter(operationAdapter);


        // Portrait gets a four-column grid that later modes resize. Landscape uses a single
        // horizontal row, where span changes do not apply.
        if(AppController.getApplication().isPortrait()) {
            gridLayoutManager = new GridLayoutManager(requireContext(), 4);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * An empty selection clears the title and returns before the icon is touched. More than one
     * item gets the limited menu and a title made of the first name plus the localized count. A
     * single item takes the folder or file branch according to isFolder.
     */
    public final void updateCloudFiles(List<CloudMapFileVO> selectFiles, boolean isAll) {
        if (selectFiles.size() == 0) {
            titleView.setText("");
            // On a phone an empty selection leaves room for two rows; tablets keep one.
            columnCount = DeviceState.getInstance().isTabletFlag() ? 1 : 2;
            return;
        } else if (selectFiles.size() > 1) {
            operationAdapter.setMode(OperationAdapter.MODE_LIMIT, false, isAll, false);
            titleView.setText(selectFiles.get(0).getFileDisplayName() + AppController.getLocalizedString(R.string.tip_num_select, selectFiles.size()));
        } else if (selectFiles.get(0).isFolder()) {
            // Here a workId above zero hides the publish entry, and a fileId above zero adds
            // share. Example: workId 5, fileId 0 and isAll false give rename, copy, move, delete,
            // history unless cloudType is 2, and export.
            operationAdapter.applyMode(OperationAdapter.MODE_FILE, selectFiles.get(0).getWorkId() > 0, isAll, false, selectFiles.get(0).getFileId() > 0);
            titleView.setText(selectFiles.get(0).getFileDisplayName());
            columnCount = DeviceState.getInstance().isTabletFlag() ? 1 : 2;
            if(gridLayoutManager != null) {
                // Tablets use 7 or 8 columns depending on the device flag and phones use 4. Phones
                // also grow the sheet to two rows through columnCount.
                gridLayoutManager.setSpanCount(DeviceState.getInstance().isTabletFlag() ? (DeviceState.getInstance().isMindMasterGFlag() ? 7 : 8) : 4);
            }
        } else if (!selectFiles.get(0).isFolder()) {
            operationAdapter.setMode(OperationAdapter.MODE_FOLDER, false, isAll, false);
            titleView.setText(selectFiles.get(0).getFileDisplayName());
            if(gridLayoutManager != null) {
                gridLayoutManager.setSpanCount(4);
            }
        }
        // Reached only for a non-empty selection, and takes the icon from the first selected item.
        iconView.setImageResource(selectFiles.get(0).isFolder() ? R.drawable.vector_file_normal : R.drawable.vector_folder);
    }

    /**
     * Sets span 1 and the delete-only menu. Two or more entries show the first name followed by
     * the localized count, and a single entry shows its name alone; files use getName and folders
     * getFolderName. An empty list only blanks the title and keeps the previous menu and icon.
     */
    public final void updateWebFiles(List<WebFileData> webFileDataList, boolean isAll) {
        if(gridLayoutManager != null) {
            gridLayoutManager.setSpanCount( 1);
        }

        if (webFileDataList.size() == 0) {
            titleView.setText("");
        } else {
            operationAdapter.setMode(OperationAdapter.MODE_WEB_FILE, false, isAll, false);
            String titleStr = webFileDataList.size() > 1 ? AppController.getLocalizedString(R.string.tip_num_select, webFileDataList.size()) : "";
            titleView.setText((webFileDataList.get(0).isFile() ? webFileDataList.get(0).getName() : webFileDataList.get(0).getFolderName()) + titleStr);
            iconView.setImageResource(webFileDataList.get(0).isFile() ? R.drawable.vector_file_web : R.drawable.vector_folder);
        }
    }

    /**
     * Mode -1 matches no adapter mode and falls through to showAll, which lists the whole
     * catalogue. The null check covers calls made before setupRecyclerView has created the
     * adapter.
     */
    public void resetAdapterMode() {
        if(operationAdapter == null) {
            return;
        }
        operationAdapter.setMode(-1, false, false, false);
    }

    private void onSnapshotChanged(FileOpeViewModel.FileListState snapshot) {
        applySnapshot(snapshot);
    }

    /**
     * Ignores null, records the snapshot for replay and resets the height to one row. It then
     * dispatches on kind: 0 uses cloudFiles, 1 localFiles, 2 selectedFiles with the recycle menu,
     * and 3 the folder. Any other kind changes only the stored snapshot and the size.
     */
    public final void applySnapshot(FileOpeViewModel.FileListState snapshot) {
        if(snapshot == null) {
            return;
        }

        lastSnapshot = snapshot;
        columnCount = 1;

        if (snapshot.kind == 0) {
            updateCloudFiles(snapshot.cloudFiles, snapshot.isAll);
        } else if (snapshot.kind == 1) {
            if(gridLayoutManager != null) {
                gridLayoutManager.setSpanCount( 1);
            }
            // Local files get only the clear entry, with select-all in front when isAll is set, on
            // a single-column span.
            operationAdapter.setMode(OperationAdapter.MODE_CLEAR, false, snapshot.isAll, false);
            if (snapshot.localFiles.size() > 0) {
                titleView.setText(snapshot.localFiles.get(0).getFileDisplayName() + AppController.getLocalizedString(R.string.tip_num_select, snapshot.localFiles.size()));
                iconView.setImageResource(R.drawable.vector_file_normal);
            } else {
                titleView.setText("");
            }
        } else if (snapshot.kind == 2) {
            // Without a subscription, files deleted seven or more days ago mark the first operation as VIP-only
            boolean isBan = false;
            if(!VipLimitChecker.hasSubscription()) {
                // Stops at the first file whose deletion time is at least seven days before now. A
                // file deleted eight days ago sets isBan, and one deleted six days ago does not.
                // With a subscription the loop is skipped and isBan stays false.
                for (int index = 0; index < snapshot.selectedFiles.size(); index++) {
                    long mills = snapshot.selectedFiles.get(index).getDeleteAtMillis(AppController.getApplication().getLocale());
                    if (System.currentTimeMillis() - mills >= TimeUtils.daysToMillis(7)) {
                        isBan = true;
                        break;
                    }
                }
            }
            if(gridLayoutManager != null) {
                // Two columns fit recover and delete-forever; the third is for the select-all
                // entry that isAll puts in front.
                gridLayoutManager.setSpanCount(!snapshot.isAll ? 2 : 3);
            }
            // isBan becomes the adapter's vipOnFirst, so the badge and the upgrade click land on
            // whatever entry sits at position 0.
            operationAdapter.setMode(OperationAdapter.MODE_RECYCLE, false, snapshot.isAll, isBan);
            if (snapshot.selectedFiles.size() > 0) {
                titleView.setText(snapshot.selectedFiles.get(0).getFileDisplayName() + AppController.getLocalizedString(R.string.tip_num_select, snapshot.selectedFiles.size()));
                iconView.setImageResource(snapshot.selectedFiles.get(0).isFolder() ? R.drawable.vector_file_normal : R.drawable.vector_folder);
            } else {
                titleView.setText("");
            }
        } else if (snapshot.kind == 3) {
            // A folder whose name ends in -src gets only the preview entry on one column, while
            // others get preview, share and cancel share on three. A null folder counts as not
            // -src and gets an empty title.
            boolean isSrc = snapshot.folder != null && snapshot.folder.name.endsWith("-src");
            String title = snapshot.folder != null ? snapshot.folder.getTitle() : "";
            if(gridLayoutManager != null) {
                gridLayoutManager.setSpanCount(!isSrc ? 3 : 1);
            }
            operationAdapter.setMode(!isSrc ? OperationAdapter.MODE_PREVIEW_CARD : OperationAdapter.MODE_CLOUD_DETAIL, false, snapshot.isAll, false);
            titleView.setText(title);
            iconView.setImageResource(R.drawable.vector_file_normal);
        }
        // Runs after the branches so the height reflects any columnCount that updateCloudFiles
        // changed.
        updateLayoutSize(getResources().getConfiguration());
    }


    /**
     * Width is the screen width in pixels, screenWidthDp times density, less the 96 dimension on
     * tablets. Height is the 70 dimension plus columnCount times the 80 dimension. Example: 600 dp
     * at density 2 on a phone gives 1200 px. Layout params are created here when the root view has
     * none yet.
     */
    public final void updateLayoutSize(Configuration newConfig) {
        int leftWidth = 0;
        if (DeviceState.getInstance().isTabletFlag()) {
            Resources resource = getResources();
            leftWidth = (int) resource.getDimension(R.dimen.width_size_default_96);
        }
        int width = (int) (newConfig.screenWidthDp * DensityUtils.getDensity(getContext()) - leftWidth);

        int height = (int) ((int) getResources().getDimension(R.dimen.width_size_default_70) + getResources().getDimension(R.dimen.width_size_default_80) * columnCount);
        ViewGroup.LayoutParams layoutParams = binding.rootLayout.getLayoutParams();
        if(layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        binding.rootLayout.setLayoutParams(layoutParams);
    }

    /**
     * Portrait and landscape each have their own container, and only the one for the current
     * orientation is shown. The title, icon and list fields are pointed at its views so later
     * updates reach the visible copy.
     */
    public final void bindViews() {
        boolean isPortrait = AppController.getApplication().isPortrait();
        binding.constraintPortrait.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        binding.constraintLandscape.setVisibility(isPortrait ? View.GONE : View.VISIBLE);

        titleView =AppController.getApplication().isPortrait() ? binding.tvSelectFirstFileTitlePortrait : binding.tvSelectFirstFileTitle;
        iconView =AppController.getApplication().isPortrait() ? binding.ivSelectIconPortrait : binding.ivSelectIcon;
        recyclerView =AppController.getApplication().isPortrait() ? binding.recyclerOpeListPortrait : binding.recyclerOpeList;
    }

    public void setMultiSelect(boolean multi) {

    }
}
