/*
 * Pairs a view and a presenter interface: the presenter fetches weather data for a Location
 * through a WeatherKitManager, and a Kp index for a date string through a KpIndexManager; the view
 * declares one callback for each result type.
 */
package com.fenvivio.dronebuddy.contracts;

import android.location.Location;

import com.fenvivio.dronebuddy.managers.apis.KpIndexManager;
import com.fenvivio.dronebuddy.managers.apis.WeatherKitManager;
import com.fenvivio.dronebuddy.managers.apis.responses.WeatherKitResponse;
import com.fenvivio.dronebuddy.models.KpIndex;

public interface InfoContract {

    interface InfoView extends BaseContract.BaseView {
        void onFetchWeatherData(WeatherKitResponse weatherKitResponse);

        void onFetchKpIndex(KpIndex kpIndex);
    }

    interface InfoPresenter extends BaseContract.BasePresenter<InfoView> {
        void fetchWeatherData(String tag, WeatherKitManager weatherKitManager, Location location);

        void fetchKpIndex(String date, KpIndexManager kpIndexManager);
    }
}
