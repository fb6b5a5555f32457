package com.calsavik.batterydoctor.data

/**
 * Today's entry of the weather answer (results[0].weather_data[0], read by Gson), with the city and
 * PM2.5 of its result. date carries the current temperature, e.g. "周四 05月23日 (实时：25℃)".
 */
class WeatherData(
    var date: String = "",
    var weather: String = "",
    var wind: String = "",
    var temperature: String = "",
    var currentCity: String = "",
    var pm25: Int = 0
)
