/*
 * Holds the signed-in user's session in one shared instance: a user record, a set of static flags
 * read by other code, and the login state listeners. parseUserInfo copies a server response into
 * that record and mirrors it into default preferences. It also saves the avatar, persists the
 * record through the item DAO and posts it on the user info bus. updateLoginState sets loginState,
 * stores or resets login data, marks sync and info stale, restarts remote services and then calls
 * each listener. Token lookups try HttpClientHolder's base url first and fall back to stored
 * values.
 */
package account.password.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.analytics3.AnalyticsReporter;
import app.checkin.ui.TaskManager;
import app.device.ui.DeviceViewModel;
import app.download.FileInfo;
import app.flutter.bridge.FlutterHelper;
import app.http.HttpClientHolder;
import app.json.JsonSerializer;
import app.livedata.LiveDataBus;
import app.login.session.UsageTracker;
import app.net.client.Analytics;
import app.notify2.NotifyDialog;
import app.file2.DatabaseManager;
import app.util.BitmapUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TokenUtils;
import app.view.GsonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserSession {

    /**
     * Created eagerly, so building it runs the userInfo initialiser;
     * AppController.getApplication() must already return the application when this class is first
     * touched.
     */
    public static final UserSession INSTANCE = new UserSession();
    /**
     * Both start true and are set true again by markSyncNeeded and markInfoStale on every
     * updateLoginState call; nothing in this class clears them.
     */
    public static boolean needSync = true;
    public static boolean needInfoRefresh = true;
    public static boolean initialized;
    public static boolean syncEnabled = true;
    public static boolean forceUpdate;
    public static boolean versionUpgraded;
    public static boolean upgradedFromOlder;
    public static boolean firstInstall;
    public static boolean debugMode;
    public static boolean pendingLogout;
    public static boolean autoLoginEnabled = true;
    public static boolean tipEnabled = true;
    public static boolean loggedOut;
    public static boolean pendingFlag;
    /**
     * 1 means logged in, as isLoggedIn checks; 0 means logged out. updateLoginState runs its login
     * branch only for 1 and its logout branch only for 0.
     */
    public static int loginState;
    public static String email;
    /**
     * The user record: getUserId reads the id from its type field, and parseUserInfo keeps the
     * token in its displayName field.
     */
    public FileInfo userInfo = UserInfoStore.readUserFromPrefs(AppController.getApplication());

    /**
     * Told of every login state change, after updateLoginState has set the new state.
     */
    public interface LoginStateListener {
        void onLoginStateChanged(boolean loggedIn);
    }

    /**
     * A copy-on-write list lets a listener register or unregister from inside onLoginStateChanged
     * without breaking the notify loop in updateLoginState, which walks the snapshot taken when
     * iteration began.
     */
    public final List<LoginStateListener> listeners = new CopyOnWriteArrayList<>();

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public void registerListener(LoginStateListener listener) {
        // The contains check keeps a listener from being added twice, so each listener is called
        // once per state change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(LoginStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each preference is read with a default: empty string for dates, false for use_fuser and 0
     * for subscription. An account with nothing stored yields empty strings, false and 0 rather
     * than missing keys.
     */
    public static Map<String, Object> getMemberInfoMap() {
        Map<String, Object> memberInfoMap = new HashMap();
        String memberExpLinux = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_linux", "");
        String memberExpMac = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_mac", "");
        String memberExpWin = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_win", "");
        String memberExpMobile = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_mobile", "");
        String memberExpOnline = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_online", "");
        String memberExpAny = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_any", "");
        String memberExpNowDate = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_exp_now_date", "");
        boolean useFuser = (boolean) PrefsUtils.getDefaultValue(AppController.getApplication(), "use_fuser", false);
        int subscription = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
        memberInfoMap.put("mobile_exp", memberExpMobile);
        memberInfoMap.put("online_exp", memberExpOnline);
        memberInfoMap.put("linux_exp", memberExpLinux);
        memberInfoMap.put("mac_exp", memberExpMac);
        memberInfoMap.put("win_exp", memberExpWin);
        memberInfoMap.put("fuser", useFuser);
        memberInfoMap.put("member", subscription);
        memberInfoMap.put("now", memberExpNowDate);
        memberInfoMap.put("exp", memberExpAny);
        // The + "" turns the int id and the token into strings for the map.
        memberInfoMap.put("user_id", UserSession.getInstance().getUserId() + "");
        memberInfoMap.put("token", UserSession.getInstance().getToken() + "");
        memberInfoMap.put("user_name", (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "username", ""));
        return memberInfoMap;
    }

    /**
     * Returns null when jsonObject or its data object is missing; otherwise updates the session's
     * existing record in place, so any field whose key is absent from data keeps its earlier
     * value.
     */
    public static FileInfo parseUserInfo(Context context, JSONObject jsonObject) {
        if (jsonObject == null) return null;

        JSONObject data = jsonObject.getJSONObject("data");
        if (data == null) return null;

        // This is the same object the session holds, so edits below are visible through
        // getUserInfo before setUserInfo runs at the end.
        FileInfo userJson = UserSession.getInstance().getUserInfo();
        if (userJson == null) userJson = new FileInfo();

        String avatarBase64 = "";
        if (data.containsKey("user_id")) {
            String userIdStr = String.valueOf(data.get("user_id"));
            // A non-numeric user_id leaves the id unchanged; only a missing key falls back to the
            // stored user_id preference.
            if (TextUtil.isNumeric(userIdStr)) {
                userJson.setType(Integer.parseInt(userIdStr));
                UserSession.getInstance().setUserId(userJson.getType());
            }
        } else {
            int id = (int) PrefsUtils.getDefaultValue(context, "user_id", 0);
            userJson.setType(id);
        }
        if (data.containsKey("ws_id")) {
            String wsIdStr = String.valueOf(data.get("ws_id"));
            if (!TextUtil.isBlank(wsIdStr))
                userJson.setPath(wsIdStr);
        }
        // The token is taken from the response if present, otherwise from the token preference, so
        // the record always carries one for the checks below.
        if (data.containsKey("token")) {
            userJson.setDisplayName(String.valueOf(data.get("token")));
        } else {
            userJson.setDisplayName(String.valueOf(PrefsUtils.getDefaultValue(context, "token", "")));
        }

        // Compares the token with HttpClientHolder's base url and sends reloadUserInfo when they
        // differ; it is called again after the record is stored, so the message can go out twice.
        UserSession.getInstance().reloadUserInfoIfChanged(userJson.getDisplayName());
        if (data.containsKey("mobile")) {
            userJson.setShareLink(String.valueOf(data.get("mobile")));
        }
        if (data.containsKey("email")) {
            userJson.setPreviewUrl(String.valueOf(data.get("email")));
        }
        if (data.containsKey("avatar")) {
            avatarBase64 = String.valueOf(data.get("avatar"));
        }
        if (data.containsKey("avatar_url")) {
            userJson.setTitle(String.valueOf(data.get("avatar_url")));
        }
        if (data.containsKey("reg_time")) {
            String regTimeStr = String.valueOf(data.get("reg_time"));
            if (TextUtil.isNumeric(regTimeStr))
                userJson.setDeleteFlag(Integer.parseInt(regTimeStr));
        }
        if (data.containsKey("user_name")) {
            userJson.setParentId(String.valueOf(data.get("user_name")));
        }
        if (data.containsKey("max_storage")) {
            userJson.setCreateTime(data.getLongValue("max_storage"));
        }
        if (data.containsKey("activation")) {
            String activationStr = String.valueOf(data.get("activation"));
            if (TextUtil.isNumeric(activationStr))
                userJson.setModifyFlag(Integer.parseInt(activationStr));
        }
        if (data.containsKey("used_storage")) {
            userJson.setUpdateTime(data.getLongValue("used_storage"));
        }
        if (data.containsKey("nick_name")) {
            userJson.setLocalPath(String.valueOf(data.get("nick_name")));
        }

        if (data.containsKey("lang")) {
            userJson.setNameKey(String.valueOf(data.get("lang")));
        }
        if (data.containsKey("country")) {
            userJson.setRemark(String.valueOf(data.get("country")));
        }
        if (data.containsKey("region")) {
            userJson.setSecret(String.valueOf(data.get("region")));
        }
        if (data.containsKey("sex")) {
            userJson.setExtra(String.valueOf(data.get("sex")));
        }
        if (data.containsKey("birthday")) {
            userJson.setToken(String.valueOf(data.get("birthday")));
        }
        if (data.containsKey("weibo")) {
            userJson.setOpenedAt(String.valueOf(data.get("weibo")));
        }
        if (data.containsKey("qq")) {
            userJson.setParentPath(String.valueOf(data.get("qq")));
        }
        if (data.containsKey("weixin")) {
            userJson.setCloudPath(String.valueOf(data.get("weixin")));
        }
        if (data.containsKey("facebook")) {
            userJson.setCoverUrl(String.valueOf(data.get("facebook")));
        }
        if (data.containsKey("twitter")) {
            userJson.setMimeType(String.valueOf(data.get("twitter")));
        }
        // These two values go straight to preferences, but ws_id is written again at the mirroring
        // step with the record's path. For example, a top-level ws_id of "a" and a ws_info ws_id
        // of "b" leave "a" stored.
        if (data.containsKey("ws_info")) {
            JSONObject wsInfo = data.getJSONObject("ws_info");
            String refreshToken = wsInfo.getString("refresh_token");
            String wsId = wsInfo.getString("ws_id");
            PrefsUtils.putDefaultValue(context, "refresh_token", refreshToken);
            PrefsUtils.putDefaultValue(context, "ws_id", wsId);
        }

        // Defaults used when a key is missing; the counters are written to preferences only when
        // their key was present.
        boolean spid = false;
        if (data.containsKey("spid")) {
            spid = data.getBoolean("spid");
        }
        int obj_used = 0;
        if (data.containsKey("obj_used")) {
            obj_used = data.getInteger("obj_used");
        }
        int recycle_used = 0;
        if (data.containsKey("recycle_used")) {
            recycle_used = data.getInteger("recycle_used");
        }
        int obj_limit = 0;
        if (data.containsKey("obj_limit")) {
            obj_limit = data.getInteger("obj_limit");
        }
        int recycle_limit = 0;
        if (data.containsKey("recycle_limit")) {
            recycle_limit = data.getInteger("recycle_limit");
        }
        // Unlike the counters, profile is always written to user_intro, so a response without
        // profile stores an empty string there.
        String profile = "";
        if (data.containsKey("profile")) {
            profile = data.getString("profile");
        }
        if (data.containsKey("hasPwd")) {
            // hasPwd is parsed with parseIntSafe before storing.
            PrefsUtils.putDefaultValue(context, "user_has_pwd", TextUtil.parseIntSafe(String.valueOf(data.get("hasPwd"))));
            if (data.containsKey("code")) {
                String.valueOf(data.get("code"));
            }
        }

        // Mirrors the record into default preferences; a null email is stored as an empty string.
        PrefsUtils.putDefaultValue(context, "user_id", userJson.getType());
        PrefsUtils.putDefaultValue(context, "ws_id", userJson.getPath());
        PrefsUtils.putDefaultValue(context, "mobile", userJson.getShareLink());
        PrefsUtils.putDefaultValue(context, "email", userJson.getPreviewUrl() == null ? "" : userJson.getPreviewUrl());
        PrefsUtils.putDefaultValue(context, "avatar_url", userJson.getTitle());
        PrefsUtils.putDefaultValue(context, "reg_time", userJson.getDeleteFlag());
        PrefsUtils.putDefaultValue(context, "username", userJson.getParentId());
        if (data.containsKey("max_storage")) {
            PrefsUtils.putDefaultValue(context, "max_storage", userJson.getCreateTime());
        }
        PrefsUtils.putDefaultValue(context, "activation", userJson.getModifyFlag());
        PrefsUtils.putDefaultValue(context, "user_id", userJson.getType());
        if (data.containsKey("used_storage")) {
            PrefsUtils.putDefaultValue(context, "used_stroge", userJson.getUpdateTime());
        }
        PrefsUtils.putDefaultValue(context, "nick_name", userJson.getLocalPath());
        PrefsUtils.putDefaultValue(context, "country", userJson.getRemark());
        PrefsUtils.putDefaultValue(context, "lang", userJson.getNameKey());
        PrefsUtils.putDefaultValue(context, "weibo", userJson.getOpenedAt());
        PrefsUtils.putDefaultValue(context, "qq", userJson.getParentPath());
        PrefsUtils.putDefaultValue(context, "wechat", userJson.getCloudPath());
        PrefsUtils.putDefaultValue(context, "facebook", userJson.getCoverUrl());
        PrefsUtils.putDefaultValue(context, "twitter", userJson.getMimeType());
        PrefsUtils.putDefaultValue(context, "user_intro", profile);
        if (data.containsKey("spid")) {
            PrefsUtils.putDefaultValue(context, "user_spid", spid ? 1 : 0);
        }
        if (data.containsKey("obj_used")) {
            PrefsUtils.putDefaultValue(context, "user_obj_used", obj_used);
        }
        if (data.containsKey("recycle_used")) {
            PrefsUtils.putDefaultValue(context, "user_recycle_used", recycle_used);
        }
        if (data.containsKey("obj_limit")) {
            PrefsUtils.putDefaultValue(context, "user_recycle_limit", obj_limit);
        }
        if (data.containsKey("recycle_limit")) {
            PrefsUtils.putDefaultValue(context, "user_recycle_limit", recycle_limit);
        }
        if (!TextUtils.isEmpty(userJson.getRemark())) {
            PrefsUtils.putDefaultValue(context, "country", userJson.getRemark());
        } else {
            userJson.setRemark(String.valueOf(PrefsUtils.getDefaultValue(context, "country", "")));
        }
        // For region, sex and birthday, a non-empty value is saved, while an empty one is filled
        // back from the stored preference, so a response sending "" for region keeps the region
        // already saved.
        if (!TextUtils.isEmpty(userJson.getSecret())) {
            PrefsUtils.putDefaultValue(context, "region", userJson.getSecret());
        } else {
            userJson.setSecret(String.valueOf(PrefsUtils.getDefaultValue(context, "region", "")));
        }
        if (!TextUtils.isEmpty(userJson.getExtra())) {
            PrefsUtils.putDefaultValue(context, "sex", userJson.getExtra());
        } else {
            userJson.setExtra(String.valueOf(PrefsUtils.getDefaultValue(context, "sex", "")));
        }
        if (!TextUtils.isEmpty(userJson.getToken())) {
            PrefsUtils.putDefaultValue(context, "birthday", userJson.getToken());
        } else {
            userJson.setToken(String.valueOf(PrefsUtils.getDefaultValue(context, "birthday", "")));
        }
        String lastSyncTime = null;
        // The hash is copied from the DAO item stored for this user id, and only a non-empty value
        // replaces the record's hash; with no DAO or no item the hash stays as it was.
        if (DatabaseManager.getItemDao() != null) {
            FileInfo data1 = DatabaseManager.getItemDao().getItem(userJson.getType());
            if (data1 != null) {
                lastSyncTime = data1.getHash();
            }
        }
        if (!TextUtils.isEmpty(lastSyncTime)) {
            userJson.setHash(lastSyncTime);
        }

        // The avatar path is looked up only when the application reports a non-empty username.
        String username = AppController.getApplication().getUsername();
        String avatarPath = "";
        if (!username.isEmpty()) {
            avatarPath = AppController.getApplication().getAvatarPath();
        }
        // With no avatar data in the response, the local avatar file is deleted and the avatar
        // preference points at avatar_url instead.
        if (TextUtils.isEmpty(avatarBase64)) {
            FileUtils.deleteFile(new File(avatarPath));
            PrefsUtils.putDefaultValue(context, "avatar", userJson.getTitle());
        } else {
            if (!username.isEmpty()) {
                // Base64 avatar data is decoded to a bitmap and saved at quality 100; if decoding
                // yields null, neither the file nor the preference changes.
                Bitmap bitmap = BitmapUtils.decodeBitmap(Base64.decode(avatarBase64, Base64.DEFAULT));
                if (bitmap != null)
                {
                    BitmapUtils.saveBitmap(bitmap, avatarPath, 100);
                    PrefsUtils.putDefaultValue(context, "avatar", avatarPath);
                }
            }
        }

        // Persists the record through the DAO before observers of the user info bus receive it.
        UserSession.getInstance().setUserInfo(userJson);

        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_user_info_change", FileInfo.class)
                .post(userJson);

        UserSession.getInstance().reloadUserInfoIfChanged(userJson.getDisplayName());

        // The token is put back into data before data is saved as user_info, so the stored JSON
        // holds a token even when the response lacked one. reportUserStats reads that preference
        // next, so this order matters.
        data.put("token", userJson.getDisplayName());
        PrefsUtils.putDefaultValue(context, "user_info", data.toJSONString());

        UserSession.getInstance().reportUserStats();
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            FlutterHelper.sendMessage("setLanguage");
        }
        return userJson;
    }

    /**
     * Reads and writes the type field of the shared record.
     */
    public int getUserId() {
        return userInfo.getType();
    }

    public void setUserId(int userId) {
        this.userInfo.setType(userId);
    }

    public FileInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Replaces the reference first; when the item DAO is not ready, the new record lives only in
     * memory.
     */
    public void setUserInfo(FileInfo userInfo) {
        this.userInfo = userInfo;
        if (DatabaseManager.getItemDao() == null) {
            return;
        }
        DatabaseManager.getItemDao().insertItem(userInfo);
    }

    /**
     * Stores extra as the item path for the current user id, and returns early when the map file
     * DAO is null.
     */
    public void saveUserExtra(String extra) {
        if (DatabaseManager.getMapFileDao() == null) {
            return;
        }
        DatabaseManager.getItemDao().setItemPath(userInfo.getType(), extra);
    }

    public String getEmail() {
        return email;
    }

    /**
     * The email is held in a static field.
     */
    public void setEmail(String email) {
        UserSession.email = email;
    }

    public String getAvatarUrl() {
        return (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "avatar_url", "");
    }

    /**
     * Checks run in order: the stored username as email (1), as phone (2), then by prefix. For
     * example, "wx12" gives 4 and "tom" gives 6, since any name starting with "t" matches that
     * test. With no match, a valid stored email gives 1 and anything else 0.
     */
    public int getAccountType() {
        int accountType;
        String username = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "username", "");
        if (TextUtil.isValidEmail(username)) {
            accountType = 1;
        } else if (TextUtil.isValidPhone(username)) {
            accountType = 2;
        } else if (username.startsWith("qq")) {
            accountType = 3;
        } else if (username.startsWith("wx")) {
            accountType = 4;
        } else if (username.startsWith("wb")) {
            accountType = 5;
        } else if (username.startsWith("t")) {
            accountType = 6;
        } else if (username.startsWith("fb")) {
            accountType = 7;
        } else if (username.startsWith("gg")) {
            accountType = 8;
        } else {
            if (TextUtil.isValidEmail((String) PrefsUtils.getDefaultValue(AppController.getApplication(), "email", ""))) {
                accountType = 1;
            } else {
                accountType = 0;
            }
        }
        return accountType;
    }

    /**
     * Returns the phone number from shareLink, which parseUserInfo fills from mobile, else from
     * tag. It returns an empty string when neither passes isValidPhone.
     */
    public String getDisplayName() {
        String displayName = "";
        if (TextUtil.isValidPhone(userInfo.getShareLink())) {
            displayName = userInfo.getShareLink();
        } else if (TextUtil.isValidPhone(userInfo.getTag())) {
            displayName = userInfo.getTag();
        }
        return displayName;
    }

    public String getNickName() {
        return (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", "");
    }

    public int getUserSpid() {
        return (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_spid", 0);
    }

    /**
     * Tries HttpClientHolder's base url, then the record's displayName, then the token preference,
     * taking the first that is not empty.
     */
    public String getToken() {
        String token = HttpClientHolder.getInstance().getBaseUrl();
        if (TextUtils.isEmpty(token)) {
            token = userInfo.getDisplayName();
        }
        if (TextUtils.isEmpty(token)) {
            token = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "token", "");
        }
        return token;
    }

    public String getWorkspaceId() {
        return userInfo.getPath();
    }

    public void markInfoStale() {
        needInfoRefresh = true;
    }

    public void markSyncNeeded() {
        needSync = true;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    /**
     * Acts only once until loggedOut is cleared, which updateLoginState does for state 1. It sets
     * loginState directly and does not call the listeners.
     */
    public void logout() {
        if (!loggedOut) {
            loggedOut = true;
            loginState = 0;
            PrefsUtils.putDefaultValue(AppController.getApplication(), "token", "");
            HttpClientHolder.getInstance().updateConfig(0, "");
        }
    }

    /**
     * Skips the in-memory record and checks only the base url or the stored token preference.
     */
    public boolean hasValidToken() {
        String token = HttpClientHolder.getInstance().getBaseUrl();
        if (TextUtils.isEmpty(token)) {
            token = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "token", "");
        }
        return !TokenUtils.isTokenExpired(token);
    }

    /**
     * The date is formatted as yyyy-MM-dd in the default locale and time zone and stored as the
     * item name for the current user id.
     */
    public void recordDailyLogin() {
        if (DatabaseManager.getItemDao() == null) {
            return;
        }
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        DatabaseManager.getItemDao().setItemName(userInfo.getType(), date);
    }

    /**
     * Returns false when not logged in, when the DAO is missing or when no item exists for the
     * user. Otherwise it compares today's yyyy-MM-dd string with the stored item's hash.
     */
    public boolean hasLoggedInToday() {
        if (!isLoggedIn() || DatabaseManager.getItemDao() == null) return false;
        FileInfo data = DatabaseManager.getItemDao().getItem(userInfo.getType());
        if (data != null) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            return date.equals(data.getHash());
        }
        return false;
    }

    public boolean isLoggedIn() {
        return loginState == 1;
    }

    /**
     * Acts only after a logout, returning false otherwise. remember_pw is read before it is reset
     * to 0 below, so the password is kept only when remember was set above 0.
     */
    public boolean clearCredentials(Context context) {
        if (loggedOut) {
            if ((int) PrefsUtils.getDefaultValue(AppController.getApplication(), "remember_pw", 0) <= 0) {
                PrefsUtils.putDefaultValue(context, "password", "");
            }
            PrefsUtils.putDefaultValue(context, "token", "");
            PrefsUtils.putDefaultValue(context, "remember_pw", 0);
            PrefsUtils.putDefaultValue(context, "user_has_pwd", 0);

            // updateLoginState with state 0 also clears the id, hash and login time and notifies
            // the listeners.
            this.updateLoginState(context, 0, 0);
            userInfo.setType(0);
            return true;
        }
        return false;
    }

    /**
     * When TokenUtils reports the token expired with the 25-day argument, the state becomes 0.
     * Otherwise it becomes 1 only if the device flag or the record's sync-needed flag is set,
     * restoring last_login_type; in any other case it is 0.
     */
    public void tryAutoLogin(Context context) {
        String token = HttpClientHolder.getInstance().getBaseUrl();
        if (TextUtils.isEmpty(token)) {
            token = (String) PrefsUtils.getDefaultValue(context, "token", "");
        }
        if (TokenUtils.isTokenExpiredAfterDays(token, 25)) {
            updateLoginState(context, 0, 0);
        } else if (DeviceState.getInstance().isMindMasterGFlag() || userInfo.isSyncNeeded())
        {
            updateLoginState(context, 1, (int) PrefsUtils.getDefaultValue(context, "last_login_type", 0));
            reportUserStats();
        } else {
            updateLoginState(context, 0, 0);
        }
    }

    public void reloadUserInfoIfChanged(String newBaseUrl) {
        String currentToken = HttpClientHolder.getInstance().getBaseUrl();
        boolean tokenChanged = !Objects.equals(newBaseUrl, currentToken);
        if (tokenChanged) {
            FlutterHelper.sendMessage("reloadUserInfo");
        }
    }

    /**
     * Does nothing when no user_info JSON is stored. Otherwise it sends that JSON URL-encoded as
     * the EDCurrent cookie and adds a custom query parameter holding the id and token.
     */
    public void reportUserStats() {
        String userInfo = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_info", "");
        if (!TextUtil.isBlank(userInfo)) {
            Analytics.addCookie("EDCurrent", Uri.encode(userInfo));
            Map<String, Object> ed_custom_map = new HashMap<>();
            ed_custom_map.put("id", getUserId() + "");
            ed_custom_map.put("token", getToken());
            Analytics.addQueryParam("custom", JsonSerializer.serialize(GsonUtils.toJson(ed_custom_map)));
        }
    }

    /**
     * Examples: a stored version of 0 with 60 installed gives version_tip 1, no intro flags,
     * tip_show_insert_new_function set, first_install 1 and firstInstall true. A stored 50 with 60
     * installed gives upgradedFromOlder true, version_tip 0 and the three intro flags. A stored 60
     * with 60 installed only rewrites first_install as 0 and version.
     */
    public void checkVersionUpgrade(Context context) {
        int newAppVersionCode = ScreenUtils.getVersionCode(context);
        int oldAppVersionCode = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "version", 0);
        if (oldAppVersionCode < newAppVersionCode)   //升级程序
        {
            UsageTracker.getInstance().saveLastLaunchTime(context, 0L);
            upgradedFromOlder = oldAppVersionCode != 0;
            versionUpgraded = true;
            // A stored version of 0 means a fresh install, so version_tip is 1 only then.
            PrefsUtils.putDefaultValue(context, "version_tip", oldAppVersionCode != 0 ? 0 : 1);

            if (oldAppVersionCode != 0) {
                PrefsUtils.putDefaultValue(context, "is_show_intro_create", 1);
                PrefsUtils.putDefaultValue(context, "is_show_intro_edit", 1);
                PrefsUtils.putDefaultValue(context, "is_update_app", 1);
            }
            // Also true for a fresh install, since 0 is at most 55.
            if (oldAppVersionCode <= 55) {
                PrefsUtils.putDefaultValue(context, "tip_show_insert_new_function", true);
            }
            NotifyDialog.setFileNotifyState(context, false);
        }
        // Written on every call, not only on upgrade, and the new version is saved afterwards, so
        // a later launch compares against it.
        PrefsUtils.putDefaultValue(context, "first_install", oldAppVersionCode == 0 ? 1 : 0);
        PrefsUtils.putDefaultValue(context, "version", newAppVersionCode);
        if (oldAppVersionCode == 0) {
            firstInstall = true;
        }
    }

    /**
     * Sets the static loginState first, so every later step and each listener see the new value.
     */
    public void updateLoginState(Context context, int loginState, int loginType) {
        UserSession.loginState = loginState;
        AppController.getApplication().getAppViewModel().loginState.setValue(loginState == 1);
        if (UserSession.loginState == 1) {
            PrefsUtils.putDefaultValue(context, "last_login_type", loginType);
            PrefsUtils.putDefaultValue(AppController.getApplication(), "last_login_time", System.currentTimeMillis());
            LiveDataBus.getInstance().getChannel("bus_key_invalidate_tpns_token").post(true);
            // On login the current record is saved to preferences through UserInfoStore.
            UserInfoStore.saveUserToPrefs(context, getUserInfo());
        } else if (UserSession.loginState == 0)  //退出登录
        {
            // On logout the id and hash are cleared, the last login time and subscription are
            // reset, pending analytics events are flushed and task states are reset.
            userInfo.setType(0);
            userInfo.setHash(null);
            PrefsUtils.putDefaultValue(context, "last_login_time", 0L);
            PrefsUtils.putDefaultValue(AppController.getApplication(), "subscription", 0);
            AnalyticsReporter.flushEvents();
            TaskManager.getInstance().resetStates();
        }
        // Any positive state counts as logged in for the HTTP client, while loggedOut is false
        // only for exactly 1.
        HttpClientHolder.getInstance().setLoggedIn(UserSession.loginState > 0);
        loggedOut = UserSession.loginState != 1;

        this.markSyncNeeded();
        this.markInfoStale();
        DeviceViewModel.sAddPending = true;
        // The cache directory is created only after a login.
        if (UserSession.loginState == 1) {
            File cacheDir = new File(FileUtils.getCacheDir());
            FileUtils.createDirectory(cacheDir);
        }
        // Remote services are set up again after the state is settled, and the listeners run last
        // so they observe the final state.
        AppController.initRemoteServices();
        for (LoginStateListener listener : listeners) {
            listener.onLoginStateChanged(UserSession.loginState == 1);
        }
    }

    public void onBackgroundChanged(boolean isBackground) {
    }

    /**
     * Set when a payment has gone through (the WeChat result), read and cleared by the pay
     * screens on resume.
     */
    public static boolean paySuccess;
    /**
     * Where the purchase started: 2 for a plan with a description, 0 otherwise; the pay screen
     * sets it back to 1 after a paid order.
     */
    public static int paySource;
    /**
     * Id of the last order created, kept for the pay result that follows.
     */
    public String orderId;

    /**
     * Stores the id as given; null clears it.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
