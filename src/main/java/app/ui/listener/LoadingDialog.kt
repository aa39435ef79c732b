package app.ui.listener

import android.app.Dialog
import android.content.Context
import com.drasavel.answer.R

/**
 * A small spinner shown while a request runs; callers show() and cancel() it.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle) {
    init {
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }
}
