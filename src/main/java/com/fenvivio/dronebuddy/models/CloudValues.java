/*
 * Holds three optional weather readings for one time; the boxed Double getters return null when a
 * field was never set.
 */
package com.fenvivio.dronebuddy.models;

public class CloudValues {
    Double cloudCeiling;
    Double cloudBase;
    Double windSpeed;

    public Double getCloudCeiling() {
        return cloudCeiling;
    }

    public Double getCloudBase() {
        return cloudBase;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }
}
