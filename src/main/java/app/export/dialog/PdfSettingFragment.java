/*
 * Shows the export panel as a fragment by delegating each lifecycle step to an
 * ExportPanelController whose navigation goes to the ExportCallback. initPresenter builds the
 * controller's view models, onCreateView inflates the panel, and initData binds LiveData to the
 * view lifecycle. onResume passes the permission checker again.
 */
package app.export.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseFragment2;

public class PdfSettingFragment extends BaseFragment2 implements DialogInterface.OnDismissListener {

    public ExportCallback callback;
    public void setCallback(ExportCallback callback) {
        this.callback = callback;
        // The controller holds its own callback reference for loading and result tips, so both are
        // set here.
        controller.setCallback(callback);
    }

    /**
     * Back and close do nothing until setCallback supplies a callback.
     */
    public final ExportPanelController controller = new ExportPanelController(this) {
        @Override public void showFormats() {
            if (PdfSettingFragment.this.callback!=null)PdfSettingFragment.this.callback.showExportFormats();
        }

        @Override public void dismissPanel() {
            if (PdfSettingFragment.this.callback!=null)PdfSettingFragment.this.callback.dismissDialog();
        }
    };

    @Override
    public void initData() {
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        controller.bindLiveData(getViewLifecycleOwner());
    }

    @Override
    public void initPresenter() {
        controller.initViewModels(requireActivity(),permissionChecker);
    }

    @Nullable
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       return controller.createView( inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        controller.onDismissed();
    }

    @Override public void onResume() {
        super.onResume();
        controller.onResumed(permissionChecker);
    }

    @Override public void onStart() {
        // Sets the background of the container the panel was added to; the root view has a parent
        // only once attached.
        super.onStart();
        ((View)controller.getRootView().getParent()).setBackgroundResource(R.color.alpha);
    }
}
