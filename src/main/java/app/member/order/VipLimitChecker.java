/*
 * Gates paid features by an int type code: isAllowed passes types outside the limited set, then
 * any subscriber, then non-subscribers whose remaining count under the type's preference key is
 * above zero. The check methods wrap isAllowed and, on denial, either record an analytics event
 * and show the privilege dialog or open the subscription page with the type's label as a query
 * parameter. Other members read membership state from preferences: lifetime purchase, subscription
 * level and per-platform expiry strings compared as dates. Counts are only read and reset here;
 * none of these methods decrements them.
 */
package app.member.order;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import account.password.ui.UserSession;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.member.center.MemberPrivilegeDialog;
import app.router.Router;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.view.GsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * VIP功能限制检查工具类
 * 用于检查用户是否有权限使用特定功能，并在达到限制时打开会员页面
 */
public class VipLimitChecker {

    /**
     * 检查功能使用是否被允许
     * @param type 功能类型
     * @return 如果允许使用返回true，否则返回false
     */
    public static boolean isAllowed(int type) {
        // 检查是否是限制的功能
        if (!isLimitedFeature(type)) {
            // 如果不是限制功能，直接允许
            return true;
        }

        // 检查用户是否是VIP
        AppController.getApplication();
        // Any positive subscription level skips the count check entirely.
        int subscription = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(),"subscription", 0);
        if (subscription > 0) {
            // VIP用户直接允许使用
            return true;
        }
        
