// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): a style layer keeping its
// properties, zoom range, source and filter; it is drawn by nothing, only hit-tested by queryRenderedFeatures.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new HashMap<>();
    private Expression filter;
    private float minZoom = 0;
    private float maxZoom = 24;

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Only keeps each value in a map by its name, so a later value with the same name replaces the
     * earlier one; unlike the SDK, no value reaches a renderer.
     */
    public void setProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            this.properties.put(property.name, property);
        }
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public Expression getFilter() {
        return filter;
    }

    public PropertyValue<String> getVisibility() {
        return getPropertyValue("visibility", Property.VISIBLE);
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float zoom) {
        minZoom = zoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    @SuppressWarnings("unchecked")
    protected <T> PropertyValue<T> getPropertyValue(String name, T defaultValue) {
        PropertyValue<?> value = properties.get(name);
        return value != null ? (PropertyValue<T>) value : new PropertyValue<>(name, defaultValue);
    }
}
