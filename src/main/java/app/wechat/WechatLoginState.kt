/*
 * Mutable references shared across the WeChat login classes: the API, a flag guarding duplicate
 * token requests, the QR dialog and the scan-auth session.
 */
package app.wechat

import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import ui.qrcode.WeixinQrcodeDialog

/**
 * 微信登录过程中的共享状态引用。
 */
object WechatLoginState {
    var wxApi: IWXAPI? = null
    var authInProgress: Boolean = false
    var qrDialog: WeixinQrcodeDialog? = null
    var diffDevOAuth: IDiffDevOAuth? = null
}
