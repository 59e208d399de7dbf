// Stand-in for the Mapbox annotation plugin for Maps SDK 9.x (not loadable here): keeps symbols and, through a
// map click listener of its own (added when it is made, as the plugin does), tells its click listeners when a
// tap lands on a symbol's icon: the style image's size times icon size, centred on the point moved by the
// offset (density px, scaled by icon size); the newest symbol is on top.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

public class SymbolManager {

    private final MapView mapView;
    private final MapboxMap mapboxMap;
    private final List<Symbol> symbols = new ArrayList<>();
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private final MapboxMap.OnMapClickListener mapClickListener;
    private long currentId;

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        mapClickListener = new MapboxMap.OnMapClickListener() {
            @Override
            public boolean onMapClick(LatLng point) {
                Symbol symbol = clickListeners.isEmpty() ? null : symbolAt(point);
                if (symbol != null) {
                    for (OnSymbolClickListener listener : new ArrayList<>(clickListeners)) {
                        if (listener.onAnnotationClick(symbol)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        mapboxMap.addOnMapClickListener(mapClickListener);
    }

    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(currentId++, options);
        symbols.add(symbol);
        return symbol;
    }

    public void deleteAll() {
        symbols.clear();
    }

    /**
     * Stops listening to the map; its symbols are no longer hit.
     */
    public void onDestroy() {
        mapboxMap.removeOnMapClickListener(mapClickListener);
        symbols.clear();
        clickListeners.clear();
    }

    public void addClickListener(OnSymbolClickListener listener) {
        clickListeners.add(listener);
    }

    private Symbol symbolAt(LatLng point) {
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return null;
        }
        PointF tap = mapboxMap.getProjection().toScreenLocation(point);
        float density = mapView.getResources().getDisplayMetrics().density;
        for (int i = symbols.size() - 1; i >= 0; i--) {
            SymbolOptions options = symbols.get(i).options;
            Bitmap icon = options.iconImage == null ? null : style.getImage(options.iconImage);
            if (icon == null) {
                continue;
            }
            PointF at = mapboxMap.getProjection().toScreenLocation(options.latLng);
            float centerX = at.x + options.iconOffset[0] * options.iconSize * density;
            float centerY = at.y + options.iconOffset[1] * options.iconSize * density;
            if (Math.abs(tap.x - centerX) <= icon.getWidth() * options.iconSize / 2
                    && Math.abs(tap.y - centerY) <= icon.getHeight() * options.iconSize / 2) {
                return symbols.get(i);
            }
        }
        return null;
    }
}
