package com.calsavik.batterydoctor.activity

import android.app.Dialog
import com.calsavik.batterydoctor.battery.AppDirectory
import com.calsavik.batterydoctor.dialog.UpdateDialog
import com.calsavik.batterydoctor.util.PermissionUtils

class ApkDownloadDialogListener(
    private val activity: MainActivity,
    private val apkUrl: String,
) : UpdateDialog.BtnClickCallback {

    override fun onConfirm(dialog: Dialog) {
        dialog.dismiss()
    }

    /**
     * The cancel button is the one that starts the download; confirm only closes the dialog.
     */
    override fun onCancel(dialog: Dialog) {
        if (PermissionUtils.checkAndRequest(activity, activity.needsPermissions, activity.permissionsNeeded, false)) {
            // A nanoTime file name gives every download its own file, so an earlier APK is never
            // overwritten.
            val apkPath = AppDirectory.getDirectoryPath() + System.nanoTime() + ".apk"
            activity.downloadService!!.download(
                fileUrl = apkUrl,
                filePath = apkPath,
                listener = ApkDownloadListener(this)
            )
        } else {
            // Called again without the false argument, so the helper's default for that parameter
            // applies.
            PermissionUtils.checkAndRequest(activity, activity.needsPermissions, activity.permissionsNeeded)
        }
        dialog.dismiss()
    }

}
