/*
 * Shows a bottom-sheet dialog that shares a cloud map file, a poster or a published template to
 * external channels or the clipboard, with options for link expiry, an access code, save
 * permission and a reward flag. Clicks land in onClick, which either updates those option fields
 * or calls shareTo; for files and posters shareTo calls createShare, which either loads the map
 * through cloudViewModel or hands prepared parameters to shareViewModel. The observers registered
 * in initView and observeShareResults then chain the asynchronous steps: map load, signing, the
 * share request or upload, and finally the channel share, clipboard copy and dismiss. initData
 * must create the view models before initView observes them, and each observer reads the option
 * fields when its result arrives.
 */
package app.share.file;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionSet;

import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.community.ReportActivity;
import com.melnoro.mindmaster.view.custom_view.SlideSwitchPro;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics.Analytics;
import app.mindmap.layout.PageManager;
import app.ui.binding.ShareFileDialogBinding;
import app.ui.binding.PopupMenuTipBinding;
import app.account2.SimpleResult;
import app.editor.fragment.StyleViewModel;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.util.AppLogger;
import app.util.MarketUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.analytics3.AppController;
import app.analytics3.AnalyticsReporter;
import app.analytics3.LoginHelper;
import app.analytics3.BaseFragment;
import app.ui.dialog.PasswordDialog;
import app.community.comment.adapter.OutlineViewModel;
import app.publish.cloud.PublishMode;
import app.publish.cloud.PublishViewModel;
import account.password.ui.UserSession;
import app.home.tabs.ActivityViewModel;
import app.account3.ShareCheckRepository;
import app.net.url.NetConfig;
import app.router.Router;
import share.ShareHelper;
import app.livedata.ExportMessage;
import app.common.ToastUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShareDialogFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * shareType values passed through newInstance; 0 is used when no type argument was given, and
     * 4 appears as a literal in onClick and onCreateView.
     */
    private static final int TYPE_FILE = 1;
    private static final int TYPE_TEMPLATE = 2;
    private static final int TYPE_POSTER = 3;
    /**
     * One tag shared by every tip dialog shown through the child fragment manager.
     */
    private static final String TAG_TIP_DETERMINE = "tipDetermineFragment";
    /**
     * Access-code switch: opening shows the code card and sets a fresh 4-character code, and
     * closing hides the card and sets password to null, which trackShareChannel and the copy text
     * treat as no code because they test it with TextUtils.isEmpty.
     */
    private SlideSwitchPro.SlideListener checkedChangeListener = new SlideSwitchPro.SlideListener() {
        @Override
        public void open() {
            viewBinding.cardRandomCode.setVisibility(View.VISIBLE);
            password = generateRandomPassword(4);
            viewBinding.tvShowRandomCode.setText(password);
        }

        @Override
        public void close() {
            viewBinding.cardRandomCode.setVisibility(View.GONE);
            password = null;
        }
    };
    /**
     * Maps the save switch to saveEnabled as 1 or 0; the value is sent as the save field of
     * ShareParams and as the file count of the single-file task in createShare.
     */
    private SlideSwitchPro.SlideListener switchListener = new SlideSwitchPro.SlideListener() {
        @Override
        public void open() {
            saveEnabled = 1;
        }

        @Override
        public void close() {
            saveEnabled = 0;
        }
    };
    /**
     * Maps the reward switch to rewardEnabled as 1 or 0; the template link adds reward=1 when it
     * is positive, and ShareParams carries it as reward.
     */
    private SlideSwitchPro.SlideListener prizeListener = new SlideSwitchPro.SlideListener() {
        @Override
        public void open() {
            rewardEnabled = 1;
        }

        @Override
        public void close() {
            rewardEnabled = 0;
        }
    };
    /**
     * Behaviour of the sheet's container, assigned in onStart; stays null if the root has no
     * parent at that point.
     */
    public BottomSheetBehavior<View> bottomSheet;
    /**
     * Guards show against adding the dialog twice; cleared by onDismiss and when the sheet reaches
     * STATE_HIDDEN.
     */
    public boolean isShowing;

    public ShareFileDialogBinding viewBinding;
    public ShareCallback listener;
    public int shareType;
    /**
     * Package names indexed by channel 0 to 2 for the install check in shareTo; chosen in
     * onCreateView from the region flag, so shareTo must not run before the view exists.
     */
    public String[] sharePkgNames;
    public String workTitle;
    public OutlineViewModel accountViewModel;
    public CloudMapFileVO cloudFile;
    public PublishViewModel cloudViewModel;
    /**
     * Successful map-load result from cloudViewModel; every sign-loader observer reads it to build
     * ShareParams, so those results must follow a successful load.
     */
    public ShareResult shareResult;
    public int saveEnabled = 0;
    public int rewardEnabled = 0;
    /**
     * Expiry as a yyyy-MM-dd HH:mm:ss string written by updateExpireTime; the forever choice
     * stores a fixed string rather than a computed date.
     */
    public String expireDate;
    /**
     * Days picked in the expiry list, or -1 for forever; trackShareChannel reports only 3, 7, 30
     * and -1.
     */
    public int expireDays;
    public String password;
    public String mapName;
    public String posterShareId;
    public String shareTitle;
    public String shareUrl;
    public boolean darkMode;
    /**
     * Channel index of the last share tap (0 to 2 for apps, 3 for copy link), kept because the
     * result observers run later and use it to choose between opening a share and building the
     * copy text.
     */
    public int selectedChannel;
    public String shareContent;
    public String shareDescription;
    /**
     * Template data; shareTo reads its publish type as the work id and its author name as the
     * title, so it must be set before a template share.
     */
    public EDPublish publishInfo;
    public ShareViewModel shareViewModel;
    public ShareViewModel activityViewModel;
    public StyleViewModel mindMapViewModel;
    public ActivityViewModel teamViewModel;
    /**
     * False until the share-check observer reports; while false, shareTo stops non-global users
     * with the bind prompt.
     */
    public boolean rightsGranted;
    public String shareLink;
    /**
     * Created once by initPopupWindow; showTipPopup and adjustPopupPosition assume both the
     * binding and the window exist.
     */
    public PopupMenuTipBinding popupBinding;
    public PopupWindow popupWindow;
    /**
     * Which tip icon was tapped: 0 expiry, 1 access code, 2 save. Chooses both the tip text and
     * the anchor used when the popup is re-shown after a resize.
     */
    public int tabIndex;

    /**
     * Stores the type in the arguments bundle so onCreate can read it back, including when the
     * fragment is recreated from saved state.
     */
    public static ShareDialogFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void openLoginPage() {
        LoginHelper.startLoginWithType(getActivity());
    }

    /**
     * Reports the chosen channel: indexes 0 to 2 map to the region-dependent channel labels and 3
     * to copy_link, and any other index sends no channel event. With shareType 0 the event is
     * keyed by shareUrl and shareTitle and is skipped when shareUrl is empty; other types report
     * to the share pop-up event, then the expiry, code and save options for files and posters, and
     * the reward option for every non-zero type.
     */
    public final void trackShareChannel(int channel) {
        boolean isMindMasterGFlag = DeviceState.getInstance().isMindMasterGFlag();
        String channelOne = isMindMasterGFlag ? "twitter" : "wechat";
        String channelTwo = isMindMasterGFlag ? "facebook" : "moments";
        String channelThree = isMindMasterGFlag ? "whatsapp" : "QQ";
        if (shareType == 0) {
            if (!TextUtils.isEmpty(shareUrl)) {
                if (channel == 0) {
                    Analytics.trackEvent(shareUrl, shareTitle, channelOne);
                } else if (channel == 1) {
                    Analytics.trackEvent(shareUrl, shareTitle, channelTwo);
                } else if (channel == 2) {
                    Analytics.trackEvent(shareUrl, shareTitle, channelThree);
                } else if (channel == 3) {
                    Analytics.trackEvent(shareUrl, shareTitle, "copy_link");
                }
            }
        } else {
            if (channel == 0) {
                Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_click_channel", channelOne);
            } else if (channel == 1) {
                Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_click_channel", channelTwo);
            } else if (channel == 2) {
                Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_click_channel", channelThree);
            } else if (channel == 3) {
                Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_click_channel", "copy_link");
            }
            if (shareType == TYPE_FILE || shareType == TYPE_POSTER) {
                if (expireDays == 3) {
                    Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_expiration_time", "3day");
                } else if (expireDays == 7) {
                    Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_expiration_time", "7day");
                } else if (expireDays == 30) {
                    Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_expiration_time", "30day");
                } else if (expireDays == -1) {
                    Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_expiration_time", "forever");
                }

                Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_password", TextUtils.isEmpty(password) ? "close" : "open");
                Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_save", saveEnabled == 0 ? "close" : "open");
            }
            Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_sharing_awards", rewardEnabled == 0 ? "close" : "open");
        }
    }

    /**
     * Re-places the tip popup once its content has been measured, because showTipPopup positions
     * it using the popup height known at that moment, which can differ from the final one. It acts
     * only when width or height changed, so the re-show it triggers does not repeat while the size
     * stays the same.
     */
    public final void adjustPopupPosition(View content, int left, int top, int right, int bottom, int left2, int top2, int right2, int bottom2) {
        final int widthNew = right - left;
        if (((bottom - top) != (bottom2 - top2) || (widthNew != (right2 - left2)))) {
            ConstraintLayout.LayoutParams ivLp = (ConstraintLayout.LayoutParams) popupBinding.ivContentTriangle.getLayoutParams();
            int triangleL = ivLp.leftMargin;
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) content.getLayoutParams();
            // Distance from the content's left edge to the triangle. Example with
            // width_size_default_40 at 120 px, screen 1080 px and content 600 px wide at left 0: a
            // triangle at 60 px gives 60 < 120, so rightMargin = 1080 - 600 - 60 + 120 = 540; a
            // triangle at 150 px sets rightMargin to 0.
            int rightNew = triangleL - left;
            if (rightNew < getResources().getDimensionPixelSize(R.dimen.width_size_default_40)) { // 靠左不好看,调整到右侧
                lp.rightMargin = ScreenUtils.getScreenWidth(requireContext()) - widthNew - triangleL + getResources().getDimensionPixelSize(R.dimen.width_size_default_40);
            } else if (rightNew > getResources().getDimensionPixelSize(R.dimen.width_size_default_40) + lp.rightMargin) {
                lp.rightMargin = 0;
            } else {
                lp.rightMargin = 0;
            }

            // The new layout params are applied from a posted runnable rather than inside this
            // layout callback, so the change lands after the current layout pass instead of during
            // it.
            content.postDelayed(() -> {
                content.setLayoutParams(lp);
            }, 1);
            AppLogger.logError("DOKIT", "PageMenuFragment 显示菜单提示，内容框右侧偏移=" + lp.rightMargin);

            // 弹出选项浮层
            popupWindow.dismiss();
            // Re-shows the popup over the same icon showTipPopup used, looked up from tabIndex
            // because this callback only receives the content view.
            AppCompatImageView anchorView;
            if (tabIndex == 0) {
                anchorView = viewBinding.ivQuestionEffective;
            } else if (tabIndex == 1) {
                anchorView = viewBinding.ivRandomCode;
            } else {
                anchorView = viewBinding.ivCanSave;
            }
            // The negative y offset lifts the popup from below the anchor to above it, by its
            // now-measured height plus a width_size_default_10 gap.
            popupWindow.showAsDropDown(anchorView, 0, -getResources().getDimensionPixelSize(R.dimen.width_size_default_10)
                    - popupBinding.getRoot().getHeight());
        }
    }

    /**
     * Any touch that reaches the popup closes it; returning false leaves the event for the popup's
     * normal handling.
     */
    private boolean dismissOnTouch(View v, MotionEvent event) {
        popupWindow.dismiss();

        return false;
    }

    /**
     * Builds a code of length characters from the 62 digits and ASCII letters using SecureRandom,
     * never repeating a character: a drawn duplicate steps the counter back and draws again.
     * length must be at most 62, since beyond that no unused character remains and the loop would
     * not end; callers here pass 4. Letters are case-sensitive, so a and A count as different
     * characters.
     */
    public String generateRandomPassword(int length) {
        char[] characters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        SecureRandom random = new SecureRandom();
        String password = "";
        for (int i = 0; i < length; i++) {
            char c = characters[random.nextInt(62)];
            // 字符不重复
            if (password.contains(String.valueOf(c))) {
                i--;
            } else {
                password = password + c;
            }
        }
        return password;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Starts the request for files and posters. Without a concrete cloud file, or for a folder, it
     * shows the loading state, falls back to the open page's file and asks cloudViewModel to load
     * the map (NEW_MAP when no page is open, OPEN_MAP otherwise); the outcome arrives in the
     * resultLive observer. A single cloud file skips the load and goes straight to
     * shareViewModel.shareWithPlatform.
     */
    public final void createShare() {
        if (cloudFile == null || cloudFile.isFolder()) {
            // create and open single file
            shareViewModel.showSharing();
            if (cloudFile == null && PageManager.getCurrentPage() != null) {
                cloudFile = PageManager.getCurrentPage().getFile();
            }
            cloudViewModel.setPublishMode(PageManager.getCurrentPage() == null ? PublishMode.NEW_MAP : PublishMode.OPEN_MAP);
            cloudViewModel.loadMindFileAsync(cloudFile);
        } else {
            // single file from CloudMapFileVO
            ShareUploader.ShareResult taskParams = new ShareUploader.ShareResult(true, null);
            taskParams.setTitle(cloudFile.getFileDisplayName());
            taskParams.setDate(expireDate);
            taskParams.setNickName(UserSession.getInstance().getNickName());
            taskParams.setFileCount(saveEnabled);
            taskParams.setVersion(rewardEnabled);
            taskParams.setOwnerAvatar(cloudFile.getFileCloudPath());
            taskParams.setExtra(password);

            shareViewModel.shareWithPlatform(taskParams);
        }
    }

    /**
     * Setters return this so a caller can chain them between newInstance and show; cloudFile and
     * shareContent are read in onCreateView, so they must be set before the view is created to
     * affect which rows appear.
     */
    public ShareDialogFragment setCloudFile(CloudMapFileVO cloudFile) {
        this.cloudFile = cloudFile;
        return this;
    }

    public ShareDialogFragment setListener(ShareCallback listener) {
        this.listener = listener;
        return this;
    }

    public ShareDialogFragment setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
        return this;
    }

    public ShareDialogFragment setMapName(String mapName) {
        this.mapName = mapName;
        return this;
    }

    public ShareDialogFragment setPosterShareId(String posterShareId) {
        this.posterShareId = posterShareId;
        return this;
    }

    public ShareDialogFragment setPublishInfo(EDPublish publishInfo) {
        this.publishInfo = publishInfo;
        return this;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public ShareDialogFragment setShareContent(String shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public ShareDialogFragment setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
        return this;
    }

    /**
     * Common failure path of the result observers: clears the loading state and shows a
     * single-button tip dialog, while the sheet stays open so the user can try again.
     */
    public void showShareError() {
        shareViewModel.hideSharing();
        PasswordDialog tipDialog = PasswordDialog.newInstance(0);
        tipDialog.setTitleText(getString(R.string.tip_share_error));
        tipDialog.setContent(getString(R.string.tip_contact_customer_share_error));
        tipDialog.setConfirmText(getString(R.string.tip_iknow));
        tipDialog.setSingleButton(true);
        tipDialog.show(getChildFragmentManager(), TAG_TIP_DETERMINE);
    }

    /**
     * Toggles the icon's selected state, sets the tip text for tabIndex, points the triangle at
     * the icon and shows the popup above it; tabIndex must be set first, as onClick does. The
     * triangle's left margin is the icon's window x plus half of width_size_default_32 minus
     * width_size_default_6, e.g. x = 300 px with those at 96 px and 18 px gives 300 + 48 - 18 =
     * 330 px. On the first show the popup height may not be measured yet; adjustPopupPosition
     * corrects the position after layout.
     */
    public final void showTipPopup(View view) {
        view.setSelected(!view.isSelected());

        // 获取当前的控件在窗口中位置
        int[] windowPos = new int[2];
        view.getLocationInWindow(windowPos);

        // 获取提示内容信息
        int titleResId;
        if (tabIndex == 0) {
            titleResId = R.string.tip_question_share_effective;
        } else if (tabIndex == 1) {
            titleResId = R.string.tip_question_share_password;
        } else {
            titleResId = R.string.tip_question_share_cansave;
        }

        String title = AppController.getLocalizedString(titleResId);
        popupBinding.tvTipContent1.setText(title);

        // 根据控件位置调整三角位置
        ConstraintLayout.LayoutParams ivLp = (ConstraintLayout.LayoutParams) popupBinding.ivContentTriangle.getLayoutParams();
        ivLp.setMargins(windowPos[0] + getResources().getDimensionPixelSize(R.dimen.width_size_default_32) / 2 - getResources().getDimensionPixelSize(R.dimen.width_size_default_6),
                0, 0, getResources().getDimensionPixelSize(R.dimen.width_size_default_22));
        popupBinding.ivContentTriangle.setLayoutParams(ivLp);

        AppLogger.logError("DOKIT", "PageMenuFragment 显示菜单提示，三角偏移=" + ivLp.leftMargin);

        // 显示浮层
        popupWindow.showAsDropDown(view, 0, -getResources().getDimensionPixelSize(R.dimen.width_size_default_10)
                - popupBinding.getRoot().getHeight());
    }

    /**
     * Switches between the share view and the expiry list in one animated change:
     * beginDelayedTransition records the current state and animates the visibility values set
     * after it, with llShareCopyGlobal sliding toward the start and llThirtyDay toward the end,
     * both fading. true shows ivBack and llThirtyDay and hides llShareCopyGlobal; false does the
     * reverse.
     */
    public final void toggleSlideView(boolean showShareTo) {
        // slide transition
        TransitionSet set = new TransitionSet();

        Transition slideLeft = new Slide(Gravity.START);
        slideLeft.addTarget(viewBinding.llShareCopyGlobal);
        set.addTransition(slideLeft);

        Transition fadeLeft = new Fade();
        fadeLeft.addTarget(viewBinding.llShareCopyGlobal);
        set.addTransition(fadeLeft);

        // Ordering 0 is TransitionSet.ORDERING_TOGETHER, so the slides and fades of both groups
        // run at the same time.
        set.setOrdering(0);

        Transition slideRight = new Slide(Gravity.END);
        slideRight.addTarget(viewBinding.llThirtyDay);
        set.addTransition(slideRight);

        Transition fadeRight = new Fade();
        fadeRight.addTarget(viewBinding.llThirtyDay);
        set.addTransition(fadeRight);

        androidx.transition.TransitionManager.beginDelayedTransition(viewBinding.constraintRoot, set);

        // view hidden
        viewBinding.ivBack.setVisibility(View.GONE);
        viewBinding.llShareCopyGlobal.setVisibility(View.VISIBLE);
        viewBinding.llThirtyDay.setVisibility(View.GONE);
        // These last three assignments decide the visibility the transition animates to.
        viewBinding.ivBack.setVisibility(showShareTo ? View.VISIBLE : View.GONE);
        viewBinding.llShareCopyGlobal.setVisibility(showShareTo ? View.GONE : View.VISIBLE);
        viewBinding.llThirtyDay.setVisibility(showShareTo ? View.VISIBLE : View.GONE);
    }

    /**
     * Single dispatcher for every registered view, matched by id: option rows update expiry, the
     * code or the sliding view; share rows call shareTo with a channel index; the remaining rows
     * call the listener and dismiss. Views without a branch still reach the click tracking at the
     * end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A tap on constraintRoot itself, not on a clickable child, closes the sheet.
        if (v.getId() == viewBinding.constraintRoot.getId()) {
            dismiss();
        } else if (v.getId() == viewBinding.ivBack.getId()) { // back transition
            toggleSlideView(false);
        } else if (v.getId() == viewBinding.ivFreshRandomCode.getId()) { // regenerate random code
            // Draws a new code without touching the switch; the new value replaces password and is
            // what later requests send.
            password = generateRandomPassword(4);
            viewBinding.tvShowRandomCode.setText(password);
        } else if (v.getId() == viewBinding.tvEffectiveValue.getId() || v.getId() == viewBinding.ivArrowEffective.getId()) { // show slide view
            toggleSlideView(true);
        } else if (v.getId() == viewBinding.llShieldGlobal.getId()) { // 3days
            updateExpireTime(3);
            selectTab(0);
        } else if (v.getId() == viewBinding.llReportLayout.getId()) { // 7days
            updateExpireTime(7);
            selectTab(1);
        } else if (v.getId() == viewBinding.llThirdDay.getId()) { // 30days
            updateExpireTime(30);
            selectTab(2);
        } else if (v.getId() == viewBinding.llForever.getId()) { // permanent
            updateExpireTime(-1);
            selectTab(3);
        } else if (v.getId() == viewBinding.tvPrizesDetail.getId()) { // prize rule detail check
            // Opens the reward rules page with the session token and numeric user id as JSON,
            // Base64-encoded into the custom parameter; the test environment selects a different
            // host.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserSession.getInstance().getToken());
            jsonObject.put("id", Integer.valueOf(UserSession.getInstance().getUserId()));
            String base64Encoded = Base64.encodeToString(jsonObject.toJSONString().getBytes(), Base64.DEFAULT);
            if (NetConfig.isTestEnv()) {
                Router.handleUrl(getContext(), "http://10.9.2.32:3000/app/ShareActivity.html" + "?is_app=1&pro_t=mind" + "&custom=" + base64Encoded);
            } else {
                Router.handleUrl(getContext(), "https://www.vendor.example/viral-marketing/ShareActivity.html" + "?is_app=1&pro_t=mind" + "&custom=" + base64Encoded);
            }
            Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_click_rule", "");
        } else if (v.getId() == viewBinding.llShareTo.getId()) {
            shareTo(0);
        } else if (v.getId() == viewBinding.llShareWechat.getId()) {
            shareTo(1);
        } else if (v.getId() == viewBinding.llShareOptions.getId()) {
            shareTo(2);
        } else if (v.getId() == viewBinding.llSevenDay.getId()) {
            shareTo(3);
        } else if (v.getId() == viewBinding.llRandomCode.getId() || v.getId() == viewBinding.llReport.getId() || v.getId() == viewBinding.llShareWhatsapp.getId()) {
            if (shareType == TYPE_TEMPLATE) {
                if (listener != null) {
                    listener.onRewardChanged(v.getId() == viewBinding.llShareWhatsapp.getId());
                }
            } else if (shareType == 4) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
            dismiss();
        } else if (v.getId() == viewBinding.ivQuestionEffective.getId() || v.getId() == viewBinding.ivRandomCode.getId() || v.getId() == viewBinding.ivCanSave.getId()) { // question tip
            // Records the tapped icon first, since showTipPopup picks its text and
            // adjustPopupPosition its anchor from tabIndex.
            tabIndex = v.getId() == viewBinding.ivQuestionEffective.getId() ? 0 : (v.getId() == viewBinding.ivRandomCode.getId() ? 1 : 2);
            showTipPopup(v);
        } else if (v.getId() == viewBinding.llShareWechatCircle.getId()) {
            shareTo(2);
        } else if (v.getId() == viewBinding.llShareCopy.getId()) {
            shareTo(3);
        }
        // Click tracking runs after every branch, including those that dismissed the sheet.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Shows exactly one tick for index 0 to 3 and hides the rest; any other index hides all four.
     */
    public final void selectTab(int i) {
        viewBinding.ivThirdTick.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        viewBinding.ivSevenTick.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
        viewBinding.ivThirtyTick.setVisibility(i == 2 ? View.VISIBLE : View.GONE);
        viewBinding.ivForeverTick.setVisibility(i == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Validates and dispatches a share to channel 0 to 2 (apps), 3 (copy link) or, for templates,
     * 4 (report). Checks run in order: share rights for non-global users, a direct poster share
     * when workTitle is set, a fast-click debounce, and an install check. Files and posters then
     * go through createShare and finish asynchronously; templates share or copy at once and
     * dismiss; any other type shares shareContent and shareLink and leaves the sheet open.
     */
    public final void shareTo(int channel) {

        // 无手机号提示
        if (!DeviceState.getInstance().isMindMasterGFlag() && !rightsGranted) {
            Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_phone", "");
            PasswordDialog dialogFragment = PasswordDialog.newInstance(2);
            dialogFragment.setTitleText(getString(R.string.tip_had_bind_mobile_reason));
            dialogFragment.setConfirmText(getString(R.string.tip_determine));
            dialogFragment.setCancelText(getString(R.string.tip_cancel));
            dialogFragment.setConfirmListener(() -> openLoginPage());
            dialogFragment.show(getChildFragmentManager(), TAG_TIP_DETERMINE);
            return;
        }

        // A poster with workTitle set is shared as an image straight away, before the debounce and
        // install checks. Clearing workTitle makes later calls on this instance fall through to
        // the upload path.
        if (shareType == TYPE_POSTER && !TextUtil.isBlank(workTitle)) {
            selectedChannel = channel;

            if (DeviceState.getInstance().isMindMasterGFlag()) {
                // An empty or whitespace-only description falls back to workTitle.
                final String description = TextUtil.isEmptyOrSpace(shareDescription) ? workTitle : shareDescription;
                ShareHelper.shareByChannel(getActivity(), selectedChannel, shareContent, mapName, description);
            } else {
                ShareHelper.shareImage(getActivity(), workTitle, mapName, shareContent, "", selectedChannel);
            }

            // clear work title
            workTitle = null;
            dismiss();

            return;
        }

        // Placed after the poster shortcut, so only the paths below are throttled.
        if (TimeUtils.isFastClick()) {
            return;
        }
        // 过滤未安装的平台
        boolean isInstalled = true;
        // Only the app channels 0 to 2 are checked; copy link and report need no app. The entry
        // equal to wechat_pkg is checked through the app's own API, the others through
        // ScreenUtils.isAppInstalled.
        if (channel <= 2) {
            if (sharePkgNames[channel].equals(getString(R.string.wechat_pkg))) {
                isInstalled = AppController.getWxApi().isWXAppInstalled();
            } else {
                isInstalled = ScreenUtils.isAppInstalled(getContext(), sharePkgNames[channel]);
            }
        }

        if (isInstalled) {
            // Files and posters only record the channel here; the result observers read
            // selectedChannel once the asynchronous steps finish.
            if (shareType == TYPE_FILE) {
                selectedChannel = channel;
                createShare();
            } else if (shareType == TYPE_POSTER) {
                selectedChannel = channel;
                createShare();
            } else if (shareType == TYPE_TEMPLATE) {

                // The report channel opens ReportActivity with publishInfo.getPublishType() as the
                // workId extra.
                if (channel == 4) {
                    // 举报
                    Intent intent = new Intent(getAppContext(), ReportActivity.class);
                    intent.putExtra("workId", publishInfo.getPublishType());
                    startActivity(intent);
                } else {
                    trackShareChannel(channel);
                    // Global users get a direct channel share of a link built from publishInfo,
                    // and nothing is copied.
                    if (DeviceState.getInstance().isMindMasterGFlag()) {
                        // 域外直接分享
                        String url = "https://www.mapsite.example/mind-maps/" + publishInfo.getPublishType() + "/" + publishInfo.getAuthorName();
                        ShareHelper.shareByChannel(getActivity(), channel, url, publishInfo.getAuthorName(), publishInfo.getCategory());
                    } else {
                        String shareUrl;
                        if (NetConfig.isTestEnv()) {
                            shareUrl = "http://10.90.64.243:4321/index.html";
                        } else {
                            shareUrl = "https://mm.vendor.example/mobile-share/index.html";
                        }
                        // Example: work 12 shared by user 34 with the reward on gives
                        // ?work_id=12&user_id=34&reward=1 after the base link; with rewardEnabled
                        // 0 the reward parameter is left off.
                        shareUrl += "?work_id=" + publishInfo.getPublishType() + "&user_id=" + UserSession.getInstance().getUserId() + (rewardEnabled > 0 ? "&reward=1" : "");
                        accountViewModel.markLoaded();

                        // For copy link the description is attached as a desc query parameter when
                        // the desc switch or the market channel match holds, otherwise after a
                        // space. Other channels open the share; in both cases the final shareUrl
                        // is copied and a toast confirms it.
                        if (channel == 3) {
                            // 复制链接时附带描述
                            boolean useDescParam = ScreenUtils.isDescEnabled() || MarketUtils.descChannel.equals(AnalyticsReporter.getChannel());
                            if (useDescParam) {
                                shareUrl = shareUrl + "&desc=" + "我发现了超有用的内容《" + publishInfo.getAuthorName() + "》,快来打开看看吧";
                            } else {
                                shareUrl = shareUrl + " " + "我发现了超有用的内容《" + publishInfo.getAuthorName() + "》,快来打开看看吧";
                            }
                        } else { // To others
                            ShareHelper.shareByType(getActivity(), channel, shareUrl, publishInfo.getAuthorName(), "示例脑图--基于云的跨端思维导图软件，有序构建您的知识和想法，让创意破茧而出", publishInfo.getTags(), publishInfo.getCategory(), "");
                        }
                        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", shareUrl));
                        ToastUtils.show("链接已生成并复制");
                    }
                }

                dismiss();
            } else {
                if (DeviceState.getInstance().isMindMasterGFlag()) {
                    ShareHelper.shareByChannel(getActivity(), channel, shareContent, shareLink, shareDescription);
                } else {
                    ShareHelper.shareByType(getActivity(), channel, shareContent, shareLink, "", "", "", shareDescription);
                }
            }
        } else {
            // Reached when the target app of channel 0 to 2 is not installed.
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.no_install_app), true);
        }
    }

    /**
     * Sets expireDays, the expireDate string sent with requests, and the label. Forever stores a
     * fixed date string and the forever label; otherwise the date is now plus days, formatted in
     * the device's default time zone. The 1000L literal makes the product long: for 30 days,
     * 30*24*60*60 = 2,592,000, and times 1000 is 2,592,000,000 ms, above Integer.MAX_VALUE
     * (2,147,483,647), which int arithmetic would overflow.
     */
    public final void updateExpireTime(int days) {
        String expireDateDisplay;
        expireDays = days;
        if (days == -1) {
            this.expireDate = "1970-01-01 08:00:00";
            expireDateDisplay = AppController.getLocalizedString(R.string.share_validity_forever);
        } else {
            expireDateDisplay = days + AppController.getLocalizedString(R.string.share_validity_d);
            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long daysMillis = days * 24 * 60 * 60 * 1000L;
            Date expire = new Date(System.currentTimeMillis() + daysMillis);
            expireDate = fm.format(expire);
        }
        viewBinding.tvEffectiveValue.setText(expireDateDisplay);
    }

    /**
     * Reads shareType before super.onCreate, defaulting to 0 when no type was passed; onCreateView
     * relies on it for row visibility.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null && arg.containsKey("type")) {
            shareType = getArguments().getInt("type");
        } else {
            shareType = 0;
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the dialog attaches the returned root itself.
        viewBinding = ShareFileDialogBinding.inflate(inflater, container, false);
        viewBinding.constraintRoot.setOnClickListener(this);
        viewBinding.ivBack.setOnClickListener(this);
        viewBinding.tvEffectiveValue.setOnClickListener(this);
        viewBinding.ivArrowEffective.setOnClickListener(this);
        viewBinding.llShieldGlobal.setOnClickListener(this);
        viewBinding.llReportLayout.setOnClickListener(this); // 7days
        viewBinding.llThirdDay.setOnClickListener(this);
        viewBinding.llForever.setOnClickListener(this);
        viewBinding.tvPrizesDetail.setOnClickListener(this);
        viewBinding.tvShowRandomCode.setOnClickListener(this);
        viewBinding.ivQuestionEffective.setOnClickListener(this);
        viewBinding.ivRandomCode.setOnClickListener(this);
        viewBinding.ivCanSave.setOnClickListener(this);
        viewBinding.llShareTo.setOnClickListener(this);
        viewBinding.llShareWechat.setOnClickListener(this);
        viewBinding.llShareOptions.setOnClickListener(this);
        viewBinding.llSevenDay.setOnClickListener(this);
        viewBinding.ivFreshRandomCode.setOnClickListener(this);
        viewBinding.llRandomCode.setOnClickListener(this);

        // Visibility below depends on shareType, cloudFile, shareContent and the region flag as
        // read now, so setters called after the view exists do not change which rows show.
        viewBinding.llReportGlobal.setVisibility(shareType == TYPE_TEMPLATE && !DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams vv = (LinearLayout.LayoutParams) viewBinding.viewSpace.getLayoutParams();
        if (vv != null) {
            vv.weight = DeviceState.getInstance().isMindMasterGFlag() ? 1f : 3f;
        }

        // The expiry, access-code and reward rows show for files, and for posters only when a
        // cloudFile was set.
        viewBinding.constraintEffectiveTime.setVisibility(shareType == TYPE_FILE || (shareType == TYPE_POSTER && cloudFile != null) ? View.VISIBLE : View.GONE);
        viewBinding.constraintRandomCode.setVisibility(shareType == TYPE_FILE || (shareType == TYPE_POSTER && cloudFile != null) ? View.VISIBLE : View.GONE);
        viewBinding.constraintPrizes.setVisibility(shareType == TYPE_FILE || (shareType == TYPE_POSTER && cloudFile != null) ? View.VISIBLE : View.GONE);
        // The whole option card shows for non-global users with any non-zero type; the rows inside
        // it follow the rules above.
        viewBinding.cardOptions.setVisibility(!DeviceState.getInstance().isMindMasterGFlag() && shareType != 0 ? View.VISIBLE : View.GONE);
        viewBinding.constraintContent.setVisibility(shareType == TYPE_POSTER && cloudFile == null ? View.GONE : View.VISIBLE);

        viewBinding.llShareQq.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.GONE : View.VISIBLE);
        viewBinding.llShareToGlobal.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.VISIBLE : View.GONE);

        viewBinding.llShareWechatCircle.setOnClickListener(this);
        viewBinding.llShareCopy.setOnClickListener(this);
        viewBinding.llReport.setOnClickListener(this);
        viewBinding.llShareWhatsapp.setOnClickListener(this);
        viewBinding.llReport.setVisibility(shareType == TYPE_TEMPLATE ? View.VISIBLE : View.GONE);

        // 判断分享URL中是否包含了当前用户的id，若包含了，不显示shareWhatsapp
        boolean matchUser = shareContent != null && shareContent.endsWith(String.valueOf(UserSession.getInstance().getUserId()));
        // llShareWhatsapp shows for templates, or for type 4 when the region flag is set, unless
        // shareContent ends with the current user id as text; e.g. user 34 and shareContent ending
        // in user_id=34 hides it.
        boolean show = !matchUser && (shareType == TYPE_TEMPLATE || (shareType == 4 && DeviceState.getInstance().isMindMasterGFlag()));
        viewBinding.llShareWhatsapp.setVisibility(show ? View.VISIBLE : View.GONE);

        // management default status
        updateExpireTime(-1);
        // By this point updateExpireTime(-1) has made forever the default expiry. The agreement
        // text, initial switch positions and tip popup are prepared before the root is returned.
        setupAgreementText();
        setupSwitches();
        initPopupWindow();

        // 分享安装平台的包名
        sharePkgNames = DeviceState.getInstance().isMindMasterGFlag() ? ShareHelper.overseasPackages : ShareHelper.domesticPackages;

        return viewBinding.getRoot();
    }

    /**
     * Clears isShowing so show can add the dialog again, and calls clearState on cloudViewModel
     * before the next share.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
        cloudViewModel.clearState();
    }

    /**
     * Asks shareViewModel to reload its share data each time the sheet resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        shareViewModel.loadShareData();
    }

    // A bottom-sheet theme without the material shape background, which would replace the transparent one onStart gives the sheet's container
    @Override
    public int getTheme() {
        return R.style.Theme_Design_Light_BottomSheetDialog;
    }

    /**
     * The root's parent is the bottom sheet's container; making it transparent and pinning it to
     * the bottom lets the layout's own background show. BottomSheetBehavior.from throws if that
     * container's layout params carry no bottom sheet behavior, so this relies on the dialog's
     * standard sheet layout. The sheet opens fully expanded and skips the collapsed state, and
     * reaching STATE_HIDDEN clears isShowing.
     */
    @Override
    public void onStart() {
        super.onStart();
        ViewGroup root = (ViewGroup) viewBinding.getRoot().getParent();
        if (root != null) {
            root.setBackgroundResource(android.R.color.transparent);
            bottomSheet = BottomSheetBehavior.from(root);
            final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) root.getLayoutParams();
            if (params != null) {
                params.gravity = Gravity.BOTTOM;
                root.setLayoutParams(params);
            }
        }
        if (bottomSheet != null) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheet.setSkipCollapsed(true);
            bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        isShowing = false;
                    }
                }
            });
        }
        // 透明背景
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Registers this fragment as the dismiss listener so onDismiss runs; the window and
            // design_bottom_sheet view are then made transparent as well.
            getDialog().setOnDismissListener(this);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(
                    android.R.color.transparent
            );
        }
    }

    /**
     * Colors the first 9 characters of the localized agreement text gray and the rest in the
     * accent color, and makes the rest a link to the agreement page. The localized string must be
     * at least 9 characters long, since setSpan throws on an end beyond the text.
     * LinkMovementMethod is what lets the clickable span receive taps.
     */
    public final void setupAgreementText() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(AppController.getLocalizedString(R.string.tip_agree_rules));
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_909090)), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_00C4A1)), 9, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                Router.handleUrl(getContext(), "https://www.vendor.example/sharebonus_serviceagreement.html");
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            // Keeps the link in the accent color and removes the underline ClickableSpan draws by
            // default.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.fill_color_00C4A1));
                ds.setUnderlineText(false);
            }
        };
        stringBuilder.setSpan(clickableSpan, 9, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewBinding.tvPrizesAgree.setMovementMethod(LinkMovementMethod.getInstance());
        viewBinding.tvPrizesAgree.setText(stringBuilder);
    }

    /**
     * Registers the second half of the share chain. Four sign loaders each build ShareParams from
     * shareResult and the current option fields; the first loaders pass flag true and the second
     * false, and the svg loaders call requestShareFile while the global ones call
     * requestShareList. The repository and uploader results then produce the link, and a failure
     * at any step goes to showShareError. Observers are tied to the view lifecycle, so they stop
     * when the view is destroyed.
     */
    public final void observeShareResults() {
        shareViewModel.firstSvgSignLoader.resultSubject.observe(getViewLifecycleOwner(), new Observer<FirstSvgSignLoader.SignResult>() {
            @Override
            public void onChanged(FirstSvgSignLoader.SignResult response) {
                if (response.isSuccess()) {
                    // Arguments map by position, not name: links become tags, level becomes
                    // status, mapId becomes permission, workName becomes title, shareCode becomes
                    // suffix and message2 becomes workName. expireDate, password and both switches
                    // are read at the moment this result arrives.
                    ShareParams taskParams = new ShareParams(
                            shareResult.links,
                            shareResult.level,
                            expireDate,
                            shareResult.mapId,
                            rewardEnabled,
                            saveEnabled,
                            shareResult.workName,
                            shareResult.shareCode,
                            shareResult.message2,
                            password,
                            true
                    );

                    // send a share request
                    shareViewModel.requestShareFile(response, taskParams);
                } else {
                    showShareError();
                }
            }
        });
        shareViewModel.secondSvgSignLoader.resultSubject.observe(getViewLifecycleOwner(), new Observer<FirstSvgSignLoader.SignResult>() {
            @Override
            public void onChanged(FirstSvgSignLoader.SignResult response) {
                if (response.isSuccess()) {
                    ShareParams taskParams = new ShareParams(
                            shareResult.links,
                            shareResult.level,
                            expireDate,
                            shareResult.mapId,
                            rewardEnabled,
                            saveEnabled,
                            shareResult.workName,
                            shareResult.shareCode,
                            shareResult.message2,
                            password,
                            false
                    );

                    shareViewModel.requestShareFile(response, taskParams);
                } else {
                    showShareError();
                }
            }
        });

        shareViewModel.firstGlobalSignLoader.resultSubject.observe(getViewLifecycleOwner(), new Observer<FirstGlobalSignLoader.GlobalSignResult>() {
            @Override
            public void onChanged(FirstGlobalSignLoader.GlobalSignResult response) {
                if (response.isSuccess()) {
                    ShareParams taskParams = new ShareParams(
                            shareResult.links,
                            shareResult.level,
                            expireDate,
                            shareResult.mapId,
                            rewardEnabled,
                            saveEnabled,
                            shareResult.workName,
                            shareResult.shareCode,
                            shareResult.message2,
                            password,
                            true
                    );
                    shareViewModel.requestShareList(response, taskParams);
                } else {
                    showShareError();
                }
            }
        });
        shareViewModel.secondGlobalSignLoader.resultSubject.observe(getViewLifecycleOwner(), new Observer<FirstGlobalSignLoader.GlobalSignResult>() {
            @Override
            public void onChanged(FirstGlobalSignLoader.GlobalSignResult response) {
                if (response.isSuccess()) {
                    ShareParams taskParams = new ShareParams(
                            shareResult.links,
                            shareResult.level,
                            expireDate,
                            shareResult.mapId,
                            rewardEnabled,
                            saveEnabled,
                            shareResult.workName,
                            shareResult.shareCode,
                            shareResult.message2,
                            password,
                            false
                    );
                    shareViewModel.requestShareList(response, taskParams);
                } else {
                    showShareError();
                }
            }
        });

        // Final link for the file request. For a poster with a listener, posterShareId is appended
        // with ? or & depending on whether the link already has a query, e.g. /s/1 becomes
        // /s/1?posterShareId=p9 and /s/1?a=2 becomes /s/1?a=2&posterShareId=p9; the text then goes
        // to the listener instead of a channel.
        shareViewModel.shareFileRepository.resultLiveData.observe(getViewLifecycleOwner(), new Observer<ShareFileRepository.ShareResult>() {
            @Override
            public void onChanged(ShareFileRepository.ShareResult response) {
                if (response.isSuccess()) {
                    String url = response.getLink();
                    if (shareType == TYPE_POSTER && listener != null) {
                        // 获取到url后 给当前页面添加posterShareId追踪并传递给外部页面
                        if (url.contains("?")) {
                            url = url + "&posterShareId=" + posterShareId;
                        } else {
                            url = url + "?posterShareId=" + posterShareId;
                        }

                        // Copy link (channel 3) adds a line with the title and, when an access
                        // code is set, another with the code.
                        if (selectedChannel == 3) {
                            url = url + "\n" + "分享MindMaster内容\"" + response.getTitle() + "\"" + (TextUtils.isEmpty(password) ? "" : ("\n密码：" + password));
                        }
                        listener.onShareText(url);
                        dismiss();
                        return;
                    }

                    // Outside the poster case, copy link builds the same text while other channels
                    // open the share with the bare link. Either way the card selection is reset,
                    // isSharing is set on the activity-scoped view model, and the resulting text
                    // is copied before dismissing.
                    if (selectedChannel == 3) {
                        url = url + "\n" + "分享MindMaster内容\"" + response.getTitle() + "\"" + (TextUtils.isEmpty(password) ? "" : ("\n密码：" + password));
                    } else {
                        ShareHelper.shareByType(getActivity(), selectedChannel, url, response.getTitle(),
                                "示例脑图--基于云的跨端思维导图软件，有序构建您的知识和想法，让创意破茧而出", "", "", "");
                    }
                    teamViewModel.cardState.postSelection(0, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
                    activityViewModel.isSharing.setValue(Boolean.TRUE);
                    String shareText = url;
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", shareText));
                    ToastUtils.show("链接已生成并复制");

                    dismiss();
                } else {
                    showShareError();
                }
            }
        });

        // Upload results, handled the same way by both uploaders: record a share success and set
        // tipEnabled, pass posters to the listener with posterShareId, otherwise store the
        // returned path as the open page's share id, share through the selected channel, copy the
        // link and dismiss. Unlike the file request path, the copied text here is the bare link
        // even for copy link.
        shareViewModel.firstSvgMsgUploader.resultSubject.observe(getViewLifecycleOwner(), new Observer<FirstSvgMsgUploader.UploadResult>() {
            @Override
            public void onChanged(FirstSvgMsgUploader.UploadResult response) {
                if (response.isSuccess()) {
                    Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.SHARE_SUCCESS);
                    UserSession.tipEnabled = true;

                    String url = response.getUrl();

                    if (shareType == TYPE_POSTER && listener != null) {
                        // 获取到url后 给当前页面添加posterShareId追踪并传递给外部页面
                        if (url.contains("?")) {
                            url = url + "&posterShareId=" + posterShareId;
                        } else {
                            url = url + "?posterShareId=" + posterShareId;
                        }

                        listener.onShareText(url);
                        dismiss();
                        return;
                    }

                    // 更新云列表文本状态
                    if (PageManager.getCurrentPage() != null) {
                        // Only the open page's file is updated; with no page open the returned
                        // path is not stored.
                        PageManager.getCurrentPage().getFile().setShareId(response.getPath());
                    }

                    ShareHelper.shareByChannel(getActivity(), selectedChannel, url, response.getKey(), response.getCount());
                    shareViewModel.hideSharing();

                    teamViewModel.cardState.postSelection(0, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);

                    String shareText = url;
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", shareText));
                    ToastUtils.show(getString(R.string.tip_has_copy_link));

                    dismiss();
                } else {
                    showShareError();
                }
            }
        });

        // Same steps as the first uploader, for the second uploader's result type.
        shareViewModel.secondSvgMsgUploader.resultSubject.observe(getViewLifecycleOwner(), new Observer<SecondSvgMsgUploader.UploadResult>() {
            @Override
            public void onChanged(SecondSvgMsgUploader.UploadResult response) {
                if (response.isSuccess()) {
                    Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.SHARE_SUCCESS);
                    UserSession.tipEnabled = true;

                    String url = response.getUrl();
                    if (shareType == TYPE_POSTER && listener != null) {
                        // 获取到url后 给当前页面添加posterShareId追踪并传递给外部页面
                        if (url.contains("?")) {
                            url = url + "&posterShareId=" + posterShareId;
                        } else {
                            url = url + "?posterShareId=" + posterShareId;
                        }

                        listener.onShareText(url);
                        dismiss();
                        return;
                    }

                    // 更新云列表文本状态
                    if (PageManager.getCurrentPage() != null) {
                        PageManager.getCurrentPage().getFile().setShareId(response.getPath());
                    }

                    ShareHelper.shareByChannel(getActivity(), selectedChannel, url, response.getKey(), response.getCount());
                    shareViewModel.hideSharing();

                    teamViewModel.cardState.postSelection(0, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);

                    // 粘贴板存储上传成功的链接
                    String shareText = url;
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", shareText));
                    ToastUtils.show(getString(R.string.tip_has_copy_link));

                    dismiss();
                } else {
                    showShareError();
                }
            }
        });

        // 云文件上传
        shareViewModel.shareUploader.results.observe(getViewLifecycleOwner(), new Observer<ShareUploader.ShareResult>() {
            @Override
            public void onChanged(ShareUploader.ShareResult response) {
                // A successful cloud-file upload is passed back into shareWithPlatform, the same
                // call createShare makes for a single cloud file.
                if (response.isSuccess()) {
                    shareViewModel.shareWithPlatform(response);
                } else {
                    showShareError();
                }
            }
        });

        // Sets rightsGranted from the share check, falling back to the user's own share right when
        // the check fails; shareTo reads it on each tap.
        shareViewModel.shareCheckRepository.checkResult.observe(getViewLifecycleOwner(), new Observer<ShareCheckRepository.ShareCheckResult>() {
            @Override
            public void onChanged(ShareCheckRepository.ShareCheckResult response) {
                rightsGranted = response.isSuccess();
                if (!rightsGranted) {
                    rightsGranted = UserSession.getInstance().getUserInfo().hasShareRight();
                }
            }
        });
    }

    /**
     * Attaches the listeners, then sets the initial positions: access code off, save on, reward
     * on.
     */
    public final void setupSwitches() {
        viewBinding.switchRandomCode.setSlideListener(checkedChangeListener);
        viewBinding.switchRandomCode.setState(false);
        viewBinding.switchCanSave.setSlideListener(switchListener);
        viewBinding.switchCanSave.setState(true);
        viewBinding.switchPrizes.setSlideListener(prizeListener);
        viewBinding.switchPrizes.setState(true);
    }

    public int getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Adds the dialog only when it is not already showing, so repeated calls do not stack sheets;
     * isShowing is set either way and the view event is reported on every call. Files report a
     * label chosen by cloudFile.isFolder(), or file_more without a cloud file, and types 0 and 4
     * report nothing.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isShowing) {
            super.show(manager, tag);
        }
        isShowing = true;

        // 分享弹窗显示埋点
        if (shareType == TYPE_FILE) {
            if (cloudFile != null) {
                Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_view_type", cloudFile.isFolder() ? "file" : "folder");
            } else {
                Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_view_type", "file_more");
            }
        } else if (shareType == TYPE_POSTER) {
            Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_view_type", "poster");
        } else if (shareType == TYPE_TEMPLATE) {
            Analytics.trackEvent("MindMaster_App_Share_Pop_Up", "share_pop_up_view_type", "template");
        }

    }

    /**
     * Creates the tip popup once; later calls keep the existing window and binding. It spans the
     * screen width, closes on outside touches and on any touch inside through dismissOnTouch, and
     * watches the tip content's layout so adjustPopupPosition can re-place it after a size change.
     */
    public final void initPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.alpha_none);
            popupWindow.setBackgroundDrawable(drawable);
            popupBinding = PopupMenuTipBinding.inflate(LayoutInflater.from(getContext()), null, false);
            popupWindow.setContentView(popupBinding.getRoot());
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchInterceptor(this::dismissOnTouch);
            // 内容尺寸变化时重新定位浮层
            popupBinding.llTipContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    adjustPopupPosition(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                }
            });
        }
    }

    /**
     * Registers the view-level observers and ends with observeShareResults for the share chain; it
     * uses shareViewModel, cloudViewModel, mindMapViewModel and teamViewModel, so initData must
     * already have run.
     */
    @Override
    public void initView() {
        mindMapViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@NonNull Boolean isDarkMode) {
                // 忽略非黑暗模式切换
                if (!isDarkMode) {
                    return;
                }
                // The observer returns on false, so darkMode only changes to true here and each
                // ternary below takes its dark branch; a later false leaves the dark colors in
                // place.
                darkMode = true;
                viewBinding.ivBack.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvTitle.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.viewLineEffectiveTime.setBackgroundColor(Color.parseColor(darkMode ? "#1Affffff" : "#1A000000"));
                viewBinding.viewLineRandomCode.setBackgroundColor(Color.parseColor(darkMode ? "#1Affffff" : "#1A000000"));
                viewBinding.viewLineCanSave.setBackgroundColor(Color.parseColor(darkMode ? "#1Affffff" : "#1A000000"));
                viewBinding.viewLine.setBackgroundColor(Color.parseColor(darkMode ? "#1Affffff" : "#1A000000"));
                viewBinding.viewLine1.setBackgroundColor(Color.parseColor(darkMode ? "#1Affffff" : "#1A000000"));
                viewBinding.viewLine2.setBackgroundColor(Color.parseColor(darkMode ? "#1Affffff" : "#1A000000"));
                viewBinding.viewLine3.setBackgroundColor(Color.parseColor(darkMode ? "#1Affffff" : "#1A000000"));
                viewBinding.ivShareBg.setImageResource(darkMode ? R.drawable.bg_bottom_sheet_dark : R.drawable.bg_bottom_sheet);
                viewBinding.tvShareWechat.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvShareWechatCircle.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvShareQq.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvShareCopy.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.ivShareCopy.setImageResource(darkMode ? R.drawable.vector_share_link_dark : R.drawable.vector_share_link);
                viewBinding.tvReport.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvShield.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvShareWhatsapp.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvShareCopyGlobal.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.ivShareGlobal.setImageResource(darkMode ? R.drawable.vector_share_link_dark : R.drawable.vector_share_link);
                viewBinding.cardOptions.setCardBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_444444 : R.color.fill_color_f8f8f8));
                viewBinding.tvEffectiveTime.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvEffectiveValue.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.ivArrowEffective.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_919191));
                viewBinding.tvRandomCode.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvShowRandomCode.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.ivFreshRandomCode.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_919191));
                viewBinding.cardRandomCode.setCardBackgroundColor(AppController.getColorCompat(darkMode ? R.color.fill_color_333333 : R.color.fill_color_ececec));
                viewBinding.tvCanSave.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvPrizes.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvThirdDay.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvSevenDay.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvThirtyDay.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                viewBinding.tvForever.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
            }
        });

        // This and the cloud loading observer both drive fragmentLoading, so whichever emits last
        // decides whether the spinner shows.
        shareViewModel.sharingState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                viewBinding.fragmentLoading.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        });

        cloudViewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                viewBinding.fragmentLoading.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        });
        // Map-load result for createShare: on success shareResult is stored before shareAt, since
        // the sign-loader observers read it; on failure loading stops and any message is shown as
        // a centered toast through the event live data.
        cloudViewModel.resultLive.observe(getViewLifecycleOwner(), new Observer<ShareResult>() {
            @Override
            public void onChanged(ShareResult result) {
                if (result.isSuccess()) {
                    shareResult = result;
                    shareViewModel.shareAt(result.mapId);
                } else {
                    shareViewModel.hideSharing();
                    if (result.getMessage() != null) {
                        cloudViewModel.getEventLiveData().setValue(new ExportMessage(result.getMessage(), 17));
                    }
                }
            }
        });
        cloudViewModel.getEventLiveData().observe(getViewLifecycleOwner(), new Observer<ExportMessage>() {
            @Override
            public void onChanged(ExportMessage toast) {
                // Gravity 17 shows a centered toast and 80 a regular one; other values show
                // nothing.
                switch (toast.gravity) {
                    case 17:
                        ToastUtils.showCenterToast(AppController.getApplication(), toast.message, false);
                        break;
                    case 80:
                        ToastUtils.showToast(AppController.getApplication(), toast.message, false);
                        break;
                }
            }
        });

        cloudViewModel.loadingFlagLive.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                // A true flag shows the decrypt tip and hides the loading state.
                if (enabled) {
                    PasswordDialog tipDetail = PasswordDialog.newInstance(0);
                    tipDetail.setTitleText(AppController.getLocalizedString(R.string.tip_share_when_decrypt_file));
                    tipDetail.setConfirmText(AppController.getLocalizedString(R.string.confirm));
                    tipDetail.show(getChildFragmentManager(), TAG_TIP_DETERMINE);
                    shareViewModel.hideSharing();
                }
            }
        });

        observeShareResults();
    }

    /**
     * Scopes matter: shareViewModel and cloudViewModel belong to this fragment and go away with
     * it, while the others are shared with the host activity. activityViewModel is the activity's
     * ShareViewModel, a separate instance from shareViewModel; the file request path sets
     * isSharing on it so observers at activity level see it.
     */
    @Override
    public void initData() {
        // init viewModels
        accountViewModel = new ViewModelProvider(getActivity()).get(OutlineViewModel.class);
        shareViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        activityViewModel = new ViewModelProvider(requireActivity()).get(ShareViewModel.class);
        mindMapViewModel = new ViewModelProvider(getActivity()).get(StyleViewModel.class);
        cloudViewModel = new ViewModelProvider(this).get(PublishViewModel.class);
        teamViewModel = new ViewModelProvider(getActivity()).get(ActivityViewModel.class);
    }

    /**
     * Result of loading a map for sharing; its fields feed ShareParams. The first constructor
     * marks success with an empty message, the second carries only success, message and mapId, and
     * neither sets message2.
     */
    public static class ShareResult extends SimpleResult {
        public String workName;
        public String shareCode;
        public String message2;
        public List<String> links;
        public int mapId;
        public int level;

        public ShareResult(List<String> links, int mapId, String workName, String shareCode, int level) {
            super(true, "");
            this.links = links;
            this.mapId = mapId;
            this.workName = workName;
            this.shareCode = shareCode;
            this.level = level;
        }

        public ShareResult(boolean success, String message, int mapId) {
            super(success, message);
            this.mapId = mapId;
        }
    }

    /**
     * Request parameters for requestShareFile and requestShareList, built positionally in
     * observeShareResults. As an inner class, each instance holds a reference to this fragment.
     */
    public class ShareParams {
        public List<String> tags;
        public int status;
        public String expireTime;
        public int permission;
        public int reward;
        public int save;
        public String title;
        public String suffix;
        public String workName;
        public String password;
        public boolean flag;

        public ShareParams(List<String> tags, int status, String expireTime, int permission, int reward, int save, String title, String suffix, String workName, String password, boolean flag) {
            this.tags = tags;
            this.status = status;
            this.expireTime = expireTime;
            this.permission = permission;
            this.reward = reward;
            this.save = save;
            this.title = title;
            this.suffix = suffix;
            this.workName = workName;
            this.password = password;
            this.flag = flag;
        }

        public int getSave() {
            return save;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getTitle() {
            return title;
        }

        public int getStatus() {
            return status;
        }

        public String getPassword() {
            return password;
        }

        public List<String> getTags() {
            return tags;
        }

        public int getReward() {
            return reward;
        }

        public int getPermission() {
            return permission;
        }

        public String getSuffix() {
            return suffix;
        }

        public String getWorkName() {
            return workName;
        }

        public boolean isFlag() {
            return flag;
        }
    }

    /**
     * Hooks for the host: onShareText gets the final poster link text, onCancel runs when a type 4
     * sheet's option rows are tapped, and onRewardChanged tells a template host whether
     * llShareWhatsapp was the tapped row.
     */
    public interface ShareCallback {

        void onShareText(String text);

        void onCancel();

        void onRewardChanged(boolean show);
    }
}
