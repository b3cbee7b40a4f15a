package lib.app.ui.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import app.livedata.LiveDataBus;

/**
 * Holds the prepay id of the WeChat payment in progress and handles what WeChat sends back to
 * WXPayEntryActivity: the pay result goes on "bus_key_pay_common_success", then the entry
 * activity closes.
 */
public class PayStateHolder {
    public static String prepayId;

    public void handleResp(Activity activity, BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_pay_common_success", Boolean.class).post(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
        activity.finish();
    }
}
