/*
 * Receives WeChat payment results. onCreate and onNewIntent each pass their intent to the shared
 * API object from AppController, with this activity as event handler. Responses go to a
 * PayStateHolder, and requests are ignored. This works whether the result launches a new instance
 * or reaches one already running.
 */
package com.melnoro.mindmaster.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.analytics3.AppController;
import lib.app.ui.wechat.PayStateHolder;

public class WXPayEntryActivity extends EDBaseActivity implements IWXAPIEventHandler {
    public PayStateHolder payHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before handleIntent, since onResp uses it.
        payHandler=new PayStateHolder();
        AppController.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps later getIntent calls in step with the intent just delivered.
        setIntent(intent);
        AppController.getWxApi().handleIntent(intent, this);
    }

    /**
     * Requests are not acted on here.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        payHandler.handleResp(this,baseResp);
    }
}
