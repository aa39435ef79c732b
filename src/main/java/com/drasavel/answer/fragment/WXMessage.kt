package com.drasavel.answer.fragment

import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

/**
 * A share for WeChat, set on MainViewModel.sendMessageToWX and sent by MainActivity.
 */
class WXMessage(
    val mediaObject: WXMediaMessage.IMediaObject,
    val title: String,
    val thumb: Bitmap?,
    val scene: Int
)
