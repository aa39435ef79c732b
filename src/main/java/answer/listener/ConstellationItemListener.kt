/*
 * Reacts to the constellation list in three ways. Selecting an item fills in the detail text, name
 * and logo from the fragment's loaded data. Switching an item opens the login dialog with a
 * free-use tip. Checking an item opens the member screen for the adapter's current selection.
 */
package answer.listener

import com.drasavel.answer.R
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.bean.ConstellationLocalData
import com.drasavel.answer.fragment.ConstellationFragment
import answer.adapter.ConstellationAdapter

class ConstellationItemListener(private val fragment: ConstellationFragment) : ConstellationAdapter.ConstellationListener {
    override fun onItemSelected(data: ConstellationLocalData, position: Int) {
        // The summary is the first loaded entry whose constellationIndex equals position. It is
        // null when the list is not loaded or nothing matches, and then the detail text is set to
        // null.
        val summary: String? = fragment.constellations?.stream()?.filter { it -> it.constellationIndex == position }?.findFirst()?.orElse(null)?.summary
        fragment.binding.tvConstellationDetail.text = summary
        fragment.binding.tvConstellationName.text = data.fullName
        fragment.binding.ivConstellationLogo.setBackgroundResource(data.image)
    }

    override fun onItemSwitched(data: ConstellationLocalData) {
        val activity = fragment.initActivity
        val tips = fragment.getString(R.string.text_constellation_free_use)
        activity.showLoginDialog(subTitle = tips)
    }

    override fun onItemChecked(data: ConstellationLocalData) {
        // The name comes from the adapter's selectedPosition, not from data, so it follows
        // whatever item the adapter holds as selected.
        val currentFullName = ConstellationAdapter.getConstellationName(fragment.adapter.selectedPosition)
        fragment.initActivity.openMemberActivity(currentFullName)
    }

}
