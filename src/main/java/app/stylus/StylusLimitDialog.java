/*
 * Small dialog offering an unlock for the stylus feature; the controller shows it when the
 * recognition limit reaches 10. Its width comes from the screen width read on attach, and
 * non-empty contentText and cancelText replace the layout's own strings. Cancel dismisses; confirm
 * reports the click and opens the feature-limit page without closing the dialog.
 */
package app.stylus;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AnalyticsReporter;
import app.analytics3.BaseDialogFragment;
import app.util.ScreenUtils;

public class StylusLimitDialog extends BaseDialogFragment {

    /**
     * Read in onAttach so that getDialogWidth has it before the window is sized.
     */
    public int screenWidth;

    /**
     * Must be set before the view is created; null or empty keeps the layout's text.
     */
    public String contentText;
    public String cancelText;

    @SensorsDataInstrumented
    private void onCancelClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onConfirmClick(View v) {
        AnalyticsReporter.sendBuyNowExpose("App-【触控笔】限免跳转");
        vipHelper.startFeatureLimitActivity(requireContext(), "", "App-【触控笔】限免跳转", "");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static StylusLimitDialog newInstance() {
        Bundle args = new Bundle();

        StylusLimitDialog fragment = new StylusLimitDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return com.melnoro.mindmasterg.R.layout.dialog_stylus_limit;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDialogSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvContent = view.findViewById(com.melnoro.mindmasterg.R.id.tv_content);
        TextView tvCancel = view.findViewById(com.melnoro.mindmasterg.R.id.tv_cancel);
        TextView ivToUnlock = view.findViewById(com.melnoro.mindmasterg.R.id.iv_to_unlock);

        if (!TextUtils.isEmpty(contentText)) {
            tvContent.setText(contentText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }

        tvCancel.setOnClickListener(this::onCancelClick);

        ivToUnlock.setOnClickListener(this::onConfirmClick);
    }

    public final void updateDialogSize() {
    }

    @Override
    public int getDialogWidth() {
        // 80% of the screen width, capped at 700 pixels. Example: 1080 gives 864, capped to 700;
        // 720 gives 576.
        return Math.min((int) (screenWidth * 0.8f), 700);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateDialogSize();
        // Without a dialog or window, the background and animations are not applied.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().getWindow().setBackgroundDrawableResource(com.melnoro.mindmasterg.R.drawable.dialog_bg);
        getDialog().getWindow().setWindowAnimations(com.melnoro.mindmasterg.R.style.DialogOutAndInStyle);
    }
}
