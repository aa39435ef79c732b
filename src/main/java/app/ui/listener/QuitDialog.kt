package app.ui.listener

import android.app.Dialog
import android.content.Context

/**
 * A dialog type the answer tab keeps a field for; nothing in the app shows it.
 */
class QuitDialog(context: Context) : Dialog(context) {
    companion object {
        @JvmField
        var flag = 0
    }
}
