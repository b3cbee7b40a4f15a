package app.login.dialog;

import android.content.Context;

import com.umeng.umverify.UMVerifyHelper;

/**
 * Base for one-key login pages built on a UMVerifyHelper; clears its listeners and registered configs.
 */
public abstract class AuthPageBase {
    public final Context context;
    public final UMVerifyHelper verifyHelper;

    public AuthPageBase(Context context, UMVerifyHelper helper) {
        this.context = context;
        this.verifyHelper = helper;
    }

    public void clearAuthListeners() {
        try {
            verifyHelper.setAuthListener(null);
            verifyHelper.setUIClickListener(null);
            verifyHelper.removeAuthRegisterViewConfig();
            verifyHelper.removeAuthRegisterXmlConfig();
        } catch (Exception ignored) {
        }
    }
}
