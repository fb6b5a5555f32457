/*
 * Listener for the splash ad started by BaseActivity.showSplashAd. It sets splash_container_main
 * back to GONE when the ad is dismissed or none is available, and leaves the other
 * SplashADListener events empty.
 */
package com.calsavik.batterydoctor.activity.base

import android.view.View
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.calsavik.batterydoctor.R

/**
 * @description:全局开屏广告
 */class SplashAdCallback(private val activity: BaseActivity) : SplashADListener {
    override fun onADPresent() {

    }

    override fun onADClicked() {
    }

    override fun onADTick(millisUntilFinished: Long) {

    }

    override fun onADExposure() {

    }

    override fun onADDismissed() {
        activity.findCachedView(R.id.splash_container_main)!!.visibility = View.GONE


    }

    override fun onNoAD(ade: AdError?) {
        activity.findCachedView(R.id.splash_container_main)!!.visibility = View.GONE

    }


}
