// Stand-in for Huawei's com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper (HMS account kit, not served).
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        this.params = params;
    }

    /**
     * Does nothing in this stub, whereas HMS adds it to the built params.
     */
    public HuaweiIdAuthParamsHelper setAccessToken() {
        return this;
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return params;
    }
}
