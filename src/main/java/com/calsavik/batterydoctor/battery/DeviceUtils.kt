/*
 * Reads device facts through Android system services: free and total data-partition space in whole
 * gigabytes, the device IPv4 address, the Wi-Fi netmask, and whether the clock falls inside a
 * daily window. Private formatters turn the packed integers from Wi-Fi APIs into dotted text, and
 * nothing is cached between calls.
 */
package com.calsavik.batterydoctor.battery

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.StatFs
import android.text.format.Time

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

object DeviceUtils {

    /**
     * These are public and mutable, so any caller can replace these operation names.
     */
    var checkOpName = "checkOpNoThrow"
    var postNotificationOpName = "OP_POST_NOTIFICATION"

    //将int转成ip地址
    private fun intToIp(address: Int): String {
        // The lowest byte becomes the first octet, so 0x0101A8C0 gives 192.168.1.1. Each shifted
        // value is masked with 0xff, so negative inputs give no signed parts.
        return (address and 0xff).toString() + "." +
                (address shr 8 and 0xff) + "." +
                (address shr 16 and 0xff) + "." +
                (address shr 24 and 0xff)
    }

    //将long转成ip地址
    private fun longToIp(longIp: Long): String {
        val sb = StringBuffer("")
        // This uses the same low-byte-first order as intToIp. An Int netmask widened to Long keeps
        // its low 32 bits, so 0x00FFFFFF gives 255.255.255.0.
        sb.append((longIp and 0x000000FFL).toInt())
        sb.append('.')
        sb.append((longIp and 0x0000FF00L shr 8).toInt())
        sb.append('.')
        sb.append((longIp and 0x00FF0000L shr 16).toInt())
        sb.append('.')
        sb.append((longIp shr 24 and 0xFFL).toInt())
        return sb.toString()
    }

    //获取可用的内存大小
    val availableStorage: Long
        get() {
            val file = Environment.getDataDirectory()
            val statFs = StatFs(file.path)
            val blockSize = statFs.blockSize.toLong()
            val availableBlocks = statFs.availableBlocks
            val availableBytes = availableBlocks * blockSize
            // Float division followed by truncation yields whole gigabytes rounded down, so 1.9 GB
            // reports 1 and anything under 1 GB reports 0.
            return (availableBytes / 1024F / 1024F / 1024F).toLong()
        }

    //获取总的内存大小
    val totalStorage: Long
        get() {
            val file = Environment.getDataDirectory()
            val statFs = StatFs(file.path)
            val blockSize = statFs.blockSize.toLong()
            val totalBlocks = statFs.blockCount
            val totalBytes = totalBlocks * blockSize
            return (totalBytes / 1024F / 1024F / 1024F).toLong()

        }

    //获取本地设备的IP地址
    //当前的网络连接如果是GPRS或者Wifi，就可以取到本地IP否则无法取到
    fun getLocalIpAddress(context: Context): String? {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            // 3/4g网络
            if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // Scans every interface and returns the first non-loopback IPv4 address it
                    // finds, whatever interface that address belongs to.
                    val en = NetworkInterface
                            .getNetworkInterfaces()
                    while (en.hasMoreElements()) {
                        val intf = en.nextElement()
                        val enumIpAddr = intf
                                .inetAddresses
                        while (enumIpAddr.hasMoreElements()) {
                            val inetAddress = enumIpAddr.nextElement()
                            if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                                return inetAddress.getHostAddress()
                            }
                        }
                    }
                } catch (ex: SocketException) {
                    // A failed scan is only logged, and control falls through to return null.
                    ex.printStackTrace()
                }

            } else if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                //wifi网络
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                val ipAddress = wifiInfo.ipAddress
                return intToIp(ipAddress)
            }
        }
        // Also reached when there is no connected network, or when its type is neither mobile nor
        // Wi-Fi.
        return null
    }

    //返回当前是否在某个时间段之内
    fun isInTimeRange(startHour: Int, startMinute: Int, endHour: Int,
                      endMinute: Int): Boolean {
        val day = 1000 * 60 * 60 * 24L

        val time = System.currentTimeMillis()
        val now = Time()
        now.set(time)

        // start and end keep today's date and the current seconds from now, and only their hour
        // and minute are replaced.
        val start = Time()
        start.set(time)
        start.hour = startHour
        start.minute = startMinute

        val end = Time()
        end.set(time)
        end.hour = endHour
        end.minute = endMinute

        var result = false
        // When start is before end, the window is one same-day span with both ends included.
        if (start.before(end)) {
            if (now.before(start) || now.after(end)) {
                result = false
            } else {
                result = true
            }
        } else {
            // Otherwise the window wraps past midnight: first test yesterday's start through
            // today's end, then restore start and accept any time not before it. For 22:00–06:00,
            // 05:00 passes the first test and 23:00 the second; equal start and end land here and
            // match all day.
            start.set(start.toMillis(true) - day)
            if (now.before(start) || now.after(end)) {
                result = false
            } else {
                result = true
            }
            start.set(start.toMillis(true) + day)

            if (now.before(start)) {
                result = result
            } else {
                result = true
            }
        }
        return result
    }

    //获取当前连接的WiFi的子网掩码
    fun getWifiNetmask(context: Context): String {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val dhcpInfo = wifiManager.dhcpInfo
        return longToIp(dhcpInfo.netmask.toLong())
    }
}
