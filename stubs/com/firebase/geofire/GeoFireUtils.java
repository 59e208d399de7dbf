// Stand-in for GeoFire for Android's helpers (not served): geohash encoding, the geohash ranges
// that cover a circle, and great-circle distance.
package com.firebase.geofire;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class GeoFireUtils {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    // Ten characters of five bits each.
    private static final int MAX_BITS = 50;
    private static final double EARTH_RADIUS = 6371008.8;
    private static final double METERS_PER_DEGREE = EARTH_RADIUS * Math.PI / 180;

    private GeoFireUtils() {
    }

    public static String getGeoHashForLocation(GeoLocation location) {
        return toHash(cell(location.latitude, location.longitude, MAX_BITS), MAX_BITS);
    }

    /**
     * Ranges of geohashes whose cells together cover the circle. The cells are chosen at least as
     * tall and wide as the radius, so the centre and the eight points of the circle's bounding box
     * fall in every cell the circle touches; neighbouring cells are joined into one range.
     */
    public static List<GeoQueryBounds> getGeoHashQueryBounds(GeoLocation center, double radiusInM) {
        double latDelta = radiusInM / METERS_PER_DEGREE;
        double farLat = Math.min(90, Math.abs(center.latitude) + latDelta);
        double lngDelta = Math.min(360, radiusInM / (METERS_PER_DEGREE * Math.cos(Math.toRadians(farLat))));
        int latBits = (int) Math.min(MAX_BITS, Math.floor(Math.log(180 / latDelta) / Math.log(2)));
        int lngBits = (int) Math.min(MAX_BITS, Math.floor(Math.log(360 / lngDelta) / Math.log(2)));
        // Bits alternate longitude first, so b bits hold ceil(b / 2) longitude bits.
        int bits = Math.max(0, Math.min(MAX_BITS, Math.min(2 * lngBits, 2 * latBits + 1)));

        TreeSet<Long> cells = new TreeSet<>();
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                double lat = Math.max(-90, Math.min(90, center.latitude + i * latDelta));
                double lng = center.longitude + j * lngDelta;
                lng = ((lng + 180) % 360 + 360) % 360 - 180;
                cells.add(cell(lat, lng, bits));
            }
        }

        List<GeoQueryBounds> bounds = new ArrayList<>();
        Long first = null;
        long last = 0;
        for (long value : cells) {
            if (first != null && value == last + 1) {
                last = value;
                continue;
            }
            if (first != null) {
                bounds.add(range(first, last, bits));
            }
            first = value;
            last = value;
        }
        bounds.add(range(first, last, bits));
        return bounds;
    }

    public static double getDistanceBetween(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * The first bits of the location's geohash, halving longitude and latitude in turn.
     */
    private static long cell(double latitude, double longitude, int bits) {
        double latMin = -90, latMax = 90, lngMin = -180, lngMax = 180;
        long value = 0;
        for (int i = 0; i < bits; i++) {
            value <<= 1;
            if (i % 2 == 0) {
                double mid = (lngMin + lngMax) / 2;
                if (longitude >= mid) {
                    value |= 1;
                    lngMin = mid;
                } else {
                    lngMax = mid;
                }
            } else {
                double mid = (latMin + latMax) / 2;
                if (latitude >= mid) {
                    value |= 1;
                    latMin = mid;
                } else {
                    latMax = mid;
                }
            }
        }
        return value;
    }

    /**
     * From the first cell's hash to the hash just past the last cell ("~" sorts after every hash).
     */
    private static GeoQueryBounds range(long first, long last, int bits) {
        String end = last + 1 == 1L << bits ? "~" : toHash(last + 1, bits);
        return new GeoQueryBounds(toHash(first, bits), end);
    }

    /**
     * Base32 text of the bits, padded with zero bits to whole characters.
     */
    private static String toHash(long value, int bits) {
        int chars = (bits + 4) / 5;
        long padded = value << (chars * 5 - bits);
        char[] out = new char[chars];
        for (int i = chars - 1; i >= 0; i--) {
            out[i] = BASE32.charAt((int) (padded & 31));
            padded >>= 5;
        }
        return new String(out);
    }
}
