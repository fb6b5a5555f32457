/*
 * Handles the two buttons of OneKeyPowerSaveActivity's write-settings dialog: cancel dismisses and
 * closes the screen, and confirm opens the system page where this app can be allowed to modify
 * settings.
 */
package com.calsavik.batterydoctor.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.fragment.IndexFragment

class WriteSettingsDialogListener(private val activity: OneKeyPowerSaveActivity) : CommonDialog.BtnClickCallback {

    override fun onCancel(dialog: Dialog) {
        dialog.dismiss()
        activity.finish()
    }

    override fun onConfirm(dialog: Dialog) {
        // Scoped to this package by the data URI.
        val writeSettingsIntent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        writeSettingsIntent.data = Uri.fromParts("package", activity.packageName, null)
        // The request uses IndexFragment's constant, so any result is matched against that code.
        activity.startActivityForResult(writeSettingsIntent,
            IndexFragment.writeSettingsRequestCode
        )
        dialog.dismiss()
        // Both buttons end by finishing the activity.
        activity.finish()
    }

}
