// Stand-in for Huawei's com.huawei.hms.support.account.service.AccountAuthService (HMS account kit, not served).
// No Huawei ID is signed in here: the silent sign-in fails; the sign-in intent is a plain one that nothing answers.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {
    public Task<AuthAccount> silentSignIn() {
        return new Task<>(null, new Exception("not signed in"));
    }

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN");
    }
}
