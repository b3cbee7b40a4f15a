/*
 * Shows a points-exchange confirmation sheet with a description, the points needed and an extra
 * note. It hands a confirm tap to an ExchangeListener only when the user's total covers the cost.
 * Callers set the values through the setters before showing, and onSaveInstanceState and onCreate
 * carry the four values across recreation. onAttach records the screen size. onCreateView inflates
 * the binding, styles the window, sizes the card with updateLayout and fills it with bindData. On
 * rotation, onConfigurationChanged recomputes the size and layout.
 */
package app.checkin.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.ui.binding.ExchangeGoodsDialogBinding;
import app.util.DensityUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.common.ToastUtils;

public class ExchangeDialog extends BaseDialogFragment2 implements View.OnClickListener {
    public String description;
    public int point;
    public String extra;
    /**
     * Total points the user holds, compared with point both for the button's look in bindData and
     * for the guard in onClick.
     */
    public int allPoint;

    public ExchangeListener listener;
    public int screenWidth;
    public int screenHeight;
    public ExchangeGoodsDialogBinding binding;

    public void setAllPoint(String allPointStr) {
        allPoint = TextUtil.parseIntSafe(allPointStr);
    }

    public void setDescription(String Description) {
        description = Description;
    }

    public void setExtra(String Extra) {
        extra = Extra;
    }

    public void setPoint(int Point) {
        point = Point;
    }

    public void setListener(ExchangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is non-null only on recreation, and these keys must match the ones written in
        // onSaveInstanceState. A missing key gives 0 for the ints and null for the strings.
        if (savedInstanceState != null) {
            point = savedInstanceState.getInt("point");
            description = savedInstanceState.getString("description");
            extra = savedInstanceState.getString("extra");
            allPoint = savedInstanceState.getInt("allPoint");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ExchangeGoodsDialogBinding.inflate(inflater, container, false);
        setupWindow();
        // Uses the current orientation with the screenWidth and screenHeight that onAttach stored,
        // since onAttach runs before onCreateView.
        updateLayout(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        bindData();
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("point", point);
        outState.putString("description", description);
        outState.putString("extra", extra);
        outState.putInt("allPoint", allPoint);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.exchangeConfirm.getId()) {
            // With too few points, the user sees a toast and the listener is not called. Tracking
            // is called before the early return so this path is still tracked once.
            if (point > allPoint) {
                ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_point_not_enough_to_exchange), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // This branch does not dismiss the dialog.
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (v.getId() == binding.contentLayout.getId()) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        float density = DensityUtils.getDensity(requireContext());
        // Configuration sizes are in dp, so they are multiplied by density to replace the values
        // taken in onAttach. For example, 360 dp at density 3 gives 1080.
        screenWidth = (int) (newConfig.screenWidthDp * density);
        screenHeight = (int) (newConfig.screenHeightDp * density);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        updateLayout(isPortrait);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    /**
     * Returns early when there is no dialog or window. Otherwise the window fills the screen with
     * zero margins and offset and a transparent background, so the margins set in updateLayout
     * alone decide where the card appears.
     */
    public final void setupWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The light status-bar flag is only applied on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setWindowAnimations(R.style.animation_btt);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.verticalMargin = 0;
        attributes.horizontalMargin = 0;
        attributes.x = 0;
        attributes.y = 0;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Needs binding, since it writes viewRoot's layout params in pixels. It also switches between
     * the full-width portrait background and the landscape card.
     */
    public final void updateLayout(boolean portrait) {
        int width;
        int height;
        int leftMargin;
        int topMargin;
        if (portrait) {
            width = screenWidth;
            leftMargin = 0;
        } else {
            // In landscape the width is capped by 70% of screenHeight, not screenWidth, so it
            // equals the height below and the card is a centred square. For example, with a
            // 2400x1080 screen and a 1000 px dimen, the side is 756 and leftMargin is
            // (2400-756)*0.5 = 822.
            width = (int) Math.min((int) getResources().getDimension(R.dimen.width_size_default_400), screenHeight * 0.70f);
            leftMargin = (int) ((screenWidth - width) * 0.5f);
        }
        if (portrait) {
            // In portrait the height is capped by width_size_default_556, and topMargin pins the
            // card to the bottom. For example, screenHeight 2000 and a 1500 px dimen give height
            // 1500 and topMargin 500.
            height = Math.min(screenHeight, (int) getResources().getDimension(R.dimen.width_size_default_556));
            topMargin = screenHeight - height;
            binding.bgPortrait.setVisibility(View.VISIBLE);
            binding.cardGoods.setVisibility(View.GONE);
        } else {
            height = (int) Math.min((int) getResources().getDimension(R.dimen.width_size_default_400), screenHeight * 0.70f);
            topMargin = (int) ((screenHeight - height) * 0.5f);
            binding.bgPortrait.setVisibility(View.GONE);
            binding.cardGoods.setVisibility(View.VISIBLE);
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.viewRoot.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        binding.viewRoot.setLayoutParams(lp);
    }

    public void bindData() {
        binding.description.setText(description);
        binding.needPoint.setText(String.valueOf(point));
        binding.pointExtra.setText(extra);
        // The selected state and the text both flag short points. They are computed only here, so
        // changes to point or allPoint after this call are not shown until bindData runs again.
        binding.exchangeConfirm.setSelected(point > allPoint);
        binding.exchangeConfirm.setText(getContext().getString(point > allPoint ? R.string.tip_insufficient_point : R.string.tip_exchange_comfirm));
        binding.exchangeConfirm.setOnClickListener(this);
        binding.contentLayout.setOnClickListener(this);
    }

    /**
     * Called only when the confirm button is tapped with point not above allPoint.
     */
    public interface ExchangeListener {
        void onConfirm();
    }
}
