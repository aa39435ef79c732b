package com.drasavel.answer.fragment

import app.ui.listener.RotatePanManager

/**
 * The luck-pan tab's answer to the manager: rebind the current pan.
 */
class RotatePanCallback(private val fragment: LuckPanFragment) : RotatePanManager.DataCallback {
    override fun onCallback() = fragment.bindPanContent()
}
