// Stand-in for Huawei HMS analytics' HiAnalyticsInstance (no served package; analytics service: records nothing).
package com.huawei.hms.analytics;

public class HiAnalyticsInstance {
}
