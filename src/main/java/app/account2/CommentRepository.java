/*
 * Sends comment requests through CommentApi (edit, set level, like, add, report, quote, reply-to)
 * and turns each JSON response into a result holder for the FileListView. Every handler follows
 * the same path: read the body, require a non-empty 200 response, parse it with fastjson, and
 * treat a "status" of "success" as the success case, with anything else falling through to a
 * failure result. Every request method except onPermissionChanged shares the requesting flag as a
 * one-at-a-time guard, set before the call and cleared at the start of either callback.
 * parseComment and parseMedal build Comment2 trees and medal lists from the response objects.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDMedal;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.analytics3.AppController;
import app.mindmap.model.Comment2;
import app.model.holder.AddCommentResult;
import app.model.holder.CommentLevelResult;
import app.model.holder.CommentListResult;
import app.model.holder.EditCommentResult;
import app.model.holder.LikeCommentResult;
import app.model.holder.QuoteCommentResult;
import app.model.holder.ReplyListResult;
import app.net.ResponseCallback;
import app.net.api.CommentApi;
import app.response.ResponseParser;
import app.util.PrefsUtils;
import app.util.TextUtil;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommentRepository implements FileOperationListener {

    /**
     * Receives every result holder; set once in the constructor and read from the callbacks.
     */
    public FileListView view;
    /**
     * Created per repository; every network call goes through it.
     */
    public CommentApi api;
    /**
     * Guard against overlapping requests: while it is true, guarded methods return at once without
     * calling the view, so a second request is dropped rather than queued. It is volatile so that
     * a reset made by the thread delivering the callback is seen by the thread that starts the
     * next request.
     */
    public volatile boolean requesting;

    public CommentRepository(FileListView view) {
        this.view = view;
        this.api  = new CommentApi();
    }

    @Override
    public void onPermissionChanged(int sortIndex, int parentId, String content,
                                    int projectId, int workId) {
        // This method neither checks nor sets requesting, so an edit can run alongside another
        // request.
        this.api.editComment(sortIndex, parentId, content, projectId, workId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The second flag is true only on this transport-failure path; a reply that
                // arrives but does not report success gives (false, false).
                view.onEditComment(new EditCommentResult(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                // body.string() reads the whole body once; this local content shadows the method
                // parameter from here on.
                String content = body.string();
                // An empty body or any non-200 code skips parsing and drops to the generic failure
                // at the end.
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object data = null;
                    try {
                        // A malformed body leaves data null, which fails the instanceof check
                        // below and also ends in the generic failure.
                        data = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data instanceof JSONObject) {
                        JSONObject json = (JSONObject) data;
                        // String.valueOf turns a missing status into "null", so only a literal
                        // "success" value passes.
                        String status = String.valueOf(json.get("status"));
                        if ("success".equals(status)) {
                            view.onEditComment(new EditCommentResult(true, false));
                            return;
                        }
                    }
                }
                view.onEditComment(new EditCommentResult(false, false));
            }
        });
    }

    @Override
    public void onSortChanged(int sortIndex, int level, int projectId, int workId) {
        // Returns silently while another guarded request is in flight; the view gets no result for
        // the dropped call.
        if (requesting) return;
        requesting = true;
        api.setCommentLevel(sortIndex, level, projectId, workId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cleared before notifying the view so the view's handler can start a new request
                // straight away.
                requesting = false;
                view.onCommentLevel(new CommentLevelResult(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                // Reset first so that every outcome below, parse failures included, releases the
                // guard.
                requesting = false;
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object data = null;
                    try {
                        data = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data instanceof JSONObject) {
                        JSONObject json = (JSONObject) data;
                        String status = String.valueOf(json.get("status"));
                        if ("success".equals(status)) {
                            view.onCommentLevel(new CommentLevelResult(true, false));
                            return;
                        }
                    }
                }
                view.onCommentLevel(new CommentLevelResult(false, false));
            }
        });
    }

    @Override
    public void onSelectionChanged(int sortIndex, int parentId, boolean like,
                                   int projectId, int workId) {
        if (requesting) return;
        requesting = true;
        api.likeComment(sortIndex, parentId, like, projectId, workId, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requesting = false;
                view.onLikeComment(new LikeCommentResult(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                requesting = false;
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object data = null;
                    try {
                        data = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data instanceof JSONObject) {
                        JSONObject json = (JSONObject) data;
                        String status = String.valueOf(json.get("status"));
                        if ("success".equals(status)) {
                            view.onLikeComment(new LikeCommentResult(true, false));
                            return;
                        }
                    }
                }
                view.onLikeComment(new LikeCommentResult(false, false));
            }
        });
    }

    @Override
    public void onRenameResult(int groupId, int projectId, String content) {
        if (requesting) return;
        requesting = true;
        // The callback's second flag and message follow the same split as the other handlers, but
        // failures here carry a message string in place of a comment.
        api.addComment(groupId, projectId, content, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requesting = false;
                view.onAddComment(new AddCommentResult(false, true, ""));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                requesting = false;
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object data = null;
                    try {
                        data = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data instanceof JSONObject) {
                        JSONObject json = (JSONObject) data;
                        String status = String.valueOf(json.get("status"));
                        if ("success".equals(status)) {
                            // A success reply without a "data" object falls through to the generic
                            // failure with an empty message.
                            JSONObject data1 = json.getJSONObject("data");
                            if (null != data1) {
                                Comment2 comment = new Comment2();
                                // The new comment is built as a top-level (depth 1) comment with a
                                // reply count of 0.
                                comment.setDepth(1);
                                comment.setSortIndex(TextUtil.parseIntSafe(data1.getString("id")));
                                comment.setPageNo(TextUtil.parseIntSafe(data1.getString("publish_user_id")));
                                comment.setRank(TextUtil.parseIntSafe(data1.getString("work_id")));
                                comment.setText(data1.getString("content"));
                                comment.setTimestamp(TextUtil.parseLongSafe(data1.getString("created_udate")));
                                // Author name and avatar come from the stored preferences
                                // "nick_name" and "avatar_url", defaulting to empty strings, not
                                // from the response.
                                comment.setAuthor((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
                                comment.setContent((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar_url", ""));
                                comment.setLikeState(data1.getString("attribute"));
                                comment.setReplyCount(0);
                                // Medals are read from the same data object; the result is null
                                // when it has no medal_info entries, and then no medal is set.
                                EDMedal medal = parseMedalOf(CommentRepository.this, data1);
                                if (null != medal) {
                                    // The medal is tagged with the publishing user's id, which
                                    // this code stores through setPageNo.
                                    medal.setUserId(comment.getPageNo());
                                    comment.setMedal(medal);
                                }
                                view.onAddComment(new AddCommentResult(true, false, comment));
                                return;
                            }
                        } else if ("error".equals(status)) {
                            String msg = json.getString("msg");
                            view.onAddComment(new AddCommentResult(false, false, msg));
                            return;
                        } else {
                            // Any other status lets ResponseParser pull the failure text out of
                            // the raw body.
                            String msg = ResponseParser.getFailInfo(content);
                            view.onAddComment(new AddCommentResult(false, false, msg));
                            return;
                        }
                    }
                }
                view.onAddComment(new AddCommentResult(false, false, ""));
            }
        });
    }

    @Override
    public void onViewChanged(int sortIndex, int parentId, int projectId, int workId,
                              int count, int page, String content) {
        if (requesting) return;
        requesting = true;
        // Although the call is api.reportComment, the reply is read as a list: each element of
        // "data" becomes a depth-2 comment under sortIndex.
        api.reportComment(sortIndex, parentId, projectId, workId, count, page, content, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requesting = false;
                view.onReplyList(new ReplyListResult(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                requesting = false;
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object data = null;
                    try {
                        data = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data instanceof JSONObject) {
                        JSONObject json = (JSONObject) data;
                        String status = String.valueOf(json.get("status"));
                        if ("success".equals(status)) {
                            // A missing or empty "data" array still reports success, with an empty
                            // list.
                            List<Comment2> list = new ArrayList<>();
                            JSONArray array = json.getJSONArray("data");
                            if (null != array) {
                                JSONObject child;
                                for (int i=0; i<array.size(); ++i) {
                                    child = array.getJSONObject(i);
                                    if (null != child) {
                                        // sortIndex is passed as baseId, so each parsed entry
                                        // records the comment it belongs to.
                                        list.add(parseComment(child, 2, sortIndex));
                                    }
                                }
                            }
                            // sortIndex is carried with the list so the view can attach it to the
                            // matching comment.
                            view.onReplyList(new ReplyListResult(true, false, list, sortIndex));
                            return;
                        }
                    }
                }
                view.onReplyList(new ReplyListResult(false, false));
            }
        });
    }

    @Override
    public void onCopyResult(int pageNo, int rank, String content, int replyCount) {
        if (requesting) return;
        requesting = true;
        // The success path builds the comment exactly as onRenameResult does, except for depth 2
        // and the reply count taken from the argument.
        api.quoteComment(pageNo, rank, content, replyCount, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requesting = false;
                view.onQuoteComment(new QuoteCommentResult(false, true, ""));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                requesting = false;
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object data = null;
                    try {
                        data = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data instanceof JSONObject) {
                        JSONObject json = (JSONObject) data;
                        String status = String.valueOf(json.get("status"));
                        if ("success".equals(status)) {
                            JSONObject data1 = json.getJSONObject("data");
                            if (null != data1) {
                                Comment2 comment = new Comment2();
                                comment.setDepth(2);
                                comment.setSortIndex(TextUtil.parseIntSafe(data1.getString("id")));
                                comment.setPageNo(TextUtil.parseIntSafe(data1.getString("publish_user_id")));
                                comment.setRank(TextUtil.parseIntSafe(data1.getString("work_id")));
                                comment.setText(data1.getString("content"));
                                comment.setTimestamp(TextUtil.parseLongSafe(data1.getString("created_udate")));
                                comment.setAuthor((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", ""));
                                comment.setContent((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar_url", ""));
                                comment.setLikeState(data1.getString("attribute"));
                                // The replyCount argument is stored as given; in parseComment this
                                // same slot holds the baseId.
                                comment.setReplyCount(replyCount);
                                EDMedal medal = parseMedalOf(CommentRepository.this, data1);
                                if (null != medal) {
                                    medal.setUserId(comment.getPageNo());
                                    comment.setMedal(medal);
                                }
                                view.onQuoteComment(new QuoteCommentResult(true, false, comment));
                                return;
                            }
                        } else if ("error".equals(status)) {
                            String msg = json.getString("msg");
                            view.onQuoteComment(new QuoteCommentResult(false, false, msg));
                            return;
                        } else {
                            String msg = ResponseParser.getFailInfo(content);
                            view.onQuoteComment(new QuoteCommentResult(false, false, msg));
                            return;
                        }
                    }
                }
                view.onQuoteComment(new QuoteCommentResult(false, false, ""));
            }
        });
    }

    @Override
    public void onTagChanged(int pageNo, int rank, int pageSize, int order, int type, String topic) {
        if (requesting) return;
        requesting = true;
        // The reply is read as a page of top-level comments, with the overall count taken from the
        // "msg" object.
        api.replyToComment(pageNo, rank, pageSize, order, type, topic, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requesting = false;
                view.onCommentList(new CommentListResult(false, true));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                requesting = false;
                String content = body.string();
                if (!TextUtils.isEmpty(content) && 200 == response.code()) {
                    Object data = null;
                    try {
                        data = JSON.parse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data instanceof JSONObject) {
                        JSONObject json = (JSONObject) data;
                        String status = String.valueOf(json.get("status"));
                        if ("success".equals(status)) {
                            JSONObject msg = json.getJSONObject("msg");
                            // Both counts stay 0 when "msg" or either key is absent.
                            int all = 0, level1 = 0;
                            if (null != msg) {
                                if (msg.containsKey("all_num")) {
                                    all = msg.getInteger("all_num");
                                }
                                if (msg.containsKey("level1_num")) {
                                    level1 = msg.getInteger("level1_num");
                                }
                            }
                            List<Comment2> list = new ArrayList<>();
                            JSONArray array = json.getJSONArray("data");
                            if (null != array) {
                                JSONObject child;
                                for (int i=0; i<array.size(); ++i) {
                                    child = array.getJSONObject(i);
                                    if (null != child) {
                                        // Top-level entries use depth 1 and base id 0; nested
                                        // replies are handled inside parseComment.
                                        list.add(parseComment(child, 1, 0));
                                    }
                                }
                            }
                            // The list goes out together with the "all_num" count.
                            view.onCommentList(new CommentListResult(true, false, list, all));
                            return;
                        }
                    }
                }
                view.onCommentList(new CommentListResult(false, false));
            }
        });
    }

    /**
     * Builds one Comment2 from a server object and recurses into "replys" and "target_comment".
     * level becomes the depth and baseId is stored through setReplyCount, so for a reply it holds
     * the id of the comment above it. Example: an object with id "42" and two entries in "replys"
     * gives a comment whose two children have depth 2, reply count 42 and totals 0 and 1, and the
     * comment is marked loaded.
     */
    public Comment2 parseComment(JSONObject json, int level, int baseId) {
        Comment2 comment = new Comment2();
        comment.setDepth(level);
        comment.setSortIndex(TextUtil.parseIntSafe(json.getString("id")));
        comment.setPageNo(TextUtil.parseIntSafe(json.getString("publish_user_id")));
        comment.setRank(TextUtil.parseIntSafe(json.getString("work_id")));
        comment.setText(json.getString("content"));
        comment.setLikeCount(TextUtil.parseIntSafe(json.getString("like")));
        comment.setTimestamp(TextUtil.parseLongSafe(json.getString("created_udate")));
        // onReset receives the comment's own "status" field from the response.
        comment.onReset(json.getString("status"));
        // Here author and avatar come from the response, unlike the add and quote paths, which use
        // stored preferences.
        comment.setAuthor(json.getString("nick_name"));
        comment.setContent(json.getString("avatar_url"));
        comment.setLikeState(json.getString("attribute"));
        comment.setReplyCount(baseId);
        EDMedal medal = parseMedal(json);
        if (null != medal) {
            medal.setUserId(comment.getPageNo());
            comment.setMedal(medal);
        }
        if (json.containsKey("replys")) {
            JSONArray array = json.getJSONArray("replys");
            List<Comment2> replies = new ArrayList<>();
            JSONObject item;
            Comment2 obj;
            for (int i=0; i<array.size(); ++i) {
                item = array.getJSONObject(i);
                if (null != item) {
                    obj = parseComment(item, 2, comment.getSortIndex());
                    // setTotal stores the reply's index in "replys"; the index counts null entries
                    // too, since i advances even when one is skipped.
                    obj.setTotal(i);
                    replies.add(obj);
                }
            }
            comment.setChildren(replies);
            // Loaded is set only when more than one reply was parsed; with zero or one it keeps
            // the value Comment2 starts with.
            if (replies.size() > 1) {
                comment.setLoaded(true);
            }
        }
        if (json.containsKey("target_comment")) {
            JSONObject parent = json.getJSONObject("target_comment");
            if (null != parent) {
                // The target is parsed as a depth-2 comment with this comment's baseId, not its
                // id, and its own replies and target are parsed recursively.
                comment.setParent(parseComment(parent, 2, baseId));
            }
        }
        return comment;
    }

    /**
     * Static wrapper that forwards to parseMedal; the anonymous callbacks call it with the outer
     * repository.
     */
    public static EDMedal parseMedalOf(CommentRepository commentRepository, JSONObject data) {
        return commentRepository.parseMedal(data);
    }

    /**
     * Splits "medal_info" into badges (type 1) and other medals, each sorted newest first. Returns
     * null when the array is missing or empty, so callers leave the comment without a medal; null
     * entries are skipped.
     */
    public final EDMedal parseMedal(JSONObject data) {
        JSONArray medals;
        JSONObject item;
        EDMedal medal = new EDMedal();
        List<EDMedal.MedalItem> normal = new ArrayList<>();
        List<EDMedal.MedalItem> badge = new ArrayList<>();
        medal.setMedals(normal);
        medal.setBadges(badge);
        medals = data.getJSONArray("medal_info");
        if (null == medals || medals.size() == 0) return null;
        for (int i=0; i<medals.size(); ++i) {
            item = medals.getJSONObject(i);
            if (null != item) {
                EDMedal.MedalItem child = new EDMedal.MedalItem();
                int type = item.getInteger("type");
                String title = item.getString("title");
                String image = item.getString("image_url");
                String created = item.getString("created_at");
                long time = 0;
                child.setType(type);
                child.setTitle(title);
                child.setImageUrl(image);
                // Dates are read as "yyyy-MM-dd HH:mm:ss" using the device's default locale and
                // time zone, with a new formatter for each item.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date date = formatter.parse(created);
                    if (null != date) {
                        time = date.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                child.setCreatedTime(time);
                // Any type other than 1, including 0, goes into the normal list.
                if (type == 1) {
                    badge.add(child);
                } else {
                    normal.add(child);
                }
            }
        }
        // Orders by created time, descending: an item at 2000 ms comes before one at 1000 ms, and
        // equal times keep their relative order because Collections.sort is stable.
        Collections.sort(normal, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                long t1 = ((EDMedal.MedalItem) o1).getCreatedTime();
                long t2 = ((EDMedal.MedalItem) o2).getCreatedTime();
                if (t1 > t2) {
                    return -1;
                } else if (t1 < t2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // Same newest-first ordering for badges.
        Collections.sort(badge, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                long t1 = ((EDMedal.MedalItem) o1).getCreatedTime();
                long t2 = ((EDMedal.MedalItem) o2).getCreatedTime();
                if (t1 > t2) {
                    return -1;
                } else if (t1 < t2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return medal;
    }
}
