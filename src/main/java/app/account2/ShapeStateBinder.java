/*
 * Runs account requests through AccountApi and turns each JSON reply into a holder object passed
 * to the TaskResultCallback given at construction. Each show method sends one request, and most
 * split a transport failure (second holder flag true) from a server or parse failure. On status
 * "success" some methods also update UserSession, stored preferences or a third-party account
 * binding. showMessage chains into showError when its reply carries a token, so a successful
 * authorization is followed by a second request for the user record. parseUserInfo and
 * saveUserInfo hold the handling of a successful reply's user data.
 */
package app.account2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmasterg.R;

import app.download.FileInfo;
import app.model.holder.LevelTextHolder;
import app.model.holder.OffState;
import app.model.holder.TaggedState;
import app.model.holder.TextState;
import app.model.holder.TokenHolder;
import app.net.ResponseCallback;
import app.net.api.AccountApi;
import app.net.client.api.TokenAuthenticator;
import app.http.FailureCallback;
import app.http.HttpClientHolder;
import app.response.ResponseParser;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.TextUtil;
import app.util.TokenUtils;
import app.thirdparty.ThirdPartyAccountManager;

import java.io.File;
import java.io.IOException;

public class ShapeStateBinder implements TaskUiHandler {
    /**
     * Every request method below goes through this one instance.
     */
    public final AccountApi accountApi;
    /**
     * Receives every result holder; only showTaskPrompt checks it for null, so the other methods
     * need a non-null callback.
     */
    public TaskResultCallback callback;

    public ShapeStateBinder(TaskResultCallback openSourceCallback) {
        this.callback = openSourceCallback;
        accountApi = new AccountApi();
        // makes sure the global http client exists
        Object clientManager = HttpClientHolder.getInstance();
    }

