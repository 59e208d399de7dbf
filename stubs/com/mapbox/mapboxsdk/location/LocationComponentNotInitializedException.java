// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): thrown when the location
// component is enabled before activateLocationComponent.
package com.mapbox.mapboxsdk.location;

public final class LocationComponentNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LocationComponentNotInitializedException() {
        super("The LocationComponent has to be activated with one of the LocationComponent#activateLocationComponent"
                + " overloads before any other methods are invoked.");
    }
}
