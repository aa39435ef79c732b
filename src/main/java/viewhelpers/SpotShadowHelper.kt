package viewhelpers

import android.view.View
import androidx.annotation.RequiresApi

object SpotShadowHelper {
    /** A gold spot shadow. */
    @RequiresApi(28)
    fun setSpotShadow(view: View) {
        view.outlineSpotShadowColor = 0x66B29659
    }
}
