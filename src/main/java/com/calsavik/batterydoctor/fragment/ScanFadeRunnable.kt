/*
 * Fades the health scan view from opaque to transparent over 500 ms.
 * HealthFragment.ScanAnimListener receives this runnable when the animation runs.
 */
package com.calsavik.batterydoctor.fragment

import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.util.animateAlpha
import com.calsavik.batterydoctor.widget.HealthScanView

internal class ScanFadeRunnable(val fragment: HealthFragment) : Runnable {
    override fun run() {
        // Returns early when the page is not available, before requireView is called.
        if (!fragment.isPageAvailable(fragment.activity)) {
            return
        }
        val healthScanView = fragment.requireView().findViewById<HealthScanView>(R.id.healthScanView)
        healthScanView.animateAlpha(1f, 0f, 500, HealthFragment.ScanAnimListener(this))
    }
}
