/*
 * Hosts a Flutter UI inside a fragment activity and acts as the native host that the Flutter
 * method channel calls back into. configureFlutterEngine binds the engine and attaches this
 * activity as host. onDetachedFromWindow detaches it again, and onDestroy pops the Flutter route
 * and destroys the binding. The host callbacks drive a progress dialog, progress and title
 * display, and finishing the screen. A lifecycle-bound bus channel opens AI tool dialogs, and
 * every task description set on the activity is replaced with the app's own label and icon.
 */
package com.melnoro.mindmaster.view.flutter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmasterg.R;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;

import app.core.main.base.view.ViewHelper;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.flutter.bridge.FlutterEngineBinding;
import app.flutter.bridge.FlutterHelper;
import app.flutter.bridge.FlutterHost;
import app.flutter.bridge.FlutterHostFragment;
import ai.chat.ui.AiChatViewModel;
import ai.chat.ui.AiToolDialog;
import app.ui.dialog.ProgressDialogFragment;
import app.util.DeviceState;
import app.util.TextUtil;
import app.livedata.LiveDataBus;
import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

public class EDFlutterActivity extends FlutterFragmentActivity implements FlutterHost {

    /**
     * Set in configureFlutterEngine and cleared in onDestroy, so it is null before the engine is
     * configured and after destruction; both users null-check it.
     */
    public FlutterEngineBinding flutterManager;

    /**
     * Holds the latest progress dialog so showMessage can dismiss it before showing a new one and
     * refresh can close it.
     */
    public ProgressDialogFragment progressDialog;

    /**
     * The label comes from the global or phone app name depending on the device flag, and the icon
     * is the HD variant on foldable tablets. From API 28 (P) TaskDescription takes a resource id;
     * older releases need the icon decoded into a Bitmap.
     */
    public final ActivityManager.TaskDescription createTaskDescription() {
        String labelStr;

        if (DeviceState.getInstance().isMindMasterGFlag()) {
            labelStr = getString(R.string.ed_app_name_global);
        } else {
            labelStr = getString(R.string.ed_app_name_phone);
        }

        int iconId;
        if (DeviceState.getInstance().isFoldableTablet()) {
            iconId = R.mipmap.ic_mindmaster_hd;
        } else {
            iconId = R.mipmap.ic_mindmaster;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new ActivityManager.TaskDescription(labelStr, iconId);
        } else {
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), iconId);
            return new ActivityManager.TaskDescription(labelStr, icon);
        }

    }

    public final void observeAiRoutePath() {
        AiChatViewModel viewModel = new ViewModelProvider(this).get(AiChatViewModel.class);
        // The observer is bound to this activity's lifecycle, so paths posted on this channel only
        // open dialogs while the activity is active, and each delivered path opens a new dialog.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_ai_route_path_flutter_activity", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String path) {
                AiToolDialog dialog;
                // A numeric path selects the dialog by type, anything else by route
                if (TextUtil.isNumeric(path)) {
                    dialog = AiToolDialog.newInstanceByType(TextUtil.parseIntSafe(path));
                } else {
                    dialog = AiToolDialog.newInstanceByRoute(path);
                }
                dialog.show(getSupportFragmentManager(), "generatedTextDialog");
            }
        });
    }


    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The superclass runs first, then the binding for this engine is fetched and this activity
        // is attached as the host that Flutter calls are routed to.
        super.configureFlutterEngine(flutterEngine);
        flutterManager = FlutterEngineBinding.getBinding(flutterEngine);
        flutterManager.getMethodChannel().attachHost(this);

        // The accessibility channel may be null; when present, Flutter is told that Android
        // accessibility is off.
        if (flutterEngine.getAccessibilityChannel() != null) {
            flutterEngine.getAccessibilityChannel().onAndroidAccessibilityDisabled();
        }
    }


    @Override
    public void showMessage(String message) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialogFragment.newInstance(message);
            // The tag includes the current time, so each dialog gets its own tag.
            progressDialog.show(getSupportFragmentManager(), "ProgressDialogFragment" + System.currentTimeMillis());
        } catch (Exception e) {
            // Any exception while dismissing or showing is reported together with the message
            // instead of propagating.
            AnalyticsReporter.reportBusinessException("Flutter show loading exception", "show loading " + message + "=" + e.getMessage());
        }
    }

    @Override
    public void showProgress(int progress) {
        ViewHelper.showProgress(this, progress);
    }

    @Override
    public void showTitle(String label) {
        ViewHelper.showTitle(this, label);
    }

    @Override
    public void clearView() {
        ViewHelper.clearView(this);
    }


    @Override
    public void commit() {
        // Flutter's commit ends this screen.
        finish();
    }

    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        return super.provideFlutterEngine(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the engine for this route is in place when the Flutter
        // embedding is set up.
        FlutterHelper.ensureEngineForRoute("defalut_engine", getIntent());
        super.onCreate(savedInstanceState);

        // Registered with the application here and removed again in onDestroy.
        AppController.getApplication().addActivity(this);
        observeAiRoutePath();

        ImmersionBar presenter = ImmersionBar.with(this);
        presenter.transparentStatusBar();
        presenter.statusBarDarkFont(true);
        presenter.navigationBarColor(R.color.fill_color_ffffff);
        presenter.navigationBarDarkIcon(true);
        presenter.init();

        // Tablets are locked to landscape, every other device to portrait.
        setRequestedOrientation(DeviceState.getInstance().isTabletFlag() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void onDestroy() {
        if (flutterManager != null) {
            if (flutterManager.getNavigationChannel() != null) {
                // The route is popped before the binding is destroyed; the field is then cleared
                // so later callbacks see null.
                flutterManager.getNavigationChannel().popRoute();
            }
            flutterManager.destroy();
        }
        flutterManager = null;
        AppController.getApplication().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every FlutterHostFragment currently in the fragment manager also receives the result.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FlutterHostFragment) {
                ((FlutterHostFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (flutterManager != null && flutterManager.getMethodChannel() != null) {
            // Detaching stops method-channel calls from reaching this activity once it leaves the
            // window.
            flutterManager.getMethodChannel().detachHost(this);
        }
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void refresh() {
        try {
            // Refresh only closes the progress dialog; any exception from dismissing is ignored.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    // The app's own label and icon always replace the given description
    @Override
    public void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
        super.setTaskDescription(taskDescription);
        super.setTaskDescription(createTaskDescription());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public FragmentActivity getActivity() {
        // Gives the host interface access to this activity.
        return this;
    }
}
