/*
 * Receives WeChat SDK callbacks for this package. onCreate builds a WxApiHandler tied to this
 * activity, then passes the launching intent to the app-wide API object from AppController with
 * this activity as event handler. Requests and responses then arrive in onReq and onResp, which
 * forward both to the handler. The window background is set to a white color resource.
 */
package com.melnoro.mindmaster.wxapi;

import android.os.Bundle;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.analytics3.AppController;
import lib.app.ui.wechat.WxApiHandler;

public class WXEntryActivity extends EDBaseActivity implements IWXAPIEventHandler {

    public WxApiHandler wxApiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before handleIntent because onReq and onResp dereference it.
        wxApiHandler=new WxApiHandler(this);
        AppController.getWxApi().handleIntent(getIntent(), this);
        getWindow().setBackgroundDrawableResource(R.color.fill_color_ffffff);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        wxApiHandler.handleReq(this,baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        wxApiHandler.handleResp(this,baseResp);
    }
}
