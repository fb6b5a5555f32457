package com.calsavik.batterydoctor.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.util.checkAndRequestPermissions
import kotlin.jvm.internal.Ref

/**
 * shouldShowRationale is a shared ref read when confirm is pressed, not when the dialog is built.
 */
class StoragePermissionCallback internal constructor(val fragment: IndexFragment, val shouldShowRationale: Ref.BooleanRef): CommonDialog.BtnClickCallback {
    override fun onCancel(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onConfirm(dialog: Dialog) {
        // When shouldShowRationale.element is true the permission request is repeated; otherwise
        // the app details settings page opens.
        if (shouldShowRationale.element) {
            fragment.requireActivity().checkAndRequestPermissions(fragment.storagePermissions, IndexFragment.phoneQuickenRequestCode)
        } else {
            // 当用户拒绝了系统读写权限时，需要跳转到设置页面
            val detailIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            detailIntent.data = Uri.fromParts("package", fragment.requireActivity().packageName, null)
            // Coming back, onActivityResult opens phone quicken.
            fragment.startActivityForResult(detailIntent, IndexFragment.phoneQuickenRequestCode)
        }
        // The dialog closes on either path.
        dialog.dismiss()
    }
}
