// Stand-in for the Mapbox markerview plugin for Maps SDK 9.x (not loadable here): adds marker views as children
// of the MapView and moves them with the camera and the view's layout.
package com.mapbox.mapboxsdk.plugins.markerview;

import android.view.View;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Each added marker becomes a child of the MapView and is positioned at once, then again on each
 * camera move or layout change. Adding a marker already present, removing one that is absent, or
 * either call after the MapView is destroyed does nothing.
 */
public class MarkerViewManager {

    private final MapView mapView;
    private final MapboxMap mapboxMap;
    private final List<MarkerView> markers = new ArrayList<>();
    private final MapboxMap.OnCameraMoveListener cameraMoveListener = new MapboxMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
            updateMarkers();
        }
    };
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateMarkers();
        }
    };

    public MarkerViewManager(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        mapboxMap.addOnCameraMoveListener(cameraMoveListener);
        mapView.addOnLayoutChangeListener(layoutChangeListener);
    }

    public void addMarker(MarkerView markerView) {
        if (mapView.isDestroyed() || markers.contains(markerView)) {
            return;
        }
        markerView.setProjection(mapboxMap.getProjection());
        mapView.addView(markerView.getView());
        markers.add(markerView);
        markerView.update();
    }

    public void removeMarker(MarkerView markerView) {
        if (mapView.isDestroyed() || !markers.contains(markerView)) {
            return;
        }
        mapView.removeView(markerView.getView());
        markers.remove(markerView);
    }

    /**
     * Removes the marker views and stops following the camera and the view's layout.
     */
    public void onDestroy() {
        for (MarkerView marker : markers) {
            mapView.removeView(marker.getView());
        }
        markers.clear();
        mapboxMap.removeOnCameraMoveListener(cameraMoveListener);
        mapView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    private void updateMarkers() {
        for (MarkerView marker : markers) {
            marker.update();
        }
    }
}
