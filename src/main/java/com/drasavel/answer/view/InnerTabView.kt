/*
 * Implements a two-option switch whose left and right items swap text color and a check marker,
 * and it reports taps to one listener. The init block, placed after the methods, inflates the
 * layout, builds the binding, registers this view as click handler for both items and sizes the
 * labels by language. setIndex and onClick apply the same visuals, but only onClick notifies the
 * listener.
 */
package com.drasavel.answer.view

import util.ResponseUtils
import a6.InnerTabBinding
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.drasavel.answer.R
import com.drasavel.lib_utils.MMkvSPUtils

class InnerTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : ConstraintLayout(context, attrs), View.OnClickListener {

    /**
     * Public, so callers can reach the child views directly. It is assigned once in init.
     */
    val binding: InnerTabBinding

    private var listener: OnInnerTabListener? = null
    /**
     * 0 means left and 1 means right. Writing it directly changes no visuals; setIndex does that.
     */
    var currentIndex = 0
    private val selectedColor: Int
    private val unselectedColor: Int

    /**
     * Updates state and visuals without calling the listener, so restoring a selection is not
     * reported back as a change. Any index other than 0 selects the right item, so 5 becomes 1.
     */
    fun setIndex(index: Int) {
        with(binding) {
            if (index == 0) {
                currentIndex = 0
                tvLeftText.setTextColor(selectedColor)
                tvRightText.setTextColor(unselectedColor)
                llLeftCheck.visibility = View.VISIBLE
                llRightCheck.visibility = View.INVISIBLE
            } else {
                currentIndex = 1
                tvLeftText.setTextColor(unselectedColor)
                tvRightText.setTextColor(selectedColor)
                llLeftCheck.visibility = View.INVISIBLE
                llRightCheck.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Unlike HomeTabWidget, this has no same-index check, so tapping the item that is already
     * selected notifies the listener again with the same index.
     */
    override fun onClick(v: View?) {
        if (v == null) return

        val id = v.id
        with(binding) {
            when (id) {
                R.id.ll_left_item -> {
                    currentIndex = 0
                    tvLeftText.setTextColor(selectedColor)
                    tvRightText.setTextColor(unselectedColor)
                    llLeftCheck.visibility = View.VISIBLE
                    llRightCheck.visibility = View.INVISIBLE
                    // The listener is called after the visuals are updated, so it sees the new
                    // selection already drawn.
                    listener?.onTabChanged(currentIndex)
                }

                R.id.ll_right_item -> {
                    currentIndex = 1
                    tvLeftText.setTextColor(unselectedColor)
                    tvRightText.setTextColor(selectedColor)
                    llLeftCheck.visibility = View.INVISIBLE
                    llRightCheck.visibility = View.VISIBLE
                    listener?.onTabChanged(currentIndex)
                }
            }
        }
    }

    fun setTabListener(onInnerTabListener: OnInnerTabListener) {
        this.listener = onInnerTabListener
    }

    interface OnInnerTabListener {
        fun onTabChanged(index: Int)
    }

    /**
     * Kotlin runs init blocks in declaration order with the property initializers, so binding and
     * the colors are set here although the methods above use them. Clicks can only arrive after
     * construction ends.
     */
    init {
        val view = View.inflate(context, R.layout.view_inner_tab, this)
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // guideline3 is needed only by the binding constructor, yet a missing view or a wrong type
        // still fails construction.
        val guideline3 = ResponseUtils.findChildViewById(view, R.id.guideline3) as Guideline?
            ?: throw missingView(R.id.guideline3)
        val llLeftCheck = ResponseUtils.findChildViewById(view, R.id.ll_left_check) as AppCompatImageView?
            ?: throw missingView(R.id.ll_left_check)
        val llLeftItem = ResponseUtils.findChildViewById(view, R.id.ll_left_item) as LinearLayoutCompat?
            ?: throw missingView(R.id.ll_left_item)
        val llRightCheck = ResponseUtils.findChildViewById(view, R.id.ll_right_check) as AppCompatImageView?
            ?: throw missingView(R.id.ll_right_check)
        val llRightItem = ResponseUtils.findChildViewById(view, R.id.ll_right_item) as LinearLayoutCompat?
            ?: throw missingView(R.id.ll_right_item)
        val tvLeftText = ResponseUtils.findChildViewById(view, R.id.tv_left_text) as SHanTextView?
            ?: throw missingView(R.id.tv_left_text)
        val tvRightText = ResponseUtils.findChildViewById(view, R.id.tv_right_text) as SHanTextView?
            ?: throw missingView(R.id.tv_right_text)
        // View.inflate with a parent returns that parent, so view is this ConstraintLayout and the
        // cast holds.
        binding = InnerTabBinding(
            view as ConstraintLayout, guideline3, llLeftCheck, llLeftItem,
            llRightCheck, llRightItem, tvLeftText, tvRightText
        )

        selectedColor = context.getColor(R.color.col_ff050405)
        unselectedColor = context.getColor(R.color.col_ff828282)
        // Only the two item containers get clicks. onClick tells them apart by id, so any other
        // view given this listener would match neither case.
        binding.llLeftItem.setOnClickListener(this)
        binding.llRightItem.setOnClickListener(this)
        // Text size follows the saved app language, defaulting to the system language
        val lang =  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        Resources.getSystem().getConfiguration().getLocales().get(0).language
        } else{
        Resources.getSystem().getConfiguration().locale.language
        }

        if (MMkvSPUtils.decodeString("sp_language_type",lang) == "zh"){
            // getDimension returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled a
            // second time.
            val textSize = context.resources.getDimension(R.dimen.hw_dp18)
            binding.tvLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
            binding.tvRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
        } else {
            val textSize = context.resources.getDimension(R.dimen.hw_dp14)
            binding.tvLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
            binding.tvRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
        }

    }


}
