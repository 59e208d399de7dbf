package com.fenvivio.dronebuddy.vo;

/**
 * A circle layer of the map, or a legend entry when made without id and distance. color is a
 * colour resource id and distance is in metres.
 */
public class MapCircle {
    private String id;
    private MapPointsType type;
    private int color;
    private double distance;
    private float alpha = 0.8f;

    public MapCircle(String id, MapPointsType type, int color, double distance) {
        this.id = id;
        this.type = type;
        this.color = color;
        this.distance = distance;
    }

    public MapCircle(MapPointsType type, int color) {
        this.type = type;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public MapPointsType getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public double getDistance() {
        return distance;
    }

    public float getAlpha() {
        return alpha;
    }
}
