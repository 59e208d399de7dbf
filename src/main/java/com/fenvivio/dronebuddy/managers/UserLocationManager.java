/*
 * Streams high-accuracy device locations to java.util.Observable observers through the fused
 * location provider. A caller first runs initLocationRequest, which checks the device location
 * settings. On success, and only with a location permission granted, it starts updates and
 * notifies the OnRequestLocationListener. On a resolvable failure it launches the system settings
 * dialog with request code 2 for the Activity to handle. Each batch delivered to the callback
 * forwards only its first Location to observers, getLastKnownLocation gives a one-shot read, and
 * onDestroy stops updates and drops the shared instance.
 */
package com.fenvivio.dronebuddy.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Observable;

public class UserLocationManager extends Observable {
    /**
     * Used as both the normal and the fastest interval, so fixes arrive at most once every 5000
     * ms.
     */
    private static final long LONGEST_INTERVAL = 5000;
    /**
     * One metre; moves smaller than this produce no update.
     */
    private static final float SMALLEST_DISPLACEMENT = 1;
    /**
     * Request code passed to startResolutionForResult; the Activity's onActivityResult receives it
     * after the settings dialog closes.
     */
    private static final int REQUEST_CHECK_SETTINGS = 2;
    private static UserLocationManager userLocationManager;
    /**
     * Stored as given; initLocationRequest casts it to Activity, so it must be an Activity before
     * that method is called.
     */
    private final Context mContext;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private OnRequestLocationListener onRequestLocationListener;

    private final static String TAG = "UserLocationManager";

    public UserLocationManager(Context context) {
        mContext = context;
        locationRequest = new LocationRequest();
        locationRequest.setInterval(LONGEST_INTERVAL);
        locationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT);
        locationRequest.setFastestInterval(LONGEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
    }

    public static UserLocationManager newInstance(Context context) {
        if (userLocationManager == null) {
            userLocationManager = new UserLocationManager(context);
        }
        return userLocationManager;
    }

    public void initLocationRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Marks location as required for the settings check, which affects how the resolution
        // dialog is presented.
        builder.setAlwaysShow(true);

        SettingsClient client = LocationServices.getSettingsClient(mContext);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Binding the listener to the Activity removes it when the Activity stops, so it does not
        // run against a stopped screen.
        task.addOnSuccessListener((Activity) mContext, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.d(TAG, "on success");
                // With neither permission granted, updates are not requested and the listener is
                // not told; the caller must obtain permission and call again.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The same mLocationCallback object must later go to removeLocationUpdates; a null
                // Looper delivers results on the calling thread's looper.
                mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
                if (onRequestLocationListener != null) {
                    onRequestLocationListener.onLocationUpdatesStarted();
                }
            }
        });

        task.addOnFailureListener((Activity) mContext, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "on failure> " + e.toString());
                // Only resolvable errors, such as location being switched off, lead to a dialog;
                // any other failure is just logged and no updates start.
                if (e instanceof ResolvableApiException) {
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult((Activity) mContext, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Removes location updates from the fused location client.
     */
    public void stopLocationUpdates() {
        if (mFusedLocationClient != null) mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    public void updateCurrentLocation(Location location) {
        if (location != null) {
            // Observable ignores notifyObservers unless setChanged was called first; null
            // locations never reach observers.
            setChanged();
            notifyObservers(location);
        }
    }

    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            // The break forwards only the first location of each batch; later fixes in the same
            // batch are dropped.
            for (Location currentLocation : locationResult.getLocations()) {
                updateCurrentLocation(currentLocation);
                break;
            }
        }
    };

    public void getLastKnownLocation(OnCompleteListener<Location> onCompleteListener) {
        // Without permission it returns without ever calling the listener, so a caller waiting on
        // it receives nothing.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The completed task's result can be null when the provider has no cached fix.
        mFusedLocationClient.getLastLocation().addOnCompleteListener(onCompleteListener);
    }

    public synchronized void onDestroy() {
        stopLocationUpdates();
        // Clearing the static field makes the next newInstance build a fresh client with the new
        // context.
        userLocationManager = null;
    }

    public void setOnRequestLocationListener(OnRequestLocationListener onRequestLocationListener) {
        this.onRequestLocationListener = onRequestLocationListener;
    }

    public interface OnRequestLocationListener {
        void onLocationUpdatesStarted();
    }
}
