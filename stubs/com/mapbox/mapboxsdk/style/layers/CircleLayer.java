// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): a layer of circles at point features.
package com.mapbox.mapboxsdk.style.layers;

public class CircleLayer extends Layer {

    public CircleLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public PropertyValue<Float> getCircleRadius() {
        return getPropertyValue("circle-radius", 5f);
    }

    public PropertyValue<Float> getCircleStrokeWidth() {
        return getPropertyValue("circle-stroke-width", 0f);
    }
}
