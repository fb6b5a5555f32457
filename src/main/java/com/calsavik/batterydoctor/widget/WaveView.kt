/*
 * Draws two filled waves that slide in opposite directions, coloured by battery level. The
 * ValueAnimator only serves as a frame ticker: each update shifts two horizontal offsets and posts
 * a redraw. onDraw then rebuilds both paths from those offsets and the current size. Nothing moves
 * until startAnim is called, and pauseAnim freezes the offsets while the animator keeps ticking.
 */
package com.calsavik.batterydoctor.widget

import com.calsavik.batterydoctor.util.dipToPx
import com.calsavik.batterydoctor.util.getBatteryLevel
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class WaveView : View {

    private var mWaveOffsetBackGround: Float = 0.toFloat()
    private var mWaveOffsetFront: Float = 0.toFloat()
    private val mWavePaint: Paint

    private var mWavePath: Path? = null

    private var mWaveWidth = 100f
    private var mWaveHeightBackGround = 30f
    private var mWaveHeightFront = 70f
    private lateinit var mAnim: ValueAnimator
    private var mIsPauseAnim: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mWavePaint = Paint()
        mWavePaint.isAntiAlias = true
        mWavePaint.style = Paint.Style.FILL

        mWavePath = Path()
        // The animated 0–360 value is never read, so the duration and interpolator do not set the
        // speed; each frame moves the waves a fixed dp step.
        mAnim = ValueAnimator.ofFloat(0f, 360f)
        mAnim.setDuration(1500)
        mAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
              if(!mIsPauseAnim){
                 // The back wave moves right, the front wave moves left; both wrap around the view width
                 mWaveOffsetBackGround+=context.dipToPx(3.toFloat())
                 if(mWaveOffsetBackGround>width){
                     mWaveOffsetBackGround=0f
                 }
                 mWaveOffsetFront-=context.dipToPx(8.toFloat())
                 if(mWaveOffsetFront<0){
                     mWaveOffsetFront=width.toFloat()
                 }
                 postInvalidate()
              }
            }
        })
        mAnim.setInterpolator(AccelerateDecelerateInterpolator());
        mAnim.setRepeatCount(ValueAnimator.INFINITE)
    }

    private fun drawWaveView(canvas: Canvas) {
        // Waves are drawn in red when the battery level is below 20, green otherwise
        mWavePath!!.reset()
        mWavePaint.color=if(context.getBatteryLevel()<20) Color.parseColor("#e24a31") else Color.parseColor("#00cd50")
        // Starting one width left and adding the offset (0 to width) covers the whole view: with
        // width 400 and offset 100 the curve runs from x = -300 to 900.
        mWavePath!!.moveTo(-width+mWaveOffsetBackGround,height-mWaveHeightBackGround)
        // Each pass adds one crest and one trough spanning a full width, so three passes span 3 ×
        // width.
        for (i in 0..2){
            mWavePath!!.rQuadTo(width/4f,-mWaveHeightBackGround,width/2f,0f)
            mWavePath!!.rQuadTo(width/4f,mWaveHeightBackGround,width/2f,0f)
        }
        // Closing along the top edge fills the area between the curve and the top of the view.
        mWavePath!!.lineTo(width.toFloat(),0f)
        mWavePath!!.lineTo(0f,0f)
        mWavePath!!.close()
        canvas.drawPath(mWavePath!!, mWavePaint)

        mWavePath!!.reset()
        // These are the same colours with an alpha byte, so the back wave shows through.
        mWavePaint.color=if(context.getBatteryLevel()<20) Color.parseColor("#66e24a31") else Color.parseColor("#6600cd50")
        // The front baseline sits half its amplitude above the bottom (35 for 70).
        mWavePath!!.moveTo(-width+mWaveOffsetFront,height-mWaveHeightFront/2)
        for (i in 0..2){
            mWavePath!!.rQuadTo(width/4f,-mWaveHeightFront,width/2f,0f)
            mWavePath!!.rQuadTo(width/4f,mWaveHeightFront,width/2f,0f)
        }
        mWavePath!!.lineTo(width.toFloat(),0f)
        mWavePath!!.lineTo(0f,0f)

        mWavePath!!.close()
        canvas.drawPath(mWavePath!!, mWavePaint)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawWaveView(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWaveWidth = width / 6f
        // The offsets reset into 0..width, and the leftward front wave starts at the right edge.
        mWaveOffsetBackGround=0f
        mWaveOffsetFront=width.toFloat()
    }

    fun pauseAnim() {
        // The animator keeps running; only the offset updates and redraws stop.
        mIsPauseAnim=true
    }

    fun resumeAnim() {
        mIsPauseAnim=false
    }

    fun startAnim() {
        // The guard keeps repeat calls from restarting the animator.
        if (!mAnim.isRunning) {
            mAnim.start()
        }
    }

    // Off the window the animator pauses, so it neither runs nor holds the view; it goes on when
    // the view is back.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mAnim.pause()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mAnim.resume()
    }
}
