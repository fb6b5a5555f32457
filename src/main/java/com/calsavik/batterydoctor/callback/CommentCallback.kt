/*
 * Handles the config response by reading the LifeServices URL and a pipe-separated FirstTipInfo
 * string from "data", storing the URL in AppSettings, and turning a four-part tip into CommentData
 * kept in PreferenceStore.
 */
package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.battery.AppSettings
import com.calsavik.batterydoctor.battery.PreferenceStore
import com.calsavik.batterydoctor.data.CommentData
import com.calsavik.batterydoctor.net.StringResponseObserver
import com.calsavik.batterydoctor.util.getVersionCode
import org.json.JSONException
import org.json.JSONObject

/**
 * portal comment

 */
class CommentCallback : StringResponseObserver() {
    override fun onFailure(code: Int, msg: String) {

    }

    override fun onSuccess(retString: String) {
        try {
            val data = JSONObject(retString).getJSONObject("data")
            val srvUrl = data.getString("LifeServices")
            val commentStr = data.getString("FirstTipInfo")
            // The pipe is escaped because split takes a regex. "a|b|c|d" gives four parts, while
            // "a|b|c" gives three, so only the URL is stored.
            val arr = commentStr.split("\\|".toRegex())
            if (arr.size != 4) {
                AppSettings.lifeServiceUrl = srvUrl
                return
            }
            val comment = CommentData(arr[0], arr[1], arr[2], arr[3])

            if (PreferenceStore.getCommentData() == null) {
                PreferenceStore.saveCommentData(comment)
                AppSettings.lifeServiceUrl = srvUrl
                return
            }
            // A stored comment with needShow true is kept, and the new one is dropped. Otherwise
            // the new comment is saved, and it shows only if the stored version number differs
            // from the app's version code.
            if (!PreferenceStore.getCommentData()!!.needShow) {
                comment.needShow = PreferenceStore.getCommentData()!!.versionNumber != KingApp.instance.getVersionCode()
                PreferenceStore.saveCommentData(comment)
            }
            AppSettings.lifeServiceUrl = srvUrl
        } catch (e: JSONException) {
        }

    }

}
