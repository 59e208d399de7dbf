/*
 * Keeps a user's display preferences, saved location and base, onboarding flags and upgrade status
 * in one serializable object. The unit, time-format and map-type preferences are int codes taken
 * from the constants below. Their getters turn a stored 0 into the default, so an unset value
 * still reads as a valid code. Only setUpgraded reaches beyond this object: it mirrors a change to
 * Firestore for the signed-in user, while every other setter just assigns its value.
 */
package com.fenvivio.dronebuddy.models;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class User implements Serializable {

    /**
     * The code groups overlap in value (1 means 12h, imperial, mph or the drone-buddy map), so a
     * code only has meaning next to its own field.
     */
    public static final int TIME_FORMAT_12H = 1;
    public static final int TIME_FORMAT_24H = 2;

    public static final int TEMPERATURE_IMPERIAL = 1;
    public static final int TEMPERATURE_METRIC = 2;

    public static final int WIND_MPH = 1;
    public static final int WIND_KMH = 2;
    public static final int WIND_MS = 3;
    public static final int WIND_KNOTS = 4;

    /**
     * These starting values match the getters' fallbacks, so a fresh object and one holding 0 read
     * the same.
     */
    private int defaultTemperatureUnit = TEMPERATURE_IMPERIAL;
    private int defaultWindSpeed = WIND_MPH;
    private int defaultTimeFormat = TIME_FORMAT_12H;

    public static final int TYPE_DRONE_BUDDY = 1;
    public static final int TYPE_DJI = 2;

    private int defaultMapType = TYPE_DRONE_BUDDY;
    private boolean showMapLegend = true;

    private double lat;
    private double lng;
    /**
     * This starts as an empty string rather than null, so callers get a non-null value until a
     * setter stores something else.
     */
    private String droneBase = "";
    private boolean firstTime = true;
    private boolean needShowUpgrade = true;

    private boolean upgraded = false;

    public int getDefaultTemperatureUnit() {
        // There is no range check: any nonzero value, even one outside the constants, is returned
        // as is, and only 0 falls back to the default.
        return defaultTemperatureUnit == 0 ? TEMPERATURE_IMPERIAL : defaultTemperatureUnit;
    }

    public void setDefaultTemperatureUnit(int defaultTemperatureUnit) {
        this.defaultTemperatureUnit = defaultTemperatureUnit;
    }

    public int getDefaultWindSpeed() {
        return defaultWindSpeed == 0 ? WIND_MPH : defaultWindSpeed;
    }

    public void setDefaultWindSpeed(int defaultWindSpeed) {
        this.defaultWindSpeed = defaultWindSpeed;
    }

    public int getDefaultTimeFormat() {
        return defaultTimeFormat == 0 ? TIME_FORMAT_12H : defaultTimeFormat;
    }

    public void setDefaultTimeFormat(int defaultTimeFormat) {
        this.defaultTimeFormat = defaultTimeFormat;
    }

    public boolean isUpgraded() {
        return upgraded;
    }

    public void setUpgraded(boolean upgraded) {
        // Returning early on an unchanged value avoids a needless Firestore write.
        if (this.upgraded == upgraded) return;
        // The local flag changes first and stays changed even if the remote write below fails.
        this.upgraded = upgraded;
        // When nobody is signed in, the change stays only in this object and is never written
        // remotely.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Map<String, Object> item = new HashMap<>();
            item.put("proUser", upgraded);

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            // Writes proUser into User/<uid> with merge, so the document's other fields are kept;
            // the call returns at once, and the listeners report the outcome later.
            FirebaseFirestore.getInstance()
                    .collection("User")
                    .document(user.getUid())
                    .set(item, SetOptions.merge())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.i("UserManager", "Update User Success");
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Failures are only logged; nothing retries the write or restores the
                            // local flag.
                            Log.e("UserManager", "Update User onFailure" + e.getMessage());
                        }
                    });
        }
    }

    public int getDefaultMapType() {
        return defaultMapType == 0 ? TYPE_DRONE_BUDDY : defaultMapType;
    }

    public void setDefaultMapType(int defaultMapType) {
        this.defaultMapType = defaultMapType;
    }

    public boolean isShowMapLegend() {
        return showMapLegend;
    }

    public void setShowMapLegend(boolean showMapLegend) {
        this.showMapLegend = showMapLegend;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getDroneBase() {
        return droneBase;
    }

    public void setDroneBase(String droneBase) {
        this.droneBase = droneBase;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public boolean isNeedShowUpgrade() {
        return needShowUpgrade;
    }

    public void setNeedShowUpgrade(boolean needShowUpgrade) {
        this.needShowUpgrade = needShowUpgrade;
    }

}
