/*
 * Shows a full-screen help page about the stylus features, with one of two layouts chosen by
 * whether the pen engine was reported available. The flag travels through the fragment arguments:
 * newInstance stores it, onCreate copies it into graffitiAvailable, and onCreateView reads it to
 * pick the layout, put icons on the feature rows and set the preview image. onStart then gives the
 * window a white status bar and its enter/exit animation, and the back button only dismisses.
 */
package app.stylus;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.BaseDialogFragment2;
import app.util.DeviceState;
import androidx.core.content.res.ResourcesCompat;

public class StylusAboutDialog extends BaseDialogFragment2 {

    /**
     * Stays false when no arguments were supplied; it must be set before onCreateView runs,
     * because both the layout and the extra graffiti row depend on it.
     */
    public boolean graffitiAvailable = false;

    @SensorsDataInstrumented
    private void dismissOnClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The flag goes into the arguments bundle, not a field, so it survives the fragment being
     * recreated by the system; onCreate reads it back under the same key.
     */
    public static StylusAboutDialog newInstance(boolean isGraffitiAvailable) {
        Bundle args = new Bundle();
        args.putBoolean("isGraffitiAvailable", isGraffitiAvailable);

        StylusAboutDialog fragment = new StylusAboutDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called here, before the dialog is built, because it has no effect once the
        // dialog exists.
        setStyle(STYLE_NORMAL, R.style.DialogFullScreen_with_statusBar);

        if (getArguments() != null) {
            graffitiAvailable = getArguments().getBoolean("isGraffitiAvailable");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the engine layout is expected to hold tv_graffiti and
        // iv_stylus_effect_width_engine, and the branch below looks them up only when it was
        // chosen, so the layout choice and that branch must stay in step.
        View inflate = inflater.inflate(graffitiAvailable ? R.layout.dialog_stylus_about_with_engine : R.layout.dialog_stylus_about, container, false);

        inflate.findViewById(R.id.iv_back).setOnClickListener(this::dismissOnClick);

        TextView tvMarker = inflate.findViewById(R.id.tv_marker);
        TextView tvRelation = inflate.findViewById(R.id.tv_relation);
        TextView tvBoundary = inflate.findViewById(R.id.tv_boundary);
        TextView tvSummary = inflate.findViewById(R.id.tv_summary);

        // setCompoundDrawables draws each drawable at its own bounds, so every icon gets explicit
        // 50x50 pixel bounds; with the empty default bounds the icon would not appear. A null
        // drawable leaves the row without an icon.
        Drawable drawableMarker = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_pen_color, null);
        if (drawableMarker != null) {
            drawableMarker.setBounds(0, 0, 50, 50);
        }
        tvMarker.setCompoundDrawables(drawableMarker, null, null, null);

        Drawable drawableRelation = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_relationship, null);
        if (drawableRelation != null) {
            drawableRelation.setBounds(0, 0, 50, 50);
        }
        tvRelation.setCompoundDrawables(drawableRelation, null, null, null);

        Drawable drawableBoundary = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_boundary, null);
        if (drawableBoundary != null) {
            drawableBoundary.setBounds(0, 0, 50, 50);
        }
        tvBoundary.setCompoundDrawables(drawableBoundary, null, null, null);

        Drawable drawableSummary = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_summary, null);
        if (drawableSummary != null) {
            drawableSummary.setBounds(0, 0, 50, 50);
        }
        tvSummary.setCompoundDrawables(drawableSummary, null, null, null);

        if (graffitiAvailable) {
            TextView tvGraffiti = inflate.findViewById(R.id.tv_graffiti);
            Drawable drawableGraffiti = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_graffiti, null);
            if (drawableGraffiti != null) {
                drawableGraffiti.setBounds(0, 0, 50, 50);
            }
            tvGraffiti.setCompoundDrawables(drawableGraffiti, null, null, null);

            AppCompatImageView ivStylusEffect = inflate.findViewById(R.id.iv_stylus_effect_width_engine);
            ivStylusEffect.setImageResource(DeviceState.getInstance().isMindMasterGFlag() ? R.drawable.image_stylus_effect_with_engine_global : R.drawable.image_stylus_effect_with_engine);
        } else {
            AppCompatImageView ivStylusEffect = inflate.findViewById(R.id.iv_stylus_effect);
            ivStylusEffect.setImageResource(DeviceState.getInstance().isMindMasterGFlag() ? R.drawable.image_stylus_effect_global : R.drawable.image_stylus_effect);
        }

        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a dialog or window there is nothing to style, so the rest is skipped.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the setStatusBarColor call below to
        // take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status bar icons keep them visible against the white bar set next; this flag
            // exists only from API 23.
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().setStatusBarColor(Color.WHITE);
        }
        getDialog().getWindow().setWindowAnimations(R.style.animation_btt);
    }
}
