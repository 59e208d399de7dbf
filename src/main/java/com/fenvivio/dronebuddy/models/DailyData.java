/*
 * Wraps a list of daily weather entries, and getData returns the stored list itself rather than a
 * copy.
 */
package com.fenvivio.dronebuddy.models;

import java.io.Serializable;
import java.util.ArrayList;

public class DailyData implements Serializable {
    private ArrayList<DailyWeather> days;

    public ArrayList<DailyWeather> getData() {
        return days;
    }
}
