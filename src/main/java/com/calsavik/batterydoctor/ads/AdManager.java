/*
 * Keeps one shared cache of loaded AdMob interstitials as AdConfig entries, with the newest first.
 * loadAd starts a request only while the cache holds at most three entries. AdmobLoadListener puts
 * each ad that finishes loading at index 0 and then prunes the list with keepRecent and
 * removeUsed. pollAd, showNextAd and pollOrLoadAd each take the head entry, mark it used and
 * remove it; showNextAd and pollOrLoadAd start a new load when the cache is empty.
 */
package com.calsavik.batterydoctor.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calsavik.batterydoctor.ad.AdConfig;

public class AdManager {
    /**
     * Package-visible so AdmobLoadListener can insert into it and replace it; index 0 always holds
     * the most recently loaded ad.
     */
    List<AdConfig> ads = new ArrayList<>();
    private static AdManager instance;

    /**
     * Creates the shared instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static AdManager getInstance() {
        if (null == instance) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * 移除已经使用的广告
     */
    static List<AdConfig> removeUsed(List<AdConfig> ads) {
        // A null or empty list is returned unchanged; otherwise a new list is built holding only
        // the entries whose isLoaded() is false, which are the ones not yet marked used.
        if (null != ads && ads.size() > 0) {
            List<AdConfig> useful = new ArrayList<>();
            for (AdConfig adConfig : ads) {
                if (adConfig.isLoaded()) {
                    continue;
                }
                useful.add(adConfig);
            }
            return useful;
        }
        return ads;
    }

    /**
     * 判断广告加载时间，超过30分钟视为过期广告
     */
    static List<AdConfig> keepRecent(List<AdConfig> ads) {
        if (null != ads && ads.size() > 0) {
            List<AdConfig> recents = new ArrayList<>();
            for (AdConfig adConfig : ads) {
                // 30 * 60 * 1000 = 1,800,000 ms. Because of Math.abs, an entry stamped more than
                // 30 minutes in the future is also dropped.
                if (Math.abs(System.currentTimeMillis() - adConfig.getTime()) > 30 * 60 * 1000) {
                    continue;
                }
                recents.add(adConfig);
            }
            return recents;
        }
        return ads;
    }

    public void loadAd(Context context) {
        // With 0 to 3 cached entries a request starts; with 4 or more the call does nothing.
        if (ads.size() <= 3) {
            InterstitialAd interstitialAD = new InterstitialAd(context);
            interstitialAD.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            AdRequest.Builder builder = new AdRequest.Builder();
            interstitialAD.loadAd(builder.build());
            interstitialAD.setAdListener(new AdmobLoadListener(this, interstitialAD));
        }
    }

    public InterstitialAd pollAd() {
        if (null != ads && ads.size() > 0 && null != ads.get(0)) {
            InterstitialAd interstitialAD = ads.get(0).getAd();
            ads.get(0).setLoaded(true);
            ads.remove(0);
            return interstitialAD;
        }
        return null;
    }

    public void showNextAd(Context context) {
        if (null != ads && ads.size() > 0 && null != ads.get(0)) {
            ads.get(0).getAd().show();
            ads.get(0).setLoaded(true);
            ads.remove(0);
        } else {
            loadAd(context);
        }
    }

    public InterstitialAd pollOrLoadAd(Context context) {
        if (null != ads && ads.size() > 0 && null != ads.get(0)) {
            InterstitialAd interstitialAD = ads.get(0).getAd();
            ads.get(0).setLoaded(true);
            ads.remove(0);
            return interstitialAD;
        } else {
            loadAd(context);
        }
        return null;
    }

}
