package com.fenvivio.dronebuddy.contracts;

import android.location.Location;

import com.fenvivio.dronebuddy.managers.apis.WeatherKitManager;
import com.fenvivio.dronebuddy.managers.apis.responses.WeatherKitResponse;

public interface WindForecastContract {

    interface WindForecastView extends BaseContract.BaseView {
        void onFetchDarkSkyData(WeatherKitResponse weatherKitResponse);
    }

    /**
     * Abstraction of WindForecastPresenter.
     */
    interface WindForecastPresenter extends BaseContract.BasePresenter<WindForecastView> {
        /**
         * Fetches weather for the given location using the given key and manager; the result
         * arrives through onFetchDarkSkyData.
         */
        void fetchDarkSyData(String apiKey, WeatherKitManager darkSkyManager, Location location);
    }
}
