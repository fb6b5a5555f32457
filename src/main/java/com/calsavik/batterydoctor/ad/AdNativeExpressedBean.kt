package com.calsavik.batterydoctor.ad

import com.qq.e.ads.nativ.NativeExpressADView

/** A preloaded native express ad view, when it was received and whether it was handed out. */
class AdNativeExpressedBean(val nativeExpressAdRef: NativeExpressADView, val adTimeMillis: Long, var hasShowed: Boolean)
