/*
 * Draws a ring gauge for a 0–100 value: a faint full circle, a colored arc over it and a centered
 * number. update converts the value to degrees, then either jumps to it or runs a 1.5 second
 * animator that sweeps the shown angle up from zero, posting a redraw on each step. onSizeChanged
 * sets the arc bounds that onDraw uses. While the target angle is zero, the view shows a message
 * that depends on charging state instead of the number.
 */
package com.calsavik.batterydoctor.widget

import com.calsavik.batterydoctor.util.dipToPx
import com.calsavik.batterydoctor.util.isCharging
import com.calsavik.batterydoctor.util.spToPx
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.calsavik.batterydoctor.R

class CircleProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private lateinit var mBackgroundPaint: Paint
    private lateinit var mFrontPaint: Paint
    private lateinit var mProgressTextPaint: Paint

    // 绘制区域
    private val mArcArea = RectF()
    // 宽度，dp做单位
    private var mArcWidth = 0f
    /**
     * 目标度数
     */
    private var progressAngel = 0f
    /**
     * 当前度数
     */
    private var mAnimProgressAngel = 0f
    /**
     * 当前进度
     */
    private var mCurrentProgress = 0
    /**
     * Keeps the latest animator so a later update can cancel it before starting another. It is
     * null until the first animated update.
     */
    private var mAnim: ValueAnimator? = null

    init {
        mArcWidth = context.dipToPx(10f).toFloat()

        mBackgroundPaint = Paint()
        mBackgroundPaint.isAntiAlias = true
        mBackgroundPaint.style = Paint.Style.STROKE
        mBackgroundPaint.strokeWidth = mArcWidth
        mBackgroundPaint.strokeCap = Paint.Cap.ROUND
        mBackgroundPaint.color = Color.parseColor("#55FFFFFF")

        mFrontPaint = Paint()
        mFrontPaint.isAntiAlias = true
        mFrontPaint.style = Paint.Style.STROKE
        mFrontPaint.strokeWidth = mArcWidth
        mFrontPaint.strokeCap = Paint.Cap.ROUND
        mFrontPaint.color = ContextCompat.getColor(context, R.color.main_color)

        mProgressTextPaint = Paint()
        mProgressTextPaint.isAntiAlias = true
        mProgressTextPaint.style = Paint.Style.STROKE
        mProgressTextPaint.textAlign = Paint.Align.CENTER
        mProgressTextPaint.setTypeface(Typeface.SANS_SERIF)
    }

    /**
     * Both arcs share mArcArea. The front arc starts at -90 degrees, the top, and sweeps a
     * negative angle, so progress grows counterclockwise. One text paint is reused, so its color
     * and size are set again before each piece of text.
     */
    private fun drawElement(canvas: Canvas) {
        // 绘制背景
        canvas.drawArc(mArcArea, 0f, 360f, false, mBackgroundPaint)
        // 绘制进度
        canvas.drawArc(mArcArea, -90f, -mAnimProgressAngel, false, mFrontPaint)
        // 绘制进度文字
        val x = mArcArea.centerX()
        var y: Float
        val text: String
        if (progressAngel > 0f) {
            mProgressTextPaint.color = Color.parseColor("#FFFFFF")
            mProgressTextPaint.textSize = context.spToPx(70f).toFloat()
            val fontMetrics = mProgressTextPaint.fontMetricsInt
            // Adding the rect's top and bottom, subtracting the font's top and bottom, and halving
            // gives a baseline that centers the glyphs vertically. The number is then raised 20dp.
            y = (mArcArea.bottom + mArcArea.top - fontMetrics.bottom - fontMetrics.top) / 2 - context.dipToPx(20f)
            // Taken from the animated angle, not the stored progress, so the digits count up with
            // the arc. For example, 180 degrees gives 50.
            val continueProgress = (mAnimProgressAngel / 360 * 100).toInt()
            canvas.drawText("$continueProgress", x - context.dipToPx(10f), y, mProgressTextPaint)

            // Measured while the size is still 70sp, so the percent sign is placed by the width of
            // the large digits.
            val len = mProgressTextPaint.measureText("$continueProgress")
            mProgressTextPaint.textSize = context.spToPx(20f).toFloat()
            val fontMetrics0 = mProgressTextPaint.fontMetricsInt
            val y0 = (mArcArea.bottom + mArcArea.top - fontMetrics0.bottom - fontMetrics0.top) / 2
            canvas.drawText("%", mArcArea.centerX() + len * 2 / 3, y0, mProgressTextPaint)

            mProgressTextPaint.color = Color.parseColor("#99FFFFFF")
            mProgressTextPaint.textSize = context.spToPx(20f).toFloat()
            val fontMetrics1 = mProgressTextPaint.fontMetricsInt
            y = (mArcArea.bottom + mArcArea.top - fontMetrics1.bottom - fontMetrics1.top) / 2 + context.dipToPx(30f)
            text = resources.getString(R.string.battery_health_percent)
        } else {
            // A zero target angle means no value has been set yet, so a status message replaces
            // the number.
            mProgressTextPaint.color = Color.parseColor("#99FFFFFF")
            mProgressTextPaint.textSize = context.spToPx(27f).toFloat()
            val fontMetrics = mProgressTextPaint.fontMetricsInt
            y = (mArcArea.bottom + mArcArea.top - fontMetrics.bottom - fontMetrics.top) / 2
            // 是否正在估算电量
            if (context.isCharging()) {
                text = "估算中..."
            } else {
                text = "请充电"
            }
        }
        canvas.drawText(text, mArcArea.centerX(), y, mProgressTextPaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawElement(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 设置绘图区域
        // Inset by half the stroke width so the round-capped stroke stays inside the view. For
        // example, a 10dp stroke gives a 5dp inset on every side.
        mArcArea.set(mArcWidth / 2, mArcWidth / 2, width - mArcWidth / 2, height - mArcWidth / 2)
    }

    /**
     * 更新进度
     *
     * @param progress 进度值
     * @param anim     是否需要动画
     */
    fun update(progress: Int, anim: Boolean) {
        // Values outside 0–100 and repeats of the current value return early. Because
        // mCurrentProgress starts at 0, a first update(0, ...) does nothing.
        if (progress < 0 || progress > 100 || mCurrentProgress == progress)
            return
        mCurrentProgress = progress
        // Each unit is 3.6 degrees, so 100 fills the whole 360-degree circle. For example, 25
        // becomes 90 degrees.
        progressAngel = progress.toFloat() * 3.6f
        mAnimProgressAngel = progressAngel
        if (!anim) {
            // Cancelling keeps a running animator from overwriting the static angle on a later
            // frame.
            mAnim?.cancel()
            mAnimProgressAngel = progressAngel
            postInvalidate()
        } else {
            // 避免重复动画设定
            if (mAnim != null && mAnim!!.isRunning) {
                mAnim!!.cancel()
            }
            // Every animation restarts from 0 degrees, not from the angle shown before.
            mAnim = ValueAnimator.ofFloat(0f, progressAngel)
            mAnim?.duration = 1500
            mAnim?.addUpdateListener {
                // Each frame copies the animated angle into the field that onDraw reads, then
                // requests a redraw.
                mAnimProgressAngel = mAnim!!.animatedValue as Float
                postInvalidate()
            }
            mAnim?.interpolator = AccelerateDecelerateInterpolator()
            mAnim?.start()
        }
    }
}
