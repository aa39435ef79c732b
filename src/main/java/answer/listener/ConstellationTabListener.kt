/*
 * Switches the constellation screen between the daily panel (tab 0) and the mate panel (any other
 * index). It logs an analytics event per tab unless analytics are off.
 */
package answer.listener

import android.view.View
import com.drasavel.answer.fragment.ConstellationFragment
import com.drasavel.answer.view.InnerTabView
import com.umeng.analytics.MobclickAgent
import config.AnalyticsConfig

class ConstellationTabListener(private val fragment: ConstellationFragment) : InnerTabView.OnInnerTabListener {
    override fun onTabChanged(index: Int) {
        if (index == 0) {
            fragment.binding.clConstellationDaily.setVisibility(View.VISIBLE)
            fragment.binding.clConstellationMate.setVisibility(View.GONE)
            val context = fragment.initContent
            if (!AnalyticsConfig.isAnalyticsDisabled) {
                MobclickAgent.onEvent(context, "home_constellation_daily")
            }
        } else {
            // Mate data is requested only on the first visit to the mate tab, while
            // fragment.mateBean is still null. The two null arguments are passed through
            // unchanged.
            if (fragment.mateBean == null) {
                fragment.requestConstellationMate(fragment.mateBody, null, null)
            }
            fragment.binding.clConstellationDaily.setVisibility(View.GONE)
            fragment.binding.clConstellationMate.setVisibility(View.VISIBLE)
            val context = fragment.initContent
            if (!AnalyticsConfig.isAnalyticsDisabled) {
                MobclickAgent.onEvent(context, "home_constellation_mate")
            }
        }
    }

}
