// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): told when the map can be used.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
