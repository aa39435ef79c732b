/*
 * Observes the server reply for a non-consumable order report and accepts status 200 or 55 when
 * ResponseUtils.handleStatus returns false. It then sets the replenishmentNoConsum flag to 0 and
 * refreshes the privilege list before calling back.
 */
package com.drasavel.lib_member.pay

import app.auth.UserInfoObserver
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_utils.MMkvSPUtils
import util.ResponseUtils

// 非消耗型商品支付成功，补单处理，然后发起权益列表刷新请求
class ReplenishNoConsumObserver(private val callback: () -> Unit) : SimpleObservable() {
    override fun onNext(o: Any?) {
        val it = o as ResponseObject<*>?
        if (it != null && !ResponseUtils.handleStatus(it.status)) {
            // Unlike the consumable observer, status 55 also counts as done here, so both values
            // clear the flag and trigger the refresh.
            if (it.status == 200 || it.status == 55) {
                MMkvSPUtils.getInstance().putInt(0, "replenishmentNoConsum")

                //刷新权益列表
                HttpEngine.getPrivilegeList(UserInfoObserver {
                    callback()
                })
            }
        }
    }
}
