/*
 * Holds the mutable static base URLs that every URL builder in this package reads at call time.
 * The field initializers carry the CN production hosts. initNetwork then picks a host set from
 * networkEnv (0 production, anything else test) and DeviceState's global flag, applies an optional
 * api.host system property, and finally calls onEnvInitialized. Builders called before initNetwork
 * therefore get the initializer values. toggleNetworkEnv flips the environment, persists it,
 * reruns initNetwork and then clears ServiceFactory's cache.
 */
package app.net.url;

import android.content.Context;

import app.net.AppConstants;
import app.net.client.api.ServiceFactory;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.PrefsUtils;

public class NetConfig extends NetConfigBase {
    /**
     * Starts from AppConstants.defaultEnv. In debug runs, initNetwork replaces it with the stored
     * "network_env" preference; isTestEnv treats any value above 0 as test.
     */
    public static int networkEnv = AppConstants.defaultEnv;
    public static String devApiDistUrl = "https://dev.vendor-cn.example/api/dist";
    public static String userApiGoUrl = "https://goapi.vendor-cn.example/api/user";
    public static String userApiUrl = "https://userapi.vendor-cn.example";
    public static String masterApiUrl = "https://masterapi.vendor-cn.example";
    public static String academyApiUrl = "https://goapi.vendor-cn.example/api/academy/";
    /**
     * The "Com" fields are global-region hosts; they are copied into userApiUrl, masterApiUrl and
     * academyApiUrl only in production when the global flag is set.
     */
    public static String userApiComUrl = "https://userapi.vendor-global.example";
    public static String masterApiComUrl = "https://masterapi.vendor-global.example";
    public static String academyApiComUrl = "https://goapi.vendor-global.example/api/academy/";
    public static String mindApiUrl = "https://mindapi.vendor-cn.example";
    public static String distApiUrl = "https://goapi.vendor-cn.example/api/dist";
    public static String viewerUrl = "https://viewer.vendor-global.example/public";
    /**
     * Each of these domain lists is assigned to activeDomains by initNetwork, depending on the
     * environment and the flag.
     */
    public static final String[] cnDomains = {"vendor-cn.example"};
    public static final String[] comDomains = {"vendor-global.example"};
    public static final String[] debugDomains = {"vendor-cn.example", "203.0.113.1", "203.0.113.2", "203.0.113.3"};
    /**
     * 当前正在使用的域名
     */
    public static String[] activeDomains = cnDomains;
    public static String staticurl;
    public static String devWsUrl = "ws://203.0.113.4:8321";
    public static String devWsBackupUrl = "ws://203.0.113.4:8421";
    public static String wssUrl = "wss://mindapi.vendor-cn.example";
    public static String ossUrl = "https://assets-cn.example";
    /**
     * Private storage host (the "storage" config's private_host); ossUrl holds the public one.
     */
    public static String tempBaseUrl;
    public static String educationUrl = "https://mm.vendor-cn.example/mobile-education/index.html";
    public static String rechargeUrl="https://www.vendor-cn.example/order/recharge-page.html?tab=3";
    /**
     * Used as a path segment by ObjectUrls. initNetwork changes it to storageAws when the global
     * flag is set and otherwise leaves its current value.
     */
    public static String storageType = "oss" ;
    public static String storageAws = "aws" ;
    public static String accountUrl="https://account.vendor-cn.example/";
    public static String shareUrl="https://mm.vendor-cn.example/mobile-share/index.html?";
    public static String renewalAgreementUrl="https://www.vendor-cn.example/renewal_agreement.html";

    public static String getAssetBaseUrl() {
        // ossUrl is never reassigned in this class. The global flag swaps in a fixed host, and
        // both choices get a trailing slash.
        return (DeviceState.getInstance().isMindMasterGFlag() ? "https://assets-us.example" : ossUrl) + "/";
    }

