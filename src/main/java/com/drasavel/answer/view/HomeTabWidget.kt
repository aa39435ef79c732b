/*
 * Builds a four-tab bar from an inflated layout, keeps one tab highlighted and reports selection
 * changes to a single listener. The init block resolves every child view into a binding, tags each
 * tab container with its index 0 to 3, routes all four clicks to onClick, then sizes the labels by
 * language. Taps and selectTab follow one path, because selectTab fakes a click on the matching
 * container. onClick therefore alone owns currentIndex, the listener call and the swap of icons
 * and colors.
 */
package com.drasavel.answer.view

import util.ResponseUtils
import a6.ViewHomeTabBinding
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import com.drasavel.answer.R
import com.drasavel.lib_utils.MMkvSPUtils

class HomeTabWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : LinearLayoutCompat(context, attrs), View.OnClickListener {

    /**
     * Holds the root and all twelve child views. It is assigned once in init, so later methods use
     * it without null checks.
     */
    private val binding: ViewHomeTabBinding

    private var tabListener: OnHomeTabListener? = null

    /**
     * Index of the highlighted tab, matching the tags 0 to 3. It starts at 0 before any icon or
     * color has been applied, so selectTab(0) or a tap on the first tab returns early until
     * another tab has been chosen.
     */
    private var currentIndex = 0

    private val selectedColor: Int
    private val unselectedColor: Int

    init {
        val view = View.inflate(context, R.layout.view_home_tab, this)
        // Builds the exception for an absent child, naming it by resource name rather than by its
        // numeric id.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // A null lookup falls to the elvis and throws, while a view of another type fails the cast
        // with ClassCastException, so a layout mismatch fails at construction.
        val ivAnswer = ResponseUtils.findChildViewById(view, R.id.iv_answer) as AppCompatImageView?
            ?: throw missingView(R.id.iv_answer)
        val ivConstellation = ResponseUtils.findChildViewById(view, R.id.iv_constellation) as AppCompatImageView?
            ?: throw missingView(R.id.iv_constellation)
        val ivMessage = ResponseUtils.findChildViewById(view, R.id.iv_message) as AppCompatImageView?
            ?: throw missingView(R.id.iv_message)
        val ivRotatePan = ResponseUtils.findChildViewById(view, R.id.iv_rotate_pan) as AppCompatImageView?
            ?: throw missingView(R.id.iv_rotate_pan)
        val llTabAnswer = ResponseUtils.findChildViewById(view, R.id.ll_tab_answer) as LinearLayoutCompat?
            ?: throw missingView(R.id.ll_tab_answer)
        val llTabConstellation = ResponseUtils.findChildViewById(view, R.id.ll_tab_constellation) as LinearLayoutCompat?
            ?: throw missingView(R.id.ll_tab_constellation)
        val llTabMessage = ResponseUtils.findChildViewById(view, R.id.ll_tab_message) as LinearLayoutCompat?
            ?: throw missingView(R.id.ll_tab_message)
        val llTabRotatePan = ResponseUtils.findChildViewById(view, R.id.ll_tab_rotate_pan) as LinearLayoutCompat?
            ?: throw missingView(R.id.ll_tab_rotate_pan)
        val tvAnswer = ResponseUtils.findChildViewById(view, R.id.tv_answer) as SHanTextView?
            ?: throw missingView(R.id.tv_answer)
        val tvConstellation = ResponseUtils.findChildViewById(view, R.id.tv_constellation) as SHanTextView?
            ?: throw missingView(R.id.tv_constellation)
        val tvMessage = ResponseUtils.findChildViewById(view, R.id.tv_message) as SHanTextView?
            ?: throw missingView(R.id.tv_message)
        val tvRotatePan = ResponseUtils.findChildViewById(view, R.id.tv_rotate_pan) as SHanTextView?
            ?: throw missingView(R.id.tv_rotate_pan)
        // View.inflate with a parent returns that parent, so view is this widget and the cast to
        // LinearLayoutCompat holds.
        binding = ViewHomeTabBinding(
            view as LinearLayoutCompat, ivAnswer, ivConstellation, ivMessage, ivRotatePan,
            llTabAnswer, llTabConstellation, llTabMessage, llTabRotatePan,
            tvAnswer, tvConstellation, tvMessage, tvRotatePan
        )

        with(binding) {
            llTabAnswer.setOnClickListener(this@HomeTabWidget)
            llTabConstellation.setOnClickListener(this@HomeTabWidget)
            llTabMessage.setOnClickListener(this@HomeTabWidget)
            llTabRotatePan.setOnClickListener(this@HomeTabWidget)
            // onClick reads these tags back as the tab index, and they must match the cases in
            // selectTab. onClick casts the tag to Int, so any other view given this listener needs
            // an Int tag as well.
            llTabAnswer.tag = 0
            llTabConstellation.tag = 1
            llTabMessage.tag = 2
            llTabRotatePan.tag = 3
        }
        selectedColor = context.getColor(R.color.col_ff050405)
        unselectedColor = context.getColor(R.color.col_ff828282)

        // Text size follows the saved app language, defaulting to the system language
        val lang =  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // getLocales needs API 24 (N), so older releases read the single deprecated locale
            // field. Both read the system configuration, not this context's, so an in-app locale
            // override does not change the default.
            Resources.getSystem().getConfiguration().getLocales().get(0).language
        } else{
            Resources.getSystem().getConfiguration().locale.language
        }

