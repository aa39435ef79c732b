package callback

import razerdp.basepopup.BasePopupWindow

/**
 * Adapts a plain Kotlin callback to the popup's show listener.
 */
class PopupShowListener(private val onShow: () -> Unit) : BasePopupWindow.OnPopupWindowShowListener {
    override fun onShowing() {
        onShow()
    }
}
