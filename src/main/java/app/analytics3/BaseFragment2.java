/*
 * Gives screen fragments a common base. It picks the view from a subclass factory or a layout id,
 * runs the subclass setup hooks in a fixed order, and reports pause, resume and visibility changes
 * to AnalyticsReporter and FragmentTrackHelper under the fragment's class name. A view model
 * shared through the application is kept as presenter. Orientation is recorded, and on
 * configuration changes the large-screen flag in the DeviceState singleton is recomputed. Helpers
 * cover main-thread posting through a lazily created Handler, keyboard hiding, network checks with
 * a toast, sign-in and snackbars, while the empty methods at the end are the hooks subclasses
 * override.
 */
package app.analytics3;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.TaskSnackbar;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.TokenUtils;
import account.password.ui.UserSession;
import app.common.ToastUtils;

import java.util.List;

public class BaseFragment2 extends Fragment implements EDPermissionChecker.PermissionResultListener {

    /**
     * Set in onCreateView only when a custom view or a layout produced one; otherwise left as it
     * was.
     */
    public View rootView;
    /**
     * Class name used as the analytics page name; set in onCreate and, if still null, filled by
     * onPause, onResume and setUserVisibleHint.
     */
    public String fragmentName;

    public String title;
    public boolean userVisible;
    public boolean portrait;
    /**
     * Set in onCreate from the application for the host activity; null before that.
     */
    public DialogViewModel presenter;
    public final VipJumpHelper popupHelper = new VipJumpHelper();
    /**
     * This fragment is passed as the result listener together with its lifecycle, so results
     * arrive in onPermissionsResult.
     */
    public final EDPermissionChecker permissionChecker = new EDPermissionChecker(getLifecycle(), this);

    public void ensureFragmentName() {
        if (fragmentName == null) {
            fragmentName = getClass().getName();
        }
    }

    public void onSignInClick() {
        // Returns quietly when detached. The host must be an EDBaseActivity, because its result
        // launcher is read through a cast, otherwise a ClassCastException is thrown. The click is
        // tracked before the login flow starts.
        if (getActivity() == null) return;
        Analytics.trackEventNameOnly("S_Click_Signin");
        LoginHelper.oneKeyLoginFromFragment(this, ((EDBaseActivity) requireActivity()).resultLauncher);
    }

    public boolean checkNetwork() {
        // True when there is no context to check with or the network is available; since
        // getContext falls back to the application context, the null branch is reached only when
        // that is null too. With no network a toast is shown and false returned.
        if (getContext() == null || TokenUtils.isNetworkAvailable(getContext())) {
            return true;
        }
        ToastUtils.showToast(getContext(), getString(com.melnoro.mindmasterg.R.string.tip_net_cannot_use), false);
        return false;
    }


    public int getThemeIndex() {
        return UserSession.getInstance().getUserId();
    }


    public DialogViewModel getPresenter() {
        return presenter;
    }

    public Context getAppContext() {
        return AppController.getApplication();
    }

    public int getColorById(int colorRes) {
        return AppController.getColorCompat(colorRes);
    }

