/*
 * Handles the data-flow response by trimming it and reading its code. A success saves the "data"
 * record to PreferenceStore as Gson JSON, and any other code clears the stored value.
 */
package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.battery.PreferenceStore
import com.calsavik.batterydoctor.data.DataFlowBean
import com.calsavik.batterydoctor.net.GsonHolder
import com.calsavik.batterydoctor.net.StringResponseObserver
import com.calsavik.batterydoctor.util.logInfo
import com.calsavik.batterydoctor.util.trimResponse
import org.json.JSONObject

/**
 * data flow

 */
class DataFlowCallback : StringResponseObserver() {
    override fun onFailure(code: Int, msg: String) {
    }

    override fun onSuccess(retString: String) {
        val data = trimResponse(retString)
        try {
            val root = JSONObject(data)
            val retCode = root.optString("code")
            // If "code" is missing, optString returns "" and parseInt throws
            // NumberFormatException. The catch below logs it and leaves the stored value
            // untouched.
            if (Integer.parseInt(retCode) == 10000) {
                val dataObject = root.optJSONObject("data")
                val record = DataFlowBean.parseJson(dataObject)
                val gson = GsonHolder.INSTANCE.gson
                val jsonStr = gson?.toJson(record)
                // A null Gson or a blank result saves nothing.
                if (null != jsonStr && jsonStr.isNotBlank()) {
                    PreferenceStore.saveDataFlow(jsonStr)
                }
            } else {
                PreferenceStore.saveDataFlow("")
            }
        } catch (e: Exception) {
            logInfo("dataflow", "data flow  exception   " + e)
        }

    }
}
