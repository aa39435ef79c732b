package com.drasavel.answer.fragment

import com.drasavel.answer.bean.RotatePanBean
import com.drasavel.answer.data.RotatePanData

/**
 * Saves the edited pan at its index in the store, then rebinds the tab.
 */
class RotatePanEditCallback(private val fragment: LuckPanFragment) : (Int, RotatePanBean) -> Unit {
    override fun invoke(index: Int, bean: RotatePanBean) {
        val list = RotatePanData.rotatePanList
        list[index] = bean
        RotatePanData.rotatePanList = list
        fragment.bindPanContent()
    }
}
