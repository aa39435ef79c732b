/*
 * Row click handler that passes its captured position to the adapter listener's onSelect, and does
 * nothing when no listener is set.
 */
package com.drasavel.answer.adapter

import android.view.View

class RotatePanSelectAction(private val adapter: RotatePanListAdapter, private val position: Int) : Function1<View, Unit> {

    override fun invoke(view: View) {
        adapter.listener?.onSelect(position)
    }
}
