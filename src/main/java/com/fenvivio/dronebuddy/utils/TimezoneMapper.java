package com.fenvivio.dronebuddy.utils;

import us.dustinj.timezonemap.TimeZone;
import us.dustinj.timezonemap.TimeZoneMap;

/**
 * IANA time zone at a point, from the timezonemap package. Its map is loaded once, at first use
 * (a few seconds).
 */
public class TimezoneMapper {
    private static TimeZoneMap timeZoneMap;

    /**
     * For example 51.5, -0.12 gives "Europe/London"; null where no zone covers the point.
     */
    public static String latLngToTimezoneString(double lat, double lng) {
        TimeZone timeZone = getTimeZoneMap().getOverlappingTimeZone(lat, lng);
        return timeZone == null ? null : timeZone.getZoneId();
    }

    private static synchronized TimeZoneMap getTimeZoneMap() {
        if (timeZoneMap == null) {
            timeZoneMap = TimeZoneMap.forEverywhere();
        }
        return timeZoneMap;
    }
}
