/*
 * Handles the buttons of the update dialog: confirming starts an APK download through the
 * activity's download service once the permission check passes, and either button closes the
 * dialog. The download reports back through an ApkDownloadListener that holds this object, which
 * reaches the activity through the public activity property.
 */
package com.calsavik.batterydoctor.activity

import android.app.Dialog
import com.calsavik.batterydoctor.battery.AppDirectory
import com.calsavik.batterydoctor.dialog.UpdateDialog
import com.calsavik.batterydoctor.util.checkAndRequestPermissions

class ApkDownloadDialogListener(
    val activity: MainActivity,
    private val apkUrl: String,
) : UpdateDialog.BtnClickCallback {

    override fun onCancel(dialog: Dialog) {
        dialog.dismiss()
    }

    /**
     * The update button is the one that starts the download; cancel only closes the dialog.
     */
    override fun onConfirm(dialog: Dialog) {
        if (activity.checkAndRequestPermissions(activity.mNeedsPermissions, activity.PERMISSIONS_NEEDED, false)) {
            // Builds a distinct file name from the nanosecond clock, e.g. directoryPath followed
            // by 123456789.apk.
            val apkPath = AppDirectory.directoryPath + System.nanoTime() + ".apk"
            // mDownloadService must already be set when the user confirms, or the !! throws.
            activity.mDownloadService!!.startDownload(
                apkUrl,
                apkPath,
                ApkDownloadListener(this)
            )
        } else {
            activity.checkAndRequestPermissions(activity.mNeedsPermissions, activity.PERMISSIONS_NEEDED)
        }
        dialog.dismiss()
    }

}
