/*
 * Handles the two buttons of MainActivity's rating dialog, and each button closes the dialog after
 * its work.
 */
package com.calsavik.batterydoctor.activity

import android.app.Dialog
import com.calsavik.batterydoctor.battery.PreferenceStore
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.util.openAppStore

class GradeDialogListener(private val activity: MainActivity) : CommonDialog.BtnClickCallback {

    /**
     * Both buttons call hideComment, so the prompt is hidden whichever is tapped; only confirm also
     * opens the app store.
     */
    override fun onCancel(dialog: Dialog) {
        PreferenceStore.hideComment()
        dialog.dismiss()
    }

    override fun onConfirm(dialog: Dialog) {
        // The store is opened first; the hide flag is saved and the dialog closed only after that.
        activity.openAppStore()
        PreferenceStore.hideComment()
        dialog.dismiss()
    }

}
