/*
 * A dialog that announces a new version. showUpdateDialog opens it, fills in the version name and
 * the release notes, and then sets whether it can be dismissed. Its listeners are attached in
 * onCreate, and the callback field is only stored here.
 */
package com.calsavik.batterydoctor.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.calsavik.batterydoctor.R

class UpdateDialog(context: Activity) : Dialog(context, R.style.commonDialog) {

    public fun setBtnClickCallback(callback: BtnClickCallback) {
        this.callback = callback
    }

    var callback: BtnClickCallback? = null


    /**
     * GONE removes the cancel button and the divider from the layout. The update button then
     * switches to the btn_bottom background instead of btn_right.
     */
    private fun setCancelAble(cancelAble: Boolean) {
        this.setCancelable(cancelAble);
        findViewById<Button>(R.id.btn_cancel).visibility = if (cancelAble) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_divider).visibility = if (cancelAble) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_update).setBackgroundResource(if (cancelAble) R.drawable.btn_right else R.drawable.btn_bottom)
    }

    fun showUpdateDialog(versionName: String, updateContent: String, cancelAble: Boolean) {
        // show() must come first, because the first show runs onCreate, which inflates the views
        // that the next lines look up.
        show()
        // The text is the localized label, a space and the version, for example label + " " +
        // "2.1".
        findViewById<TextView>(R.id.newVersionNameView).text = context.resources.getString(R.string.lastedVersion) + " " + versionName
        findViewById<TextView>(R.id.updateContentView).text = updateContent
        setCancelAble(cancelAble)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_version)
        window.setWindowAnimations(R.style.dialogAnim)
        findViewById<Button>(R.id.btn_update).setOnClickListener(UpdateButtonClick(this))
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(UpdateCancelButtonClick(this))
        // Lets long release notes scroll inside the TextView.
        findViewById<TextView>(R.id.updateContentView).movementMethod = ScrollingMovementMethod.getInstance()
    }


    interface BtnClickCallback {
        fun onConfirm(dialog: Dialog)
        fun onCancel(dialog: Dialog)
    }
}
