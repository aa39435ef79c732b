/*
 * Extensions that debounce View clicks through ClickUtils with a 1000 ms window. The lambda
 * variant first wraps the lambda in a ThrottleClickListener.
 */
package app.viewext

import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.drasavel.answer.dialog.ThrottleClickListener

/**
 * 给 View 添加防抖点击。
 */
fun View.setThrottledClickListener(listener: (View) -> Unit) {
    val throttled = ThrottleClickListener(10, listener)
    ClickUtils.applySingleDebouncing(this, 1000L, throttled)
}

fun View.setThrottledClickListener(listener: View.OnClickListener) {
    ClickUtils.applySingleDebouncing(this, 1000L, listener)
}
