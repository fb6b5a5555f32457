/*
 * Publishes itself in instance during onCreate. The companion's plain vars are process-wide and
 * not persisted, so they return to their defaults whenever the process starts again.
 */
package com.calsavik.batterydoctor.app

import android.app.Application

/**
 * The application: holds the process-wide instance and the flags and alert timestamps that the
 * screens and receivers share.
 */
class KingApp : Application() {

    companion object {
        /**
         * The setter is private, so only onCreate assigns it, and reading it before then throws.
         */
        lateinit var instance: KingApp
            private set

        /** Charging when the main screen was set up or at the last battery change. */
        var wasCharging = false

        /** Full charge already reached at splash, or the full-charge tip already due. */
        var fullChargeReached = false

        var lastFullAlertTime = 0L
        var lastHotAlertTime = 0L
        var lastNearlyFullAlertTime = 0L
        var lastLowAlertTime = 0L
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
