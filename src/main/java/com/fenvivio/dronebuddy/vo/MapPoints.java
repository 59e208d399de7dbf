/*
 * Mutable holder that pairs a point category with a distance in miles and a selected flag. The
 * fields are package-private, so code in this package can change them without going through the
 * setters.
 */
package com.fenvivio.dronebuddy.vo;

public class MapPoints {
    MapPointsType type;
    double distanceMiles;
    boolean selected;

    /**
     * Nothing is validated. A null type is stored as it is, and it would throw later when passed
     * to the MapCircle lookup methods.
     */
    public MapPoints(MapPointsType type, double distanceMiles, boolean selected) {
        this.type = type;
        this.distanceMiles = distanceMiles;
        this.selected = selected;
    }

    public MapPointsType getType() {
        return type;
    }

    public void setType(MapPointsType type) {
        this.type = type;
    }

    public double getDistanceMiles() {
        return distanceMiles;
    }

    public void setDistanceMiles(double distanceMiles) {
        this.distanceMiles = distanceMiles;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
