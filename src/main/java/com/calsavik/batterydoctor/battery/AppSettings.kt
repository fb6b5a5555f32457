/*
 * Reads and writes app settings through PreferenceStore keys, and gives a fallback value whenever
 * nothing has been stored.
 */
package com.calsavik.batterydoctor.battery

import com.meituan.android.walle.WalleChannelReader
import com.calsavik.batterydoctor.app.KingApp

object AppSettings {
    private var lifeServiceKey = "lifeService"
    private var batteryHealthKey = "batteryHealthByCal"
    private var chargeStartTimeKey = "chargeType3startTime"
    private var lastQuickenTimeKey = "lastPhoneQuickenTime"

    /**
     * If WalleChannelReader finds no channel for the app instance, the result is "m360".
     */
    val channel: String
        get() = WalleChannelReader.getChannel(KingApp.instance) ?: "m360"

    var lifeServiceUrl: String
        get() {
            // An empty stored string counts as unset, so clearing the key with "" brings back the
            // built-in default URL.
            val url = PreferenceStore.getString(lifeServiceKey)
            if (url.isNotEmpty()) {
                return url
            }
            return "http://live.service.example/?new"
        }
        set(url) {
            PreferenceStore.putString(lifeServiceKey, url)
        }

    var batteryHealth: Int
        get() {
            // Returns 0 until a health value is saved.
            return PreferenceStore.getInt(batteryHealthKey, 0)
        }
        set(health) {
            PreferenceStore.putInt(batteryHealthKey, health)
        }

    var chargeStartTime: Long
        get() {
            // A value of 0 means no start time has been recorded, as in the other Long getters
            // here.
            return PreferenceStore.getLong(chargeStartTimeKey, 0)
        }
        set(time) {
            PreferenceStore.putLong(chargeStartTimeKey, time)
        }

    var lastQuickenTime: Long
        get() {
            return PreferenceStore.getLong(lastQuickenTimeKey, 0)
        }
        set(time) {
            PreferenceStore.putLong(lastQuickenTimeKey, time)
        }
}
