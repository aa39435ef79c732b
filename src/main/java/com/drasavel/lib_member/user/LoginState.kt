package com.drasavel.lib_member.user

import com.tencent.tauth.Tencent

/**
 * Holds the QQ instance and listener between login and onActivityResult. Nothing here clears
 * them.
 */
object LoginState {
    var listener: QqLoginListener? = null
    var tencent: Tencent? = null
}
