/*
 * Shows a dialog that hands out a list of discounts one at a time, each sent to a WeChat chat as a
 * web page link. setDiscounts must run before the dialog attaches, because onAttach and onStart
 * dismiss it when the list is null or empty. onStart fills the description from the head of the
 * list and the count. Each tap on send shares the head, removes it, rewrites the description for
 * the new head, tells the listener and dismisses once the list is empty. The other button leads to
 * the coupon page, by a LiveDataBus post on tablets or by opening CardCouponFragment otherwise.
 */
package app.coupon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.edbean.data.Discount;
import com.melnoro.mindmaster.view.base.ContainerActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import androidx.lifecycle.ViewModelProvider;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.home.tabs.ActivityViewModel;
import app.livedata.LiveDataBus;
import app.common.ToastUtils;
import app.util.BitmapUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ScreenUtils;

import java.util.List;

public class SendCouponDialog extends BaseDialogFragment implements View.OnClickListener {

    public ImageView ivCancel;
    public TextView tvCouponDescription;
    public TextView tvToSend;
    public TextView tvToMyCoupon;

    /**
     * The same list object the caller passed to setDiscounts, so the removals in onClick are
     * visible to the caller; element 0 is always the next coupon to send.
     */
    public List<Discount> discounts;
    /**
     * Set in onAttach and read by getDialogWidth, so it stays 0 until the dialog is attached.
     */
    public int screenWidth;

    public OnCouponSendListener onCouponSendListener;


    @Override
    public int getLayoutId() {
        return R.layout.dialog_send_coupon;
    }

    @Override
    public int getDialogWidth() {
        // Dialog takes 80% of the screen width; for example, a 1080px screen gives (int)(1080 ×
        // 0.8) = 864px.
        return (int) (screenWidth * 0.8f);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout clContent = rootView.findViewById(R.id.constraint_send_coupon);
        ivCancel = rootView.findViewById(R.id.iv_cancel);
        tvCouponDescription = rootView.findViewById(R.id.tv_send_coupon_destription);
        tvToSend = rootView.findViewById(R.id.tv_to_send);
        tvToMyCoupon = rootView.findViewById(R.id.tv_to_my_coupon);

        ivCancel.setOnClickListener(this);
        tvToMyCoupon.setOnClickListener(this);
        tvToSend.setOnClickListener(this);
    }

    @Override
    public void initArguments() {
        super.initArguments();
        ActivityViewModel activity = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Dismisses early when no discounts were set before attaching; onStart repeats the same
        // check.
        if (discounts==null||discounts.size()<=0) {
            dismiss();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Views are matched by id against the fields bound in onViewCreated, so these fields must
        // be set before any click arrives.
        if (v.getId() == ivCancel.getId()) {
            dismiss();
        } else if (v.getId() == tvToSend.getId()) {
            // The empty check also covers the case where every coupon was already sent; getContext
            // is null once the fragment is detached.
            if (discounts.size() <= 0 || getContext() == null) {
                dismiss();
                // Each early return records the click itself, because the tracking call at the end
                // of the method is skipped by return.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!AppController.getWxApi().isWXAppInstalled()) {
                ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.no_install_app), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Traced with three discounts: the first is shared and removed, and the description is
            // rebuilt with count 2 and the amount of the new head; after two more taps the list is
            // empty and the dialog closes.
            Discount discount = discounts.get(0);
            shareCouponToWeChat(0, discount);
            discounts.remove(0);
            if (discounts.size() > 0) {
                Discount next = discounts.get(0);
                // A platform value of 1 selects the mobile label; any other value selects the
                // all-platform label.
                String text = AppController.getLocalizedString(R.string.tip_to_send_member_coupon_title, String.valueOf(discounts.size()), String.valueOf(next.getAmount()), next.getPlatform() == 1 ?
                        getContext().getString(R.string.tip_type_mobile) : getContext().getString(R.string.tip_type_all_platform));
                tvCouponDescription.setText(text);
            }
            if (onCouponSendListener != null) {
                // The listener gets the discount just removed, after the list and the text have
                // already moved on to the next one.
                onCouponSendListener.onCouponSent(discount);
            }
            if (discounts.size() <= 0) {
                dismiss();
            }
        } else if (v.getId() == tvToMyCoupon.getId() && getContext() != null) {
            if (DeviceState.getInstance().isTabletFlag()) {
                // On tablets no activity is started; page index 1 is posted on the channel keyed
                // by CardCouponFragment.PAGE_INDEX_KEY.
                LiveDataBus.getInstance().getOrCreateChannel(CardCouponFragment.PAGE_INDEX_KEY, Integer.class).post(1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Bundle bundle = new Bundle();
            // Carries the same page index 1 as the tablet post, here as a fragment argument.
            bundle.putInt("pageIndex", 1);
            ContainerActivity.startWithFragmentArgs(getContext(), CardCouponFragment.class, bundle);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL, paired with a light AppCompat dialog theme.
        setStyle(STYLE_NORMAL, com.melnoro.mindmasterg.R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs again on each start, so the description always reflects the current head and the
        // remaining count.
        if (discounts != null && discounts.size() > 0) {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Touches outside the dialog do not close it; only the cancel button, or an empty
                // list, dismisses it.
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().getWindow().setWindowAnimations(R.style.DialogOutAndInStyle);
            }
            Discount discount = discounts.get(0);
            String text = AppController.getLocalizedString(R.string.tip_to_send_member_coupon_title, String.valueOf(discounts.size()), String.valueOf(discount.getAmount()), discount.getPlatform() == 1 ?
                    getString(R.string.tip_type_mobile) : getContext().getString(R.string.tip_type_all_platform));
            tvCouponDescription.setText(text);
        } else {
            dismiss();
        }
    }

    /**
     * @param index 0 wechat session 1 wechat circle
     */
    public final void shareCouponToWeChat(int index, Discount discount) {
        WXWebpageObject webPage = new WXWebpageObject();
        // The link is built from the localized format string, the coupon code and whether the
        // coupon's platform equals 2.
        webPage.webpageUrl = AppController.getLocalizedString(R.string.tip_share_coupon_format, discount.getCode(), discount.getPlatform() == 2);
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = getString(R.string.tip_invite_send_coupon_title);
        msg.description = getString(R.string.tip_invite_send_coupon_description);
        Bitmap bitmap = BitmapUtils.decodeResource(getContext(), R.drawable.ic_launch_icon);
        // The launch icon is shrunk to 80×80 before being encoded as the message thumbnail.
        bitmap = BitmapUtils.scale(bitmap, 80, 80);
        msg.thumbData = FileUtils.bitmapToBytes(bitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Index 0 sends to a chat session; any other value sends to the timeline. onClick here
        // always passes 0.
        if (index == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        AppController.getWxApi().sendReq(req);
    }

    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }


    public interface OnCouponSendListener {
        void onCouponSent(Discount discount);
    }
}
