/*
 * Fetches a book's catalog list and acknowledges single entries, turning each CatalogApi response
 * into results on one DataCallback. fetchList maps each element of the response's "data" array
 * into a TopicSummary and records each entry's obj-to-id pairing in the map-file DAO. Its
 * FailureCallback also overrides handleError to log the session out. updateLike sends a catalog
 * request for one entry's index. On success it reports that index and resets the entry's local
 * status to 0.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import account.password.ui.UserSession;
import app.file2.DatabaseManager;
import app.http.FailureCallback;
import app.mindmap.model.TopicSummary;
import app.model.holder.CodedEmptyResult;
import app.model.holder.ObjectListResult;
import app.net.ResponseCallback;
import app.net.api.CatalogApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ItemModel implements ItemApi {
    public final DataCallback callback;
    public final CatalogApi   api;

    public ItemModel(DataCallback callback) {
        this.api = new CatalogApi();
        this.callback = callback;
    }

    /**
     * Sends getCatalog for book_id and the model's index. On "success" the view receives that
     * index and the local status for it is reset to 0; every failure reports index 0.
     */
    @Override
    public void updateLike(final int book_id, TopicSummary model) {
        api.getCatalog(
                book_id,
                model.getIndex(),
                new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failure, with the second flag set and index 0.
                        callback.onItemResult(new CodedEmptyResult(false, true, 0));
                    }

                    @Override
                    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                        if (200 == response.code()) {
                            // The body is read only for a 200; other codes go straight to the
                            // failure at the end.
                            String res = body.string();
                            if (!TextUtils.isEmpty(res)) {
                                Object parsed = null;
                                try {
                                    // A parse error leaves parsed null and ends in the generic
                                    // failure.
                                    parsed = JSON.parse(res);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                if (parsed instanceof JSONObject) {
                                    JSONObject jso = (JSONObject) parsed;
                                    String status = String.valueOf(jso.get("status"));
                                    if ("success".equals(status)) {
                                        callback.onItemResult(new CodedEmptyResult(true, false, model.getIndex()));
                                        // Runs after the callback, keyed by the same index the
                                        // view received.
                                        DatabaseManager.getMapFileDao().setStatus(model.getIndex(), 0);
                                        return;
                                    }
                                }
                            }
                        }
                        callback.onItemResult(new CodedEmptyResult(false, false, 0));
                    }
                });
    }

    /**
     * Downloads the catalog for book_id into TopicSummary entries and sends them to onListResult.
     * The list is delivered only if every element parses.
     */
    @Override
    public void fetchList(int book_id, String path) {
        api.downloadCatalog(
                book_id,
                path,
                new FailureCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Keeps FailureCallback's own failure handling before reporting the
                        // transport error with a null list.
                        super.onFailure(call, e);
                        callback.onListResult(new ObjectListResult(false, true, null));
                    }

                    @Override
                    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                        if (200 == response.code()) {
                            String json = body.string();
                            if (!TextUtils.isEmpty(json)) {
                                // Everything from parsing to delivery sits in one try. Any
                                // exception, such as an element that is not an object or a missing
                                // integer field, is printed and ends in the failure below with a
                                // null list. DAO updates already made for earlier elements stay in
                                // place.
                                try {
                                    Object parsed = JSON.parse(json);
                                    if (parsed instanceof JSONObject) {
                                        JSONObject jso = (JSONObject) parsed;
                                        String status = String.valueOf(jso.get("status"));
                                        List<TopicSummary> dataList = new ArrayList<>();
                                        if ("success".equals(status)) {
                                            // A missing "data" array makes size() throw, and the
                                            // catch turns that into a failure.
                                            JSONArray jsonArray = jso.getJSONArray("data");
                                            for (int i = 0; i < jsonArray.size(); i++) {
                                                // JSON fields map to differently named model fields:
                                                // uuid to name, url to subtitle, obj to author, like
                                                // to count, pv to total, updated_at to timeText and
                                                // domain to tag.
                                                TopicSummary model = new TopicSummary();
                                                JSONObject jso2 = (JSONObject) jsonArray.get(i);
                                                // id, exp, allow_download, like, dislike, report and
                                                // pv are cast to Integer. Each must be present and
                                                // an integer, or the cast or unboxing throws and the
                                                // whole fetch fails.
                                                model.index = (Integer) jso2.get("id");
                                                model.name = String.valueOf(jso2.get("uuid"));
                                                String title = jso2.getString("title");
                                                // A null or empty title is stored as empty text. The
                                                // other string fields become the text "null" through
                                                // String.valueOf when absent.
                                                if (TextUtils.isEmpty(title)) {
                                                    title = "";
                                                }
                                                model.title = title;
                                                String lang = String.valueOf(jso2.get("author"));
                                                model.subtitle = String.valueOf(jso2.get("url"));
                                                model.author = String.valueOf(jso2.get("obj"));
                                                int exp = (Integer) jso2.get("exp");
                                                String sign = String.valueOf(jso2.get("sign"));
                                                int allow_download = (Integer) jso2.get("allow_download");
                                                model.count = (Integer) jso2.get("like");
                                                int dislike = (Integer) jso2.get("dislike");
                                                int report = (Integer) jso2.get("report");
                                                model.total = (Integer) jso2.get("pv");
                                                model.timeText = String.valueOf(jso2.get("updated_at"));
                                                model.tag = String.valueOf(jso2.get("domain"));
                                                dataList.add(model);
                                                // Records the obj value against the entry's id
                                                // locally, element by element as each is parsed.
                                                DatabaseManager.getMapFileDao().setFileLocation(model.getAuthor(), model.getIndex());
                                            }
                                            // Sent only after every element has parsed; an empty
                                            // "data" array yields a successful empty list.
                                            callback.onListResult(new ObjectListResult(true, false, dataList));
                                            String msg = String.valueOf(jso.get("msg"));
                                            return;
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                        // Failure with a null list for a non-200 code, an empty body, non-object
                        // JSON, a non-success status or any exception above.
                        callback.onListResult(new ObjectListResult(false, false, null));
                    }

                    // Logs the current user out through the UserSession singleton whenever
                    // FailureCallback invokes this hook.
                    @Override
                    public void handleError() {
                        UserSession.getInstance().logout();
                    }

                });
    }
}
