// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): Web-Mercator projection of
// 512-px tiles (scaled by screen density, as the SDK renders) around the camera, using the MapView's size
// (1080x1920 until it is laid out).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/**
 * Every conversion reads the camera and the view's size at the moment of the call, so results
 * follow camera moves with nothing cached. The camera holds only a target and a zoom, so no
 * bearing or tilt is applied, whereas the SDK's projection accounts for both.
 */
public class Projection {

    private static final double MAX_LATITUDE = 85.051128779806;
    private static final double EARTH_RADIUS_M = 6378137;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    private int width() {
        return mapView.getWidth() > 0 ? mapView.getWidth() : 1080;
    }

    private int height() {
        return mapView.getHeight() > 0 ? mapView.getHeight() : 1920;
    }

    private double worldSize() {
        return 512 * Math.pow(2, mapboxMap.getCameraPosition().zoom) * density();
    }

    private static double mercatorX(double longitude) {
        return (180 + longitude) / 360;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        return (180 - Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)))) / 360;
    }

    private static double wrap(double longitude) {
        return ((longitude + 180) % 360 + 360) % 360 - 180;
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize();
        double dx = (mercatorX(location.getLongitude()) - mercatorX(camera.target.getLongitude())) * size;
        double dy = (mercatorY(location.getLatitude()) - mercatorY(camera.target.getLatitude())) * size;
        return new PointF((float) (width() / 2.0 + dx), (float) (height() / 2.0 + dy));
    }

    public LatLng fromScreenLocation(PointF point) {
        double[] latLng = unproject(point.x, point.y);
        return new LatLng(latLng[0], wrap(latLng[1]));
    }

    /**
     * Latitude and unwrapped longitude at the screen point.
     */
    private double[] unproject(double screenX, double screenY) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize();
        double x = mercatorX(camera.target.getLongitude()) + (screenX - width() / 2.0) / size;
        double y = mercatorY(camera.target.getLatitude()) + (screenY - height() / 2.0) / size;
        return new double[]{Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(180 - y * 360)))) - 90, x * 360 - 180};
    }

    public VisibleRegion getVisibleRegion() {
        double[] farLeft = unproject(0, 0);
        double[] nearRight = unproject(width(), height());
        double west = farLeft[1];
        double east = nearRight[1];
        if (east - west >= 360) {
            west = -180;
            east = 180;
        } else {
            west = wrap(west);
            east = wrap(east);
        }
        return new VisibleRegion(new LatLng(farLeft[0], west), new LatLng(farLeft[0], east),
                new LatLng(nearRight[0], west), new LatLng(nearRight[0], east),
                LatLngBounds.from(farLeft[0], east, nearRight[0], west));
    }

    /**
     * Ground meters covered by one screen pixel at the latitude, for the current zoom.
     */
    public double getMetersPerPixelAtLatitude(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        return Math.cos(Math.toRadians(lat)) * 2 * Math.PI * EARTH_RADIUS_M / worldSize();
    }
}
