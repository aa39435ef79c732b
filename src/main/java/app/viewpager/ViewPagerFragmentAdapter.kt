package app.viewpager

import androidx.viewpager2.widget.d_2

/**
 * Both constructor arguments are passed unchanged to the superclass.
 */
class ViewPagerFragmentAdapter(
    fragmentManager: String,
    pageEntry: PageEntry,
) : d_2(fragmentManager, pageEntry) {

    class PageEntry(
        val position: Int,
        val label: String
    )
}
