/*
 * Holds one forecast reply: the queried coordinates, timezone and offset, plus the current, hourly
 * and daily weather blocks, all read-only through getters. It has no setters or constructor, so
 * the fields are filled from outside, and it is Serializable so the whole reply can be serialized
 * as one object.
 */
package com.fenvivio.dronebuddy.managers.apis.responses;

import com.fenvivio.dronebuddy.models.CurrentlyWeather;
import com.fenvivio.dronebuddy.models.DailyData;
import com.fenvivio.dronebuddy.models.HourlyData;

import java.io.Serializable;

public class DarkSkyResponse implements Serializable {

    private double latitude;
    private double longitude;
    private String timezone;
    /**
     * Object fields stay null unless the reply supplies them, so callers should check before
     * reading nested data.
     */
    private CurrentlyWeather currently;
    private HourlyData hourly;
    private DailyData daily;
    private double offset;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public CurrentlyWeather getCurrently() {
        return currently;
    }

    public HourlyData getHourly() {
        return hourly;
    }

    public DailyData getDaily() {
        return daily;
    }

    public double getOffset() {
        return offset;
    }
}
