/*
 * Dialog button callbacks for the write settings permission prompt. Confirm opens the system
 * screen for this package with writeSettingsRequestCode, so the result returns to the fragment.
 */
package com.calsavik.batterydoctor.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.calsavik.batterydoctor.dialog.CommonDialog

/**
 * 修改系统设置权限对话框的按钮回调
 */
class WriteSettingsCallback internal constructor(val fragment: IndexFragment): CommonDialog.BtnClickCallback {
    /**
     * Cancel only closes the dialog; confirm is the button that leads to settings.
     */
    override fun onCancel(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onConfirm(dialog: Dialog) {
        // 跳转到设置页
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        // The package URI opens the screen for this app instead of the general list.
        intent.data = Uri.fromParts("package", fragment.requireActivity().packageName, null)
        // The fragment, not the activity, starts it, so the fragment's onActivityResult sees this
        // request code.
        fragment.startActivityForResult(intent, IndexFragment.writeSettingsRequestCode)
        // Dismissed after the launch, whatever the user later chooses in settings.
        dialog.dismiss()
    }
}
