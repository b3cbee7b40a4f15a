// Stand-in for the QQ SDK (not served here): no QQ sign-in is started, so no result comes back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** The SDK handle for an app id; this stand-in holds no QQ state. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Returns whether the result belonged to a QQ request; none is ever made. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** No QQ session is ever held here. */
    public boolean isSessionValid() {
        return false;
    }

    /** Starts no QQ sign-in: the listener gets no result. */
    public int login(Activity activity, String scope, IUiListener listener) {
        return 0;
    }

    /** Starts no QQ share: the listener gets no result. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }
}
