package app.auth

import com.huawei.hmf.tasks.OnSuccessListener

/**
 * Success listener of an HMS task. Kind 0 (the IAP environment check) reports true; kind 1 (the
 * Huawei ID sign-in) hands the signed-in account on.
 */
class ResultCallback(private val fn: Function1<*, Unit>, private val kind: Int) : OnSuccessListener<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        val callback = fn as (Any?) -> Unit
        when (kind) {
            0 -> callback(true)
            1 -> callback(result)
        }
    }
}
