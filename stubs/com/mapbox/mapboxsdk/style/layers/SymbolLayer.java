// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): a layer of icons at point features.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getIconImage() {
        return getPropertyValue("icon-image", null);
    }
}
