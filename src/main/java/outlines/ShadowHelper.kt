package outlines

import android.view.View
import androidx.annotation.RequiresApi

object ShadowHelper {
    /** A gold ambient shadow. */
    @RequiresApi(28)
    fun setHardShadow(view: View) {
        view.outlineAmbientShadowColor = 0x33B29659
    }
}
