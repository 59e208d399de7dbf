// Stand-in for GeoFire for Android's helpers (not served): one range of geohashes, for
// orderBy(geohash).startAt(startHash).endAt(endHash).
package com.firebase.geofire;

public final class GeoQueryBounds {
    public final String startHash;
    public final String endHash;

    public GeoQueryBounds(String startHash, String endHash) {
        this.startHash = startHash;
        this.endHash = endHash;
    }
}
