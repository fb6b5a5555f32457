/*
 * Draws a thin ring with a foreground arc that grows from the top to a full circle every 1.5
 * seconds and then restarts while animating. The animator built in init writes progressAngel and
 * requests a redraw on each frame. update either starts that animator or cancels it and clears the
 * arc, and onSizeChanged sets the arc bounds that every draw uses.
 */
package com.calsavik.batterydoctor.widget

import com.calsavik.batterydoctor.util.dipToPx
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.calsavik.batterydoctor.R

class CircleProgressSmallView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var mArcWidth = 0f
    private var mBackgroundPaint: Paint? = null
    private var mFrontPaint: Paint? = null
    private var mArcArea: RectF = RectF()
    private var mAnim: ValueAnimator? = null

    /**
     * Sweep of the foreground arc in degrees, from 0 to 360.
     */
    private var progressAngel = 0f

    init {
        mArcWidth = context.dipToPx(3f).toFloat()

        mBackgroundPaint = Paint()
        mBackgroundPaint!!.isAntiAlias = true
        mBackgroundPaint!!.style = Paint.Style.STROKE
        mBackgroundPaint!!.strokeWidth = mArcWidth
        mBackgroundPaint!!.color = Color.parseColor("#545458")

        mFrontPaint = Paint()
        mFrontPaint!!.isAntiAlias = true
        mFrontPaint!!.style = Paint.Style.STROKE
        mFrontPaint!!.strokeWidth = mArcWidth
        mFrontPaint!!.color = ContextCompat.getColor(context, R.color.main_color)

        // Built once and only started from update(true), so no animation runs until a caller asks
        // for it.
        mAnim = ValueAnimator.ofFloat(0f, 360f)
        mAnim!!.run {
            duration = 1500
            addUpdateListener {
                progressAngel = mAnim!!.animatedValue as Float
                postInvalidate()
            }
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
        }
    }

    private fun drawElement(canvas: Canvas) {
        canvas.drawArc(mArcArea, 0f, 360f, false, mBackgroundPaint)
        // Starts at -90 degrees, the top, and the negative sweep draws counterclockwise.
        canvas.drawArc(mArcArea, -90f, -progressAngel, false, mFrontPaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawElement(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Insets the arc by half the stroke so the stroke stays inside the view, e.g. 100px wide
        // with a 9px stroke gives 4.5 to 95.5.
        mArcArea.set(
                mArcWidth / 2, mArcWidth / 2,
                width.toFloat() - mArcWidth / 2,
                height.toFloat() - mArcWidth / 2
        )
    }

    fun update(anim: Boolean) {
        if (!anim) {
            mAnim?.let {
                it.cancel()
            }
            // Reset after the cancel, so the next redraw shows only the background ring.
            progressAngel = 0f
            postInvalidate()
        } else {
            // Restarts nothing when already running, so repeated calls with true do not reset the
            // sweep.
            if (!mAnim!!.isRunning) {
                mAnim!!.start()
            }
        }
    }
}
