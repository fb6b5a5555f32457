package com.calsavik.batterydoctor.constant

object Constants {
    /** Channel id of the status notification and the battery alerts. */
    const val notificationIdKey = "battery_doctor_channel"
    const val channelNameKey = "电池状态"
}
