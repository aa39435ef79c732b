/*
 * Handles Huawei in-app purchases for membership products: it loads store prices into ProductBean
 * items, reads the purchase result, and reports verified orders to the server. getProjectVipInfo
 * queries one Huawei product ID per product slot, caches the returned ProductInfo in the matching
 * field, and rewrites symbol and prices on the list. parseHuaWeiPayResult hands a successful
 * result to checkOrder, which picks the server endpoint and observer from the product ID.
 * replenishmentHWOrder runs a catch-up query of owned consumables when the stored
 * replenishmentConsum flag reads 1; the consumable observer writes that flag back to 0.
 */
package com.drasavel.lib_member.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.auth.FailureHandler
import app.auth.ResultCallback
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.drasavel.answer.activity.MemberActivity
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.bean.HWPayDataBean
import com.drasavel.lib_http.bean.ProductBean
import com.drasavel.lib_utils.MMkvSPUtils
import update.UpdateFailureListener

object HuaWeiPay {

    /**
     * Each field holds the last ProductInfo returned for its product ID, and updateProductBean
     * reads it to work out the currency symbol.
     */
    var singleProductInfo: ProductInfo? = null
    var quarterProductInfo: ProductInfo? = null
    var yearProductInfo: ProductInfo? = null

    var currentProductBean: ProductBean? = null

