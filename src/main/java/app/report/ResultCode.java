package app.report;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import app.analytics3.AppController;

/**
 * Result codes of the report SDK and its entry points: init starts the background UploadWorker,
 * setBaseInfo fills the common fields of every message, trackEvent queues one event and flush stops
 * the worker.
 */
public class ResultCode {
    public static final int OK = 0;
    public static final int SUCCESS = OK;
    public static final int CONF_FAIL = -1;
    public static final int OPEN_FAIL = -2;
    public static final int SEND_FAIL = -3;
    public static final int QUEUE_FULL = -4;
    public static final int NOT_INIT = -5;

    public static final String SDK_VERSION = "1.0.0";

    /**
     * Sets up the common fields, the queue and the config under the app's files folder, then
     * starts the worker thread unless it is already running.
     */
    public static synchronized int init(String tid, String procname) {
        if (UploadWorker.isRunning()) {
            return OK;
        }
        ParamCache.create();
        ParamCache.put("tid", tid);
        ParamCache.put("procname", procname);
        ParamCache.put("procid", String.valueOf(android.os.Process.myPid()));
        ParamCache.put("modver", SDK_VERSION);
        ParamCache.put("osver", String.valueOf(android.os.Build.VERSION.SDK_INT));
        MsgQueue.reset();
        File dir = new File(AppController.getApplication().getFilesDir(), "report");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return CONF_FAIL;
        }
        Config.set("ROOT_DIR", dir.getAbsolutePath() + File.separator);
        UploadWorker worker = new UploadWorker();
        worker.init();
        new Thread(worker, "report-upload").start();
        return OK;
    }

    public static void setBaseInfo(String did, int pid, String pver, int oszone, String brand, String plang,
                                   String ostype, long tstart, int osbit, String oslang, long tinstall,
                                   String psource, String uid) {
        if (ParamCache.params == null) {
            ParamCache.create();
        }
        ParamCache.put("did", did);
        ParamCache.put("pid", String.valueOf(pid));
        ParamCache.put("pver", pver);
        ParamCache.put("oszone", String.valueOf(oszone));
        ParamCache.put("BRAND", brand);
        ParamCache.put("plang", plang);
        ParamCache.put("ostype", ostype);
        ParamCache.put("tstart", String.valueOf(tstart));
        ParamCache.put("osbit", String.valueOf(osbit));
        ParamCache.put("oslang", oslang);
        ParamCache.put("tinstall", String.valueOf(tinstall));
        ParamCache.put("psource", psource);
        ParamCache.put("uid", uid);
    }

    /**
     * Queues one event message: the common fields plus dtype (the category), key, the JSON text
     * value and the number. Returns QUEUE_FULL when the queue is full, NOT_INIT before init.
     */
    public static int trackEvent(String dtype, String key, String value, long num) {
        if (MsgQueue.items == null || !UploadWorker.isRunning()) {
            return NOT_INIT;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        ParamCache.copyInto(map);
        JSONObject json = new JSONObject(map);
        try {
            json.put("dtype", dtype);
            json.put("key", key);
            json.put("value", value);
            json.put("num", num);
            json.put("time", TimeUtil.nowSeconds());
        } catch (Exception ex) {
            Logger.warn("trackEvent: " + ex.getMessage());
        }
        return MsgQueue.offer(json.toString()) == 0 ? OK : QUEUE_FULL;
    }

    /**
     * Stops the worker, which saves the pending messages (and sends them when SEND_ENDPOINTS is
     * on), waiting up to wait_ms.
     */
    public static int flush(int wait_ms) {
        return UploadWorker.stopAndWait(wait_ms);
    }
}
