// Stand-in for Huawei's com.huawei.hms.iap.entity.InAppPurchaseData (HMS in-app purchases, not served):
// reads the fields the app uses from the purchase JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    public interface PurchaseState {
        int PURCHASED = 0;
    }

    private final int purchaseState;
    private final String productId;
    private final int kind;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        purchaseState = o.optInt("purchaseState", -1);
        productId = o.optString("productId", "");
        kind = o.optInt("kind", 0);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getProductId() {
        return productId;
    }

    public int getKind() {
        return kind;
    }
}
