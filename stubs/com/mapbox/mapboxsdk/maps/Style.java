// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): a loaded map style holding
// sources (asset:// GeoJSON read from the app's assets), layers in drawing order and images. Once the map
// is given a newer style, this one is cleared and its methods throw, as in the SDK.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Style {

    private static final String ASSET_SCHEME = "asset://";

    private final Context context;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new HashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    boolean fullyLoaded;

    Style(Context context) {
        this.context = context;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void clear() {
        fullyLoaded = false;
        layers.clear();
        sources.clear();
        images.clear();
    }

    private void validateState(String methodCall) {
        if (!fullyLoaded) {
            throw new IllegalStateException(String.format(
                    "Calling %s when a newer style is loading/has loaded.", methodCall));
        }
    }

    public List<Layer> getLayers() {
        validateState("getLayers");
        return new ArrayList<>(layers);
    }

    public Layer getLayer(String id) {
        validateState("getLayer");
        int index = indexOfLayer(id);
        return index < 0 ? null : layers.get(index);
    }

    private int indexOfLayer(String id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void addLayer(Layer layer) {
        validateState("addLayer");
        if (indexOfLayer(layer.getId()) >= 0) {
            throw new RuntimeException("Layer " + layer.getId() + " already exists");
        }
        layers.add(layer);
    }

    public boolean removeLayer(String layerId) {
        validateState("removeLayer");
        int index = indexOfLayer(layerId);
        return index >= 0 && layers.remove(index) != null;
    }

    public boolean removeLayer(Layer layer) {
        return removeLayer(layer.getId());
    }

    public Source getSource(String id) {
        validateState("getSource");
        return sources.get(id);
    }

    public void addSource(Source source) {
        validateState("addSource");
        if (sources.containsKey(source.getId())) {
            throw new RuntimeException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
        if (source instanceof GeoJsonSource) {
            String sourceUri = ((GeoJsonSource) source).getUri();
            if (sourceUri != null && sourceUri.startsWith(ASSET_SCHEME)) {
                loadAsset((GeoJsonSource) source, sourceUri.substring(ASSET_SCHEME.length()));
            }
        }
    }

    private void loadAsset(GeoJsonSource source, String name) {
        // The asset is read synchronously on the calling thread, whereas the SDK loads source data
        // off the main thread.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            source.setGeoJson(FeatureCollection.fromJson(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            Log.e("Mbgl-Style", "Failed to load asset " + name, e);
        }
    }

    public void addImage(String name, Bitmap bitmap) {
        validateState("addImage");
        images.put(name, bitmap);
    }

    public void addImage(String name, Drawable drawable) {
        Bitmap bitmap = BitmapUtils.getBitmapFromDrawable(drawable);
        if (bitmap == null) {
            throw new IllegalArgumentException("Provided drawable couldn't be converted to a Bitmap.");
        }
        addImage(name, bitmap);
    }

    public Bitmap getImage(String id) {
        validateState("getImage");
        return images.get(id);
    }

    public interface OnStyleLoaded {

        void onStyleLoaded(Style style);
    }
}
