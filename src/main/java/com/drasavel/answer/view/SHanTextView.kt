/*
 * A TextView with font padding switched off, so its text sits flush against its top and bottom
 * bounds.
 */
package com.drasavel.answer.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class SHanTextView constructor(
    context: Context, attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    init {
        // 关闭字体间距
        includeFontPadding = false
    }
}
