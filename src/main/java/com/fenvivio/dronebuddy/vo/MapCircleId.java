/*
 * Maps each point category to a fixed string id for its circle, and can also list all ten ids at
 * once. The ids are mutable public static fields, so a reassignment affects both methods from then
 * on.
 */
package com.fenvivio.dronebuddy.vo;

public class MapCircleId {

    public static String largeId = "large_airport_id";
    public static String mediumId = "medium_airport_id";
    public static String smallId = "small_airport_id";
    public static String heliId = "heli_airport_id";
    public static String seaId = "seaplane_airport_id";
    public static String balloonId = "balloonPort_id";
    public static String amaId = "ama_club_id";
    public static String nationalparkId = "national_park_id";
    public static String tfrId = "tfr_id";
    public static String editorSelectedId = "editor_selected_id";

    /**
     * Builds a new array on each call. Its order differs from the enum's declaration order:
     * nationalparkId and tfrId come before amaId. That means the array cannot be indexed by
     * MapPointsType ordinal.
     */
    public static String[] getCirclesIds() {
        return new String[]{largeId, mediumId,smallId,heliId,seaId,balloonId,nationalparkId,tfrId,amaId,editorSelectedId};
    }

    /**
     * Every current enum constant has a case, so the empty string is returned only for constants
     * added later. A null type throws NullPointerException.
     */
    public static String getCircleId(MapPointsType type) {
        String id;
        switch (type) {
            case large_airport:
                id = largeId;
                break;
            case medium_airport:
                id = mediumId;
                break;
            case small_airport:
                id = smallId;
                break;
            case heliport:
                id = heliId;
                break;
            case seaplane_base:
                id = seaId;
                break;
            case balloonport:
                id = balloonId;
                break;
            case ama_flight_site:
                id = amaId;
                break;
            case usnational_park:
                id = nationalparkId;
                break;
            case uas_flight_restriction:
                id = tfrId;
                break;
            case editor_selected:
                id = editorSelectedId;
                break;
            default:
                id = "";
        }
        return id;
    }

}
