/*
 * Base for centered dialogs: it inflates a layout id or a custom view, makes the window background
 * transparent, sizes rootView in onStart from getDialogWidth and getDialogHeight, and reports
 * lifecycle to FragmentTrackHelper. initArguments runs in onCreate. Once the view exists, the
 * optional presenter setup runs, then initData, initListeners and initView in that order. Show and
 * dismiss both use calls that tolerate state loss, and one shared main-thread Handler backs
 * postSafe and postDelayedSafe for work started off the UI thread.
 */
package app.analytics3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;

import app.common.ToastUtils;

import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends DialogFragment {

    public View rootView;

    public VipJumpHelper vipHelper = new VipJumpHelper();

    /**
     * Every instance shares the one handler held in HandlerHolder.
     */
    public final Handler getHandler() {
        return HandlerHolder.mainHandler;
    }

    public void initPresenter() {
        com.gyf.immersionbar.ImmersionBar.with(this).init();
    }


    /**
     * dismissAllowingStateLoss lets the dialog close after onSaveInstanceState without an
     * IllegalStateException, and any exception it does throw is dropped.
     */
    @Override
    public void dismiss() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception ex) {

        }
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * On the main thread a runnable with no delay runs at once. Otherwise it is posted to the
     * main handler with the requested delay.
     */
    public void postDelayedSafe(Runnable runnable, int delayMillis) {
        if (isMainThread() && delayMillis <= 0) {
            runnable.run();
        } else {
            Handler handler = getHandler();
            handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Runs inline on the main thread and otherwise posts with no delay.
     */
    public void postSafe(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            Handler handler = getHandler();
            handler.post(runnable);
        }
    }

    /**
     * Tablets get 556dp, cut to the shorter screen side minus 48dp when that side is narrower. At
     * 2 px per dp, 556dp is 1112px, so a 1000px short side gives 1000 - 96 = 904. Phones get 0.
     */
    public int getMaxDialogWidth() {
        if (DeviceState.getInstance().isTabletFlag()) {
            int m = Math.min(ScreenUtils.getScreenWidth(requireContext()), ScreenUtils.getScreenHeight(requireContext()));
            int width = DensityUtils.dpToPx(requireContext(), 556);
            if (width > m) {
                return m - DensityUtils.dpToPx(requireContext(), 2 * 24);
            } else {
                return width;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returning true makes onViewCreated set up ImmersionBar through initPresenter.
     */
    public boolean needsPresenter(){
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }



    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final, so subclasses choose the view only through getLayoutId or, with id 0,
        // createCustomView. A null custom view throws IllegalArgumentException.
        if (getLayoutId() == 0) {
            rootView = createCustomView(inflater, container, savedInstanceState);
            if (rootView != null) {
                return rootView;
            } else {
                throw new IllegalArgumentException("layout id is 0");
            }

        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    public abstract int getDialogWidth();

    public int getDialogHeight(){
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A width of 0 leaves rootView's layout params untouched, height included. Otherwise both
        // are written, with the height defaulting to WRAP_CONTENT.
        int dialogWidth = getDialogWidth();
        int dialogHeight = getDialogHeight();
        if(dialogWidth!=0){
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams == null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, dialogHeight);
                rootView.setLayoutParams(params);
            } else {
                layoutParams.width = dialogWidth;
                layoutParams.height = dialogHeight;
                rootView.setLayoutParams(layoutParams);
            }
        }
    }



    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With the window background transparent, only rootView's own background shows as the
        // dialog's visible area.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onViewCreated(view, savedInstanceState);
        if (needsPresenter()) {
            initPresenter();
        }
        initData();
        initListeners();
        initView();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void initArguments() {
    }

    public void initListeners() {
    }

    public void trackPage(String page_name){
        ToastUtils.show(page_name);
    }
    public void initView() {

    }
    public void initData() {

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            DialogFragment notShowDialogFragment = DialogFragment.class.getConstructor().newInstance();
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(notShowDialogFragment, false);
            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(notShowDialogFragment, false);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // commitAllowingStateLoss means showing after the host has saved its state does not throw,
        // though the add can be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }





    public static Handler createHandler(Looper looper) {
        // From API 28, Handler.createAsync gives an asynchronous handler whose messages are not
        // held back by sync barriers. Older versions get a plain handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler.createAsync(looper);
        } else {
            return new Handler(looper);
        }
    }

    public static Handler createMainHandler(Looper looper) {
        return createHandler(looper);
    }

    /**
     * 对应的布局
     *
     * @return layout id
     */
    public abstract int getLayoutId();

    /**
     * 自行创建布局view，如果是复杂的view
     */
    public View createCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public static class HandlerHolder {
        /**
         * Bound to the main looper and created the first time HandlerHolder is touched, since Java
         * initializes a nested class lazily.
         */
        public static Handler mainHandler = createMainHandler(Looper.getMainLooper());
    }


}
