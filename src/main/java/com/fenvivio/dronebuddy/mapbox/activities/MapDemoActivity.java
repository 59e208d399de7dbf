/*
 * Shows a Mapbox map with airport circles, national-park polygons and UAS-restriction polygons,
 * each type shown or hidden by a filter saved in preferences, plus a details bottom sheet for
 * tapped features. onCreate loads the filter into mapPointsFilterList and derives from it the
 * airport circles and the list of visible types. Once the map and its style load, onStyleLoaded
 * adds a GeoJSON source and layers for the visible types. Airport circle radii are ground
 * distances turned into pixels at the current zoom, so camera moves recompute them. Taps query the
 * rendered layers and fill the sheet from the first hit, and two public methods reapply the
 * filter, either by reloading the style or by toggling layer visibility.
 */
package com.fenvivio.dronebuddy.mapbox.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.PreferencesManager;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.mapbox.adapter.MapLegendAdapter;
import com.fenvivio.dronebuddy.mapbox.fragments.FilterBottomSheetFragment;
import com.fenvivio.dronebuddy.utils.MapBoxUtils;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.utils.Utils;
import com.fenvivio.dronebuddy.views.activities.BaseActivity;
import com.fenvivio.dronebuddy.views.dialogs.PremiumAccessDialog;
import com.fenvivio.dronebuddy.vo.MapCircle;
import com.fenvivio.dronebuddy.vo.MapCircleColor;
import com.fenvivio.dronebuddy.vo.MapCircleId;
import com.fenvivio.dronebuddy.vo.MapPoints;
import com.fenvivio.dronebuddy.vo.MapPointsType;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import static com.mapbox.mapboxsdk.style.expressions.Expression.eq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleStrokeColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleStrokeWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillPattern;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

/**
 * Registers itself as click listener for the three toolbar cards and the upgrade button, and as
 * map-ready, map-click and camera-move listener; the map listeners are removed again in onDestroy.
 */
