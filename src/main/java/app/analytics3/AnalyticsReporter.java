/*
 * Routes the app's analytics calls to PageTimer, the Bugly CrashReport library, ReportClient and
 * the track helpers inherited from Analytics, and holds the event-name constants used with them.
 * Static state is shared across calls: reportCanvasVisit sets visitSource and clears the two edit
 * timestamps; reportCanvasEdit then throttles with those timestamps, and it and the save, export
 * and share reports read the source. Startup work is split across initUmengAnalytics,
 * initCrashReport, initTracking and setupEventListener. The login hooks set the user id on both
 * PageTimer and CrashReport, then send auto_login when a workspace id is present.
 */
package app.analytics3;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import app.analytics.Analytics;
import app.permission.impl.PageTimer;
import app.analytics3.AppController;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.mindmap.Defaults;
import app.member.order.VipLimitChecker;
import app.livedata.LiveDataBus;
import app.login.session.UsageTracker;
import account.password.ui.UserSession;
import app.channel.ChannelUtils;
import app.device.DeviceInfo;
import app.report.ReportClient;
import app.apkchannel.ChannelInfo;
import app.apkchannel.ChannelManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Extends Analytics so that its static trackEventMap and trackEventPairNoContext helpers can be
 * called here without qualification; every member is static.
 */
