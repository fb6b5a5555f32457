/*
 * A confirm/cancel dialog built on the dialog_common layout, with an optional message passed to
 * the constructor. onCreate inflates the layout, applies the constructor's cancel flag, fills in
 * the message and attaches click listeners built from this dialog. Every setter looks its view up
 * with findViewById, so call them only after onCreate has run, for example after show().
 */
package com.calsavik.batterydoctor.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.calsavik.batterydoctor.R

class CommonDialog(
    context: Activity, cancelAble: Boolean = true,
    private val msgStr: String? = null
) : Dialog(context, R.style.commonDialog) {

    /**
     * Kept only so that onCreate can pass it to setCancelAble once the buttons exist.
     */
    private val cancelAble = cancelAble

    public fun setBtnClickCallback(callback: BtnClickCallback) {
        this.callback = callback
    }

    /**
     * Can be set directly or through setBtnClickCallback. Nothing in this class reads it.
     */
    var callback: BtnClickCallback? = null

    /**
     * The argument is passed to setBackgroundResource, so it must be a drawable resource id and
     * not a colour value.
     */
    fun setConfirBtnbg(color: Int) {
        val btnConfirm = findViewById<Button>(R.id.btn_confirm)
        btnConfirm.setBackgroundResource(color)
    }

    fun setCancelBtnText(text: String) {
        val button = findViewById<Button>(R.id.btn_cancel)
        button.text = text
    }


    /**
     * With dealBtn true, a non-cancelable dialog hides the cancel button as INVISIBLE, which keeps
     * its space, and this branch leaves the confirm button's visibility alone. With dealBtn false,
     * both buttons are shown whatever the flag is, and each gets its own left or right background.
     */
    fun setCancelAble(cancelAble: Boolean, dealBtn: Boolean = true) {
        this.setCancelable(cancelAble);
        if (dealBtn) {
            val btnCancel = findViewById<Button>(R.id.btn_cancel)
            btnCancel.visibility = if (cancelAble) View.VISIBLE else View.INVISIBLE
            val btnConfirm = findViewById<Button>(R.id.btn_confirm)
            btnConfirm.setBackgroundResource(R.drawable.dialog_commen_right_btn_bg)
        } else {
            val btnCancel = findViewById<Button>(R.id.btn_cancel)
            btnCancel.visibility = View.VISIBLE
            val btnConfirm = findViewById<Button>(R.id.btn_confirm)
            btnConfirm.visibility = View.VISIBLE
            btnConfirm.setBackgroundResource(R.drawable.dialog_commen_right_btn_bg)
            btnCancel.setBackgroundResource(R.drawable.dialog_commen_left_btn_bg)
        }
    }

    fun setConfirmBtnText(text: String) {
        val button = findViewById<Button>(R.id.btn_confirm)
        button.text = text
    }

    fun setMessageText(text: String) {
        findViewById<TextView>(R.id.message).text = text
    }


    fun setTitleText(text: String) {
        val title = findViewById<TextView>(R.id.title)
        title.text = text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common)
        window.setWindowAnimations(R.style.dialogAnim)
        // This runs right after setContentView so that the buttons can be found, and it always
        // uses the default dealBtn = true.
        setCancelAble(cancelAble)
        // A null message leaves the layout's own text in place.
        msgStr?.let { setMessageText(it) }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(ConfirmButtonClick(this))
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(CancelButtonClick(this))
    }


    interface BtnClickCallback {
        fun onConfirm(dialog: Dialog)
        fun onCancel(dialog: Dialog)
    }
}
