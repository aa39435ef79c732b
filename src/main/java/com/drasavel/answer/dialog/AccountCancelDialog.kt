package com.drasavel.answer.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import app.ui.listener.ClickDelegate
import app.ui.listener.MultiClickListener
import com.drasavel.answer.R
import com.drasavel.answer.databinding.DialogAccountCancelBinding
import com.drasavel.answer.vm.MainViewModel

/**
 * First step of deleting the account: a notice with confirm and cancel. Confirm asks once more
 * (ClickDelegate); its confirm sends the sign-out request and, on success, runs [onDone].
 */
class AccountCancelDialog(
    context: Context,
    private val viewModel: MainViewModel,
    val onDone: () -> Unit
) : Dialog(context, R.style.CommonDialogStyle) {

    /** The second confirmation, set by MultiClickListener type 0. */
    @JvmField
    var clickDelegate: ClickDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DialogAccountCancelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvAccountCancelConfirm.setOnClickListener(MultiClickListener(this, 0))
        binding.tvAccountCancelCancel.setOnClickListener { cancel() }
    }
}
