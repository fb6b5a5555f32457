/*
 * Runnable that closes the unified interstitial currently held by the listener's adUtil, and does
 * nothing when none is held; the getter is read again and rechecked before close is called.
 */
package com.calsavik.batterydoctor.ads;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

final class InterstitialCloseTask implements Runnable {

    final InterstitialAdListener holder;

    InterstitialCloseTask(InterstitialAdListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        if (holder.adUtil.getIntersAd() != null) {
            UnifiedInterstitialAD ad = holder.adUtil.getIntersAd();
            if (ad != null) {
                ad.close();
            }
        }
    }
}
