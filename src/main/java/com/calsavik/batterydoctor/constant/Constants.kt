/*
 * Holds the id and the displayed name of the channel the app's notifications use.
 */
package com.calsavik.batterydoctor.constant

object Constants {
    /** Channel of the status notification and the battery alerts. */
    const val notificationChannelId = "battery_doctor_channel"
    const val notificationChannelName = "电池状态"
}
