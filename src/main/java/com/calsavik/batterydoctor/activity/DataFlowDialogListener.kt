/*
 * Handles the data-flow promotion dialog: cancel only closes it, while confirm closes it and then
 * opens the bean's url in a browser through the activity.
 */
package com.calsavik.batterydoctor.activity

import android.app.Dialog
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.data.DataFlowBean
import com.calsavik.batterydoctor.util.openBrowser

class DataFlowDialogListener(private val activity: MainActivity, private val bean: DataFlowBean) : CommonDialog.BtnClickCallback {

    override fun onCancel(dialog: Dialog) {
        dialog.dismiss()

    }

    override fun onConfirm(dialog: Dialog) {
        dialog.dismiss()
        val url = bean.url
        activity.openBrowser(url)
    }
}
