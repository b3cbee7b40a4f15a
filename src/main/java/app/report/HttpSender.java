/*
 * Sends one POST per call. open builds the URL with the type parameter, sets both timeouts and
 * writes the message as a UTF-8 JSON body. post then checks only the status code, while postDebug
 * also reads back the reply body.
 */
package app.report;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts messages of the report SDK to its server. type ("data", "conf") goes as the query
 * parameter type.
 */
public class HttpSender {
    /**
     * Applied to both the connect and the read timeout, so one call can wait up to about 15 s in
     * each phase.
     */
    private static final int TIMEOUT_MS = 15000;

    private static HttpURLConnection open(String url, String msg, String type) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + "type=" + type)
                .openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(msg.getBytes("UTF-8"));
        out.close();
        return conn;
    }

    /**
     * OK on a 2xx answer, SEND_FAIL otherwise or on any exception.
     */
    public static int post(String url, String msg, String type) {
        try {
            HttpURLConnection conn = open(url, msg, type);
            int code = conn.getResponseCode();
            conn.disconnect();
            return (code >= 200 && code < 300) ? ResultCode.OK : ResultCode.SEND_FAIL;
        } catch (Exception ex) {
            Logger.warn("post " + type + ": " + ex.getMessage());
            return ResultCode.SEND_FAIL;
        }
    }

    /**
     * The body of a 2xx answer, "" otherwise.
     */
    public static String postDebug(String url, String msg, String type) {
        try {
            HttpURLConnection conn = open(url, msg, type);
            // Any status outside 200–299, such as 404 or 500, yields "", the same result as an
            // exception.
            if (conn.getResponseCode() / 100 != 2) {
                conn.disconnect();
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            return bytes.toString("UTF-8");
        } catch (Exception ex) {
            Logger.warn("post debug: " + ex.getMessage());
            return "";
        }
    }
}
