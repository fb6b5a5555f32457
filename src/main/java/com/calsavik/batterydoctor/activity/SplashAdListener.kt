/*
 * Drives the splash screen from the native express ad's callbacks. If no ad arrives or rendering
 * fails, it calls startToMain at once. A loaded ad cancels the activity's fallbackRunnable, goes
 * into splash_container and is rendered. A successful render shows the splash_ll logo, schedules
 * finishRunnable after 3000 ms and starts the timer. The load and render-success callbacks do
 * nothing once isPageAvailable reports the page gone, so no views are touched on a dead activity.
 */
package com.calsavik.batterydoctor.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.calsavik.batterydoctor.R

class SplashAdListener(private val activity: com.calsavik.batterydoctor.activity.SplashActivity) :
    NativeExpressAD.NativeExpressADListener {
    override fun onNoAD(error: AdError?) {
        activity.startToMain()

    }

    override fun onADLoaded(ads: MutableList<NativeExpressADView>?) {

        if (!activity.isPageAvailable(activity)) {
            return
        }
        //清除延迟任务。
        activity.mHandler.removeCallbacks(activity.fallbackRunnable)
        // Only the first ad in the list is shown, and its view is kept in mNativeAd.
        val ad = ads!![0]
        activity.mNativeAd = ad
        val nativeAdContainer = activity.findViewById<RelativeLayout>(R.id.splash_container)
        nativeAdContainer.addView(ad)
        // 调用render方法后sdk才会开始展示广告
        ad.render()
    }

    override fun onRenderFail(view: NativeExpressADView?) {
        // The fallback was removed when the ad loaded, so the splash moves on here.
        activity.startToMain()
    }

    override fun onADClicked(view: NativeExpressADView?) {
    }

    override fun onADExposure(view: NativeExpressADView?) {
    }

    override fun onADClosed(view: NativeExpressADView?) {
    }

    override fun onADLeftApplication(view: NativeExpressADView?) {
    }

    override fun onRenderSuccess(view: NativeExpressADView?) {
        if (!activity.isPageAvailable(activity)) {
            return
        }
        val logo = activity.findViewById<LinearLayout>(R.id.splash_ll)
        logo.visibility = View.VISIBLE
        activity.mHandler.postDelayed(activity.finishRunnable, 3000)
        activity.timer.start()
    }

    override fun onADCloseOverlay(view: NativeExpressADView?) {
    }

    override fun onADOpenOverlay(view: NativeExpressADView?) {
    }

}
