/*
 * Draws a success badge that fills the whole view, with four star icons over it whose transparency
 * flickers in a repeating cycle. The constructor loads the drawables and builds an endlessly
 * repeating animator; each update callback advances four alpha counters and asks for a redraw.
 * onSizeChanged must run before drawing, because it sets every drawable's bounds from the view
 * size. startAnim begins the cycle, and window detach and attach pause and resume it.
 */
package com.calsavik.batterydoctor.widget

import com.calsavik.batterydoctor.util.dipToPx
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.calsavik.batterydoctor.R

class SuccessView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * The counters start at different values and grow at different rates, so the four stars stay
     * out of phase; drawElements reads them and the update listener changes them.
     */
    private var mStarAlpha1 = 20
    private var mStarAlpha2 = 80
    private var mStarAlpha3 = 100
    private var mStarAlpha4 = 255

    private val mPaint = Paint()
    private lateinit var mRect: Rect
    private lateinit var mAnim: ValueAnimator


    private var successDrawable: Drawable? = null
    private var startDrawable1: Drawable? = null
    private var startDrawable2: Drawable? = null
    private var startDrawable3: Drawable? = null
    private var startDrawable4: Drawable? = null

    /**
     * Star centres are filled in by onSizeChanged and are only used there to position the star
     * bounds.
     */
    private var star1CenterX: Int = 0
    private var star1CenterY: Int = 0

    private var star2CenterX: Int = 0
    private var star2CenterY: Int = 0

    private var star3CenterX: Int = 0
    private var star3CenterY: Int = 0

    private var star4CenterX: Int = 0
    private var star4CenterY: Int = 0


    init {
        mPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = context.dipToPx(10.0f).toFloat()
            color = ContextCompat.getColor(context, R.color.main_color)
        }
        successDrawable= ContextCompat.getDrawable(context, R.drawable.icon_success)
        startDrawable1= ContextCompat.getDrawable(context, R.drawable.icon_health_scan_star_1)
        startDrawable2=ContextCompat.getDrawable(context, R.drawable.icon_health_scan_star_2)
        startDrawable3=ContextCompat.getDrawable(context, R.drawable.icon_health_scan_star_3)
        startDrawable4=ContextCompat.getDrawable(context, R.drawable.icon_health_scan_star_4)

        // The listener never reads the animated value, so each update callback advances the
        // counters by one fixed step, and the infinite repeat keeps those callbacks coming.
        mAnim=ValueAnimator.ofFloat(0.0f, 360.0f)
        mAnim.duration = 1500L
        // Each frame steps every star's alpha at its own rate, wrapping back to 0 past 255
        mAnim.addUpdateListener{
            // Example: star 1 goes 20, 40 and so on up to 240; the next step gives 260, which
            // resets to 0, so the star drops to invisible instead of fading out. Star 4 starts at
            // 255 and resets to 0 on the first callback.
            mStarAlpha1 += 20
            if (mStarAlpha1>255){
                mStarAlpha1=0
            }
            mStarAlpha2 += 15
            if (mStarAlpha2>255){
                mStarAlpha2=0
            }
            mStarAlpha3+=10
            if (mStarAlpha3>255){
                mStarAlpha3=0
            }
            mStarAlpha4+=5
            if (mStarAlpha4>255){
                mStarAlpha4=0
            }
            // postInvalidate queues a redraw, and onDraw then picks up the new alphas.
            postInvalidate()
        }
        mAnim.interpolator=AccelerateDecelerateInterpolator()
        mAnim.repeatCount=ValueAnimator.INFINITE
    }

    private fun drawElements(canvas: Canvas) {
        // The badge is drawn first so the stars paint on top of it; each star's alpha is set just
        // before that star is drawn.
        successDrawable!!.draw(canvas)
        startDrawable1!!.alpha=mStarAlpha1
        startDrawable1!!.draw(canvas)
        startDrawable2!!.alpha=mStarAlpha2
        startDrawable2!!.draw(canvas)
        startDrawable3!!.alpha=mStarAlpha3
        startDrawable3!!.draw(canvas)
        startDrawable4!!.alpha=mStarAlpha4
        startDrawable4!!.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawElements(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: a 400 by 400 view puts the stars at (100,100), (300,100), (100,300) and
        // (300,220). Width/4*3 divides first, so a width of 401 still gives 300.
        mRect = Rect(0, 0, width, height)
        star1CenterX=width/4

        star1CenterY=height/4

        star2CenterX=width/4*3

        star2CenterY=height/4

        star3CenterX=width/4

        star3CenterY=height/4*3

        star4CenterX=width/4*3

        // Star 4 is raised by 80 raw pixels, not dip, so how far it moves depends on screen
        // density.
        star4CenterY=height/4*3 - 80

        successDrawable!!.setBounds(mRect.left,mRect.top,mRect.right,mRect.bottom)
        // Each star's box is centred on its point using half its intrinsic size. Integer halving
        // drops a pixel when that size is odd: a width of 41 gives a box 40 wide.
        startDrawable1!!.setBounds(
                star1CenterX-startDrawable1!!.intrinsicWidth/2,
                star1CenterY-startDrawable1!!.intrinsicHeight/2,
                star1CenterX+startDrawable1!!.intrinsicWidth/2,
                star1CenterY+startDrawable1!!.intrinsicHeight/2
        )
        startDrawable2!!.setBounds(
                star2CenterX-startDrawable2!!.intrinsicWidth/2,
                star2CenterY-startDrawable2!!.intrinsicHeight/2,
                star2CenterX+startDrawable2!!.intrinsicWidth/2,
                star2CenterY+startDrawable2!!.intrinsicHeight/2
        )
        startDrawable3!!.setBounds(
                star3CenterX-startDrawable3!!.intrinsicWidth/2,
                star3CenterY-startDrawable3!!.intrinsicHeight/2,
                star3CenterX+startDrawable3!!.intrinsicWidth/2,
                star3CenterY+startDrawable3!!.intrinsicHeight/2
        )
        startDrawable4!!.setBounds(
                star4CenterX-startDrawable4!!.intrinsicWidth/2,
                star4CenterY-startDrawable4!!.intrinsicHeight/2,
                star4CenterX+startDrawable4!!.intrinsicWidth/2,
                star4CenterY+startDrawable4!!.intrinsicHeight/2
        )
    }

    fun startAnim(){
        // The guard keeps a second call from restarting the running cycle.
        if (!mAnim.isRunning)
            mAnim.start()
    }

    // Off the window the animator pauses, so it neither runs nor holds the view; it goes on when
    // the view is back.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mAnim.pause()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resume only acts on a paused animator, so nothing runs until startAnim has been called
        // once.
        mAnim.resume()
    }
}
