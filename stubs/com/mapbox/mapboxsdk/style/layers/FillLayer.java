// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): a layer of filled polygons.
package com.mapbox.mapboxsdk.style.layers;

public class FillLayer extends Layer {

    public FillLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
