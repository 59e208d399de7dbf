// Stand-in for LatLng of the Play services maps SDK (not used here otherwise): a latitude and
// longitude in degrees, as Places gives them.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
