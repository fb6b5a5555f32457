/*
 * Parses the location-based weather response in the same way as the IP variant. The first
 * "results" entry gives the city and pm25, and its first "weather_data" string is mapped by Gson
 * into WeatherData before reaching the listener.
 */
package com.calsavik.batterydoctor.callback

import com.google.gson.JsonSyntaxException
import com.calsavik.batterydoctor.data.WeatherData
import com.calsavik.batterydoctor.net.GsonHolder
import com.calsavik.batterydoctor.net.StringResponseObserver
import org.json.JSONException
import org.json.JSONObject

/**
 * 按位置天气
 *
 */
class WeatherByLocationCallback(private val owner: WeatherLoader) : StringResponseObserver() {
    override fun onFailure(code: Int, msg: String) {
        owner?.listener?.onLoadFailed(code, msg)
    }

    override fun onSuccess(retString: String) {
        try {
            var rootObject: JSONObject? = JSONObject(retString)
            // An empty or missing "results" array throws JSONException, and the listener then
            // receives -404.
            val weatherData = rootObject!!.getJSONArray("results").getJSONObject(0)
            val city = weatherData.getString("currentCity")
            val pm = weatherData.getInt("pm25")
            // getString returns the element as text, even when it is a nested object, so Gson can
            // parse it separately.
            val unParseStr = weatherData.getJSONArray("weather_data").getString(0)
            val data = GsonHolder.INSTANCE.gson?.fromJson(unParseStr, WeatherData::class.java) as WeatherData
            data.currentCity = city
            data.pm25 = pm
            owner?.listener?.onWeatherLoaded(data)
        } catch (ignore: JSONException) {
            ignore.printStackTrace()
            owner?.listener?.onLoadFailed(-404, "json exception")
        } catch (ignore: JsonSyntaxException) {
            // A Gson syntax error is reported with the same -404 code as org.json failures.
            owner?.listener?.onLoadFailed(-404, "json exception")
        }

    }


}
