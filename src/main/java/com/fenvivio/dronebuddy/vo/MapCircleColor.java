/*
 * Maps each map point category to an Android color resource id used for that category's circle.
 * The ids sit in public static fields that any code may reassign, and getCircleColor reads them at
 * call time, so a reassignment changes every later lookup.
 */
package com.fenvivio.dronebuddy.vo;

import com.fenvivio.dronebuddy.R;

public class MapCircleColor {
    // circles color
    public static int largeColor = R.color.large_airport;
    public static int mediumColor = R.color.medium_airport;
    public static int smallColor = R.color.small_airport;
    public static int heliColor = R.color.heli_airport;
    public static int seaColor = R.color.sea_plane_airport;
    public static int balloonColor = R.color.balloon_port;
    public static int amaColor = R.color.ama_flight_sites;
    public static int nationalparkColor = R.color.us_national_park;
    /**
     * Flight restriction circles reuse the app's accent color instead of a dedicated color
     * resource.
     */
    public static int tfrColor = R.color.colorAccent;
    public static int editorSelectedColor = R.color.editor_selected_sites;



    /**
     * Returns an R.color resource id, not a packed color value, so it must be resolved through
     * resources before drawing. A null type throws NullPointerException from the switch.
     */
    public static int getCircleColor(MapPointsType type) {
        int color;
        switch (type) {
            case large_airport:
                color = largeColor;
                break;
            case medium_airport:
                color = mediumColor;
                break;
            case small_airport:
                color = smallColor;
                break;
            case heliport:
                color = heliColor;
                break;
            case seaplane_base:
                color = seaColor;
                break;
            case balloonport:
                color = balloonColor;
                break;
            case ama_flight_site:
                color = amaColor;
                break;
            case usnational_park:
                color = nationalparkColor;
                break;
            case uas_flight_restriction:
                color = tfrColor;
                break;
            case editor_selected:
                color = editorSelectedColor;
                break;

            // Every current enum constant has a case, so -1 comes back only for constants added
            // later.
            default:
                color = -1;
        }
        return color;
    }

}
