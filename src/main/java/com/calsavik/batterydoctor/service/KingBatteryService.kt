/*
 * Bound service that watches the battery. It forwards each ACTION_BATTERY_CHANGED to the client's
 * ChargeCallback and starts a background thread with SampleRunnable. sampleBattery estimates
 * battery health while charging by adding up sampled current per level step in
 * HealthEstimateState. It also broadcasts the full, nearly-full, low and hot actions that
 * BatteryReceiver turns into alerts. Clients get the service and install their callback through
 * BatteryBinder.setChargeCallback, and alive drops to false on destroy.
 */
package com.calsavik.batterydoctor.service

import com.calsavik.batterydoctor.util.getBatteryLevel
import com.calsavik.batterydoctor.util.getBatteryTemperature
import com.calsavik.batterydoctor.util.isCharging
import android.animation.ValueAnimator
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import com.calsavik.batterydoctor.battery.AppSettings
import com.calsavik.batterydoctor.battery.BatteryInfo
import com.calsavik.batterydoctor.battery.HealthEstimateState

class KingBatteryService : Service() {

    private val tag = KingBatteryService::class.java.simpleName
    private var binder = BatteryBinder()
    private var animator: ValueAnimator? = null

    /**
     * Until a client sets chargeCallback, battery events arrive but are dropped.
     */
    private val batteryReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    chargeCallback?.onBatteryChanged()
                }
            }
        }
    }

    private var chargeCallback: ChargeCallback? = null

    /** False once the service is destroyed; SampleRunnable stops then. */
    @Volatile
    var alive = true

    /**
     * One sampling pass. HealthEstimateState carries the measurement across calls and is reset as
     * soon as the device is seen not charging.
     */
    fun sampleBattery() {
        if (isCharging()) {
            // Estimate battery health from the charge current sampled at each level
            if (BatteryInfo.getChargeFull() == 0) {
                // Health is estimated only while getChargeFull returns 0. A firstChargeLevel of 0
                // means unset, so the first charging sample records the level.
                if (HealthEstimateState.firstChargeLevel == 0) {
                    HealthEstimateState.firstChargeLevel = getBatteryLevel()
                }
                // Measuring starts one level above the first level seen, so the partly charged
                // first level is left out. For example, first seen at 40, measuring starts at 41.
                if (getBatteryLevel() - HealthEstimateState.firstChargeLevel == 1 && HealthEstimateState.measureStartLevel == 0) {
                    HealthEstimateState.measureStartLevel = getBatteryLevel()
                    HealthEstimateState.sampledLevel = getBatteryLevel()
                    HealthEstimateState.stepStartTime = System.currentTimeMillis()
                }

                if (HealthEstimateState.measureStartLevel != 0) {
                    // While the level stays the same, current readings pile up for the present
                    // step.
                    if (getBatteryLevel() == HealthEstimateState.sampledLevel) {
                        HealthEstimateState.currentSamples.add(BatteryInfo.getBatteryCurrent(this))
                    }
                    else {
                        val timeNow = System.currentTimeMillis()
                        // Step charge = mean current × elapsed hours. For example, an average of
                        // 1500 over 1,200,000 ms (one third of an hour) gives 500.
                        HealthEstimateState.stepCharges.add((HealthEstimateState.currentSamples.average() * (timeNow - HealthEstimateState.stepStartTime) / 3600.0 / 1000.0).toInt())
                        HealthEstimateState.sampledLevel = getBatteryLevel()
                        HealthEstimateState.stepStartTime = timeNow
                        HealthEstimateState.currentSamples.clear()
                    }
                }

                if (HealthEstimateState.measureStartLevel != 0 && getBatteryLevel() - HealthEstimateState.measureStartLevel != 0) {
                    // extend is the number of levels gained since measuring started.
                    val extend = getBatteryLevel() - HealthEstimateState.measureStartLevel
                    // stepCharges is non-empty here, because the level has moved past
                    // measureStartLevel.
                    // The last step is scaled to 100% and compared with the rated capacity. For
                    // example, 30 over 1 level gives 3000, and 3000 × 100 / 4000 = 75.
                    val avg = HealthEstimateState.stepCharges.last() / (extend / 100.0f) * 100.0f / BatteryInfo.readBatteryCapacity()
                    // Health is overwritten only when the estimate is positive and
                    // differs. The callback fires only on such a change.
                    if (avg > 0 && AppSettings.batteryHealth != avg.toInt()) {
                        AppSettings.batteryHealth = avg.toInt()
                        chargeCallback?.onRateChanged()
                    }
                }

            }
            // Full and nearly-full broadcasts go out on every charging sample at those levels, and
            // BatteryReceiver limits how often they alert.
            if (getBatteryLevel() == 100) {
                var intent = Intent()
                intent.setAction("com.calsavik.batterydoctor.batteryFull")
                sendBroadcast(intent)
            }
            if (getBatteryLevel() in 95..99) {
                var intent = Intent()
                intent.setAction("com.calsavik.batterydoctor.batteryWillFull")
                sendBroadcast(intent)
            }
        } else {
            // Unplugging throws away any partial measurement, so the next charge starts over.
            HealthEstimateState.reset()
        }

        // The low alert covers levels 1 to 10 only when not charging; level 0 never triggers it.
        if (getBatteryLevel() in 1..10 && !isCharging()) {
            var intent = Intent()
            intent.setAction("com.calsavik.batterydoctor.batteryIslow")
            sendBroadcast(intent)
        }

        // This broadcast is sent on every sample above the limit, and the receiver allows only one
        // heat alert a day.
        if (getBatteryTemperature() / 10 > 45) {
            var intent = Intent()
            intent.setAction("com.calsavik.batterydoctor.temIsHigh")
            sendBroadcast(intent)
        }
    }

    private fun registerBatteryReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        // Registered in onCreate and unregistered in onDestroy, so the two calls stay paired.
        registerReceiver(batteryReceiver, intentFilter)
    }

    private fun unregisterBatteryReceiver() {
        unregisterReceiver(batteryReceiver)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        registerBatteryReceiver()
        // No reference to the thread is kept, so onDestroy can reach it only through alive.
        var thread = Thread(SampleRunnable(this))
        thread.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // alive is cleared before the receiver is unregistered.
        alive = false
        unregisterBatteryReceiver()
    }

    /**
     * Implemented by the bound client: onBatteryChanged runs on each ACTION_BATTERY_CHANGED, and
     * onRateChanged runs when the stored health estimate changes.
     */
    interface ChargeCallback {

        fun onBatteryChanged()

        fun onRateChanged()

    }

    inner class BatteryBinder : Binder() {
        /**
         * Installs the single callback, replacing any earlier one, and returns the service so the
         * client can call it directly.
         */
        fun setChargeCallback(chargeCallback: ChargeCallback): KingBatteryService {
            this@KingBatteryService.chargeCallback = chargeCallback
            return this@KingBatteryService
        }
    }
}
