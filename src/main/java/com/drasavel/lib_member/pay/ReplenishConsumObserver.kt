/*
 * Observes the server reply for a consumable order report and continues only on status 200 when
 * ResponseUtils.handleStatus returns false. It then clears the replenishmentConsum flag and
 * refreshes the privilege list before calling back.
 */
package com.drasavel.lib_member.pay

import app.auth.UserInfoObserver
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_utils.MMkvSPUtils
import util.ResponseUtils

// 消耗型商品支付成功，补单处理，然后发起权益列表刷新请求
class ReplenishConsumObserver(private val callback: () -> Unit) : SimpleObservable() {
    override fun onNext(o: Any?) {
        val it = o as ResponseObject<*>?
        if (it != null && !ResponseUtils.handleStatus(it.status)) {
            // Clearing the flag before the refresh stops replenishmentHWOrder from querying owned
            // purchases again, even if the refresh never calls back.
            if (it.status == 200) {
                MMkvSPUtils.getInstance().putInt(0, "replenishmentConsum")

                //刷新权益列表
                HttpEngine.getPrivilegeList(UserInfoObserver {
                    callback()
                })
            }
        }

    }
}
