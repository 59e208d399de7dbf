// Stand-in for the Google Places SDK (a web service that can't be had here): predictions are the
// platform Geocoder's matches for the query, and a prediction's place id is its "latitude,longitude".
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlacesClient {
    private static final int MAX_PREDICTIONS = 5;
    private final Geocoder geocoder;

    public PlacesClient(Context context) {
        geocoder = new Geocoder(context);
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        geocoder.getFromLocationName(request.getQuery(), MAX_PREDICTIONS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Address address : addresses) {
                    predictions.add(new AutocompletePrediction(address));
                }
                source.setResult(new FindAutocompletePredictionsResponse(predictions));
            }

            @Override
            public void onError(String errorMessage) {
                source.setException(new IOException(errorMessage));
            }
        });
        return source.getTask();
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        // Place ids here are the "latitude,longitude" strings that AutocompletePrediction builds,
        // and the requested fields are ignored; an id in any other form throws here instead of
        // failing the task, as the SDK would.
        String[] parts = request.getPlaceId().split(",");
        LatLng latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        return Tasks.forResult(new FetchPlaceResponse(new Place(latLng)));
    }
}
