/*
 * Keeps in-memory caches of preloaded interstitial and native express ads so one can be handed out
 * at once. Each load call first drops cached entries that are older than 30 minutes or already
 * shown. It then asks the SDK for one more ad only if zero or one entry remains, and the SDK
 * callback later puts the result at the front of its list. Each show call takes the front entry,
 * marks it shown and removes it, so the newest ad is served first. The interstitial handed out is
 * also kept in intersAd so the listener can destroy it after a close or click.
 */
package com.calsavik.batterydoctor.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.ViewGroup
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.calsavik.batterydoctor.ad.AdInterstitialBean
import com.calsavik.batterydoctor.ad.AdNativeExpressedBean
import kotlin.math.abs

/**
 * The constructor is private; the shared instance comes from getInstance, so both caches live as
 * long as that instance.
 */
class AdUtil private constructor(){

    /**
     * Both lists hold the newest ad at index 0, since the load callbacks insert there.
     */
    private var intersList=mutableListOf<AdInterstitialBean>()
    private var smallNativeList=mutableListOf<AdNativeExpressedBean>()

    /**
     * Set by showInters to the interstitial it last returned; the listener callbacks destroy it
     * through this field.
     */
    var intersAd: UnifiedInterstitialAD? = null

    fun loadInters(context: Context){
        // 1000*60*30 = 1,800,000 ms; abs makes a timestamp in the future, e.g. after a clock
        // change, count as expired too.
        if (intersList.size>0){
            // 移除超过30分钟或已展示过的广告
            intersList.removeAll { ad ->
                abs(System.currentTimeMillis()-ad.adTimeMillis)>1000*60*30 || ad.hasShowed
            }
        }
        if (intersList.size<=1){
            // Declared before construction so the listener's onADReceive can refer to the ad it
            // belongs to.
            var unifiedInterstitialAD: UnifiedInterstitialAD? = null
            // context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            unifiedInterstitialAD = UnifiedInterstitialAD(context as Activity, "YOUR_GDT_APP_ID", "YOUR_INTERSTITIAL_POS_ID",
                    object : UnifiedInterstitialADListener {
                        override fun onADReceive() {
                            val adInterstitialBean = AdInterstitialBean(unifiedInterstitialAD!!, System.currentTimeMillis(), false)
                            intersList.add(0,adInterstitialBean)
                        }
                        override fun onNoAD(adError: AdError?) {
                        }
                        override fun onADClosed() {
                            if (intersAd != null) {
                                intersAd?.destroy()
                            }
                        }
                        override fun onADLeftApplication() {
                        }
                        override fun onADOpened() {
                        }
                        override fun onADExposure() {
                        }
                        override fun onADClicked() {
                            // Destruction waits 500 ms on a Handler bound to the calling thread's
                            // Looper, then intersAd is cleared so the null check in onADClosed
                            // skips it.
                            Handler().postDelayed(Runnable {
                                if (intersAd != null) {
                                    intersAd!!.destroy()
                                    intersAd=null
                                }
                            }, 500)
                        }
                    })
            // Loading is asynchronous: this call returns with the cache unchanged, and nothing is
            // added when onNoAD fires.
            unifiedInterstitialAD.loadAD()
        }
    }

    fun showInters(): UnifiedInterstitialAD? {
        if (intersList.size>0){
            val intersAd = intersList[0].interstitialAdRef
            intersList?.get(0)?.hasShowed=true
            intersList?.removeAt(0)
            this.intersAd=intersAd
            return intersAd
        }
        return null
    }

    fun loadSmallNative(context: Context){
        if (smallNativeList.size>0){
            // 移除超过30分钟或已展示过的广告
            smallNativeList.removeAll { ad ->
                abs(System.currentTimeMillis()-ad.adTimeMillis)>1000*60*30|| ad.hasShowed
            }
        }
        if (smallNativeList.size<=1){
            // Same Activity cast as for interstitials; ads are requested with width 1280 and
            // wrap-content height.
            val nativeExpressAD = NativeExpressAD(context as Activity, ADSize(1280, ViewGroup.LayoutParams.WRAP_CONTENT), "YOUR_GDT_APP_ID", "YOUR_NATIVE_POS_ID",
                    object : NativeExpressAD.NativeExpressADListener {
                        override fun onADLoaded(list: List<NativeExpressADView>?) {
                            // Only the first view is cached, matching the single ad asked for by
                            // loadAD(1); a null list throws on the !!.
                            val adNativeExpressedBean = AdNativeExpressedBean(list!![0], System.currentTimeMillis(), false)
                            smallNativeList.add(0, adNativeExpressedBean)
                        }

                        override fun onRenderFail(nativeExpressADView: NativeExpressADView?) {
                        }

                        override fun onRenderSuccess(nativeExpressADView: NativeExpressADView?) {
                        }

                        override fun onADExposure(nativeExpressADView: NativeExpressADView?) {
                        }

                        override fun onADClicked(nativeExpressADView: NativeExpressADView?) {
                        }

                        override fun onADClosed(nativeExpressADView: NativeExpressADView?) {
                        }

                        override fun onADLeftApplication(nativeExpressADView: NativeExpressADView?) {
                        }

                        override fun onADOpenOverlay(nativeExpressADView: NativeExpressADView?) {
                        }

                        override fun onADCloseOverlay(nativeExpressADView: NativeExpressADView?) {
                        }

                        override fun onNoAD(adError: AdError?) {
                        }
                    })
            nativeExpressAD.loadAD(1)
        }
    }

    /**
     * Returns null when the cache is empty, so callers must cope with no ad being ready.
     */
    fun showSmallNative(): NativeExpressADView? {
        if (smallNativeList.size>0){
            val nativeExpressedAdView = smallNativeList?.get(0)?.nativeExpressAdRef
            smallNativeList?.get(0)?.hasShowed=true
            smallNativeList?.removeAt(0)
            return nativeExpressedAdView
        }
        return null
    }


    companion object {

        private var instance: AdUtil? = null

        /**
         * Synchronized so that two threads never each create an instance.
         */
        @Synchronized
        fun getInstance(): AdUtil {
                if (instance == null) {
                    instance = AdUtil()
                }
                return instance!!
            }
    }
}
