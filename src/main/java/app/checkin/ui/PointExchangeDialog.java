/*
 * Bottom-sheet dialog that shows the points an exchange costs and lets the user confirm only when
 * their balance covers that cost. The constructor inflates and wires the views at once, while the
 * setters only store values. show() copies the stored values into the views, so callers set the
 * cost, balance, description and extra text before calling it. A confirm tap with enough points
 * goes to the ConfirmListener, which is left to close the sheet or carry on; a short balance gives
 * a toast instead.
 */
package app.checkin.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnoro.mindmaster.view.custom_view.ShadowLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.common.ToastUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

public class PointExchangeDialog extends BottomSheetDialog implements View.OnClickListener {
    public TextView needPointText;
    public TextView descriptionText;
    public TextView confirmButton;
    public TextView extraPointText;
    public LinearLayout menuBackground;
    public ShadowLayout confirmShadow;
    /**
     * Parsed from text in setRequiredPoints, then compared with userPoints in both show and
     * onClick.
     */
    public int requiredPoints;
    /**
     * Stays null when the inflated view has no parent, and onStart then skips expanding.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public ConfirmListener listener;
    public String description;
    public String extraText;
    public int userPoints;

    public PointExchangeDialog(@NonNull Context context) {
        super(context);
        // Inflating here assigns the view fields before any setter or show() call.
        initView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void initView() {

        View inflate = getLayoutInflater().inflate(R.layout.dialog_exchange_point, null);
        needPointText = inflate.findViewById(R.id.tv_need_point);
        descriptionText = inflate.findViewById(R.id.tv_description);
        confirmButton = inflate.findViewById(R.id.tv_exchange_comfirm);
        menuBackground = inflate.findViewById(R.id.ll_menu_background);
        extraPointText = inflate.findViewById(R.id.tv_point_extra);
        confirmShadow = inflate.findViewById(R.id.shadow_exchange_comfirm);
        confirmButton.setOnClickListener(this);
        // E.g. a 2340 px tall screen gives a menu of (int)(2340 * 0.7) = 1638 px.
        int screenHeight = ScreenUtils.getScreenHeight(getContext());
        // The menu takes 70% of the screen height
        ViewGroup.LayoutParams layoutParams = menuBackground.getLayoutParams();
        // Makes new params if the layout gave the menu none; in both branches the width is
        // MATCH_PARENT.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.7f));
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (screenHeight * 0.7f);
        }
        menuBackground.setLayoutParams(layoutParams);
        setContentView(inflate);
        // The inflated view only gets a parent, the sheet's container, after setContentView. Its
        // background is cleared so the layout's own background shows, and BottomSheetBehavior.from
        // needs that container.
        ViewGroup parent = (ViewGroup) inflate.getParent();
        if (parent != null) {
            parent.setBackgroundResource(android.R.color.transparent);
            bottomSheetBehavior = BottomSheetBehavior.from(parent);
        }

    }


    public void setRequiredPoints(String needPoints) {
        // Stored as an int so the balance checks compare numbers.
        this.requiredPoints = TextUtil.parseIntSafe(needPoints);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == confirmButton.getId()) {
            // Not enough points: show a tip instead of confirming
            if (userPoints < requiredPoints) {
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_point_not_enough_to_exchange), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The sheet is not dismissed here; with no listener set, the tap only gets tracked.
            if (listener != null) {
                listener.onConfirm();
            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bottomSheetBehavior != null) {
            // Opens the sheet fully and skips the collapsed state, so dragging down does not stop
            // at a peek height.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setSkipCollapsed(true);
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setUserPoints(int userPoints) {
        this.userPoints = userPoints;
    }

    @Override
    public void show() {
        // super.show() runs first, then the stored values are written; values set afterwards
        // appear only on the next show().
        super.show();
        descriptionText.setText(description);
        needPointText.setText(String.valueOf(requiredPoints));
        extraPointText.setText(extraText);
        // Uses the same strict test as onClick: e.g. 30 of 50 selects the button, shows the
        // insufficient text and switches the shadow colour, while 50 of 50 shows the confirm text.
        boolean notEnough = userPoints < requiredPoints;
        confirmButton.setSelected(notEnough);
        confirmButton.setText(getContext().getString(notEnough ? R.string.tip_insufficient_point : R.string.tip_exchange_comfirm));
        confirmShadow.setShadowColor(Color.parseColor(notEnough ? "#00f1f1f1" : "#bcbcbc"));

    }

    /**
     * Called on a confirm tap only when the balance covers the cost.
     */
    public interface ConfirmListener {
        void onConfirm();

    }
}
