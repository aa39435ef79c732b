// Stand-in for Huawei's com.huawei.hms.iap.entity.OwnedPurchasesResult (HMS in-app purchases, not served).
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class OwnedPurchasesResult {
    /**
     * Always empty in this stub, whereas the HMS result lists the user's owned purchases.
     */
    private final List<String> inAppPurchaseDataList = new ArrayList<>();
    private final List<String> inAppSignature = new ArrayList<>();

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
