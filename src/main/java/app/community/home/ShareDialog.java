/*
 * Shows a bottom-sheet menu for sharing a work to a third-party app, copying it, reporting it and,
 * when enabled, picking a share validity period. initView inflates the layout, binds every view
 * field, and picks the domestic or global channel row and package list from DeviceState's global
 * flag. onClick maps a tapped row to a channel index and passes it to shareTo. shareTo checks that
 * the target app is installed, then hands off to the registered callback or to ShareHelper. The
 * share fields, showReport and the callback are public state that callers set before the user
 * taps.
 */
package app.community.home;

import share.ShareHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.analytics3.AppController;
import app.common.ToastUtils;
import app.member.order.VipLimitChecker;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import com.melnoro.mindmaster.view.app_view.community.ReportActivity;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ShareDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Share payload read by shareTo when no callback is set; each stays null until its setter
     * runs, and the global path uses only title, description and image.
     */
    public String shareUrl;
    public String shareImage;
    public String shareTitle;
    public String shareDesc;
    /**
     * Target package names indexed by channel 0 to 2; initView replaces it with ShareHelper's
     * overseas or domestic list, and shareTo reads packages[index] only for indexes up to 2.
     */
    public String[] packages;
    public boolean showValidity = false;
    /**
     * Field initializers run before the constructor body, so initView first sees false here; a
     * value set afterwards only takes effect once show() or refresh() reapplies it.
     */
    public boolean showReport = false;

    /**
     * Sent to ReportActivity as the "workId" extra when the report row is tapped; it is 0 unless a
     * caller sets it.
     */
    public int workId;

    public String shareMiniPath;
    public String shareThumb;
    /**
     * Static, so every dialog instance reads and writes one shared value; each constructor
     * overwrites it and initView clamps it to 51, 52 or 53.
     */
    public static int validityType = 51; //当前分享的时效类型 51：3天，52：7天，53：30天
    /**
     * When set, this replaces the built-in ShareHelper hand-off; it receives the same channel
     * index shareTo got, and only after the install check passes.
     */
    public interface ShareCallback {
        void onShare(int index);
    }

    /**
     * The context is cast to Activity, so it must be one. Later, onClick casts the same object to
     * FragmentActivity. initView runs here and keeps the passed validityType as the first
     * selection when it is 52 or 53, otherwise 51.
     */
    public ShareDialog(Context context, boolean m, int validityType, boolean showValidity) {
        super(context);
        this.showValidity = showValidity;
        this.validityType = validityType;
        setActivity((Activity) context);
        initView();
    }

    /**
     * Always requests the validity row, though initView still hides it on global builds.
     */
    public ShareDialog(Context context, boolean m, int validityType) {
        super(context);
        this.showValidity = true;
        this.validityType = validityType;
        setActivity((Activity) context);
        initView();
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Inflates and sets a new content view. This rebinds every field, reapplies the global flag
     * and keeps the current selection.
     */
    public void refresh(){
        initView();
    }

    /**
     * Indexes 0 to 2 are app channels whose package must be installed; any larger index (3 is the
     * copy row) skips the check. For example, on a non-global build where packages[0] equals the
     * WeChat package string, the WeChat API is asked instead of the package manager. If the app is
     * missing, only a toast appears and neither the callback nor ShareHelper runs.
     */
    public final void shareTo(int index){
        boolean installed = false;
        if( index > 2 ) {
            installed = true;
        } else {
            if ( !DeviceState.getInstance().isMindMasterGFlag()
                    && packages[index].equals( AppController.getLocalizedString(R.string.wechat_pkg) ) ) {
                installed = AppController.getWxApi().isWXAppInstalled();
            } else {
                installed = ScreenUtils.isAppInstalled( getContext(), packages[index]);
            }
        }
        if (installed) {
            if( null != callback) {
                callback.onShare(index);
            } else {
                // Global builds pass only title, description and image; the other path also needs
                // the URL, thumbnail and mini path.
                if( DeviceState.getInstance().isMindMasterGFlag() ) {
                    ShareHelper.shareByChannel(activity, index, shareTitle, shareDesc, shareImage);
                } else {
                    ShareHelper.shareByType(activity, index, shareTitle, shareDesc, shareUrl, shareThumb, shareImage, shareMiniPath );
                }
            }
        } else {
            showToast(getContext().getString(R.string.no_install_app));
        }
    }

    public TextView titleView;

    public LinearLayout thirdLayout;
    public LinearLayout thirdGlobalLayout;
    public LinearLayout wechatLayout;
    public LinearLayout wechatCircleLayout;
    public LinearLayout qqLayout;
    public LinearLayout twitterLayout;
    public LinearLayout facebookLayout;
    public LinearLayout whatsappLayout;
    public LinearLayout copyLayout;
    public LinearLayout reportLayout;
    public LinearLayout reportShareLayout;
    /**
     * Validity row and its three options; initView decides whether the row is visible, and
     * updateValidityUi decides which option carries the selected mark.
     */
    public View validityLayout;
    public View validity3dLayout;
    public View validity7dLayout;
    public View validity30dLayout;


    public View validityTip;
    public View validityTipContent;

    /**
     * Membership badges, shown on an option only when the user has no subscription and
     * VipLimitChecker limits that option.
     */
    public View vip3dIcon;
    public View vip7dIcon;
    public View vip30dIcon;

    public  View selected3dIcon;
    public  View selected7dIcon;
    public  View selected30dIcon;

    /**
     * Taken from the content view's parent after setContentView; it stays null if the view has no
     * parent, and onStart then leaves the sheet state alone.
     */
    public BottomSheetBehavior behavior;
    public Activity activity;

    /**
     * Builds a fresh view on every call, so all view fields point at the newest layout and the
     * listeners are attached again. Because showValidity is ANDed with the inverse of the global
     * flag, once it becomes false it stays false across later refresh calls.
     */
    public void initView() {
        showValidity = !DeviceState.getInstance().isMindMasterGFlag() && showValidity ;

        View view = getLayoutInflater().inflate(R.layout.dialog_share_work_menu, null);

        titleView = view.findViewById(R.id.tv_menu_title);
        thirdLayout = view.findViewById(R.id.ll_share_third);
        thirdGlobalLayout = view.findViewById(R.id.ll_share_third_global);
        wechatLayout = view.findViewById(R.id.ll_share_wechat);
        wechatCircleLayout = view.findViewById(R.id.ll_share_wechat_circle);
        qqLayout = view.findViewById(R.id.ll_share_qq);
        twitterLayout = view.findViewById(R.id.ll_share_twitter);
        facebookLayout = view.findViewById(R.id.ll_share_facebook );

        whatsappLayout = view.findViewById(R.id.ll_share_whatsapp);
        // Twitter and Facebook rows are hidden on every build, while onClick still maps them to
        // indexes 0 and 1.
        facebookLayout.setVisibility(View.GONE);
        twitterLayout.setVisibility(View.GONE);

        copyLayout = view.findViewById(R.id.ll_share_copy);
        reportLayout = view.findViewById(R.id.ll_report);
        validityLayout = view.findViewById(R.id.ll_share_validity);
        validityTip = view.findViewById(R.id.tv_tip_share_validity);
        validityTipContent = view.findViewById(R.id.tv_tip_share_validity_content);

        validity3dLayout = view.findViewById(R.id.ll_share_validity_3d);
        validity7dLayout = view.findViewById(R.id.ll_share_validity_7d);
        validity30dLayout = view.findViewById(R.id.ll_share_validity_30d);

        vip3dIcon = view.findViewById(R.id.iv_share_validity_vip_3d);
        vip7dIcon = view.findViewById(R.id.iv_share_validity_vip_7d);
        vip30dIcon = view.findViewById(R.id.iv_share_validity_vip_30d);

        selected3dIcon = view.findViewById(R.id.iv_share_validity_3d_selected);
        selected7dIcon = view.findViewById(R.id.iv_share_validity_7d_selected);
        selected30dIcon = view.findViewById(R.id.iv_share_validity_30d_selected);

        reportShareLayout = view.findViewById(R.id.ll_share_report);
        // The report share row may be absent from the layout, hence the null check; reportLayout
        // is dereferenced without one.
        if (reportShareLayout != null) {
            reportShareLayout.setVisibility( showReport ? View.VISIBLE : View.GONE );
        }
        reportLayout.setVisibility( showReport ? View.VISIBLE : View.GONE );

        if (showValidity) {
            validityLayout.setVisibility(View.VISIBLE);

            //免费
            vip3dIcon.setVisibility(View.GONE);
            // 需要显示会员图标的时效
            int level = (int)PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0 );
            if( level <= 0 ) {
                if (VipLimitChecker.isLimitedFeature(52)) {
                    vip7dIcon.setVisibility(View.VISIBLE);
                }
                if (VipLimitChecker.isLimitedFeature(53)) {
                    vip30dIcon.setVisibility(View.VISIBLE);
                }
            }

            // The tip text starts hidden; onClick toggles it when the tip is tapped.
            validityTipContent.setVisibility(View.GONE);
        } else {
            validityLayout.setVisibility(View.GONE);
        }
        // Values other than 7 or 30 days fall back to the 3-day choice.
        if (validityType != 52 && validityType != 53) {
            validityType = 51;
        }
        // Runs after the clamp, so exactly one of the three selected marks ends up visible.
        updateValidityUi();

        wechatLayout.setOnClickListener(this);
        wechatCircleLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);

        copyLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        validityTip.setOnClickListener(this);
        validity3dLayout.setOnClickListener(this);
        validity7dLayout.setOnClickListener(this);
        validity30dLayout.setOnClickListener(this);

        // The parent lookup below depends on this call, which places the view inside the
        // bottom-sheet container.
        setContentView(view);

        ViewGroup parent = (ViewGroup) view.getParent();
        if( null != parent ) {
            // The container is made transparent so that only the layout's own background shows.
            parent.setBackgroundResource(android.R.color.transparent);
            this.behavior = BottomSheetBehavior.from(parent);
        }
        // Switches between the two channel rows and sets the matching package list, so the indexes
        // produced by onClick line up with the packages of the row that is shown.
        if( DeviceState.getInstance().isMindMasterGFlag() ) {
            thirdLayout.setVisibility(View.GONE);
            thirdGlobalLayout.setVisibility(View.VISIBLE);
            packages = ShareHelper.overseasPackages;

            AppController.getLocalizedString(R.string.twitter_cls);
            AppController.getLocalizedString(R.string.facebook_cls);
            AppController.getLocalizedString(R.string.whatsapp_cls);
        } else {
            thirdLayout.setVisibility(View.VISIBLE);
            thirdGlobalLayout.setVisibility(View.GONE);
            packages = ShareHelper.domesticPackages;
            getContext().getString(R.string.wechat_cls);
            getContext().getString(R.string.wechat_circle_cls);
            getContext().getString(R.string.qq_cls);
            getContext().getString(R.string.weibo_cls);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Each branch pairs a domestic row with a global row under one index, since only one of
        // the two rows is visible: 0 for WeChat or Twitter, 1 for WeChat circle or Facebook, 2 for
        // QQ or WhatsApp.
        if (view.getId() == wechatLayout.getId() || view.getId() == twitterLayout.getId()) {
            shareTo(0);
            dismiss();
        }  else if (view.getId() == wechatCircleLayout.getId() || view.getId() == facebookLayout.getId()) {
            shareTo(1);
            dismiss();
        }  else if (view.getId() == qqLayout.getId() || view.getId() == whatsappLayout.getId()) {
            shareTo(2);
            dismiss();
        }
        else if (view.getId() == copyLayout.getId()) {
            // Index 3 bypasses the install check in shareTo.
            shareTo(3);
            dismiss();
        } else if (view.getId() == reportLayout.getId()) {
            Intent intent = new Intent(getContext(), ReportActivity.class);
            intent.putExtra("workId", workId);
            getContext().startActivity(intent);
            dismiss();
        } else if (view.getId() == validity3dLayout.getId()) {
            // checkAndShowUpgrade gates the choice; when it returns false, the previous selection
            // and marks stay as they were. The cast requires the activity to be a
            // FragmentActivity.
            if (VipLimitChecker.checkAndShowUpgrade(51, ((FragmentActivity) activity).getSupportFragmentManager())) {
                validityType = 51;
                updateValidityUi();
            }
        } else if (view.getId() == validity7dLayout.getId()) {
            if (VipLimitChecker.checkAndShowUpgrade(52, ((FragmentActivity) activity).getSupportFragmentManager())) {
                validityType = 52;
                updateValidityUi();
            }
        } else if (view.getId() == validity30dLayout.getId()) {
            if (VipLimitChecker.checkAndShowUpgrade(53, ((FragmentActivity) activity).getSupportFragmentManager())) {
                validityType = 53;
                updateValidityUi();
            }
        }

        // Tapping the tip toggles its text; tapping any other view hides it again as INVISIBLE, so
        // its layout space stays reserved. This includes share rows, which have already dismissed
        // the dialog.
        if (view.getId() == validityTip.getId()) {
            if (validityTip.isSelected()) {
                validityTip.setSelected(false);
                validityTipContent.setVisibility(View.INVISIBLE);
            } else {
                validityTip.setSelected(true);
                validityTipContent.setVisibility(View.VISIBLE);
            }
        } else {
            validityTip.setSelected(false);
            validityTipContent.setVisibility(View.INVISIBLE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Opens the sheet fully expanded and skips the collapsed state, so dragging it down hides
        // it instead of stopping half-way.
        super.onStart();
        if( null != behavior ) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public ShareCallback callback;
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    /**
     * Reapplies showReport after showing, because callers may set it after the constructor has
     * already run initView.
     */
    public void show() {
        super.show();
        if( null != reportShareLayout ) {
            reportShareLayout.setVisibility( showReport ? View.VISIBLE : View.GONE );
        }
        reportLayout.setVisibility( showReport ? View.VISIBLE : View.GONE );
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public final void showToast(String msg){
        ToastUtils.show(getContext(), msg, false);
    }

    /**
     * Clears all three marks, then shows one; any value other than 52 or 53 falls through to the
     * 3-day mark.
     */
    public final void updateValidityUi() {
        selected3dIcon.setVisibility(View.GONE);
        selected7dIcon.setVisibility(View.GONE);
        selected30dIcon.setVisibility(View.GONE);
        switch (validityType) {
            case 53:
                selected30dIcon.setVisibility(View.VISIBLE);
                break;
            case 52:
                selected7dIcon.setVisibility(View.VISIBLE);
                break;
            case 51:
            default:
                selected3dIcon.setVisibility(View.VISIBLE);
                break;
        }
    }
}
