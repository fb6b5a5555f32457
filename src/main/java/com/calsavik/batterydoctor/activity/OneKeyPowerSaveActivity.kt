/*
 * Shows a six-column grid of app icons with estimated remaining hours and minutes, and starts an
 * icon scan once the app may write system settings. onCreate sets up the toolbar and grid before
 * checkSettingPermission, so the adapter exists before any scan begins. Without the permission, a
 * reused dialog offers a trip to the settings screen through WriteSettingsDialogListener. On
 * destroy, a broadcast named after this class is sent and any running scan is cancelled.
 */
package com.calsavik.batterydoctor.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.adapter.AppGridAdapter
import com.calsavik.batterydoctor.ads.AdUtil
import com.calsavik.batterydoctor.battery.BatteryInfo
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.task.ProcessIconTask

/**
 * 一键省电Activity
 */

class OneKeyPowerSaveActivity : BaseActivity() {
    /**
     * Created in initView over datas, so the adapter and this activity hold the same icon list.
     */
    var appGridAdapter: AppGridAdapter? = null
    private var runningAppScanTask: ProcessIconTask? = null
    private var datas:MutableList<Drawable> =java.util.ArrayList()

    /**
     * Built on first need and reused on later calls.
     */
    private var commonDialog: CommonDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_key_power_save)
        val toolbar = findViewById<Toolbar>(R.id.toolbar) as Toolbar
        toolbar.title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        initView()
        checkSettingPermission()
        AdUtil.getInstance().loadSmallNative(this)
    }

    private fun checkSettingPermission() {
        // Scans at once below Android M, or when canWrite already returns true; otherwise the
        // dialog path runs.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this))) {
            startScan()
        } else {
            if (commonDialog == null) {
                commonDialog = CommonDialog(this, true, resources.getString(R.string.needPermissionToOneKeyPowerSavePrompt))
            }
            // Texts and callback are applied after show() on every call, so a reused dialog always
            // gets them.
            commonDialog!!.show()
            commonDialog!!.setMessageText(resources.getString(R.string.needPermissionToOneKeyPowerSavePrompt))
            commonDialog!!.setCancelBtnText(resources.getString(R.string.close))
            commonDialog!!.setConfirmBtnText(resources.getString(R.string.doGoto))
            commonDialog!!.setBtnClickCallback(WriteSettingsDialogListener(this))
        }
    }

    private fun initView() {
        val manager = GridLayoutManager(this, 6)
        findViewById<RecyclerView>(R.id.appList).let {
            it.layoutManager = manager
            appGridAdapter = AppGridAdapter(this, datas)
            it.adapter = appGridAdapter
            findViewById<TextView>(R.id.leftHour).setText(BatteryInfo.getEstimatedScreenTime(this).toString());
            findViewById<TextView>(R.id.leftMinute).setText(BatteryInfo.getScreenUsageMinutes(this).toString());
        }
    }

    private fun startScan() {
        // A new task is made for each scan; the field keeps it so onDestroy can cancel it.
        runningAppScanTask = ProcessIconTask(PowerSaveScanListener(this))
        runningAppScanTask?.execute()
    }

    override fun onDestroy() {
        val intent = Intent()
        intent.action = "com.calsavik.batterydoctor.activity.OneKeyPowerSaveActivity"
        sendBroadcast(intent)
        super.onDestroy()
        runningAppScanTask?.cancel(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
