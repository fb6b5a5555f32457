/*
 * Relays the package scan callbacks of the power-save screen to the UI thread with runOnUiThread,
 * so they may arrive on any thread: begin starts the animation, each icon advances the progress,
 * and the full list starts the result phase.
 */
package com.calsavik.batterydoctor.activity

import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import com.calsavik.batterydoctor.task.PackageIconCallback

class PowerSaveScanListener(val activity: OneKeyPowerSaveActivity) : PackageIconCallback {
    override fun onPackagesLoaded(packageInfoList: List<PackageInfo>) {
        activity.runOnUiThread(ScanCompleteRunnable(this, packageInfoList))
    }

    override fun onIconLoaded(total: Int, icon: Drawable) {
        activity.runOnUiThread(ProgressUpdateRunnable(this, icon, total))
    }

    override fun onBegin() {
        activity.runOnUiThread(PowerSaveAnimTask(this))
    }
}
