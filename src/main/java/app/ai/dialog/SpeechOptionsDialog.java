/*
 * Dialog that hosts CreateOptionsDialog as a child fragment and closes itself on request. onCreate
 * reads type and dimAmount from the arguments and, on phones, applies the bottom-sheet style.
 * onCreateDialog then dims and bottom-anchors the window on phones only. initArguments fetches the
 * activity-scoped DismissViewModel that initListeners observes, and initData places the options
 * fragment, wiring its close callback to this dialog's dismiss.
 */
package app.ai.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melnoro.mindmasterg.R;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.BaseDialogFragment;
import app.util.DeviceState;
import com.gyf.immersionbar.ImmersionBar;

public class SpeechOptionsDialog extends BaseDialogFragment {
    public DismissViewModel viewModel;
    public int dialogType;
    public float dimAmount;
    public CreateOptionsDialog optionsFragment;

    public static SpeechOptionsDialog newInstance(int type, float dimAmount) {
        SpeechOptionsDialog dialog = new SpeechOptionsDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putFloat("dimAmount", dimAmount);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getDialogWidth() {
        return getMaxDialogWidth();
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        ImmersionBar helper = ImmersionBar.with(this);
        helper.navigationBarColor(R.color.fill_color_ffffff);
        helper.init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_shadow_container;
    }

    @Override
    public void initListeners() {
        // Any emission dismisses the dialog, whatever its value; viewModel must already be set by
        // initArguments.
        viewModel.dismissEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismiss();
            }
        });
    }

    @Override
    public void initArguments() {
        // Scoped to the activity, so this is the same instance that CreateOptionsDialog obtains
        // and emits on.
        viewModel = new ViewModelProvider(requireActivity()).get(DismissViewModel.class);
    }

    @Override
    public void initData() {
        super.initData();
        showOptionsFragment();
        ImmersionBar helper = ImmersionBar.with(this);
        helper.transparentStatusBar();
        helper.statusBarDarkFont(true);
        helper.init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        dialogType = 0;
        if (getArguments() != null && getArguments().containsKey("type")) {
            dialogType = getArguments().getInt("type");
        }

        this.dimAmount = 0;
        if (getArguments() != null && getArguments().containsKey("dimAmount")) {
            this.dimAmount = getArguments().getFloat("dimAmount");
        }

        String url = "";
        if (getArguments() != null && getArguments().containsKey("imgUrl")) {
            url = getArguments().getString("imgUrl");
        }

        String title = "";
        if (getArguments() != null && getArguments().containsKey("title")) {
            title = getArguments().getString("title");
        }

        // The arguments are read before super.onCreate, and setStyle follows it on phones; the
        // style is set here so it is in place before onCreateDialog builds the dialog.
        super.onCreate(savedInstanceState);
        if (!DeviceState.getInstance().isTabletFlag())
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Dimming and bottom gravity apply on phones only; tablets keep the default placement.
        if (!DeviceState.getInstance().isTabletFlag()) {
            window.setDimAmount(dimAmount);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        return dialog;
    }

    public final void showOptionsFragment() {
        // Created once and reused on later calls. setArguments replaces the bundle from
        // newInstance with this dialog's own, which carries type under the same key.
        if(optionsFragment == null) {
            optionsFragment = CreateOptionsDialog.newInstance(dialogType);
            optionsFragment.setArguments(getArguments());
            // Makes the close icon in the options list dismiss this dialog.
            optionsFragment.setCallback(this::dismiss);
        }

        FragmentTransaction manager = getChildFragmentManager().beginTransaction();
        manager.replace(R.id.fl_content, optionsFragment, "SpeechOptionsFragment");
        manager.addToBackStack("SpeechOptionsFragment");
        // commitAllowingStateLoss avoids an exception when state has already been saved, at the
        // risk of the transaction being lost on restore.
        manager.commitAllowingStateLoss();
    }
}
