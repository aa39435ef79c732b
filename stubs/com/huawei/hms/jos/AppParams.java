// Stand-in for Huawei's com.huawei.hms.jos.AppParams (HMS, not served).
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    private final AccountAuthParams authParams;

    public AppParams(AccountAuthParams authParams) {
        this.authParams = authParams;
    }
}
