// Stand-in for Huawei's com.huawei.hms.support.account.request.AccountAuthParamsHelper (HMS account kit, not served).
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private final AccountAuthParams params;

    public AccountAuthParamsHelper() {
        this(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
    }

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.params = params;
    }

    /**
     * Does nothing in this stub, whereas HMS adds this request to the built params.
     */
    public AccountAuthParamsHelper setAccessToken() {
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        return this;
    }

    public AccountAuthParams createParams() {
        return params;
    }
}
