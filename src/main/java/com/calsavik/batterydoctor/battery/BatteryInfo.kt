/*
 * Gathers battery and screen figures by reading kernel power_supply files through shell commands,
 * reading the hidden PowerProfile and BatteryStatsHelper classes by reflection, and using the
 * system brightness settings and context helpers. Each sysfs reader first probes a fixed list of
 * paths to pick a cat command, runs it through runCommand and parses the first output line. When
 * that yields nothing, it falls back to BatteryManager, a context helper or a fixed estimate.
 * Charge figures above 100000 are divided by 1000, and voltages are divided by 1000 up to twice,
 * so callers see one scale whatever the driver reports. The batteryData property reloads on every
 * read, so each getter built on it runs a fresh uevent command.
 */
package com.calsavik.batterydoctor.battery

import com.calsavik.batterydoctor.util.getBatteryLevel
import com.calsavik.batterydoctor.util.getBatteryVoltage
import com.calsavik.batterydoctor.util.isCharging
import com.calsavik.batterydoctor.util.logInfo
import android.app.Activity
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.data.BatteryData
import com.calsavik.batterydoctor.util.runCommand
import java.io.File
import java.lang.reflect.InvocationTargetException
import kotlin.math.abs

object BatteryInfo {
    /**
     * Builds a PowerProfile with the application context and asks it for the average draw of the
     * named component. The Double is truncated to Int, and any reflection failure is printed and
     * yields 0.
     */
    private fun getAveragePower(type: String): Int {
        var result = 0
        try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
            val powerProfile = powerProfileClass.getConstructor(Context::class.java).newInstance(KingApp.instance)

            val getAveragePower =
                powerProfileClass.getDeclaredMethod("getAveragePower", String::class.java)

            val averageValue = getAveragePower.invoke(powerProfile, type) as Double
            result = averageValue.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    // 每次访问都重新读取电池数据
    private val batteryData: BatteryData?
        get() = loadBatteryData()

    /**
     * 电池充满的电量
     */
    fun getChargeFull(): Int = batteryData?.let { it.chargeFull } ?: 0

    /**
     * Starts from the receiver's cached BatteryData, or a new one, and fills its fields from the
     * lines of the uevent file. Each key is matched by prefix and only its first occurrence is
     * parsed.
     */
    private fun loadBatteryData(): BatteryData {
        val result = com.calsavik.batterydoctor.receiver.BatteryInfo.batteryData ?: BatteryData()
        val rt = Runtime.getRuntime()
        val data: List<String> = rt.runCommand(getUeventCommand())
        var list: MutableList<String?>
        var r = 0
        // chargeFull is only read when the starting object has none. The three keys are checked in
        // turn, and the last one present wins, so BATTERYFCC overrides BATT_FCC, which overrides
        // CHARGE_FULL.
        if (result.chargeFull == 0) {
            list = ArrayList<String?>()
            for (line in data) {
                if (line.startsWith("POWER_SUPPLY_CHARGE_FULL=")) list.add(line)
            }
            if (!list.isEmpty()) {
                try {
                    r =
                        list[0]!!.replace("POWER_SUPPLY_CHARGE_FULL=", "")
                            .toInt()
                } catch (e: NumberFormatException) {
                }
            }
            list = ArrayList<String?>()
            for (line in data) {
                if (line.startsWith("POWER_SUPPLY_BATT_FCC=")) list.add(line)
            }
            if (!list.isEmpty()) {
                try {
                    r =
                        list[0]!!.replace("POWER_SUPPLY_BATT_FCC=", "")
                            .toInt()
                } catch (e: NumberFormatException) {
                    r = 0
                }
            }
            list = ArrayList<String?>()
            for (line in data) {
                if (line.startsWith("POWER_SUPPLY_BATTERYFCC=")) list.add(line)
            }
            if (!list.isEmpty()) {
                try {
                    r =
                        list[0]!!.replace("POWER_SUPPLY_BATTERYFCC=", "")
                            .toInt()
                } catch (e: NumberFormatException) {
                    r = 0
                }
            }
            // For example, a reading of 4000000 is stored as 4000, while 4000 is kept as is.
            result.chargeFull = if (r > 100000) r / 1000 else r
        }
        //计算电池健康度需要读取该值
        list = ArrayList<String?>()
        for (line in data) {
            if (line.startsWith("POWER_SUPPLY_CHARGE_FULL_DESIGN=")) list.add(line)
        }
        // chargeFullDesign is refreshed on every call. Without the key it falls back to the
        // PowerProfile capacity, which then goes through the same 100000 scaling.
        r = if (!list.isEmpty()) {
            try {
                list[0]!!.replace("POWER_SUPPLY_CHARGE_FULL_DESIGN=", "")
                    .toInt()
            } catch (e: NumberFormatException) {
                0
            }
        } else {
            readBatteryCapacity()
        }
        result.chargeFullDesign = if (r > 100000) r / 1000 else r

        //当前电量
        if (result.chargeNow == 0) {
            // chargeNow is only filled when it is 0. CHARGE_NOW is read first and defaults to 0.
            list = ArrayList<String?>()
            for (line in data) {
                if (line.startsWith("POWER_SUPPLY_CHARGE_NOW=")) list.add(line)
            }
            r = if (!list.isEmpty()) {
                try {
                    list[0]!!.replace("POWER_SUPPLY_CHARGE_NOW=", "")
                        .toInt()
                } catch (e: NumberFormatException) {
                    0
                }
            } else {
                0
            }
            list = ArrayList<String?>()
            for (line in data) {
                if (line.startsWith("POWER_SUPPLY_BATT_RM=")) list.add(line)
            }
            // When BATT_RM is present it replaces the CHARGE_NOW value, and becomes 0 if it does
            // not parse.
            if (!list.isEmpty()) {
                r = 0
                try {
                    r = list[0]!!.replace("POWER_SUPPLY_BATT_RM=", "")
                        .toInt()
                } catch (e: NumberFormatException) {
                }
            }
            // Stored as read, without the 100000 scaling used for the capacity fields.
            result.chargeNow = r
        }
        list = ArrayList<String?>()
        for (line in data) {
            if (line.startsWith("POWER_SUPPLY_CYCLE_COUNT=")) list.add(line)
        }
        // The cycle count is 0 when the key is absent or not a number.
        r = 0
        if (!list.isEmpty()) {
            try {
                r =
                    list[0]!!.replace("POWER_SUPPLY_CYCLE_COUNT=", "")
                        .toInt()
            } catch (e: NumberFormatException) {
                r = 0
            }
        }
        result.cycleCount = r
        return result
    }

    /**
     * Returns minutes, assuming a fixed draw of 500 while charging and 1500 otherwise. With a
     * capacity of 4000, discharging at 40%: 4000 / 1500 × 60 / 100 × 60 = 96.
     */
    private fun estimateRemainingTime(context: Context): Float {
        val averageCurrent = if (context.isCharging()) 500 else 1500

        return readBatteryCapacity() / averageCurrent.toFloat() * 60 / 100f * (100 - context.getBatteryLevel())
    }

    /**
     * 充电电压
     */
    private fun getVoltageMaxCommand(): String {
        // Paths are probed in order and the first existing file wins. Both "Battery" and "battery"
        // directories are tried. An empty string is returned when none exists.
        return when {
            File("/sys/class/power_supply/bms/voltage_max").exists() -> "cat /sys/class/power_supply/bms/voltage_max"
            File("/sys/class/power_supply/Battery/voltage_max").exists() -> "cat /sys/class/power_supply/Battery/voltage_max"
            File("/sys/class/power_supply/battery/voltage_max").exists() -> "cat /sys/class/power_supply/battery/voltage_max"
            else -> ""
        }
    }

    private fun getCurrentCommand(): String {
        // Within each directory an averaged current file is preferred over the instantaneous one.
        // The bms directory is checked before either battery directory.
        return when {
            File("/sys/class/power_supply/bms/current_avg").exists() -> "cat /sys/class/power_supply/bms/current_avg"
            File("/sys/class/power_supply/bms/current_now").exists() -> "cat /sys/class/power_supply/bms/current_now"
            File("/sys/class/power_supply/Battery/BatteryAverageCurrent").exists() -> "cat /sys/class/power_supply/Battery/BatteryAverageCurrent"
            File("/sys/class/power_supply/battery/BatteryAverageCurrent").exists() -> "cat /sys/class/power_supply/battery/BatteryAverageCurrent"
            File("/sys/class/power_supply/Battery/current_avg").exists() -> "cat /sys/class/power_supply/Battery/current_avg"
            File("/sys/class/power_supply/battery/current_avg").exists() -> "cat /sys/class/power_supply/battery/current_avg"
            File("/sys/class/power_supply/Battery/current_now").exists() -> "cat /sys/class/power_supply/Battery/current_now"
            File("/sys/class/power_supply/battery/current_now").exists() -> "cat /sys/class/power_supply/battery/current_now"
            else -> ""
        }
    }

    private fun getVoltageAvgCommand(): String {
        return when {
            File("/sys/class/power_supply/bms/voltage_avg").exists() -> "cat /sys/class/power_supply/bms/voltage_avg"
            File("/sys/class/power_supply/bms/voltage_now").exists() -> "cat /sys/class/power_supply/bms/voltage_now"
            File("/sys/class/power_supply/Battery/voltage_avg").exists() -> "cat /sys/class/power_supply/Battery/voltage_avg"
            File("/sys/class/power_supply/battery/voltage_avg").exists() -> "cat /sys/class/power_supply/battery/voltage_avg"
            File("/sys/class/power_supply/Battery/voltage_now").exists() -> "cat /sys/class/power_supply/Battery/voltage_now"
            File("/sys/class/power_supply/battery/voltage_now").exists() -> "cat /sys/class/power_supply/battery/voltage_now"
            else -> ""
        }
    }

    /**
     * Public because other code may need the same uevent source. The bms path is preferred over
     * the battery directories.
     */
    fun getUeventCommand(): String {
        return when {
            File("/sys/class/power_supply/bms/uevent").exists() -> "cat /sys/class/power_supply/bms/uevent"
            File("/sys/class/power_supply/Battery/uevent").exists() -> "cat /sys/class/power_supply/Battery/uevent"
            File("/sys/class/power_supply/battery/uevent").exists() -> "cat /sys/class/power_supply/battery/uevent"
            else -> ""
        }
    }

    /**
     * 获取以当前功率使用屏幕的估算持续时间。
     */
    private fun estimateScreenUsage(context: Context): Float {
        // Charge left is the capacity scaled by the level, divided by the screen draw at the
        // current brightness. With a capacity of 4000 at 50%, screen.on 100, screen.full 300 and
        // brightness 255, the result is 2000 / (100 + 150 × 1) = 8 hours.
        val rest = readBatteryCapacity() * context.getBatteryLevel() / 100f

        val ss = getAveragePower("screen.on")

        // Integer division, so an odd value loses its half before the Float brightness factor is
        // applied.
        val sf = getAveragePower("screen.full").div(2)

        // If both powers come back 0, the Float division gives Infinity, or NaN when the level is
        // also 0.
        val brightness = (getScreenBrightness(context)).div(255f)

        return rest / (ss + sf * brightness)
    }

    /**
     * Like the screen estimate, but it adds the named component's draw and counts half of
     * screen.full at full weight, without the brightness factor. The result is hours of remaining
     * charge.
     */
    fun getDrainRate(context: Context, key: String): Float {

        val ss = getAveragePower("screen.on")

        val sf = getAveragePower("screen.full").div(2)

        val rest = readBatteryCapacity() * context.getBatteryLevel() / 100f
        val aveage = getAveragePower(key)
        return rest / (aveage + ss + sf)

    }

    /**
     * 获取电池自健康方面的百分值
     */
    fun getHealthPercent(): Int {
        // Health is the ratio of full charge to design capacity. For example, 3600 / 4000 gives
        // 90. When either value is 0 it uses the stored setting, and uses defaultHealth when that
        // setting is 0.
        var result = 100
        batteryData?.let {
            val present = it.chargeFull
            val design = it.chargeFullDesign

            result = if (present != 0 && design != 0) {
                (present.toFloat() / design * 100f).toInt()
            } else AppSettings.batteryHealth.let { h ->
                if (h == 0) it.defaultHealth else h
            }
        }
        return result
    }

    /**
     * 读取电池电流，读不到时按充电状态和电量估算
     */
    fun getBatteryCurrent(context: Context): Int {
        //当前电流
        val rt = Runtime.getRuntime()
        // Only the first output line is parsed. A non-numeric line leaves r at 0 and goes straight
        // to the estimate, skipping BatteryManager.
        val data: List<String> = rt.runCommand(getCurrentCommand())
        var r = 0
        if (!data.isEmpty()) {
            try {
                r = data[0].toInt()
            } catch (e: NumberFormatException) {
            }
        } else {
            // 命令无输出时改用 BatteryManager 读取
            val intent = context.getSystemService(Context.BATTERY_SERVICE)

            // BatteryManager is only consulted when the command printed nothing.
            if (intent != null && intent is BatteryManager && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                r = intent.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
            }
        }
        // Fixed guesses when no reading is available: charging gives 160 above 80% and 500
        // otherwise, and discharging gives 500 above 80% and 1500 otherwise.
        if (r == 0) {
            if (context.isCharging()) {
                if (context.getBatteryLevel() > 80) {
                    r = 160
                } else r = 500
            } else {

                if (context.getBatteryLevel() > 80) {
                    r = 500
                } else r = 1500
            }
        }
        // The sign is dropped so charging and discharging read the same. For example, -450000
        // becomes 450000 and then 450.
        r = abs(r)
        r = if (r > 100000) r / 1000 else r
        return r
    }

    /**
     * 估算剩余时间中除去小时后的分钟。
     */
    fun getRemainingMinutes(context: Context): Int {
        // Remainder minutes of the estimate. For example, 96 minutes gives 36 here and 1 from
        // getRemainingHours.
        return (estimateRemainingTime(context) % 60).toInt()
    }

    /**
     * 以当前亮度和功耗使用屏幕的剩余时间估算，以小时为单位。
     */
    fun getEstimatedScreenTime(context: Context) = estimateScreenUsage(context).toInt()

    /**
     * 以当前亮度和功耗使用屏幕的剩余时间估算(除去小时后的分钟)。
     */
    fun getScreenUsageMinutes(context: Context) =
        ((estimateScreenUsage(context) * 60f) % 60).toInt()

    /**
     * 将小时数格式化为剩余时间字符串
     */
    fun formatTime(context: Context, hour: Float): String {
        // Fills both placeholders from the fractional hour count. For example, 2.5 gives hour "2"
        // and min "30".
        return context.getString(R.string.time_place_holder)
            .replace("{hour}", hour.toInt().toString())
            .replace("{min}", (((hour * 60f) % 60).toInt()).toString())
    }

    /**
     * 返回电池健康状态
     */
    fun getHealthState(): Int  = batteryData?.let { it.healthState } ?: 1

    /**
     * 返回当前的电池循环次数。
     */
    fun getCycleCount(): Int = batteryData?.let { it.cycleCount } ?: 0

    fun getScreenBrightness(context: Context): Int {
        val resolver = context.contentResolver
        // Stays 0 when the brightness setting does not exist.
        var brightness = 0
        try {
            brightness =
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        return brightness
    }

    fun setBrightness(activity: Activity, brightness: Int) {
        try {
            // Failures to write the system setting are only printed, and the window brightness
            // below is still applied.
            Settings.System.putInt(
                activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS,
                brightness
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val lp = activity.window.attributes
        // BRIGHTNESS_OVERRIDE_NONE tells the window to follow the system brightness again; positive
        // values map 0..255 onto 0..1.
        if (brightness <= 0) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            lp.screenBrightness = brightness / 255f
        }
        // Assigning the attributes back is what makes the window apply the new brightness.
        activity.window.attributes = lp
    }

    /**
     * Reads the charge voltage limit and falls back to the context's battery voltage when the file
     * gives nothing or 0. Scaling example: 4400000 becomes 4400 and then 4.4, and 4400 becomes 4.4
     * in one step.
     */
    fun getMaxVoltage(context: Context): Float {
        var maxVoltage = 0f
        val rt = Runtime.getRuntime()
        val value = rt.runCommand(getVoltageMaxCommand())
        if (!value.isEmpty()) {
            try {
                maxVoltage = value[0].toFloat()
            } catch (e: NumberFormatException) {
            }
        }

        if (maxVoltage == 0f) {
            maxVoltage = context.getBatteryVoltage()
        }
        if (maxVoltage > 100000) {
            maxVoltage = maxVoltage / 1000f
        }
        if (maxVoltage > 1000) {
            maxVoltage = maxVoltage / 1000f
        }
        return maxVoltage
    }

    /**
     * Same steps as getMaxVoltage, but reads an averaged voltage file before an instantaneous one.
     */
    fun getVoltage(context: Context): Float {
        var voltage = 0f
        val rt = Runtime.getRuntime()
        val value = rt.runCommand(getVoltageAvgCommand())
        if (!value.isEmpty()) {
            try {
                voltage = value[0].toFloat()
            } catch (e: NumberFormatException) {
            }
        }

        if (voltage == 0f) {
            voltage = context.getBatteryVoltage()
        }
        if (voltage > 100000) {
            voltage = voltage / 1000f
        }
        if (voltage > 1000) {
            voltage = voltage / 1000f
        }
        return voltage
    }

    /**
     * Capacity as reported by PowerProfile, truncated to Int. It is 0 when reflection fails, which
     * makes every estimate built on it 0 as well.
     */
    fun readBatteryCapacity(): Int {
        var result = 0
        try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            val powerProfile = powerProfileClass.getConstructor(Context::class.java)
                .newInstance(KingApp.instance);
            val method = powerProfileClass.getDeclaredMethod("getBatteryCapacity")
            result = (method.invoke(powerProfile) as Double).toInt()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 用于调试
     */
    fun logPowerProfile() {
        // Dumps every entry of PowerProfile's internal sPowerMap to the log. Array values are
        // rendered as a bracketed, space-separated list.
        try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
            val powerProfile = powerProfileClass.getConstructor(Context::class.java).newInstance(KingApp.instance)
            val field = powerProfileClass.getDeclaredField("sPowerMap")
            field.isAccessible = true
            val mHashMap = field.get(powerProfile) as HashMap<String, *>

            for (entry in mHashMap.entries) {
                val r = entry.key
                var value = entry.value

                if (value is Array<*>) {
                    var result = "["
                    for (i in value.indices) {
                        result += "${value[i]}  "
                    }
                    result += "]"
                    value = result
                }
                logInfo("--oooooooooooooo--$r", value.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Whole hours of the estimated remaining time, in minutes divided by 60.
     */
    fun getRemainingHours(context: Context): Int {
        return (estimateRemainingTime(context) / 60).toInt()
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Builds a BatteryStatsHelper by reflection and calls refreshStats(0, -1), then fetches its
     * usage list. Reflection failures are not caught here and propagate to the caller.
     */
    fun refreshBatteryStats() {
        val BatteryStatsHelperClass = Class.forName("com.android.internal.os.BatteryStatsHelper")
        val BatteryStatsHelperConstructor = BatteryStatsHelperClass.getConstructor(
            Context::class.java,
            java.lang.Boolean.TYPE,
            java.lang.Boolean.TYPE
        )
        val BatteryStatsHelperObject = BatteryStatsHelperConstructor.newInstance(
            KingApp.instance,
            true,
            true
        )
        val refreshStatsFun = BatteryStatsHelperClass.getDeclaredMethod(
            "refreshStats",
            Integer.TYPE,
            Integer.TYPE
        )
        val getUsageListFun = BatteryStatsHelperClass.getDeclaredMethod("getUsageList")
        val BatterySipper = Class.forName("com.android.internal.os.BatterySipper")

        // getDeclaredMethod does not bypass access checks, so both methods are made accessible
        // before they are invoked.
        refreshStatsFun.isAccessible = true
        getUsageListFun.isAccessible = true

        refreshStatsFun.invoke(BatteryStatsHelperObject, 0, -1)
        val batteryStatsHelper = getUsageListFun.invoke(BatteryStatsHelperObject) as List<Any>
    }

    /**
     * Switches brightness to manual mode, then notifies observers of the brightness URI so they
     * re-read the value.
     */
    fun resetBrightnessMode(context: Context) {
        Settings.System.putInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
        )
        val uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        context.contentResolver.notifyChange(uri, null)
    }
}
