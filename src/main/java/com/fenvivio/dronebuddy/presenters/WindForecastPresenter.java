/*
 * Fetches weather for a location through WeatherKitManager and passes the response to the attached
 * view, hiding progress whatever the outcome.
 */
package com.fenvivio.dronebuddy.presenters;

import android.location.Location;
import android.util.Log;

import com.fenvivio.dronebuddy.contracts.WindForecastContract;
import com.fenvivio.dronebuddy.managers.apis.BaseManager;
import com.fenvivio.dronebuddy.managers.apis.WeatherKitManager;
import com.fenvivio.dronebuddy.managers.apis.responses.WeatherKitResponse;

public class WindForecastPresenter extends BasePresenter<WindForecastContract.WindForecastView>
        implements WindForecastContract.WindForecastPresenter {

    @Override
    public void fetchWeatherData(String tag, WeatherKitManager manager, Location userLocation) {
        // Coordinates come from userLocation, which must be non-null; progress is never shown
        // here, only hidden in the callbacks.
        manager.fetchWeatherData(tag, userLocation.getLatitude(), userLocation.getLongitude(), new BaseManager.CallbackWrapper<>(this.view, new BaseManager.Callback<WeatherKitResponse>() {
            @Override
            public void onSuccess(WeatherKitResponse result) {
                Log.d("com.test", "on success result");
                view.onFetchWeatherData(result);
                view.hideProgress();
            }

            @Override
            public void onError(String errorMessage) {
                // The error message is discarded, so the view gets no sign of failure beyond the
                // hidden progress indicator.
                view.hideProgress();
            }
        }));
    }
}
