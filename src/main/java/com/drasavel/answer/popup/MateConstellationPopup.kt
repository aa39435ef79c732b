/*
 * Shows the constellation list in a popup with the currently selected entry moved to the top;
 * choosing a row passes its data to onSelected and closes the popup.
 */
package com.drasavel.answer.popup

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.drasavel.answer.R
import com.drasavel.answer.adapter.MateConstellationAdapter
import com.drasavel.answer.bean.ConstellationLocalData
import app.constellation.ConstellationData
import com.drasavel.answer.databinding.PopupMateConstellationListBinding
import razerdp.basepopup.BasePopupWindow

class MateConstellationPopup(
    fragment: Fragment,
    private val selectedName: String,
    private val onSelected: (ConstellationLocalData) -> Unit
) : BasePopupWindow(fragment) {

    private lateinit var binding: PopupMateConstellationListBinding

    init {
        setContentView(R.layout.popup_mate_constellation_list)
    }

    override fun onViewCreated(contentView: View) {
        binding = PopupMateConstellationListBinding.bind(contentView)
        binding.list.layoutManager = LinearLayoutManager(contentView.context)

        // Move the selected constellation to the top of the list
        val list = ConstellationData.constellationList()
            .apply {
                // Starts from the first entry, so with no matching name the list order stays the
                // same; if several names match, the last one wins. For [A, B, C] with selectedName
                // C the result is [C, A, B].
                var selected = this[0]
                for (data in this) {
                    if (data.name == selectedName) {
                        selected = data
                    }
                }
                // remove and add require constellationList to return a mutable list.
                remove(selected)
                add(0, selected)
            }
        val adapter = MateConstellationAdapter(context, list) { data ->
            onSelected(data)
            dismiss() // 选中后关闭
        }
        binding.list.adapter = adapter
    }
}
