/*
 * Turns raw server error strings into localized messages from the app's string resources.
 * mapErrorWithDefault tests exact matches first and then two substring checks. A message that
 * matches none comes back unchanged, so unrecognized server text still reaches the user. mapError
 * is the shorthand that passes an empty default.
 */
package app.auth.api;

import android.content.Context;
import android.text.TextUtils;

import com.melnoro.mindmasterg.R;

public class ErrorMessageMapper {

    public static String mapError(Context context, String rawMsg) {
        return mapErrorWithDefault(context, rawMsg, "");
    }

    public static String mapErrorWithDefault(Context context, String rawMsg, String defaultMsg) {
        String showMsg = "";
        // Null or empty input returns an empty string without touching the context or the default.
        if (TextUtils.isEmpty(rawMsg)) {
            return showMsg;
        }
        // Comparisons are exact and case-sensitive, so a server message with different spacing or
        // capitalization falls through to the substring checks or is shown raw.
        if ("password format error: length should between [6, 32]".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_password_format_error);
        } else if ("password format error: need number".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_password_number_error);
        } else if ("password format error: need letter".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_password_letter_error);
        } else if ("third platform data error".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_third_platform_data_error);
        } else if ("unknown error".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_unknown_error);
        } else if ("already exists".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_already_exists);
        } else if ("invalid code".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_code_invalidate);
        } else if ("repeat".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_register_repeat);
        } else if ("server error".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_server_error);
        } else if ("password error".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_password_error);
        } else if ("The code field is required.".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_code_cannot_null);
        } else if ("not exists".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_no_exit_account);
        } else if ("params error: Email格式不对，请输入包含有 @ 符并不包含特殊字符和空格".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_validate_email);
        } else if ("account try over limit".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_limit_account);
        } else if ("The user name or password you entered isn't correct.Try entering it again.".equals(rawMsg)) {
            showMsg = context.getString(R.string.account_or_pwd_error);
        } else if ("ip try over limit".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_input_verification_code);
        } else if ("yt_pw not equal ws_pw".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_password_diff_ws);
        } else if ("account already exists".equals(rawMsg)) {
            showMsg = context.getString(R.string.tip_bind_exit_account);
        } else if (rawMsg.contains("params error: Please enter your correct email address.")) {
            showMsg = context.getString(R.string.tip_validate_email);
        } else if (rawMsg.contains("password format error")) {
            showMsg = context.getString(R.string.tip_password_format_error);
        } else {
            showMsg = rawMsg;
        }
        return showMsg;
    }
}
