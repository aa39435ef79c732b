/*
 * Drives the turntable screen: it shows the currently selected pan and lets the user manage or
 * edit the pans. The selected pan's index lives in MMKV under "sp_cur_rotate_pan_index", and the
 * pans come from RotatePanData.rotatePanList. bindPanContent clamps that index, fills in the title
 * and first item, and posts the item list to the turntable. The manager and edit dialogs report
 * back through callbacks that hold this fragment.
 */
package com.drasavel.answer.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import listener.ClickListener
import answer.listener.LuckPanListener
import task.PostRunnable
import app.ui.listener.MultiClickListener
import app.ui.listener.RotatePanManager

import com.drasavel.answer.R
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.data.RotatePanData
import com.drasavel.answer.databinding.FragmentLuckpanBinding
import com.drasavel.answer.dialog.RotatePanEditDialog
import com.drasavel.answer.dialog.ThrottleClickListener
import com.drasavel.lib_utils.MMkvSPUtils

/**
 * 转盘
 */
class LuckPanFragment : Fragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Inflated once in onCreate and returned unchanged by onCreateView.
     */
    lateinit var binding: FragmentLuckpanBinding
    lateinit var initContent: Context

    fun showRotatePanManager() {
        // Inside run, this is the callback, and it is handed to the manager dialog.
        RotatePanCallback(this).run {
            RotatePanManager(initContent, RotatePanData.rotatePanList, this).show()
        }
    }

    /**
     * 添加编辑弹窗
     */
    fun showEditDialog() {
        val data = RotatePanData.rotatePanList
        val index = MMkvSPUtils.getMmkv().getInt(DEFAULT_INDEX, "sp_cur_rotate_pan_index")
        // Hands the dialog a copy() of the selected entry instead of the stored entry, along with
        // its index.
        RotatePanEditDialog(initContent, index, data.get(index).copy(), RotatePanEditCallback(this)).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindPanContent()

        binding.turntableView.setTurntableListener(LuckPanListener(this))

        binding.ivStart.setOnClickListener(MultiClickListener(this, 6))
        binding.llTop.setOnClickListener(ThrottleClickListener(8, this))
        binding.slMore.setOnClickListener(ClickListener(this, 8))
    }

    fun bindPanContent() {
        val list = RotatePanData.rotatePanList
        var index = MMkvSPUtils.getMmkv().getInt(DEFAULT_INDEX, "sp_cur_rotate_pan_index")
        // A stale index, for example 3 when only 3 pans remain, is written back as 0 and used as
        // 0.
        if (index >= list.size) {
            MMkvSPUtils.getMmkv().putInt(DEFAULT_INDEX, "sp_cur_rotate_pan_index")
            index = DEFAULT_INDEX
        }
        // Reading index 0 requires the list to be non-empty, and childList[0] requires the pan to
        // have at least one item.
        val childList = list[index].list
        binding.tvRotatePanTitle.text = list[index].title
        binding.tvItemName.text = childList[0]
        // Posting to the turntable defers the runnable until the view's queue runs it, after the
        // view is attached.
        binding.turntableView.post(PostRunnable(3, this, childList))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentLuckpanBinding.bind(layoutInflater.inflate(R.layout.fragment_luckpan, null, false))
        initContent = requireContext()
        val activity = requireActivity() as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }
}
