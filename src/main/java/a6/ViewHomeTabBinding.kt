/*
 * Holds the views of the home tab bar: the root row, plus an icon, a row and a label for each of
 * four tabs. The caller passes in views it has already found, and @JvmField exposes each one as a
 * public Java field.
 */
package a6

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView

/**
 * Views of view_home_tab, looked up by HomeTabWidget; the root is the HomeTabWidget itself.
 */
class ViewHomeTabBinding(
    private val rootView: LinearLayoutCompat,
    @JvmField val ivAnswer: AppCompatImageView,
    @JvmField val ivConstellation: AppCompatImageView,
    @JvmField val ivMessage: AppCompatImageView,
    @JvmField val ivRotatePan: AppCompatImageView,
    @JvmField val llTabAnswer: LinearLayoutCompat,
    @JvmField val llTabConstellation: LinearLayoutCompat,
    @JvmField val llTabMessage: LinearLayoutCompat,
    @JvmField val llTabRotatePan: LinearLayoutCompat,
    @JvmField val tvAnswer: SHanTextView,
    @JvmField val tvConstellation: SHanTextView,
    @JvmField val tvMessage: SHanTextView,
    @JvmField val tvRotatePan: SHanTextView
) : ViewBinding {
    /**
     * Returns the root row passed to the constructor, typed as LinearLayoutCompat rather than
     * plain View.
     */
    override fun getRoot(): LinearLayoutCompat = rootView
}
