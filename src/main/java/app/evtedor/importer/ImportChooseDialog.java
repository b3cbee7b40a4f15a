/*
 * Bottom sheet offering two import routes. The local-file button fires the activity-scoped trigger
 * event, and the other button opens MubuImportDialog; either tap then closes this sheet.
 */
package app.evtedor.importer;

import android.view.View;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseBottomSheetDialog;
import app.home.tabs.ActivityViewModel;

import androidx.lifecycle.ViewModelProvider;

/**
 * 选择导入方式的底部弹窗
 */
public class ImportChooseDialog extends BaseBottomSheetDialog {
    public View localFileButton;
    public View mubuFileButton;
    public ActivityViewModel viewModel;

    public ImportChooseDialog() {
    }

    @Override
    public void initData() {
        super.initData();
        // Taken from the activity's ViewModelProvider, so it is the same instance other screens of
        // that activity observe.
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);

    }

    @Override
    public void initListeners() {
        super.initListeners();
        localFileButton = rootView.findViewById(R.id.ll_import_local_file);
        mubuFileButton = rootView.findViewById(R.id.ll_import_mubu_file);

        localFileButton.setOnClickListener(this);
        mubuFileButton.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_import_choose;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == localFileButton) {
            viewModel.cardState.getTriggerEvent().setValue(true);
        } else if (v == mubuFileButton) {
            MubuImportDialog mubuImportDialog = new MubuImportDialog();
            mubuImportDialog.show(requireActivity().getSupportFragmentManager(), "MubuImportDialogFragment");
        }
        // Runs after every click handled here, including clicks that match neither button.
        dismiss();
    }

}
