/*
 * Mutable holder that pairs an InterstitialAd with a time and a loaded flag; it only stores values
 * and does no loading itself.
 */
package com.calsavik.batterydoctor.ad;

import com.google.android.gms.ads.InterstitialAd;

public class AdConfig {
    private InterstitialAd ad;
    /**
     * Boxed Long, so it stays null until setTime is called.
     */
    private Long time;
    private boolean loaded;

    public Long getTime() {
        return time;
    }

    public void setAd(InterstitialAd ad) {
        this.ad = ad;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
