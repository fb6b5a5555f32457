/*
 * Loops on whatever thread runs it: sample, sleep 10 s, repeat. The loop stops when the service's
 * alive flag turns false or when the sleep is interrupted, which ends it at once.
 */
package com.calsavik.batterydoctor.service

/**
 * Samples the battery every few seconds on its own thread while the service lives.
 */
class SampleRunnable(private val service: KingBatteryService) : Runnable {

    override fun run() {
        while (service.alive) {
            service.sampleBattery()
            try {
                Thread.sleep(SAMPLE_INTERVAL)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    companion object {
        const val SAMPLE_INTERVAL = 10_000L
    }
}
