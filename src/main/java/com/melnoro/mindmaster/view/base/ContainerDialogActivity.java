/*
 * Opens one screen either as an AI tool dialog over a transparent window or as a fragment added to
 * the content container, choosing between them with the "type" extra. startDialog writes the
 * fragment class into the caller's bundle under "fragment" and starts the activity, and onCreate
 * reads "type", "router" and "fragment" back out of the extras. Activity results are also passed
 * on to any hosted FlutterHostFragment.
 */
package com.melnoro.mindmaster.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnoro.mindmasterg.R;

import ai.chat.ui.AiToolDialog;
import app.flutter.bridge.FlutterHostFragment;
import app.util.DeviceState;
import app.util.TextUtil;

/**
 * Activity which hosts either an {@link AiToolDialog} or a single Fragment. This Activity
 * should be started by calling the {@link #startDialog(Context, Class, Bundle)} method.
 */
public class ContainerDialogActivity extends EDBaseActivity {
    public View container;
    public int dialogType;
    public String router;

    /**
     * The caller's bundle is written into, so it gains the "fragment" entry, and it must not be
     * null because putSerializable is called on it directly.
     */
    public static <T extends Fragment> void startDialog(Context context, Class<T> fragmentClass, Bundle args) {

        Intent intent = new Intent();
        intent.setClass(context, ContainerDialogActivity.class);
        // If we're not in an activity context, we need to add the new task flag
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        args.putSerializable("fragment", fragmentClass);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    public void initLayout() {
        super.initLayout();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each FlutterHostFragment currently held by the fragment manager gets the same request
        // code, result code and data.
        for (Fragment fragment :
                getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FlutterHostFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container);
        container = findViewById(R.id.fl_content);
        Class<Fragment> fragmentClass = null;
        Bundle arguments = getIntent().getExtras();
        // Null or empty extras leave dialogType at 0, router null and fragmentClass null, so the
        // device flag decides the type and the fragment branch adds nothing.
        if (arguments != null && !arguments.isEmpty()) {
            dialogType = arguments.getInt("type", 0);
            router = arguments.getString("router");
            fragmentClass = (Class<Fragment>) arguments.getSerializable("fragment");
        }
        // Without an explicit type, tablets get the dialog and phones the fragment
        if (dialogType <= 0) {
            if (DeviceState.getInstance().isTabletFlag()) {
                dialogType = 2;
            } else {
                dialogType = 1;
            }
        }
        // Only 2 selects the dialog; 1 or any other positive value, such as 3, takes the fragment
        // branch.
        if (dialogType == 2) {
            // The window and container are made transparent so that only the dialog shows.
            getWindow().setBackgroundDrawableResource(R.color.transparent);
            container.setBackgroundResource(R.color.transparent);
            AiToolDialog dialog;
            // When TextUtil.isInt accepts router, for example "5", the dialog is built with
            // newInstanceByType(5); any other value goes to newInstanceByRoute.
            if (TextUtil.isInt(router)) {
                dialog = AiToolDialog.newInstanceByType(Integer.parseInt(router));
            } else {
                dialog = AiToolDialog.newInstanceByRoute(router);
            }
            dialog.setDismissListener(this::finish);
            // After recreation the fragment manager brings the dialog back under this tag; the
            // restored one gets the finish listener and the new one is not shown, so one dialog
            // appears.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("GeneratedTextDialog");
            if (restored instanceof AiToolDialog) {
                ((AiToolDialog) restored).setDismissListener(this::finish);
            } else {
                dialog.show(getSupportFragmentManager(), "GeneratedTextDialog");
            }
        } else {
            applyStatusBar(getResources().getColor(R.color.transparent), false, true);
            // On recreation the fragment manager restores the earlier fragment, so adding a new
            // one would put a second copy in the container.
            if (fragmentClass != null && savedInstanceState == null) {
                // Failures from newInstance are swallowed, leaving an empty container with the
                // activity still open.
                try {
                    Fragment fragment = fragmentClass.newInstance();
                    if (fragment instanceof Fragment) {
                        fragment
                                .setArguments(arguments);
                        addFragment(fragment);
                    }
                } catch (Exception ignore) {
                }
            }

        }
        initDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The commit runs at once, so the fragment is in the container when this returns, and it still
     * goes through after the state has been saved.
     */
    public final void addFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        tr.add(R.id.fl_content, fragment);
        tr.commitNowAllowingStateLoss();
    }

    public final void initDialog() {

    }
}
