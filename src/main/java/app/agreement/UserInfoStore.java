/*
 * Keeps the signed-in user's profile consistent across the session object, the item database,
 * default preferences and the HTTP client config. applyUserInfo merges server UserInfoData into
 * the session's FileInfo. In partial mode only ids, token and login code change; full mode copies
 * every profile field, stores a Base64 avatar as a file, saves to the database and preferences,
 * and broadcasts the change. saveUserInfo is the partial entry point the updaters use.
 * saveUserToPrefs writes the FileInfo back under the keys readUserFromPrefs reads, and relies on
 * currentUser being set just before it is called.
 */
package app.agreement;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.IOException;

import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.download.FileInfo;
import app.file2.DatabaseManager;
import app.http.HttpClientHolder;
import app.livedata.LiveDataBus;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.ObjectCloner;
import app.util.PrefsUtils;
import app.util.StringEncoder;
import app.util.TextUtil;
import app.view.GsonUtils;

public class UserInfoStore {

    /**
     * Deep copy handed from applyUserInfo to saveUserToPrefs for fields FileInfo does not hold;
     * saveUserToPrefs sets it back to null once it has written them.
     */
    public static UserInfoData currentUser;

    /**
     * Builds a new FileInfo purely from preferences, using an empty string or zero for missing
     * keys. The casts need each key to hold its stored type: Integer for user_id, reg_time,
     * activation and user_had_pwd, and Long for max_storage and used_stroge; any other type throws
     * ClassCastException. The token is not read here, so the display name stays unset.
     */
    public static FileInfo readUserFromPrefs(Application application) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setType((Integer) PrefsUtils.getDefaultValue(application, "user_id", 0));
        fileInfo.setPath((String) PrefsUtils.getDefaultValue(application, "ws_id", ""));
        fileInfo.setShareLink((String) PrefsUtils.getDefaultValue(application, "mobile", ""));
        fileInfo.setPreviewUrl((String) PrefsUtils.getDefaultValue(application, "email", ""));
        fileInfo.setDeleteFlag((Integer) PrefsUtils.getDefaultValue(application, "reg_time", 0));
        fileInfo.setParentId((String) PrefsUtils.getDefaultValue(application, "username", ""));
        fileInfo.setCreateTime((Long) PrefsUtils.getDefaultValue(application, "max_storage", 0L));
        fileInfo.setModifyFlag((Integer) PrefsUtils.getDefaultValue(application, "activation", 0));
        fileInfo.setUpdateTime((Long) PrefsUtils.getDefaultValue(application, "used_stroge", 0L));
        fileInfo.setLocalPath((String) PrefsUtils.getDefaultValue(application, "nick_name", ""));
        fileInfo.setRemark((String) PrefsUtils.getDefaultValue(application, "country", ""));
        fileInfo.setNameKey((String) PrefsUtils.getDefaultValue(application, "lang", ""));
        fileInfo.setOpenedAt((String) PrefsUtils.getDefaultValue(application, "weibo", ""));
        fileInfo.setParentPath((String) PrefsUtils.getDefaultValue(application, "qq", ""));
        fileInfo.setCloudPath((String) PrefsUtils.getDefaultValue(application, "wechat", ""));
        fileInfo.setCoverUrl((String) PrefsUtils.getDefaultValue(application, "facebook", ""));
        fileInfo.setMimeType((String) PrefsUtils.getDefaultValue(application, "twitter", ""));
        fileInfo.setSecret((String) PrefsUtils.getDefaultValue(application, "region", ""));
        fileInfo.setExtra((String) PrefsUtils.getDefaultValue(application, "sex", ""));
        fileInfo.setToken((String) PrefsUtils.getDefaultValue(application, "birthday", ""));
        fileInfo.setTitle((String) PrefsUtils.getDefaultValue(application, "avatar_url", ""));
        fileInfo.setEtag((String) PrefsUtils.getDefaultValue(application, "avatar", ""));
        fileInfo.setTag((String) PrefsUtils.getDefaultValue(application, "second_mobile", ""));
        fileInfo.setCursor(StringEncoder.decode((String) PrefsUtils.getDefaultValue(application, "password", "")));
        fileInfo.setStatus((Integer) PrefsUtils.getDefaultValue(application, "user_had_pwd", 0));
        fileInfo.setCacheKey((String) PrefsUtils.getDefaultValue(application, "user_login_code", ""));
        return fileInfo;
    }

    /**
     * Partial update: applies user id, token, login code and workspace id to the session's
     * FileInfo and returns it, or returns null when userInfo is null.
     */
    public static FileInfo saveUserInfo(UserInfoData userInfo) {
        return applyUserInfo(userInfo, false);
    }

    public static FileInfo applyUserInfo(UserInfoData userInfo, boolean fullUpdate) {
        Application application = AppController.getApplication();
        if (userInfo == null) {
            return null;
        }
        FileInfo fileInfo = UserSession.getInstance().getUserInfo();
        // The top-level wsId wins; the nested wsIdData value is used only when the first is blank,
        // and when both are blank the current path stays.
        if (!TextUtil.isBlank(userInfo.wsId)) {
            fileInfo.setPath(userInfo.wsId);
        } else if (userInfo.wsIdData != null && !TextUtil.isBlank(userInfo.wsIdData.wsId)) {
            fileInfo.setPath(userInfo.wsIdData.wsId);
        }
        if (!fullUpdate) {
            // Set even when empty, so a partial response without a token overwrites the display
            // name with that empty value.
            fileInfo.setType(userInfo.userId);
            fileInfo.setDisplayName(userInfo.token);
            fileInfo.setCacheKey(userInfo.code);
            UserSession.getInstance().reloadUserInfoIfChanged(fileInfo.getDisplayName());
            if (!TextUtils.isEmpty(userInfo.token)) {
                HttpClientHolder.getInstance()
                    .updateConfig(fileInfo.getType(), fileInfo.getDisplayName());
            }
            return fileInfo;
        }
        // A userId of -1 or lower counts as absent, and the stored "user_id" preference is used
        // instead; only a present id is pushed to UserSession.setUserId.
        if (userInfo.userId > -1) {
            fileInfo.setType(userInfo.userId);
            UserSession.getInstance().setUserId(fileInfo.getType());
        } else {
            fileInfo.setType((Integer) PrefsUtils.getDefaultValue(application, "user_id", 0));
        }
        // The saved "token" preference fills in only when the response has no token and the
        // session has none either. For example, an empty response token, an empty display name and
        // a saved "abc" give a display name of "abc".
        if (!TextUtils.isEmpty(userInfo.token)) {
            fileInfo.setDisplayName(userInfo.token);
        } else {
            String savedToken =
                String.valueOf(PrefsUtils.getDefaultValue(application, "token", ""));
            if (TextUtils.isEmpty(fileInfo.getDisplayName())
                && !TextUtils.isEmpty(savedToken)) {
                fileInfo.setDisplayName(savedToken);
            }
        }
        UserSession.getInstance().reloadUserInfoIfChanged(fileInfo.getDisplayName());
        // Tested on the response token, not the display name, so a token restored from preferences
        // does not update the HTTP config here.
        if (!TextUtils.isEmpty(userInfo.token)) {
            HttpClientHolder.getInstance()
                .updateConfig(fileInfo.getType(), fileInfo.getDisplayName());
        }
        // The remaining fields are copied unconditionally, so null or zero values in the response
        // overwrite what the session held.
        fileInfo.setShareLink(userInfo.mobile);
        fileInfo.setPreviewUrl(userInfo.email);
        fileInfo.setDeleteFlag(userInfo.reg_time);
        fileInfo.setParentId(userInfo.user_name);
        fileInfo.setCreateTime(userInfo.max_storage);
        fileInfo.setModifyFlag(userInfo.activation);
        fileInfo.setUpdateTime(userInfo.used_storage);
        fileInfo.setLocalPath(userInfo.nickName);
        fileInfo.setNameKey(userInfo.lang);
        fileInfo.setRemark(userInfo.country);
        fileInfo.setSecret(userInfo.region);
        fileInfo.setExtra(userInfo.sex);
        fileInfo.setToken(userInfo.birthday);
        fileInfo.setOpenedAt(userInfo.weibo);
        fileInfo.setParentPath(userInfo.qq);
        fileInfo.setCloudPath(userInfo.weixin);
        fileInfo.setCoverUrl(userInfo.facebook);
        fileInfo.setMimeType(userInfo.twitter);
        fileInfo.setTag(userInfo.second_mobile);
        fileInfo.setStatus(userInfo.hasPwd);
        // Precedence: a remote avatar_url is kept and the local file path cleared; failing that,
        // Base64 data becomes a file; with neither, both are cleared.
        if (!TextUtils.isEmpty(userInfo.avatar_url)) {
            fileInfo.setTitle(userInfo.avatar_url);
            fileInfo.setEtag(null);
        } else if (!TextUtils.isEmpty(userInfo.avatar)) {
            // Avatar comes as Base64 data: store it as a local file
            String userDataDir = String.valueOf(FileUtils.getUserDataDir());
            // Built from the username copied above; userDataDir is concatenated as is, so without
            // a trailing separator the path falls outside the directory and isInsideDir rejects
            // it.
            String avatarPath =
                userDataDir + fileInfo.getParentId() + "/avatar.png";
            // A username such as "../other" can resolve outside the user data directory; in that
            // case no file is written and the etag is cleared.
            if (isInsideDir(userDataDir, avatarPath)) {
                fileInfo.setEtag(avatarPath);
                Bitmap bitmap = BitmapUtils.decodeBitmap(Base64.decode(userInfo.avatar, Base64.DEFAULT));
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(bitmap, avatarPath, 100);
                }
            } else {
                fileInfo.setEtag(null);
            }
            fileInfo.setTitle(null);
        } else {
            fileInfo.setEtag(null);
            fileInfo.setTitle(null);
        }
        // Skipped when no item DAO is available. A non-empty hash from the stored row is carried
        // over, so the insert does not lose it.
        if (DatabaseManager.getItemDao() != null) {
            FileInfo storedInfo = DatabaseManager.getItemDao().getItem(fileInfo.getType());
            String hash = storedInfo == null ? null : storedInfo.getHash();
            if (!TextUtils.isEmpty(hash)) {
                fileInfo.setHash(hash);
            }
            DatabaseManager.getItemDao().insertItem(fileInfo);
        }
        // saveUserToPrefs reads spid, profile and the usage counters from currentUser, so the copy
        // must come first; an exception from either call is printed and the later steps still run.
        try {
            currentUser = ObjectCloner.deepCopy(userInfo);
            saveUserToPrefs(AppController.getApplication(), fileInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserSession.getInstance().setUserInfo(fileInfo);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_user_info_change", FileInfo.class).post(fileInfo);
        // Mutates the caller's object so the JSON cached under "user_info" holds the effective
        // token, including one restored from preferences.
        userInfo.token = fileInfo.getDisplayName();
        PrefsUtils.putDefaultValue(application, "user_info", GsonUtils.toJson(userInfo));
        UserSession.getInstance().reportUserStats();
        return fileInfo;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first, and
     * appends a separator so "/data/users2/a" fails for base "/data/users". Example: base
     * "/data/users/" and path "/data/users/../x/avatar.png" resolve to "/data/x/avatar.png" and
     * return false. An IOException also returns false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes nothing when currentUser is null or no user is logged in; in the second case
     * currentUser is left as it was.
     */
    public static void saveUserToPrefs(Context context, FileInfo fileInfo) {
        if (currentUser == null) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        PrefsUtils.putDefaultValue(context, "user_id", fileInfo.getType());
        PrefsUtils.putDefaultValue(context, "ws_id", fileInfo.getPath());
        PrefsUtils.putDefaultValue(context, "token", fileInfo.getDisplayName());
        PrefsUtils.putDefaultValue(context, "mobile", fileInfo.getShareLink());
        PrefsUtils.putDefaultValue(context, "second_mobile", fileInfo.getTag());
        PrefsUtils.putDefaultValue(context, "email", fileInfo.getPreviewUrl());
        PrefsUtils.putDefaultValue(context, "reg_time", fileInfo.getDeleteFlag());
        PrefsUtils.putDefaultValue(context, "username", fileInfo.getParentId());
        // Storage totals are written only when positive, so a zero keeps the last stored value.
        if (fileInfo.getCreateTime()>0L) {
            PrefsUtils.putDefaultValue(context, "max_storage", fileInfo.getCreateTime());
        }
        PrefsUtils.putDefaultValue(context, "activation", fileInfo.getModifyFlag());
        if (fileInfo.getUpdateTime()>0L) {
            PrefsUtils.putDefaultValue(context, "used_stroge", fileInfo.getUpdateTime());
        }
        PrefsUtils.putDefaultValue(context, "nick_name", fileInfo.getLocalPath());
        PrefsUtils.putDefaultValue(context, "country", fileInfo.getRemark());
        PrefsUtils.putDefaultValue(context, "lang", fileInfo.getNameKey());
        PrefsUtils.putDefaultValue(context, "weibo", fileInfo.getOpenedAt());
        PrefsUtils.putDefaultValue(context, "qq", fileInfo.getParentPath());
        PrefsUtils.putDefaultValue(context, "wechat", fileInfo.getCloudPath());
        PrefsUtils.putDefaultValue(context, "facebook", fileInfo.getCoverUrl());
        PrefsUtils.putDefaultValue(context, "twitter", fileInfo.getMimeType());
        PrefsUtils.putDefaultValue(context, "region", fileInfo.getSecret());
        PrefsUtils.putDefaultValue(context, "sex", fileInfo.getExtra());
        PrefsUtils.putDefaultValue(context, "birthday", fileInfo.getToken());
        PrefsUtils.putDefaultValue(context, "avatar_url", fileInfo.getTitle());
        PrefsUtils.putDefaultValue(context, "avatar", fileInfo.getEtag());
        PrefsUtils.putDefaultValue(context, "user_had_pwd", fileInfo.getStatus());
        PrefsUtils.putDefaultValue(context, "user_login_code", fileInfo.getCacheKey());
        PrefsUtils.putDefaultValue(context, "user_spid", currentUser.spid ? 1 : 0);
        PrefsUtils.putDefaultValue(context, "user_intro", currentUser.profile);
        // Counters below zero are skipped and keep their previous preference value; zero itself is
        // written.
        if (currentUser.obj_used > -1) {
            PrefsUtils.putDefaultValue(context, "user_obj_used", currentUser.obj_used);
        }
        if (currentUser.obj_limit > -1) {
            PrefsUtils.putDefaultValue(context, "user_recycle_limit", currentUser.obj_limit);
        }
        if (currentUser.recycle_used > -1) {
            PrefsUtils.putDefaultValue(context, "user_recycle_used", currentUser.recycle_used);
        }
        if (currentUser.recycle_limit > -1) {
            PrefsUtils.putDefaultValue(context, "user_recycle_limit", currentUser.recycle_limit);
        }
        // Cleared so a later call without a fresh copy writes nothing.
        currentUser = null;
    }

}
