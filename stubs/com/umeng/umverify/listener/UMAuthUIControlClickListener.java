// Stand-in for the UMeng one-tap number verify SDK (not served here): every check and token request reports "not available".
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
