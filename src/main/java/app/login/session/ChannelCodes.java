/*
 * Maps the install channel to a fixed integer code. A device-state flag overrides everything. A
 * blank channel or any unlisted name gives 5888. Names starting with auto_ share one code, and
 * each listed name has its own code.
 */
package app.login.session;

import app.analytics3.AnalyticsReporter;
import app.util.DeviceState;
import app.util.TextUtil;

import java.util.Objects;

public class ChannelCodes {
    /**
     * Every branch leaves a numeric string, so parseInt always gets digits. For example, channel
     * auto_abc becomes 14634, and a blank channel returns 5888 before the switch is reached.
     */
    public static int channelCode() {
        if (DeviceState.getInstance().isMindMasterGAlias()) {
            return 8108;
        }
        String channel = AnalyticsReporter.getChannel();
        if (TextUtil.isBlank(channel)) {
            return 5888;
        }

        // The prefix check runs before the switch, so a name starting with auto_ never reaches the
        // per-name cases.
        if (channel.startsWith("auto_") || Objects.equals(channel, "douyin")) {
            channel = "14634";
        } else {
            switch (channel) {
                case "zhihu":
                    channel = "9114";
                    break;
                case "toutiao":
                    channel = "9040";
                    break;
                case "sgwap":
                    channel = "7232";
                    break;
                case "360wap":
                    channel = "7229";
                    break;
                case "bdwap":
                    channel = "7004";
                    break;
                case "bdxxl":
                    channel = "7003";
                    break;
                case "bdpzwap":
                    channel = "7351";
                    break;
                case "yybcpc":
                    channel = "9117";
                    break;
                case "shenma":
                    channel = "9015";
                    break;
                default:
                    channel = "5888";
                    break;
            }
        }
        return Integer.parseInt(channel);
    }
}
