/*
 * A final holder of two nested interfaces with no members of its own. onLoadFailed pairs a numeric
 * code with its message, and WeatherData is the only success payload.
 */
package weather.mvp.base.contract;

import com.calsavik.batterydoctor.data.WeatherData;

/**
 * Home weather: the presenter loads the weather for the device's IP or for a location, the view
 * hears the start, the result or the failure.
 */
public final class WeatherContract {

    public interface View {

        void onLoadStart();

        void onWeatherLoaded(WeatherData data);

        void onLoadFailed(int code, String msg);
    }

    public interface Presenter {

        void loadByIp(String ip);

        void loadByLocation(String location);
    }
}
