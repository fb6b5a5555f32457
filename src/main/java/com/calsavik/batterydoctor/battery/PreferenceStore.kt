/*
 * Stores app settings in one private SharedPreferences file, which is opened lazily and reused for
 * every call. Each put writes one key and commits synchronously, and each get swallows read errors
 * and falls back to a zero-like value. A CommentData object is kept as a Gson JSON string under
 * its own key, so getCommentData, saveCommentData and hideComment form a read-modify-write cycle.
 * A plain string key holds the data-flow value.
 */
package com.calsavik.batterydoctor.battery

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.JsonSyntaxException
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.data.CommentData
import com.calsavik.batterydoctor.net.GsonHolder

object PreferenceStore {
    private var preferences: SharedPreferences? = null
    private val prefsName = "BatteryDoctor"
    private val commentDataKey = "commentData"
    private val dataFlowKey = "data_flow_key"

    /**
     * Opened on first use, so KingApp.instance must be ready by then.
     */
    private val sharedPreferences: SharedPreferences
        get() {
            if (preferences == null) {
                preferences = KingApp.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            }
            return preferences!!
        }

    fun putBoolean(key: String, `val`: Boolean) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putBoolean(key, `val`)
        // commit writes to disk before returning, so the value is stored by the time the call
        // ends.
        editor.commit()
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean {
        // If the read throws, for example when the key holds another type, this stays false and
        // the caller's default is not used. The other getters behave the same way with 0, 0L, 0.0f
        // or an empty string.
        var bool = false
        try {
            bool = sharedPreferences.getBoolean(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bool
    }

    fun putInt(key: String, value: Int) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    fun getInt(key: String, default: Int = 0): Int {
        var _int = 0
        try {
            _int = sharedPreferences.getInt(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return _int
    }

    fun putLong(key: String, value: Long) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putLong(key, value)
        editor.commit()
    }

    fun getLong(key: String, default: Long = 0L): Long {
        var str = 0L
        try {
            str = sharedPreferences.getLong(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return str
    }

    fun putString(key: String, value: String) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.commit()
    }

    fun putFloat(key: String, value: Float) {
        val editor = sharedPreferences.edit()
        editor.putFloat(key, value)
        editor.commit()
    }

    fun getFloat(key: String, default: Float = 0.0f): Float {
        var localFloat = 0.0f
        try {
            localFloat = sharedPreferences.getFloat(key, default)
        } catch (localException: Exception) {
            localException.printStackTrace()
        }

        return localFloat
    }

    fun clear() {
        val editor = sharedPreferences.edit()
        // Removes every key in this file, including the comment data and the data-flow value.
        editor.clear()
        editor.commit()
    }

    fun getString(key: String, defaultValue: String = ""): String {
        var str = ""
        try {
            // The !! sits inside the try, so a null here also ends as an empty string.
            str = sharedPreferences.getString(key, defaultValue)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return str
    }

    fun getCommentData(): CommentData? {
        val json = getString(commentDataKey)
        // An empty string, which is the default for a missing key, means nothing was saved.
        if (json.isEmpty()) {
            return null
        }
        var comment: CommentData? = null
        try {
            // Malformed JSON and a null Gson instance both give null.
            comment = GsonHolder.INSTANCE.gson?.fromJson(json, CommentData::class.java)
        } catch (e: JsonSyntaxException) {
            // 数据格式错误时视为没有数据
        }

        return comment
    }

    fun saveCommentData(commentData: CommentData) {
        val json = GsonHolder.INSTANCE.gson!!.toJson(commentData)
        putString(commentDataKey, json)
    }

    fun saveDataFlow(flow: String) {
        putString(dataFlowKey, flow)
    }

    fun hideComment(){
        val comment  = getCommentData()
        // Nothing happens when no comment is stored or when it cannot be parsed.
        if (comment != null){
            comment.needShow = false
            saveCommentData(comment)
        }

    }

    fun getDataFlow(): String {
        return getString(dataFlowKey, "")
    }
}
