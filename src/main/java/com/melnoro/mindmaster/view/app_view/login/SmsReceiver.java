/*
 * Picks a login verification code out of incoming SMS broadcasts. Only a message whose body
 * contains the fixed marker text is used: the first run of six digits in it goes to codeListener,
 * and the broadcast is then aborted. codeListener must be set before a matching message arrives.
 */
package com.melnoro.mindmaster.view.app_view.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听登录短信的Receiver
 */
public class SmsReceiver extends BroadcastReceiver {

    public CodeListener codeListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Object[] objArray = (Object[]) intent.getExtras().get("pdus");
            for (Object obj : objArray) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) obj);
                if (sms == null) {
                    // A null message ends handling of the whole broadcast, so any later PDUs in
                    // the same array are skipped.
                    return;
                }
                String content = sms.getDisplayMessageBody();
                if (content.contains("亿图软件")) {
                    // 验证码是6位数字
                    Matcher matcher = Pattern.compile("(\\d{6})").matcher(content);
                    if (matcher.find()) {
                        // The pattern has no digit boundaries, so "code 1234567" yields "123456";
                        // group 0 and group 1 are the same text here.
                        String code = matcher.group(0);
                        codeListener.onCodeReceived(code);
                        // This stops delivery to lower-priority receivers only when the broadcast
                        // is ordered; at most one code is delivered per matching PDU.
                        abortBroadcast();
                    }
                }
            }
        }
    }

    public interface CodeListener {
        void onCodeReceived(String code);
    }

}
