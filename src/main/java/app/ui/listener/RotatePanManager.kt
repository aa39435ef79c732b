/*
 * Shows the stored pans in a list and opens RotatePanEditDialog to add one. The adapter's listener
 * and the add callback both receive this manager, so they can reach its binding, adapter, open
 * dialogs and dataCallback. The delete confirm and edit dialog are kept in fields so other
 * listeners can close them later.
 */
package app.ui.listener

import android.app.Dialog
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import app.viewext.setThrottledClickListener
import com.drasavel.answer.R
import com.drasavel.answer.adapter.RotatePanListAdapter
import com.drasavel.answer.bean.RotatePanBean
import com.drasavel.answer.databinding.DialogRotatePanManagerBinding
import com.drasavel.answer.dialog.RotatePanActionListener
import com.drasavel.answer.dialog.RotatePanAddCallback
import com.drasavel.answer.dialog.RotatePanEditDialog
import com.drasavel.lib_utils.MMkvSPUtils

/**
 * Lists the stored pans: a row chooses, edits or deletes a pan; the add control opens an empty
 * pan in RotatePanEditDialog. dataCallback tells the owner to rebind after a change.
 */
class RotatePanManager(
    context: Context,
    list: ArrayList<RotatePanBean>,
    val dataCallback: DataCallback
) : Dialog(context, R.style.CommonDialogStyle) {

    interface DataCallback {
        fun onCallback()
    }

    val binding = DialogRotatePanManagerBinding.inflate(layoutInflater)
    /**
     * The adapter starts with the index of the current pan, read from MMKV under
     * sp_cur_rotate_pan_index.
     */
    val rotatePanListAdapter = RotatePanListAdapter(
        MMkvSPUtils.getMmkv().getInt(0, "sp_cur_rotate_pan_index"), context, list
    )
    /**
     * Filled in by the row actions; RotatePanDismissListener cancels it through this field.
     */
    var deleteDialog: ClickDelegate? = null
    var editDialog: RotatePanEditDialog? = null

    init {
        setContentView(binding.root)
        rotatePanListAdapter.listener = RotatePanActionListener(this)
        binding.listRotatePan.layoutManager = LinearLayoutManager(context)
        binding.listRotatePan.adapter = rotatePanListAdapter
        binding.tvRotatePanAdd.setThrottledClickListener {
            // The new pan's position is the current count, one past the last index: with 3 pans it
            // is 3.
            editDialog = RotatePanEditDialog(
                context, rotatePanListAdapter.items.size, RotatePanBean(), RotatePanAddCallback(this)
            ).also { it.show() }
        }
        binding.tvRotatePanClose.setThrottledClickListener { cancel() }
    }
}
