/*
 * Holds one app-wide, nullable BatteryData value, empty until something assigns it.
 */
package com.calsavik.batterydoctor.receiver

import com.calsavik.batterydoctor.data.BatteryData

class BatteryInfo {

    companion object {
        var batteryData: BatteryData? = null
    }
}
