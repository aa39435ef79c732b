// Stand-in for Huawei's com.huawei.hms.iap.entity.ProductInfo (HMS in-app purchases, not served).
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private String price = "";
    private long microsPrice;
    private long originalMicroPrice;

    public String getPrice() {
        return price;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public long getOriginalMicroPrice() {
        return originalMicroPrice;
    }
}
