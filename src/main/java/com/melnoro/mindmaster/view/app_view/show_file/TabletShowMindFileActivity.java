/*
 * Runs a tablet screen that shows one document. onCreate inflates the layout, removes any restored
 * mind-map or outline fragments, adds the menu fragment, checks storage permission and starts a
 * keyboard-height popup. initData then wires observers on the inherited view models. These
 * observers swap between the mind-map and outline fragments, show loading progress, place and
 * toggle the menu panel, and schedule a one-time tip. Whichever fragment is shown is stored as
 * mindPresenter, and dispatchKeyEvent and onBackPressed route input through it. Snackbars report
 * the free-file limit, a needed login and a failed upload, and their actions hand off to
 * commonHelper or startLogin.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.livedata.ExportMessage;
import app.livedata.RetryState;
import app.icons.LayoutState;
import app.sector.geom.ScreenScale;
import app.ui.binding.ShowFileTabletBinding;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.VipJumpHelper;
import app.flutter.bridge.FlutterHostFragment;
import account.password.ui.UserSession;
import app.device.ui.DeviceViewModel;
import app.editor.fragment.MindMapFragment;
import app.editor.fragment.KeyEventHandler;
import app.editor.fragment.MenuStateViewModel;
import app.editor.main.EditorMainFragment;
import app.mindmap.topic.select.OutlineFragment;
import app.ai.route.ImageViewModel;
import app.publish.cloud.ExportSetDialog;
import app.analytics.Analytics;
import app.common.ToastUtils;
import app.keyboard.popup.KeyboardHeightPopup;
import app.util.AppLogger;
import app.util.FileUtils;
import app.util.PrefsUtils;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.Snackbar;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also registered as the permission-result listener, so grants are turned into view-model events
 * here rather than handled by the dialog that asked.
 */
public class TabletShowMindFileActivity extends ShowContainerActivity implements EDPermissionChecker.PermissionResultListener {

    /**
     * Null until onCreate inflates it. Every observer, snackbar and fragment container id below
     * reads it, so none of them may run before onCreate.
     */
    public ShowFileTabletBinding binding;
    /**
     * Set by the mode observer to whichever fragment is visible. While it is null, keys go
     * straight to the superclass and back presses are ignored.
     */
    public KeyEventHandler mindPresenter;
    /**
     * Posts the delayed tip on the main thread. onDestroy clears it, so a pending tip cannot run
     * after the activity is gone.
     */
    private final Handler tipHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onPermissionsResult(String requestCode, boolean hasAllPermission, List<String> hasPermissions, List<String> noPermissions) {
        // Each branch needs every requested permission to be granted; a partial grant raises none
        // of these events. The general grant event fires whatever the request code is.
        if (hasAllPermission) {
            docViewModel.permissionGrantedEvent().setValue(true);
        }
        // The export flag is raised only when the request was made under ExportSetDialog's class
        // name.
        if (hasAllPermission && ExportSetDialog.class.getName().equals(requestCode)) {
            docViewModel.exportFlags.setValue(true);
        }
        // 获取蓝牙权限成功
        if (hasAllPermission && hasPermissions.contains(EDPermissionChecker.getBluetoothConnectPermission())) {
            // After a bluetooth-connect grant, support is checked again through showHelper and the
            // result is published.
            docViewModel.supportEvent().setValue(showHelper.isSupported(this));
        }
    }

