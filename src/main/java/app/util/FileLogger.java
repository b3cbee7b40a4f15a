package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A log of the operations on cloud files (save, delete, restore, move, copy, share). Lines are kept
 * in memory and flushTask appends them to files/logs/file_ops.log.
 */
public class FileLogger {
    public static final List<String> lines = new ArrayList<>();

    public static synchronized void log(String line) {
        lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()) + " " + line);
    }

    /** A downloaded file was changed locally. */
    public static void logMessage(String cloudPath) {
        log("modified " + cloudPath);
    }

    /** A document was saved with the save mode. */
    public static void logLevel(String cloudPath, int saveMode, boolean success) {
        log("save mode " + saveMode + " " + (success ? "ok " : "failed ") + cloudPath);
    }

    public static void logTagged(String path, int id, boolean user, String action) {
        log(action + " " + path + " id " + id + (user ? " by user" : ""));
    }

    /** A move (move true) or copy of source to target starts; code is the state (-100: sent). */
    public static void logTaggedWithFlags(String source, String target, int code, boolean user, boolean move) {
        log((move ? "move " : "copy ") + source + " -> " + target + " state " + code + (user ? " by user" : ""));
    }

    /** The move or copy ended; the line names the method that reports it. */
    public static void logWithStack(String source, String target, boolean user, boolean success) {
        String caller = Thread.currentThread().getStackTrace()[3].getMethodName();
        log("end " + source + " -> " + target + (success ? " ok" : " failed") + (user ? " by user" : "") + " at " + caller);
    }

    public static void logPair(String value, String action) {
        log(action + " " + value);
    }

    public static void logClearCache() {
        log("cache cleared");
    }

    /** Appends the kept lines to files/logs/file_ops.log and forgets them. */
    public static Runnable flushTask(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                List<String> copy;
                synchronized (FileLogger.class) {
                    copy = new ArrayList<>(lines);
                    lines.clear();
                }
                if (copy.isEmpty()) {
                    return;
                }
                File file = new File(context.getFilesDir(), "logs" + File.separator + "file_ops.log");
                file.getParentFile().mkdirs();
                try (FileWriter writer = new FileWriter(file, true)) {
                    for (String line : copy) {
                        writer.write(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
