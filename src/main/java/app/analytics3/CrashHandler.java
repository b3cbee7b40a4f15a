/*
 * Once init installs it as the process-wide uncaught exception handler, it records each crash and
 * then decides how the process ends. On a crash it clears AppController's state cache, sets the
 * "session_restart_flag" preference, gathers device info into deviceInfo, and writes that info
 * plus the whole cause chain to a log file. Linkage errors then restart the app through
 * restartToTop. Other errors go to the handler installed before init, or the app exits when there
 * was no such handler or no context.
 */
package app.analytics3;

import android.content.Context;
import android.os.Environment;

import app.util.AppLogger;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance = new CrashHandler();        //CrashHandler实例
    public Context appContext;                                        //程序的Context对象
    public Thread.UncaughtExceptionHandler defaultHandler;            //系统默认的UncaughtException处理类
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
    public Map<String, String> deviceInfo = new HashMap<>();        //保存设备信息

    /**
     * 单例模式，获取CrashHandler实例
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.appContext = context;
        // The handler in place before this one is kept so that uncaughtException can pass other
        // errors on to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 获取Application Context
     */
    public final Context getAppContext() {
        return appContext;
    }

    /**
     * 这个是最关键的函数，当初异常抛出的时候，最终会跑到这个方法里来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        AppController.clearStateCache();

        Context ctx = getAppContext();
        // handleException returns false only for a null throwable, so once a context is set the
        // log is always attempted first.
        if (ctx == null || !handleException(ctx, ex)) {
            AppController.getApplication().exitApp();
        } else {
            if (defaultHandler != null) {
                ctx = getAppContext();
                // NoClassDefFoundError, NoSuchMethodError and NoSuchFieldError restart the app to
                // its top instead of reaching the saved default handler.
                if ((ex instanceof NoClassDefFoundError) || (ex instanceof NoSuchMethodError) || (ex instanceof NoSuchFieldError)) {
                    AppLogger.logError("CrashHandler", "can restart " + ex.getMessage());
                    AppController.getApplication().restartToTop(ctx);
                } else {
                    defaultHandler.uncaughtException(thread, ex);
                }
            } else {
                AppController.getApplication().exitApp();
            }
        }
    }

    /**
     * 收集错误信息，保存到日志文件
     *
     * @param ctx 上下文对象
     * @param ex  异常对象
     * @return true, 代表处理该异常，不再向上抛异常
     * false, 代表不处理该异常，交给上层去处理
     */
    public final boolean handleException(Context ctx, Throwable ex) {
        if (ex == null) {
            return false;
        }
        //程序崩溃，记录重启标记
        PrefsUtils.putDefaultValue(ctx, "session_restart_flag", "1");

        // Replaces deviceInfo, so the log describes the device at crash time. The pause state and
        // 0 are passed through to ScreenUtils.
        deviceInfo = ScreenUtils.getDeviceInfo(ctx, AppController.getApplication().isPaused(),0);

        saveCrashLog(ex);

        return true;
    }

    public final String saveCrashLog(Throwable ex) {
        //程序是在什么时候崩溃，崩溃的原因是什么？
        StringBuffer sb = new StringBuffer();

        //Get device Info ready:
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        //Get Exception Info ready:
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The outer trace is written first, then each cause in turn down the chain. If ex wraps
        // one cause that wraps another, three traces are written.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();//记得关闭
        String reuslt = writer.toString();
        sb.append(reuslt);

        //仅在外部存储已挂载时写入日志文件
        String fileName = null;


        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());

            // The log is written only when external storage is MEDIA_MOUNTED. Otherwise fileName
            // stays null and null is returned.
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {

                String path = FileUtils.getLogDirectory();

                // The name is "crash--", then the time in the pattern yyyy-MM-dd HH-mm-ss, then
                // "-", the millisecond timestamp and ".log". The milliseconds keep two crashes in
                // the same second apart. The full path is the directory string with the name
                // appended directly.
                fileName = "crash--" + time + "-" + timestamp + ".log";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    // Closed in finally, so the stream is released even when the write fails. That
                    // failure then reaches the outer catch, and null is returned.
                    fos.close();
                }
            }

            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
