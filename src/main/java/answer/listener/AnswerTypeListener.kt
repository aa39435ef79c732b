/*
 * Shows the answer screen for whichever answer type the user picked from the type adapter. It
 * stores the picked position, then switches the fragment's header image, its width and the title
 * for that type. It also logs one analytics event per type unless analytics are turned off.
 */
package answer.listener

import answer.adapter.AnswerTypeAdapter
import com.drasavel.answer.R
import com.drasavel.answer.fragment.AnswerFragment
import com.drasavel.lib_utils.MMkvSPUtils
import com.umeng.analytics.MobclickAgent
import config.AnalyticsConfig

class AnswerTypeListener(private val fragment: AnswerFragment) : AnswerTypeAdapter.OnTypeSelectedListener {
    override fun onSelected(typeResId: Int, position: Int) {
        // remember the selected answer type
        MMkvSPUtils.getMmkv().putInt(position, "answer_type_check")
        // Branches are chosen by the string resource id of the type label. An id outside these
        // four changes nothing on screen.
        when (typeResId) {
            R.string.text_answer_type_feeling -> {
                // getDimension returns pixels as a Float, and toInt truncates it. Each type has
                // its own image width: 193, 143, 157 or 104 by the dimen names.
                fragment.binding.ivAnswerType.layoutParams.width = fragment.resources.getDimension(R.dimen.hw_dp193).toInt()
                fragment.binding.ivAnswerType.setImageResource(R.drawable.ic_answer_feeling)
                fragment.binding.tvAnswerTitle.setText(R.string.text_answer_feeling_title)

                val context = fragment.initContent
                // Every branch logs its event only while AnalyticsConfig.isAnalyticsDisabled is
                // false. Each type uses a different event id.
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(context, "home_answer_emotion")
                }
            }
            R.string.text_answer_type_daily -> {
                fragment.binding.ivAnswerType.layoutParams.width = fragment.resources.getDimension(R.dimen.hw_dp143).toInt()
                fragment.binding.ivAnswerType.setImageResource(R.drawable.ic_answer_daily)
                fragment.binding.tvAnswerTitle.setText(R.string.text_answer_daily_title)

                val context = fragment.initContent
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(context, "home_answer_daily")
                }
            }
            R.string.text_answer_type_future -> {
                fragment.binding.ivAnswerType.layoutParams.width = fragment.resources.getDimension(R.dimen.hw_dp157).toInt()
                fragment.binding.ivAnswerType.setImageResource(R.drawable.ic_answer_future)
                fragment.binding.tvAnswerTitle.setText(R.string.text_answer_future_title)

                val context = fragment.initContent
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(context, "home_answer_future")
                }
            }
            R.string.text_answer_type_develop -> {
                fragment.binding.ivAnswerType.layoutParams.width = fragment.resources.getDimension(R.dimen.hw_dp104).toInt()
                fragment.binding.ivAnswerType.setImageResource(R.drawable.ic_answer_develop)
                fragment.binding.tvAnswerTitle.setText(R.string.text_answer_develop_title)

                val context = fragment.initContent
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(context, "home_answer_develop")
                }
            }
        }
    }
}
