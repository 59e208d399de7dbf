/*
 * Holds one hour of a forecast payload. getTime parses forecastStart to epoch milliseconds on
 * every call through CurrentlyWeather.toMillis, giving 0 when it is null, and getWindBearing
 * returns windDirection unchanged.
 */
package com.fenvivio.dronebuddy.models;

import java.io.Serializable;

/**
 * One entry of WeatherKit "forecastHourly.hours". Wind in km/h, direction in degrees.
 */
public class HourlyWeather implements Serializable {
    private String forecastStart;
    private String conditionCode;
    private double windSpeed;
    private double windDirection;

    public long getTime() {
        return CurrentlyWeather.toMillis(forecastStart);
    }

    public String getConditionCode() {
        return conditionCode;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windDirection;
    }
}