public class AnalyticsReporter extends Analytics {
    /**
     * These constants are public static but not final, so any caller can reassign them. Some share
     * a value (ADD and TOPBAR_ADD are both "Add"; FORMAT and TOPBAR_FORMAT are both "Format"), so
     * events sent with them cannot be told apart by name.
     */
    public static String PHONE_NEED_UPDATE_PATCH = "phone_need_update_patch";
    public static String PHONE_PATCH_UPDATE_SUCCESS = "phone_patch_update_success";
    public static String PHONE_PATCH_UPDATE_FAIL = "phone_patch_update_fail";
    public static String LOGIN_CLICK = "Login_Click";
    public static String LOGIN_SUCCESS = "Login_success";
    public static String VERIFY_CODE_CLICK = "VerifyCode_Click";
    public static String ONE_STOP = "OneStop";
    public static String VERIFY_CODE = "VerifyCode";
    public static String PASSWORD = "Password";
    public static String WECHAT = "Wechat";
    public static String WEIBO = "Weibo";
    public static String QQ = "QQ";
    public static String LOGIN = "Login";
    public static String RESET = "Reset";
    public static String START = "Start";
    public static String START_SUCCESS = "Start_Success";
    public static String EXIT = "Exit";
    public static String CLEAR_ALL_HISTORY = "Clear_All_History";
    public static String ADD = "Add";
    public static String FORMAT = "Format";
    public static String NEW = "New";
    public static String DOCUMENT_ENTER_DOCUMENTS = "Document_Enter_Documents";
    public static String DOCUMENT_OPEN_CLOUD_FILE = "Document_Open_Cloud_File";
    public static String DOCUMENT_OPEN_CLOUD_FILE_SUCCESS = "Document_Open_Cloud_File_Success";
    public static String EVENT_OPEN_DEFAULT = "Document_Open_File_Success";
    public static String DOCUMENT_SAVE_FILE = "Document_Save_File";
    public static String SAVE_FILE_SUCCESS = "Save_File_Success";
    public static String IMPORT_CLICK = "Import_Click";
    public static String IMPORT_SUCCESS = "Import_Success";
    public static String PUBLISH_CLICK_PUBLISH = "Publish_Click_Publish";
    public static String PUBLISH_SUCCESS = "Publish_Success";
    public static String SHARE = "Share";
    public static String SHARE_SUCCESS = "Share_Success";
    public static String EXPORT = "Export";
    public static String BUY_LIMIT = "Buy_Limit";
    public static String INPUT = "Input";
    public static String TOPBAR = "Topbar";
    public static String COMMUNITY = "Community";
    public static String RADIAL_MAP = "Radial_Map";
    public static String RIGHT_MAP = "Right_Map";
    public static String TREE_MAP = "Tree_Map";
    public static String ORG_CHART_MAP = "Org_Chart_Map";
    public static String FISHBONE_RIGHT = "Fishbone_Right";
    public static String HORIZONTAL_TIMELINE = "Horizontal_Timeline";
    public static String VERTICAL_TIMELINE = "Vertical_Timeline";
    public static String WINDING_TIMELINE = "Winding_Timeline";
    public static String CLICK_EXPORT = "Click_Export";
    public static String EXPORT_GRAPHICS = "Export_Graphics";
    public static String EXPORT_PDF = "Export_PDF";
    public static String EXPORT_SUCCESS = "Export_Success";
    public static String ENTER_INPUT = "Enter_Input";
    public static String CLICK_ADD_FONT_SIZE = "Click_Add_Font_Size";
    public static String CLICK_SUB_FONT_SIZE = "Click_Sub_Font_Size";
    public static String CLICK_BOLD_FONT = "Click_Bold_Font";
    public static String CLICK_ITALIC_FONT = "Click_Italic_Font";
    public static String CLICK_UNDERLINE_FONT = "Click_Underline_Font";
    public static String CLICK_STRIKETHROUGH_FONT = "Click_Strikethrough_Font";
    public static String CLICK_FONT_COLOR = "Click_Font_Color";
    public static String CLICK_FONT_FILL_COLOR = "Click_Font_Fill_Color";
    public static String CLICK_FONT_ERASE = "Click_Font_Erase";
    public static String SEARCH = "search";
    public static String TOPBAR_ADD = "Add";
    public static String TOPBAR_FORMAT = "Format";
    public static String SAVE = "Save";
    public static String MORE = "More";
    public static String OUTLINE_MAP = "Outline_Map";
    public static String UNDO = "Undo";
    public static String REDO = "Redo";
    public static String CLICK_COUPON = "Click_Coupon";
    public static String CLICK_SERVICE = "Click_Servive";
    public static String PAGE_LIMIT = "Page_Limit";
    public static String THEMES = "Themes";
    public static String RAINBOW = "Rainbow";
    public static String HAND_DRAWN_STYLE = "Hand_Drawn_Style";
    public static String ENCRYPTION = "Encryption";
    public static String HISTORY_VERSION = "History_Version";
    public static String COMMUNITY_WORK = "Community_Work";
    public static String SPACE_LIMIT = "Space_Limit";
    public static String OCR_LIMIT = "OCR_Limit";
    public static String LATEX = "LaTeX";
    public static String RECYCLE_BIN_LIMIT = "RecycleBin_Limit";
    public static String ADD_CALLOUT = "Add_Callout";
    public static String ADD_RELATIONSHIP = "Add_Relationship";
    public static String ADD_SUMMARY = "Add_Summary";
    public static String ADD_BOUNDARY = "Add_Boundary";
    public static String ADD_HYPERLINK = "Add_Hyperlink";
    public static String ADD_ATTACHMENT = "Add_Attachment";
    public static String ADD_NOTE = "Add_Note";
    public static String ADD_COMMENT = "Add_Comment";
    public static String ADD_MARK = "Add_Mark";
    public static String ADD_PICTURE = "Add_Picture";
    public static String ADD_TODO = "Add_Todo";
    public static String ADD_REMIND = "Add_Remind";
    public static String ADD_GENERATED_TEXT = "Add_Generated_Text";
    public static String THEME = "Theme";
    public static String TOPIC = "Topic";
    public static String BACKGROUND = "Background";
    public static String THEME_COLOR = "Theme_color";
    public static String STYLE = "Style";
    public static String TOPIC_STYLE = "Topic_Style";
    public static String BRANCH_STYLE = "Branch_Style";
    public static String TEXT = "Text";
    public static String PREVIEW_PAGE = "Preview_Page";
    public static String CLICK_LIKE = "Click_Like";
    public static String CLICK_COLLECT = "Click_Collect";
    public static String CLICK_COMMENT = "Click_Comment";
    public static String CLICK_CLONE = "Click_Clone";
    public static String CLONE_SUCCESS = "Clone_Success";
    public static String SWITCH_OUTLINE = "Switch_Outline";
    public static String SWITCH_MAP = "Switch_Map";
    public static String PREVIEW_PAGE_TEXT = "Preview_Page_Text";
    public static String CLICK_LIKE_TEXT = "Click_Like_Text";
    public static String CLICK_COLLECT_TEXT = "Click_Collect_Text";
    public static String CLICK_COMMENT_TEXT = "Click_Comment_Text";
    public static String CLICK_CLONE_TEXT = "Click_Clone_Text";
    public static String CLONE_SUCCESS_TEXT = "Clone_Success_Text";
    public static String SWITCH_OUTLINE_TEXT = "Switch_Outline_Text";
    public static String SWITCH_MAP_TEXT = "Switch_Map_Text";
    public static String SHOW_UNLOCK_TIP = "ShowUnlockTip";
    public static String UNLOCK_VIEW = "UnlockView";
    public static String CLICK_OCR = "ClickOCR";
    public static String PEN_MODE_CLICK = "PenMode_click";
    public static String PEN_MODE_INPUT = "PenMode_Input";
    /**
     * Source of the current canvas visit. reportCanvasVisit replaces it, and canvas_edit and every
     * save_success report attach it as visit_source.
     */
    public static String visitSource = "App_homePage_createlocalmindmap";
    /**
     * Wall-clock millis of the last canvas_edit sent with a blank special source. A value of 0
     * means none has been sent since the last visit, so the next edit always passes the 60000 ms
     * check.
     */
    public static long nonSpecialEditTime = 0;
    /**
     * Same as nonSpecialEditTime but for non-blank special sources. One timestamp covers every
     * special source, so a special edit from one source suppresses a special edit from another
     * source within the same minute.
     */
    public static long specialEditTime = 0;

