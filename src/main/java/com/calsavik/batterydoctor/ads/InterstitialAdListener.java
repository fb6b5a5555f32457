/*
 * Its only state is the final adUtil, fixed at construction and visible within the package.
 */
package com.calsavik.batterydoctor.ads;

/**
 * Holds the AdUtil whose current interstitial InterstitialCloseTask closes.
 */
final class InterstitialAdListener {

    final AdUtil adUtil;

    InterstitialAdListener(AdUtil adUtil) {
        this.adUtil = adUtil;
    }
}
