package com.calsavik.batterydoctor.app

import android.app.Application

/**
 * The application: holds the process-wide instance and the flags and alert timestamps that the
 * screens and receivers share.
 */
class KingApp : Application() {

    companion object {
        lateinit var instance: KingApp
            private set

        /** Charging when the main screen was set up. */
        var isSplashShown = false

        /** Full charge already reached at splash, or the full-charge tip already due. */
        var isAdShown = false

        var lastAdTime = 0L
        var lastBannerTime = 0L
        var lastSplashTime = 0L
        var lastVideoTime = 0L
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
