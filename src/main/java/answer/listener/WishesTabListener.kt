/*
 * Switches the wishes screen between the daily tab (0) and the emotion tab. Each tab's data is
 * fetched only on the first visit, while its bean is null. The emotion tab also requires a stored
 * user token. Each switch logs an analytics event unless analytics are off.
 */
package answer.listener

import android.view.View
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.fragment.WishesFragment
import com.drasavel.answer.view.InnerTabView
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_utils.MMkvSPUtils
import com.umeng.analytics.MobclickAgent
import config.AnalyticsConfig

class WishesTabListener(private val fragment: WishesFragment) : InnerTabView.OnInnerTabListener {
    override fun onTabChanged(position: Int) {
        if (position == 0) {
            with(fragment) {
                // Music is paused whenever the daily tab is shown.
                pauseMusic()
                binding.clWishesDaily.setVisibility(View.VISIBLE)
                binding.clWishesEmotion.setVisibility(View.GONE)
                if (wishesBean == null) {
                    HttpEngine.getWishes(WishesObservable(fragment))
                }
                val context = fragment.initContent
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(context, "home_wishes_daily")
                }
            }

        } else {
            // Without a token, the login dialog is shown and the tab view is set back to index 0.
            // The emotion panel stays hidden.
            if (MMkvSPUtils.decodeString("user_token", "").isNullOrEmpty()) {
                fragment.initActivity.showLoginDialog()
                fragment.binding.tabView.setIndex(0)
                return
            }

            if (fragment.emotionBean == null) {
                // The request passes "1" and builds EmotionObservable with type 0, so the fragment
                // is told to show type 0 when the response arrives.
                HttpEngine.getEmotion("1", EmotionObservable(fragment, 0))
            }
            fragment.binding.clWishesDaily.setVisibility(View.GONE)
            fragment.binding.clWishesEmotion.setVisibility(View.VISIBLE)
            val context = fragment.initContent
            if (!AnalyticsConfig.isAnalyticsDisabled) {
                MobclickAgent.onEvent(context, "home_wishes_emotion")
            }
        }
    }

}
