package com.drasavel.answer.dialog

import android.view.View
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.exception.NetworkError
import util.ResponseUtils
import com.drasavel.answer.fragment.LuckPanFragment

/**
 * One click listener shared by several owners; [kind] says what [target] is and what a click does.
 */
class ThrottleClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (kind) {
            // View.setThrottledClickListener: target is the caller's lambda.
            10 -> (target as (View) -> Unit).invoke(v)
            // LuckPanFragment's title row: edit the current pan.
            8 -> (target as LuckPanFragment).showEditDialog()
            // WeixinQrcodeDialog's close icon: target is the QR dialog.
            9 -> (target as android.app.Dialog).dismiss()
            // AccountCancelDialog's second confirmation: the server deletes the account, then the
            // dialogs close and the user is logged out (onDone).
            0 -> {
                val dialog = target as AccountCancelDialog
                HttpEngine.cancelAccount(object : SimpleObservable() {
                    override fun onNext(result: Any?) {
                        val response = result as ResponseObject<*>? ?: return
                        if (!ResponseUtils.handleStatus(response.status) && response.isSuccess) {
                            dialog.clickDelegate?.dismiss()
                            dialog.cancel()
                            dialog.onDone()
                        }
                    }

                    override fun onError(e: Throwable?) {
                        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
                    }
                })
            }
        }
    }
}
