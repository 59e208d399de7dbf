// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): the map's gesture switch; the
// stand-in has no pan or zoom gestures, and taps reach the click listeners either way, as in the SDK.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
