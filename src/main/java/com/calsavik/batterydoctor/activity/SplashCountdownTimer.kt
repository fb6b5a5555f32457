/*
 * Shows a skip countdown on the splash screen, updating its label on each tick; finishing does
 * nothing here.
 */
package com.calsavik.batterydoctor.activity

import android.os.CountDownTimer
import android.widget.TextView
import com.calsavik.batterydoctor.R

class SplashCountdownTimer(
    private val activity: SplashActivity,
    millisInFuture: Long,
    countDownInterval: Long,
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        val jumpView: TextView = activity.findViewById(R.id.tv_splash_jump)
        // Whole seconds by integer division, e.g. 2999 ms shows 2.
        jumpView.text = "跳过${millisUntilFinished / 1000}"
    }

    override fun onFinish() {
        // No-op
    }

}
