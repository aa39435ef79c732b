// Stand-in for Huawei's com.huawei.hms.iap.entity.ProductInfoResult (HMS in-app purchases, not served).
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoResult {
    private final List<ProductInfo> productInfoList = new ArrayList<>();

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}
