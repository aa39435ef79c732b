/*
 * Action that runs an optional before-hook, then fades a ConstraintLayout in while sliding it from
 * y = 100 back to its current y, with the optional after-hook passed to an AnimationEndListener.
 */
package com.drasavel.answer.animation

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import animation.AnimationEndListener

/**
* 带淡入淡出加Y轴平移动画的显示
 */
internal class SwitchVisibleWithFadeTransYAnimationAction(
    private val beforeAction: (() -> Unit)?,
    private val view: ConstraintLayout,
    private val duration: Long,
    private val afterAction: (() -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        beforeAction?.invoke()
        // The current y is the end point. For example, a view laid out at y = 400 jumps to 100 and
        // animates down to 400.
        val endY = view.y
        view.y = 100f // 手动设置Y距离
        view.alpha = 0f // 确保一开始是透明的
        // 设置动画
        view.animate()
            .alpha(1f)
            .setDuration(duration)
            .y(endY)
            .setListener(AnimationEndListener(afterAction))
        view.visibility = View.VISIBLE
    }
}
