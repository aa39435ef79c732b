/*
 * Handles callbacks from the WeChat SDK in a short-lived activity. onCreate and onNewIntent give
 * the launching intent to the SDK's handleIntent, which calls onReq or onResp on this object. A
 * successful authorization response has its code sent to the server through HttpEngine.getWxToken.
 * Every response closes the activity.
 */
package com.drasavel.answer.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import app.wechat.WechatAccessTokenObserver

import com.drasavel.lib_http.HttpEngine
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        try {
            api!!.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls return this newest one and not
        // the one the activity was first launched with.
        setIntent(intent)
        // The !! depends on onCreate having already assigned api, which the activity lifecycle
        // ensures before onNewIntent can run.
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // 授权成功后用回传的 code 向服务端换取 token
        if (resp != null && resp is SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                HttpEngine.getWxToken(resp.code, WechatAccessTokenObserver())
            }
        }
        // Runs for every response, whatever its type or error code, so a cancelled or failed
        // authorization also closes the activity.
        finish()
    }

}
