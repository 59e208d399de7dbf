// Stand-in for Play services location (needs the Play services app, which no machine has): a
// passed settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
