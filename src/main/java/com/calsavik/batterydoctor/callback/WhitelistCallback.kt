/*
 * Parses the whitelist response into AppInfo entries for the loader's listener. It reads the "wl"
 * array of the first object in the top-level JSON array.
 */
package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.ad.AppInfo
import com.calsavik.batterydoctor.net.StringResponseObserver
import org.json.JSONArray
import org.json.JSONException

/**
 * whitelist
 *
 */
class WhitelistCallback(private val owner: WhitelistLoader) : StringResponseObserver() {
    override fun onFailure(code: Int, msg: String) {

    }

    override fun onSuccess(retString: String) {
        try {
            val owners = ArrayList<AppInfo>()
            val info = JSONArray(retString).getJSONObject(0)
            val arr = info.getJSONArray("wl")
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // The keys "n", "i" and "l" become the name, package name and link, in that order.
                val name = o.getString("n")
                val packageName = o.getString("i")
                val link = o.getString("l")
                owners.add(AppInfo(name, packageName, link))
            }
            // The list is delivered only after every entry parses. One bad entry or a failed
            // request sends nothing.
            owner.listener?.showOwnSaleList(owners)
        } catch (e: JSONException) {

        }

    }
}
