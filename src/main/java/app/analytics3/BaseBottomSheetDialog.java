/*
 * Base for bottom sheets: a subclass gives a layout id or builds its own view, and the class
 * inflates it, opens the sheet fully expanded, clears the sheet background and reports clicks,
 * visibility and lifecycle to the FragmentTrackHelper and SensorsDataAutoTrackHelper hooks.
 * initData runs in onCreate, before any view exists. initListeners and then initView run once the
 * view is created, so view lookups belong in those two. An optional dismissListener hears of a
 * dismissal before the fragment's own handling.
 */
package app.analytics3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 底部弹出框
 */
public abstract class BaseBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * 弹窗的布局
     */
    public View rootView;
    /**
     * Set in onStart from rootView's parent, and stays null if that parent is null.
     */
    public BottomSheetBehavior<View> behavior;
    public DialogInterface.OnDismissListener dismissListener;
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only reports the click, so a subclass override that does not call super loses the
        // report.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 means the subclass builds the view in createCustomView. If that also
        // returns null, the fragment fails with IllegalArgumentException.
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before super.onDismiss, so it sees the dialog before the fragment's
        // own dismiss handling.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart, rootView sits inside the sheet container. STATE_EXPANDED with skipCollapsed
        // opens the sheet at full height, and dragging it down hides it instead of stopping at the
        // peek height.
        ViewGroup bottomSheet = (ViewGroup) rootView.getParent();
        if (bottomSheet != null) {
            behavior = BottomSheetBehavior.from(bottomSheet);
        }
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //窗体更改为透明色
        try
        {
            // Any failure here, such as a null parent, is printed and ignored, so listener and
            // view setup below still run.
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.setBackgroundResource(android.R.color.transparent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        initListeners();
        initView();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void initListeners() {}
    public void initData() {}
    public void initView() {}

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
}
