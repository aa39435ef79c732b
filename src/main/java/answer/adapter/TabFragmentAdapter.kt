/*
 * Feeds a ViewPager2 from a fixed list of fragments: the page count is the list size, and each
 * page returns the list's own instance at that position.
 */
package answer.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabFragmentAdapter (
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val fragments: List<Fragment>
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        return fragments.size // 返回 Fragment 的数量
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position] // 返回对应位置的 Fragment
    }

}
