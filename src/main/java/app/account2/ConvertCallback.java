/*
 * Handles the reply to the upload started by CloudFileLoader.requestDownload and, when the server
 * accepts it, starts the polling that fetches the converted file. On success it works out a local
 * target in the root folder, deletes any file already there, reads the token from data.u and
 * schedules a PollTask with a shared timeout counter. Every other outcome, including a transport
 * failure, is reported to the listener through onStart.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.http.TransferListener;
import app.net.ResponseCallback;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ConvertCallback extends ResponseCallback {
    final String filePath;
    final String baseUrl;
    final int fileId;
    final TransferListener listener;
    /**
     * Kept so that PollTask can reach the loader, listener, base URL and file id through this
     * callback.
     */
    final CloudFileLoader cloudFileLoader;

    public ConvertCallback(CloudFileLoader cloudFileLoader, TransferListener listener, String filePath, String baseUrl, int fileId) {
        this.cloudFileLoader = cloudFileLoader;
        this.listener = listener;
        this.filePath = filePath;
        this.baseUrl = baseUrl;
        this.fileId = fileId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
        boolean flag = false;
        if (response.code() == 200) {
            if (listener != null) {
                // Upload progress is reported as complete before the body is parsed, so a later
                // parse or status failure comes after a full progress report and is then followed
                // by onStart.
                listener.onProgress(100L, 100L, true, "");
            }
            Object obj = null;
            String content = body.string();
            if(!TextUtils.isEmpty(content)){
                try {
                    obj = JSON.parse(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (obj instanceof JSONObject) {
                    JSONObject j = (JSONObject) obj;
                    Object status = j.get("status");
                    String state = String.valueOf(status);
                    if ("success".equals(state)) {
                        File file = new File(filePath);
                        String fileName = file.getName();
                        // Any extension is dropped. For example, "map.txt" becomes "map",
                        // and the localized extension is then appended.
                        int lastIndex = fileName.lastIndexOf(".");
                        if (lastIndex >= 0) {
                            fileName = fileName.substring(0, lastIndex);
                        }
                        String path = FileUtils.getRootDir() + fileName
                                + AppController.getLocalizedString(R.string.emmx);
                        File file2 = new File(path);
                        if(file2.exists()){
                            file2.delete();
                        }
                        JSONObject content1 = j.getJSONObject("data");
                        String md5 = content1.getString("u");
                        // A one-element array lets PollTask raise the counter in place; it starts
                        // at the first delay, 5000 ms.
                        int[] timeout = {5000};
                        Timer timer = new Timer();
                        // The first poll runs after 5000 ms and then every 2500 ms on the Timer's
                        // own thread, until PollTask cancels itself.
                        timer.schedule(new PollTask(this, timeout, md5, path), timeout[0], 2500);
                        flag = true;
                    }
                }
            }
        }
        // The flag is set only once polling is scheduled, so any earlier exit reports onStart.
        if(!flag){
            if(listener != null){
                listener.onStart();
            }
        }
    }
}
