package com.drasavel.lib_member.user

import a7.d_2

/**
 * Holds the QQ instance and listener between login2 and onActivityResult. Nothing here clears
 * them.
 */
object LoginState {
    var listener: QqLoginListener? = null
    var tencent: d_2? = null
}
