package databinding

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBinding

/** The back bar of the card screen. */
class BackBarBinding(private val rootView: LinearLayoutCompat) : ViewBinding {
    override fun getRoot(): LinearLayoutCompat = rootView
}