    @Override
    public void showPoints(int iUserId) {
        // Ids of zero or below return at once, so no request is made and the callback hears
        // nothing.
        if (iUserId <= 0) {
            return;
        }

        accountApi.getProfile(iUserId,  new ResponseCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // The second flag set marks a transport failure, as opposed to a bad reply.
                callback.onTaskList(new LevelTextHolder(false, true));
            }

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                String result = body.string();
                // An empty body or any non-200 code is a plain failure and the JSON is not read.
                if (TextUtils.isEmpty(result) || 200 != response.code()) {
                    callback.onTaskList(new LevelTextHolder(false, false));
                    return;
                }

                Object parsed = null;
                try {
                    // A parse error leaves parsed null, which the instanceof check below treats as
                    // failure.
                    parsed = JSON.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (parsed instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) parsed;
                    String status = String.valueOf(jsonObject.get("status"));
                    if ("success".equals(status)) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        if (dataObj != null) {
                            // Points stay 0 when more_profile is absent; otherwise master_vip is
                            // read through TextUtil.parseIntSafe.
                            int points = 0;
                            JSONObject profileObj = dataObj.getJSONObject("more_profile");
                            if (profileObj != null) {
                                points = TextUtil.parseIntSafe(profileObj.getString("master_vip"));
                            }

                            String nickname = dataObj.getString("nick_name");
                            String profile = dataObj.getString("profile");
                            String avatar = dataObj.getString("avatar");
                            String avatarUrl = dataObj.getString("avatar_url");
                            // Holder order is points, avatar_url, avatar, profile, nick_name,
                            // which differs from the order the fields are read.
                            callback.onTaskList(new LevelTextHolder(true, false, points, avatarUrl, avatar, profile, nickname));
                        } else {
                            // A success status without data logs the session out, then sends two
                            // events: first the holder whose third flag is set, then a plain
                            // failure.
                            UserSession.getInstance().logout();
                            callback.onTaskList(new LevelTextHolder(false, false, true));
                            callback.onTaskList(new LevelTextHolder(false, false));
                        }
                    } else {
                        callback.onTaskList(new LevelTextHolder(false, false));
                    }
                } else {
                    callback.onTaskList(new LevelTextHolder(false, false));
                }
            }
        });
    }

    @Override
    public void showTaskPrompt(int iUserId, String token, String code, int sentenceId) {
        // The token is not sent with this request; it is kept for the third-party binding that
        // runs after success.
        accountApi.sendVerifyCode(iUserId, code, sentenceId,  new ResponseCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Unlike the other methods, every callback use here is guarded by a null check.
                if (callback != null) {
                    callback.onUserInfo(new TokenHolder(false, true, ""));
                }
            }

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                // The body is read through response.body() and the response code is not checked,
                // so any non-empty reply is parsed.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onUserInfo(new TokenHolder(false, false, ""));
                    }
                    return;
                }
                Object parsed = null;
                try {
                    parsed = JSON.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (parsed instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) parsed;
                    String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        if (callback != null) {
                            // Success is reported before the binding call below, so the callback
                            // has already fired when the binding runs.
                            callback.onUserInfo(new TokenHolder(true, false, ""));
                        }

                        // sentenceId picks the binding: 5, 4 and 3 pass the token, 2 and 1 pass
                        // the app's current username, and any other value binds nothing.
                        switch (sentenceId) {
                            case 5:
                                ThirdPartyAccountManager.getInstance().bindOpenId(AppController.getApplication(), token);
                                break;
                            case 4:
                                ThirdPartyAccountManager.getInstance().bindToken(AppController.getApplication(), token);
                                break;
                            case 3:
                                ThirdPartyAccountManager.getInstance().bindAuthCode(AppController.getApplication(), token);
                                break;
                            case 2:
                                ThirdPartyAccountManager.getInstance().bindOtherAccount(AppController.getApplication(), AppController.getApplication().getUsername());
                                break;
                            case 1:
                                ThirdPartyAccountManager.getInstance().bindAccount(AppController.getApplication(), AppController.getApplication().getUsername());
                                break;
                        }
                        return;
                    } else {
                        // A failed status with msg sends that text, with the server's "verify
                        // fail" replaced by a localized tip; without msg it falls through to the
                        // empty-message failure.
                        if (jsonObject.containsKey("msg")) {
                            String errorMsg = String.valueOf(jsonObject.get("msg"));
                            if ("verify fail".equals(errorMsg)) {
                                errorMsg = AppController.getLocalizedString(R.string.tip_vertify_account_fail);
                            }
                            if (callback != null) {
                                callback.onUserInfo(new TokenHolder(false, false, errorMsg));
                            }
                            return;
                        }
                    }
                }
                if (callback != null) {
                    callback.onUserInfo(new TokenHolder(false, false, ""));
                }
            }
        });
    }

    @Override
    public void showProgress(String name, int iUserId, int iOverwriteImage, int iAlbumId, int iPhotoId, int version) {
        accountApi.uploadImage(name, iUserId, iOverwriteImage, iAlbumId, iPhotoId, version, new ResponseCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onTaskStatus(new TaggedState(false, true));
            }

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                String result = body.string();
                // Both a 200 code and a non-empty body are needed before parsing; otherwise the
                // generic failure at the end is sent.
                if (200 == response.code() && !TextUtils.isEmpty(result)) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject) {
                        String status = "";
                        String userId = "";
                        JSONObject jsonObject = (JSONObject) parsed;
                        if (jsonObject != null) {
                            // status is cast to String, so the reply must carry it as a JSON
                            // string or leave it out.
                            status = (String) jsonObject.get("status");
                            userId = (String) jsonObject.get("user");
                        }

                        if ("success".equals(status)) {
                            // Avatar data is stored before the callback hears of success, so it is
                            // saved by the time the callback runs.
                            saveUserInfo(AppController.getApplication(), jsonObject);
                            callback.onTaskStatus(new TaggedState(true, false));
                        } else {
                            // The failure text comes from ResponseParser.getFailInfo over the raw
                            // body.
                            String msg = ResponseParser.getFailInfo(result);
                            callback.onTaskStatus(new TaggedState(false, false, msg));
                        }
                        // Returning here keeps the generic failure from following a parsed reply.
                        return;
                    }
                }
                callback.onTaskStatus(new TaggedState(false, false));
            }
        });
    }

    @Override
    public void showMessage(int filePathId, String filePath) {
        // Uses a FailureCallback, which adds handleError; a transport failure in onFailure reports
        // nothing.
        accountApi.bindAuthorization(filePathId, filePath, new FailureCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                String result = body.string();
                // The response code is not checked; any non-empty JSON object is acted on by its
                // status.
                if (!TextUtils.isEmpty(result)) {
                    Object parsed = null;
                    try {
                        parsed = JSON.parse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (parsed instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) parsed;
                        String status = jsonObject.getString("status");
                        if ("success".equals(status)) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            if (dataObj != null && dataObj.containsKey("token")) {
                                String token = dataObj.getString("token");
                                // Reloads session data for the new token, then chains to showError
                                // with the same id to fetch the user record; showError makes no
                                // request for ids of zero or below.
                                UserSession.getInstance().reloadUserInfoIfChanged(token);
                                showError(filePathId, token);
                            } else {
                                // Success without a token logs out and sends the holder whose
                                // third flag is set.
                                UserSession.getInstance().logout();
                                callback.onTaskList(new LevelTextHolder(false, false, true));
                            }
                        } else {
                            // On a non-success status, TokenUtils decides whether filePath counts
                            // as expired after 25 days; if so, the login state is reset through
                            // updateLoginState with zeros and the callback hears nothing,
                            // otherwise a failed check-in is reported.
                            if (TokenUtils.isTokenExpiredAfterDays(filePath, 25)) {
                                UserSession.getInstance().updateLoginState(AppController.getApplication(), 0, 0);
                            } else {
                                callback.onCheckInResult(new OffState(false, false));
                            }
                        }
                    }
                }
            }

            @Override
            public void handleError() {
                // The error reaches the callback only while the session still holds a valid token.
                if (UserSession.getInstance().hasValidToken()) {
                    callback.onTaskList(new LevelTextHolder(false, false, true));
                }
            }
        });
    }

    @Override
    public void showShare(int filePathId, String filePath, String type) {
        accountApi.updateProfile(filePathId, filePath, type, new ResponseCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onPointsResult(new TextState(false, true));
            }

            @Override
            public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                String result = body.string();
                // An empty body or a non-200 code is a plain failure and nothing is parsed.
                if (TextUtils.isEmpty(result) || 200 != response.code()) {
                    callback.onPointsResult(new TextState(false, false));
                    return;
                }

                Object parsed = null;
                try {
                    parsed = JSON.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (parsed instanceof JSONObject) {
                    String status = "";
                    JSONObject jsonObject = (JSONObject) parsed;
                    if (jsonObject != null) {
                        status = (String) jsonObject.get("status");
                    }

                    if ("success".equals(status)) {
                        // The FileInfo returned by parseUserInfo is not used here; success is
                        // reported whatever it holds.
                        parseUserInfo(AppController.getApplication(), jsonObject);
                        callback.onPointsResult(new TextState(true, false));
                    } else {
                        String msg = ResponseParser.getFailInfo(result);
                        callback.onPointsResult(new TextState(false, false, msg));
                    }
                } else {
                    callback.onPointsResult(new TextState(false, false));
                }
            }
        });
    }

    @Override
    public void showError(final int flag, final String token) {
        // Ids of zero or below make no request and report nothing.
        if (flag <= 0) {
            return;
        }

        accountApi.getByPath(flag, token, new FailureCallback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // Here and in handleError, a failure is reported (third flag set) only
                        // when TokenAuthenticator auth is off; otherwise nothing is sent.
                        if (!TokenAuthenticator.isAuthEnabled()) {
                            callback.onTaskList(new LevelTextHolder(false, false, true));
                        }
                    }

                    @Override
                    public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
                        // Non-200 codes, empty bodies, unparseable text and non-success statuses
                        // all end with no callback.
                        if (response.code() == 200) {
                            String result = body.string();
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            Object parsed = null;
                            try {
                                parsed = JSON.parse(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (parsed instanceof JSONObject) {
                                String status = "";
                                String userId = "";
                                JSONObject jsonObject = (JSONObject) parsed;
                                if (jsonObject != null) {
                                    // String.valueOf turns a missing status into the text "null",
                                    // which fails the success check.
                                    status = String.valueOf(jsonObject.get("status"));
                                    userId = String.valueOf(jsonObject.get("user"));
                                }

                                if ("success".equals(status)) {
                                    FileInfo fileInfo = parseUserInfo(AppController.getApplication(), jsonObject);
                                    // A non-null FileInfo reloads the session for the token and
                                    // reports check-in success with both flags true; null counts
                                    // as a bad session, which logs out and sends a plain failure.
                                    if (fileInfo != null) {
                                        UserSession.getInstance().reloadUserInfoIfChanged(token);
                                        callback.onCheckInResult(new OffState(true, true));
                                    } else {
                                        UserSession.getInstance().logout();
                                        callback.onTaskList(new LevelTextHolder(false, false));
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void handleError() {
                        if (!TokenAuthenticator.isAuthEnabled()) {
                            callback.onTaskList(new LevelTextHolder(false, false, true));
                        }
                    }
                });
    }

    /**
     * Instance wrapper around the static UserSession.parseUserInfo, used by showShare and
     * showError.
     */
    public final FileInfo parseUserInfo(Context context, JSONObject resultObj) {
        return UserSession.parseUserInfo(context, resultObj);
    }

    public final void saveUserInfo(Context context, JSONObject resultObj) {
        // Without a data object nothing is stored, not even the extra avatar URL.
        JSONObject dataObj = resultObj.getJSONObject("data");
        if (dataObj == null) {
            return;
        }

        UserSession.getInstance().getUserId();

        String avatar = "";
        if (dataObj.containsKey("avatar")) {
            avatar = String.valueOf(dataObj.get("avatar"));
        }

        String avatarUrl = "";
        if (dataObj.containsKey("avatar_url")) {
            avatarUrl = String.valueOf(dataObj.get("avatar_url"));
        }

        // avatarPath stays empty when no username is set, and the decode branch below is then
        // skipped.
        String avatarPath = "";
        String userName = AppController.getApplication().getUsername();
        if (!userName.isEmpty()) {
            avatarPath = AppController.getApplication().getAvatarPath();
        }

        // An empty avatar deletes the file at avatarPath and points the avatar preference at
        // avatar_url. A non-empty avatar is Base64 text: with a username it is decoded, saved at
        // quality 100 and the preference set to the local path, while a bitmap that fails to
        // decode leaves the preference as it was.
        if (TextUtils.isEmpty(avatar)) {
            FileUtils.deleteFile(new File(avatarPath));
            PrefsUtils.putDefaultValue(context, "avatar", avatarUrl);
        } else {
            if (!userName.isEmpty()) {
                byte[] imgBytes = Base64.decode(avatar, Base64.DEFAULT);
                Bitmap bitmap = BitmapUtils.decodeBitmap(imgBytes);
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(bitmap, avatarPath, 100);
                    PrefsUtils.putDefaultValue(context, "avatar", avatarPath);
                }
            }
        }
        // Runs whenever data is present, storing avatar_url, which is an empty string when the
        // reply lacks it.
        UserSession.getInstance().saveUserExtra(avatarUrl);
    }

}
