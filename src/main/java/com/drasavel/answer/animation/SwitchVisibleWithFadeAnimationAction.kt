/*
 * Action that runs an optional before-hook, then fades a view group from fully transparent to
 * opaque over the given duration, with the optional after-hook passed to an AnimationEndListener.
 */
package com.drasavel.answer.animation

import android.view.View
import android.view.ViewGroup
import animation.AnimationEndListener

/**
 * 带淡入淡出动画的显示
 */
internal class SwitchVisibleWithFadeAnimationAction(
    private val beforeAction: (() -> Unit)?,
    private val view: ViewGroup,
    private val duration: Long,
    private val afterAction: (() -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        beforeAction?.invoke()
        view.alpha = 0f
        // 设置动画
        view.animate()
            .alpha(1f)
            .setDuration(duration)
            .setListener(AnimationEndListener(afterAction))
        // The view becomes visible only after alpha is set to 0, so it cannot flash fully opaque
        // before the fade starts.
        view.visibility = View.VISIBLE
    }
}
