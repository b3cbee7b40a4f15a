/*
 * Downloads a cloud file in two stages and writes it to local storage. requestDownload passes a
 * path to the upload API along with a ConvertCallback, which later starts a PollTask. Each poll
 * calls fetchDownloadUrl, and a success reply there leads to downloadToFile, which streams the
 * body to disk. The static urlState is shared between fetchDownloadUrl's callbacks and PollTask,
 * while downloadToFile reports progress through the TransferListener and reports its failures
 * through onStart.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.http.TransferListener;
import app.net.ResponseCallback;
import app.net.api.FileUploadApi;
import app.net.url.MindFileUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CloudFileLoader extends CloudLoaderBase {

    public FileUploadApi httpClient = new FileUploadApi();

    @Override
    public void requestDownload(int fileType, String baseUrl, String path, int fileId, TransferListener listener) {
        // The callback keeps this loader, the path, the base URL and the file id, so a later
        // PollTask can call fetchDownloadUrl on the same loader.
        httpClient.uploadFile(fileType, path, new ConvertCallback(this, listener, path, baseUrl, fileId), listener);
    }

    // -1: still waiting, 0: request failed, 1: download url received
    public static int urlState = -1;

    /**
     * Here dir is the full target file path, not a folder: its parent folders are created, the
     * file is created if missing and overwritten from the start, and progress is reported as bytes
     * written against an expected total.
     */
    public void downloadToFile(String url, String dir, TransferListener listener, int fileId) {
        httpClient.get(url, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is reported through onStart, the same call used below for
                // bad status codes and write errors.
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                if (200 == response.code()) {
                    InputStream is = body.byteStream();
                    FileOutputStream fos = null;
                    try {
                        if (!TextUtils.isEmpty(dir)) {
                            // The parent folder is everything before the last separator, so
                            // "/data/maps/a.emmx" gives "/data/maps"; with no separator, max
                            // clamps the index to 0 and the prefix is empty.
                            String newDirStr = dir.substring(0, Math.max(dir.lastIndexOf(File.separator), 0));
                            File newDirF = new File(newDirStr);
                            newDirF.mkdirs();
                        }
                        File file = new File(dir);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        fos = new FileOutputStream(file);
                        String contentLength = response.header("ed-content-length");
                        if (contentLength == null) {
                            contentLength = "0";
                        }
                        long pLength = body.contentLength();
                        // ResponseBody.contentLength returns -1 when the length is unknown, so the
                        // header value is used instead; for example, -1 with a header of 2048
                        // gives maxLength 2048, and with no header maxLength is 0.
                        long maxLength = pLength < 0 ? Long.parseLong(contentLength) : pLength;
                        byte[] bytes = new byte[1024];
                        int len;
                        long total = 0;
                        while ((len = is.read(bytes)) != -1) {
                            fos.write(bytes, 0, len);
                            total += len;
                            if (listener != null)
                                listener.onResult(total, maxLength, false, dir, fileId);
                        }
                        fos.flush();
                        if (listener != null)
                            listener.onResult(maxLength, maxLength, true, dir, fileId);
                        // Returning here skips the onStart below, while the finally block still
                        // closes both streams.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        is.close();
                    }
                }
                // Reached on a non-200 response or after a failed write
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    /**
     * The md5 argument and fileType select the URL from MindFileUrls. The outcome goes into
     * urlState for PollTask instead of to the listener, and only a success reply with a data
     * object goes on to downloadToFile, using path as the target.
     */
    public void fetchDownloadUrl(int fileType, String baseUrl, String md5, String path, TransferListener listener, int fileId) {
        String url = MindFileUrls.getMindFileUrl(fileType, md5, baseUrl);
        httpClient.getNoCache(url, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CloudFileLoader.urlState = 0;
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                if (200 == response.code()) {
                    Object obj = null;
                    String content = body.string();
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            obj = JSON.parse(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A body that is not a JSON object, or a success reply without data,
                        // leaves urlState unchanged, so PollTask keeps polling.
                        if (obj instanceof JSONObject) {
                            JSONObject j = (JSONObject) obj;
                            String state = j.getString("status");
                            if ("success".equals(state)) {
                                JSONObject content1 = j.getJSONObject("data");
                                if (content1 != null) {
                                    CloudFileLoader.urlState = 1;
                                    String url = content1.getString("url");
                                    downloadToFile(url, path, listener, fileId);
                                }
                            } else {
                                CloudFileLoader.urlState = 0;
                            }
                        }
                    } else {
                        CloudFileLoader.urlState = 0;
                    }
                } else {
                    CloudFileLoader.urlState = 0;
                }
            }
        });
    }
}
