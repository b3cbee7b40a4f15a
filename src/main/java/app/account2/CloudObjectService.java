/*
 * Wraps four document requests on DocumentApi and turns each JSON reply into a result holder,
 * which is passed to the CloudView given at construction. Every handler follows the same shape:
 * onFailure sends a holder built with (false, true), a 200 reply whose parsed body has status
 * "success" sends (true, false, ...) with any payload, and every other case sends (false, false).
 * Success paths return or set a flag before the shared fallback, so the fallback does not follow a
 * success. A parse error is printed and then treated as a non-success reply, because obj stays
 * null.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.file2.util.MapFileUtils;
import app.mindmap.model.CloudFileEntry;
import app.model.holder.CloudFileHolder;
import app.model.holder.DescriptionHolder;
import app.model.holder.FileListResult;
import app.model.holder.PausedState;
import app.net.ResponseCallback;
import app.net.api.DocumentApi;
import app.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CloudObjectService implements CloudServiceBase {
    /**
     * Log tag, the fully qualified class name.
     */
    private final String tag = CloudObjectService.class.getName();
    private final DocumentApi cloudApi;
    private final CloudView view;

    /**
     * The DocumentApi is created here, one per service, while the view comes from the caller and
     * receives the results of all four requests.
     */
    public CloudObjectService(CloudView mView) {
        this.cloudApi = new DocumentApi();
        this.view = mView;
    }

    /**
     * Asks getDocumentUrl for the document at the given version. A reply counts as success only if
     * status is "success" and data carries a non-empty url, which is then handed to the view.
     */
    @Override
    public void checkVersion(int userId, int fileId, String token, String version) {
        cloudApi.getDocumentUrl(userId, fileId, token, version, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.logError(tag, "exception = " + e.toString());
                view.onDescriptionResult(new DescriptionHolder(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                Object obj = null;
                String content = body.string();
                // Logs the code and the full body at error level on every reply, whether it
                // succeeds or not.
                AppLogger.logError(tag, "getVersion onResponse code = " + String.valueOf(response.code()) + " & bodyContent = " + content);
                // A non-200 code or an empty body skips parsing and reports (false, false).
                if (200 == response.code() && !TextUtils.isEmpty(content)) {
                    try {
                        obj = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Records whether a success holder was sent, so the failure holder below
                    // follows only when the parse, status or url check failed.
                    boolean fl = false;
                    if (obj instanceof JSONObject) {
                        JSONObject j = (JSONObject) obj;
                        Object status = j.get("status");
                        // String.valueOf turns a missing status into the text "null", which fails
                        // the comparison instead of throwing.
                        String state = String.valueOf(status);
                        if ("success".equals(state)) {
                            JSONObject json = j.getJSONObject("data");
                            if (json != null) {
                                String s = json.getString("url");
                                if (!TextUtils.isEmpty(s)) {
                                    view.onDescriptionResult(new DescriptionHolder(true, false, s));
                                    fl = true;
                                }
                            }
                        }
                    }
                    if (!fl) {
                        view.onDescriptionResult(new DescriptionHolder(false, false));
                    }
                } else {
                    view.onDescriptionResult(new DescriptionHolder(false, false));
                }
            }
        });
    }

    /**
     * Fetches the list for the given type through getTemplate and converts each data element into
     * a CloudFileEntry. The entries reach the view in the reverse of the server's order.
     */
    @Override
    public void loadObjectList(int userId, String type, String token) {
        cloudApi.getTemplate(userId, type, token, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.onFileListResult(new FileListResult(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                Object obj = null;
                String content = body.string();
                if (200 == response.code() && !TextUtils.isEmpty(content)) {
                    try {
                        obj = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (obj instanceof JSONObject) {
                        JSONObject j = (JSONObject) obj;
                        Object status = j != null ? j.get("status") : "";
                        String state = (String) status;
                        if ("success".equals(state)) {
                            List<CloudFileEntry> cf = new ArrayList<>();
                            JSONArray json = j.getJSONArray("data");
                            // A success reply without a data array still reports success, with an
                            // empty list.
                            if (json != null) {
                                for (int i = 0; i < json.size(); i++) {
                                    // Each element is cast to JSONObject, and null elements are
                                    // skipped.
                                    JSONObject t = (JSONObject) json.get(i);
                                    if (t != null) {
                                        CloudFileEntry cfe = null;
                                        // Numeric keys default to 0 and some text keys default to
                                        // "" when absent. Keys read without containsKey (obj,
                                        // sign, description, img_sign, created_at) become the text
                                        // "null", since String.valueOf of a null Object returns
                                        // "null".
                                        int objId = t.containsKey("obj_id") ? t.getInteger("obj_id") : 0;
                                        String obj_md5 = String.valueOf(t.get("obj"));
                                        int obj_exp = t.containsKey("exp") ? t.getInteger("exp") : 0;
                                        String obj_sign = String.valueOf(t.get("sign"));
                                        int obj_length = t.containsKey("size") ? t.getInteger("size") : 0;
                                        String obj_pic = t.containsKey("img") ? String.valueOf(t.get("img")) : "";
                                        String obj_name = String.valueOf(t.get("description"));
                                        String obj_img_sign = String.valueOf(t.get("img_sign"));
                                        String obj_create = String.valueOf(t.get("created_at"));
                                        int server_id = t.containsKey("id") ? t.getInteger("id") : 0;
                                        int obj_svg_page = t.containsKey("page_num") ? t.getInteger("page_num") : 0;
                                        String obj_svg_zip = t.containsKey("svg_zip") ? String.valueOf(t.get("svg_zip")) : "";
                                        String obj_svg_sign = t.containsKey("svg_zip_sign") ? String.valueOf(t.get("svg_zip_sign")) : "";
                                        String obj_zip_sign = t.containsKey("zip_up_sign") ? String.valueOf(t.get("zip_up_sign")) : "";
                                        String obj_access_id = t.containsKey("access_id") ? String.valueOf(t.get("access_id")) : "";
                                        // The ninth argument, which fetchThumbnail fills from
                                        // img_up_sign, is empty here, and created_at goes where
                                        // fetchThumbnail passes an empty string.
                                        cfe = new CloudFileEntry(objId, obj_md5, obj_exp, obj_sign, obj_length, obj_name, obj_pic, obj_img_sign, "", server_id, obj_create, obj_access_id);
                                        cfe.setSvgZip(obj_svg_zip);
                                        cfe.setSvgZipSign(obj_svg_sign);
                                        cfe.setZipUpSign(obj_zip_sign);
                                        cfe.setPageNum(obj_svg_page);
                                        cf.add(cfe);
                                    }
                                }
                                // Reverses the parsed order so the last element of the server
                                // array comes first; for example, ids [1, 2, 3] reach the view as
                                // [3, 2, 1].
                                Collections.reverse(cf);
                            }
                            // Success is reported even when fields were missing, since each one
                            // falls back to a default.
                            view.onFileListResult(new FileListResult(true, false, cf));
                            return;
                        }
                    }
                }
                view.onFileListResult(new FileListResult(false, false));
            }
        });
    }

    /**
     * Calls getVersion and reports only whether status was "success"; no data from the body is
     * used.
     */
    @Override
    public void verifyFile(int userId, int fileId) {
        cloudApi.getVersion(userId, fileId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.onPausedState(new PausedState(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                Object obj = null;
                String content = body.string();
                if (200 == response.code() && !TextUtils.isEmpty(content)) {
                    try {
                        obj = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (obj instanceof JSONObject) {
                        JSONObject j = (JSONObject) obj;
                        Object status = j != null ? j.get("status") : "";
                        String state = (String) status;
                        if ("success".equals(state)) {
                            view.onPausedState(new PausedState(true, false));
                            return;
                        }
                    }
                }
                view.onPausedState(new PausedState(false, false));
            }
        });
    }

    /**
     * Sends saveDocument with the map's cloud path. On success it builds one CloudFileEntry from
     * the data object and passes it to the view, together with the expected local thumbnail path
     * and the original CloudMapFileVO.
     */
    @Override
    public void fetchThumbnail(int id, CloudMapFileVO cloudMapFileVO, String token, int fileId) {
        cloudApi.saveDocument(id, cloudMapFileVO.getFileCloudPath(), token, fileId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.onCloudFileResult(new CloudFileHolder(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                Object obj = null;
                String content = body.string();
                if (200 == response.code() && !TextUtils.isEmpty(content)) {
                    try {
                        obj = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (obj instanceof JSONObject) {
                        JSONObject j = (JSONObject) obj;
                        Object status = j != null ? j.get("status") : "";
                        String state = String.valueOf(status);
                        if ("success".equals(state)) {
                            // Here data is a single object, not an array as in loadObjectList.
                            JSONObject json = j.getJSONObject("data");
                            int objId = json.containsKey("obj_id") ? json.getInteger("obj_id") : 0;
                            // The keys obj, sign, img_sign, img_up_sign and description are read
                            // without containsKey, so a missing one becomes the text "null"; the
                            // other keys fall back to 0 or "".
                            String obj_md5 = String.valueOf(json.get("obj"));
                            int obj_exp = json.containsKey("exp") ? json.getInteger("exp") : 0;
                            String obj_sign = String.valueOf(json.get("sign"));
                            int obj_length = json.containsKey("size") ? json.getInteger("size") : 0;
                            String obj_pic = json.containsKey("img") ? String.valueOf(json.get("img")) : "";
                            String obj_img_sign = String.valueOf(json.get("img_sign"));
                            String obj_img_up_sign = String.valueOf(json.get("img_up_sign"));
                            String obj_des = String.valueOf(json.get("description"));
                            int server_id = json.containsKey("id") ? json.getInteger("id") : 0;
                            int obj_svg_page = json.containsKey("page_num") ? json.getInteger("page_num") : 0;
                            String obj_svg_zip = json.containsKey("svg_zip") ? String.valueOf(json.get("svg_zip")) : "";
                            String obj_svg_sign = json.containsKey("svg_zip_sign") ? String.valueOf(json.get("svg_zip_sign")) : "";
                            String obj_zip_sign = json.containsKey("zip_up_sign") ? String.valueOf(json.get("zip_up_sign")) : "";
                            String obj_access_id = json.containsKey("access_id") ? String.valueOf(json.get("access_id")) : "";

                            CloudFileEntry cfe = new CloudFileEntry(objId, obj_md5, obj_exp, obj_sign, obj_length, obj_des,
                                    obj_pic, obj_img_sign, obj_img_up_sign, server_id, "", obj_access_id);
                            cfe.setPageNum(obj_svg_page);
                            cfe.setSvgZip(obj_svg_zip);
                            cfe.setZipUpSign(obj_zip_sign);
                            cfe.setSvgZipSign(obj_svg_sign);
                            // The thumbnail path is the map's content folder plus the localized
                            // thumb_svg file name.
                            view.onCloudFileResult(new CloudFileHolder(true, false, cfe, MapFileUtils.getFileDir(cloudMapFileVO) + File.separator
                                    + AppController.getLocalizedString(R.string.thumb_svg), cloudMapFileVO));
                            return;
                        }
                    }
                }
                view.onCloudFileResult(new CloudFileHolder(false,false));
            }
        });
    }
}
