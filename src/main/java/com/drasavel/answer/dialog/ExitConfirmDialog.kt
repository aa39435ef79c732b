package com.drasavel.answer.dialog

import android.app.Dialog
import android.content.Context

/**
 * An exit confirmation dialog type handled by MultiClickListener; nothing in the app shows it.
 */
class ExitConfirmDialog(context: Context) : Dialog(context) {
    companion object {
        @JvmField
        var flag = 0
    }
}