    // 格式化价格
    private fun formatPrice(price: Float): String {
        try {
            // Rounds to two decimals and turns a locale comma into a dot so toFloat can parse it,
            // e.g. a German locale gives "12,50", which becomes 12.5.
            val valueStr = String.format("%.2f", price)
            val valueFloat =
                (if (valueStr.contains(",")) valueStr.replace(",", ".") else valueStr).toFloat()
            val valueInt = valueFloat.toInt()
            val gap = valueFloat - valueInt
            // Whole amounts drop their decimals: 12.0 gives "12", while 12.5 gives "12.5"; if
            // formatting fails, the raw float text is returned.
            return if (gap == 0f) valueInt.toString() else valueFloat.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return price.toString()
    }

    // 查询单个商品信息
    private fun queryProductInfo(
        productId: String,
        activity: MemberActivity,
        callback: (List<ProductInfo>) -> Unit
    ) {
        // 将需要查询的商品id存储在ArrayList中
        val productIds = ArrayList<String>()

        // 客户端上配置的商品ID
        productIds.add(productId)

        // 创建商品信息查询请求
        val req = ProductInfoReq()
        // This consumable price type is used for every product ID queried here, including
        // membership6 and membership7.
        req.priceType = IapClient.PriceType.IN_APP_CONSUMABLE // 消耗型商品
        req.productIds = productIds

        Iap.getIapClient(activity).obtainProductInfo(req)
            // HMS Core已成功获取商品信息,返回成功结果
            .addOnSuccessListener(IapSuccessListener(callback, 1))
            .addOnFailureListener(UpdateFailureListener(2))
    }

    // 按查询到的商品信息设置项目的货币符号与价格
    private fun updateProductBean(
        product: Int,
        levelName: String,
        projectList: ArrayList<ProductBean>,
        list: List<ProductInfo>
    ) {
        // The symbol is the price string minus the number's text, e.g. price "¥12.00" with
        // microsPrice 12000000 gives "12.00" (5 chars), so substring(0, 1) is "¥"; unknown level
        // names get an empty symbol.
        projectList.find { item -> item.product == product }?.let { projectBean ->
            projectBean.symbol = when (levelName) {
                "membership2" -> singleProductInfo?.let { info ->
                    info.price.substring(
                        0,
                        info.price.length - String.format(
                            "%." + 2 + "f",
                            info.microsPrice.toDouble() / 1000000
                        ).length
                    )
                }
                "membership5" -> quarterProductInfo?.let { info ->
                    info.price.substring(
                        0,
                        info.price.length - String.format(
                            "%." + 2 + "f",
                            info.microsPrice.toDouble() / 1000000
                        ).length
                    )
                }
                "membership6", "membership7" -> yearProductInfo?.let { info ->
                    info.price.substring(
                        0,
                        info.price.length - String.format(
                            "%." + 2 + "f",
                            info.microsPrice.toDouble() / 1000000
                        ).length
                    )
                }
                else -> ""
            }
            // Micro units are divided by one million, so originalMicroPrice 30000000 gives price
            // "30".
            projectBean.price = formatPrice(list[0].originalMicroPrice / 1000000.0f)
            projectBean.discounts = formatPrice(list[0].microsPrice / 1000000.0f)

            // An original price of zero means no separate list price, so both fields show the
            // current price.
            if (projectBean.price == "0") {
                // 设置原价 与现价一致
                projectBean.price = projectBean.discounts
            }
        }
    }

    // 加载会员商品价格
    fun getProjectVipInfo(
        activity: MemberActivity,
        list: ArrayList<ProductBean>,
        envCallBack: (Boolean) -> Unit,
        callback: () -> Unit
    ) {
        // 检查IAP环境
        val client = Iap.getIapClient(activity)
        val requestEnvReadyResult = client.isEnvReady
        // The environment check is async and reports through envCallBack on its own; the product
        // queries below start without waiting for it.
        requestEnvReadyResult.addOnSuccessListener(ResultCallback(envCallBack, 0))
            .addOnFailureListener(FailureHandler(activity, envCallBack))

        // Counts finished product queries, including empty results; callback fires once the count
        // reaches list.size, e.g. after the third reply for a three-item list.
        var index = 0
        list.find { item -> item.product == 0 }?.let {
            queryProductInfo("membership2", activity) { result ->
                if (result.isNotEmpty()) {
                    singleProductInfo = result[0]
                    updateProductBean(0, "membership2", list, result)
                }
                index += 1
                if (index >= list.size) callback()
            }
        }

        list.find { item ->
            item.product == 1
        }?.let { projectBean ->

            var levelName = "membership7"
            // The yearly slot queries membership6 when the item has a coupon, otherwise
            // membership7.
            if (projectBean.hasCoupon()) {
                levelName = "membership6"
            }
            queryProductInfo(levelName, activity) { result ->
                if (result.isNotEmpty()) {
                    yearProductInfo = result[0]
                    updateProductBean(1, levelName, list, result)
                }
                index += 1
                if (index >= list.size) callback()
            }
        }

        list.find { item ->
            item.product == 2
        }?.let {

            queryProductInfo("membership5", activity) { result ->
                if (result.isNotEmpty()) {
                    quarterProductInfo = result[0]
                    updateProductBean(2, "membership5", list, result)
                }
                index += 1
                if (index >= list.size) callback()
            }
        }
    }

    /**
     * 华为支付
     *  @param callback 支付结果回调
     */
    fun parseHuaWeiPayResult(
        context: Context,
        data: Intent,
        cancelCallback: () -> Unit,
        callback: (String) -> Unit
    ) {
        // 从data对象parse出结果PurchaseResultInfo
        val purchaseResultInfo = Iap.getIapClient(context).parsePurchaseResultInfoFromIntent(data)

        // Code 60051 is treated as a cancel and 0 as success; every other code calls neither
        // callback.
        when (purchaseResultInfo.returnCode) {
            60051 -> {
                cancelCallback()
            }
            0 -> {
                //验证
                val inAppPurchaseData = purchaseResultInfo.inAppPurchaseData
                val inAppPurchaseDataSignature = purchaseResultInfo.inAppDataSignature
                // The signature is passed along with the raw purchase data so the server can
                // verify the order.
                checkOrder(inAppPurchaseData, inAppPurchaseDataSignature) {
                    callback(it)
                }
            }
        }
    }

    // 核验支付订单
    internal fun checkOrder(
        purchaseData: String,
        purchaseSignature: String,
        callback: (String) -> Unit
    ) {
        // Only orders in PURCHASED state are reported; any other state ends here with no callback.
        InAppPurchaseData(purchaseData).let { inAppPurchaseData ->
            if (inAppPurchaseData.purchaseState == InAppPurchaseData.PurchaseState.PURCHASED) {
                val payDataBean = HWPayDataBean().apply {
                    this.inAppPurchaseDataSignature = purchaseSignature
                    this.inAppPurchaseData = purchaseData
                    this.productId = inAppPurchaseData.productId
                }

                // 商品类型：0 - 消耗型    1- 非消耗型    2-订阅型
                val productType = inAppPurchaseData.kind

                val succesCallback = {
                    // 消耗型商品消耗成功 / 非消耗型商品确认成功/订阅型商品确认成功
                    callback(inAppPurchaseData.productId)
                }

                // The product ID picks the endpoint: membership2 and membership5 go to the
                // consumable path, membership6 and membership7 to the non-consumable one, and any
                // other ID sends nothing.
                when (payDataBean.productId) {
                    "membership2", "membership5" -> {
                        // 消耗型商品
                        HttpEngine.hwPayAnnualType(
                            payDataBean,
                            ReplenishConsumObserver(succesCallback)
                        )
                    }
                    "membership6", "membership7" -> {
                        // 非消耗型商品
                        HttpEngine.hwPayPermanentType(
                            payDataBean,
                            ReplenishNoConsumObserver(succesCallback)
                        )
                    }
                }
            }
        }

    }

    /**
     * 华为支付补单机制
     * */
    fun replenishmentHWOrder(activity: Activity, callBack: (String) -> Unit) {
        // Catch-up runs only when the stored replenishmentConsum value is 1;
        // ReplenishConsumObserver sets it to 0 after the server accepts an order.
        when (MMkvSPUtils.getInstance().getInt(-1, "replenishmentConsum")) {
            1 -> {
                // 消耗型支付成功，补单处理
                val replenishCallback: (String) -> Unit = { callBack(it) }
                // Only consumable purchases are listed, which matches the flag checked above.
                val ownedPurchasesReq = OwnedPurchasesReq()
                ownedPurchasesReq.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
                // 发起查询已经购买到账的商品请求
                Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq)
                    // HMS Core接口调用成功，返回查询到的已经购买到账的商品的数据
                    .addOnSuccessListener(IapSuccessListener(replenishCallback, 0))
                    .addOnFailureListener(UpdateFailureListener(1))
            }
        }
    }
}
