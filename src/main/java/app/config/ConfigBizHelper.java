/*
 * Fetches remote configuration for the AI feature, the links feature and the storage hosts, keeps
 * the results in static fields, and posts changes on the LiveDataBus. Each fetch builds a key,
 * asks ConfigRepository for a map, and reads either a "disable" list of channel names or host
 * strings from it inside a background callback. The AI flag and storage hosts are fetched at most
 * once an hour, using timestamps set inside the callbacks. The links flag is fetched on every call
 * and posted only when its value changes.
 */
package app.config;

import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.livedata.LiveDataBus;
import app.login.session.UsageTracker;
import app.net.url.NetConfig;
import app.pattern.editor.BubbleMenuManager;
import app.util.AppLogger;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.util.List;

public class ConfigBizHelper {
    /**
     * Written from a background callback and read through isAiEnabled; it stays false until the
     * first AI config reply arrives.
     */
    private static boolean aiEnabled;
    private static boolean edrawLinksEnabled;
    /**
     * Zero until the first reply, so the first call always fetches. It is set when a reply
     * arrives, not when the request is sent, so calls made while a request is in flight fetch
     * again.
     */
    private static long lastAiFetchTime;
    /**
     * Advanced only when a non-blank private host is received, so a reply without one lets the
     * next call fetch again straight away.
     */
    private static long lastStorageFetchTime;

    public static void fetchEdrawLinksConfig() {
        // For example, prefix "edraw_links_channel_" and channel "abc" give the key
        // "edraw_links_channel_abc".
        String configKey = buildConfigKey("edraw_links_channel_");
        AppLogger.logDebug("ConfigBizHelper edrawLinksConfig exec configKey = " + configKey);
        ConfigRepository.getInstance().fetchConfig(configKey, data -> {
            AppLogger.logDebug("ConfigBizHelper edrawLinksConfig data=" + data.toString());
            Object disableData = data.get("disable");
            // Kept so the event is posted only on a change; since the field starts false, the
            // first reply that leaves the links enabled posts true.
            boolean preStatus = edrawLinksEnabled;
            // Enabled by default, so the empty map delivered for a failed or unsuccessful fetch
            // turns the links on.
            edrawLinksEnabled = true;
            if (disableData instanceof List) {
                List disableList = (List) disableData;
                // Non-string entries are skipped, and any entry equal to the UsageTracker channel
                // disables the links; duplicates have no further effect.
                for (Object channel : disableList) {
                    if (channel instanceof String) {
                        if (channel.equals(UsageTracker.getInstance().getChannel())) {
                            edrawLinksEnabled = false;
                        }
                    }
                }
            }

            AppLogger.logDebug("ConfigBizHelper edrawLinksEnable=" + edrawLinksEnabled);
            if (edrawLinksEnabled != preStatus) {
                AppLogger.logDebug("ConfigBizHelper post event edrawLinksEnable=" + edrawLinksEnabled);
                LiveDataBus.getInstance().getChannel("bus_key_edraw_links_enable").post(edrawLinksEnabled);
            }
        });
    }

    /**
     * Appends the channel that ScreenUtils reports for the application directly to the prefix,
     * with no separator.
     */
    public static String buildConfigKey(String prefix) {
        String channel = ScreenUtils.getChannel(AppController.getApplication());
        return prefix + channel;
    }

    /**
     * Each call only starts an asynchronous request, so the three refreshes run independently and
     * none waits for another to finish.
     */
    public static void refreshConfigs() {
        updateAiEnableConfig();
        fetchEdrawLinksConfig();
        updateStorageUrls();
    }

    public static boolean isAiEnabled() {
        return aiEnabled;
    }

    public static boolean isEdrawLinksEnabled() {
        return edrawLinksEnabled;
    }

    /**
     * True only when the AnalyticsReporter channel is "OP" and the "tip_guide_ai_protocol"
     * preference is still false; this method reads the preference but never sets it.
     */
    public static boolean shouldShowAiProtocolTip() {
        boolean tipShowed = (boolean)PrefsUtils.getDefaultValue(AppController.getApplication(), "tip_guide_ai_protocol", false);
        return "OP".equals(AnalyticsReporter.getChannel()) && !tipShowed;
    }

    public static void updateAiEnableConfig() {
        AppLogger.logDebug("ConfigBizHelper updateAIEnableConfig call");
        long delta = System.currentTimeMillis() - lastAiFetchTime;
        // 3600000 ms is one hour: after a reply at time T, a call at T+3600000 still does nothing,
        // and the first call after that fetches.
        if (delta > 3600000L) {
            String configKey = buildConfigKey("ai_function_channel_");
            AppLogger.logDebug("ConfigBizHelper updateAIEnableConfig exec configKey = " + configKey);
            ConfigRepository.getInstance().fetchConfig(configKey, data -> {
                AppLogger.logDebug("ConfigBizHelper updateAIEnableConfig data=" + data.toString());
                lastAiFetchTime = System.currentTimeMillis();
                Object disableData = data.get("disable");
                // As with the links flag, the empty map from a failed fetch leaves the feature
                // enabled.
                aiEnabled = true;
                if (disableData instanceof List) {
                    List disableList = (List) disableData;
                    for (Object channel : disableList) {
                        if (channel instanceof String) {
                            if (channel.equals(UsageTracker.getInstance().getChannel())) {
                                aiEnabled = false;
                            }
                        }
                    }
                }

                AppLogger.logDebug("ConfigBizHelper updateAIEnableConfig aiEnable=" + aiEnabled);
                if (!aiEnabled) {
                    BubbleMenuManager.getInstance();
                }


                AppLogger.logDebug("ConfigBizHelper post event aiEnable=" + aiEnabled);
                // Unlike the links flag, the value is posted on every reply, even when it has not
                // changed.
                LiveDataBus.getInstance().getChannel("bus_key_ai_enable").post(aiEnabled);
            });
        }
    }

    /**
     * Same as refreshConfigs, but without the links flag.
     */
    public static void refreshAiAndStorage() {
        updateAiEnableConfig();
        updateStorageUrls();
    }

    public static void updateStorageUrls() {
        AppLogger.logDebug("ConfigBizHelper updateStorageUrls exec configKey = storage");
        long delta = System.currentTimeMillis() - lastStorageFetchTime;
        if (delta > 3600000L) {
            ConfigRepository.getInstance().fetchConfig("storage", data -> {
                AppLogger.logDebug("ConfigBizHelper updateStorageUrls data=" + data.toString());
                Object privateHostData = data.get("private_host");
                Object publicHostData = data.get("public_host");
                // A non-string or blank private host leaves NetConfig.tempBaseUrl and the fetch
                // timestamp unchanged.
                if (privateHostData instanceof String) {
                    AppLogger.logDebug("ConfigBizHelper privateHost=" + privateHostData);

                    if (!TextUtil.isBlank(privateHostData.toString())) {
                        lastStorageFetchTime = System.currentTimeMillis();
                        NetConfig.tempBaseUrl = privateHostData.toString();
                    }
                }

                if (publicHostData instanceof String) {
                    AppLogger.logDebug("ConfigBizHelper publicHost=" + publicHostData);

                    // The public host replaces NetConfig.ossUrl only when it is non-blank, and it
                    // never affects the fetch timestamp.
                    if (!TextUtil.isBlank(publicHostData.toString())) {
                        NetConfig.ossUrl = publicHostData.toString();
                    }
                }
            });
        }
    }
}
