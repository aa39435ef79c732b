package app.ui.listener

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.drasavel.answer.R
import com.drasavel.answer.databinding.DialogClickDelegateBinding

/**
 * Two-button confirm dialog: a title, a text, a confirm and a cancel button and a close mark.
 * Until listeners are given, every button just closes the dialog.
 */
class ClickDelegate(context: Context) : Dialog(context, R.style.CommonDialogStyle) {
    private val binding = DialogClickDelegateBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        binding.tvClose.setOnClickListener { dismiss() }
        onClick(null, null)
    }

    /** Null texts keep the buttons' default words. */
    fun setContent(title: String?, content: String?, confirmText: String?, cancelText: String?) {
        binding.tvTitle.text = title
        binding.tvContent.text = content
        confirmText?.let { binding.tvConfirm.text = it }
        cancelText?.let { binding.tvCancel.text = it }
    }

    /** The listeners dismiss the dialog themselves; a null one just closes it. */
    fun onClick(confirm: View.OnClickListener?, cancel: View.OnClickListener?) {
        binding.tvConfirm.setOnClickListener(confirm ?: View.OnClickListener { dismiss() })
        binding.tvCancel.setOnClickListener(cancel ?: View.OnClickListener { dismiss() })
    }

    /** Runs the action, then closes the dialog. */
    fun setOnConfirm(onConfirm: () -> Unit, onCancel: (() -> Unit)?) {
        binding.tvConfirm.setOnClickListener {
            onConfirm()
            dismiss()
        }
        binding.tvCancel.setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }
    }

    /** Hides the close mark. */
    fun gone() {
        binding.tvClose.visibility = View.GONE
    }
}
