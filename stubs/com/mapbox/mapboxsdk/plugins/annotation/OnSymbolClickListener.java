// Stand-in for the Mapbox annotation plugin for Maps SDK 9.x (not loadable here): told when a symbol is tapped.
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolClickListener {

    boolean onAnnotationClick(Symbol symbol);
}