    /**
     * Uses the same category and type string as logAndReportException, so explicit business errors
     * and bus-delivered exceptions are grouped together in Bugly.
     */
    public static void reportBusinessException(String tag, String msg) {
        CrashReport.postException(8, "Business Exception", tag, msg, null);
    }

    public static void sendBasicEvent() {
        PageTimer.onResume(AppController.getApplication());
    }

    public static void recordEvent(String eventId, String key, String value) {
        PageTimer.onEventFull(AppController.getApplication(), eventId, key, value);
    }

    public static void setUserId(String userId) {
        // Both login paths end in reportAutoLogin, so calling this also sends auto_login when a
        // workspace id exists.
        setUserIdAndTrack(userId, false);
    }

    /**
     * 设置登录用户，并上报自动登录事件
     */
    public static void onLoginWithUser(String userId, String userName) {
        // Bugly receives the user name here, while setUserIdAndTrack passes it the id.
        PageTimer.onPageEvent(userId, userName);
        CrashReport.setUserId(userName);
        reportAutoLogin();
    }

    public static void setUserIdAndTrack(String uid, boolean isDistinctUserId) {
        // initTracking calls this at startup for a logged-in user, so each process start can send
        // one auto_login from that path.
        PageTimer.onLoginId(uid);
        CrashReport.setUserId(uid);
        reportAutoLogin();
    }

    public static void onScreenSizeChange(int smallestScreenWidthDp, int currentOrientation) {
    }

    public static void flushEvents() {
        // Hands pending PageTimer state over on exit.
        PageTimer.onExit();
    }

