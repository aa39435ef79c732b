package com.drasavel.lib_member.pay

import com.huawei.hmf.tasks.OnFailureListener

/**
 * Failure twin of app.auth.ResultCallback. Kind 2 (LoginUtils' silent sign-in) hands the failure
 * on as a null result, so the caller falls back to the explicit sign-in.
 */
class PayFailureListener(private val fn: Function1<*, Unit>, private val kind: Int) : OnFailureListener {
    @Suppress("UNCHECKED_CAST")
    override fun onFailure(e: Exception?) {
        when (kind) {
            2 -> (fn as (Any?) -> Unit)(null)
        }
    }
}
