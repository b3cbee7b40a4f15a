/*
 * Drives book publishing requests through BookApi and turns each HTTP outcome into a result holder
 * for one WorkDetailView. Every reporting method follows the same pattern: onFailure sends a
 * holder whose second flag is true, and handleBody sends a holder whose first flag is true only
 * when the body parses to a JSON object whose "status" is "success". Any other outcome falls back
 * to a generic failure. publishMedia and publishVideo also turn certain error bodies into
 * localized messages. Some success paths update local map-file records through DatabaseManager.
 * publishPost and publishDraft only forward their arguments to BookApi.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.file2.DatabaseManager;
import app.http.TransferListener;
import app.model.holder.CodedTextResult;
import app.model.holder.EmptyResult;
import app.model.holder.NamedTextResult;
import app.model.holder.PublishPathResult;
import app.model.holder.UpdatePublishEvent;
import app.net.ResponseCallback;
import app.net.api.BookApi;
import app.util.AppLogger;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CloudModel implements PublishView {
    /**
     * Tag for the AppLogger lines written by showPublishTitle's handlers; no other request logs
     * through it.
     */
    public final String                  logTag = CloudModel.class.getName();

    /**
     * Receives every result this model produces; each request reports to one fixed method of it.
     */
    public        WorkDetailView         callback;
    public        BookApi                api;

    /**
     * Binds the view that receives results and creates the BookApi that every request goes
     * through.
     */
    public CloudModel(WorkDetailView callback) {
        this.callback = callback;
        this.api = new BookApi();
    }


    /**
     * Requests a book's detail. A "success" status reports success to onMedalList and then deletes
     * the local file record stored under book_id, so the record survives any failed or rejected
     * request.
     */
    @Override
    public void showPublishSize(int column, int book_id) {
        api.getBookDetail(
                column,
                book_id,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failure is reported with the second flag set, which separates
                        // it from a server rejection at the end of handleBody.
                        callback.onMedalList(new EmptyResult(false, true));
                    }

                    @Override
                    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                        // Only a 200 response can be reported as a success
                        if (200 == response.code()) {
                            // The body is read only for a 200; any other code skips straight to
                            // the generic failure below.
                            String res = body.string();
                            if (!TextUtils.isEmpty(res)) {
                                Object parsed = null;
                                try {
                                    // A parse error is printed and leaves parsed null, so the
                                    // instanceof check fails and the generic failure is sent; a
                                    // top-level JSON array fails the same check.
                                    parsed = JSON.parse(res);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                if (parsed instanceof JSONObject) {
                                    JSONObject jso = (JSONObject) parsed;
                                    // String.valueOf turns a missing status into the text "null",
                                    // which never matches "success".
                                    String status = String.valueOf(jso.get("status"));
                                    if ("success".equals(status)) {
                                        callback.onMedalList(new EmptyResult(true, false));
                                        // Runs after the callback, so the view has already been
                                        // notified even if the DAO call throws.
                                        DatabaseManager.getMapFileDao().deleteFile(book_id);
                                        return;
                                    }
                                }
                            }
                        }
                        // Single fallback for every path that did not return: a non-200 code, an
                        // empty body, unparseable JSON or a non-success status.
                        callback.onMedalList(new EmptyResult(false, false));
                    }
                });
    }

    /**
     * Forwards the zip path and form fields unchanged to BookApi.postFileForm. This method sends
     * nothing to callback, and pro_listener is the only listener passed along.
     */
    @Override
    public void publishPost(String book_id, String zip_path, Map<String, String> form_entity, TransferListener pro_listener) {
        api.postFileForm(book_id, zip_path, form_entity, pro_listener);
    }

    /**
     * Forwards all upload parameters unchanged to BookApi.uploadToOss. As with publishPost,
     * callback is not involved and pro_listener is the only listener passed on.
     */
    @Override
    public void publishDraft(String cdn_host, String cdn_secret, String obj_path, String zip_path, String cache_path, String exp_cn, String microtime, String client_id, TransferListener pro_listener) {
        api.uploadToOss(cdn_host, cdn_secret, obj_path, zip_path, cache_path, exp_cn, microtime, client_id, pro_listener);
    }

    /**
     * Updates an existing book and reports to onWorkPage. Besides plain success and failure, two
     * error bodies produce a localized message: an illegal-word rejection on 422, and a
     * description-length error on the remaining responses.
     */
    @Override
    public void publishMedia(
            int     column,
            int     book_id,
            String  role,
            String  title,
            float   price,
            boolean open_source,
            List<String> props,
            String  lang,
            int     on_shelf,
            boolean as_draft
    ) {
        api.updateBook(
                column,
                book_id,
                role,
                title,
                price,
                open_source,
                props,
                lang,
                on_shelf,
                as_draft,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onWorkPage(new NamedTextResult(false, true));
                    }

                    @Override
                    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                        // The body is read before the status check because the 422 and validation
                        // branches below need it as well.
                        String res = body.string();
                        // Only a non-empty 200 body can yield success; everything else falls into
                        // the error branches.
                        if (!TextUtils.isEmpty(res) && 200 == response.code()) {
                            Object parsed = null;
                            try {
                                parsed = JSON.parse(res);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            if (parsed instanceof JSONObject) {
                                JSONObject jso = (JSONObject) parsed;
                                String status = String.valueOf(jso.get("status"));
                                if ("success".equals(status)) {
                                    callback.onWorkPage(new NamedTextResult(true, false));
                                    return;
                                }
                            }
                        } else {
                            // Illegal-word rejection: the marker may appear in either
                            // "description" or "title", and the offending "word" is inserted into
                            // the localized tip. A missing word becomes the text "null" through
                            // String.valueOf.
                            if (!TextUtils.isEmpty(res) && 422 == response.code()) {
                                Object parsed = null;
                                try {
                                    parsed = JSON.parse(res);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                if (parsed instanceof JSONObject) {
                                    JSONObject jso = (JSONObject) parsed;
                                    String description = String.valueOf(jso.get("description"));
                                    String title       = String.valueOf(jso.get("title"));
                                    String word        = String.valueOf(jso.get("word"));
                                    if ("ERR_ILLEGALWORD".equals(description) || "ERR_ILLEGALWORD".equals(title)) {
                                        callback.onWorkPage(new NamedTextResult(false, false, AppController.getLocalizedString(R.string.tip_illegal_word, word)));
                                        return;
                                    }
                                }
                            } else {
                                // Covers any other response, including empty bodies, by looking
                                // for a validation message list under "description".
                                Object parsed = null;
                                try {
                                    parsed = JSON.parse(res);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                if (parsed instanceof JSONObject) {
                                    JSONObject jso = (JSONObject) parsed;
                                    // Only a JSONArray qualifies, and only its first element is
                                    // compared exactly with the server's English message. For
                                    // example, {"description":["The description may not be greater
                                    // than 255 characters."]} produces the
                                    // tip_descriptioin_count_error text; any other wording ends in
                                    // the generic failure.
                                    if(jso.get("description") instanceof JSONArray){
                                        JSONArray jsonArray = (JSONArray) jso.get("description");
                                        if(jsonArray!=null&&jsonArray.size()>0){
                                            if(jsonArray.getString(0).equals("The description may not be greater than 255 characters.")){
                                                callback.onWorkPage(new NamedTextResult(false, false, AppController.getLocalizedString(R.string.tip_descriptioin_count_error)));
                                                return;
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        // Reached when no branch above returned; the view gets a failure without a
                        // message.
                        callback.onWorkPage(new NamedTextResult(false, false));
                    }
                });
    }

    /**
     * Fetches upload credentials through getBookChapters and sends them to onUserList as a
     * PublishPathResult. The code and message of every response are logged at error level.
     */
    @Override
    public void showPublishTitle(int column, String book_id) {
        api.getBookChapters(
                column,
                book_id,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Logs the IOException before reporting the transport failure.
                        AppLogger.logError(logTag, "getPublishPath onFailure = " + e.toString());
                        callback.onUserList(new PublishPathResult(false, true));
                    }

                    @Override
                    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                        // Logged for every response, before the code is checked.
                        AppLogger.logError(logTag, "getPublishPath onResponse code = " + response.code() + " & message = " + response.message());
                        if (200 == response.code()) {
                            String res = body.string();
                            if (!TextUtils.isEmpty(res)) {
                                Object parsed = null;
                                try {
                                    parsed = JSON.parse(res);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                if (parsed instanceof JSONObject) {
                                    JSONObject jso = (JSONObject) parsed;
                                    String status = String.valueOf(jso.get("status"));
                                    if ("success".equals(status)) {
                                        // getJSONObject yields null when "data" is absent, which
                                        // leads to the generic failure.
                                        JSONObject data = jso.getJSONObject("data");
                                        if (data != null) {
                                            // String.valueOf turns an absent field into the text
                                            // "null" rather than a null reference.
                                            String host = String.valueOf(data.get("host"));
                                            String id = String.valueOf(data.get("id"));
                                            // exp is the only field cast directly. It must be
                                            // present and parsed as an Integer; otherwise the
                                            // unboxing or cast throws, and handleBody exits
                                            // without sending any result.
                                            int exp = (Integer) data.get("exp");
                                            String policy = String.valueOf(data.get("policy"));
                                            String sign = String.valueOf(data.get("sign"));
                                            String path = String.valueOf(data.get("path"));
                                            String uri = String.valueOf(data.get("uri"));
                                            callback.onUserList(new PublishPathResult(true, false, host, id, exp, policy, sign, path, uri));
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Generic failure for a non-200 code, an empty or unparseable body, a
                        // non-success status or an absent data object.
                        callback.onUserList(new PublishPathResult(false, false));
                    }
                });
    }

    /**
     * Fetches the same seven credential fields as showPublishTitle, keyed by column, index and
     * filename, and reports them to onCount. Every failure event carries null for all seven
     * fields.
     */
    @Override
    public void showPublishTags(int column, int index, String filename) {
        api.getBookPages(
                column,
                index,
                filename,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failure is flagged by the second argument, with every
                        // credential field null.
                        callback.onCount(new UpdatePublishEvent(false, true, null, null, null, null, null, null, null));
                    }

                    @Override
                    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                        if (200 == response.code()) {
                            String json = body.string();
                            if (!TextUtils.isEmpty(json)) {
                                Object parsed = null;
                                try {
                                    parsed = JSON.parse(json);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                if (parsed instanceof JSONObject) {
                                    JSONObject jso = (JSONObject) parsed;
                                    String status = String.valueOf(jso.get("status"));
                                    if ("success".equals(status)) {
                                        // An absent "data" object skips to the generic failure.
                                        JSONObject data = jso.getJSONObject("data");
                                        if (data != null) {
                                            // getString leaves missing fields as null and reads
                                            // exp as text, so unlike showPublishTitle, exp needs
                                            // no integer type here.
                                            String host = data.getString("host");
                                            String id = data.getString("id");
                                            String exp = data.getString("exp");
                                            String policy = data.getString("policy");
                                            String sign = data.getString("sign");
                                            String path = data.getString("path");
                                            String uri = data.getString("uri");
                                            callback.onCount(new UpdatePublishEvent(true, false,
                                                    host, id, exp, policy, sign, path, uri));
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        callback.onCount(new UpdatePublishEvent(false, false, null, null, null, null, null, null, null));
                    }
                });
    }

    /**
     * Creates a new book through createBook and reports to onFollowList. The number in the
     * CodedTextResult is the server-assigned id on success and 0 in every other case.
     */
    @Override
    public void publishVideo(
            int          column,
            String       filetitle,
            String       role,
            String       author,
            String       intro,
            float        price,
            String       obj,
            boolean      total,
            List<String> props,
            String       sign,
            int          allow_download,
            boolean      is_avatar
    ) {
        api.createBook(
                column,
                filetitle,
                role,
                author,
                intro,
                price,
                obj,
                total,
                props,
                sign,
                allow_download,
                is_avatar,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFollowList(new CodedTextResult(false, true, 0));
                    }

                    @Override
                    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                        // Read before the code check because the 422 branch parses it too.
                        String res = body.string();
                        if (!TextUtils.isEmpty(res) && 200 == response.code()) {
                            Object parsed = null;
                            try {
                                parsed = JSON.parse(res);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            if (parsed instanceof JSONObject) {
                                JSONObject jso = (JSONObject) parsed;
                                String status = String.valueOf(jso.get("status"));
                                if ("success".equals(status)) {
                                    JSONObject data = jso.getJSONObject("data");
                                    if (data != null) {
                                        // Defaults to 0 when the response has no "id". For
                                        // example, data {"id":42} tags the local record for obj
                                        // with 42 and reports 42.
                                        int cloud_id = 0;
                                        if (data.containsKey("id")) {
                                            cloud_id = data.getInteger("id");
                                        }
                                        // The local record is tagged before the view is notified,
                                        // so the view sees an id that is already stored.
                                        DatabaseManager.getMapFileDao().setFileFlag(obj, cloud_id);
                                        callback.onFollowList(new CodedTextResult(true, false, cloud_id));
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Same illegal-word handling as publishMedia, with 0 as the code.
                            if (!TextUtils.isEmpty(res) && 422 == response.code()) {
                                Object parsed = null;
                                try {
                                    parsed = JSON.parse(res);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                if (parsed instanceof JSONObject) {
                                    JSONObject jso = (JSONObject) parsed;
                                    String description = String.valueOf(jso.get("description"));
                                    String title       = String.valueOf(jso.get("title"));
                                    String word        = String.valueOf(jso.get("word"));
                                    if ("ERR_ILLEGALWORD".equals(description) || "ERR_ILLEGALWORD".equals(title)) {
                                        callback.onFollowList(new CodedTextResult(false, false, 0, AppController.getLocalizedString(R.string.tip_illegal_word, word)));
                                        return;
                                    }
                                }
                            }
                        }

                        // Generic failure with code 0 for every other outcome.
                        callback.onFollowList(new CodedTextResult(false, false, 0));
                    }
                });
    }
}