    public String getTitle() {
        return title;
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    public void showTitle(String title) {
        ToastUtils.showToast(title);
    }

    public void hideKeyboard() {
        if (getActivity() == null) return;
        // Nothing to hide when no view has focus or the focused view has no window token, which
        // hideSoftInputFromWindow needs.
        View view = getActivity().getCurrentFocus();
        if (view == null
                || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Nullable
    @Override
    public Context getContext() {
        Context context = super.getContext();
        // Returns the application context instead of null while the fragment is detached;
        // resources obtained then are the application's, not the activity's.
        return context == null ? getAppContext() : context;
    }

    public void updateTabletMode(Configuration config) {
        boolean isLargeScreen;
        // Width comes from the current resources, while config supplies only the orientation.
        // Picture-in-picture always counts as small. On a device with the special flag, landscape
        // alone makes the screen large; elsewhere only width decides. Example: a flagged device in
        // landscape at 400dp is large, an unflagged one at 400dp is not, and both are large at
        // 600dp.
        int widthDp = getResources().getConfiguration().screenWidthDp;
        if (isInPictureInPictureMode()) {
            isLargeScreen = false;
        } else {
            isLargeScreen = DeviceState.getInstance().isSpecialDeviceFlag()
                    ? (config.orientation != Configuration.ORIENTATION_PORTRAIT || (widthDp >= 600))
                    : widthDp >= 600;
        }
        DeviceState.getInstance().setLargeScreen(isLargeScreen);
    }

    public boolean isInPictureInPictureMode() {
        // Below API 24 this returns false without touching the activity; on newer versions
        // requireActivity throws if the fragment is detached.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && requireActivity().isInPictureInPictureMode();
    }

    public final boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @CallSuper
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is stored before the large-screen flag is recomputed from the same
        // configuration.
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        updateTabletMode(newConfig);
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        fragmentName = this.getClass().getName();
        // A retained instance survives activity recreation, so its fields are kept across
        // configuration changes.
        setRetainInstance(true);
        // presenter is assigned before initPresenter runs, so the hook can use it.
        presenter = AppController.getApplication().getViewModel(getActivity());
        initPresenter();
    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null view from createCustomView wins; otherwise a non-zero getLayoutResId is
        // inflated without attaching to container, since the fragment manager attaches it. With
        // neither, the base result is returned and rootView is left unchanged.
        View view = createCustomView(inflater, container, savedInstanceState);
        if (view != null) {
            rootView = view;
            return view;
        } else if (getLayoutResId() != 0) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        // A null name is replaced by the class name, so the reporter never receives null.
        if (fragmentName == null) {
            fragmentName = getClass().getName();
        }
        AnalyticsReporter.onFragmentPause(fragmentName);
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        if (fragmentName == null) {
            fragmentName = getClass().getName();
        }
        AnalyticsReporter.onFragmentResume(fragmentName);
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up before data loads and listeners bind, so initData and bindEvents can
        // use them.
        initViews();
        initData();
        bindEvents();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void onFragmentVisible() {
        loadVisibleData();
    }

    public void onInvisible() {
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (fragmentName == null) {
            fragmentName = getClass().getName();
        }
        // The hint is read back after super stored it, so it equals isVisibleToUser. True leads to
        // onFragmentVisible and then loadVisibleData, false to onInvisible, on every call even
        // when the value has not changed.
        if (getUserVisibleHint()) {
            onFragmentVisible();
        } else {
            onInvisible();
        }
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * A separate lazy holder for this class's main-thread Handler, created on first use; from API
     * 28 it is asynchronous, so its messages are not held back by synchronization barriers.
     */
    public static class MainHandlerHolder {
        public static final Handler mainHandler = createHandler(Looper.getMainLooper());

        public static Handler getMainHandler() {
            return mainHandler;
        }

        public static Handler createHandler(Looper looper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Handler.createAsync(looper);
            } else {
                return new Handler(looper);
            }
        }
    }

    /**
     * Inline on the main thread, so the task completes before this returns; from other threads it
     * is posted.
     */
    public final void runOnUiThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else {
            MainHandlerHolder.getMainHandler().post(runnable);
        }
    }

    /**
     * Always posts, even on the main thread; duration is the delay in milliseconds passed to
     * postDelayed.
     */
    public final void runOnUiThreadDelayed(Runnable runnable, int duration) {
        MainHandlerHolder.getMainHandler().postDelayed(runnable, duration);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    public void showToastMessage(String msg) {
        ToastUtils.showToast(msg);
    }

    public void showFinishTaskSnackbar(View anchor) {
        // The text is a fixed string resource, and the background colour comes from ScreenUtils
        // for the current context.
        TaskSnackbar snackbar = TaskSnackbar.make(anchor, getString(com.melnoro.mindmasterg.R.string.tip_finish_task_tip), 0);
        snackbar.setBackgroundColor(ScreenUtils.getBackgroundColor(getContext()));
        snackbar.show();
    }

    public void showPopupAt(View anchor, int taskId) {
        // Returns when detached, so requireActivity cannot throw here.
        if (getActivity() == null) return;
        popupHelper.showTaskSnackbar(requireActivity(), anchor, taskId);
    }

    /**
     * Empty by default; subclasses override it to act on results from permissionChecker.
     */
    @Override
    public void onPermissionsResult(String requestAction, boolean isAllGranted, List<String> successDeniedList, List<String> failList) {

    }

    // ===== 子类可选实现 =====
    @LayoutRes
    public int getLayoutResId() {
        // Zero means no layout, so onCreateView falls through to the base implementation.
        return 0;
    }

    public View createCustomView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null return takes precedence over getLayoutResId in onCreateView.
        return null;
    }

    /**
     * Called at the end of onCreate, after presenter is set.
     */
    public void initPresenter() {

    }

    public void initViews() {

    }

    /**
     * Called from onViewCreated between initViews and bindEvents.
     */
    public void initData() {

    }

    public void bindEvents() {

    }

    /**
     * Called each time the visibility hint is set to true.
     */
    public void loadVisibleData() {

    }



}
