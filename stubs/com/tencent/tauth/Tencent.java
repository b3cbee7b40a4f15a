// Stand-in for the QQ SDK (not served here): no QQ sign-in is started, so no result comes back.
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {
    /** Returns whether the result belonged to a QQ request; none is ever made. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
