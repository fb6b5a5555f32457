/*
 * Relays each broadcast's action to a single callback. A broadcast without an action, or one that
 * arrives before a callback is set, is dropped, and setting a new callback replaces the old one.
 */
package com.calsavik.batterydoctor.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands the action of each broadcast it receives to its Message callback.
 */
class ShowGradeReceiver : BroadcastReceiver() {

    private var message: Message? = null

    fun setMessageCallback(message: Message) {
        this.message = message
    }

    override fun onReceive(context: Context, intent: Intent) {
        intent.action?.let { message?.getMsg(it) }
    }

    interface Message {
        fun getMsg(msg: String)
    }
}
