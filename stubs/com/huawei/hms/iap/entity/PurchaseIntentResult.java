// Stand-in for Huawei's com.huawei.hms.iap.entity.PurchaseIntentResult (HMS in-app purchases, not served).
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status = new Status();

    public Status getStatus() {
        return status;
    }
}
