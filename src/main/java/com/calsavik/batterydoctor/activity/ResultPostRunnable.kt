/*
 * Moves each step of the result loop onto the UI thread by running a fresh ResultTaskRunnable
 * there.
 */
package com.calsavik.batterydoctor.activity

import kotlin.jvm.internal.Ref

class ResultPostRunnable(val holder: ScanCompleteRunnable, val handlerRef: Ref.ObjectRef<Any>) : Runnable {
    override fun run() {
        holder.holder.activity.runOnUiThread(ResultTaskRunnable(this))
    }
}
