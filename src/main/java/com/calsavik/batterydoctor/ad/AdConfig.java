package com.calsavik.batterydoctor.ad;

import com.google.android.gms.ads.g;

public class AdConfig {
    private g ad;
    private Long time;
    private boolean loaded;

    public Long getTime() {
        return time;
    }

    public void setAd(g ad) {
        this.ad = ad;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public g getAd() {
        return ad;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
