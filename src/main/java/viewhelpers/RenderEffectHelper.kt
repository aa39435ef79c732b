package viewhelpers

import android.view.View
import androidx.annotation.RequiresApi

object RenderEffectHelper {
    /** Removes a blur or other render effect. */
    @RequiresApi(31)
    fun clear(view: View) {
        view.setRenderEffect(null)
    }
}
