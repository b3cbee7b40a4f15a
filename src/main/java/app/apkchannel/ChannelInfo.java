package app.apkchannel;

import java.util.Map;

/**
 * The channel stored in the APK signing block, with the extra key/values written beside it.
 */
public class ChannelInfo {
    private final String channelName;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channelName, Map<String, String> extraInfo) {
        this.channelName = channelName;
        this.extraInfo = extraInfo;
    }

    public String getChannelName() {
        return channelName;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
