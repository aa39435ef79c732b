/*
 * Row click handler that passes its captured position and bean to the adapter listener's onEdit.
 * Without a listener, the click is ignored.
 */
package com.drasavel.answer.adapter

import android.view.View
import com.drasavel.answer.bean.RotatePanBean

class RotatePanEditAction(private val adapter: RotatePanListAdapter, private val position: Int, private val bean: RotatePanBean) : Function1<View, Unit> {

    override fun invoke(view: View) {
        adapter.listener?.onEdit(position, bean)
    }
}
