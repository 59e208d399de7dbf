package com.fenvivio.dronebuddy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.User;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    private static final String[] BEARINGS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /**
     * Always formats with Locale.US, so decimals use a point (the result may be a URL).
     */
    public static String formatString(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * Degrees to one of 16 compass points, e.g. 0 is "N", 100 is "E", 200 is "SSW".
     */
    public static String getWindBearing(double degrees) {
        int index = (int) Math.round((((degrees % 360) + 360) % 360) / 22.5) % 16;
        return BEARINGS[index];
    }

    public static int getUserTimeFormat(Context context) {
        return UserManager.getInstance().getCurrentUser(context).getDefaultTimeFormat();
    }

    /**
     * The hour of an epoch-millisecond time in the zone (the device zone when null), "3:00 PM" or
     * "15:00" as timeFormat says.
     */
    public static String formatTimeWindForecast(long time, int timeFormat, String timezone) {
        String pattern = timeFormat == User.TIME_FORMAT_24H ? "HH:mm" : "h:mm a";
        return formatDate(time, pattern, timezone);
    }

    /**
     * The day of an epoch-millisecond time in the zone, e.g. "Mon, Dec 16".
     */
    public static String formatDateWindForecast(long time, String timezone) {
        return formatDate(time, "EEE, MMM d", timezone);
    }

    private static String formatDate(long time, String pattern, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
        return format.format(new Date(time));
    }

    public static double getMetersFromMiles(double miles) {
        return miles * 1609.344;
    }

    public static void openMapsApp(Context context, LatLng latLng) {
        String geo = formatString("geo:%f,%f?q=%f,%f", latLng.getLatitude(), latLng.getLongitude(), latLng.getLatitude(), latLng.getLongitude());
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
    }

    public static void shareDroneLocation(Context context, String name, String info, LatLng latLng) {
        String text = formatString(context.getString(R.string.share_drone_location_text), name, info == null ? "" : info, latLng.getLatitude(), latLng.getLongitude());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_drone_location_title)));
    }
}
