// Stand-in for Huawei's com.huawei.hms.iap.entity.PurchaseResultInfo (HMS in-app purchases, not served).
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;

    public PurchaseResultInfo(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    /**
     * Fixed empty in this stub, whereas HMS returns the purchase JSON.
     */
    public String getInAppPurchaseData() {
        return "";
    }

    public String getInAppDataSignature() {
        return "";
    }
}
