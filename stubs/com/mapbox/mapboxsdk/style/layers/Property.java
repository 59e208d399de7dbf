// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): layer property constants.
package com.mapbox.mapboxsdk.style.layers;

public final class Property {

    public static final String VISIBLE = "visible";
    public static final String NONE = "none";

    private Property() {
    }
}