    public static String getEnvRestartMessage() {
        // Only 0 yields the production message; any other value, not just 1, yields the test
        // message.
        return networkEnv == 0 ? "当前为线上环境，正在重启" : "当前为测试环境，正在重启";
    }
    public static int getNetworkEnv() {
        return networkEnv;
    }
    public static String getHomepageUrl(int from) {
        // The from value is appended after "visited="; for example, from 2 yields
        // ...homepage.html?visited=2 on the host chosen by the global flag.
        return (DeviceState.getInstance().isMindMasterGFlag() ? "https://www.product-global.example/online/homepage.html?visited=" : "https://mm.vendor-cn.example/homepage.html?visited=") + from;
    }
    public static void initNetwork(Context context, boolean isDebug) {
        boolean mindMasterG = DeviceState.getInstance().isMindMasterGFlag();
        if(isDebug){
            // The current networkEnv is the fallback when nothing is stored. The cast assumes the
            // stored preference is an Integer, which is how toggleNetworkEnv writes it.
            networkEnv = (Integer) PrefsUtils.getDefaultValue(context, "network_env", networkEnv);
            AppLogger.logInfo("NetConst", "DEBUG模式，env="+networkEnv);
        }
        if(networkEnv==0){
            // In production the flag selects the global or CN set, but mindApiUrl and distApiUrl
            // receive the same CN values in both cases.
            if (mindMasterG) {
                userApiUrl = userApiComUrl;
                masterApiUrl = masterApiComUrl;
                academyApiUrl = academyApiComUrl;
                activeDomains = comDomains;
                accountUrl = "https://account.vendor-global.example/";
                rechargeUrl = "https://www.vendor-global.example/order/recharge-page.html?tab=3";
                wssUrl = "wss://api.product-global.example";
                mindApiUrl = "https://mindapi.vendor-cn.example";
                distApiUrl = "https://goapi.vendor-cn.example/api/dist";
                shareUrl="https://www.product-global.example/mobile-share/index.html?";
            } else {
                userApiUrl = "https://userapi.vendor-cn.example";
                masterApiUrl = "https://masterapi.vendor-cn.example";
                academyApiUrl = "https://goapi.vendor-cn.example/api/academy/";
                activeDomains = cnDomains;
                accountUrl = "https://account.vendor-cn.example/";
                rechargeUrl="https://www.vendor-cn.example/order/recharge-page.html?tab=3";
                wssUrl = "wss://mindapi.vendor-cn.example";
                mindApiUrl = "https://mindapi.vendor-cn.example";
                distApiUrl = "https://goapi.vendor-cn.example/api/dist";
                shareUrl="https://mm.vendor-cn.example/mobile-share/index.html?";
            }
            // These two are set independently of the flag.
            userApiGoUrl = "https://goapi.vendor-cn.example/api/user";
            educationUrl = "https://mm.vendor-cn.example/mobile-education/index.html";
            AppLogger.logInfo("NetConst", "DEBUG模式，初始化线上环境");
        }else{
            // In the test environment the flag picks a different pair of ports on the same test
            // server for the user and master APIs.
            if(mindMasterG){
                userApiUrl = "http://203.0.113.2:29121";
                masterApiUrl = "http://203.0.113.2:29120";
            }else{
                userApiUrl = "http://203.0.113.2:29122";
                masterApiUrl = "http://203.0.113.2:29123";
            }
            academyApiUrl = "https://dev.vendor-cn.example/api/academy/";
            accountUrl = mindMasterG ? "https://account.vendor-global.example/" : "https://account.vendor-cn.example/";
            rechargeUrl="https://test.vendor-cn.example/neworder/order/order/recharge-page.html?tab=3";
            activeDomains = debugDomains;
            wssUrl = mindMasterG ? devWsBackupUrl : devWsUrl;
            mindApiUrl = "http://203.0.113.5:31420";
            distApiUrl = devApiDistUrl;
            shareUrl=mindMasterG?"http://203.0.113.3:5500/poster.html?":"http://203.0.113.3:4321/index.html?";
            userApiGoUrl = "http://203.0.113.4:8521/dev/user";
            educationUrl = "http://203.0.113.3:5500/mobile-education/index.html";
            AppLogger.logInfo("NetConst", "DEBUG模式，初始化测试环境");
        }

        // This is evaluated after both branches, so it applies in either environment.
        storageType = mindMasterG ? storageAws : storageType;
        // A run or test points every API host at one server with -Dapi.host=http://host:port.
        String apiHost = System.getProperty("api.host");
        if (apiHost != null) {
            userApiUrl = masterApiUrl = mindApiUrl = wssUrl = apiHost;
            viewerUrl = apiHost + "/public";
            userApiGoUrl = apiHost + "/api/user";
            distApiUrl = apiHost + "/api/dist";
            academyApiUrl = apiHost + "/api/academy/";
        }
        // Runs only once every host field has its final value.
        onEnvInitialized();
    }
    public static boolean isTestEnv() {
        // Every non-zero environment counts as test, which matches getEnvRestartMessage.
        return networkEnv > 0;
    }


    public static void toggleNetworkEnv(Context context) {
        // Increment then modulo 2 alternates 0 and 1; a stored 5 would become 6 % 2 = 0.
        networkEnv = (++networkEnv) % 2;
        // The value is stored before initNetwork(context, true) runs, because that call reads
        // networkEnv back from this preference.
        PrefsUtils.putDefaultValue(context, "network_env", networkEnv);
        AppLogger.logInfo("NetConst", "DEBUG模式，存储NETWORK_ENV到sp="+networkEnv);
        initNetwork(context, true);
        // The cache is cleared only after initNetwork has replaced the hosts.
        ServiceFactory.clearCache();
    }

    /**
     * Empty hook, called at the end of initNetwork.
     */
    public static void onEnvInitialized(){

    }
}
