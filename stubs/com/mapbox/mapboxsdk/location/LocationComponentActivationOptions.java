// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): what the location component is
// activated with.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {

    private LocationComponentActivationOptions() {
    }

    public static Builder builder(Context context, Style fullyLoadedMapStyle) {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions();
        }
    }
}
