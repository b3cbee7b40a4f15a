package app.util;

/**
 * 日志工具类，目前各方法均不输出日志
 */
public class AppLogger {
  // 是否启用日志
  public static boolean enabled = true;
  
  /**
   * @param message 日志消息
   */
  public static void logDebug(String message) {
    if (enabled) {
    }
  }
  
  /**
   * @param tag 标签
   * @param message 日志消息
   */
  public static void logInfo(String tag, String message) {
    if (enabled) {
    }
  }
  
  /**
   * @param tag 标签
   * @param message 日志消息
   */
  public static void debug(String tag, String message) {
    if (enabled) {
    }
  }
  
  /**
   * @param message 日志消息
   */
  public static void logWarn(String message) {
    if (enabled) {
    }
  }
  
  /**
   * @param tag 标签
   * @param message 日志消息
   */
  public static void logError(String tag, String message) {
    if (enabled) {
    }
  }
  
  /**
   * 拼接调用者方法名和日志消息
   * @param message 日志消息
   */
  public static void logCaller(String message) {
    if (enabled) {
      // Index 3 depends on how many runtime frames precede logCaller. Calling it through another
      // wrapper method shifts which method is named.
      String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
      String log = methodName + " " + message;
    }
  }
}
