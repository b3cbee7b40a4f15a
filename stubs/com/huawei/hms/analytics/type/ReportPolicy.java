// Stand-in for Huawei HMS analytics (not served here): reports nothing.
package com.huawei.hms.analytics.type;

public enum ReportPolicy {
    ON_APP_LAUNCH_POLICY,
    ON_MOVE_BACKGROUND_POLICY
}
