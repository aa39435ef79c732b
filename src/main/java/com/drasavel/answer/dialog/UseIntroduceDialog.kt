package com.drasavel.answer.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.drasavel.answer.R
import databinding.UseIntroduceBinding
import viewext.click

/**
 * Dialog that shows the usage introduction and cannot be dismissed by an outside touch. Its OK
 * button runs onConfirm and then closes it.
 */
class UseIntroduceDialog(context: Context, private val onConfirm: () -> Unit) :
    Dialog(context, R.style.CommonDialogStyle) {
    private lateinit var binding: UseIntroduceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UseIntroduceBinding.inflate(layoutInflater)
        setCanceledOnTouchOutside(false)
        setContentView(binding.root)
        binding.tvOk.click {
            // onConfirm runs before cancel(), so the callback runs while the dialog is still
            // shown.
            onConfirm()
            cancel()
        }
    }
}
