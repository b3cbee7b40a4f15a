// Stand-in for Huawei HMS analytics (not served here): reports nothing.
package com.huawei.hms.analytics;

import com.huawei.hms.analytics.type.ReportPolicy;

import java.util.Set;

public class HiAnalyticsInstance {
    public void setReportPolicies(Set<ReportPolicy> policies) {
    }
}
