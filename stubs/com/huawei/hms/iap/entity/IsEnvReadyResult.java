// Stand-in for Huawei's com.huawei.hms.iap.entity.IsEnvReadyResult (HMS in-app purchases, not served).
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
