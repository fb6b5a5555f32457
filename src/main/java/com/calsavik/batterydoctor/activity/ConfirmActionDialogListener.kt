package com.calsavik.batterydoctor.activity

import android.app.Dialog
import com.calsavik.batterydoctor.dialog.CommonDialog

class ConfirmActionDialogListener(private val activity: MainActivity) : CommonDialog.BtnClickCallback {

    override fun onConfirm(dialog: Dialog) {
        dialog.dismiss()
    }

    /**
     * The cancel button runs invokeToSetting before closing; confirm only dismisses.
     */
    override fun onCancel(dialog: Dialog) {
        activity.toSetting()
        dialog.dismiss()
    }

}
