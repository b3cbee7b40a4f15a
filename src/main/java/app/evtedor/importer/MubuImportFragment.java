/*
 * Confirmation dialog, built by newInstance, that submits a Mubu import from a MubuLinkData link
 * and password through a MubuImportPresenter created with this fragment as its view. It shares the
 * ImportView callbacks with MubuImportDialog. A password prompt resubmits the link, and a finished
 * import posts the path to the activity view model and closes the dialog.
 */
package app.evtedor.importer;

import android.os.Bundle;

import com.melnoro.mindmasterg.R;

import app.analytics.Analytics;
import app.analytics3.AppController;
import app.home.tabs.ActivityViewModel;
import app.ui.dialog.PasswordDialog;
import app.ui.dialog.TipInputDialog;

import androidx.lifecycle.ViewModelProvider;

public class MubuImportFragment extends PasswordDialog implements ImportView {

    public ActivityViewModel activityViewModel;
    /**
     * Created at field initialisation, so it already exists when newInstance wires the confirm
     * action.
     */
    public ImportSubmitListener submitListener = new MubuImportPresenter(this);

    public MubuImportFragment() {
        super();
    }

    public static MubuImportFragment newInstance(MubuLinkData mubuLinkData) {
        MubuImportFragment importMubuCheckedFragment = new MubuImportFragment();
        importMubuCheckedFragment.setTitleText(AppController.getLocalizedString(R.string.tip_import_mubu_cb_checked));
        importMubuCheckedFragment.setConfirmText(AppController.getLocalizedString(R.string.tip_import_mubu_try));
        importMubuCheckedFragment.setCancelText(AppController.getLocalizedString(R.string.cancel));
        // Runs on every confirm tap, and the analytics event is tracked even when no listener is
        // set.
        importMubuCheckedFragment.setConfirmListener(() -> {
            if (importMubuCheckedFragment.submitListener != null)
                importMubuCheckedFragment.submitListener.submit(mubuLinkData.getShareLink(), mubuLinkData.getPassword());

            Analytics.trackEventPairNoContext("S_Import", "S_Import_Type", "Mubucopy");
        });
        // The dialog stays open after confirm, so importLink is what closes it.
        importMubuCheckedFragment.setDismissOnConfirm(false);
        Bundle arguments = new Bundle();
        arguments.putInt("type", 2);
        importMubuCheckedFragment.setArguments(arguments);
        return importMubuCheckedFragment;
    }

    @Override
    public void initArguments() {
        super.initArguments();
        // Activity-scoped, so the title event reaches observers elsewhere in the activity.
        activityViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
    }

    @Override
    public void askPassword(String sharedLink) {
        TipInputDialog inputDialog = new TipInputDialog();
        inputDialog.setTitle(getString(R.string.tip_import_mubu_pwd_title));
        inputDialog.setHint(getString(R.string.tip_inter_decrypt_pwd));
        inputDialog.setText("");
        inputDialog.setCallback(password -> submitPassword(sharedLink, password));
        inputDialog.show(requireActivity().getSupportFragmentManager(), "MubuPwdInputDialog");
    }

    private void submitPassword(String sharedLink, String password) {
        submitListener.submit(sharedLink, password);
    }

    @Override
    public void importLink(String path) {
        activityViewModel.cardState.getTitleEvent().postValue(path);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
