/*
 * Draws a battery scan animation: a battery image filling the view, four star images whose alpha
 * cycles at different speeds, and a ring image that spins about the centre on top. onSizeChanged
 * lays out every drawable and builds an endlessly repeating animator. Its update listener advances
 * the rotation and alpha fields and requests a redraw, which onDraw renders. startAnim works
 * before or after the first size pass, and pauseAnim/resumeAnim freeze and continue the frame
 * state.
 */
package com.calsavik.batterydoctor.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.calsavik.batterydoctor.R

class PowerSaveScanView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private var mRect: Rect? = null
    /** 圆心坐标*/
    private var star1CenterX = 0
    private var star1CenterY = 0
    private var star2CenterX = 0
    private var star2CenterY = 0
    private var star3CenterX = 0
    private var star3CenterY = 0
    private var star4CenterX = 0
    private var star4CenterY = 0
    /** 透明度*/
    private var mStarAlpha1 = 20
    private var mStarAlpha2 = 80
    private var mStarAlpha3 = 100
    private var mStarAlpha4 = 255

    private var mAnim: ValueAnimator? = null
    /** startAnim 已调用：每次尺寸变化新建的动画立即开始*/
    private var mAnimStarted = false
    /** 是否暂停动画*/
    private var mIsPauseAnim = false
    /** 旋转中的角度*/
    private var mRotate = 0f

    private var batteryDrawable: Drawable?= null
    private var ringDrawable: Drawable?= null
    private var startDrawable1: Drawable?= null
    private var startDrawable2: Drawable?= null
    private var startDrawable3: Drawable?= null
    private var startDrawable4: Drawable?= null


    init {

        batteryDrawable= ContextCompat.getDrawable(
            context,
            R.drawable.icon_health_scan_battery
        )

        ringDrawable=ContextCompat.getDrawable(
            context,
            R.drawable.icon_power_save_ring
        )

        startDrawable1 =   ContextCompat.getDrawable(
            context,
            R.drawable.icon_health_scan_star_1
        )
        startDrawable2 =   ContextCompat.getDrawable(
            context,
            R.drawable.icon_health_scan_star_2
        )

        startDrawable3 =   ContextCompat.getDrawable(
            context,
            R.drawable.icon_health_scan_star_3
        )


        startDrawable4 =   ContextCompat.getDrawable(
            context,
            R.drawable.icon_health_scan_star_4
        )
    }

    /**
     * Order matters: the battery and stars are drawn before the canvas is rotated, so only the
     * ring, drawn last, turns.
     */
    private fun drawElements(canvas: Canvas) {
        batteryDrawable!!.draw(canvas)
        startDrawable1!!.alpha = mStarAlpha1
        startDrawable1!!.draw(canvas)
        startDrawable2!!.alpha = mStarAlpha2
        startDrawable2!!.draw(canvas)
        startDrawable3!!.alpha = mStarAlpha3
        startDrawable3!!.draw(canvas)
        startDrawable4!!.alpha = mStarAlpha4
        startDrawable4!!.draw(canvas)

        // 中心点旋转
        canvas.rotate(mRotate, width / 2f, height / 2f)
        ringDrawable!!.draw(canvas)


    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawElements(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRect = Rect(0, 0, width, height)



        // Stars sit at the quarter points, e.g. a 400x800 view gives (100,200), (300,200),
        // (100,600) and (300,600).
        star1CenterX = width / 4
        star1CenterY = height / 4
        star2CenterX = width / 4 * 3
        star2CenterY = height / 4
        star3CenterX = width / 4
        star3CenterY = height / 4 * 3
        star4CenterX = width / 4 * 3
        // The fourth star is lifted 80 px, so with height 800 its centre is at y 520.
        star4CenterY = height / 4 * 3-80

        batteryDrawable!!.setBounds(mRect!!.left,mRect!!.top,mRect!!.right,mRect!!.bottom)
        ringDrawable!!.setBounds(mRect!!.left,mRect!!.top,mRect!!.right,mRect!!.bottom)
        // Each star is centred on its point using half its intrinsic size; integer halving makes
        // an odd size one pixel smaller, e.g. width 31 at x 100 spans 85..115.
        startDrawable1!!.setBounds(star1CenterX-startDrawable1!!.intrinsicWidth/2,star1CenterY-startDrawable1!!.intrinsicHeight/2,star1CenterX+startDrawable1!!.intrinsicWidth/2,star1CenterY+startDrawable1!!.intrinsicHeight/2)
        startDrawable2!!.setBounds(star2CenterX-startDrawable2!!.intrinsicWidth/2,star2CenterY-startDrawable2!!.intrinsicHeight/2,star2CenterX+startDrawable2!!.intrinsicWidth/2,star2CenterY+startDrawable2!!.intrinsicHeight/2)
        startDrawable3!!.setBounds(star3CenterX-startDrawable3!!.intrinsicWidth/2,star3CenterY-startDrawable3!!.intrinsicHeight/2,star3CenterX+startDrawable3!!.intrinsicWidth/2,star3CenterY+startDrawable3!!.intrinsicHeight/2)
        startDrawable4!!.setBounds(star4CenterX-startDrawable4!!.intrinsicWidth/2,star4CenterY-startDrawable4!!.intrinsicHeight/2,star4CenterX+startDrawable4!!.intrinsicWidth/2,star4CenterY+startDrawable4!!.intrinsicHeight/2)



        // The animator of the old size stops before a new one is built.
        mAnim?.cancel()
        mAnim = ValueAnimator.ofFloat(0f, 360f)
        mAnim!!.duration = 1500
        // The listener ignores the animated value and steps the fields by fixed amounts on every
        // frame; while paused it returns early, so the picture freezes even though the animator
        // keeps running.
        mAnim!!.addUpdateListener {
            if (mIsPauseAnim) {
                return@addUpdateListener
            }
            // Steps 5°, so 360 is kept but 365 resets to 0.
            mRotate += 5
            if (mRotate > 360) {
                mRotate = 0f
            }

            // Star 1 goes 20, 40 … 240, then 260 > 255 resets it to 0; star 4 starts at 255, so
            // its first step to 260 drops it to 0.
            mStarAlpha1 += 20

            if (mStarAlpha1 > 255) {
                mStarAlpha1 = 0
            }

            mStarAlpha2 += 15

            if (mStarAlpha2 > 255) {
                mStarAlpha2 = 0
            }

            mStarAlpha3 += 10

            if (mStarAlpha3 > 255) {
                mStarAlpha3 = 0
            }

            mStarAlpha4 += 5

            if (mStarAlpha4 > 255) {
                mStarAlpha4 = 0
            }


            // Redraws through onDraw with the new rotation and alphas.
            postInvalidate()
        }
        mAnim!!.interpolator = AccelerateDecelerateInterpolator()
        mAnim!!.repeatCount = ValueAnimator.INFINITE
        // Only a view on which startAnim was already called starts the new animator; otherwise it
        // waits for startAnim.
        if (mAnimStarted) {
            mAnim!!.start()
        }
    }

    // Off the window the animator pauses, so it neither runs nor holds the view; it goes on when
    // the view is back.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mAnim?.pause()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mAnim?.resume()
    }

    /**
     * Only stops the fields from changing; the animator and redraw timing are untouched.
     */
    fun pauseAnim() {
        mIsPauseAnim = true
    }

    fun resumeAnim() {
        mIsPauseAnim = false
    }

    /**
     * mAnim is created in onSizeChanged; called before that, the animation starts once it has run.
     */
    fun startAnim() {
        mAnimStarted = true
        // A null animator also returns here, because null != false is true; the flag set above
        // makes onSizeChanged start it later.
        if (mAnim?.isRunning != false) {
            return
        }
        mAnim!!.start()
    }
}
