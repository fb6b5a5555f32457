/*
 * Draws a battery image whose fill width follows a charge level, with the level printed as a large
 * number and a smaller percent sign. Callers push a level and a charging flag through
 * updatePowerLeft. While charging, an endlessly repeating animator sweeps the fill from that level
 * upward, and each frame redraws through onDraw. onSizeChanged must run before the first draw,
 * because drawing reads the rect and drawable bounds it sets.
 */
package com.calsavik.batterydoctor.widget

import com.calsavik.batterydoctor.util.dipToPx
import com.calsavik.batterydoctor.util.spToPx
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.calsavik.batterydoctor.R

class BatteryView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Exists only while charging, and a new one is built on each charging update.
     */
    private var mBatteryAnim: ValueAnimator? = null

    private var mBatteryRect: Rect? = null
    private var mPowerRect: Rect? = null  //代表电池电量的方形
    /**
     * Level shown as text; the fill width reads mAnimPowerNum instead, which equals this value
     * except while the charging animation runs.
     */
    private var mPowerLeft: Int = 100

    private var mAnimPowerNum: Int = 100
    private var mPowerColor: Int = Color.parseColor("#00cd50")

    private var mPaint: Paint? = Paint()
    private var mPorterDuffXfermode: PorterDuffXfermode? = null

    private var mDrawable: Drawable? = null

    init {
        mPaint!!.isAntiAlias = true
        mPorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        // Renders into a software layer so the SRC_ATOP fill in drawBattery blends with the
        // battery image already drawn there.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        mDrawable = ContextCompat.getDrawable(context, R.drawable.image_battery)
    }

    private fun drawBattery(canvas: Canvas) {
        // Fill width scales with the animated level, e.g. level 40 on a 300px-wide view gives a
        // rect 120px wide.
        mPowerRect = Rect(0, 0, (mAnimPowerNum / 100f * width).toInt(), height)

        mDrawable!!.draw(canvas)

        // SRC_ATOP keeps the fill only where the drawable already put pixels, so the fill takes
        // the battery's shape.
        mPaint!!.xfermode = mPorterDuffXfermode
        mPaint!!.color = mPowerColor
        canvas.drawRect(mPowerRect, mPaint)

        mPaint!!.color = Color.parseColor("#FFFFFF")
        mPaint!!.textAlign = Paint.Align.CENTER
        mPaint!!.textSize = context.spToPx(56f).toFloat()

        var fontMetrics: Paint.FontMetricsInt = mPaint!!.fontMetricsInt

        // Centers the text vertically: fontMetrics.top is negative, e.g. height 200, top -50,
        // bottom 14 gives baseline (200 - 14 + 50) / 2 = 118.
        val bigY: Int =
                (mBatteryRect!!.bottom + mBatteryRect!!.top - fontMetrics.bottom - fontMetrics.top) / 2

        val text = mPowerLeft.toString()

        // The number is centered 10dp left of the middle, which leaves room for the percent sign.
        canvas.drawText(text, mBatteryRect!!.centerX().toFloat() - context.dipToPx(10f), bigY.toFloat(), mPaint)

        val bigTextWidth: Float = mPaint!!.measureText(text)

        mPaint!!.textSize = context.spToPx(30f).toFloat()
        fontMetrics = mPaint!!.fontMetricsInt

        val smallY: Int =
                ((mBatteryRect!!.bottom + mBatteryRect!!.top - fontMetrics.bottom
                        - fontMetrics.top) / 2) + context.dipToPx(10f)
        // The percent sign starts at the middle plus half the number's width and sits 10dp lower,
        // so it lines up near the number's bottom.
        canvas.drawText("%", mBatteryRect!!.centerX().toFloat() + bigTextWidth / 2, smallY.toFloat(), mPaint)

    }

    private fun updateChargeState(charge: Boolean) {
        if (!charge) {  //非充电状态
            mBatteryAnim?.cancel()
            // Snaps the fill back to the real level so it does not stay at the last animated
            // width.
            mAnimPowerNum = mPowerLeft
            postInvalidate()
        } else {
            if (mBatteryAnim != null && mBatteryAnim!!.isRunning) {
                mBatteryAnim!!.cancel()
            }

            // Each cycle runs from the current level to 101 over one second and repeats until the
            // charging state is updated again.
            mBatteryAnim = ValueAnimator.ofInt(mPowerLeft, 101)
            mBatteryAnim!!.duration = 1000
            mBatteryAnim!!.addUpdateListener {
                mAnimPowerNum = mBatteryAnim!!.animatedValue as Int
                postInvalidate()
            }
            mBatteryAnim!!.interpolator = AccelerateDecelerateInterpolator()
            mBatteryAnim!!.repeatCount = ValueAnimator.INFINITE
            mBatteryAnim!!.start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBattery(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mBatteryRect = Rect(0, 0, width, height)
        mDrawable!!.setBounds(mBatteryRect!!.left, mBatteryRect!!.top, mBatteryRect!!.right, mBatteryRect!!.bottom)
    }

    fun updatePowerLeft(power: Int, charging: Boolean) {
        mPowerLeft = power
        mAnimPowerNum = mPowerLeft
        // Levels above 20 get the first color; 20 and below get the second.
        mPowerColor = Color.parseColor(if (power > 20) "#00cd50" else "#e24a31")

        postInvalidate()
        // Runs after the level is stored, so a new charging animator starts from the new level.
        updateChargeState(charging)
    }
}
