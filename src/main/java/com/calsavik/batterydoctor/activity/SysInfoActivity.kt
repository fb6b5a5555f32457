/*
 * Fills a device information screen once, in onCreate: model, Wi-Fi name, IP address, netmask,
 * processor name, total RAM and storage figures. Processor and memory are parsed from
 * /proc/cpuinfo and /proc/meminfo, read through runCommand, with Build fields as fallbacks. All of
 * these reads happen on the main thread while the screen is created.
 */
package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.util.isWifiConnected
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.battery.DeviceUtils
import com.calsavik.batterydoctor.util.format2Decimal
import com.calsavik.batterydoctor.util.runCommand

class SysInfoActivity : BaseActivity() {

    private fun loadDeviceInfo() {
        val modelTextV = findViewById<View>(R.id.model) as TextView
        modelTextV.text = Build.MODEL
        val wifiManager = KingApp.instance.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val wifiT = findViewById<View>(R.id.wifi) as TextView;
        if (isWifiConnected()) {
            // The SSID is reported wrapped in double quotes when it is a readable name, so the
            // quotes are stripped; when Wi-Fi is not connected, the field is left blank.
            wifiT.text = wifiInfo.ssid.replace("\"", "");
        } else {
            wifiT.text = "";
        }

        val ip = findViewById<View>(R.id.ipAdd) as TextView
        ip.setText(DeviceUtils.getLocalIpAddress(this))
        val subn = findViewById<View>(R.id.subnet) as TextView
        subn.setText(DeviceUtils.getWifiNetmask(this))

        var processor: String
        val total: String

        // try to read it as the system type codename
        val runtime = Runtime.getRuntime()
        val systemCommand = runtime.runCommand("cat /proc/cpuinfo")
        processor = "unknown"
        // Every Hardware line is checked, and the last one wins. If the value has several words,
        // only the final two are kept, so 'Vendor Chip X100' becomes 'Chip X100'; a single word is
        // used whole.
        for (s in systemCommand) {
            if (s.startsWith("Hardware")) {
                val hardware = s.split(":")[1].trim()
                if (hardware.indexOf(' ') != -1) {
                    try {
                        val toks = hardware.split(' ')
                        processor = toks[toks.lastIndex - 1] + " " + toks.last()
                    } catch (ex: Exception) {
                        // fall back to default
                    }
                } else {
                    processor = hardware
                }
            }
        }
        // Build.HARDWARE is used only when no usable Hardware line was found, and Build.BOARD only
        // if that also reads unknown in any letter case.
        if (processor.equals("unknown", ignoreCase = true))
            processor = Build.HARDWARE
        if (processor.equals("unknown", ignoreCase = true))
            processor = Build.BOARD
        var view = findViewById<View>(R.id.processor) as TextView
        view.setText(processor)

        //内存；
        val memRuntime = Runtime.getRuntime()
        val memCommand = memRuntime.runCommand("cat /proc/meminfo")
        // The first meminfo line is taken as the total in kB. For example, 'MemTotal: 3809468 kB'
        // gives 3809468, which divided by 1024 twice is about 3.63; format2Decimal then formats it
        // and G is appended.
        total = memCommand.first().split(":")[1].trim().replace("kB", "")

        val actual = total.trim().toInt() / 1024.0f  / 1024.0f

        view = findViewById<View>(R.id.ram) as TextView
        view!!.text = format2Decimal(actual) +  'G'

        //计算手机的存储空间；
        val total_storage = DeviceUtils.totalStorage;

        view = findViewById<View>(R.id.totalStorage) as TextView
        // Storage values are shown as the toString of whatever DeviceUtils returns, with no unit
        // added here.
        view.setText(total_storage.toString())

        val avail_storage =  DeviceUtils.availableStorage ;
        view = findViewById<View>(R.id.availableStorage) as TextView
        view.setText(avail_storage.toString())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sys_info)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.title = ""
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        loadDeviceInfo()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
