/*
 * A bottom sheet that offers five ways to apply a style and reports the choice as a mode number.
 * The constructor inflates and binds the views. A tap on an option hands its mode, 1 to 5, to the
 * OnApplyModeListener set through setModeListener and then closes the sheet. onStart opens the
 * sheet fully expanded each time it is shown.
 */
package app.editor.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.DensityUtils;

public class ApplyStyleDialog extends com.google.android.material.bottomsheet.BottomSheetDialog implements View.OnClickListener {

    public TextView allMindText;
    public TextView allBranchText;
    public TextView sameTopicText;
    public TextView allSameTopicText;
    public TextView selectTopicText;

    public OnApplyModeListener modeListener;

    public BottomSheetBehavior<View> behavior;

    public ApplyStyleDialog(Context context) {
        super(context);
        initView();
    }

    public interface OnApplyModeListener {

        void onApplyMode(int mode);
    }

    public void setModeListener(OnApplyModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public final void initView() {
        DensityUtils.getScreenWidth(getContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_apply_style, null);
        allMindText = view.findViewById(R.id.tv_all_mind);
        allBranchText = view.findViewById(R.id.tv_all_branch);
        sameTopicText = view.findViewById(R.id.tv_same_topic);
        allSameTopicText = view.findViewById(R.id.tv_all_same_topic);
        selectTopicText = view.findViewById(R.id.tv_select_topic);
        allMindText.setOnClickListener(this);
        allBranchText.setOnClickListener(this);
        sameTopicText.setOnClickListener(this);
        allSameTopicText.setOnClickListener(this);
        selectTopicText.setOnClickListener(this);
        setContentView(view);
        // The behaviour can only be looked up after setContentView, because the inflated view gets
        // the bottom-sheet container as its parent there.
        behavior = BottomSheetBehavior.from((View) view.getParent());
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Options are told apart by view id: mode 1 is allMindText, 2 allBranchText, 3
        // sameTopicText, 4 allSameTopicText and 5 selectTopicText, and the listener runs before
        // the sheet closes.
        if (v.getId() == allMindText.getId()) {
            modeListener.onApplyMode(1);
            dismiss();
        } else if (v.getId() == allBranchText.getId()) {
            modeListener.onApplyMode(2);
            dismiss();
        } else if (v.getId() == sameTopicText.getId()) {
            modeListener.onApplyMode(3);
            dismiss();
        } else if (v.getId() == allSameTopicText.getId()) {
            modeListener.onApplyMode(4);
            dismiss();
        } else if (v.getId() == selectTopicText.getId()) {
            modeListener.onApplyMode(5);
            dismiss();
        }
        // Every click is tracked for analytics, after the listener has run and whether or not it
        // matched an option.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (behavior != null) {
            // Collapse is skipped, so the sheet opens at full height and a swipe down goes
            // straight to hidden.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
    }
}
