// Stand-in for Huawei's com.huawei.hms.support.account.request.AccountAuthParams (HMS account kit, not served).
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();
}
