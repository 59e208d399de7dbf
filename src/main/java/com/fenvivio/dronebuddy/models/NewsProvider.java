/*
 * Names one news source; through its SerializedName annotation, the JSON key _type is read into
 * the type field.
 */
package com.fenvivio.dronebuddy.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewsProvider implements Serializable {
    @SerializedName("_type")
    private String type;

    private String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
