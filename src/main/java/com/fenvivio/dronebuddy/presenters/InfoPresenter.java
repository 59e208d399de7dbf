/*
 * Requests weather and Kp index data through the given managers and forwards the results to the
 * attached view. Each request receives the caller's tag, the same tag that stop can later use to
 * cancel it.
 */
package com.fenvivio.dronebuddy.presenters;

import android.location.Location;
import android.util.Log;

import com.fenvivio.dronebuddy.contracts.InfoContract;
import com.fenvivio.dronebuddy.managers.apis.BaseManager;
import com.fenvivio.dronebuddy.managers.apis.KpIndexManager;
import com.fenvivio.dronebuddy.managers.apis.WeatherKitManager;
import com.fenvivio.dronebuddy.managers.apis.responses.WeatherKitResponse;
import com.fenvivio.dronebuddy.models.KpIndex;

public class InfoPresenter extends BasePresenter<InfoContract.InfoView>
        implements InfoContract.InfoPresenter {

    @Override
    public void fetchWeatherData(String tag, WeatherKitManager manager, Location userLocation) {
        // Latitude and longitude are read from userLocation, so it must be non-null; this method
        // never calls showProgress and leaves that to the caller.
        manager.fetchWeatherData(tag, userLocation.getLatitude(), userLocation.getLongitude(), new BaseManager.CallbackWrapper<>(this.view, new BaseManager.Callback<WeatherKitResponse>() {
            @Override
            public void onSuccess(WeatherKitResponse result) {
                Log.d("com.test", "on success result");
                view.onFetchWeatherData(result);
                view.hideProgress();
            }

            @Override
            public void onError(String errorMessage) {
                // The error message is dropped, and the view only has its progress indicator
                // hidden.
                view.hideProgress();
            }
        }));
    }

    @Override
    public void fetchKpIndex(String tag, KpIndexManager manager) {
        manager.fetchKpIndex(tag, new BaseManager.CallbackWrapper<>(this.view, new BaseManager.Callback<KpIndex>() {
            @Override
            public void onSuccess(KpIndex result) {
                view.onFetchKpIndex(result);
            }

            // Errors are ignored here, and no progress indicator is shown or hidden for this
            // request.
            @Override
            public void onError(String errorMessage) {
            }
        }));
    }
}
