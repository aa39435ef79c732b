/*
 * Draws a square wheel of equal text sectors that turns either through a timed spin toward a
 * randomly chosen sector or through finger drags and flings. Every rotation change goes through
 * applyRotation, which normalises rotateAngle, reports the sector under the 12 o'clock pointer via
 * getCurPosition and redraws. onDraw lays out sector i starting at rotateAngle plus i sector
 * angles. setData fills the labels and sets the sector angle that the position math divides by, so
 * it has to run before a spin or drag. The spinning flag, the cleared animators and selectedIndex
 * keep the two motions apart: a spin blocks touches, a touch or a new spin cancels a fling without
 * a result, and a finished spin or a large enough fling highlights the sector under the pointer.
 */
package com.drasavel.answer.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GestureDetectorCompat
import com.drasavel.answer.R
import ui.luckpan.LuckPanAnimatorListener
import java.util.Random
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.sqrt

class LuckPanView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * onItemPassed fires on every rotation update with the sector under the pointer, even when
     * that sector has not changed; onResult fires where a spin, or a fling of at least 2°, stops.
     */
    interface TurntableListener {
        fun onSpinStart()
        fun onResult(item: String)
        fun onItemPassed(item: String)
    }

    private val spinDuration = 15 * 1000L
    private var sectorCount = 0
    private var centerX = 0
    private var centerY = 0
    private var sectorAngle = 0F
    /**
     * Direction of the last drag step; onScroll sets it and onFling uses it to sign the fling
     * angle.
     */
    private var clockwise = true
    /**
     * The previous touch point in view pixels; it is set on down and moved forward after each
     * scroll step, so angles are measured one step at a time.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var spinAnimator: ValueAnimator? = null
    private var flingAnimator: ValueAnimator? = null
    private var spinning = false
    /**
     * Index of the highlighted winning sector; -1 means none, and every sector is then drawn in
     * full colour.
     */
    private var selectedIndex = -1
    private var listener: TurntableListener? = null
    private val dataList = ArrayList<String>()
    private val wheelPaint = Paint()
    private val borderPaint = Paint()
    private val textPaint = Paint()
    private var bounds = RectF()
    private var arcBounds = RectF()
    /**
     * Oval hit area of the wheel, rebuilt in onSizeChanged.
     */
    private var touchRegion = Region()
    private val gestureHelper = GestureDetectorCompat(context, GestureHandler())

    /**
     * Start angle of sector 0 in canvas degrees, measured clockwise from 3 o'clock, so the 12
     * o'clock pointer sits at 270.
     */
    var rotateAngle = -90F    // 转盘的起始角度

    init {
        wheelPaint.color = Color.WHITE
        borderPaint.style = Paint.Style.FILL
        borderPaint.color = context.getColor(R.color.col_ffb3965a)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = resources.getDimension(R.dimen.hw_dp3)
        textPaint.color = Color.BLACK
        textPaint.textAlign = Paint.Align.RIGHT
        textPaint.textSize = resources.getDimension(R.dimen.hw_dp12)
        //字体
        textPaint.typeface = ResourcesCompat.getFont(context, R.font.s_han_font)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Height follows width, and the centerY = centerX shortcut and the circular layout rely on
        // that square shape.
        setMeasuredDimension(width, width)//控件尺寸强制设置为宽的尺寸
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Insetting by three stroke widths keeps the stroked border inside the view.
        val size = borderPaint.strokeWidth * 3
        arcBounds = RectF(size, size, bounds.width() - size, bounds.height() - size)
        val path = Path()
        path.addOval(arcBounds, Path.Direction.CCW)
        val rectF = RectF()
        path.computeBounds(rectF, true)
        val region = Region()
        // Clipping to the oval's bounding box leaves a region equal to the filled oval, which
        // onTouchEvent uses for hit testing.
        region.setPath(path, Region(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt()))
        touchRegion = region

        centerX = bounds.width().toInt() / 2
        centerY = centerX
        sectorAngle = 360f / sectorCount.toFloat()//计算每个扇形的角度
    }

    private fun setScrollToPosition(position: Int) {
        // A fraction strictly between 0 and 1 is added to the index so the pointer stops inside
        // the target sector instead of on a border.
        val rd = getRandomPositionPro()
        val pos = position + rd
        // Sector i starts at rotateAngle + i·sectorAngle, so putting the 270° pointer at fraction
        // f inside sector p needs rotateAngle = 270 − (p + f)·sectorAngle; with 6 sectors, p 2 and
        // f 0.5, end = 270 − 150 = 120.
        val end = 270 - (pos * sectorAngle)//270为起点角，表示从时钟12点方向开始
        val start = rotateAngle//上次停留的角度
        // Extra full turns keep the motion moving forward: from start −120, degree = 120 + 2520 =
        // 2640, which applyRotation reduces to 120, and getCurPosition gives (270 − 120)/60 = 2.5,
        // so 2.
        val degree = if (end < start) end + 360 * 8 else end + 360 * 7
        spinAnimator = ValueAnimator.ofFloat(start, degree)
        spinAnimator?.let {
            it.duration = spinDuration
            it.interpolator = DecelerateInterpolator(2f)
            it.addUpdateListener { animation -> applyRotation(animation.animatedValue as Float) }
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    spinning = false
                    // position was chosen before the animation began, and the final angle was
                    // derived to land on it.
                    listener?.onResult(dataList[position])
                    selectedIndex = position
                    invalidate()
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // Setting the flag here is what spin() and onDown check to ignore input while
                    // the wheel turns.
                    spinning = true
                    listener?.onSpinStart()
                }
            })
            it.start()
        }
    }

    private fun getRandomPositionPro(): Float {
        val rd: Float = Math.random().toFloat()
        val low = 0.0F
        val high = 1.0F
        // Math.random() can return 0, which would put the pointer exactly on a sector border, so
        // that case falls back to the middle.
        return if (rd > low && rd < high) rd else 0.5F
    }

    fun spin() {
        if (spinning) {
            return
        }
        selectedIndex = -1
        // Listeners are removed before cancel because ValueAnimator.cancel() also calls
        // onAnimationEnd, which would otherwise report a stale fling result.
        flingAnimator?.removeAllListeners()
        flingAnimator?.cancel()
        if (-1 in 0..<sectorCount) {
            setScrollToPosition(-1)
        } else {
            // The winner is drawn uniformly from 0 until sectorCount before the animation starts;
            // the animation only steers toward it.
            setScrollToPosition(Random().nextInt(sectorCount))
        }
    }

    /**
     * 设置指定的角度
     */
    fun applyRotation(rotate: Float) {
        // Kotlin % keeps the sign of the dividend, so adding 360 and taking % again maps any angle
        // into [0, 360); for example, −450 becomes −90 and then 270.
        rotateAngle = (rotate % 360 + 360) % 360
        val pos = getCurPosition()
        listener?.onItemPassed(dataList[pos])
        invalidate()
    }

    fun getCurPosition(): Int {
        val curRotate = 270 - rotateAngle
        //当前选中的位置
        val curPos = curRotate / sectorAngle
        // With rotateAngle in [0, 360), 270 − rotateAngle lies in (−90, 270], so a negative
        // quotient is wrapped by one circle of sectors: rotateAngle 300 with 60° sectors gives
        // −0.5 + 6 = 5.5, so sector 5, where truncation alone would give 0.
        val mod = if (curPos < 0) curPos + (360 / sectorAngle) else curPos
        return mod.toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        wheelPaint.color = Color.WHITE
        canvas.drawOval(bounds, wheelPaint)
        var rotation = rotateAngle
        // 画转盘
        repeat(sectorCount) { i ->
            wheelPaint.color = Color.WHITE
            // Once a winner is highlighted, every other sector is greyed.
            if (selectedIndex != -1 && i != selectedIndex){
                wheelPaint.color = context.getColor(R.color.col_80888888)
            }

            canvas.drawArc(arcBounds, rotation, sectorAngle, true, wheelPaint)

            //文字路径
            val path = Path()
            val padding = context.resources.getDimension(R.dimen.hw_dp8)
            // Each label runs along the radius from the centre to the midpoint of its sector's
            // arc, inset from the rim by padding.
            val layoutRectF = RectF(arcBounds.left + padding, arcBounds.top + padding, arcBounds.right - padding, arcBounds.bottom - padding)
            path.addArc(layoutRectF, rotation, sectorAngle)
            val measure = PathMeasure(path, false)
            val len = measure.length
            val position = FloatArray(2)
            // Taking the point at half the arc length gives the point on the sector's bisector.
            measure.getPosTan(len / 2, position, FloatArray(2))
            val linePath = Path()
            linePath.moveTo(centerX.toFloat(), centerY.toFloat())//移动到圆心
            linePath.lineTo(position[0], position[1])
            textPaint.color = Color.BLACK
            if (selectedIndex != -1 && i != selectedIndex){
                textPaint.color = context.getColor(R.color.col_ff979797)
            }
            val dp8 = resources.getDimension(R.dimen.hw_dp8)
            // Right alignment makes the label end at the outer end of the line, near the rim, and
            // the vertical offset moves it half of 8 dp off the line.
            canvas.drawTextOnPath(dataList[i], linePath, 0f, (dp8 / 2), textPaint)
            // The border is stroked after the fill and the label, so the radial edges and the rim
            // are drawn on top.
            canvas.drawArc(arcBounds, rotation, sectorAngle, true, borderPaint)
            rotation += sectorAngle    // 下一个饼块的起始角度偏移
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only a touch that starts on the wheel stops the parent from intercepting, so
                // touches elsewhere still reach the parent.
                if (touchRegion.contains(event.x.toInt(), event.y.toInt())) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }

            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        //再传给手势处理
        return gestureHelper.onTouchEvent(event)
    }


    inner class GestureHandler : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(event: MotionEvent): Boolean {
            if (spinning) {
                return false
            }
            flingAnimator?.removeAllListeners()
            flingAnimator?.cancel()

            // This point becomes the start of the first scroll step.
            touchDownX = event.x
            touchDownY = event.y
            selectedIndex = -1
            invalidate()
            return true
        }

        override fun onFling(
            e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float
        ): Boolean {
            val x1 = e2.x
            val y1 = e2.y
            //向量 a2
            val xa = velocityX * 0.005F
            // The scaled velocity serves as the length of the side opposite the swept angle in the
            // law of cosines below.
            val ya = velocityY * 0.005F
            //向量 a1
            val xb = touchDownX - centerX
            val yb = (centerY - touchDownY)
            //向量 a1 的长度
            val ab = sqrt((xb * xb + yb * yb).toDouble())
            //-----------------------------------------------------
            //向量 a3
            val xc = x1 - centerX
            val yc = (centerY - y1)
            //向量 a3 的长度
            val ac = sqrt((xc * xc + yc * yc).toDouble())
            //-----------------------------------------------------
            //向量 a2 的长度
            val xd = sqrt((xa * xa + ya * ya).toDouble())
            //夹角 a1-a3
            var cosXY23 = (ac * ac + ab * ab - xd * xd) / (2 * ab * ac)
            //兼容double精度
            if (cosXY23 > 1) {
                cosXY23 = 1.0
            } else if (cosXY23 < -1) {
                cosXY23 = -1.0
            }
            //-----------------------------------------------------
            val rad = acos(cosXY23)//反余弦
            // acos gets the law-of-cosines ratio clamped to [−1, 1], because rounding can push it
            // past that range, where acos returns NaN; the resulting angle is unsigned.
            var angle = Math.toDegrees(rad)
            // The sign comes from the direction of the last drag step, not from the fling
            // velocity.
            if (!clockwise) {
                angle = -angle
            }
            flingAnimator = ValueAnimator.ofFloat(angle.toFloat(), 0f)
            // The fling lasts |angle| seconds, truncated: a 30° fling runs 30 000 ms, and one
            // under 1° has zero duration.
            flingAnimator?.duration = (abs(angle)).toLong() * 1000
            // Each frame adds its decaying step onto the current angle.
            flingAnimator?.addUpdateListener(LuckPanAnimatorListener(this@LuckPanView))
            flingAnimator?.addListener(FlingEndListener(angle, this@LuckPanView))
            flingAnimator?.start()
            return true
        }

        inner class FlingEndListener(private val angle: Double, private val view: LuckPanView) : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // A fling under 2° ends without a result or a highlight.
                if (abs(angle) < 2) {
                    return
                }
                val pos = getCurPosition()
                listener?.onResult(dataList[pos])
                view.selectedIndex = pos
                view.invalidate()
            }
        }

        override fun onScroll(
            e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
        ): Boolean {
            val x0 = e2.x
            val y0 = e2.y
            //-----------------------------------------------------
            //向量 a1
            val xa = touchDownX - centerX
            val ya = (centerY - touchDownY)
            val a = sqrt((xa * xa + ya * ya).toDouble())
            //向量 a2
            val xb = x0 - centerX
            val yb = (centerY - y0)

            val b = sqrt((xb * xb + yb * yb).toDouble())
            //-----------------------------------------------------
            //向量 a3
            val xc = distanceX
            val yc = distanceY

            // Here a and b are the distances from the centre to the previous and current touch,
            // and c is the finger's step (distanceX/Y is previous minus current), so the law of
            // cosines gives the unsigned angle swept about the centre.
            val c = sqrt((xc * xc + yc * yc).toDouble())
            //-----------------------------------------------------
            //夹角 a1-a2
            var cosXY12 = (b * b + a * a - c * c) / (2 * a * b)
            //兼容double精度
            if (cosXY12 > 1) {
                cosXY12 = 1.0
            } else if (cosXY12 < -1) {
                cosXY12 = -1.0
            }
            //-----------------------------------------------------
            val rad = acos(cosXY12)    //反余弦
            val angle = Math.toDegrees(rad)
            //叉乘求方向(顺时针,还是逆时针)
            val cross = (touchDownX - centerX) * (y0 - centerY) - (x0 - centerX) * (touchDownY - centerY)
            if (cross >= 0) {
                rotateAngle = (rotateAngle + angle).toFloat()
                clockwise = true
            } else {
                rotateAngle = (rotateAngle - angle).toFloat()
                clockwise = false
            }
            applyRotation(rotateAngle)
            // The current point becomes the base of the next step, so each onScroll measures only
            // its own small arc.
            touchDownX = x0
            touchDownY = y0
            return true
        }
    }

    fun setData(data: ArrayList<String>) {
        // Listeners are removed before cancelling so the cancelled animators fire no callbacks
        // against the old labels.
        spinAnimator?.removeAllListeners()
        spinAnimator?.cancel()
        flingAnimator?.removeAllListeners()
        flingAnimator?.cancel()
        // The cancelled spin's end listener no longer runs, so its flag is cleared here.
        spinning = false
        sectorCount = data.size//扇形的数量，也就是data.size
        // 设置字体大小
        textPaint.textSize = if (sectorCount > 20) resources.getDimension(R.dimen.hw_dp10)
        else resources.getDimension(R.dimen.hw_dp12)
        sectorAngle = 360f / sectorCount.toFloat()//计算每个扇形的角度
        // This centres sector 0 under the pointer: with 6 sectors it spans −120° to −60°, around
        // −90°, which is 12 o'clock.
        rotateAngle = -90f - (sectorAngle / 2)
        selectedIndex = -1
        dataList.clear()
        dataList.addAll(data)
        invalidate()
    }

    fun setTurntableListener(listener: TurntableListener?) {
        this@LuckPanView.listener = listener
    }
}
