// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): the user-location component. It
// keeps its activation options and enabled state and draws no location puck.
package com.mapbox.mapboxsdk.location;

public final class LocationComponent {

    private LocationComponentActivationOptions options;
    private boolean enabled;

    public LocationComponent() {
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        this.options = options;
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        if (options == null) {
            throw new LocationComponentNotInitializedException();
        }
        enabled = isEnabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }
}
