/*
 * Dialog that shows a QR-code bitmap, with a close button wired to ThrottleClickListener. The
 * image view is looked up in onCreate, so qrcodeView stays null until the dialog is first shown.
 */
package ui.qrcode

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import com.drasavel.answer.R
import com.drasavel.answer.dialog.ThrottleClickListener

class WeixinQrcodeDialog(context: Activity, val qrcodeBitmap: Bitmap?) :
    Dialog(context, R.style.CommonDialogStyle) {

    var qrcodeView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phone_weixin_qrcode_show)
        // Touches outside do not dismiss the dialog; the back button is not affected by this
        // setting.
        setCanceledOnTouchOutside(false)

        val ivClose = findViewById<ImageView>(R.id.close_weixin_qrcode_iv)
        qrcodeView = findViewById(R.id.qrcode_iv)

        ivClose.setOnClickListener(
            ThrottleClickListener(9, this)
        )
        // A null qrcodeBitmap leaves the image view empty.
        qrcodeView!!.setImageBitmap(qrcodeBitmap)
    }


}
