/*
 * Saves the body of an HTTP GET to a local file and reports through one DownloadCallback. download
 * and downloadCancelable differ only in the RankApi request they issue, execGet or execGetPlain.
 * Both store the returned Call and pass responses of calls that were not cancelled to
 * saveResponse. saveResponse streams the body to disk in 1 KB chunks, reporting after each chunk
 * and once at the end, with separate reports for a 404 and for other failures.
 */
package app.account2;

import android.text.TextUtils;

import app.model.holder.TimeSpanHolder;
import app.net.ResponseCallback;
import app.net.api.RankApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader implements Downloader {
    public  RankApi             downloadApi;
    public  DownloadCallback    callback;
    /**
     * Every Call started is appended here, and nothing in this class removes it, so the list grows
     * with each download.
     */
    public  List<Call>             calls;

    public FileDownloader(DownloadCallback callback) {
        this.downloadApi = new RankApi();
        this.callback = callback;
        this.calls = new ArrayList<>();
    }

    @Override
    public void download(final String url, final String zip_path) {
        Call call = downloadApi.execGet(
                url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onDownloadProgress(new TimeSpanHolder(false, true));
                    }

                    @Override
                    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                        // Ignore responses of cancelled calls
                        if (call.isCanceled()) {
                            return;
                        }
                        saveResponse(response, body, zip_path);
                    }
                });
        // Recorded so the call stays reachable after the request starts; cancelled calls are
        // filtered out in handleBody.
        calls.add(call);
    }

    @Override
    public void downloadCancelable(final String url, final String path) {
        Call call = downloadApi.execGetPlain(
                url,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onDownloadProgress(new TimeSpanHolder(false, true));
                    }

                    @Override
                    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                        // Ignore responses of cancelled calls
                        if (call.isCanceled()) {
                            return;
                        }
                        saveResponse(response, body, path);
                    }
                });
        calls.add(call);
    }

    /**
     * Writes the body to zip_path and ends with one of three final reports: completion, a 404
     * notice or "Download Fail".
     */
    public final void saveResponse(Response response, ResponseBody body, String zip_path) throws IOException {
        boolean done = false;
        if (200 == response.code()) {
            InputStream input = body.byteStream();
            FileOutputStream output = null;
            try {
                if (!TextUtils.isEmpty(zip_path)) {
                    // Parent folder of the target: "a/b/c.zip" gives "a/b". Math.max turns the -1
                    // of a path without a separator into 0, so substring never gets a negative
                    // end.
                    String folder_path = zip_path.substring(0, Math.max(zip_path.lastIndexOf(File.separator), 0));
                    File folder = new File(folder_path);
                    folder.mkdirs();
                }
                File file = new File(zip_path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opening the stream truncates any existing file, so a repeated download replaces
                // its content.
                output = new FileOutputStream(file);

                // contentLength is -1 when the server sends no length; it is passed on unchanged
                // as the total.
                long total = body.contentLength();
                long bytesCopied = 0;
                byte[] buffer = new byte[1024];
                while (true) {
                     int bytes = input.read(buffer);
                     if (bytes != -1) {
                         output.write(buffer, 0, bytes);
                         bytesCopied += bytes;
                         // Reports progress after each chunk with the finished flag false. A
                         // 2500-byte body reports 1024, 2048 and 2500 bytes, followed by the final
                         // report.
                         callback.onDownloadProgress(new TimeSpanHolder(true, false, bytesCopied, total, false, zip_path));
                     } else {
                         break;
                     }
                }
                output.flush();
                callback.onDownloadProgress(new TimeSpanHolder(true, false, bytesCopied, total, true, zip_path));
                // Skips the failure report below; the finally block still closes both streams.
                return;
            } catch (IOException e) {
                // A file-creation or write error is printed and done stays false, so "Download
                // Fail" is sent after the streams close.
                e.printStackTrace();
            } finally {
                if (output != null) {
                    output.close();
                }
                input.close();
            }
        } else if (404 == response.code()) {
            // Marks the outcome as handled so the generic failure is not sent as well.
            done = true;
            callback.onDownloadProgress(new TimeSpanHolder(false, false, true, zip_path));
        }
        if (!done) {
            // Sent for any code other than 200 and 404, and after a caught IOException.
            callback.onDownloadProgress(new TimeSpanHolder(false, false, "Download Fail"));
        }
    }
}
