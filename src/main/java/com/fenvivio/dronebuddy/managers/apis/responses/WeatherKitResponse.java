/*
 * Gson target for a weather response. It reads the JSON keys currentWeather, forecastHourly,
 * forecastDaily and timezone straight into fields of the same names. Renaming any of these fields
 * changes which key is read. The getters expose the data under shorter names.
 */
package com.fenvivio.dronebuddy.managers.apis.responses;

import com.fenvivio.dronebuddy.models.CurrentlyWeather;
import com.fenvivio.dronebuddy.models.DailyData;
import com.fenvivio.dronebuddy.models.HourlyData;

import java.io.Serializable;

public class WeatherKitResponse implements Serializable {

    private CurrentlyWeather currentWeather;

    private HourlyData forecastHourly;
    private DailyData forecastDaily;

    private String timezone;

    public CurrentlyWeather getCurrently() {
        return currentWeather;
    }

    public HourlyData getHourly() {
        return forecastHourly;
    }

    public DailyData getDaily() {
        return  forecastDaily;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
