// Stand-in for Huawei's com.huawei.hms.support.api.client.Status (HMS, not served): never has a screen to resolve.
package com.huawei.hms.support.api.client;

import android.app.Activity;

public class Status {
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
    }
}
