/*
 * Handles a tap on a push notification: whether the activity is newly created or reused through
 * onNewIntent, the intent's data Uri, if any, is passed as a string to Router.handleUrl, and the
 * activity then finishes itself either way.
 */
package com.melnoro.mindmaster.view.app_view.tencent_push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.router.Router;

import com.melnoro.mindmaster.view.base.EDBaseActivity;

/**
 * 推送消息点击页面
 */
public class PushMsgActivity extends EDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            String urlData = uri.toString();
            Router.handleUrl(this, urlData);
        }
        finish();
    }
}
