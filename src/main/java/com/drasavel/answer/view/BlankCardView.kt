/*
 * Inflates the tarot card layout into itself and exposes two inner views: the outer container,
 * which the card array animates, and the inner card, which takes taps.
 */
package com.drasavel.answer.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import com.drasavel.answer.R

class BlankCardView(context: Context) : LinearLayout(context, null) {

    private lateinit var mCardView: View
    private lateinit var mOuterCardView: LinearLayoutCompat

    val cardView: View
        get() = mCardView

    val outerCardView: View
        get() = mOuterCardView

    init {
        inflate(context, R.layout.layout_tarot_card, this)
        mOuterCardView = findViewById(R.id.outer_card_view)
        mCardView = findViewById(R.id.view_card)
    }
}
