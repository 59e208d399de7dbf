/*
 * Wraps a list of hourly weather entries, and getData returns the stored list itself rather than a
 * copy.
 */
package com.fenvivio.dronebuddy.models;

import java.io.Serializable;
import java.util.ArrayList;

public class HourlyData implements Serializable {
    private ArrayList<HourlyWeather> hours;

    public ArrayList<HourlyWeather> getData() {
        return hours;
    }
}
