/*
 * Lists cloud files for publishing in a RecyclerView and reacts to a PublishViewModel shared with
 * the parent fragment. Tapping a row records the choice in selectedFile, pushes whether it is a
 * folder into flagLive, and sends plain files to updateFile. A success signal reloads the selected
 * folder or asks the user to pick one, while page-count changes reset the selection. Task results
 * are sorted and shown, and an empty result offers to create a new file. Creating one needs a
 * logged-in user; it then runs on a worker thread, opens the file and triggers a refresh back on
 * the UI thread. initData assumes initPresenter has already set viewModel.
 */
package app.publish.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics3.LoginHelper;
import app.cloud.file.CloudFileResult;
import app.cloud.file.FileSortHelper;
import app.convert.dialog.TemplateManager;
import app.executor.ThreadPools;
import app.common.ToastUtils;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.TimeUtils;
import account.password.ui.UserSession;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

public class PublishFileListFragment extends BaseFragment2 {

    public RecyclerView recyclerView;
    /**
     * The adapter holds this same list instance; the publish-task observer clears and refills it
     * in place.
     */
    public final List<MapFile> fileList = new ArrayList<>();
    public CloudFileAdapter adapter;
    /**
     * The last row tapped, kept so the success observer can decide whether to reload it; cleared
     * whenever the page count is non-zero.
     */
    public CloudMapFileVO selectedFile = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_file_list, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the adapter's highlighted row whenever the fragment stops; this relies on
        // onViewCreated having already created the adapter.
        adapter.setSelectedPosition(-1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_publish_list);
        adapter = new CloudFileAdapter(fileList, itemListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
    }

    public PublishViewModel viewModel;
    @Override
    public void initPresenter() {
        Fragment parent = getParentFragment();
        // Scoping to the parent gives this fragment and any siblings under the same parent one
        // shared view model; with no parent it is scoped to this fragment alone.
        viewModel = new ViewModelProvider(parent == null ? this : parent).get(PublishViewModel.class);
    }

    public final CloudFileAdapter.FileClickListener itemListener = new CloudFileAdapter.FileClickListener() {
        @Override
        public void onFileClick(CloudMapFileVO file) {
            updateSelection(file);
        }
    };

    @Override
    public void initData() {
        viewModel.getSuccessStateLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only a resumed fragment acts on the signal, so a value delivered while paused is
                // dropped.
                if (!isResumed()) return;
                // Reloading needs a folder; with a plain file or nothing selected the loading
                // indicator is hidden and a toast asks for a selection.
                if (selectedFile == null || !selectedFile.isFolder()) {
                    viewModel.hideLoading();
                    ToastUtils.showToast(requireContext(), requireContext().getString(R.string.tip_tip_select_file_to_publish), false);
                } else {
                    // 刷新加载
                    viewModel.loadMindFileAsync(selectedFile);
                }
            }
        });

        viewModel.getPageCountLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A count of 0 clears the view model's file with updateFile(null); any other count
                // drops only the local selection.
                if (integer == 0) {
                    viewModel.updateFile(null);
                } else {
                    selectedFile = null;
                }
            }
        });

        viewModel.getPublishTaskState().observe(getViewLifecycleOwner(), new Observer<CloudFileResult>() {
            @Override
            public void onChanged(CloudFileResult cloudFileResult) {
                viewModel.hideLoading();
                fileList.clear();
                // Items are sorted in place, then copied into fileList so the adapter sees the new
                // order.
                FileSortHelper.sortFiles(cloudFileResult.getItems());
                fileList.addAll(cloudFileResult.getItems());
                adapter.updateItems(fileList);
                if (fileList.size() == 0) {
                    PasswordDialog dialog = PasswordDialog.newInstance(2);
                    // Modes A and B use the tip_no_file_to_select title; every other mode uses
                    // tip_tip_publish_to_create; confirming goes on to create a file.
                    dialog.setTitleText(AppController.getLocalizedString((viewModel.getPublishMode() != PublishMode.PUBLISH_MODE_A && viewModel.getPublishMode() != PublishMode.PUBLISH_MODE_B) ?
                            R.string.tip_tip_publish_to_create
                            : R.string.tip_no_file_to_select));
                    dialog.setConfirmText(AppController.getLocalizedString(R.string.tip_create));
                    dialog.setCancelText(AppController.getLocalizedString(R.string.cancel));
                    dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            openMapFile();
                        }
                    });
                    dialog.show(getChildFragmentManager(), "tipDetermineFragment");
                }
            }
        });
    }

    public final void openMapFile() {
        // The context is captured here on the main thread because the worker below uses it to
        // start the activity.
        final Context context = recyclerView.getContext();
        if (!UserSession.getInstance().isLoggedIn()) {
            Analytics.trackEventNameOnly("S_Click_Signin");
            // Logged-out users are sent to one-key login through the host activity's
            // resultLauncher, which requires the host to be an EDBaseActivity.
            LoginHelper.oneKeyLoginFromActivity((FragmentActivity) recyclerView.getContext(), ((EDBaseActivity)requireActivity()).resultLauncher);
            return;
        }
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                // 1. 创建文件
                int type = DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0;
                // Type is 1 when the device flag is set, otherwise 0; the file is created from the
                // current file's id, and a null result ends the task without opening anything.
                CloudMapFileVO file = TemplateManager.getInstance().createCloudFile(viewModel.getCurrentFile().getFileId(), type);
                if (file == null) {
                    return;
                }
                // 2. 打开文件
                Intent intent = ShowContainerActivity.getNewFileIntent(context, file);
                context.startActivity(intent);
                // The view model's events are set on the main thread.
                runOnUiThread(() -> viewModel.triggerRefreshEvent());
            }
        });
    }


    public final void updateSelection(CloudMapFileVO file) {
        // 检查双击问题
        if (TimeUtils.isFastDoubleClick()) return;
        // The double-click check above drops rapid repeat taps before any of this state changes;
        // flagLive becomes true only for a non-null folder.
        selectedFile = file;
        viewModel.flagLive.setValue(file != null && file.isFolder());
        if (file == null) {
            viewModel.hideLoading();
            return;
        }
        // 更新数据
        if (!file.isFolder()) {
            // Folders are only recorded as selected; they are loaded later, when the success
            // signal arrives.
            viewModel.updateFile(file);
        }
    }
}
