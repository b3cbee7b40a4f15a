/*
 * Sends feedback requests through a FeedbackApi and turns each server reply into an event for the
 * RewardListener given at construction. publishPost starts one upload per path in the list,
 * splitting each path into directory, file name and extension; upload progress goes to its
 * TransferListener argument, not to the stored listener. deletePost and reportShare parse JSON
 * replies with fastjson, and each branch of their callbacks ends by reporting one event: success,
 * a transport failure from onFailure, or a plain failure, sometimes carrying a localized message.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmasterg.R;

import app.model.holder.ContentHolder;
import app.model.holder.PointsChangeEvent;
import app.net.ResponseCallback;
import app.net.api.FeedbackApi;
import app.http.TransferListener;
import app.analytics3.AppController;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PostPublisherImpl implements PostPublisher {
    public FeedbackApi feedbackApi;
    /**
     * Receives every result event from deletePost and reportShare; publishPost's parameter of the
     * same name shadows it.
     */
    public RewardListener listener;

    public PostPublisherImpl(RewardListener listener) {
        this.listener = listener;
        feedbackApi = new FeedbackApi();
    }

    @Override
    public void publishPost(String iFileType, int fName, String fPath, String eFileType, String excpType, List<String> filePathList, String version, TransferListener listener) {
        // An empty list starts no upload. Example: "/sdcard/a/log.txt" gives directory
        // "/sdcard/a/", name "log.txt" and extension "txt"; a name with no dot gives lastIndexOf
        // -1, so substring(0) uses the whole name as the extension.
        for (int i = 0; i < filePathList.size(); i++) {
            String currPath = filePathList.get(i);
            File file = new File(currPath);
            String fileName = file.getName();
            int index = fileName.lastIndexOf(".");
            feedbackApi.uploadToOss(iFileType, fPath, eFileType, excpType, file.getParent() + "/", file.getName(), fileName.substring(index + 1), version, listener);
        }
    }

    @Override
    public void deletePost(int eFileType, String fileId) {
        feedbackApi.getFeedbackDetail(eFileType, fileId, new ResponseCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // The second flag is true only here, marking a transport failure as opposed to a
                // bad reply.
                listener.onPointsChanged(new PointsChangeEvent(false, true, null, null, 0, null, null, null));
            }

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                // Only a 200 reply is read; any other code goes straight to the plain failure at
                // the end.
                if (200 == response.code()) {
                    String result = body.string();
                    if (!TextUtils.isEmpty(result)) {
                        Object obj = null;
                        // A parse error leaves obj null, so the instanceof check fails and the
                        // plain failure at the end is sent.
                        try {
                            obj = JSON.parse(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (obj instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) obj;
                            String status = String.valueOf(jsonObject.get("status"));
                            if ("success".equals(status)) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                if (dataObj != null) {
                                    String host = String.valueOf(dataObj.get("host"));
                                    String uri = String.valueOf(dataObj.get("id"));
                                    // The exp value is cast to Integer, so the reply must carry it
                                    // as a JSON integer.
                                    int expire = (Integer) dataObj.get("exp");
                                    String policy = String.valueOf(dataObj.get("policy"));
                                    String signature = String.valueOf(dataObj.get("sign"));
                                    String issue = String.valueOf(dataObj.get("prefix"));
                                    // The return keeps the plain failure below from also being
                                    // sent after a success.
                                    listener.onPointsChanged(new PointsChangeEvent(true, false, host, uri, expire, policy, signature, issue));
                                    return;
                                }
                            }
                        }
                    }
                }
                // Reached by every reply path that did not return: non-200, empty body, non-object
                // JSON, non-success status or missing data.
                listener.onPointsChanged(new PointsChangeEvent(false, false, null, null, 0, null, null, null));
            }
        });
    }

    @Override
    public void reportShare(int phone, String password, String zone, String url, String type) {
        feedbackApi.submitFeedback(phone, password, zone, url, type, new ResponseCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // The second flag set marks a transport failure.
                listener.onTaskCompleted(new ContentHolder(false, true));
            }

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                String result = body.string();
                // Success needs both a non-empty body and a 200 code; the body text itself is not
                // inspected.
                if (!TextUtils.isEmpty(result) && 200 == response.code()) {
                    listener.onTaskCompleted(new ContentHolder(true, false));
                } else {
                    // This is a substring test over the whole body, so any error text mentioning
                    // email takes this branch rather than the content branch.
                    if (!TextUtils.isEmpty(result) && result.contains("email")) {
                        // Unlike the branch below, this parse has no try, so malformed text throws
                        // out of handleBody and no event is sent.
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject != null && jsonObject.containsKey("email")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("email");
                            if (jsonArray.size() > 0) {
                                String msg = jsonArray.getString(0);
                                // Any other first email message falls through to the plain failure
                                // without text.
                                if ("The email must be a valid email address.".equals(msg)) {
                                    listener.onTaskCompleted(new ContentHolder(false, false, AppController.getLocalizedString(R.string.tip_validate_email)));
                                    return;
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = JSON.parseObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            JSONArray jsonArray = null;
                            // The content array is checked before the email array.
                            if (jsonObject.containsKey("content")) {
                                jsonArray = jsonObject.getJSONArray("content");
                            } else if (jsonObject.containsKey("email")) {
                                jsonArray = jsonObject.getJSONArray("email");
                            }

                            if (jsonArray != null && jsonArray.size() > 0) {
                                String msg = jsonArray.getString(0);
                                // Two known server messages are swapped for localized tips; any
                                // other first message is passed on as the server wrote it.
                                // Example: a 422 body {"content":["The content may not be greater
                                // than 2048 characters."]} has no "email" substring, reaches here
                                // and yields the feedback-length tip.
                                if ("The email must be a valid email address.".equals(msg)) {
                                    msg = AppController.getLocalizedString(R.string.tip_validate_email);
                                } else if ("The content may not be greater than 2048 characters.".equals(msg)) {
                                    msg = AppController.getLocalizedString(R.string.tip_feedback_content_length);
                                }
                                listener.onTaskCompleted(new ContentHolder(false, false, msg));
                                return;
                            }
                        }
                    }
                    // Sent when no message could be extracted from a failing reply.
                    listener.onTaskCompleted(new ContentHolder(false, false));
                }
            }
        });
    }

}
