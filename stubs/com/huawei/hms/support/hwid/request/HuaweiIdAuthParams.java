// Stand-in for Huawei's com.huawei.hms.support.hwid.request.HuaweiIdAuthParams (HMS account kit, not served).
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams();
}
