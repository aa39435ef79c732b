/*
 * Row click handler that passes its captured position to the adapter listener's onDelete, and does
 * nothing when no listener is set.
 */
package com.drasavel.answer.adapter

import android.view.View

class RotatePanDeleteAction(private val adapter: RotatePanListAdapter, private val position: Int) : Function1<View, Unit> {

    override fun invoke(view: View) {
        adapter.listener?.onDelete(position)
    }
}
