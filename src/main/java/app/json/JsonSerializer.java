package app.json;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns a JSON text into the opaque value sent as the web pages' "custom" query parameter: its
 * UTF-8 bytes in Base64 on one line (the query builder URL-encodes it afterwards).
 */
public class JsonSerializer {

    public static String serialize(String json) {
        if (json == null) return null;
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
