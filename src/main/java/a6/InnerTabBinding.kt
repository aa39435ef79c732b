/*
 * Holds the views of the inner tab layout for Kotlin and Java callers. The constructor takes the
 * root and each child view, and @JvmField exposes every child as a plain public Java field.
 */
package a6

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView

/**
 * Views of view_inner_tab, looked up by InnerTabView; the root is the InnerTabView itself.
 */
class InnerTabBinding(
    private val rootView: ConstraintLayout,
    @JvmField val guideline3: Guideline,
    @JvmField val llLeftCheck: AppCompatImageView,
    @JvmField val llLeftItem: LinearLayoutCompat,
    @JvmField val llRightCheck: AppCompatImageView,
    @JvmField val llRightItem: LinearLayoutCompat,
    @JvmField val tvLeftText: SHanTextView,
    @JvmField val tvRightText: SHanTextView
) : ViewBinding {
    /**
     * Returns the constructor's root under its ConstraintLayout type, which narrows the View that
     * ViewBinding declares.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
