package com.fenvivio.dronebuddy.utils;

import android.content.Context;

import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.User;

/**
 * WeatherKit values are metric: wind in km/h, temperature in °C.
 */
public class InfoViewUtils {

    /**
     * A WeatherKit condition code as text, e.g. "MostlyClear" gives "Mostly Clear"; null gives "".
     */
    public static String getDescFromConditionCode(String conditionCode) {
        if (conditionCode == null) {
            return "";
        }
        return conditionCode.replaceAll("([a-z])([A-Z])", "$1 $2");
    }

    /**
     * km/h to the user's wind unit (mph, km/h, m/s or knots).
     */
    public static double convertWindToUserDefaults(Context context, double windKmh) {
        switch (UserManager.getInstance().getCurrentUser(context).getDefaultWindSpeed()) {
            case User.WIND_KMH:
                return windKmh;
            case User.WIND_MS:
                return windKmh / 3.6;
            case User.WIND_KNOTS:
                return windKmh / 1.852;
            default:
                return windKmh / 1.609344;
        }
    }

    /**
     * °C to the user's temperature unit (°F for imperial).
     */
    public static double convertTemperatureToUserDefaults(Context context, double celsius) {
        if (UserManager.getInstance().getCurrentUser(context).getDefaultTemperatureUnit() == User.TEMPERATURE_METRIC) {
            return celsius;
        }
        return celsius * 9 / 5 + 32;
    }
}
