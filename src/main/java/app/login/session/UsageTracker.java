/*
 * Reports app start, start success, exit and page views, each to both ResultCode and Analytics,
 * and sets up reporting with device and user base info. It also stores the launch duration and the
 * last survey date so it can decide whether the survey may be shown. initPointDataApi starts the
 * duration clock. initSdk needs a non-empty IMEI and sets enabled on a successful init before
 * calling startSession. onAppExit saves the duration, reports the exit and clears enabled through
 * resetSession. The shared enabled flag gates the session, exit and survey paths.
 */
package app.login.session;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.app_view.wondershare.point.PointDataAPI;

import account.password.ui.UserSession;
import app.account2.FileFetcher;
import app.account2.FileFetcherImpl;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.report.Config;
import app.report.ResultCode;
import app.report.TimeUtil;
import app.thirdparty.ThirdPartyAccountManager;
import app.device.DeviceInfo;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class UsageTracker {
    /**
     * Set only when the reporting init succeeds and cleared by resetSession. While it is false,
     * startSession and onAppExit do nothing and canShowSurvey returns false.
     */
    public boolean enabled;
    /**
     * Zero until initPointDataApi runs; saveLaunchDuration treats zero as never started and writes
     * nothing.
     */
    public long startTime;
    public FileFetcher userTracker = new FileFetcherImpl();
    /**
     * Holds the pending start-success task so onAppExit can cancel it if the app exits within the
     * 3000 ms delay.
     */
    public Timer timer;

    public UsageTracker() {
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, under
     * class-initialization locking.
     */
    public static class Holder {
        public static UsageTracker instance = new UsageTracker();
    }

    public static UsageTracker getInstance() {
        return Holder.instance;
    }

    /**
     * 读取客户端ID，不存在时生成并保存
     */
    public static String getClientId(Context context) {
        // An empty stored string counts as absent. Once a generated id is saved, later calls
        // return that same value.
        String clientId = (String) PrefsUtils.getDefaultValue(context, "Client_Id", "");
        if (!TextUtils.isEmpty(clientId)) {
            return clientId;
        }
        String newId = TimeUtil.generateId();
        PrefsUtils.putDefaultValue(context, "Client_Id", newId);
        return newId;
    }

    /**
     * 上报app启动事件
     */
    public final void reportStart() {
        // Each report method sends one event to ResultCode under the Start category with a one-key
        // JSON payload, and by name to Analytics.
        JSONObject json = new JSONObject();
        json.put("App_Start", "启动MindMaster");
        ResultCode.trackEvent("Start", "SL001_Start", json.toJSONString(), 0L);
        Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.START);
    }

    /**
     * 上报app启动成功事件
     */
    public final void reportStartSuccess() {
        JSONObject json = new JSONObject();
        json.put("App_Start_Success", "启动成功");
        ResultCode.trackEvent("Start", "SL002_Start_Success", json.toJSONString(), 0L);

        Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.START_SUCCESS);
        // Only the success report also sends a name-only event.
        Analytics.trackEventNameOnly("S_Start_Success");
    }

    /**
     * 上报app退出事件
     */
    public final void reportExit() {
        JSONObject json = new JSONObject();
        json.put("App_Exit", "（关闭）退出软件");
        ResultCode.trackEvent("Start", "SL003_Exit", json.toJSONString(), 0L);
        Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.EXIT);
    }

    /**
     * 上报app页面浏览事件
     */
    public final void reportPageResume() {
        JSONObject json = new JSONObject();
        json.put("Page_Resume", "页面浏览");
        Analytics.trackEventName(AppController.getApplication(), "Page_Resume");
        ResultCode.trackEvent("Start", "SL004_Page_Resume", json.toJSONString(), 0L);
    }


    /**
     * 获取渠道
     */
    public String getChannel() {
        return AnalyticsReporter.getChannel();
    }

    public int getChannelCode() {
        return ChannelCodes.channelCode();
    }

    public final int getTimeZoneOffset() {
        String ds = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        // A short display name looks like GMT+08:00. Splitting on the colon gives GMT+08, and
        // substring(3) leaves +08, which parseInt reads as 8. Minutes are dropped, so GMT+05:30
        // gives 5. A name without a colon or without GMT keeps the default.
        final String[] split = ds.split("[:]");
        int value = 8; // 默认中国

        // 获取GMT时间
        if (split.length > 1 && split[0].contains("GMT")) {
            String number = split[0].substring(3);
            try {
                // An unparsable hour leaves the default value in place.
                value = Integer.parseInt(number);
            } catch (Exception ignored) {

            }
        }
        return value;
    }

    public void initSdk(Application application) {
        // Once enabled, repeat calls return before touching base info or config.
        if (enabled) {
            return;
        }
        try {

            String imei = FileUtils.getImei();
            // Without an IMEI nothing is initialized and enabled stays false.
            if (TextUtils.isEmpty(imei)) {
                return;
            }
            boolean isFirstInit = !enabled;
            if (isFirstInit) {
                int channelCode = ResultCode.init(imei, "MindMaster");
                // On any other result enabled stays false, but base info and config are still set,
                // and startSession then returns at once.
                if (channelCode == ResultCode.SUCCESS) {
                    enabled = true;
                }
            }

            // 填充用户的基础数据
            ResultCode.setBaseInfo(
                    DeviceInfo.getDeviceId(),
                    ChannelCodes.channelCode(),
                    ScreenUtils.getVersionName(application),
                    getTimeZoneOffset(),
                    ScreenUtils.getDeviceName(application),
                    Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(),
                    "android",
                    TimeUtils.getCurrentTime(),
                    64,
                    Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(),
                    UserSession.firstInstall ? TimeUtil.getInstallTime() : 0L,
                    AnalyticsReporter.getChannel(),
                    String.valueOf(UserSession.getInstance().getUserId())
            );

            // Config values are passed as strings and set on each call that gets past the early
            // returns, right before the session starts.
            Config.set("SEND_GAP", "12");
            Config.set("SEND_NUM", "20");
            Config.set("SEND_SIZE", "20");
            startSession();

        } catch (Exception e) {
            // Any failure is only printed; enabled keeps whatever value it had reached.
            e.printStackTrace();
        }
    }

    public void initPointDataApi(Application application) {
        PointDataAPI.init(application);
        // Starts the launch-duration clock that saveLaunchDuration reads on exit.
        startTime = System.currentTimeMillis();
    }

    public void onResume() {
        reportPageResume();
    }

    public void startSession() {
        try {
            if (!enabled) {
                return;
            }
            // The stored user id defaults to 0 when none was saved.
            int uid = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_id", 0);
            this.userTracker.fetch(uid);
            reportStart();
            // 启动往后退3秒认为启动成功
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    reportStartSuccess();
                }
            }, 3000);

            ThirdPartyAccountManager.getInstance().init(AppController.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAppExit() {
        if (!enabled) {
            return;
        }
        // Cancelling drops the success report if it has not fired yet.
        if (timer != null) {
            timer.cancel();
        }
        // The duration is saved before the reset so a later canShowSurvey call can read it.
        saveLaunchDuration(AppController.getApplication());
        reportExit();
        // resetSession clears enabled, so a later initSdk runs the full setup again.
        this.resetSession();
    }


    public void saveLaunchDuration(Context context) {
        if (startTime == 0) {
            return;
        }
        // Example: a start at 1,000,000 ms and an exit at 1,700,000 ms store 700000, which passes
        // the 10-minute survey check.
        long duration = System.currentTimeMillis() - startTime;
        PrefsUtils.putDefaultValue(context, "user_launch_time", duration);
    }

    public void saveLastLaunchTime(Context context, long time) {
        String dateStr = (String) PrefsUtils.getDefaultValue(context, "last_launch_time", "");
        // A time of zero or less rewrites the stored date unchanged; otherwise the time becomes
        // its local date in yyyy-MM-dd form.
        if (time > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateStr = sdf.format(new Date(time));
        }
        PrefsUtils.putDefaultValue(context, "last_launch_time", dateStr);
    }

    /**
     * Returns true only if all of these hold: reporting is enabled, the device-state flag is
     * unset, there were fewer than 2 unsubmitted closes (counted by NpsDialog), the last run
     * lasted at least 600000 ms, and the last show date is either empty or older than the 60-day
     * span.
     */
    public boolean canShowSurvey(Context context) {
        if (!enabled) {
            return false;
        }
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            return false;
        }

        int submitCount = (int) PrefsUtils.getDefaultValue(context, "submit_app_limit_count", 0);
        if (submitCount >= 2) {
            return false;
        }
        long launchTime = (long) PrefsUtils.getDefaultValue(context, "user_launch_time", 0L);
        if (launchTime < 10 * 60 * 1000) {
            return false;
        }
        String lastTime = (String) PrefsUtils.getDefaultValue(context, "last_launch_time", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // With no stored date, the first call that reaches here records today and allows the
        // survey at once.
        if (TextUtils.isEmpty(lastTime)) {
            PrefsUtils.putDefaultValue(context, "last_launch_time", sdf.format(new Date()));
            return true;
        }
        boolean b = false;
        try {
            if (!TextUtils.isEmpty(lastTime)) {
                Date date = sdf.parse(lastTime);
                Date currDate = new Date();
                if (date != null) {
                    // The stored date parses to local midnight, so the difference also includes
                    // today's elapsed hours.
                    long diffTime = currDate.getTime() - date.getTime();
                    long day = TimeUtils.daysToMillis(60);
                    if (diffTime > day) {
                        b = true;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return b;
    }

    public final void resetSession() {
        // Pending events are flushed before the flag drops.
        ResultCode.flush(300);
        enabled = false;
    }
}
