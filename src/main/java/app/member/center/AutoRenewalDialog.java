/*
 * Builds the auto-renewal reminder sheet: a cancel button that closes it, an agree button that
 * runs the optional confirm listener before closing, and a content text whose auto-renewal phrase
 * is underlined and opens the renewal agreement. initData wires these views on rootView and sizes
 * the bottom divider, onCreate picks the dialog style, and onStart places the window. Tablets get
 * a rounded card centred on screen at 360 dp wide; other devices get a full-width sheet pinned to
 * the bottom with a slide animation. initData and onStart each read DeviceState's tablet flag, so
 * the background and padding match the window placement as long as that flag is unchanged between
 * the two calls.
 */
package app.member.center;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.BaseDialogFragment;
import app.net.url.NetConfig;
import app.router.Router;
import app.ui.dialog.PasswordDialog;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 会员中心，自动续费提醒dialog
 */
public class AutoRenewalDialog extends BaseDialogFragment {

    /**
     * Optional; when null the agree button only dismisses.
     */
    public PasswordDialog.OnConfirmListener listener;

    /**
     * 新建一个弹出自动续费提醒的dialog
     */
    public static AutoRenewalDialog newInstance(PasswordDialog.OnConfirmListener listener) {
        // The listener is kept in a plain field rather than the arguments Bundle, so it lives only
        // on this instance.
        AutoRenewalDialog dialog = new AutoRenewalDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public int getDialogWidth() {
        return 0;
    }


    @Override
    public int getDialogHeight() {
        return super.getDialogHeight();
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        // Colours the navigation bar white through ImmersionBar; init() applies the settings, so
        // it has to come after the colour call.
        ImmersionBar presenterHelper = ImmersionBar.with(AutoRenewalDialog.this);
        presenterHelper.navigationBarColor(R.color.fill_color_ffffff);
        presenterHelper.init();
    }

    @Override
    public void initData(){

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // The listener runs before dismiss, so it is notified while the dialog is still attached.
        rootView.findViewById(R.id.tv_agree).setOnClickListener(view -> {
            if (listener != null){
                listener.onConfirm();
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        TextView tv_content = rootView.findViewById(R.id.tv_content);
        String fullText = getString(R.string.tip_unlock_protocol_dialog_desc);
        String clickableText = getString(R.string.tip_unlock_protocol_auto_renewal);
        final SpannableString spannableString = new SpannableString(fullText);
        // 找到clickableText在fullText中的位置
        int startPosition = fullText.indexOf(clickableText);
        int endPosition = startPosition + clickableText.length();
        if (startPosition >= 0) {
            final UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableString.setSpan(
                    underlineSpan,
                    startPosition,
                    endPosition,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
            // onClick opens the renewal agreement through the router; updateDrawState keeps the
            // span's default link styling but replaces its colour with the dark text colour.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    Router.handleUrl(requireContext(), NetConfig.renewalAgreementUrl);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.fill_color_333333));
                }
            }, startPosition, endPosition,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_content.setText(spannableString);
            tv_content.setClickable(true);
            // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the link
            // would draw but never fire.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        }
        View vDivider = rootView.findViewById(R.id.v_divider_bottom);
        ViewGroup.LayoutParams layoutParams = vDivider.getLayoutParams();
        // padding6, padding12 and padding20 hold pixel values for 12, 18 and 32 dp; they feed the
        // root padding and the divider height below.
        int padding6 = DensityUtils.dpToPx(requireContext(),12);
        int padding12 = DensityUtils.dpToPx(requireContext(),18);
        int padding20 = DensityUtils.dpToPx(requireContext(),32);
        if (DeviceState.getInstance().isTabletFlag()){
            rootView.setBackgroundResource(R.drawable.bg_round_12_ffffff);
            rootView.setPadding(
                    padding20,
                    DensityUtils.dpToPx(requireContext(),22),
                    padding20,
                    0
            );
            // On tablets the divider is a fixed padding20 tall, and the root also gets 22 dp of
            // top padding.
            layoutParams.height = padding20;
        }else {
            rootView.setBackgroundResource(R.drawable.bg_bottom_sheet_show_mind);
            rootView.setPadding(
                    padding12,
                    0,
                    padding12,
                    0
            );
            int height = ScreenUtils.getStatusBarHeight();
            // The phone divider adds the status bar height capped at padding6; e.g. padding12 =
            // 54, padding6 = 36 and a status bar of 72 give 54 + min(72, 36) = 90 px, while a
            // status bar of 24 gives 78 px.
            layoutParams.height = padding12 + (Math.min(height, padding6));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_autorenwal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (DeviceState.getInstance().isTabletFlag()) {
            window.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
            // Tablet: centred both ways, 360 dp wide, height following content.
            window.setLayout(DensityUtils.dpToPx(requireContext(), 360), WindowManager.LayoutParams.WRAP_CONTENT);
        }else{
            // Phone: pinned to the bottom, full width, with the bottom animation style.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomAnimation);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean needsPresenter() {
        return true;
    }
}
