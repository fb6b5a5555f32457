package com.calsavik.batterydoctor.ad

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD

/** A preloaded interstitial, when it was received and whether it was handed out. */
class AdInterstitialBean(val interstitialAdRef: UnifiedInterstitialAD, val adTimeMillis: Long, var hasShowed: Boolean)
