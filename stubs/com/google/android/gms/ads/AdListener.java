// Stand-in for AdMob's AdListener (com.google.android.gms.ads): the callbacks InterstitialAd (stubs)
// reports to; subclasses override the ones they need.
package com.google.android.gms.ads;

/**
 * The real AdListener also has onAdOpened and onAdLeftApplication, which are absent here.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
