/*
 * Handles SettingActivity's permission dialog. Confirm either asks again for the activity's needed
 * permissions or, when shouldShowRationale is false, opens this app's details page in the system
 * settings; both buttons close the dialog.
 */
package com.calsavik.batterydoctor.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.util.checkAndRequestPermissions
import kotlin.jvm.internal.Ref

/**
 * 系统权限提示弹出框监听器
 */

internal class StoragePermissionDialogListener(private val activity: SettingActivity, private val shouldShowRationale: Ref.BooleanRef) : CommonDialog.BtnClickCallback {
    override fun onCancel(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onConfirm(dialog: Dialog) {
        // shouldShowRationale is a shared Ref, so this reads the value the activity holds when the
        // button is tapped, not when the listener was built.
        if (shouldShowRationale.element) {
            activity.checkAndRequestPermissions(activity.permissionsNeeded, activity.permissionRequestCode)
        } else {//需要申请跳转到应用权限管理页
            val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The package URI points the details screen at this app.
                data = Uri.fromParts("package", activity.packageName, null)
            }
            // The result comes back to the activity under settingRequestCode.
            activity.startActivityForResult(i, activity.settingRequestCode) //跳转到系统权限选择执政页
        }
        dialog.dismiss()
    }
}
