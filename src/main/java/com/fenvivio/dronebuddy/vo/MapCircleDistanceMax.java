/*
 * Gives seven of the point categories an upper distance limit in miles. The same categories are
 * covered as in MapCircleDistanceDefault, and the values are reassignable static fields read at
 * call time.
 */
package com.fenvivio.dronebuddy.vo;

// max load data distance in miles
public class MapCircleDistanceMax {
    public static double largeAirportMiles = 10;
    public static double mediumAirportMiles = 10;
    public static double smallAirportMiles = 5;
    public static double heliAirportMiles = 5;
    public static double seaPlaneMiles = 5;
    public static double balloonPortMiles = 3;
    public static double amaClubMiles = 2;



    /**
     * For example, heliport returns 5 and balloonport returns 3. The three categories without a
     * case return -1, and a null type throws NullPointerException.
     */
    public static double getCircleDistanceMiles(MapPointsType type) {
        double distance;
        switch (type) {
            case large_airport:
                distance = largeAirportMiles;
                break;
            case medium_airport:
                distance = mediumAirportMiles;
                break;
            case small_airport:
                distance = smallAirportMiles;
                break;
            case heliport:
                distance = heliAirportMiles;
                break;
            case seaplane_base:
                distance = seaPlaneMiles;
                break;
            case balloonport:
                distance = balloonPortMiles;
                break;
            case ama_flight_site:
                distance = amaClubMiles;
                break;
            default:
                distance = -1;
        }
        return distance;
    }

}
