/*
 * Turns the app's own battery broadcasts into alerts for the user. A full charge opens a modal
 * dialog, while high temperature, nearly full and low battery each post a notification. An alert
 * fires only when DeviceUtils.isInTimeRange(8, 0, 23, 0) holds. It is also throttled by a
 * last-alert timestamp on KingApp: two hours for most alerts and a day for heat. onReceive stores
 * the context first, because showPowerIsFull and sendNotify both read it from that field.
 */
package com.calsavik.batterydoctor.receiver

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.battery.DeviceUtils
import com.calsavik.batterydoctor.constant.Constants
import com.calsavik.batterydoctor.dialog.CommonDialog

class BatteryReceiver : BroadcastReceiver() {

    private var builder: NotificationCompat.Builder? = null
    private var context: Context? = null
    /**
     * Created on the first full alert and reused by this receiver instance on every later one.
     */
    private var dialog: CommonDialog? = null

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onReceive(context: Context?, intent: Intent?) {
        this.context = context
        // A null intent throws here, and actions not listed below are ignored.
        when (intent!!.action) {
            "com.calsavik.batterydoctor.batteryFull" -> {
                if (DeviceUtils.isInTimeRange(8, 0, 23, 0)) {
                    // 2 × 3600 × 1000 = 7,200,000 ms. The timestamp is updated only after the
                    // dialog shows, so a second full broadcast within two hours does nothing.
                    if (System.currentTimeMillis() - KingApp.lastFullAlertTime > 2 * 3600 * 1000) {
                        showPowerIsFull()
                        KingApp.lastFullAlertTime = System.currentTimeMillis()
                    }
                }
            }
            "com.calsavik.batterydoctor.temIsHigh" -> {
                if (DeviceUtils.isInTimeRange(8, 0, 23, 0)) {
                    // 24 × 3600 × 1000 = 86,400,000 ms, which still fits in an Int.
                    if (System.currentTimeMillis() - KingApp.lastHotAlertTime > 24 * 3600 * 1000) {
                        val display = context!!.getResources().getString(R.string.tem_is_High)
                        // Each alert kind has its own notification id (2, 3 or 4). A repeat of the
                        // same kind replaces the earlier one, while different kinds stay side by
                        // side.
                        sendNotify(display, 4)
                        KingApp.lastHotAlertTime = System.currentTimeMillis()
                    }
                }
            }
            "com.calsavik.batterydoctor.batteryWillFull" -> {
                if (DeviceUtils.isInTimeRange(8, 0, 23, 0)) {
                    if (System.currentTimeMillis() - KingApp.lastNearlyFullAlertTime > 2 * 3600 * 1000) {
                        val display = context!!.getResources().getString(R.string.power_will_full)
                        sendNotify(display, 2)
                        KingApp.lastNearlyFullAlertTime = System.currentTimeMillis()
                    }
                }
            }
            "com.calsavik.batterydoctor.batteryIslow" -> {
                if (DeviceUtils.isInTimeRange(8, 0, 23, 0)) {
                    if (System.currentTimeMillis() - KingApp.lastLowAlertTime > 2 * 3600 * 1000) {
                        val display = context!!.getResources().getString(R.string.power_is_low)
                        sendNotify(display, 3)
                        KingApp.lastLowAlertTime = System.currentTimeMillis()
                    }
                }
            }
        }
    }

    private fun showPowerIsFull() {
        if (dialog == null) {
            // The receiver's context must be an Activity, otherwise this cast throws.
            dialog = CommonDialog(context as Activity, true, context!!.resources.getString(R.string.power_is_full))
            dialog!!.setBtnClickCallback(DismissListener())
        }
        // The dialog is shown first, and then its buttons and cancelability are set again on every
        // call.
        dialog!!.show()
        dialog!!.setCancelAble(false)
        dialog!!.setConfirBtnbg(R.color.main_color)
        dialog!!.setConfirmBtnText(context!!.getResources().getString(R.string.sure))
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun sendNotify(display: String, notifyId: Int) {
        val manager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This runs on every notification. Creating a channel that already exists with the same id
        // leaves it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel1 = NotificationChannel(Constants.notificationChannelId, Constants.notificationChannelName, NotificationManager.IMPORTANCE_HIGH)
            manager.createNotificationChannel(channel1)
        }
        builder = NotificationCompat.Builder(context, Constants.notificationChannelId)
        builder!!.setSmallIcon(R.mipmap.logo)
        builder!!.setOngoing(false)
        val packageName = context!!.getPackageName()
        // The text goes into a custom RemoteViews layout rather than the builder's own title and
        // text fields.
        val views = RemoteViews(packageName, R.layout.view_notify_condition)
        views.setTextViewText(R.id.notification_content, display)
        builder!!.setContent(views)
        val build = builder!!.build()
        manager.notify(notifyId, build)
    }


}