    /**
     * GET_META_DATA is needed for metaData to be filled. Only NameNotFoundException is caught.
     */
    public static void initUmengAnalytics(Application application) {
        try {
            ApplicationInfo e = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = e.metaData.getString("UMENG_APPKEY");
            // Resolves the channel through getChannel's fallback chain before initialization, so
            // PageTimer is started with a non-placeholder channel whenever any source has one.
            String channel = getChannel();
            PageTimer.initWithKeys(application, appKey, channel);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 即刻购买入口曝光
     *
     * @param buynowType 入口类型
     */
    public static void sendBuyNowExpose(String buynowType) {
        // Every limit key is filled with "notuse" and buynow_type is set, so in sendPurchaseExpose
        // each present-key branch overwrites expose_type in turn, ending at the buynow branch: AI
        // → feature → export → 直接购买触发. A mutable HashMap is required because sendPurchaseExpose
        // writes into it.
        Map<String, String> map = new HashMap();
        map.put("expose_type", "直接购买触发");
        map.put("buynow_type", buynowType);
        map.put("AIfeature_limit_type", "notuse");
        map.put("feature_limit_type", "notuse");
        map.put("export_limit_type", "notuse");
        sendPurchaseExpose(map);
    }

    /**
     * 上报購買曝光事件，未提供的限制类型补为 notuse
     *
     * @param map 曝光参数
     */
    public static void sendPurchaseExpose(Map<String, String> map) {
        // A null or empty map returns without sending anything.
        if (map == null || map.size() == 0) {
            return;
        }
        // Presence of a key counts, not its value: even "notuse" triggers the else branch. The
        // checks run in a fixed order and each present key overwrites expose_type, so the last
        // present key wins. Example: {feature_limit_type: x, export_limit_type: y} ends with
        // expose_type 导出限制, and AIfeature_limit_type and buynow_type become "notuse". The caller's
        // map is modified in place, so an unmodifiable map would throw on put.
        String key = "AIfeature_limit_type";
        if (!map.containsKey(key)) {
            map.put(key, "notuse");
        } else {
            map.put("expose_type", "AI功能限制");
        }
        key = "feature_limit_type";
        if (!map.containsKey(key)) {
            map.put(key, "notuse");
        } else {
            map.put("expose_type", "功能限制触发");
        }
        key = "export_limit_type";
        if (!map.containsKey(key)) {
            map.put(key, "notuse");
        } else {
            map.put("expose_type", "导出限制");
        }
        key = "buynow_type";
        if (!map.containsKey(key)) {
            map.put(key, "notuse");
        } else {
            map.put("expose_type", "直接购买触发");
        }
        // 发送事件
        trackEventMap("page_purchase_expose", map);
    }

    public static void setUserTags(List<String> tags) {
        PageTimer.onReportList(AppController.getApplication(), tags);
    }

    public static void onAppResume() {
        PageTimer.savePage();
    }

    public static void onAppPause() {
        PageTimer.markTime();
    }

    public static void onPagePause(Context context) {
        // The pause event id is capitalised "OnPause" while the resume id is "onResume"; reports
        // keyed on these ids must match them exactly.
        trackEventPairNoContext("OnPause", "pageName", context.getClass().getSimpleName());
        PageTimer.onStart(context);
    }

    public static void onPageResume(Context context) {
        // On resume the PageTimer call comes before the event; on pause it comes after.
        PageTimer.onStop(context);
        trackEventPairNoContext("onResume", "pageName", context.getClass().getSimpleName());
    }

    public static void onFragmentPause(String fragment) {
        // Same event ids as the activity hooks, but with the key fragmentName instead of pageName.
        trackEventPairNoContext("OnPause", "fragmentName", fragment);
        PageTimer.onPageEnd(fragment);
    }

    public static void onFragmentResume(String fragment) {
        trackEventPairNoContext("onResume", "fragmentName", fragment);
        PageTimer.onPageStart(fragment);
    }
    
    /**
     * 上报基础事件
     */
    public static void reportBaseInfo() {
        // Any exception from the getters or JSONObject.put is caught and printed, so in that case
        // no base report is sent at all.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tid", DeviceInfo.getDeviceId());
            // uid carries the workspace id and ytid the user id; the extra provider in
            // initTracking uses the same mapping.
            jsonObject.put("uid", UserSession.getInstance().getWorkspaceId());
            jsonObject.put("ytid", UserSession.getInstance().getUserId());
            jsonObject.put("pid", UsageTracker.getInstance().getChannelCode());
            jsonObject.put("pver", ScreenUtils.getVersionName(AppController.getApplication()));
            // Whole hours only, with 8 as the fallback; see getTimeZoneOffset.
            jsonObject.put("oszone", getTimeZoneOffset());
            jsonObject.put("pbrand", DeviceInfo.getBrand());
            jsonObject.put("psource", UsageTracker.getInstance().getChannel());
            // plang and oslang are built identically from the default locale, e.g. "zh-CN"; a
            // locale with no country gives "en-".
            jsonObject.put("plang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            // Fixed at 64 and not read from the device.
            jsonObject.put("osbit", 64);
            jsonObject.put("ostype", DeviceInfo.getOsType());
            jsonObject.put("oslang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            jsonObject.put("platform_type", DeviceState.getInstance().isTabletFlag()?"Android_HD":"Android");
            jsonObject.put("is_login", UserSession.getInstance().isLoggedIn());
            jsonObject.put("is_pro", VipLimitChecker.hasSubscription());
            jsonObject.put("current_vip_type", VipLimitChecker.getMemberType());

            ReportClient.report(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportAppLaunch() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceInfo", Build.BRAND + " " + Build.MODEL);
        map.put("software_version", ScreenUtils.getVersionName(AppController.getApplication()));
        // The stored flag defaults to "0", so it is blank only if a blank string was stored.
        String session_restart_flag = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "session_restart_flag", "0");
        map.put("session_restart_flag", session_restart_flag);
        // Whatever flag was stored is sent once and then reset to "0", so a later launch reports
        // "0" unless something sets the flag again.
        if (!TextUtil.isBlank(session_restart_flag)) {
            PrefsUtils.putDefaultValue(AppController.getApplication(), "session_restart_flag", "0");
        }
        trackEventMap("app_launch", map);
    }

    /**
     * 自动登录
     */
    public static void reportAutoLogin() {
        // No event is sent without a non-blank workspace id, so logging in without a workspace
        // sends no auto_login.
        if (!TextUtil.isBlank(UserSession.getInstance().getWorkspaceId())) {
            Map<String, String> params = new HashMap<>();
            params.put("wsid", UserSession.getInstance().getWorkspaceId());
            trackEventMap("auto_login", params);
        }
    }

    /**
     * 思维导图编辑，同类编辑一分钟内只上报一次
     */
    public static void reportCanvasEdit(String specialEditSource) {
        Map<String, String> params = new HashMap<>();
        params.put("visit_source", visitSource);
        // Throttling is per category: special edits and ordinary edits each allow one event per
        // 60000 ms window.
        long nowTime = System.currentTimeMillis();
        if (!TextUtil.isBlank(specialEditSource)) {
            // A dropped edit does not update the timestamp, so the window runs from the last sent
            // event. Example: sent at t=0, dropped at t=30 s, sent at t=61 s.
            if (nowTime - specialEditTime < 60 * 1000) {
                return;
            }
            specialEditTime = nowTime;
            params.put("special_edit_source", specialEditSource);
            params.put("is_special_edit", "true");
        } else {
            if (nowTime - nonSpecialEditTime < 60 * 1000) {
                return;
            }
            nonSpecialEditTime = nowTime;
            params.put("is_special_edit", "false");
        }
        trackEventMap("canvas_edit", params);
    }

    /**
     * 进入思维导图编辑页
     */
    public static void reportCanvasVisit(String source) {
        Map<String, String> params = new HashMap<>();
        // A null, empty or whitespace-only source falls back to the home-page default.
        if (TextUtil.isEmptyOrSpace(source)) {
            visitSource = "App_homePage_createlocalmindmap";
        } else {
            visitSource = source;
        }
        // Clearing both timestamps lets the first edit of each new visit report immediately,
        // whatever the previous visit sent.
        nonSpecialEditTime = 0;
        specialEditTime = 0;
        params.put("visit_source", visitSource);
        trackEventMap("page_canvas_visit", params);
    }

    /**
     * Starts the "Document" interval of PageTimer's page timing; stopEditTimer adds it to the
     * page's total.
     */
    public static void startEditTimer() {
        // Reuses an existing "Document" entry by overwriting durationMs with the current time,
        // used here as a start stamp, and returns. Otherwise it appends a new entry, so this
        // method never adds a second "Document" entry.
        for (PageTimer.PageDuration d : PageTimer.pageDurations) {
            if ("Document".equals(d.pageName)) {
                d.durationMs = System.currentTimeMillis();
                return;
            }
        }
        PageTimer.pageDurations.add(new PageTimer.PageDuration("Document", System.currentTimeMillis()));
    }

    public static void stopEditTimer() {
        PageTimer.recordPageTime(0);
    }

    /**
     * The editor session sets aside the current page; endSession puts it back.
     */
    public static void startSession() {
        // onAppResume makes the same PageTimer.savePage call.
        PageTimer.savePage();
    }

    public static void endSession() {
        PageTimer.restorePage();
    }

    public static void initStatistics() {
        PageTimer.init();
    }

    /**
     * 保存成功
     */
    public static void reportSaveSuccess(String source) {
        // Save, export and share all send the event "save_success" with the source under
        // save_source. Only the extra export_type or share_type key tells them apart.
        Map<String, String> params = new HashMap<>();
        params.put("visit_source", visitSource);
        params.put("save_source", source);
        trackEventMap("save_success", params);
    }

    /**
     * 导出成功
     */
    public static void reportExportSuccess(String source, String exportType) {
        Map<String, String> params = new HashMap<>();
        params.put("visit_source", visitSource);
        params.put("save_source", source);
        params.put("export_type", exportType);
        // Same event id as reportSaveSuccess; export_type is the distinguishing key.
        trackEventMap("save_success", params);
    }

    /**
     * 分享成功
     */
    public static void reportShareSuccess(String source, String shareType) {
        Map<String, String> params = new HashMap<>();
        params.put("visit_source", visitSource);
        params.put("save_source", source);
        params.put("share_type", shareType);
        // Same event id again; share_type is the distinguishing key.
        trackEventMap("save_success", params);
    }

    /**
     * 获取Bugly AppId
     */
    public static String getBuglyAppId() {
        // Picks one of two app ids according to whether Defaults.DEFAULT_VALUE is 0.
        return Defaults.DEFAULT_VALUE == 0 ? "YOUR_BUGLY_APP_ID_2" : "YOUR_BUGLY_APP_ID_1";
    }

    public static String getChannel() {
        String channelName = ChannelUtils.getChannelName(AppController.getApplication());
        // Each fallback step runs only when the current value is empty, the literal "null" or
        // "Unknown". The order is ChannelUtils, then ChannelManager's info, then UMENG_CHANNEL
        // meta-data, then PageTimer.
        if(TextUtils.isEmpty(channelName) || "null".equals(channelName) || "Unknown".equals(channelName)){
            ChannelInfo channelInfo = ChannelManager.getChannelInfo(AppController.getApplication());
            if (channelInfo != null) {
                channelName = channelInfo.getChannelName();
            }
            if(TextUtils.isEmpty(channelName) || "null".equals(channelName) || "Unknown".equals(channelName)){
                channelName = ScreenUtils.getMetaData(AppController.getApplication(), "UMENG_CHANNEL");
                if(TextUtils.isEmpty(channelName) || "null".equals(channelName) || "Unknown".equals(channelName)){
                    // The PageTimer value is returned as is, even if it is also empty.
                    channelName = PageTimer.getChannel(AppController.getApplication());
                }
            }
        }
        return channelName;
    }
    public static int getTimeZoneOffset() {
        // Short standard-time name, e.g. "GMT+08:00". Splitting on ':' gives ["GMT+08","00"], and
        // substring(3) yields "+08", which parses to 8; "GMT-05:00" gives -5.
        String timeZoneOffsetStr = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        String[] split = timeZoneOffsetStr.split("[:]");
        // A name without a colon, such as "GMT", falls through to 8. A half-hour zone like
        // "GMT+05:30" returns 5, dropping the minutes.
        if (split.length > 1 && split[0].contains("GMT")) {
            try {
                return Integer.parseInt(split[0].substring(3));
            } catch (Throwable e) {
                // Any parse failure also gives 8.
                return 8;
            }
        }
        return 8;
    }

    /**
     * 初始化Bugly
     */
    public static void initCrashReport(Context application) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);

        // The strategy gets Build.MODEL even when it is empty; the Build.DISPLAY fallback below
        // applies only to the later setDeviceModel call.
        String deviceModel = Build.MODEL;
        strategy.setDeviceModel(deviceModel);
        CrashReport.initCrashReport(application, getBuglyAppId(), true, strategy);

        // AppController version is a fixed string here, not read from the package.
        CrashReport.setAppVersion(application, "7.3.0.137");
        // Marks this install as a non-development device for Bugly.
        CrashReport.setIsDevelopmentDevice(application, false);
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = Build.DISPLAY;
        }
        CrashReport.setDeviceModel(application, deviceModel);
        // Uses the same fallback chain as the PageTimer initialization, so both libraries see the
        // same channel.
        CrashReport.setAppChannel(application, getChannel());
        // Exceptions posted on the "bus_key_exception" channel are logged and sent to Bugly.
        // observeForever has no lifecycle owner, so the observer stays registered, and each call
        // to this method adds another one.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).observeForever(AnalyticsReporter::logAndReportException);
    }

    public static void initTracking(){
        // 上报初始化
        ReportClient.getInstance().init();
        //上报基础事件
        reportBaseInfo();
        // The provider reads the session and membership state each time it runs, so the extra
        // fields follow later login or subscription changes. Any exception is swallowed, and
        // whatever fields were already filled are returned.
        ReportClient.setExtraProvider(() -> {
            JSONObject extraParams = new JSONObject();
            try {
                extraParams.put("uid", UserSession.getInstance().getWorkspaceId());
                extraParams.put("ytid", UserSession.getInstance().getUserId());
                extraParams.put("is_login", UserSession.getInstance().isLoggedIn());
                extraParams.put("is_pro", VipLimitChecker.hasSubscription());
                extraParams.put("current_vip_type", VipLimitChecker.getMemberType());
            } catch(Exception e) {
                // ignore
            }
            return extraParams;
        });
        // reportAppLaunch comes after the client id is set.
        ReportClient.getInstance().setClientId(UsageTracker.getClientId(AppController.getApplication()));
        reportAppLaunch();
        if (UserSession.getInstance().isLoggedIn()) {
            // Only a logged-in user is tracked here; the id is converted with String.valueOf.
            setUserIdAndTrack(String.valueOf(UserSession.getInstance().getUserId()), true);
        }
    }

    public static void setupEventListener() {
        // The SDK is initialized before the listener is installed, so no callback reaches
        // PageTimer before it is ready.
        PageTimer.initSdk(AppController.getApplication());
        setListener(new AnalyticsListener() {
            @Override
            public void onTrackEventName(String eventId) {
                // Name-only events go to PageTimer without attributes.
                PageTimer.onEventLog(AppController.getApplication(), eventId);
            }

            @Override
            public void onTrackEventMap(String eventId, Map<String, String> map) {
                // Map events are forwarded with the same event id and map.
                PageTimer.onEventMap(AppController.getApplication(), eventId, map);
            }

            @Override
            public void onTrackEventPair(String eventId, String key) {
                // For pair events, the key argument becomes the PageTimer label.
                PageTimer.onEventWithLabel(AppController.getApplication(), eventId, key);
            }
        });
    }

    public static void logAndReportException(Exception exception) {
        // A null exception is ignored. Otherwise the stack trace is printed and the simple class
        // name and message are posted in the same category as reportBusinessException.
        if(exception != null) {
            exception.printStackTrace();
            CrashReport.postException(8, "Business Exception", exception.getClass().getSimpleName(), exception.getMessage(), null);
        }
    }

    /**
     * Declared after the methods, but like the constants at the top it is public static and not
     * final.
     */
    public static String CLICK_FORMAT_PAINTER = "Click_Format_Painter";

    public static String ADD_PICTURE_RECENT = "Add_Picture_Recent";
}
