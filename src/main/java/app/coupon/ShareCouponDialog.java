/*
 * Shows a bottom sheet that shares one link, set through setLink, to a WeChat chat, the WeChat
 * timeline, QQ, or through the system share chooser after copying it to the clipboard. The
 * constructor builds the views and keeps the sheet's behavior. The context must be an Activity,
 * since it is cast to one. onStart hides the sheet when the link is empty and otherwise expands
 * it. Clicks map the four rows to indices 0 to 3, and shareTo checks that the target app is
 * installed before dispatching to the matching share method.
 */
package app.coupon;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import app.analytics3.AppController;
import app.common.ToastUtils;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ShareCouponDialog extends BottomSheetDialog implements View.OnClickListener {

    public View vContent;
    public LinearLayout llShareWeChat;
    public LinearLayout llShareWeChatCircle;
    public LinearLayout llShareQQ;
    public LinearLayout llShareCopy;

    /**
     * Captured in initViews from the sheet container and used in onStart to expand or hide the
     * sheet.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Null until setLink is called; while null or empty, onStart hides the sheet and shareTo does
     * nothing.
     */
    public String shareLink;
    /**
     * Kept for the QQ share call, which needs an Activity; a non-Activity context fails the cast
     * with a ClassCastException.
     */
    public Activity activity;

    public ShareCouponDialog(Context context) {
        super(context);
        activity = (Activity) context;
        // Builds the views in the constructor, so the rows and the behavior exist before setLink,
        // onStart or any click.
        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public final void initViews() {
        // Inflated without a parent, so the view may have no layout params yet; the branch below
        // creates them in that case.
        vContent = getLayoutInflater().inflate(R.layout.layout_share_coupon, null);
        llShareWeChat = vContent.findViewById(R.id.ll_share_wechat);
        llShareWeChatCircle = vContent.findViewById(R.id.ll_share_wechat_circle);
        llShareQQ = vContent.findViewById(R.id.ll_share_qq);
        llShareCopy = vContent.findViewById(R.id.ll_share_copy);
        llShareWeChat.setOnClickListener(this);
        llShareWeChatCircle.setOnClickListener(this);
        llShareQQ.setOnClickListener(this);
        llShareCopy.setOnClickListener(this);
        // Fixes the panel height at 140dp converted to pixels, for example 2.0 density × 140 =
        // 280px. The panel spans the full width.
        ViewGroup.LayoutParams layoutParams = vContent.getLayoutParams();
        if (layoutParams == null) {
            // Sets the height to 140dp in pixels at full width; for example, a density of 2.0
            // gives 2.0 × 140 = 280px.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getDensity(getContext()) * 140));
        } else {
            layoutParams.height = (int) (DensityUtils.getDensity(getContext()) * 140);
        }
        vContent.setLayoutParams(layoutParams);
        // The content gets its parent container only after this call, so the background and
        // behavior lookups must come after it.
        setContentView(vContent);
        View parent = (View) vContent.getParent();
        if (parent != null) {
            // Makes the container behind the inflated layout transparent, so only the layout's own
            // background shows.
            parent.setBackgroundColor(Color.TRANSPARENT);
        }
        // Takes the behavior from the parent container, not from vContent itself.
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) vContent.getParent());
        this.bottomSheetBehavior = bottomSheetBehavior;
    }

    public final void shareByOtherApps() {
        // The toast appears before the copy, and the link is then both on the clipboard and
        // offered to the chooser.
        ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_has_copy_link), false);
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", shareLink);
        cm.setPrimaryClip(mClipData);
        Intent message = new Intent();
        message.setAction(Intent.ACTION_SEND);
        message.putExtra(Intent.EXTRA_TEXT, shareLink);
        message.setType("text/plain");
        // Opens the system chooser for a plain-text send intent, titled with the tip_share_to
        // string.
        getContext().startActivity(Intent.createChooser(message, getContext().getString(R.string.tip_share_to)));
    }

    public final void shareToQq() {
        if (activity == null) {
            return;
        }
        Bundle params = new Bundle();
        // Request parameters for the QQ share, keyed by the names this tracker call reads, with
        // the link as the target URL.
        params.putInt("req_type", 1);
        params.putString("title", getContext().getString(R.string.tip_invite_send_coupon_title));
        params.putString("summary", getContext().getString(R.string.tip_invite_send_coupon_description));
        params.putString("targetUrl", shareLink);
        // The icon is saved into the cache directory under a timestamped name with quality 50, and
        // that file path is passed as the share image.
        String fileName = FileUtils.getCacheDirPath() + System.currentTimeMillis() + getContext().getString(R.string.png);
        Bitmap b = BitmapUtils.decodeResource(getContext(), R.mipmap.ic_mindmaster);
        BitmapUtils.saveBitmap(b, fileName, 50);
        params.putString("imageUrl", fileName);
        params.putString("appName", getContext().getResources().getString(R.string.ed_app_name_cn));
        // All four callbacks are empty, so success, failure, warnings and cancellation produce no
        // feedback in this dialog.
        AppController.getTracker().shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onError(UiError shareError) {

            }

            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onWarning(int code) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public final void shareToWeChat(int index) {
        WXWebpageObject webPage = new WXWebpageObject();
        // Unlike SendCouponDialog, the link is used as given, with no per-coupon formatting.
        webPage.webpageUrl = shareLink;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = getContext().getString(R.string.tip_invite_send_coupon_title);
        msg.description = getContext().getString(R.string.tip_invite_send_coupon_description);
        Bitmap bitmap = BitmapUtils.decodeResource(getContext(), R.drawable.ic_launch_icon);
        bitmap = BitmapUtils.scale(bitmap, 80, 80);
        msg.thumbData = FileUtils.bitmapToBytes(bitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Index 0 targets a chat session; any other value targets the timeline.
        if (index == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        AppController.getWxApi().sendReq(req);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rows map to shareTo indices: chat 0, timeline 1, QQ 2, copy and other apps 3.
        if (v.getId() == llShareWeChat.getId()) {
            shareTo(0);
        } else if (v.getId() == llShareWeChatCircle.getId()) {
            shareTo(1);
        } else if (v.getId() == llShareQQ.getId()) {
            shareTo(2);
        } else if (v.getId() == llShareCopy.getId()) {
            shareTo(3);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bottomSheetBehavior != null) {
            // An empty link hides the sheet as soon as it starts, so a dialog shown before setLink
            // is not visible.
            if (TextUtils.isEmpty(shareLink)) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            // Expanding, or hiding from the expanded state, skips the collapsed state.
            bottomSheetBehavior.setSkipCollapsed(true);
        }
    }

    public void setLink(String link) {
        shareLink = link;
    }

    /**
     * @param index 0：wechat 1:wechat circle 2:qq 3:other
     */
    public final void shareTo(int index) {
        String[] shareApp = new String[]{
                getContext().getString(R.string.wechat_pkg),
                getContext().getString(R.string.wechat_circle_pkg),
                getContext().getString(R.string.qq_pkg_mobile),
                getContext().getString(R.string.weibo_pkg)};
        String[] shareCls = new String[]{
                getContext().getString(R.string.wechat_cls),
                getContext().getString(R.string.wechat_circle_cls),
                getContext().getString(R.string.qq_cls),
                getContext().getString(R.string.weibo_cls)};

        // Returns before any installation check or toast when no link is set.
        if (TextUtils.isEmpty(shareLink)) {
            return;
        }
        // Indices 0 to 2 need their target app installed; index 3 goes straight to the clipboard
        // and chooser with no check.
        if (index <= 2) {
            // An entry equal to the localized wechat_pkg string is checked through the WeChat API;
            // any other entry is checked by package name through ScreenUtils.isAppInstalled.
            if (shareApp[index].equals(AppController.getLocalizedString(R.string.wechat_pkg))) {
                if (!AppController.getWxApi().isWXAppInstalled()) {
                    ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.no_install_app), false);
                    return;
                }
            } else {
                if (!ScreenUtils.isAppInstalled(getContext(), shareApp[index])) {
                    ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.no_install_app), false);
                    return;
                }
            }

            // After the installation check passes, indices 0 and 1 reuse one WeChat method that
            // differs only in scene, and index 2 goes to QQ.
            if (index == 0) {
                shareToWeChat(0);
            } else if (index == 1) {
                shareToWeChat(1);
            } else if (index == 2) {
                shareToQq();
            }
        } else {
            shareByOtherApps();
        }
    }
}
