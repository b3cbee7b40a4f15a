/*
 * Hosts the cloud file list of the publish flow and wires CloudFileAdapter2 to a PublishViewModel
 * owned by the parent fragment, so parent and list share one state. Row taps come back through
 * selectFile, which remembers the choice and asks the model to update for expandable entries.
 * Loaded lists arrive through the publish task state and are merged into the adapter by
 * onFileListChanged. When a success state arrives, the remembered file is loaded if it is a
 * pickable entry; otherwise a toast asks for a selection. An empty list offers to create a cloud
 * file, which publishFile does off the main thread after a login check.
 */
package app.publish.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;

import account.password.ui.UserSession;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics3.LoginHelper;
import app.cloud.file.CloudFileResult;
import app.common.ToastUtils;
import app.convert.dialog.TemplateManager;
import app.executor.ThreadPools;
import app.ui.binding.PublishFileListFragmentBinding;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;

public class CloudFileFragment extends BaseFragment2 {
    private PublishFileListFragmentBinding binding;
    private PublishViewModel viewModel;
    private CloudFileAdapter2.OnFileClickListener itemClickListener;
    CloudFileAdapter2 adapter;
    /**
     * Last file chosen in the list; checked when the success state arrives and cleared when the
     * page count is nonzero.
     */
    CloudMapFileVO selectedFile = null;

    /**
     * Null ends the wait without a choice; expandable entries (isFolder() false) go to updateFile,
     * while pickable ones are only remembered.
     */
    private void selectFile(CloudMapFileVO file) {
        selectedFile = file;
        if(file == null){
            viewModel.hideLoading();
            return ;
        }

        if(!file.isFolder()) {
            viewModel.updateFile(file);
        }
    }

    private void publishFile(){
        // 未登录，不允许创建
        if(!UserSession.getInstance().isLoggedIn()){
            Analytics.trackEventNameOnly("S_Click_Signin");
            // The host activity must be an EDBaseActivity, whose resultLauncher receives the login
            // result.
            LoginHelper.oneKeyLoginFromActivity(requireActivity(), ((EDBaseActivity)requireActivity()).resultLauncher);
            return ;
        }
        // Creation runs on a pool thread. A null result means nothing was created and nothing
        // opens. Opening and the refresh run on the main thread, and only while the fragment is
        // still attached.
        Runnable job = new Runnable() {
            @Override
            public void run() {
                // The DeviceState flag picks level 1 or 0 for the new file.
                int beautyLevel = DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0;
                // The new file is created under the model's current file.
                CloudMapFileVO fileVO = TemplateManager.getInstance().createCloudFile(viewModel.getCurrentFile().getFileId(), beautyLevel);
                if (fileVO == null){
                    return ;
                }

                runOnUiThread(() -> {
                    if (!isAdded()) return;
                    Intent intent = ShowContainerActivity.getNewFileIntent(requireContext(), fileVO);
                    requireActivity().startActivity(intent);
                    viewModel.triggerRefreshEvent();
                });
            }
        };
        ThreadPools.submit(job);
    }

    private void onFileListChanged(CloudFileResult result) {
        viewModel.hideLoading();
        // An empty result has no parent id, so it takes the folderId 0 path, which empties the
        // list; the next check then holds for every empty result and the guide dialog opens.
        adapter.insertChildren(result.getItems().size() == 0 ? 0 : result.getItems().get(0).getParentId(), result.getItems());
        if(result.getItems().size() == 0 && adapter.getItemCount() == 0){
            PasswordDialog publishGuideFragment = PasswordDialog.newInstance(2);
            // Select-only modes get the no-file-to-select title and all other modes invite
            // creating one; confirming runs publishFile in either case.
            publishGuideFragment.setTitleText(AppController.getLocalizedString(viewModel.getPublishMode()
                    != PublishMode.SELECT_ONLY && viewModel.getPublishMode() != PublishMode.SELECT_ONLY_ALT ? R.string.tip_tip_publish_to_create
                    : R.string.tip_no_file_to_select));
            publishGuideFragment.setConfirmText(AppController.getLocalizedString(R.string.tip_create));
            publishGuideFragment.setCancelText(AppController.getLocalizedString(R.string.cancel));
            publishGuideFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    publishFile();
                }
            });
            publishGuideFragment.show(getChildFragmentManager(), "tipDetermineFragment");
        }

    }

    @Override
    public void initData() {
        // viewModel stays null when there is no parent fragment, and then no observers are
        // attached.
        if(viewModel == null){
            return ;
        }
        // 选中文件
        viewModel.getSuccessStateLive().observe(getViewLifecycleOwner(), isSuccess -> {
            // Events that arrive while the fragment is not resumed are dropped.
            if (!isResumed()) return;
            // Only a remembered pickable entry (isFolder() true) is loaded; anything else ends
            // loading with a prompt.
            if (selectedFile == null || !selectedFile.isFolder()) {
                viewModel.hideLoading();
                ToastUtils.showToast(requireContext(), requireContext().getString(R.string.tip_tip_select_file_to_publish), false);
                return;
            }
            viewModel.loadMindFileAsync(selectedFile);
        });
        viewModel.getPageCountLive().observe(getViewLifecycleOwner(), pageCount -> {
            // A zero page count sends a null update; any other count forgets the chosen file.
            if (pageCount == 0) {
                viewModel.updateFile(null);
            } else{
                selectedFile = null;
            }
        });
        viewModel.getPublishTaskState().observe(getViewLifecycleOwner(), result -> onFileListChanged(result));
    }

    @Override
    public void initPresenter() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return;
        }

        // Scoped to the parent fragment, so the same PublishViewModel instance is shared with it
        // and its other children.
        viewModel = new ViewModelProvider(parent).get(PublishViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PublishFileListFragmentBinding.inflate(inflater, container, false);

        // Every row callback is routed into selectFile.
        itemClickListener = new CloudFileAdapter2.OnFileClickListener() {
            @Override
            public void onItemClick(CloudMapFileVO file) {
                selectFile(file);
            }
        };
        adapter = new CloudFileAdapter2(itemClickListener);
        binding.publishList.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.publishList.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the list highlight when the fragment stops; selectedFile is left as it was.
        adapter.setSelected(-1);
    }
}
