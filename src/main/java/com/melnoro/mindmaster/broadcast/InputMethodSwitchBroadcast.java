package com.melnoro.mindmaster.broadcast;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Tells a keyboard that closes because the user picks another input method from one that really
 * closes: the default input method id is remembered, and a change of it marks a switch.
 */
public class InputMethodSwitchBroadcast {

    public static String lastInputMethod;

    /**
     * True when the default input method differs from the one seen last time; the current one is
     * remembered for the next call.
     */
    public static boolean isSwitching(Context context) {
        String current = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        boolean switching = lastInputMethod != null && !TextUtils.equals(lastInputMethod, current);
        lastInputMethod = current;
        return switching;
    }
}
