package com.fenvivio.dronebuddy.models;

import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * WeatherKit "currentWeather". Metric: wind in km/h, temperature in °C, direction in degrees.
 */
public class CurrentlyWeather implements Serializable {
    private String asOf;
    private String conditionCode;
    private double temperature;
    private double windSpeed;
    private double windGust;
    private double windDirection;

    /**
     * ISO-8601 time of the payload as epoch milliseconds; 0 when absent.
     */
    static long toMillis(String isoTime) {
        return isoTime == null ? 0 : OffsetDateTime.parse(isoTime).toInstant().toEpochMilli();
    }

    public long getTime() {
        return toMillis(asOf);
    }

    public String getConditionCode() {
        return conditionCode;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindGust() {
        return windGust;
    }

    public double getWindDirection() {
        return windDirection;
    }
}
