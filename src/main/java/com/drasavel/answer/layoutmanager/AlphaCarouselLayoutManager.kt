/*
 * Carousel layout manager that also sets each child's alpha from its offset, so children fade as
 * they move away from the middle.
 */
package com.drasavel.answer.layoutmanager

import android.view.View
import com.leochuan.CarouselLayoutManager

class AlphaCarouselLayoutManager(
    orientation: Int
) : CarouselLayoutManager(orientation){
    override fun I1(view: View, offset: Float) {
        super.I1(view, offset)
        // 越靠近中间越不透明，越往两侧越透明
        view.alpha = Math.abs(offset + J - (M.d() - G) / 2f) * -1f * 2f / (M.d() / 2f) + 1f
    }
}
