// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): a north/east/south/west box.
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {

    private final double latitudeNorth;
    private final double longitudeEast;
    private final double latitudeSouth;
    private final double longitudeWest;

    private LatLngBounds(double north, double east, double south, double west) {
        this.latitudeNorth = north;
        this.longitudeEast = east;
        this.latitudeSouth = south;
        this.longitudeWest = west;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    /**
     * The middle of the box; a box crossing the antimeridian (east < west) is centred across it.
     */
    public LatLng getCenter() {
        double lat = (latitudeNorth + latitudeSouth) / 2;
        if (longitudeEast >= longitudeWest) {
            return new LatLng(lat, (longitudeEast + longitudeWest) / 2);
        }
        double halfSpan = (360 + longitudeEast - longitudeWest) / 2;
        double lng = longitudeWest + halfSpan;
        return new LatLng(lat, lng >= 180 ? longitudeEast - halfSpan : lng);
    }
}
