package com.drasavel.answer.dialog

import android.view.View
import app.ui.listener.RotatePanManager

/**
 * Cancel button of the manager's delete confirm (kind 1): closes that confirm.
 */
class RotatePanDismissListener(private val kind: Int, private val manager: RotatePanManager) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> manager.deleteDialog?.cancel()
        }
    }
}
