/*
 * A single shared object with plain fields and no locking; reset returns it to its starting state
 * without replacing the lists.
 */
package com.calsavik.batterydoctor.battery

/**
 * Keeps the charge samples of the health estimate (KingBatteryService.sampleBattery)
 */
object HealthEstimateState {
    var firstChargeLevel: Int = 0
    var measureStartLevel: Int = 0
    var stepStartTime: Long = 0
    /**
     * The lists are vars, so a caller may swap in a new list; reset then clears whichever list is
     * current.
     */
    var currentSamples: MutableList<Int> = ArrayList()
    var stepCharges: MutableList<Int> = ArrayList()
    var sampledLevel = 0

    /**
     * Sets every value back to zero and empties both lists, keeping the same list objects.
     */
    fun reset() {
        firstChargeLevel = 0
        measureStartLevel = 0
        stepStartTime = 0
        currentSamples.clear()
        stepCharges.clear()
        sampledLevel = 0
    }
}
