/*
 * Extension functions that start an ObjectAnimator with a decelerating curve and then return at
 * once without waiting for the animation to end.
 */
package com.calsavik.batterydoctor.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

fun View.animateAlpha(
    fromAlpha: Float,
    toAlpha: Float,
    duration: Long = 500L,
    listener: Animator.AnimatorListener? = null
) {
    // The "alpha" property name resolves to the view's setAlpha setter.
    val animator = ObjectAnimator.ofFloat(this, "alpha", fromAlpha, toAlpha)
    animator.duration = duration
    animator.interpolator = DecelerateInterpolator()
    listener?.let { animator.addListener(it) }
    animator.start()
}

fun ProgressBar.animateProgress(
    targetProgress: Int,
    duration: Long = 300L
) {
    // Progress only moves forward. For example, with progress 80 and a target of 50 the call
    // returns and the bar stays at 80.
    if (progress > targetProgress) return
    val animator = ObjectAnimator.ofInt(this, "progress", progress, targetProgress)
    animator.duration = duration
    animator.interpolator = DecelerateInterpolator()
    animator.start()
}