    @Override
    public void onFreeFileOverCount() {
        Analytics.trackEventName(TabletShowMindFileActivity.this,
                AnalyticsReporter.SHOW_UNLOCK_TIP);
        // The limit is read with a default of 0 and inserted as text into the message; for
        // example, a stored 5 is shown as "5".
        Object defaultValue = PrefsUtils.getDefaultValue(this, "user_recycle_limit", 0);
        String capacity = String.valueOf(defaultValue);
        AtomicBoolean alreadyClick = new AtomicBoolean(false);
        Snackbar snackbar =
                Snackbar.make(binding.constraintContainer,
                        AppController.getLocalizedString(R.string.tip_free_file_to_unlock,
                                capacity),
                        Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(AppController.getColorCompat(R.color.fill_color_default));
        // The action records a purchase exposure and opens the feature-limit screen through
        // commonHelper, with empty first and last extras.
        snackbar.setAction(R.string.tip_to_unload_number, v -> {
            alreadyClick.set(true);
            AnalyticsReporter.sendBuyNowExpose("App-【文件数】去购买");
            getFilePresenter(TabletShowMindFileActivity.this).startFeatureLimitActivity(v.getContext(), "", "App-【文件数】去购买", "");
        });
        snackbar.show();
    }

    @Override
    public void initData() {
        super.initData();
        // Mode 0 shows the mind map and mode 1 shows the outline; any other value only updates
        // LayoutState. Fragments are looked up by tag, so a repeated event reuses the existing
        // instance instead of adding a duplicate.
        docViewModel.modeEvent().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                LayoutState.setDataState(integer);
                FragmentTransaction editState = getSupportFragmentManager().beginTransaction();
                MindMapFragment mindFragment =
                        (MindMapFragment) getSupportFragmentManager().findFragmentByTag("MindFragment");
                OutlineFragment outlineFragment =
                        (OutlineFragment) getSupportFragmentManager().findFragmentByTag("OutlineFragment");
                // Records whether either fragment already existed. A newly added fragment gets a
                // transition only in that case, so the first one appears without animation.
                // Example: the first event 0 finds both fragments null, so created is false and no
                // transition is set. A later event 1 finds the mind map, so created is true and
                // the new outline gets an END transition.
                boolean created = mindFragment != null || outlineFragment != null;
                int gravity = Gravity.START;
                if (integer == 0) {
                    if (mindFragment == null) {
                        mindFragment = new MindMapFragment();
                        if (created) setFragmentTransition(mindFragment, gravity);
                        editState.add(binding.frameFragmentContainer.getId(), mindFragment,
                                "MindFragment");
                    } else {
                        setFragmentTransition(mindFragment, gravity);
                    }
                    if (outlineFragment != null) {
                        editState.hide(outlineFragment);
                    }
                    editState.show(mindFragment);
                    // commitNow applies the change at once, so the fragment is attached before it
                    // becomes the key handler on the next line.
                    editState.commitNow();
                    setMindPresenter(TabletShowMindFileActivity.this, mindFragment);
                } else if (integer == 1) {
                    int outLeft = Gravity.END;
                    if (outlineFragment == null) {
                        outlineFragment = new OutlineFragment();
                        if (created) setFragmentTransition(outlineFragment, outLeft);
                        editState.add(binding.frameFragmentContainer.getId(), outlineFragment,
                                "OutlineFragment");
                    } else {
                        setFragmentTransition(outlineFragment, outLeft);
                    }
                    if (mindFragment != null) {
                        editState.hide(mindFragment);
                    }
                    editState.show(outlineFragment);
                    editState.commitNow();
                    setMindPresenter(TabletShowMindFileActivity.this, outlineFragment);
                    // After switching to the outline, a fresh RetryState with these fixed
                    // arguments is pushed to the shape live data.
                    docViewModel.getShapeLive().setValue(new RetryState(true, -1, 0b11111111, false));
                }
            }
        });

        docViewModel.getVisibleFlag().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                int visibility = aBoolean ? View.VISIBLE : View.GONE;
                // The views change only when visibility actually changes. Each change also hides
                // the progress text, which a later title event can show again.
                if (binding.frameLoading.getVisibility() != visibility) {
                    binding.frameLoading.setVisibility(visibility);
                    binding.tvProgressBar.setVisibility(View.GONE);
                }
            }
        });

        docViewModel.titleEvent().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Any title makes the progress text visible, even when the loading frame is
                // hidden.
                if (binding.tvProgressBar.getVisibility() != View.VISIBLE) {
                    binding.tvProgressBar.setVisibility(View.VISIBLE);
                }
                binding.tvProgressBar.setText(s);
            }
        });
        docViewModel.navBarEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // True gives a white navigation bar; false makes it transparent.
                getWindow().setNavigationBarColor(aBoolean ? Color.WHITE : Color.TRANSPARENT);
            }
        });
        fileDialogModel.getRectEvent().observe(this, new Observer<ImageViewModel.RectEvent>() {
            @Override
            public void onChanged(ImageViewModel.RectEvent rectEvent) {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) binding.frameMenuContainer.getLayoutParams();
                // The margins always follow the rect, but the size changes only when both sides
                // are positive. Example: a rect of (10,20,10,20) has width 0, so the panel moves
                // to (10,20) and keeps its previous size.
                if (params != null) {
                    Rect rect = rectEvent.getRect();
                    params.leftMargin = rect.left;
                    params.topMargin = rect.top;
                    if (rect.width() > 0 && rect.height() > 0) {
                        params.width = rect.width();
                        params.height = rect.height();
                    }
                    binding.frameMenuContainer.setLayoutParams(params);
                }
            }
        });
        // The menu panel shows while a menu is open; resetMenu (position -1) closes it. Its content
        // is sized by the menu page (EditorMainFragment).
        fileDialogModel.getLayoutEvent().observe(this, new Observer<MenuStateViewModel.ShowMenuEvent>() {
            @Override
            public void onChanged(MenuStateViewModel.ShowMenuEvent event) {
                binding.frameMenuContainer.setVisibility(event.getPageIndex() < 0 ? View.GONE : View.VISIBLE);
            }
        });
        pageViewModel.tipVisibleEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isToolbar) {
                // Each tip event posts another runnable while the stored flag is 0, so several can
                // be pending. Each runnable checks the flag again when it fires, so only the first
                // one that qualifies shows the toast and sets the flag to 1.
                Object altTip = PrefsUtils.getDefaultValue(AppController.getApplication(), "is_show_alt_ope_tip", 0);
                if ((int) altTip == 0) {
                    tipHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Object showAltTip = PrefsUtils.getDefaultValue(TabletShowMindFileActivity.this, "is_show_alt_ope_tip", 0);
                            if ((int) showAltTip != 0) {
                                return;
                            }
                            boolean hasPermission = true;
                            // Bluetooth-connect permission is required only above API 30; at 30 or
                            // below hasPermission stays true.
                            if (android.os.Build.VERSION.SDK_INT > 30) {
                                hasPermission = EDPermissionChecker.hasPermission(TabletShowMindFileActivity.this, EDPermissionChecker.getBluetoothConnectPermission());
                            }
                            if (hasPermission) {
                                if (showHelper.isSupported(TabletShowMindFileActivity.this)) {
                                    PrefsUtils.putDefaultValue(TabletShowMindFileActivity.this, "is_show_alt_ope_tip", 1);
                                    // The offset is scaled by screen density; for example, density
                                    // 2.0 gives 100.
                                    ToastUtils.showToast(TabletShowMindFileActivity.this, getString(R.string.tip_alt_ope), true, (int) (50 * ScreenScale.getDensity()));
                                }
                            }
                        }
                    }, 600000);//10分钟
                }
            }
        });
    }

    /**
     * Returns the activity's commonHelper. getCloudSpacePresenter below returns the same object.
     */
    public static VipJumpHelper getFilePresenter(TabletShowMindFileActivity showMindFileActivity) {
        return showMindFileActivity.commonHelper;
    }

    public static VipJumpHelper getCloudSpacePresenter(TabletShowMindFileActivity showMindFileActivity) {
        return showMindFileActivity.commonHelper;
    }

    /**
     * The assignment expression both stores the handler and returns it.
     */
    public static KeyEventHandler setMindPresenter(TabletShowMindFileActivity showMindFileActivity, KeyEventHandler settingView) {
        return showMindFileActivity.mindPresenter = settingView;
    }

    @Override
    public void onNeedLogin() {
        // This short snackbar's action starts the login flow.
        Snackbar snackbar = Snackbar.make(binding.constraintContainer, R.string.tip_share_should_login, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(AppController.getColorCompat(R.color.fill_color_default));
        snackbar.setAction(R.string.login, view -> {
            startLogin();
        });
        snackbar.show();
    }

    @Override
    public void onSyncUploadFail() {
        AtomicBoolean alreadyClick = new AtomicBoolean(false);
        // Indefinite duration keeps the message up until the action dismisses it or another
        // snackbar replaces it.
        Snackbar snackbar =
                Snackbar.make(binding.constraintContainer,
                        R.string.tip_will_not_enough_space,
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(AppController.getColorCompat(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, v -> {
            alreadyClick.set(true);
            snackbar.dismiss();
            AnalyticsReporter.sendBuyNowExpose("App-【云空间】空间不足提醒");
            getCloudSpacePresenter(TabletShowMindFileActivity.this).startFeatureLimitActivity(v.getContext(), "", "App-【云空间】空间不足提醒", "");
        });
        // Lets the message wrap to three lines instead of being cut off at the default line count.
        TextView msgView = snackbar.getView().findViewById(R.id.snackbar_text);
        msgView.setMaxLines(3);
        snackbar.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLogger.logInfo("DOKIT", "render2.0 onDrawTest TabletShowMindFileActivity dispatchKeyEvent=" + event.toString());
        // Every key except back goes to mindPresenter first, and only a key it does not consume
        // falls through to the superclass. Back always goes to the superclass, which leads into
        // onBackPressed.
        if (mindPresenter != null && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            if (!mindPresenter.dispatchKeyEvent(event)) {
                return super.dispatchKeyEvent(event);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Anchors the popup to the root container and forwards each keyboard height to
     * toolbarActionEvent. onCreate calls it, and so does onConfigurationChanged after dismissing
     * the old popup.
     */
    public final void initFloatingMenu() {
        floatingMenu = new KeyboardHeightPopup(binding.constraintContainer, this);
        floatingMenu.setListener(new KeyboardHeightPopup.HeightListener() {
            @Override
            public void onHeightChanged(int keyboardHeight) {
                docViewModel.toolbarActionEvent().setValue(keyboardHeight);
            }
        });
        floatingMenu.show();
    }

    /**
     * Puts the editor menu into the menu container under a fixed tag. commitNow makes it present
     * before later setup runs. onCreate calls it once, so recreating the activity adds a new
     * instance.
     */
    public final void addMenuFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        EditorMainFragment fragment = new EditorMainFragment();
        transaction.add(binding.frameMenuContainer.getId(), fragment,
                "menuContainerFragment");
        transaction.show(fragment);
        transaction.commitNow();
    }

    /**
     * Also tints the progress bar with the default fill colour in all four states. The loop keeps
     * the last match of each type, so at most one mind-map and one outline fragment are removed.
     * After recreation, the fragment manager restores fragments, and removing these lets the mode
     * observer add fresh ones.
     */
    public void removeExistingFragments() {
        int defaultColor = AppController.getColorCompat(R.color.fill_color_default);
        binding.progressBar.setIndeterminateTintList(ColorPalette.createColorStateList(defaultColor, defaultColor, defaultColor, defaultColor));
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        FragmentTransaction editState = getSupportFragmentManager().beginTransaction();
        MindMapFragment editFragment = null;
        OutlineFragment outlineFragment = null;
        for (Fragment fragment : fragments) {
            if (fragment instanceof MindMapFragment) {
                editFragment = (MindMapFragment) fragment;
            }
            if (fragment instanceof OutlineFragment) {
                outlineFragment = (OutlineFragment) fragment;
            }
        }
        if (editFragment != null) {
            editState.remove(editFragment);
        }
        if (outlineFragment != null) {
            editState.remove(outlineFragment);
        }
        editState.commitNow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to every FlutterHostFragment in the manager's top-level fragment
        // list. Other fragments are not notified here.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FlutterHostFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the document is ready and a key handler is set. An open menu
        // panel is closed first. The document is reopened only when the handler does not consume
        // back.
        if (!documentReady || mindPresenter == null) return;
        // An open dialog takes the back press, and mindPresenter never sees it.
        if (fileDialogModel.isDialogShowing()) {
            fileDialogModel.dismissDialog();
            return;
        }
        if (!mindPresenter.onBackPressed()) {
            openCurrentDocument();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a configuration change the menu panel is closed and the keyboard hidden. The floating
        // menu is rebuilt only if one already existed, so it measures under the new configuration.
        fileDialogModel.dismissDialog();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The keyboard is hidden only when the input method reports itself active.
            // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
            boolean keyboardShown = inputMethodManager.isActive();
            if (keyboardShown) {
                inputMethodManager.hideSoftInputFromWindow(
                        binding.constraintContainer.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Only an existing popup is rebuilt, so a change before initFloatingMenu has run does not
        // create one.
        if (floatingMenu != null) {
            floatingMenu.dismissAndUnregister();
            initFloatingMenu();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before the next steps, because removeExistingFragments and
        // addMenuFragment use its views and container ids. The popup is created last, once the
        // layout is in place.
        binding = ShowFileTabletBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        removeExistingFragments();
        addMenuFragment();
        hasStoragePermission();
        initFloatingMenu();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sync state is refreshed only when the user is logged in, an add is pending and the main
        // activity is open.
        if (UserSession.getInstance().isLoggedIn() && DeviceViewModel.sAddPending &&
                AppController.getApplication().isMainActivityOpen()) {
            refreshSyncState();
        }
        // Rebinds the style controller to the current user id and token when the session asks for
        // an info refresh.
        if (UserSession.getInstance().isLoggedIn() && UserSession.needInfoRefresh) {
            docViewModel.getStyleController().bindAccount(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        }
        if (!FileUtils.hasEnoughSpace()) {
            // Runs on every resume while space is low, so the warning is pushed again each time.
            docViewModel.getItemRefs().setValue(new ExportMessage(getString(R.string.tip_local_space_not_enougn), 80));
        }
        // The default is -1, so any stored index of 0 or more reopens the current document on each
        // resume; for example, 0 reopens and -1 does nothing.
        Object index = PrefsUtils.getOtherValue(this, "main_page_tab_index", -1);
        if ((int) index > -1) {
            openCurrentDocument();
        }
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending tip runnable before teardown.
        tipHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
