/*
 * Carries one Kp index reading together with its time tag.
 */
package com.fenvivio.dronebuddy.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KpIndex implements Serializable {
    /**
     * Gson fills these fields from the JSON keys time_tag and kp_index; if kp_index is missing,
     * the int stays at 0.
     */
    @SerializedName("time_tag")
    private String timeTag;

    @SerializedName("kp_index")
    private int kpIndex;

    public String getTimeTag() {
        return timeTag;
    }

    public int getKpIndex() {
        return kpIndex;
    }
}
