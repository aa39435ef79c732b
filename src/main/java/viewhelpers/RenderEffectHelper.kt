package viewhelpers

import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi

object RenderEffectHelper {
    /** Removes a blur or other render effect. */
    @RequiresApi(Build.VERSION_CODES.S)
    fun clear(view: View) {
        view.setRenderEffect(null)
    }
}
