// Stand-in for Huawei HMS analytics (not served here): reports nothing.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    public static void enableLog() {
    }
}
