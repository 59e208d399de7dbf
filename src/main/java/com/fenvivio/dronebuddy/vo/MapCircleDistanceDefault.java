/*
 * Supplies a default circle radius for seven of the point categories, read from reassignable
 * public static fields at call time; the units are not stated here.
 */
package com.fenvivio.dronebuddy.vo;

// default distance
public class MapCircleDistanceDefault {
    public static double largeAirport = 16093;
    public static double mediumAirport = 8064;
    public static double smallAirport = 3210;
    public static double heliAirport = 3210;
    public static double seaPlane = 2414;
    public static double balloonPort = 2414;
    public static double amaClub = 800;


    /**
     * usnational_park, uas_flight_restriction and editor_selected have no case and fall to the
     * default, so a result of -1 marks a category without a default radius. A null type throws
     * NullPointerException.
     */
    public static double getCircleDistance(MapPointsType type) {
        double distance;
        switch (type) {
            case large_airport:
                distance = largeAirport;
                break;
            case medium_airport:
                distance = mediumAirport;
                break;
            case small_airport:
                distance = smallAirport;
                break;
            case heliport:
                distance = heliAirport;
                break;
            case seaplane_base:
                distance = seaPlane;
                break;
            case balloonport:
                distance = balloonPort;
                break;
            case ama_flight_site:
                distance = amaClub;
                break;
            // Callers that use this value as a radius must check for -1 first.
            default:
                distance = -1;
        }
        return distance;
    }

}
