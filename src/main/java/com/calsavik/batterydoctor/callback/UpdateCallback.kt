/*
 * Parses the app-update response from its "head" and "body" objects. It tells the loader's
 * listener that the app is current, or passes on the new version's name, download URL and log.
 */
package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.net.StringResponseObserver
import org.json.JSONException
import org.json.JSONObject

/**
 * 检查更新
 *
 */
class UpdateCallback(private val owner: UpdateLoader) : StringResponseObserver() {
    override fun onFailure(code: Int, msg: String) {
        owner?.listener?.onCheckFailed(code, msg)
    }

    override fun onSuccess(retString: String) {
        //parse json result

        try {
            val root = JSONObject(retString)
            val body = root.getJSONObject("body")
            val head = root.getJSONObject("head")
            val verNet = body.getInt("status")
            val verName = body.getString("version_name")
            val verDownload = body.getString("download_url")
            val verLog = body.getString("dialog_remark")
            // These values are not kept, but getString throws if any of these keys is missing. A
            // missing key ends in currentIsNew through the catch.
            body.getString("dialog_title")
            body.getString("first_btn")
            body.getString("second_btn")
            val needForceUpdate = verNet == 3
            val retCode = head.getInt("code")
            // A head code of 0x2710 (10000) sends currentIsNew. Any other code sends the body
            // fields, with needForceUpdate true only when status is 3.
            if (retCode == 0x2710) {
                owner?.listener?.currentIsNew()
            } else {
                owner?.listener?.onCheckResult(needForceUpdate, verName, verDownload, verLog)
            }

        } catch (e: JSONException) {
            //parse json error
            owner?.listener?.currentIsNew()
        }

    }
}
