package app.net;

/**
 * 网络环境常量
 */
public final class AppConstants {

    // ==========================================
    // 网络配置 (Network Configuration)
    // ==========================================
    //0正式  1测试
    public static final Integer defaultEnv = 0;

}
