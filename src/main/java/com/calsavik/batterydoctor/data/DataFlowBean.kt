/*
 * Carries a promotion dialog's texts, its target link and its showing counts. parseJson is the
 * only factory here besides the constructor, and it builds a bean from a JSONObject.
 */
package com.calsavik.batterydoctor.data

import org.json.JSONObject

/**
 * The data-flow promotion from the push service: a dialog (title, content, cancel and confirm
 * texts) shown at most count times, curCount counting the showings; confirm opens url.
 */
class DataFlowBean(
    var count: Int = 0,
    var curCount: Int = 0,
    var url: String = "",
    var title: String = "",
    var content: String = "",
    var cancel: String = "",
    var confirm: String = ""
) {
    companion object {
        /**
         * Reads the answer's data object, or the stored bean (Gson writes the same keys); keys that
         * are absent keep the defaults. A null object gives null.
         */
        fun parseJson(json: JSONObject?): DataFlowBean? {
            if (json == null) return null
            // The arguments are positional and five of them are strings, so reordering the
            // constructor's parameters would silently swap fields. optInt also gives 0 for a value
            // that is not a number.
            return DataFlowBean(
                json.optInt("count"), json.optInt("curCount"), json.optString("url"), json.optString("title"),
                json.optString("content"), json.optString("cancel"), json.optString("confirm")
            )
        }
    }
}
