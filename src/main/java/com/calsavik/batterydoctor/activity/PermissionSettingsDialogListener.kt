/*
 * Handles the buttons of the permission dialog: confirming either asks for the permissions again
 * or, when no rationale should be shown, opens the system settings page for this app; either
 * button closes the dialog.
 */
package com.calsavik.batterydoctor.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.util.checkAndRequestPermissions
import kotlin.jvm.internal.Ref

class PermissionSettingsDialogListener(
    private val activity: MainActivity,
    private val shouldShowRationale: Ref.BooleanRef,
) : CommonDialog.BtnClickCallback {

    override fun onCancel(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onConfirm(dialog: Dialog) {
        // The flag sits in a Ref.BooleanRef, so its value is read when the button is pressed, not
        // when the listener is built.
        if (shouldShowRationale.element) {
            activity.checkAndRequestPermissions(activity.mNeedsPermissions, activity.PERMISSIONS_NEEDED)
        } else {
            // Opens this app's details page. Its result comes back under the request code from
            // PERMISSION_SETTING.
            val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            settingsIntent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivityForResult(settingsIntent, activity.PERMISSION_SETTING)
        }
        dialog.dismiss()
    }

}
