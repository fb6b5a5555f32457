/*
 * Shows short toasts through one shared Toast and reuses it, so a new message replaces the current
 * text instead of queuing another toast.
 */
package com.calsavik.batterydoctor.battery

import android.widget.Toast

import com.calsavik.batterydoctor.app.KingApp

object ToastUtils {
    /**
     * Created on the first show and kept for later calls.
     */
    var currentToast: Toast? = null
        private set

    fun showResToast(res: Int) {
        var toast: Toast? = currentToast
        if (toast == null) {
            toast = Toast.makeText(KingApp.instance, KingApp.instance.getString(res), Toast.LENGTH_SHORT)
            currentToast = toast
        } else {
            toast.setText(KingApp.instance.getString(res))
        }
        toast!!.show()
    }

    /**
     * Passing null makes the next show call create a fresh Toast.
     */
    fun setToast(toast: Toast?) {
        currentToast = toast
    }

    fun showToast(message: CharSequence) {
        var toast: Toast? = currentToast
        if (toast == null) {
            toast = Toast.makeText(KingApp.instance, message, Toast.LENGTH_SHORT)
            currentToast = toast
        } else {
            toast.setText(message)
        }
        toast!!.show()
    }

}
