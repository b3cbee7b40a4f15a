/*
 * Wipes the signed-in user's local files and the app cache, resets stored account preferences to
 * empty defaults, and logs out by combining those resets with a login-state change and a bus
 * notification. All state lives on disk and in the shared preference store; the class keeps no
 * fields of its own. getCacheSize measures the same two directories that clearAllCache empties, so
 * a size shown before clearing matches what clearing targets.
 */
package app.account;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.executor.ThreadPools;
import app.livedata.LiveDataBus;
import app.util.FileLogger;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;

import java.io.File;

/**
 * 用户数据管理器 - 处理用户数据清理和偏好设置重置
 */
public class UserDataManager {
    /**
     * 清理应用缓存
     */
    public static void clearAllCache() {
        // 清理当前用户的文档目录
        File docsDir = new File(FileUtils.getUserDir(AppController.getApplication().getUsername()));
        // The directory is resolved from the current username at call time, so only the signed-in
        // user's documents are cleared, not other accounts' directories.
        FileUtils.clearDirectory(docsDir);
        FileUtils.clearDirectory(new File(FileUtils.getCacheDirPath()));
        // The cache path is ensured right after clearing so later writers find the directory
        // present, whatever clearDirectory left behind.
        FileUtils.ensureDirectory(FileUtils.getCacheDirPath());
        AppController.getApplication().clearListeners();
        // 在后台线程清理图片缓存
        ThreadPools.submit(() -> {
            // Runs on a pool thread after clearAllCache has returned, so callers cannot assume the
            // in-memory image cache is empty, or the log written, when the call returns.
            ImageLoader.trimMemory(AppController.getApplication());
            ImageLoader.clearMemory(AppController.getApplication());
            FileLogger.logClearCache();
        });
    }

    /**
     * 重置用户偏好设置
     */
    public static void resetUserPreferences() {
        // 重置用户相关配置
        PrefsUtils.putDefaultValue(AppController.getApplication(), "user_obj_used", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "user_recycle_limit", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "user_recycle_used", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "user_recycle_limit", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "use_fuser", false);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "max_storage", 0L);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "used_stroge", 0L);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "avatar_url", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "avatar", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "nick_name", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "user_spid", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "activation", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "subscription", 0);
        PrefsUtils.putDefaultValue(AppController.getApplication(), "mobile", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "second_mobile", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "qq", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "wechat", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "weibo", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "facebook", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "twitter", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "google", "");
        PrefsUtils.putDefaultValue(AppController.getApplication(), "token", "");
    }

    /**
     * 获取缓存大小
     */
    public static long getCacheSize() {
        File docsDir = new File(FileUtils.getUserDir(AppController.getApplication().getUsername()));
        long docsSize = FileUtils.getDirectorySize(docsDir);
        File cacheDir = new File(FileUtils.getCacheDirPath());
        long cacheSize = FileUtils.getDirectorySize(cacheDir);
        return docsSize + cacheSize;
    }

    /**
     * 清除用户数据
     */
    public static void logout(boolean clearPassword) {
        // 检查是否需要清除密码
        int isRemember = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "remember_pw", 0);
        // The password is wiped when the caller asks for it or when remember_pw is 0 or less;
        // logout(false) with remember_pw 1 keeps the saved password while the flag itself is still
        // cleared below.
        if (clearPassword || isRemember <= 0) {
            // 清除密码
            PrefsUtils.putDefaultValue(AppController.getApplication(), "password", "");
        }
        // 无论remember_pw是什么都会重置为0
        PrefsUtils.putDefaultValue(AppController.getApplication(), "remember_pw", 0);
        // Preferences are reset and the session marked logged out before the invalidation is
        // posted, so anything reacting to the post reads already-cleared values.
        resetUserPreferences();
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 0,0);
        // 通知登录状态失效
        LiveDataBus.getInstance().getChannel("bus_key_invalidate_login").post(true);
    }
}
