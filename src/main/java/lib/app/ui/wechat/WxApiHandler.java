package lib.app.ui.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import app.livedata.LiveDataBus;
import app.wechat.WeChatResponse;

/**
 * Handles what WeChat sends back to WXEntryActivity. A granted sign-in code goes to the login
 * screen when the request came from it (state "edrawsoftmindmaster_wx_login"), else to the bind
 * screens. The entry activity closes after every response.
 */
public class WxApiHandler {

    public final Activity activity;

    public WxApiHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleReq(Activity activity, BaseReq req) {
        activity.finish();
    }

    public void handleResp(Activity activity, BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            WeChatResponse response = new WeChatResponse();
            response.code = authResp.code;
            response.state = authResp.state;
            String key = "edrawsoftmindmaster_wx_login".equals(authResp.state) ? "bus_key_wechat_resp_login" : "bus_key_wechat_resp";
            LiveDataBus.getInstance().getOrCreateChannel(key, WeChatResponse.class).setValue(response);
        }
        activity.finish();
    }
}
