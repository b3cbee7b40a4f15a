package app.wechat;

/**
 * A successful WeChat sign-in answer as WxApiHandler passes it on the "bus_key_wechat_resp_login"
 * (login) or "bus_key_wechat_resp" (bind) channel: the auth code and the state the request was
 * sent with.
 */
public class WeChatResponse {
    public String code;
    public String state;
}
