/*
 * Draws its image turned around the vertical axis by rotateY degrees, using a Camera for the 3D
 * projection. Setting rotateY invalidates the view so the new angle is drawn.
 */
package com.drasavel.answer.view

import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class TurnCardSubView : AppCompatImageView {
    private val camera = Camera()
    var rotateY = 0f
        set(rotateY) {
            field = rotateY
            invalidate()
        }
    private var pivotX = 0.0f
    private var pivotY = 0.0f

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    )

    override fun onDraw(canvas: Canvas) {
        pivotX = width / 2f
        pivotY = height / 2f
        val m = canvas.matrix
        // Saving and restoring around the rotation keeps the camera from adding each frame's angle
        // onto the last.
        camera.save()
        camera.rotateY(rotateY) //Y轴旋转
        // getMatrix overwrites m, so m holds only the rotation. concat then applies it on top of
        // the canvas's current transform.
        camera.getMatrix(m)
        camera.restore()

        //设置翻转中心点，一般设置为图片中心点，如果不设置，则默认是已原点为旋转中心点 （也就是左上角）
        m.preTranslate(-pivotX, -pivotY)
        m.postTranslate(pivotX, pivotY)
        canvas.concat(m)
        super.onDraw(canvas)
    }
}
