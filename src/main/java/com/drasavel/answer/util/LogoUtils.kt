package com.drasavel.answer.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R

/**
 * Share thumbnails. Called on the main thread, so it fetches nothing: the thumbnail is the app
 * logo scaled to size px square, whatever url names.
 */
object LogoUtils {
    fun getThubImage(url: String?, size: Float): Bitmap? {
        val logo = BitmapFactory.decodeResource(BaseApplication.appContext.resources, R.mipmap.ic_launcher) ?: return null
        return Bitmap.createScaledBitmap(logo, size.toInt(), size.toInt(), true)
    }
}
