/*
 * Draws a battery image, four star images that fade in and out at fixed points, and a ring that
 * turns around the view's center. onSizeChanged lays out every drawable and builds the animator,
 * whose update listener changes the rotation and star alphas and asks for a redraw; onDraw then
 * paints them. startAnim allows the animator to run, pauseAnim and resumeAnim freeze or unfreeze
 * the values, and attach and detach pause or resume the animator itself.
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

class HealthScanView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private var batteryDrawable: Drawable? = null
    private var ringDrawable: Drawable? = null
    private var startDrawable1: Drawable? = null
    private var startDrawable2: Drawable? = null
    private var startDrawable3: Drawable? = null
    private var startDrawable4: Drawable? = null
    private var mRect: Rect? = null
    private var star1CenterX = 0
    private var star1CenterY = 0
    private var star2CenterX: Int = 0
    private var star2CenterY: Int = 0
    private var star3CenterX: Int = 0
    private var star3CenterY: Int = 0
    private var star4CenterX: Int = 0
    private var star4CenterY: Int = 0
    /**
     * Ring angle in degrees; the listener adds 5 per frame and keeps it within 0 to 360.
     */
    private var mRotate : Float = 0f
    /**
     * The four alphas start apart so the stars are at different points of their fade cycles; each
     * climbs by its own step and wraps to 0.
     */
    private var mStarAlpha1 = 20
    private var mStarAlpha2 = 80
    private var mStarAlpha3 = 100
    private var mStarAlpha4 = 255
    private var mAnim: ValueAnimator? = null
    // Set by startAnim; the animator built on each size change starts at once when it is set.
    private var mAnimStarted = false

    init {
        batteryDrawable = ContextCompat.getDrawable(context, R.drawable.icon_health_scan_battery);
        ringDrawable = ContextCompat.getDrawable(context, R.drawable.icon_health_scan_ring);

        startDrawable1 = ContextCompat.getDrawable(context, R.drawable.icon_health_scan_star_1);
        startDrawable2 = ContextCompat.getDrawable(context, R.drawable.icon_health_scan_star_2);
        startDrawable3 = ContextCompat.getDrawable(context, R.drawable.icon_health_scan_star_3);
        startDrawable4 = ContextCompat.getDrawable(context, R.drawable.icon_health_scan_star_4);
    }

    /**
     * The ring is drawn last, so it lies over the battery and stars, and the rotation comes after
     * the stars so they stay still.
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
        // Only the ring rotates, around the view's center
        canvas.rotate(mRotate, width / 2f, height / 2f)
        ringDrawable!!.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawElements(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The battery and ring are stretched to the whole view, not drawn at their own size.
        mRect = Rect(0, 0, width, height)
        // Stars sit at the quarter points: for 400x600 the centers are (100,150), (300,150),
        // (100,450) and (300,370), the last one 80 px above its quarter point.
        star1CenterX = width / 4;
        star1CenterY = height / 4;

        star2CenterX = width / 4 * 3;
        star2CenterY = height / 4;

        star3CenterX = width / 4;
        star3CenterY = height / 4 * 3;

        star4CenterX = width / 4 * 3;
        star4CenterY = height / 4 * 3 - 80;

        batteryDrawable!!.setBounds(mRect!!.left, mRect!!.top, mRect!!.right, mRect!!.bottom)
        ringDrawable!!.setBounds(mRect!!.left, mRect!!.top, mRect!!.right, mRect!!.bottom)

        // Each star keeps its intrinsic size centered on its point; integer halving drops a pixel
        // on odd sizes, so 25 px becomes 24.
        startDrawable1!!.setBounds(star1CenterX - startDrawable1!!.intrinsicWidth / 2, star1CenterY - startDrawable1!!.intrinsicHeight / 2,
                star1CenterX + startDrawable1!!.intrinsicWidth / 2, star1CenterY + startDrawable1!!.intrinsicHeight / 2)
        startDrawable2!!.setBounds(star2CenterX - startDrawable2!!.intrinsicWidth / 2, star2CenterY - startDrawable2!!.intrinsicHeight / 2,
                star2CenterX + startDrawable2!!.intrinsicWidth / 2, star2CenterY + startDrawable2!!.intrinsicHeight / 2)
        startDrawable3!!.setBounds(star3CenterX - startDrawable3!!.intrinsicWidth / 2, star3CenterY - startDrawable3!!.intrinsicHeight / 2,
                star3CenterX + startDrawable3!!.intrinsicWidth / 2, star3CenterY + startDrawable3!!.intrinsicHeight / 2)
        startDrawable4!!.setBounds(star4CenterX - startDrawable4!!.intrinsicWidth / 2, star4CenterY - startDrawable4!!.intrinsicHeight / 2,
                star4CenterX + startDrawable4!!.intrinsicWidth / 2, star4CenterY + startDrawable4!!.intrinsicHeight / 2)


        // A new animator is built on every size change; the one of the old size stops.
        mAnim?.cancel()
        // The animated 0 to 360 value is never read; the listener only serves as a per-frame tick,
        // so rotation speed follows the frame rate, not the duration or interpolator.
        mAnim = ValueAnimator.ofFloat(0f, 360f)
        mAnim!!.duration = 1500
        mAnim!!.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            if (!mIsPauseAnim) {
                // A value of 360 is kept for one frame; the next step gives 365, which wraps to 0.
                mRotate = mRotate +5
                if(mRotate > 360f){
                    mRotate = 0f
                }
                // Star 1 goes 20, 40 ... 240, then 260 wraps to 0 before any draw, so it jumps
                // straight from 240 to fully clear.
                mStarAlpha1 = mStarAlpha1 + 20
                if(mStarAlpha1 > 255){
                    mStarAlpha1 = 0
                }
                mStarAlpha2 = mStarAlpha2 + 15
                if(mStarAlpha2 > 255){
                    mStarAlpha2 = 0
                }
                mStarAlpha3 = mStarAlpha3 + 10
                if(mStarAlpha3 > 255){
                    mStarAlpha3 = 0
                }
                // Star 4 starts at 255, so the first frame already gives 260 and drops it to 0.
                mStarAlpha4 = mStarAlpha4 + 5
                if(mStarAlpha4 > 255){
                    mStarAlpha4 = 0
                }
                // Requests the redraw that onDraw uses to show the new values.
                postInvalidate()
            }
        })
        mAnim!!.interpolator = AccelerateDecelerateInterpolator()
        // With no end, the tick keeps coming until the animator is canceled or paused.
        mAnim!!.repeatCount = ValueAnimator.INFINITE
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
     * Freezes the values while the animator keeps ticking; resuming continues from the frozen
     * angle and alphas, not from the start.
     */
    private var mIsPauseAnim = false

    public fun pauseAnim(){
        mIsPauseAnim = true;
    }

    public fun resumeAnim(){
        mIsPauseAnim = false;
    }

    /**
     * mAnim is created only in onSizeChanged; called before the view is laid out, the animation
     * starts once it is.
     */
    public fun startAnim(){
        mAnimStarted = true
        // With no animator yet the comparison is false, so nothing starts here, and an animator
        // already running is not restarted.
        if(mAnim?.isRunning == false){
            mAnim!!.start();
        }
    }
}
