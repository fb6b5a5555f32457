/*
 * Receives the AdMob callbacks for one interstitial request that AdManager.loadAd started. A
 * failure is only logged. A successful load wraps the ad in a new, unused, timestamped AdConfig
 * and puts it at the head of the manager's cache. The list is then rebuilt without stale or used
 * entries.
 */
package com.calsavik.batterydoctor.ads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.calsavik.batterydoctor.ad.AdConfig;

class AdmobLoadListener extends AdListener {

    final AdManager manager;
    final InterstitialAd ad;

    AdmobLoadListener(AdManager manager, InterstitialAd ad) {
        this.manager = manager;
        this.ad = ad;
    }
    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.e("eeeee", "admob错误" + errorCode);

    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.e("eeeee", "admob成功");
        // The ad is added only if the InterstitialAd itself reports that it is loaded.
        if (null != ad && ad.isLoaded()) {
            AdConfig adConfig = new AdConfig();
            adConfig.setTime(System.currentTimeMillis());
            adConfig.setLoaded(false);
            adConfig.setAd(ad);
            manager.ads.add(0, adConfig);
            manager.ads = AdManager.keepRecent(manager.ads);
            manager.ads = AdManager.removeUsed(manager.ads);
        }
    }
}
