/*
 * General helpers for Context and Activity: unit conversion, starting activities by reified type,
 * number formatting, string decoding through SignUtils, screen size, app store and version
 * lookups, a first-launch flag, toasts and network checks. Most read straight from system
 * services. Only isFirstLaunch keeps state, in the SharedPreferences file it opens. The toast
 * helpers are extensions on Any, so any class can call them, and both forward to ToastUtils.
 */
package com.calsavik.batterydoctor.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityOptionsCompat
import android.util.DisplayMetrics
import android.util.Pair
import android.view.View
import android.view.WindowManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.battery.AppSettings
import com.calsavik.batterydoctor.battery.ToastUtils
import java.nio.charset.Charset
import java.text.DecimalFormat

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5, which
 * becomes 28.
 */
fun Context.dipToPx(dpValue: Float): Int = (dpValue * resources.displayMetrics.density + 0.5f).toInt()

/**
 * Starts T for a result, but with the default requestCode of -1 no result comes back. The bundle
 * becomes the intent's extras and is also passed as the start options.
 */
inline fun <reified T : Activity> launchActivity(activity: Activity, bundle: Bundle? = null, requestCode: Int = -1) {
    try {
        activity.apply {
            startActivityForResult(Intent(this, T::class.java).apply {
                bundle?.let { putExtras(it) }
            }, requestCode, bundle)
        }
    } catch (e: RuntimeException) {
        throw NullPointerException()
    }
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
inline fun <reified T : Activity> launchActivityWithElements(activity: Activity, bundle: Bundle? = null,
                                                             transitionElements: Array<Pair<View, String>>, requestCode: Int = -1) {
    try {
        activity.apply {

            val options = ActivityOptions.makeSceneTransitionAnimation(this, *transitionElements)
            startActivityForResult(Intent(this, T::class.java).apply {
                bundle?.let { putExtras(it) }
            }, requestCode, options.toBundle())
        }
    } catch (e: RuntimeException) {
        throw NullPointerException()
    }
}

inline fun <reified T : Activity> launchActivityOptions(activity: Activity, bundle: Bundle? = null, requestCode: Int = -1) {
    try {
        activity.apply {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this)
            startActivityForResult(Intent(this, T::class.java).apply {
                bundle?.let { putExtras(it) }
            }, requestCode, options.toBundle())
        }
    } catch (e: RuntimeException) {
        throw NullPointerException()
    }
}

/**
 * Uses the same rounding as dipToPx, but with scaledDensity so that the user's font size setting
 * is included.
 */
fun Context.spToPx(spValue: Float): Int = (spValue * resources.displayMetrics.scaledDensity + 0.5f).toInt()


/**
 * The pattern 0.00 always prints two decimals: 3.456 becomes "3.46" and 2 becomes "2.00".
 */
fun format2Decimal(number: Float): String = DecimalFormat("0.00").format(number.toDouble())

fun format1Decimal(number: Float): String = DecimalFormat("0.0").format(number.toDouble())

/**
 * Returns an empty string for null input and whenever SignUtils.decrypt gives null. Otherwise the
 * decrypted bytes are read as UTF-8. The base64 flag is only passed on to decrypt.
 */
fun decodeString(source: String?, base64: Boolean = false): String {
    var value: String? = ""
    if (source == null) {
        return value ?: ""
    }
    val desBytes: ByteArray? = SignUtils.decrypt(SignUtils.toBytes(source), base64)
    if (desBytes != null) {
        val charset = Charset.forName("UTF-8")
        value = String(desBytes, charset)
    }
    return value ?: ""
}


/**
 * Fills DisplayMetrics from the default display; the height is in pixels.
 */
fun Context.getScreenHeight(): Int {
    val metrics = DisplayMetrics()
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    wm.defaultDisplay.getMetrics(metrics)
    return metrics.heightPixels
}


/**
 * Same lookup as getScreenHeight, but reading the width.
 */
fun Context.getScreenWidth(): Int {
    val metrics = DisplayMetrics()
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    wm.defaultDisplay.getMetrics(metrics)
    return metrics.widthPixels
}


fun Activity.openAppStore(packageName: String? = null) {
    // A null or blank argument falls back to this app's package.
    val _packageName = if (packageName.isNullOrBlank()) this.packageName else packageName
    val channel = AppSettings.channel
    // Each known channel name from AppSettings maps to the package of a store app. Any other
    // channel leaves pkgName null and the intent unrestricted.
    val pkgName = when (channel) {
        "zjhuawei" -> "com.huawei.appmarket"
        "zjoppo" -> "com.oppo.market"
        "xiaomi" -> "com.xiaomi.market"
        "m360" -> "com.qihoo.appstore"
        "baidu" -> "com.hiapk.marketpho"
        "tencent" -> "com.tencent.android.qqdownloader"
        else -> null
    }
    try {
        val uri = Uri.parse("market://details?id=$_packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (pkgName == null)
            startActivity(intent)
        else {
            // Restricting the intent to that package means only that store can open it. If the
            // store is not installed, startActivity throws and the catch below runs.
            intent.`package` = pkgName
            startActivity(intent)
        }

    } catch (e: Exception) {
        if (pkgName == null) {
            //没有配置渠道
            if (!packageName.isNullOrBlank()) {
                try {
                    val uri = Uri.parse("market://details?id=$_packageName")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (ee: Exception) {
                    showResToast(R.string.noAppStore)
                }
            } else {
                showResToast(R.string.noAppStore)
            }
        } else {
            // Retries without the package restriction, so any app that handles the market scheme
            // can open the page.
            try {
                val uri = Uri.parse("market://details?id=$_packageName")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (ee: Exception) {
                showResToast(R.string.noAppStore)
            }
        }
    }
}

fun Any.showToast(message: CharSequence) {
    ToastUtils.showToast(message)
}


fun Context.getVersionCode(): Int {
    var pi: PackageInfo? = null
    try {
        pi = packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return pi!!.versionCode
}

fun Context.getVersionName(): String {
    var pi: PackageInfo? = null
    try {
        pi = packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return pi!!.versionName
}
/**
 * Returns true only on the first call for this app's data. That call stores First as false, so
 * every later call finds it and returns false.
 */
fun Activity.isFirstLaunch(): Boolean {
  var isFirst =  true
  val sp = getSharedPreferences("zhijianzhuoyue", Context.MODE_PRIVATE)
  if (sp.getBoolean("First", true)) {
    val editor = sp.edit()
    // commit writes synchronously, so the flag is stored before this function returns.
    editor.putBoolean("First", false).commit()
    isFirst =  true
  } else {
      isFirst = false
  }
  return isFirst
}
fun  Any.showResToast(resId:Int) {
    ToastUtils.showResToast(resId)
}

@SuppressLint("MissingPermission")
fun Context.isNetworkAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = manager.activeNetworkInfo
    // activeNetworkInfo is null when there is no default network.
    return networkInfo != null && networkInfo.isAvailable
}


@SuppressLint("MissingPermission")
fun Context.isWifiConnected(): Boolean {
    //连接WiFi的判闭
    val connManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val wifiNetworkInfo = connManager.getActiveNetworkInfo()
    // Only the active network's type is checked, so Wi-Fi is reported only when it is the default
    // network.
    return wifiNetworkInfo != null && wifiNetworkInfo.type == ConnectivityManager.TYPE_WIFI
}
