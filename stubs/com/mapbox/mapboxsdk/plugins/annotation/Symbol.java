// Stand-in for the Mapbox annotation plugin for Maps SDK 9.x (not loadable here): an icon placed on the map.
package com.mapbox.mapboxsdk.plugins.annotation;

public class Symbol {

    private final long id;
    final SymbolOptions options;

    Symbol(long id, SymbolOptions options) {
        this.id = id;
        this.options = options;
    }

    public long getId() {
        return id;
    }
}
