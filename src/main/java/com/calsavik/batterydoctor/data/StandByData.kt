package com.calsavik.batterydoctor.data

/** One standby-time row: what is used and how long the battery lasts with it. */
data class StandByData(var key: String, var value: String)
