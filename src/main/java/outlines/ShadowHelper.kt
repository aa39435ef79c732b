/*
 * Sets a view's ambient outline shadow colour; it needs API 28 (P), as its annotation says.
 */
package outlines

import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi

object ShadowHelper {
    /** A gold ambient shadow. */
    @RequiresApi(Build.VERSION_CODES.P)
    fun setHardShadow(view: View) {
        view.outlineAmbientShadowColor = 0x33B29659
    }
}
