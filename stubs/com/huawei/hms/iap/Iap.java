// Stand-in for Huawei's com.huawei.hms.iap.Iap (HMS in-app purchases, not served): hands out the stand-in client.
package com.huawei.hms.iap;

import android.content.Context;

public class Iap {
    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
