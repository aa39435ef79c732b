/*
 * Turns a popup dismissal into a call to the supplied lambda.
 */
package answer.listener

import razerdp.basepopup.BasePopupWindow

class PopupDismissListener internal constructor(private val dismissCallback: () -> Unit) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        dismissCallback.invoke()
    }
}
