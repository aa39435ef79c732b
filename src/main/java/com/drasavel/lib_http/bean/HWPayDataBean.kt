/*
 * Serializable holder of five strings, each empty until assigned, so instances can travel through
 * Java serialization.
 */
package com.drasavel.lib_http.bean

import java.io.Serializable

class HWPayDataBean : Serializable {
    var inAppPurchaseDataSignature : String = ""
    var inAppPurchaseData : String= ""
    var productId: String = ""
    var subscriptionId : String= ""
    var transactionId: String= ""
}
