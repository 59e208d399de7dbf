/*
 * Holds one day of a forecast payload. Each time getter parses its ISO string through
 * CurrentlyWeather.toMillis on every call, giving 0 for a null string. The wind getters read the
 * nested day part.
 */
package com.fenvivio.dronebuddy.models;

import java.io.Serializable;

/**
 * One entry of WeatherKit "forecastDaily.days". The wind is the daytime part's (km/h, degrees).
 */
public class DailyWeather implements Serializable {
    private String forecastStart;
    private String conditionCode;
    private String sunrise;
    private String sunset;
    private DayPartForecast daytimeForecast;

    public long getTime() {
        return CurrentlyWeather.toMillis(forecastStart);
    }

    public String getConditionCode() {
        return conditionCode;
    }

    public long getSunriseTime() {
        return CurrentlyWeather.toMillis(sunrise);
    }

    public long getSunsetTime() {
        return CurrentlyWeather.toMillis(sunset);
    }

    public double getWindSpeed() {
        // A day without a daytime part reads as 0 km/h from bearing 0 rather than throwing.
        return daytimeForecast == null ? 0 : daytimeForecast.windSpeed;
    }

    public double getWindBearing() {
        return daytimeForecast == null ? 0 : daytimeForecast.windDirection;
    }

    static class DayPartForecast implements Serializable {
        private double windSpeed;
        private double windDirection;
    }
}
