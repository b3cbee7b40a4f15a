/*
 * Supplies the invite link from AGConnect remote config and sets up HiAnalytics reporting through
 * one shared instance. init must run before getInviteUrl can return a remote value. It returns
 * early unless two DeviceState flags are set, then starts an asynchronous AAID lookup, creates the
 * analytics instance, registers local defaults and starts a remote fetch whose result is applied
 * when it arrives. Until config is set, and always on tablets, getInviteUrl returns a fixed
 * default link. The analytics field also marks that init has already run.
 */
package app.analytics4;

import android.content.Context;

import com.huawei.agconnect.common.network.AccessNetworkManager;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.huawei.agconnect.remoteconfig.ConfigValues;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.entity.AAIDResult;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.analytics.type.ReportPolicy;

import app.util.AppLogger;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RemoteInviteConfig implements InviteConfig {

    public RemoteInviteConfig() {

    }

    public static class InstanceHolder {
        public static final RemoteInviteConfig INSTANCE = new RemoteInviteConfig();

        public static RemoteInviteConfig getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Returns the holder's instance, typed as the interface; it is built when InstanceHolder is
     * first initialized, not on each call.
     */
    public static InviteConfig getInstance() {
        return RemoteInviteConfig.InstanceHolder.getInstance();
    }

    @Override
    public String getInviteUrl() {
        if (DeviceState.getInstance().isTabletFlag()) {
            return "https://www.vendor.example/app/share-for-unlock.html?inviter=";
        }

        // config stays null until init reaches AGConnectConfig.getInstance(), including whenever
        // init returned early on its device checks.
        if (config == null) {
            return "https://www.vendor.example/app/share-for-unlock.html?inviter=";
        }
        // Until a fetched value is applied, this returns the invite_url default registered in
        // init.
        return config.getValueAsString("invite_url");
    }

    public AGConnectConfig config = null;
    public HiAnalyticsInstance analytics = null;

    /**
     * Requests the AAID asynchronously; privacy consent is checked when the result arrives, so
     * nothing is written unless it has been agreed by then.
     */
    public final void saveAaid(Context context) {
        HmsInstanceId instance = HmsInstanceId.getInstance(context);
        Task<AAIDResult> idResult = instance.getAAID();
        idResult.addOnSuccessListener(new OnSuccessListener<AAIDResult>() {
            @Override
            public void onSuccess(AAIDResult result) {
                if (!ScreenUtils.isPrivacyAgreed(context)) {
                    return;
                }
                String id = result.getId();
                // The ID goes to test/huawei_aaid.txt under the app root dir as default-charset
                // bytes; a write failure is only printed.
                String path = FileUtils.getRootDir() + "/test/huawei_aaid.txt";
                try {
                    FileUtils.writeBytes(new File(path), id.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        idResult.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppLogger.logWarn("getAAID failed, catch exceptio : " + e);
            }
        });
    }

    @SuppressWarnings("all")
    @Override
    public void init(final Context context) {
        if (!DeviceState.getInstance().isMindMasterFlag()) {
            return;
        }
        if (!DeviceState.getInstance().isSpecialDeviceFlag()) {
            return;
        }
        //只初始化一次
        if (analytics != null) {
            return;
        }
        // The init guard is analytics, not config; a failure in the remote config block resets
        // analytics so that a later init call retries.
        saveAaid(context);

        // Analytics setup sits outside the try below, so an exception here propagates to the
        // caller instead of being logged and reset.
        analytics = HiAnalytics.getInstance(context);
        HiAnalyticsTools.enableLog();
        // Events are uploaded when the app launches and when it moves to the background.
        ReportPolicy reportPolicy1 = ReportPolicy.ON_MOVE_BACKGROUND_POLICY;
        ReportPolicy reportPolicy2 = ReportPolicy.ON_APP_LAUNCH_POLICY;
        Set<ReportPolicy> reportPolicies = new HashSet<>();
        reportPolicies.add(reportPolicy2);
        reportPolicies.add(reportPolicy1);
        analytics.setReportPolicies(reportPolicies);

        try {
            final AccessNetworkManager networkManager = AccessNetworkManager.getInstance();
            networkManager.setAccessNetwork(true);
            config = AGConnectConfig.getInstance();

            //远程配置默认值
            Map<String, Object> map = new HashMap<>();
            map.put("tip_check_in", 0);
            map.put("invite_url", "https://www.vendor.example/app/share-for-unlock.html?inviter=");
            // intro_unlock_icon defaults to -1, while the other numeric keys default to 0.
            int BESET_POS = -1;
            map.put("intro_unlock_icon", BESET_POS);
            map.put("gift_tactics", 0);
            map.put("template_type", 0);
            map.put("invite_state", 0);

            map.put("is_open_web_file", 0);
            map.put("is_open_product_center", 0);
            if (null != config) {
                // Defaults are applied before fetching, so reads return local values until a fetch
                // succeeds and keep returning them if it fails.
                config.applyDefault(map);
                // With a zero interval, fetch does not reuse data from an earlier fetch and asks
                // the server.
                Task<ConfigValues> task = config.fetch(0L);
                task.addOnSuccessListener(new OnSuccessListener<ConfigValues>() {
                    @Override
                    public void onSuccess(ConfigValues values) {
                        try {
                            // Applying the fetched values makes them visible to getInviteUrl in
                            // this session; an apply failure is only logged.
                            config.apply(values);
                        } catch (Exception e) {
                            AppLogger.logWarn(e.toString());
                        }
                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppLogger.logWarn("->" + e.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logWarn("remote config init failed: " + e);
            analytics = null;
        }
    }
}
