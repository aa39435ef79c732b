package com.drasavel.lib_member.pay

import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfoResult

/**
 * Success listener of the IAP queries. Kind 1: the product info list goes to the callback. Kind 0:
 * each owned purchase is checked with the server, which calls back with its product id.
 */
class IapSuccessListener(private val cb: Function1<*, Unit>, private val kind: Int) : OnSuccessListener<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        when (kind) {
            1 -> (cb as (Any?) -> Unit)((result as ProductInfoResult).productInfoList)
            0 -> {
                val owned = result as OwnedPurchasesResult
                val dataList = owned.inAppPurchaseDataList
                val signList = owned.inAppSignature
                for (i in dataList.indices) {
                    HuaWeiPay.checkOrder(dataList[i], signList[i], cb as (String) -> Unit)
                }
            }
        }
    }
}
