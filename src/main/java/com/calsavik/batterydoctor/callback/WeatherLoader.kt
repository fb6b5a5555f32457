/*
 * Each load method first tells the listener it started. It then sends the request with a new
 * callback bound to this loader, which later calls onWeatherLoaded or onLoadFailed on the same
 * listener.
 */
package com.calsavik.batterydoctor.callback

import com.calsavik.batterydoctor.api2.ApiClient
import weather.mvp.base.contract.WeatherContract

/**
 * 天气
 *
 */
class WeatherLoader(internal val listener: WeatherContract.View? = null): WeatherContract.Presenter {

      override fun loadByIp(ip: String)  {
          listener?.onLoadStart()
          ApiClient().requestWeatherByIp(ip, WeatherByIpCallback(this))
    }

      override fun loadByLocation(location: String) {
          listener?.onLoadStart()
          ApiClient().requestWeather(location, WeatherByLocationCallback(this))
    }



}
