package com.calsavik.batterydoctor.data

import android.os.BatteryManager

/**
 * Battery readings: level (capacity, percent), temperature in tenths of a degree, voltage in
 * volts, charges in mAh, the raw health code and the health percent drawn for it.
 */
data class BatteryData(
    var status: String = "UNKNOWN",
    var technology: String? = null,
    var capacity: Int = 0,
    var temperature: Int = 0,
    var voltage: Float = 0f,
    var chargeFull: Int = 0,
    var chargeFullDesign: Int = 0,
    var chargeNow: Int = 0,
    var cycleCount: Int = 0,
    var healthState: Int = BatteryManager.BATTERY_HEALTH_UNKNOWN,
    var defaultHealth: Int = 0
)
