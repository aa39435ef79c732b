/*
 * Keeps the watermark and nickname removal flags as LiveData seeded from MMKV, and renders a
 * laid-out layout into a bitmap.
 */
package com.drasavel.answer.vm

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.lib_utils.MMkvSPUtils

class ShareViewModel(application: Application) : BaseViewModel(application) {
    val watermarkRemoveLiveData = MutableLiveData(
        MMkvSPUtils.getMmkv().decodeBool("watermark_remove", false)
    )
    val nicknameRemoveLiveData = MutableLiveData(
        MMkvSPUtils.getMmkv().decodeBool("nickname_remove", false)
    )

    companion object {
        // The view must already be measured, since Bitmap.createBitmap throws on zero width or
        // height; setBitmap(null) detaches the canvas from the returned bitmap.
        fun captureLayoutBitmap(view: ConstraintLayout): Bitmap {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            canvas.setBitmap(null)
            return bitmap
        }
    }

    val fileProviderAuthority = "com.drasavel.answer.fileprovider"
}
