package com.fenvivio.dronebuddy.contracts;

import android.location.Location;

import com.fenvivio.dronebuddy.managers.apis.WeatherKitManager;
import com.fenvivio.dronebuddy.managers.apis.responses.WeatherKitResponse;

public interface WindForecastContract {

    interface WindForecastView extends BaseContract.BaseView {
        void onFetchWeatherData(WeatherKitResponse weatherKitResponse);
    }

    /**
     * Abstraction of WindForecastPresenter.
     */
    interface WindForecastPresenter extends BaseContract.BasePresenter<WindForecastView> {
        /**
         * Fetches weather for the given location using the given tag and manager; the result
         * arrives through onFetchWeatherData.
         */
        void fetchWeatherData(String tag, WeatherKitManager weatherKitManager, Location location);
    }
}
