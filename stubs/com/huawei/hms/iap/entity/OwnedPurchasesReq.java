// Stand-in for Huawei's com.huawei.hms.iap.entity.OwnedPurchasesReq (HMS in-app purchases, not served).
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
