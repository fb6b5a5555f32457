/*
 * Connects MainActivity to the battery service: on connection it registers a status listener on
 * the binder and keeps the returned service in mBatteryService.
 */
package com.calsavik.batterydoctor.activity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.calsavik.batterydoctor.service.KingBatteryService

class KingBatteryServiceConnection(val activity: MainActivity) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The cast throws if the binder is not a KingBatteryService.BatteryBinder.
        val binder = service as KingBatteryService.BatteryBinder
        val statusListener = KingBatteryStatusListener(this)
        activity.mBatteryService = binder.setChargeCallback(statusListener)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // No-op
    }

}
