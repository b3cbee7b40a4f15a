/*
 * Shows the publish panel as a full-width bottom sheet and hands its content and logic to a
 * PublishPanel built here with layout, background and text-done hooks. show goes ahead only when
 * the panel's guard is acquired, and onDismiss releases it, so the two must stay paired. The
 * arguments carry a publish type; unless it is WITHOUT_ERROR_RECORD, three error-file preferences
 * are read in initView and written back on dismiss. A dismiss event from the panel, routes from
 * its error stream and the sheet's slide events all feed back into the dialog.
 */
package app.publish.cloud;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.ai.route.AiRouter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment;
import app.flutter.bridge.FlutterHelper;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

/***
 *  发布文件相关的面板
 */
public class PublishWorkDialog extends BaseFragment implements DialogInterface.OnDismissListener {
    /**
     * Captured in onAttach and used by applyLayout to size the panel container.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Set from the arguments in initView, or DEFAULT when there are none.
     */
    int publishType;
    // 显示错误文件
    private int errorCloudType;
    private int errorLastId;
    private int errorNextId;

    private BottomSheetBehavior<View> behavior;
    private BottomSheetBehavior.BottomSheetCallback sheetCallback;

    /**
     * Any value emitted to this observer dismisses the dialog.
     */
    private final androidx.lifecycle.Observer<Boolean> dismissListener = new androidx.lifecycle.Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            dismiss();
        }
    };

    /**
     * Created together with the fragment, so setFile and setCallback work before show, as the
     * static show relies on.
     */
    private final PublishPanel presenter = new PublishPanel(dismissListener) {
        @Override
        public int getLayoutHeight() {
            return screenWidth;
        }

        @Override
        public void applyLayout(ViewGroup container, ViewGroup picker) {
            // Sizes the container to the full screen width and to the screen height minus
            // width_size_default_16, creating params when the view has none.
            ViewGroup.LayoutParams params = container.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(screenWidth, (int) (screenHeight - PublishWorkDialog.this.getResources().getDimension(R.dimen.width_size_default_16)));
            } else {
                params.width = screenWidth;
                params.height = (int) (screenHeight - PublishWorkDialog.this.getResources().getDimension(R.dimen.width_size_default_16));
            }
            container.setLayoutParams(params);
            picker.setBackgroundResource(R.drawable.bg_bottom_sheet_alpha);
        }

        @Override
        public int getBackgroundRes(boolean isDark) {
            return isDark ? R.drawable.bg_publish_bottom_sheet_dark : R.drawable.bg_bottom_sheet;
        }

        @Override
        public void onTextDone() {
            // Runs only while attached to an activity.
            if (getActivity() != null) {
                AiRouter.showRechargeDot(getActivity().getSupportFragmentManager(), 108);
            }
        }
    };

    public static PublishWorkDialog newInstance(int arg) {
        Bundle bundle = new Bundle();
        // initView reads this key back.
        bundle.putInt("publishType", arg);
        PublishWorkDialog fragment = new PublishWorkDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void show(FragmentManager manager, int publishType) {
        PublishWorkDialog dialog = newInstance(publishType);
        // On confirm, a type 0 PasswordDialog with the decrypt-file tip is shown on the same
        // manager and this dialog closes.
        dialog.setCallback(new ActionCallback() {
            @Override
            public void onConfirm() {
                PasswordDialog publishDetermineFragment = PasswordDialog.newInstance(0);
                publishDetermineFragment.setTitleText(AppController.getLocalizedString(R.string.tip_publish_when_decrypt_file));
                publishDetermineFragment.setConfirmText(AppController.getLocalizedString(R.string.confirm));
                publishDetermineFragment.show(manager, "tipDetermineFragment");
                dialog.dismiss();
            }
        });

        // Goes through the overridden show, so nothing appears when the guard is not acquired.
        dialog.show(manager, "PublishWorkDialog");
    }

    @Override
    public void initView() {
        publishType = PublishMode.DEFAULT;
        if (getArguments() != null) {
            publishType = getArguments().getInt("publishType");
        }
        // Error-file preferences are skipped for WITHOUT_ERROR_RECORD, both here and on dismiss.
        if (publishType != PublishMode.WITHOUT_ERROR_RECORD) {
            errorCloudType = (int) PrefsUtils.getDefaultValue(requireContext(), "show_error_file_cloud_type", -1);
            errorLastId = (int) PrefsUtils.getDefaultValue(requireContext(), "show_error_file_last_id", -1);
            errorNextId = (int) PrefsUtils.getDefaultValue(requireContext(), "show_error_file_next_id", -1);
        }
        // The panel's observers follow the view lifecycle.
        presenter.observeData(getViewLifecycleOwner());
    }

    public void setFile(CloudMapFileVO file) {
        presenter.setSelectedFile(file);
    }

    public void setCallback(ActionCallback callback) {
        presenter.setCallback(callback);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Read on attach so the sizes are set before the view is built.
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The panel is set up and its errorLive observer attached before super.onCreate; that
        // observer follows the fragment lifecycle, not the view's.
        presenter.init(requireActivity(), this, getArguments());

        presenter.viewModel.errorLive.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String route) {
                // Tablets route inside the app through AiRouter; other devices open the route
                // through FlutterHelper.
                if (DeviceState.getInstance().isTabletFlag()) {
                    AiRouter.routeAiPath(getActivity(), route);
                } else {
                    FlutterHelper.openRoute(getContext(), route);
                }
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return presenter.createView(inflater, parent, state, this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Writes the three values back under the same keys initView read.
        if (publishType != PublishMode.WITHOUT_ERROR_RECORD) {
            PrefsUtils.putDefaultValue(requireContext(), "show_error_file_cloud_type", errorCloudType);
            PrefsUtils.putDefaultValue(requireContext(), "show_error_file_last_id", errorLastId);
            PrefsUtils.putDefaultValue(requireContext(), "show_error_file_next_id", errorNextId);
        }
        super.onDismiss(dialog);
        // Released after dismissal, pairing with acquireGuard in show.
        presenter.releaseGuard();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The sheet behavior comes from the parent of the panel's root view; with no parent, a
        // behavior kept from an earlier start is reused.
        ViewGroup parent = (ViewGroup) (presenter.getRootView().getParent());
        if (parent != null) {
            parent.setBackgroundResource(android.R.color.transparent);
            behavior = BottomSheetBehavior.from(parent);
        }
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
            // onStart can run more than once, so the earlier callback is removed before a new one
            // is added, leaving one registered.
            if (sheetCallback != null) {
                behavior.removeBottomSheetCallback(sheetCallback);
            }
            sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // Any drag of the sheet resets the panel's step.
                    presenter.resetStep();
                }

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                }
            };
            behavior.addBottomSheetCallback(sheetCallback);
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Routes dismissal through this fragment's onDismiss, which saves the preferences and
            // releases the guard.
            getDialog().setOnDismissListener(this);
            Window window = getDialog().getWindow();
            // Clears the window and sheet backgrounds so only the panel's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // When the guard is not acquired the dialog is not shown and the caller is not told.
        if(presenter.acquireGuard()){
            super.show(manager, tag);
        }
    }
}
