/*
 * Button callbacks for a MainActivity dialog; the listener is built with the activity so that
 * confirm can reach its toSetting method.
 */
package com.calsavik.batterydoctor.activity

import android.app.Dialog
import com.calsavik.batterydoctor.dialog.CommonDialog

class NotificationSettingDialogListener(private val activity: MainActivity) : CommonDialog.BtnClickCallback {

    override fun onCancel(dialog: Dialog) {
        dialog.dismiss()
    }

    /**
     * The confirm button runs toSetting before closing; cancel only dismisses.
     */
    override fun onConfirm(dialog: Dialog) {
        activity.toSetting()
        dialog.dismiss()
    }

}
