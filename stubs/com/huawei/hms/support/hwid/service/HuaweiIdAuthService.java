// Stand-in for Huawei's com.huawei.hms.support.hwid.service.HuaweiIdAuthService (HMS account kit, not served).
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

public class HuaweiIdAuthService {
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN");
    }
}
