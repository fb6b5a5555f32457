/*
 * Connects MainActivity to the download service; once the connection is made, the activity keeps
 * the service instance taken from the binder.
 */
package com.calsavik.batterydoctor.activity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.calsavik.batterydoctor.service.DownloadService

class DownloadServiceConnection(private val activity: MainActivity) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // Any binder type other than DownloadService.DownloadBinder throws ClassCastException
        // here.
        val binder = service as DownloadService.DownloadBinder
        // ApkDownloadDialogListener uses mDownloadService with !!, so it must be set here before
        // any download starts.
        activity.mDownloadService = binder.getService()
    }

    /**
     * The stored service reference is left in place when the connection drops.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        // No-op
    }

}