public class MapDemoActivity extends BaseActivity
        implements View.OnClickListener, OnMapReadyCallback, MapboxMap.OnMapClickListener,
        MapboxMap.OnCameraMoveListener {

    public final static String FILTER_BOTTOM_SHEET_DIALOG = "FILTER_BOTTOM_SHEET_DIALOG";

    /**
     * mapboxMap stays null until onMapReady; zoomToCurrentLocation and onDestroy check for that,
     * while methods reached only from map callbacks use it directly.
     */
    protected MapView mapView = null;
    protected MapboxMap mapboxMap = null;

    private BottomSheetBehavior<RelativeLayout> bottomSheetDialog;

    private MarkerViewManager markerViewManager;
    private MarkerView markerView;

    /**
     * Applied as the map's minimum zoom in onMapReady, so the user cannot zoom out past level 7;
     * CAMERA_ZOOM_LEVEL is the zoom used when jumping to a location.
     */
    public static final int MAPBOX_MIN_ZOOM = 7;
    public static final int CAMERA_ZOOM_LEVEL = 9;
    public static final String CURRENT_LOCATION = "CURRENT_LOCATION";
    public final static String DROPPED_MARKER_SOURCE_ID = "dropped-marker-source-id";
    private static final String DROPPED_MARKER_LAYER_ID = "DROPPED_MARKER_LAYER_ID";
    /**
     * The park and UAS sources are added to a style only when their type is in
     * mapVisibleFeaturesList, while the airport source is added on every style load.
     */
    private static final String NATIONAL_PARK_SOURCE_ID = "national_park";
    private static final String NATIONAL_PARK_URI = "asset://us_uk_canada_parks.geojson";
    private static final String UAS_RESTRICTION_SOURCE_ID = "uas_restriction";
    /**
     * Name under which the restriction fill bitmap is registered in the style; the UAS fill layer
     * refers to the image by this name, so loadPatternImage runs before that layer is added.
     */
    private static final String TFR_PATTERN = "TFR_PATTERN";
    private static final String UAS_RESTRICTION_URI = "asset://uas_reduced.geojson";

    private static final String AIRPORT_SOURCE_ID = "air_port";
    private static final String AIRPORT_URI = "asset://airports.geojson";

    private LinearLayout upgradeButton;
    private Toolbar toolbar;
    private Location currentLocation;
    public static final int REQUEST_CODE = 123;
    private RecyclerView mRecyclerView;
    private MapLegendAdapter mapLegendAdapter;
    /**
     * Types whose layers belong in the current style; filled from the selected filter entries and
     * extended in updateLayersVisibility but not shrunk there, so updateCircleRadius also checks
     * each layer's visibility.
     */
    private final ArrayList<MapPointsType> mapVisibleFeaturesList = new ArrayList<>();
    /**
     * One circle per airport-like type, carrying its layer id, colour and radius in meters taken
     * from the filter distance.
     */
    private final ArrayList<MapCircle> mapAirportsCirclesList = new ArrayList<>();
    /**
     * Filter entries with type, selected flag and distance in miles, loaded from preferences or
     * taken from the MapBoxUtils defaults when nothing is cached.
     */
    private final ArrayList<MapPoints> mapPointsFilterList = new ArrayList<>();
    private static final int MAX_COUNT_ACTIONS_FOR_ADS = 3;

    /**
     * Order matters: the filter list must be loaded before setupAirportsList and
     * setupMapVisibleFeaturesList read it, the recycler view must exist before its visibility is
     * set, and the toolbar and upgrade button must exist before onResume uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_demo);
        // May be null when the launching intent carries no location; zoomToCurrentLocation then
        // does nothing.
        currentLocation = getIntent().getParcelableExtra(CURRENT_LOCATION);
        setupMapView(savedInstanceState);
        setupMapLegendsRecycleView();
        setupMapLegendsVisibility();
        updateMapFilterList();
        setupAirportsList();
        setupMapVisibleFeaturesList();
        setupViews();
        // The details sheet starts hidden and is expanded only by showDialog.
        bottomSheetDialog = BottomSheetBehavior.from((RelativeLayout) findViewById(R.id.detailsBottomSheet));
        bottomSheetDialog.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void setupMapView(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    private void setupMapLegendsRecycleView() {
        // The legend lists eight fixed types with their colours, whatever the filter selects.
        mapLegendAdapter = new MapLegendAdapter(getMapLegendsList());
        mRecyclerView = findViewById(R.id.rv_map_legend);
        mRecyclerView.setAdapter(mapLegendAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setupMapLegendsVisibility() {
        // In this activity the legend setting is read only at creation, so a later change to it
        // shows only once the activity is created again.
        if (PreferencesManager.newInstance(this).getCachedUser().isShowMapLegend()) {
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private ArrayList<MapCircle> getMapLegendsList() {
        ArrayList<MapCircle> legendList = new ArrayList<>();
        legendList.add(getNewMapLegendCircle(MapPointsType.large_airport));
        legendList.add(getNewMapLegendCircle(MapPointsType.medium_airport));
        legendList.add(getNewMapLegendCircle(MapPointsType.small_airport));
        legendList.add(getNewMapLegendCircle(MapPointsType.heliport));
        legendList.add(getNewMapLegendCircle(MapPointsType.seaplane_base));
        legendList.add(getNewMapLegendCircle(MapPointsType.balloonport));
        legendList.add(getNewMapLegendCircle(MapPointsType.usnational_park));
        legendList.add(getNewMapLegendCircle(MapPointsType.uas_flight_restriction));
        return legendList;
    }

    public MapCircle getNewMapLegendCircle(MapPointsType type) {
        return new MapCircle(type, MapCircleColor.getCircleColor(type));
    }

    /**
     * Refills the final list in place; a missing or empty cache falls back to a freshly built
     * default list.
     */
    private void updateMapFilterList() {
        mapPointsFilterList.clear();
        ArrayList<MapPoints> cachedList = PreferencesManager.newInstance(this).getMapPointsTypesList(false);
        if (cachedList != null && !cachedList.isEmpty()) {
            mapPointsFilterList.addAll(cachedList);
        } else {
            mapPointsFilterList.addAll(MapBoxUtils.getNewCreatedMapPointsList());
        }
    }

    private void setupAirportsList() {
        mapAirportsCirclesList.clear();
        mapAirportsCirclesList.add(getNewMapCircle(MapPointsType.large_airport));
        mapAirportsCirclesList.add(getNewMapCircle(MapPointsType.medium_airport));
        mapAirportsCirclesList.add(getNewMapCircle(MapPointsType.small_airport));
        mapAirportsCirclesList.add(getNewMapCircle(MapPointsType.heliport));
        mapAirportsCirclesList.add(getNewMapCircle(MapPointsType.seaplane_base));
        mapAirportsCirclesList.add(getNewMapCircle(MapPointsType.balloonport));
    }

    private MapCircle getNewMapCircle(MapPointsType type) {
        String id = MapCircleId.getCircleId(type);
        double metersDistance = getMapDistanceMeter(type);
        return new MapCircle(id, type, MapCircleColor.getCircleColor(type), metersDistance);
    }

    /**
     * Takes the first filter entry of the type and converts its miles to meters; a type with no
     * entry gets 0, which yields a zero-pixel circle.
     */
    private double getMapDistanceMeter(MapPointsType type) {
        for (MapPoints mapPoints : mapPointsFilterList) {
            if (mapPoints.getType() == type) {
                return Utils.getMetersFromMiles(mapPoints.getDistanceMiles());
            }
        }
        return 0;
    }

    /**
     * Only selected entries count: with large_airport selected and heliport deselected, the list
     * holds just large_airport, so only its layer is added on style load.
     */
    private void setupMapVisibleFeaturesList() {
        mapVisibleFeaturesList.clear();
        if (!mapPointsFilterList.isEmpty()) {
            for (MapPoints mapPoints : mapPointsFilterList) {
                if (mapPoints.isSelected()) {
                    mapVisibleFeaturesList.add(mapPoints.getType());
                }
            }
        }
    }

    private void setupViews() {
        setupToolbar();
        setupOnClickListener();
        upgradeButton = findViewById(R.id.upgradeButton);
        upgradeButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupOnClickListener() {
        findViewById(R.id.mcv_current_location).setOnClickListener(this);
        findViewById(R.id.mcv_search).setOnClickListener(this);
        findViewById(R.id.mcv_map_type).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        initBackgroundColor();
        setupUpgradedView();
        invalidateOptionsMenu();
    }

    /**
     * The colours depend on the current user's upgraded flag and are chosen again on every resume,
     * so a change to the flag shows when the activity returns to the foreground.
     */
    private void initBackgroundColor() {
        if (UserManager.getInstance().getCurrentUser(this).isUpgraded()) {
            toolbar.setBackgroundColor(UiUtils.getColor(this, backgroundColorPro()));
            changeStatusBarColor(backgroundColorPro());
        } else {
            toolbar.setBackgroundColor(UiUtils.getColor(this, backgroundColorNormal()));
            changeStatusBarColor(backgroundColorNormal());
        }
    }

    private void setupUpgradedView() {
        if (PreferencesManager.newInstance(this).getCachedUser().isUpgraded()) {
            upgradeButton.setVisibility(View.INVISIBLE);
        } else {
            upgradeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dispatches the four views registered in setupViews and setupOnClickListener; any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgradeButton:
                new PremiumAccessDialog(this).show();
                break;
            case R.id.mcv_current_location:
                zoomToCurrentLocation();
                break;
            case R.id.mcv_search:
                openSearch();
                break;
            case R.id.mcv_map_type:
                showFilterDialog();
                break;
        }
    }

    /**
     * The search result comes back in onActivityResult under REQUEST_CODE.
     */
    private void openSearch() {
        startActivityForResult(new Intent(MapDemoActivity.this, SearchActivity.class), REQUEST_CODE);
    }

    private void showFilterDialog() {
        FilterBottomSheetFragment.newInstance()
                .show(getSupportFragmentManager(), FILTER_BOTTOM_SHEET_DIALOG);
    }

    /**
     * Stores the map, creates the marker view manager that tap handling uses and registers the
     * click and camera listeners before loading the style; the jump to the launch location does
     * not wait for the style to finish.
     */
    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onMapReady(@NonNull final MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.setMinZoomPreference(MAPBOX_MIN_ZOOM);
        markerViewManager = new MarkerViewManager(mapView, mapboxMap);
        mapboxMap.addOnMapClickListener(this);
        mapboxMap.addOnCameraMoveListener(this);
        zoomToCurrentLocation();
        mapboxMap.setStyle(MapBoxUtils.getMapStyle(this), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                MapDemoActivity.this.onStyleLoaded(style);
            }
        });
    }

    /**
     * Runs on each style load, including the reload in updateApplyingMapStyleFilter, and rebuilds
     * what the style lacks: location display, dropped-marker layer, airport layers and the two
     * polygon layers, each gated by mapVisibleFeaturesList.
     */
    private void onStyleLoaded(@NonNull Style style) {
        enableLocationComponent(style);
        MapBoxUtils.initDroppedMarker(this, style);
        addAirPortsPoints(style);
        addNationalParksPolygon();
        addUasRestrictionPolygon();
    }

    /**
     * The component is activated either way, but the location display is switched on only if fine
     * or coarse location permission is already granted; no permission is requested here.
     */
    @SuppressWarnings({"MissingPermission"})
    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
        LocationComponent locationComponent = mapboxMap.getLocationComponent();
        LocationComponentActivationOptions locationComponentActivationOptions =
                LocationComponentActivationOptions.builder(this, loadedMapStyle).build();
        locationComponent.activateLocationComponent(locationComponentActivationOptions);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationComponent.setLocationComponentEnabled(true);
        }
    }

    /**
     * Adds the GeoJSON source to the map
     * Adds set of layers that correspond to the different Airports filters outlined in the setFilter() method
     */
    private void addAirPortsPoints(@NonNull Style style) {
        // All airport types share one source and each visible type gets its own layer, so types
        // can be shown, hidden or resized separately; a malformed URI is only logged and leaves
        // the style without airport layers.
        try {
            style.addSource(new GeoJsonSource(AIRPORT_SOURCE_ID, new URI(AIRPORT_URI)));
            for (MapCircle mapCircle : mapAirportsCirclesList) {
                if (mapVisibleFeaturesList.contains(mapCircle.getType())) {
                    style.addLayer(createAirPortLayer(mapCircle));
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Circle layer with outlined color variables defined
     */
    private CircleLayer createAirPortLayer(MapCircle mapCircle) {
        // The layer id comes from the MapCircle and is the same id that updateLayersVisibility and
        // updateCircleRadius look up; the starting radius is computed for the camera as it is at
        // creation.
        CircleLayer circleLayer = new CircleLayer(mapCircle.getId(), AIRPORT_SOURCE_ID);
        circleLayer.setProperties(
                circleRadius(getCircleRadius(mapCircle.getDistance())),
                circleColor(UiUtils.getColor(this, mapCircle.getColor())),
                circleStrokeColor(UiUtils.getColor(this, R.color.white)),
                circleStrokeWidth(1f),
                circleOpacity(mapCircle.getAlpha())
        );
        circleLayer.setMinZoom(4);
        circleLayer.setMaxZoom(20);
        // Shows only features whose type property equals the enum constant's name; the
        // large_airport layer matches features whose type is the string large_airport.
        circleLayer.setFilter(eq(get("type"), mapCircle.getType().name()));
        return circleLayer;
    }

    /**
     * Converts a ground distance to screen pixels at the latitude of the visible centre: 8000 m at
     * 40 meters per pixel gives a 200 px radius. The scale changes with zoom and latitude, which
     * is why onCameraMove recomputes it.
     */
    private float getCircleRadius(double radiusMeter) {
        LatLng center = mapboxMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
        double mapPixelScale = mapboxMap.getProjection().getMetersPerPixelAtLatitude(center.getLatitude());
        return (float) (radiusMeter / mapPixelScale);
    }

    /**
     * Adds a fill layer to the previously added geojson source
     * Coordinates of shapes set a National parks
     */
    private void addNationalParksPolygon() {
        try {
            Style style = mapboxMap.getStyle();
            // getStyle returns null while no style is loaded; in that case, or when parks are
            // filtered out, neither source nor layer is added.
            if (style != null && mapVisibleFeaturesList.contains(MapPointsType.usnational_park)) {
                style.addSource(new GeoJsonSource(NATIONAL_PARK_SOURCE_ID, new URI(NATIONAL_PARK_URI)));
                style.addLayer(createNationalParksFillLayer());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private FillLayer createNationalParksFillLayer() {
        FillLayer fillLayer = new FillLayer(MapCircleId.nationalparkId, NATIONAL_PARK_SOURCE_ID);
        fillLayer.setProperties(
                fillColor(UiUtils.getColor(this, MapCircleColor.getCircleColor(MapPointsType.usnational_park))),
                fillOpacity(0.6f));
        return fillLayer;
    }

    private void addUasRestrictionPolygon() {
        // The pattern image is registered before the layer that uses it, even when the restriction
        // type is filtered out.
        loadPatternImage();
        try {
            Style style = mapboxMap.getStyle();
            if (style != null && mapVisibleFeaturesList.contains(MapPointsType.uas_flight_restriction)) {
                style.addSource(new GeoJsonSource(UAS_RESTRICTION_SOURCE_ID, new URI(UAS_RESTRICTION_URI)));
                style.addLayer(createUasRestrictionFillLayer());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the drawable into a bitmap so it can serve as a fill pattern; when the bitmap or the
     * style is null, nothing is registered.
     */
    private void loadPatternImage() {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_tfr_pattern);
        Bitmap bitmap = BitmapUtils.getBitmapFromDrawable(drawable);
        if (bitmap != null) {
            Style style = mapboxMap.getStyle();
            if (style != null) {
                style.addImage(TFR_PATTERN, bitmap);
            }
        }
    }

    private Layer createUasRestrictionFillLayer() {
        FillLayer fillLayer = new FillLayer(MapCircleId.tfrId, UAS_RESTRICTION_SOURCE_ID);
        // Fills the restriction areas with the repeated pattern image rather than a flat colour,
        // at 80% opacity.
        fillLayer.setProperties(fillPattern(TFR_PATTERN), fillOpacity(0.8f));
        return fillLayer;
    }

    private synchronized void zoomToCurrentLocation() {
        // The location comes only from the launching intent; without it, or before the map is
        // ready, the button and map-ready call do nothing.
        if (mapboxMap == null || currentLocation == null) {
            return;
        }
        animateCamera(currentLocation);
    }

    /**
     * Centres on the given location at zoom 9, whatever the current zoom.
     */
    private void animateCamera(Location location) {
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(CAMERA_ZOOM_LEVEL)
                .build();
        // The move takes 1000 ms.
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);
    }

    /**
     * Reapplies the filter by removing the current style's layers and loading the style again; the
     * load callback first rebuilds layers from the earlier visible-type list, then
     * updateLayersVisibility reads the new filter and hides, shows or adds layers to match.
     */
    public void updateApplyingMapStyleFilter() {
        Style style = mapboxMap.getStyle();
        if (style != null) {
            for (Layer layer : style.getLayers()) {
                style.removeLayer(layer);
            }
        }
        mapboxMap.setStyle(MapBoxUtils.getMapStyle(this), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                MapDemoActivity.this.onStyleLoaded(style);
                MapDemoActivity.this.updateLayersVisibility(style);
            }
        });
    }

    /**
     * Keeps the current style and only toggles or adds layers; does nothing while no style is
     * loaded.
     */
    public void updateApplyingLayerVisibilitiesFilter() {
        Style style = mapboxMap.getStyle();
        if (style != null) {
            updateLayersVisibility(style);
        }
    }

    /**
     * Reloads the filter from preferences and rebuilds the airport circles with its distances, then
     * hides deselected layers rather than removing them. A selected type whose layer does not
     * exist yet is added now.
     */
    private void updateLayersVisibility(@NonNull Style style) {
        updateMapFilterList();
        // Rebuilding the circles gives them the new distances, but layers that already exist keep
        // their old radius until the next camera move, when updateCircleRadius reads these
        // circles.
        setupAirportsList();
        for (int i = 0; i < mapPointsFilterList.size(); i++) {
            MapPointsType type = mapPointsFilterList.get(i).getType();
            String layerId = MapCircleId.getCircleId(type);
            Layer layer = style.getLayer(layerId);
            // Example: a deselected heliport with an existing layer is hidden; a selected heliport
            // with no layer is appended to the visible list and gets a new layer built from its
            // fresh circle.
            if (!mapPointsFilterList.get(i).isSelected()) {
                if (layer != null) {
                    layer.setProperties(visibility(Property.NONE));
                }
            } else {
                if (layer != null) {
                    layer.setProperties(visibility(Property.VISIBLE));
                } else {
                    mapVisibleFeaturesList.add(type);
                    if (type == MapPointsType.usnational_park) {
                        addNationalParksPolygon();
                    } else if (type == MapPointsType.uas_flight_restriction) {
                        addUasRestrictionPolygon();
                    } else {
                        // Types with no airport circle get null here and no layer is added for
                        // them.
                        MapCircle mapCircle = getAirPlaneMapCircle(type);
                        if (mapCircle != null) {
                            style.addLayer(createAirPortLayer(mapCircle));
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search by type over the airport-like circles; parks, restrictions and any other type
     * give null.
     */
    private MapCircle getAirPlaneMapCircle(MapPointsType type) {
        for (MapCircle mapCircle : mapAirportsCirclesList) {
            if (mapCircle.getType() == type) {
                return mapCircle;
            }
        }
        return null;
    }

    /**
     * Returning true marks the click as handled by this listener.
     */
    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        PointF screenPoint = mapboxMap.getProjection().toScreenLocation(point);
        handleClickPoint(screenPoint);
        return true;
    }

    private void handleClickPoint(PointF screenPoint) {
        // Only features rendered in the layers whose ids MapCircleId.getCirclesIds returns are
        // considered, so taps on base-map features are ignored; of overlapping hits only the first
        // is used.
        List<Feature> features = mapboxMap
                .queryRenderedFeatures(screenPoint, MapCircleId.getCirclesIds());

        if (features != null && !features.isEmpty()) {
            // A point geometry is handled as an airport-like feature, anything else as a park or
            // restriction polygon.
            Feature feature = features.get(0);
            if (feature.geometry() instanceof Point) {
                handlePointFeature(feature);
            } else {
                handlePolygonFeature(feature, screenPoint);
            }
        } else {
            // A tap on empty map closes the sheet and clears both the marker view and the
            // dropped-marker layer.
            collapseSheet();
            markerViewManager.removeMarker(markerView);
            if (mapboxMap != null) {
                MapBoxUtils.hideMarkerLayer(mapboxMap);
            }
        }
    }

    /**
     * Handles the first queried feature when it is a point (Airports)
     */
    private void handlePointFeature(Feature feature) {
        // The marker and camera use the feature's own coordinates rather than the tapped spot, so
        // the pin sits on the feature itself.
        LatLng point = new LatLng(((Point) feature.geometry()).latitude(), ((Point) feature.geometry()).longitude());
        if (mapboxMap != null) {
            MapBoxUtils.showMarkerLayer(mapboxMap, point);
        }
        centerCamera(point);
        showDialog(point, feature.getStringProperty("name"), feature.getStringProperty("type"));
    }

    /**
     * by default feature[0] for Polygons - National Parks, UAS Restriction
     */
    private void handlePolygonFeature(Feature feature, PointF screenPoint) {
        // A polygon has no single point, so the tapped screen position, turned back into
        // coordinates, is used for the camera and the distance.
        LatLng point = mapboxMap.getProjection().fromScreenLocation(screenPoint);
        centerCamera(point);
        String parkName = feature.getStringProperty("UNIT_NAME");
        // Name and type fall back to the Base and Reason properties when UNIT_NAME or UNIT_TYPE is
        // null or empty, so features lacking the first property still get a name and a type.
        String name = parkName == null || parkName.isEmpty() ? feature.getStringProperty("Base") : parkName;
        String parkType = feature.getStringProperty("UNIT_TYPE");
        String type = parkType == null || parkType.isEmpty() ? feature.getStringProperty("Reason") : parkType;
        showDialog(point, name, type);
        // Polygons get no marker, so one left from an earlier airport tap is hidden.
        if (mapboxMap != null) {
            MapBoxUtils.hideMarkerLayer(mapboxMap);
        }
    }

    private void showDialog(LatLng point, String name, String type) {
        // The distance is measured from the launch location, not from a location picked in search.
        UiUtils.populateDetailsBottomSheet(this, name, MapBoxUtils.getFeatureDistance(this, point, currentLocation),
                null, null, type, null, point,
                findViewById(R.id.detailsBottomSheet));
        bottomSheetDialog.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void collapseSheet() {
        bottomSheetDialog.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Only the target is set, so zoom, bearing and tilt stay as they are; the 5 ms duration makes
     * the move almost immediate.
     */
    private void centerCamera(LatLng point) {
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(point.getLatitude(), point.getLongitude()))
                .build();
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 5);
    }

    /**
     * Removes the previous marker view before adding the new one at the point, so markerView
     * always refers to the marker just added.
     */
    private void setupInfoWindow(String title, String snippet, LatLng point) {
        View customView = getCustomView(title, snippet);
        markerViewManager.removeMarker(markerView);
        markerView = new MarkerView(point, customView);
        markerViewManager.addMarker(markerView);
    }

    private View getCustomView(String title, String snippet) {
        // Inflated without a parent, so the wrap-content layout params are set explicitly for the
        // marker view.
        View viewAsMarker = LayoutInflater.from(this).inflate(R.layout.custom_layout_info_window, null);
        viewAsMarker.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        );
        TextView titleTextView = viewAsMarker.findViewById(R.id.marker_window_title);
        titleTextView.setText(title);
        TextView snippetTextView = viewAsMarker.findViewById(R.id.marker_window_snippet);
        snippetTextView.setText(snippet);
        return viewAsMarker;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search result under REQUEST_CODE moves the camera, to the returned
        // location at zoom 9; currentLocation is left unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            animateCamera(data.getParcelableExtra(SearchActivity.LOCATION));
        }
    }

    @Override
    public void onCameraMove() {
        // Called on camera changes during gestures and animations, which keeps airport circles at
        // a fixed ground size while zooming.
        updateCircleRadius();
    }

    private void updateCircleRadius() {
        Style style = mapboxMap.getStyle();
        if (style == null) {
            return;
        }
        // Only circles whose type is in the visible list and whose layer exists and is visible are
        // resized, so hidden layers cost nothing.
        for (MapCircle mapCircle : mapAirportsCirclesList) {
            if (mapVisibleFeaturesList.contains(mapCircle.getType())) {
                Layer layer = style.getLayer(mapCircle.getId());
                if (layer != null && layer.getVisibility().value.equals(Property.VISIBLE)) {
                    layer.setProperties(circleRadius(getCircleRadius(mapCircle.getDistance())));
                }
            }
        }
    }

    /**
     * The lifecycle callbacks here are each forwarded to the MapView, which relies on them to
     * start, pause, save and release its rendering.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the MapView is destroyed; mapboxMap may still be null if
        // the map never became ready.
        if (mapboxMap != null) {
            mapboxMap.removeOnMapClickListener(this);
            mapboxMap.removeOnCameraMoveListener(this);
        }
        mapView.onDestroy();
        super.onDestroy();
    }
}