        if (MMkvSPUtils.decodeString("sp_language_type",lang) == "zh"){
            // getDimension returns pixels already scaled for the display, so the size is set in
            // COMPLEX_UNIT_PX to avoid scaling it twice.
            val textSize = context.resources.getDimension(R.dimen.hw_dp16)
            binding.tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
            binding.tvConstellation.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
            binding.tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
            binding.tvRotatePan.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
        } else {
            val textSize = context.resources.getDimension(R.dimen.hw_dp12)
            binding.tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
            binding.tvConstellation.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
            binding.tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
            binding.tvRotatePan.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize)
        }
    }

    /**
     * Going through performClick gives this path the same early return, listener call and visual
     * update as a tap. Any index outside 0 to 3 matches no case and does nothing.
     */
    fun selectTab(index: Int) {
        when (index) {
            0 -> {
                binding.llTabAnswer.performClick()
            }

            1 -> {
                binding.llTabConstellation.performClick()
            }

            2 -> {
                binding.llTabMessage.performClick()
            }

            3 -> {
                binding.llTabRotatePan.performClick()
            }
        }
    }

    /**
     * currentIndex is updated and the listener notified before the icons and colors change, so the
     * listener runs while the old tab still looks selected.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        // The cast holds for the four containers because init gave each an Int tag.
        val index = v.tag as Int
        // A repeated tap on the current tab ends here, so the listener fires only on a real
        // change. Tapping tab 2 twice reports it once.
        if (index == currentIndex) return
        currentIndex = index
        tabListener?.onTabChanged(index)

        val id = v.id
        // Visuals are chosen by view id, not by index, so each container's id and tag must stay
        // paired. Each case gives one tab the checked icon and selected color, and gives the other
        // three unchecked icons and the unselected color.
        when (id) {
            R.id.ll_tab_answer -> {
                binding.ivAnswer.setBackgroundResource(R.mipmap.ic_answer_check)
                binding.ivConstellation.setBackgroundResource(R.mipmap.ic_constellation_uncheck)
                binding.ivMessage.setBackgroundResource(R.mipmap.ic_message_uncheck)
                binding.ivRotatePan.setBackgroundResource(R.mipmap.ic_rotate_pan_uncheck)
                binding.tvAnswer.setTextColor(selectedColor)
                binding.tvConstellation.setTextColor(unselectedColor)
                binding.tvMessage.setTextColor(unselectedColor)
                binding.tvRotatePan.setTextColor(unselectedColor)
            }

            R.id.ll_tab_constellation -> {
                binding.ivAnswer.setBackgroundResource(R.mipmap.ic_answer_uncheck)
                binding.ivConstellation.setBackgroundResource(R.mipmap.ic_constellation_check)
                binding.ivMessage.setBackgroundResource(R.mipmap.ic_message_uncheck)
                binding.ivRotatePan.setBackgroundResource(R.mipmap.ic_rotate_pan_uncheck)
                binding.tvAnswer.setTextColor(unselectedColor)
                binding.tvConstellation.setTextColor(selectedColor)
                binding.tvMessage.setTextColor(unselectedColor)
                binding.tvRotatePan.setTextColor(unselectedColor)
            }

            R.id.ll_tab_message -> {
                binding.ivAnswer.setBackgroundResource(R.mipmap.ic_answer_uncheck)
                binding.ivConstellation.setBackgroundResource(R.mipmap.ic_constellation_uncheck)
                binding.ivMessage.setBackgroundResource(R.mipmap.ic_message_check)
                binding.ivRotatePan.setBackgroundResource(R.mipmap.ic_rotate_pan_uncheck)
                binding.tvAnswer.setTextColor(unselectedColor)
                binding.tvConstellation.setTextColor(unselectedColor)
                binding.tvMessage.setTextColor(selectedColor)
                binding.tvRotatePan.setTextColor(unselectedColor)
            }

            R.id.ll_tab_rotate_pan -> {
                binding.ivAnswer.setBackgroundResource(R.mipmap.ic_answer_uncheck)
                binding.ivConstellation.setBackgroundResource(R.mipmap.ic_constellation_uncheck)
                binding.ivMessage.setBackgroundResource(R.mipmap.ic_message_uncheck)
                binding.ivRotatePan.setBackgroundResource(R.mipmap.ic_rotate_pan_checked)
                binding.tvAnswer.setTextColor(unselectedColor)
                binding.tvConstellation.setTextColor(unselectedColor)
                binding.tvMessage.setTextColor(unselectedColor)
                binding.tvRotatePan.setTextColor(selectedColor)
            }
        }
    }

    /**
     * Replaces any earlier listener, since only one is kept. The listener is not told the current
     * selection at registration.
     */
    fun setTabCheckListener(onHomeTabListener: OnHomeTabListener) {
        this.tabListener = onHomeTabListener
    }


    interface OnHomeTabListener {
        fun onTabChanged(index: Int)
    }
}
