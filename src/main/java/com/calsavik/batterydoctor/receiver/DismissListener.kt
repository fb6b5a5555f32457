/*
 * Button callback that closes the dialog on both cancel and confirm.
 */
package com.calsavik.batterydoctor.receiver

import android.app.Dialog
import com.calsavik.batterydoctor.dialog.CommonDialog

class DismissListener : CommonDialog.BtnClickCallback {
    override fun onCancel(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onConfirm(dialog: Dialog) {
        dialog.dismiss()
    }
}
