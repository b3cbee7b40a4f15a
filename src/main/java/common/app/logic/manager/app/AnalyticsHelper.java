/*
 * Holds the event and parameter names that the account, pay and outline screens pass in, static
 * methods that write an event, page and event pair, user id or order summary as one debug line,
 * and readers for the ids that requests carry. The uid and token are read from the UserSession
 * singleton at each call, so they follow whoever is signed in at that moment.
 */
package common.app.logic.manager.app;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import account.password.ui.UserSession;

/**
 * Event names of the account, pay and outline screens and the ids sent with their requests.
 * Events are only written to the log; nothing is sent to a remote service.
 */
public class AnalyticsHelper {

    /**
     * Every line is logged under this tag, so filtering the log by it shows all tracked events
     * together.
     */
    private static final String TAG = "AnalyticsHelper";

    public static final String EVENT_PAY = "pay";
    public static final String EVENT_GET_CODE = "get_code";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_OUTLINE_EXIT = "outline_exit";
    public static final String PARAM_RESEND = "resend";
    public static final String PARAM_QUICK_LOGIN = "quick_login";
    public static final String SET_PASSWORD_SKIPPED = "set_password_skipped";
    public static final String SET_PASSWORD_DONE = "set_password_done";
    public static final String PAGE_OUTLINE = "outline";
    public static final String SOURCE_COUPON = "coupon";

    public static void track(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void track(Context context, String page, String event) {
        Log.d(TAG, page + " " + event);
    }

    public static void trackEvent(Context context, String event, String param) {
        Log.d(TAG, event + " " + param);
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user " + userId);
    }

    public static void trackOrder(String type, String title, String id, int count, String payMethod, String currency, boolean success, Float price) {
        // String concatenation prints a null price as the text null instead of throwing.
        Log.d(TAG, "order " + type + " " + title + " " + payMethod + " " + price + " " + currency + " " + success);
    }

    /** The signed-in user's id as text */
    public static String getUid(Context context) {
        return String.valueOf(UserSession.getInstance().getUserId());
    }

    public static String getToken(Context context) {
        return UserSession.getInstance().getToken();
    }

    /** The device's Android id */
    public static String getDeviceId(Context context) {
        // Read through the context's ContentResolver, so a non-null context is needed here even
        // though the track methods take one too.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
