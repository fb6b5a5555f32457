/*
 * Reads battery state and opens the app's own store page. The temperature, voltage and level
 * readers first use the value cached in BatteryInfo.batteryData. When that value is missing or
 * zero, they fall back to the sticky ACTION_BATTERY_CHANGED broadcast. The charging checks always
 * read that broadcast fresh.
 */
package com.calsavik.batterydoctor.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.receiver.BatteryInfo

fun Context.openAppMarket() {
    try {
        // If no activity handles the market scheme, startActivity throws and a toast is shown
        // instead.
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    } catch (e: Exception) {
        showResToast(R.string.noAppStore)
    }
}

fun Context.getBatteryTemperature(): Int {
    var temperature: Int? = BatteryInfo.batteryData?.temperature
    // Zero counts as no reading, so a cached zero also triggers the broadcast lookup. The raw
    // extra is in tenths of a degree Celsius, so 315 means 31.5.
    if (temperature == null || temperature == 0) {
        // Passing a null receiver registers nothing and just returns the last sticky broadcast.
        val intent = this.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
    }
    return temperature
}

fun Context.getBatteryVoltage(): Float {
    var voltage: Float? = BatteryInfo.batteryData?.voltage
    if (voltage == null || voltage == 0F) {
        val intent = this.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // The extra is in millivolts, so 4200 becomes 4.2 volts.
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f
    }
    return voltage
}

fun Context.getBatteryLevel(): Int {
    var capacity: Int = BatteryInfo.batteryData?.capacity?:0
    if (capacity == 0) {
        val batteryIntent = this.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
        // Scales to a percentage: level 45 out of scale 50 gives 90.
        capacity = (level / scale.toFloat() * 100).toInt()
    }
    return capacity
}

fun Context.isAcCharging(): Boolean {
    val status = this.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
    return status == BatteryManager.BATTERY_PLUGGED_AC
}

fun Context.isCharging(): Boolean {
    val status = this.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
    // A full battery that is still on power also counts as charging.
    return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
}

fun Context.isUsbCharging(): Boolean {
    val status = this.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
    return status == BatteryManager.BATTERY_PLUGGED_USB
}
