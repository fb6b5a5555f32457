package com.calsavik.batterydoctor.battery

/**
 * Keeps data from scan process
 */
object ScanState {
    var healthScore: Int = 0
    var chargeScore: Int = 0
    var chargeStartTime: Long = 0
    var appList: MutableList<Int> = ArrayList()
    var trashList: MutableList<Int> = ArrayList()
    var scanCount = 0

    /**
     * Sets every value back to zero and empties both lists, keeping the same list objects.
     */
    fun reset() {
        healthScore = 0
        chargeScore = 0
        chargeStartTime = 0
        appList.clear()
        trashList.clear()
        scanCount = 0
    }
}
