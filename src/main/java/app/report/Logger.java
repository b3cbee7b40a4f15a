package app.report;

import android.util.Log;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Log of the report SDK. Lines ("<seconds> <LEVEL> <text>") go to logcat and are kept until flush
 * appends them to ROOT_DIR/sdk.log; a log file of maxLogSize bytes or more is started afresh.
 * getSendLogRet posts the log to CONF_URL/v1/data (type "log") as one JSON array of lines.
 */
public class Logger {
    private static final String TAG = "report";
    private static long maxLogSize = 1024L * 1024L;
    private static final StringBuilder lines = new StringBuilder();

    private static File logFile() {
        return new File(Config.getString("ROOT_DIR") + "sdk.log");
    }

    public static synchronized void setMaxLogSize(long size) {
        maxLogSize = size;
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
        write("INFO", msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
        write("WARN", msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
        write("ERROR", msg);
    }

    private static synchronized void write(String level, String msg) {
        lines.append(TimeUtil.nowSeconds()).append(' ').append(level).append(' ')
                .append(TimeUtil.escape(String.valueOf(msg))).append('\n');
    }

    /**
     * Appends the kept lines to the log file (dropped when ROOT_DIR is not a folder).
     */
    public static synchronized void flush() {
        if (lines.length() == 0) {
            return;
        }
        if (new File(Config.getString("ROOT_DIR")).isDirectory()) {
            File file = logFile();
            try (FileOutputStream out = new FileOutputStream(file, file.length() < maxLogSize)) {
                out.write(lines.toString().getBytes("UTF-8"));
            } catch (Exception ex) {
                Log.w(TAG, "write log: " + ex.getMessage());
            }
        }
        lines.setLength(0);
    }

    /**
     * Sends the log file and deletes it once the server took it. OK when sent or empty.
     */
    public static synchronized int getSendLogRet() {
        flush();
        File file = logFile();
        if (file.length() == 0) {
            return ResultCode.OK;
        }
        JSONArray body = new JSONArray();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                body.put(TimeUtil.unescape(line));
            }
            br.close();
        } catch (Exception ex) {
            Log.w(TAG, "read log: " + ex.getMessage());
            return ResultCode.SEND_FAIL;
        }
        int ret = HttpSender.post(Config.getString("CONF_URL") + "/v1/data", body.toString(), "log");
        if (ret == ResultCode.OK) {
            file.delete();
        }
        return ret;
    }
}
