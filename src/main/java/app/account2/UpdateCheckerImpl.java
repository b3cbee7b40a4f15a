/*
 * Asks the update endpoint through SearchApi.searchBooks and reports to a ResultListener2, or
 * downloads a patch file and hands it to Tinker. The ending of the returned URL picks the path:
 * ".apk" reports the URL with a version name and a force flag, ".1" starts downloadPatch, and any
 * other non-empty URL produces no callback. Network failures, non-200 answers and unparseable
 * bodies end quietly without notifying the listener.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.diagnostics.ExceptionText;
import app.model.holder.HeadlineHolder;
import app.net.ResponseCallback;
import app.net.api.SearchApi;
import app.util.FileUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateCheckerImpl implements UpdateChecker {

    public SearchApi client;

    public ResultListener2 listener;

    public UpdateCheckerImpl(ResultListener2 resultListener) {
        this.client = new SearchApi();
        this.listener = resultListener;
    }

    @Override
    public void checkUpdate(String appName, int osId, int appType) {
        client.searchBooks(appName, osId, appType, new ResponseCallback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                String bodyStr = body.string();

                // A non-200 code or an empty body returns without any callback. Only a parsed
                // non-success status reports a failed HeadlineHolder.
                if (200 != response.code() || TextUtils.isEmpty(bodyStr)) {
                    return;
                }

                Object object = null;
                try {
                    object = JSON.parse(bodyStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!(object instanceof JSONObject)) return;

                JSONObject object1 = (JSONObject) object;
                String status = object1.getString("status");

                if (!"success".equals(status)) {
                    listener.onResult(new HeadlineHolder(false, false));
                    return;
                }

                // "extra" arrives as a JSON string nested inside data, so it is parsed a second
                // time below. A parse failure there is only printed.
                JSONObject data = object1.getJSONObject("data");
                String url = data.getString("url");
                String extra = data.getString("extra");

                JSONObject extraObject = null;
                try {
                    extraObject = JSON.parseObject(extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // forceUpdate is true only when extra parses and its "forceUpdate" equals 1, as in
                // {"forceUpdate":1,"versionName":"8.0"}. When extra yields no object, the version
                // name falls back to "7.3.0" and forceUpdate is false.
                boolean forceUpdate = extraObject != null && extraObject.getIntValue("forceUpdate") == 1;
                String latestVersionFromServer = extraObject != null ? extraObject.getString("versionName") : "7.3.0";

                // An empty URL still reports success, with empty strings and no force flag, so the
                // listener hears that there is nothing to fetch.
                if (TextUtils.isEmpty(url)) {
                    listener.onResult(new HeadlineHolder(true, false, "", "", false));
                    return;
                }
                if (url.endsWith(".apk")) {
                    listener.onResult(new HeadlineHolder(true, false, url, latestVersionFromServer, forceUpdate));
                } else if (url.endsWith(".1")) {
                    // The event is recorded before the download starts, so it is counted even if
                    // the download later fails.
                    AnalyticsReporter.recordEvent(AnalyticsReporter.PHONE_NEED_UPDATE_PATCH, "7.3.0", "");
                    downloadPatch(url);
                }
            }
        });
    }

    public void downloadPatch(String url) {
        client.execGet(url, new ResponseCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                AnalyticsReporter.recordEvent(AnalyticsReporter.PHONE_PATCH_UPDATE_FAIL, ScreenUtils.getDeviceInfo(), "onFailure " + ExceptionText.format(e));
            }

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                if (200 == response.code()) {
                    // The body is streamed into the patch file in 1024-byte chunks rather than
                    // read whole into memory.
                    InputStream inputStream = body.byteStream();
                    int bufferSize = 1024;

                    FileOutputStream outputStream = null;
                    String apkFileName = FileUtils.getPatchDir() + "/patch_signed_7zip.apk";
                    try {
                        File file = new File(apkFileName);
                        // Any old patch file is removed first so that createNewFile starts an
                        // empty file. Either failure is recorded and returns, and the finally
                        // block still closes the input stream.
                        if (file.exists() && !file.delete()) {
                            AnalyticsReporter.recordEvent(AnalyticsReporter.PHONE_PATCH_UPDATE_FAIL, ScreenUtils.getDeviceInfo(), "can not delete old patch");
                            return;
                        }

                        if (!file.createNewFile()) {
                            AnalyticsReporter.recordEvent(AnalyticsReporter.PHONE_PATCH_UPDATE_FAIL, ScreenUtils.getDeviceInfo(), "can not create new patch file");
                            return;
                        }

                        outputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[bufferSize];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        outputStream.flush();
                        // Tinker receives the file path only after every byte is written and
                        // flushed.
                        TinkerInstaller.onReceiveUpgradePatch(AppController.getApplication(), apkFileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        inputStream.close();
                    }
                }
            }
        });
    }
}
