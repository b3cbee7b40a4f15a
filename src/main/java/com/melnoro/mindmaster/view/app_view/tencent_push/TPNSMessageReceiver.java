/*
 * Receives callbacks from the push SDK's base receiver. Registration, tag, account, attribute and
 * query results, text messages and shown notifications are only written to LogUtil. A notification
 * click is the one callback that acts: it reads the activity name from the click result and passes
 * it to Router.handleUrl on the main thread.
 */
package com.melnoro.mindmaster.view.app_view.tencent_push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import app.router.Router;
import lib.core.log.LogUtil;
import app.util.AppLogger;

/**
 * TPNS消息接收器
 */
public class TPNSMessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        LogUtil.log(message.toString());
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        LogUtil.log((errorCode) + "");
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        LogUtil.log(tagName);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        LogUtil.log(tagName);
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String accountName) {
        LogUtil.log(accountName);
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String accountName) {
        LogUtil.log(accountName);
    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attributeName) {
        LogUtil.log(attributeName);
    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attributeName) {
        LogUtil.log(attributeName);
    }

    @Override
    public void onQueryTagsResult(Context context, int errorCode, String message, String tagName) {
        LogUtil.log(message);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        LogUtil.log(message.toString());
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult message) {
        LogUtil.log(message.toString());

        // With a null context there is nothing to route with, so the click is only logged.
        if(context == null){
            return;
        }

        // The activity name from the click result is used as the URL string for routing.
        final String activityName = message.getActivityName();
        AppLogger.logDebug("点击通知：" + activityName);

        // Posting to a Handler bound to the main Looper runs the routing call on the UI thread,
        // whatever thread this callback is delivered on.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Router.handleUrl(context, activityName);
            }
        });
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult message) {
        LogUtil.log(message.toString());
    }

}
