/*
 * Pairs a start-time string with the cloud and wind readings for that time; both fields can be set
 * freely and may be null.
 */
package com.fenvivio.dronebuddy.models;

public class Interval {
    String startTime;
    CloudValues values;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public CloudValues getValues() {
        return values;
    }

    public void setValues(CloudValues values) {
        this.values = values;
    }
}
