/*
 * Base for screens that need the device's location. fetchCurrentLocation first checks location
 * permission and either requests it or, once the user has chosen not to be asked again, shows a
 * dialog leading to app settings. With permission, it starts a UserLocationManager that this
 * fragment observes, plus a 10-second time-out timer. The first non-null location in update
 * cancels the timer, stops the manager and hands the location once to the pending listener. If the
 * timer fires with no new location, the manager is stopped, progress is hidden, a message is shown
 * and onFetchLocationError runs on the UI thread. onStop detaches the observer, stops the manager
 * and cancels the timer.
 */
package com.fenvivio.dronebuddy.views.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.contracts.InfoContract;
import com.fenvivio.dronebuddy.managers.UserLocationManager;
import com.fenvivio.dronebuddy.models.MessageEvent;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public abstract class CurrentLocationFragment extends BaseFragment<InfoContract.InfoPresenter> implements Observer {

    private static final String TAG = "CurrentLocationFragment";
    /**
     * In milliseconds: 10 * 1000 = 10 seconds.
     */
    private static final long LOCATION_REQUEST_TIME_OUT = 10 * 1000;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this fragment's own request.
     */
    private static final int LOCATION_REQUEST_PERMISSION = 21212;


    /**
     * One-shot listener, cleared by onCurrentLocationFetched after its first delivery.
     */
    private OnFetchLocationListener onFetchLocationListener;

    /**
     * Last fetched location. The time-out compares it by reference with the value captured when a
     * fetch starts.
     */
    protected Location currentUserLocation;
    protected Timer locationTimeoutTimer;
    private UserLocationManager userLocationManager;
    private AlertDialog mPermissionRequiredAlertDialog;
    /**
     * Set only after both permissions are denied and no rationale is to be shown. After that,
     * fetches show the settings dialog instead of asking again.
     */
    private boolean neverAskAgainIsChecked;

    protected abstract void onFetchLocationError();

    /**
     * The listener is stored before the fetch starts. Any listener still pending from an earlier
     * fetch is replaced.
     */
    protected void fetchCurrentLocation(OnFetchLocationListener onFetchLocationListener) {

        this.onFetchLocationListener = onFetchLocationListener;
        fetchCurrentLocation();
    }

    protected void fetchCurrentLocation() {
        fetchCurrentLocation(true);
    }

    /**
     * onRequestPermissionsResult passes false, because the first call already showed progress
     * before asking for permission.
     */
    protected void fetchCurrentLocation(boolean showLoading) {
        if (showLoading) {
            showProgress(getString(R.string.loading));
        }

        // The fetch is blocked only when both fine and coarse are missing, so coarse alone is
        // enough.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (neverAskAgainIsChecked) {
                showPermissionRequiredDialog();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_PERMISSION);
            }
            // Nothing is started here. The flow resumes in onRequestPermissionsResult, or through
            // the settings dialog.
            return;
        }

        userLocationManager = UserLocationManager.newInstance(getActivity());
        userLocationManager.addObserver(this);
        userLocationManager.setOnRequestLocationListener(new UserLocationManager.OnRequestLocationListener() {
            @Override
            public void onLocationUpdatesStarted() {

            }
        });

        // The timer is started only after the request is issued, so the 10 seconds count from the
        // request.
        userLocationManager.initLocationRequest();
        startFetchingLocationTimeOut();
    }

    private void startFetchingLocationTimeOut() {
        // TimerTask runs on the timer's own thread, which is why onFetchLocationError is posted to
        // the UI thread below. A pending time-out of an earlier fetch is cancelled first.
        stopLocationTimeOutTimer();
        // The reference is captured when the timer is scheduled. Any location stored by update
        // afterwards is a different object and fails the equality check below.
        final Location locationBeforeFetch = currentUserLocation;
        locationTimeoutTimer = new Timer();
        locationTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //check if a location is fetched since this fetch started or not
                if (currentUserLocation == locationBeforeFetch) {
                    userLocationManager.onDestroy();

                    hideProgress();
                    // getString needs an attached context. The timer thread can fire after the
                    // fragment is detached.
                    if (getContext() != null)
                        showMessage(getString(R.string.cant_fetch_current_location));
                    //if activity is not destroyed
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFetchLocationError();
                            }
                        });
                    }
                }
            }
        }, LOCATION_REQUEST_TIME_OUT);
    }


    /**
     * Null data is ignored and the time-out keeps running. synchronized pairs with
     * onCurrentLocationFetched so that delivery and clearing of the listener happen together.
     */
    @Override
    public synchronized void update(Observable observable, Object data) {
        if (observable instanceof UserLocationManager) {
            if (data != null) {

                stopLocationTimeOutTimer();

                currentUserLocation = (Location) data;
                Log.d(TAG, "observer current location is changed> " +
                        currentUserLocation.getLatitude() + " " + currentUserLocation.getLongitude());
                //after get user location, disconnect updating
                userLocationManager.onDestroy();

                onCurrentLocationFetched();
            }
        }
    }

    /**
     * Overridable hook, called after each fetched location with currentUserLocation already set.
     */
    protected synchronized void onCurrentLocationFetched() {

        // notify the pending listener once, then clear it
        if (onFetchLocationListener != null) {
            onFetchLocationListener.onFetchLocationListener(currentUserLocation);
            onFetchLocationListener = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Two permissions were requested, so at least two results are required. An empty array, as
        // for an interrupted request, matches neither branch.
        if (requestCode == LOCATION_REQUEST_PERMISSION && grantResults.length > 1) {
            // Either grant is enough, as in fetchCurrentLocation, so approximate location alone
            // fetches too.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "permission is granted");
                EventBus.getDefault().post(MessageEvent.type(MessageEvent.Type.LocationPermissionGranted));
                fetchCurrentLocation(false);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                // A false rationale right after a denial means the user chose not to be asked
                // again.
                neverAskAgainIsChecked = !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                hideProgress();
                onFetchLocationError();
            }
        }
    }

    private void showPermissionRequiredDialog() {

        // Not cancelable, so the dialog is closed only by its button or by onStop.
        mPermissionRequiredAlertDialog = new AlertDialog.Builder(getContext()).create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_permission_required, null);

        //continue button
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActionInstance().dismissDialog(mPermissionRequiredAlertDialog);

                // Go to app permission settings
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI opens this app's own details screen, where location permission
                // can be switched on.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                i.setData(uri);
                startActivity(i);
            }
        });

        mPermissionRequiredAlertDialog.setView(dialogView);
        mPermissionRequiredAlertDialog.setCancelable(false);
        mPermissionRequiredAlertDialog.show();
    }

    @Override
    public String getNetworkTag() {
        return TAG;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs whether or not the dialog was ever created, so the callback can receive null here.
        getActionInstance().dismissDialog(mPermissionRequiredAlertDialog);
        if (userLocationManager != null) {
            userLocationManager.deleteObserver(this);
            userLocationManager.onDestroy();
        }

        stopLocationTimeOutTimer();
    }

    /**
     * Can be called repeatedly. The field is always null afterwards, so the next check sees no
     * timer.
     */
    private void stopLocationTimeOutTimer() {
        if (locationTimeoutTimer != null) {
            try {
                locationTimeoutTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        locationTimeoutTimer = null;
    }

    public interface OnFetchLocationListener {

        void onFetchLocationListener(Location location);
    }

    /**
     * An empty string, not null, so BaseFragment still inflates a toolbar with blank text.
     */
    @Override
    public String getToolBarTitle() {
        return "";
    }
}
