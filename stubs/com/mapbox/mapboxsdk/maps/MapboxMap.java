// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): the map controller. It keeps the
// style and the camera, moves the camera at once (firing the move and idle listeners), passes taps to the
// click listeners and answers queryRenderedFeatures by hit-testing the features of the named visible layers.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All map state lives in this object: camera, zoom floor, current style and three listener lists.
 * setCamera clamps every zoom to the range from minZoom to 25.5, so setMinZoomPreference
 * re-applies the current camera at once.
 */
public final class MapboxMap {

    private static final double MAX_ZOOM = 25.5;

    private final MapView mapView;
    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> onCameraMoveListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> onCameraIdleListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private double minZoom = 0;
    private Style style;
    private boolean destroyed;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = minZoom;
        setCamera(cameraPosition);
    }

    void setCamera(CameraPosition position) {
        cameraPosition = new CameraPosition(position.target, Math.max(minZoom, Math.min(MAX_ZOOM, position.zoom)));
    }

    /**
     * Moves the camera at once (no animation), then fires the move and idle listeners.
     */
    public void animateCamera(CameraUpdate update, int durationMs) {
        // durationMs is ignored here, whereas the SDK animates over that many milliseconds.
        CameraPosition next = update.getCameraPosition(this);
        setCamera(new CameraPosition(next.target != null ? next.target : cameraPosition.target,
                next.zoom >= 0 ? next.zoom : cameraPosition.zoom));
        for (OnCameraMoveListener listener : new ArrayList<>(onCameraMoveListeners)) {
            listener.onCameraMove();
        }
        for (OnCameraIdleListener listener : new ArrayList<>(onCameraIdleListeners)) {
            listener.onCameraIdle();
        }
    }

    /**
     * Replaces the style; the new one loads on the main looper, then the callback runs.
     */
    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        // The uri argument is never read, so the new style starts with no layers, sources or
        // images, whereas the SDK loads the style JSON that the uri names.
        if (style != null) {
            style.clear();
        }
        final Style loading = new Style(mapView.getContext());
        style = loading;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (style != loading || destroyed) {
                    return;
                }
                loading.fullyLoaded = true;
                callback.onStyleLoaded(loading);
            }
        });
    }

    /**
     * The style, or null while none has finished loading.
     */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    /**
     * Features of the given layers (all layers when none are given) drawn at the screen point, topmost
     * layer first. Only visible layers within their zoom range count, with their filters applied.
     */
    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        List<Feature> result = new ArrayList<>();
        Style current = getStyle();
        if (current == null) {
            return result;
        }
        List<String> ids = Arrays.asList(layerIds);
        LatLng at = projection.fromScreenLocation(coordinates);
        double zoom = cameraPosition.zoom;
        List<Layer> layers = current.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if ((!ids.isEmpty() && !ids.contains(layer.getId())) || Property.NONE.equals(layer.getVisibility().value)
                    || zoom < layer.getMinZoom() || zoom >= layer.getMaxZoom()) {
                continue;
            }
            Source source = current.getSource(layer.getSourceId());
            // Only GeoJSON sources are hit-tested, and only fill polygons, circle points and
            // symbol icons can match; other layer kinds, such as lines, never match here, though
            // the SDK returns their rendered features too.
            if (!(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(layer.getFilter())) {
                if (hits(current, layer, feature.geometry(), coordinates, at)) {
                    result.add(feature);
                }
            }
        }
        return result;
    }

    private boolean hits(Style current, Layer layer, Geometry geometry, PointF tap, LatLng at) {
        if (layer instanceof FillLayer) {
            if (geometry instanceof Polygon) {
                return contains(((Polygon) geometry).coordinates(), at);
            }
            if (geometry instanceof MultiPolygon) {
                for (List<List<Point>> polygon : ((MultiPolygon) geometry).coordinates()) {
                    if (contains(polygon, at)) {
                        return true;
                    }
                }
            }
            return false;
        }
        if (!(geometry instanceof Point)) {
            return false;
        }
        Point point = (Point) geometry;
        PointF screen = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
        if (layer instanceof CircleLayer) {
            CircleLayer circle = (CircleLayer) layer;
            float radius = circle.getCircleRadius().value + circle.getCircleStrokeWidth().value;
            return Math.hypot(tap.x - screen.x, tap.y - screen.y) <= radius * projection.density();
        }
        if (layer instanceof SymbolLayer) {
            // Icons are hit by the bitmap's own pixel size around the point, with no icon size or
            // offset applied and text ignored, unlike the SDK, which tests the icon as drawn.
            String image = ((SymbolLayer) layer).getIconImage().value;
            Bitmap icon = image == null ? null : current.getImage(image);
            return icon != null && Math.abs(tap.x - screen.x) <= icon.getWidth() / 2f
                    && Math.abs(tap.y - screen.y) <= icon.getHeight() / 2f;
        }
        return false;
    }

    /**
     * Inside the outer ring and outside every hole.
     */
    private static boolean contains(List<List<Point>> rings, LatLng at) {
        for (int r = 0; r < rings.size(); r++) {
            if (inRing(rings.get(r), at) != (r == 0)) {
                return false;
            }
        }
        return !rings.isEmpty();
    }

    private static boolean inRing(List<Point> ring, LatLng at) {
        boolean inside = false;
        double x = at.getLongitude();
        double y = at.getLatitude();
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            Point a = ring.get(i);
            Point b = ring.get(j);
            if ((a.latitude() > y) != (b.latitude() > y)
                    && x < (b.longitude() - a.longitude()) * (y - a.latitude()) / (b.latitude() - a.latitude()) + a.longitude()) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * A tap on the map view; listeners run in the order added until one returns true.
     */
    void onTap(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : new ArrayList<>(onMapClickListeners)) {
            if (listener.onMapClick(latLng)) {
                return;
            }
        }
    }

    void onDestroy() {
        destroyed = true;
        onMapClickListeners.clear();
        onCameraMoveListeners.clear();
        onCameraIdleListeners.clear();
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.remove(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListeners.remove(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListeners.remove(listener);
    }

    public interface OnMapClickListener {

        boolean onMapClick(LatLng point);
    }

    public interface OnCameraMoveListener {

        void onCameraMove();
    }

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }
}
