/*
 * Turns each ACTION_BATTERY_CHANGED broadcast into a fresh BatteryData and stores it in
 * BatteryInfo.batteryData, replacing the previous object; other intents are ignored. Intent extras
 * are copied or converted, and the present current is read from BatteryManager. The design
 * capacity comes from the hidden PowerProfile class through reflection, and a health percentage is
 * derived from the health code.
 */
package com.calsavik.batterydoctor.receiver

import com.calsavik.batterydoctor.util.logInfo
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import com.calsavik.batterydoctor.data.BatteryData
import java.lang.ref.WeakReference

/**
 * 获取电池数据的广播
 */
class BatteryInfoReceiver : BroadcastReceiver() {
    /**
     * Kept across calls so getSystemService runs again only when the reference has been cleared.
     */
    private var batteryManagerRef: WeakReference<BatteryManager>? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (null == intent || Intent.ACTION_BATTERY_CHANGED != intent.action) {
            return
        }
        val battery = BatteryData()
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
        val technology: String? = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)

        loadBatteryStatus(battery, status)
        battery.technology = technology
        // Integer percentage: level 45 with scale 50 gives 90. A missing scale extra defaults to
        // 0, and this division then throws ArithmeticException.
        battery.capacity = level * 100 / scale
        // Stored as reported, in tenths of a degree Celsius, e.g. 312 means 31.2.
        battery.temperature = temperature
        // Millivolts to volts, e.g. 4012 becomes 4.012.
        battery.voltage = voltage.toFloat() / 1000
        battery.chargeFullDesign = getBatteryCapacity(context)
        loadBatteryInfo(context, battery)
        loadBatteryHealth(battery, health)
        battery.healthState = health

        BatteryInfo.batteryData = battery
        logInfo("电池信息", battery.toString())

    }

    /**
     * 设置电池状况
     */
    fun loadBatteryStatus(battery: BatteryData, status: Int) {
        // An unrecognised status code returns early and leaves battery.status untouched.
        val r = when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "CHARGING"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "DISCHARGING"
            BatteryManager.BATTERY_STATUS_FULL -> "FULL"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "NOT_CHARGING"
            BatteryManager.BATTERY_STATUS_UNKNOWN -> "UNKNOWN"
            else -> return
        }
        battery.status = r
    }

    /**
     * 设置电池当前电流
     */
    fun loadBatteryInfo(context: Context?, battery: BatteryData) {
        // BATTERY_PROPERTY_CURRENT_NOW needs API 21; on older releases chargeNow keeps whatever
        // value BatteryData gives it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        if (batteryManagerRef == null || batteryManagerRef?.get() == null) {
            // A null context or a missing service returns without setting chargeNow.
            val mBatteryManager = context?.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return
            batteryManagerRef = WeakReference<BatteryManager>(mBatteryManager)
        }
        val mBatteryManager = batteryManagerRef?.get()
        if (mBatteryManager != null) {
            // 瞬时电流，以微安为单位
            val charge = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
            battery.chargeNow = charge
        }
    }

    // 通过反射读取系统 PowerProfile 中的电池容量
    fun getBatteryCapacity(context: Context?): Int {
        // Stays 0.0 if the class, constructor or method cannot be reached, because every exception
        // is swallowed, so 0 is returned.
        var batteryCapacity = 0.0
        try {
            val mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context::class.java)
                    .newInstance(context)
            batteryCapacity = Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile) as Double
        } catch (e: Exception) {
        }

        // Values above 100000 are divided by 1000, e.g. 4000000 becomes 4000; toInt then drops any
        // fraction.
        if (batteryCapacity > 100000) {
            batteryCapacity /= 1000.0
        }
        return batteryCapacity.toInt()
    }

    /**
     * 设置电池健康度数据
     */
    private fun loadBatteryHealth(battery: BatteryData, health: Int) {
        // Math.random() is below 1, so after toInt the bands are: GOOD 80..99, OVERHEAT or COLD
        // 40..70, DEAD 5..20, OVER_VOLTAGE 60..80, UNSPECIFIED_FAILURE 30..50, UNKNOWN 50..80. A
        // new value is drawn on every broadcast, and any other code leaves defaultHealth
        // unchanged.
        battery.defaultHealth = when (health) {
            BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_HEALTH_COLD ->
                ((40 + Math.random() * 31).toInt()) //过热、过冷
            BatteryManager.BATTERY_HEALTH_DEAD ->
                ((5 + Math.random() * 16).toInt()) //无电

            BatteryManager.BATTERY_HEALTH_GOOD ->
                ((80.0+ Math.random() * 20.0).toInt()) //良好

            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE ->
                ((60 + Math.random() * 21).toInt()) //过压

            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE ->
                ((30 + Math.random() * 21).toInt()) //未知故障

            BatteryManager.BATTERY_HEALTH_UNKNOWN ->
                ((50 + Math.random() * 31).toInt())//未知
            else -> return
        }

    }
}
