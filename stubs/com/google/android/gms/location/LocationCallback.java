// Stand-in for Play services location (needs the Play services app, which no machine has):
// receives location updates.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
