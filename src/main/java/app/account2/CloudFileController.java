/*
 * Sends cloud-file requests through one ResourceApi and hands each answer to the TaskCallback
 * given at construction, wrapped in a result holder. The delete, share, file-list, recent-list and
 * restore requests follow the same path: they require HTTP 200 and a non-empty body, parse it with
 * fastjson, and count it as success only when "status" equals "success". Any other answer falls
 * through to a failure holder whose second flag is false. A network IOException in onFailure gives
 * a holder with that flag set to true. Results arrive asynchronously, once per request, so callers
 * must not expect them before the method returns. reportTime and onSort send their requests but
 * pass nothing back to the view.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;
import com.melnoro.edbean.data.RecentView;

import app.analytics3.AppController;
import app.mindmap.model.FileItem;
import app.model.holder.FileEntryHolder;
import app.model.holder.HeadTailHolder;
import app.model.holder.PieceListHolder;
import app.model.holder.RecentViewListHolder;
import app.model.holder.TextResult;
import app.net.ResponseCallback;
import app.net.api.ResourceApi;
import app.util.AppLogger;
import app.util.FileLogger;
import app.util.FileUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudFileController extends CloudFileListener {

    /**
     * Receives the result holders of every request that reports back. One instance serves all
     * requests, so two loads issued together produce two callbacks in whatever order their
     * responses arrive.
     */
    public final TaskCallback view;
    /**
     * Each controller creates its own ResourceApi, and every request below goes through it.
     */
    public final ResourceApi api;

    public CloudFileController(TaskCallback view) {
        this.view = view;
        this.api = new ResourceApi();
        List<FileItem> items = new ArrayList<>();
    }

    @Override
    public void reportTime(int i, long time) {

        // A non-positive id skips the request entirely, so nothing is sent for it.
        if (i <= 0) return;

        // Both callbacks ignore the outcome, so the caller learns nothing about success or
        // failure.
        api.getResourceByObject(i, time, new ResponseCallback() {

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                response.code();
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }
        });
    }

    /**
     * Deletes the user's recent records with these ids (RecentFileOperator); the answer changes
     * nothing, the rows are already off the list.
     */
    @Override
    public void onSort(int id, int[] sorts, int field) {
        api.getResourceByIds(id, sorts, new ResponseCallback() {
            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }
        });
    }

    @Override
    public void onDelete(int id, String fileId, String cloudId, String cloudPath, String folder, long size, String str) {
        // Logs the fileId before the request is sent, whatever the outcome turns out to be.
        FileLogger.logTagged(fileId, 1, true, "删除选中的文件到回收站");
        api.uploadResource(id, fileId, cloudId, cloudPath, folder, size, str, new ResponseCallback() {

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                String str = body.string();
                AppLogger.logWarn("onResponse = " + response.code());
                if (200 == response.code() && !TextUtils.isEmpty(str)) {
                    if (!TextUtils.isEmpty(str)) {
                        Object object = null;
                        try {
                            // Malformed JSON is only printed. object stays null, fails the
                            // instanceof check and reaches the generic failure at the end.
                            object = JSON.parse(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (object instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) object;
                            // String.valueOf turns a missing status into the text "null", which
                            // never matches "success".
                            String status = String.valueOf(jsonObject.get("status"));
                            if ("success".equals(status)) {
                                view.onHeadTail(new HeadTailHolder(true, false, fileId));
                                return;
                            } else {

                                String msg = (String) jsonObject.get("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    // Two server messages map to localized tips passed as the
                                    // fourth argument. Any other message, or a missing one, falls
                                    // through to the plain failure holder below.
                                    if ("file num is over limit".equals(msg)) {
                                        String tipSuperMax = AppController.getLocalizedString(R.string.tip_free_file_over_count);
                                        view.onHeadTail(new HeadTailHolder(false, false, fileId,tipSuperMax));
                                        return;

                                    } else if ("folder contain different file type".equals(msg)) {
                                        String tipSuperMax = AppController.getLocalizedString(R.string.tip_contain_different_file_type);
                                        view.onHeadTail(new HeadTailHolder(false, false, fileId, tipSuperMax));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Fallback for a non-200 code, an empty body, unparseable JSON or an unmatched
                // failure message. The false second flag separates these from the network failure
                // reported below.
                view.onHeadTail(new HeadTailHolder(false, false, fileId));

            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                AppLogger.logWarn("netDeleteToRecycleBin = " + e.getMessage());
                // Only a network failure sets the second flag, so the view can tell a dropped
                // connection from a refused delete.
                view.onHeadTail(new HeadTailHolder(false, true, fileId));
            }
        });
    }

    @Override
    public void onShare(int id, String src, String type, int index, CloudMapFileVO vo) {
        // Logs the move before the request, and each outcome below is logged again through
        // logWithStack, whose last flag records success.
        FileLogger.logTaggedWithFlags(src, type, -100, true, true);
        api.moveResource(id, src, type, new ResponseCallback() {
            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                // Unlike onDelete, the body is read only after the code is known to be 200.
                if (200 == response.code()) {
                    String str = body.string();
                    if (!TextUtils.isEmpty(str)) {
                        Object object = null;
                        try {
                            object = JSON.parse(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (object instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) object;
                            String status = String.valueOf(jsonObject.get("status"));
                            if ("success".equals(status)) {
                                // type, index and vo pass through unchanged in every outcome, so
                                // the view can match the result to the row that started it.
                                view.onFileEntry(new FileEntryHolder(true, false, type, index, vo));
                                FileLogger.logWithStack(src, type, true, true);
                                return;
                            }
                        }
                    }
                }
                view.onFileEntry(new FileEntryHolder(false, false, type, index, vo));
                FileLogger.logWithStack(src, type, true, false);
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                view.onFileEntry(new FileEntryHolder(false, true, type, index, vo));
                FileLogger.logWithStack(src, type, true, false);
            }
        });
    }

    @Override
    public void onLoadFiles(int id, String path) {
        api.getResourceTag(id, path, new ResponseCallback() {

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                // A non-200 code skips parsing and ends at the failure holder below.
                if (200 == response.code()) {

                    String bodyStr = body.string();
                    if (!TextUtils.isEmpty(bodyStr)) {
                        Object object = null;
                        try {
                            object = JSON.parse(bodyStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (object instanceof JSONObject) {
                            JSONObject object0 = (JSONObject) object;
                            String status = String.valueOf(object0.get("status"));
                            if ("success".equals(status)) {

                                List<FileItem> items = new ArrayList<>();

                                // "data" must be a JSON object; its "objects" array holds one
                                // entry per item.
                                JSONObject data = (JSONObject) object0.get("data");
                                JSONArray jsonArray = (JSONArray) data.get("objects");

                                // A missing "objects" array counts as failure. An empty array
                                // still reports success with an empty list.
                                if (jsonArray != null) {

                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JSONObject object1 = (JSONObject) jsonArray.get(i);
                                        FileItem item = new FileItem();
                                        // Each JSON field is copied through the FileItem setter it
                                        // is paired with here. work_id is copied only when the key
                                        // is present.
                                        item.onProgress(object1.getInteger("id"));
                                        item.onPriority(object1.getInteger("user_id"));
                                        item.setType(object1.getString("object_type"));
                                        item.onCopy(object1.getString("src"));
                                        item.setPath(object1.getString("path"));
                                        item.onShare(object1.getString("last_modified"));
                                        item.onDelete(object1.getString("etag"));
                                        item.onMove(object1.getString("type"));
                                        item.onSizeKnown(object1.getLong("size"));
                                        item.onRename(object1.getString("deleted_at"));
                                        if (object1.containsKey("work_id")) {
                                            item.onIndex(object1.getInteger("work_id"));
                                        }
                                        // Non-file entries are always kept. Files are kept only
                                        // when their path ends with the localized R.string.emmx
                                        // suffix, so a file with any other ending is dropped from
                                        // the list.
                                        boolean isEmmx = item.isFile() && item.getPath().endsWith(AppController.getLocalizedString(R.string.emmx));
                                        if (!item.isFile() || isEmmx) {
                                            items.add(item);
                                        }
                                    }
                                    // Success is reported after all entries are scanned, with the
                                    // filtered list, which may be empty.
                                    view.onPieceList(new PieceListHolder(true, false, items));
                                    return;
                                }
                            }
                        }
                    }
                }
                // Reached by every non-success outcome. The list is null here, so the view must
                // not read items from a failed holder.
                view.onPieceList(new PieceListHolder(false, false, null));
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Network failure: the second flag is true and there is no list.
                view.onPieceList(new PieceListHolder(false, true, null));
            }
        });
    }

    @Override
    public void onLoadRecent(int id, String path) {


        // A non-positive user id returns without calling the view, so a caller waiting on
        // onRecentViewList gets no callback at all.
        if (id <= 0) return;


        api.getResourceInfo(id, path, new ResponseCallback() {
            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                if (200 == response.code()) {
                    String bodyStr = body.string();
                    if (!TextUtils.isEmpty(bodyStr)) {
                        Object object = null;
                        try {
                            object = JSON.parse(bodyStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (object instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) object;
                            String status = String.valueOf(jsonObject.get("status"));
                            if ("success".equals(status)) {
                                // Here "data" is the array itself, not an object holding one as in
                                // onLoadFiles. A missing array falls through to the failure
                                // holder.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray != null) {

                                    List<RecentView> recentViews = new ArrayList<>();
                                    for (int ix = 0; ix < jsonArray.size(); ix++) {
                                        JSONObject recentObject = jsonArray.getJSONObject(ix);
                                        // Entries that are not objects, or that lack a nested
                                        // "obj" object, are skipped and the rest are still built.
                                        if (recentObject == null) continue;
                                        JSONObject obj = recentObject.getJSONObject("obj");
                                        if (obj == null) continue;
                                        RecentView recentView = new RecentView();
                                        recentView.recentId = recentObject.getInteger("id");
                                        recentView.setEncrypt(1);
                                        String src = obj.getString("obj");
                                        // The local path is the recent directory followed by the
                                        // server's relative "obj" string.
                                        recentView.setLocalPath(FileUtils.getRecentDir() + src);

                                        // file name between the last '/' and the last '.'
                                        int index = src.lastIndexOf("/");
                                        // For example, "a/b/plan.emmx" gives index 3 and dot 8, so
                                        // the name is "plan". With no slash, or a dot before the
                                        // last slash as in "v1.0/plan", the name stays unset.
                                        int dot = src.lastIndexOf(".");
                                        if (index > -1 && dot > index) {
                                            recentView.setName(src.substring(index + 1, dot));
                                        }

                                        // The "opened_at" text must match this pattern. A
                                        // ParseException is printed and leaves the modify time
                                        // unset, but the entry is still added below.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            Date date = simpleDateFormat.parse(recentObject.getString("opened_at"));
                                            recentView.setModifyTime(date.getTime());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        recentViews.add(recentView);
                                    }

                                    // Success is reported once, with every entry that survived the
                                    // skips.
                                    view.onRecentViewList(new RecentViewListHolder(true, false, recentViews));

                                    return;

                                }
                            } else {
                                String msg = (String) jsonObject.get("msg");
                            }
                        }
                    }
                }
                // Shared failure for a non-200 code, an empty body, unparseable JSON, a
                // non-success status or a missing data array. The list is null.
                view.onRecentViewList(new RecentViewListHolder(false, false, null));

            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                view.onRecentViewList(new RecentViewListHolder(false, true, null));
            }
        });
    }

    @Override
    public void onRestore(int id, int i1) {
        // Logs the restored id before the request.
        FileLogger.logPair("" + i1, "恢复选中的文件");
        api.getResourceStatus(id, i1, new ResponseCallback() {
            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                // A non-200 code goes straight to the plain failure at the end.
                if (200 == response.code()) {
                    String str = body.string();
                    if (!TextUtils.isEmpty(str)) {
                        Object object = null;
                        try {
                            object = JSON.parse(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (object instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) object;
                            String status = String.valueOf(jsonObject.get("status"));
                            if ("success".equals(status)) {
                                view.onTextResult(new TextResult(true, false));
                                return;
                            } else {
                                String msg = (String) jsonObject.get("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    // Only this one server message gets a localized tip. Every
                                    // other failure message ends at the generic result below.
                                    if ("file num is over limit".equals(msg)) {
                                        String tipSuperMax = AppController.getLocalizedString(R.string.tip_free_file_over_count);
                                        view.onTextResult(new TextResult(false, false, tipSuperMax));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Plain failure with the second flag false, kept apart from the network case
                // below.
                view.onTextResult(new TextResult(false, false));
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Only a network IOException sets the second flag.
                view.onTextResult(new TextResult(false, true));
            }
        });
    }
}
