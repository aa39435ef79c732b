// Stand-in for Huawei HMS analytics' HiAnalyticsTools (no served package; analytics service: does nothing).
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    public static void enableLog() {
    }
}
