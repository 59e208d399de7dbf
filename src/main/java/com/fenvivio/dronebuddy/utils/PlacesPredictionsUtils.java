/*
 * A PlacesClient is set up in the constructor with the key from resources, and both lookups report
 * to the listener given there. search sends the typed text as an autocomplete request and passes
 * the predictions to onFetchPlaces. fetchPlaceDetails takes one of those predictions, asks only
 * for its coordinates, and passes them to onFetchPlaceLocation as an android Location. Both calls
 * return at once and answer later; a failed request reaches no listener.
 */
package com.fenvivio.dronebuddy.utils;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.fenvivio.dronebuddy.R;

import java.util.Collections;
import java.util.List;

/**
 * Place predictions for a typed query, and the location of a chosen prediction, from Google Places.
 */
public class PlacesPredictionsUtils {

    private final OnFetchingPlacesListener onFetchingPlacesListener;
    private final PlacesClient placesClient;

    public PlacesPredictionsUtils(Context context, OnFetchingPlacesListener onFetchingPlacesListener) {
        this.onFetchingPlacesListener = onFetchingPlacesListener;
        // Places.initialize receives the application context, so the SDK does not hold the calling
        // screen.
        Places.initialize(context.getApplicationContext(), context.getString(R.string.places_api_key));
        placesClient = Places.createClient(context);
    }

    public void search(String query) {
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(query)
                .build();
        placesClient.findAutocompletePredictions(request).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
            @Override
            public void onSuccess(FindAutocompletePredictionsResponse response) {
                // Only success is handled. On a failed request the listener is never called, so a
                // caller waiting for predictions gets nothing.
                onFetchingPlacesListener.onFetchPlaces(response.getAutocompletePredictions());
            }
        });
    }

    public void fetchPlaceDetails(AutocompletePrediction prediction) {
        // Only LAT_LNG is requested, so the returned Place holds the coordinates and no other
        // details.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(prediction.getPlaceId(), Collections.singletonList(Place.Field.LAT_LNG));
        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse response) {
                LatLng latLng = response.getPlace().getLatLng();
                // "places" is only the provider label. The Location gets latitude and longitude
                // but no time or accuracy.
                Location location = new Location("places");
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
                onFetchingPlacesListener.onFetchPlaceLocation(location);
            }
        });
    }

    /**
     * With addOnSuccessListener and no executor, both callbacks run on the main thread.
     */
    public interface OnFetchingPlacesListener {
        void onFetchPlaces(List<AutocompletePrediction> predictions);

        void onFetchPlaceLocation(Location location);
    }
}
