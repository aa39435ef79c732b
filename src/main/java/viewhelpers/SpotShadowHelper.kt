/*
 * Sets a view's spot outline shadow colour, the directional partner of the ambient shadow; it
 * needs API 28 (P).
 */
package viewhelpers

import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi

object SpotShadowHelper {
    /** A gold spot shadow. */
    @RequiresApi(Build.VERSION_CODES.P)
    fun setSpotShadow(view: View) {
        view.outlineSpotShadowColor = 0x66B29659
    }
}