        // 非VIP用户，检查功能使用次数是否超过限制
        String limitKey = getLimitKey(type);
        int defaultLimit = getDefaultLimit(type);
        int remainingCount = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), limitKey, defaultLimit);
        return remainingCount > 0;
    }
    
    /**
     * 检查功能使用是否被允许，如果不被允许则打开特定页面
     * @param type 功能类型
     * @param fm FragmentManager
     * @return 如果允许使用返回true，否则返回false
     */
    public static boolean checkAndShowUpgrade(int type, FragmentManager fm) {
        boolean isAllowed = isAllowed(type);
        if (!isAllowed) {
            // An unnamed type gives an empty label for both the event and the dialog.
            Analytics.trackEvent("page_upgrade_expose", "feature_limit_type", getLimitTypeName(type));
            MemberPrivilegeDialog.showDialog(fm, getLimitTypeName(type));
        }
        return isAllowed;
    }
    
    /**
     * 检查导出功能是否被允许，如果不被允许则打开会员订阅页面
     * @param type 导出类型
     * @param context 上下文
     * @return 如果允许导出返回true，否则返回false
     */
    public static boolean checkAndNavigateExport(int type, Context context) {
        boolean isAllowed = isAllowed(type);
        if (!isAllowed) {
            // Unlike checkAndShowUpgrade, no analytics event is sent; a denial leads straight to
            // the subscription deep link.
            openExportSubscribe(context, type);
        }
        return isAllowed;
    }
    
    /**
     * 获取当前用户的功能限制信息
     * 仅包含所有限制次数
     * @return 包含用户功能限制信息的JSON字符串
     */
    public static String getLimitsJson() {
        int stylusRecogLimit = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "stylus_recog_limit", 10);
        int todoSetLimit = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "todo_set_limit", 3);
        int calendarRemindLimit = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "calendar_remind_limit", 3);
        
        // Only the three counted features are reported, each with the same fallback as
        // getDefaultLimit and resetLimits; default_limit and attach_add_limit are left out.
        Map<String, Object> limits = new HashMap<>();
        limits.put("stylus_recog_limit", stylusRecogLimit);
        limits.put("todo_set_limit", todoSetLimit);
        limits.put("calendar_remind_limit", calendarRemindLimit);
        return GsonUtils.toJson(limits);
    }
    
    /**
     * 获取功能类型的名称
     * @param type 功能类型
     * @return 功能类型的名称
     */
    public static String getLimitTypeName(int type) {
        // The label feeds analytics, the privilege dialog and the deep-link parameter. Unknown
        // types return an empty string; this includes 52 and 53, which isLimitedFeature treats as
        // limited, while 61 and 62 have labels but are not limited.
        switch (type) {
            case 6:
                return "App-附件";
            case 61:
                return "图片";
            case 62:
                return "PDF";
            case 10:
                return "App-公式";
            case 11:
                return "App-PDF扫描";
            case 12:
                return "App-OCR";
            case 13:
                return "App-待办";
            case 14:
                return "App-日历提醒";
            case 15:
                return "App-涂鸦";
            case 16:
                return "App-添加自定义背景";
            case 17:
                return "App-图片个数限制";
            case 18:
                return "App-一键下载图片";
            case 22:
                return "App-主题风格限制";
            case 23:
                return "App-加密";
            case 24:
                // One type code, two labels, picked by the device-state flag at call time.
                return DeviceState.getInstance().isMindMasterGFlag() ? "App-社区克隆作品限制" : "App-社区点击VIP免费";
            case 25:
                return "App-添加手绘风格";
            case 26:
                return "App-彩虹色";
            case 27:
                return "App-语音输入";
            case 28:
                return "App-AI自定义";
            case 29:
                return "App-添加页面/复制页面";
            case 30:
                return "App-历史版本";
            case 31:
                return "App-回收站版本还原";
            case 32:
                return "App-剪贴画";
            // The six codes share one label, so they are indistinguishable in everything keyed on
            // it.
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
                return "App-添加智能编号";
            case 64:
                return "Excel";
            case 65:
                return "Word";
            case 66:
                return "PPT";
            case 67:
                return "TXT";
            case 68:
                return "Markdown";
            case 69:
                return "SVG";
            default:
                return "";
        }
    }
    
    /**
     * 根据功能类型获取定制订阅页面反馈内容
     * @param context 上下文
     * @param featureLimitType 功能限制类型，用于深度链接
     */
    public static void openFeatureSubscribe(Context context, String featureLimitType) {
        // 构建带功能限制类型参数的深度链接
        String baseUrl = "myapp://mindmaster.app/subscribe";
        // The parameter name here differs from the export variant's export_limit_type, and the
        // caller passes the label directly rather than a type code.
        String finalUrl = Router.appendQueryParameterToUrl(baseUrl, "AIfeature_limit_type", featureLimitType);
        
        // 处理深度链接跳转
        Router.handleUrl(context, finalUrl);
    }
    
    public static void openExportSubscribe(Context context, int type) {
        // 构建带导出限制类型参数的深度链接
        String baseUrl = "myapp://mindmaster.app/subscribe";
        // The label comes from getLimitTypeName, so export types 64 to 69 appear as their format
        // names.
        String finalUrl = Router.appendQueryParameterToUrl(baseUrl, "export_limit_type", getLimitTypeName(type));
        
        // 处理深度链接跳转
        Router.handleUrl(context, finalUrl);
    }
    
    /**
     * 重置所有功能限制
     */
    public static void resetLimits() {
        // 重置所有功能限制
        PrefsUtils.putDefaultValue(AppController.getApplication(), "default_limit", 0);
        // Restores the counted limits to the same values getDefaultLimit falls back to;
        // default_limit is pinned to 0 and attach_add_limit is not touched.
        PrefsUtils.putDefaultValue(AppController.getApplication(), "stylus_recog_limit", 10);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "todo_set_limit", 3);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "calendar_remind_limit", 3);
    }
    
    /**
     * 检查各端会员到期时间是否都晚于当前时间
     * @return 如果所有member_exp都晚于member_exp_now_date返回true，否则返回false
     */
    public static boolean isMemberExpired() {
        // 获取所有会员过期时间
        String expLinux = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_linux", "");
        String expMac = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_mac", "");
        String expWin = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_win", "");
        String expMobile = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_mobile", "");
        String expOnline = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_online", "");
        String expNowDate = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_now_date", "");
        // 逐个比较到期时间与当前时间
        boolean mobileExpired = isAfterDate(expMobile, expNowDate);
        boolean macExpired = isAfterDate(expMac, expNowDate);
        boolean winExpired = isAfterDate(expWin, expNowDate);
        boolean onlineExpired = isAfterDate(expOnline, expNowDate);
        boolean linuxExpired = isAfterDate(expLinux, expNowDate);
        // True only when all five platform expiries parse and fall strictly after
        // member_exp_now_date, meaning membership is still active on every platform; one empty or
        // unparseable value makes the result false.
        return mobileExpired && macExpired && winExpired && onlineExpired && linuxExpired;
    }


    /**
     * 检查用户的use_fuser 买断是否为true
     * @return 如果买断为true返回true，否则返回false
     */
    public static boolean isFuserEnabled() {
        // The stored value is unboxed as a Boolean; a missing key yields the false default.
        return (Boolean) PrefsUtils.getDefaultValue(AppController.getApplication(), "use_fuser", false);
    }

    /**
     * 检查用户的subscription 订阅是否大于0
     * @return 如果订阅大于0返回true，否则返回false
     */
    public static boolean hasSubscription() {
        return ((Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0)) > 0;
    }

    /**
     * 检查第一个日期是否在第二个日期之后
     * @param date1 第一个日期
     * @param date2 第二个日期
     * @return 如果date1在date2之后返回true，否则返回false
     */
    public static boolean isAfterDate(String date1, String date2) {
        // Empty input on either side counts as not after.
        if (TextUtils.isEmpty(date1) || TextUtils.isEmpty(date2)) {
            return false;
        }
        
        // A new formatter per call; the pattern needs date and time down to seconds, and parsing
        // uses the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date parsedDate1 = format.parse(date1);
            Date parsedDate2 = format.parse(date2);
            if (parsedDate1 != null) {
                // Strictly after: equal timestamps return false.
                return parsedDate1.after(parsedDate2);
            }
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 获取用户当前的会员类型
     * @return 会员类型字符串
     */
    public static String getMemberType() {
        // A lifetime purchase wins over a subscription, and a logged-out user is free whatever the
        // stored flags say.
        if (UserSession.getInstance().isLoggedIn()) {
            // 判断use_fuser是否在拥有会员
            if (isFuserEnabled()) {
                return "lifetime";
            }
            // 判断subscription是否在拥有会员
            else if (hasSubscription()) {
                return "subscribe";
            }
            return "free";
        } else {
            return "free";
        }
    }
    
    /**
     * 根据功能类型获取存储限制的键名
     * @param type 功能类型
     * @return 存储限制的键名
     */
    public static String getLimitKey(int type) {
        // Only four types have their own counter; every other limited type shares default_limit,
        // so one stored count governs all of them.
        switch (type) {
            case 13:
                return "todo_set_limit";
            case 14:
                return "calendar_remind_limit";
            case 15:
                return "stylus_recog_limit";
            case 6:
                return "attach_add_limit";
            default:
                return "default_limit";
        }
    }
    
    /**
     * 根据功能类型获取默认限制次数
     * @param type 功能类型
     * @return 默认限制次数
     */
    public static int getDefaultLimit(int type) {
        // Type 6 has its own key but no default here, so it falls back to 0 until attach_add_limit
        // is written.
        switch (type) {
            case 13:
                return 3;
            case 14:
                return 3;
            case 15:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * 检查功能类型是否是限制功能
     * @param type 功能类型
     * @return 如果是限制功能返回true，否则返回false
     */
    public static boolean isLimitedFeature(int type) {

        // Codes outside these lists, such as 61 and 62, are never limited, so isAllowed passes
        // them for everyone.
        if (type == 6
                || type == 52
                || type == 53) {
            return true;
        }
        
        switch (type) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:

            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:

            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:

            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
                return true;
            default:
                return false;
        }
    }
}
