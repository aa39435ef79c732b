/*
 * Shorthand that makes any view visible.
 */
package answer.listener

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}
