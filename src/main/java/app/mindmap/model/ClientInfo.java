/*
 * Holds a client's channel, version, user agent and device type, and classifies the client as
 * desktop or mobile from the device type and user agent strings.
 */
package app.mindmap.model;

public class ClientInfo {

    public String channel;
    public String version;
    public String userAgent;
    public String deviceType;

    public String getChannel(){
        return channel;
    }

    public String getVersion(){
        return version;
    }

    public String getDeviceType(){
        return deviceType;
    }

    public boolean isDesktop(){
        return deviceType.equalsIgnoreCase("desktop");
    }

    public boolean isMobile(){
        // Matches substrings of the lowercased device type, so any value containing android, ios
        // or pad counts as mobile; userAgent is only read when none of those match, and it must
        // then be non-null.
        return deviceType.toLowerCase().contains("android") || deviceType.toLowerCase().contains("ios") ||
                deviceType.toLowerCase().contains("pad") || userAgent.equalsIgnoreCase("okhttp/4.9.3");
    }

    public void setChannel(String channel){
        this.channel = channel;
    }

    public void setVersion(String version){
        this.version = version;
    }

    public void setUserAgent(String userAgent){
        this.userAgent = userAgent;
    }

    public void setDeviceType(String deviceType){
        this.deviceType = deviceType;
    }

}
