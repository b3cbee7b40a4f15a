/*
 * Reads issue and expiry times from a dot-separated token, judges token age in whole days, and
 * checks for an active network connection.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class TokenUtils {

    /**
     * Decodes the second dot-separated part as URL-safe Base64 JSON and returns iat and exp in
     * milliseconds. It returns null for an empty token, fewer than two parts or a missing field. A
     * 10-digit seconds value gains three zeros to become milliseconds.
     */
    public static Pair<Long, Long> parseTokenTimes(String token) {
        if (TextUtils.isEmpty(token)) return null;
        String[] chunks = token.split("[.]");
        if (chunks.length < 2) return null;

        String base64 = chunks[1].replace('-', '+').replace('_', '/');
        JSONObject payloadJson = JSON.parseObject(new String(Base64.decode(base64, Base64.DEFAULT)));
        if (payloadJson == null) return null;

        String iat = payloadJson.getString("iat");
        String exp = payloadJson.getString("exp");
        if (iat == null || exp == null) return null;
        if (iat.length() == 10) iat += "000";
        if (exp.length() == 10) exp += "000";

        long iatTs = Long.parseLong(iat);
        long expTs = Long.parseLong(exp);
        return new Pair<>(iatTs, expTs);
    }

    public static boolean isTokenExpired(String token) {
        return isTokenExpiredAfterDays(token, 1);
    }

    /**
     * Age is measured from iat, not exp, in whole days by integer division: a token issued 47
     * hours ago counts as 1 day, so it is expired for days 1. A token that cannot be parsed counts
     * as expired.
     */
    public static boolean isTokenExpiredAfterDays(String token, int days) {
        Pair<Long, Long> pair = parseTokenTimes(token);
        if (pair == null) return true;

        long now = System.currentTimeMillis();
        long delta = now - pair.first;
        return delta / 1000 / 60 / 60 / 24 >= days;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (null == context) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null
                && networkInfo.isAvailable()
                && networkInfo.isConnectedOrConnecting();
    }

}
