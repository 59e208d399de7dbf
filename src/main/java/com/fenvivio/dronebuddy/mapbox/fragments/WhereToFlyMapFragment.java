/*
 * Shows a map of flying sites and keeps it in step with the camera, user settings and a Firestore
 * collection. After getMapAsync, onMapReady calls loadMap, whose style callback adds two bundled
 * GeoJSON circle sources and their layers, the location component, the pin image and a new
 * SymbolManager, then re-pins every site in submitSites. Camera moves rescale the circles from
 * metres to pixels. Each camera idle, and each fresh location, queries approved sites within 100
 * km of the centre and pins any new ones. Taps on circles fill a details bottom sheet, and taps on
 * pins open a detail screen. Site fetches wait until a SymbolManager exists, because pinning needs
 * it.
 */
package com.fenvivio.dronebuddy.mapbox.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.PreferencesManager;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.mapbox.activities.SearchActivity;
import com.fenvivio.dronebuddy.models.MessageEvent;
import com.fenvivio.dronebuddy.models.SubmitSite;
import com.fenvivio.dronebuddy.utils.MapBoxUtils;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.views.activities.PickSiteActivity;
import com.fenvivio.dronebuddy.views.activities.ProfileManagerActivity;
import com.fenvivio.dronebuddy.views.activities.SiteDetailActivity;
import com.fenvivio.dronebuddy.views.fragments.CurrentLocationFragment;
import com.fenvivio.dronebuddy.vo.MapCircle;
import com.fenvivio.dronebuddy.vo.MapCircleDistanceDefault;
import com.fenvivio.dronebuddy.vo.MapCircleId;
import com.fenvivio.dronebuddy.vo.MapPoints;
import com.fenvivio.dronebuddy.vo.MapPointsType;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the map as its click, camera-move and camera-idle listener, and passed to the
 * filter sheet as its change listener.
 */
public class WhereToFlyMapFragment extends CurrentLocationFragment implements
        OnMapReadyCallback,
        MapboxMap.OnMapClickListener,
        MapboxMap.OnCameraMoveListener,
        ProFilterBottomSheetFragment.MapFiltersChangeListener, MapboxMap.OnCameraIdleListener {
    private static final String TAG = WhereToFlyMapFragment.class.getSimpleName();
    /**
     * Matched in onActivityResult to pick out the result that SearchActivity returns.
     */
    private static final int SEARCH_REQUEST_CODE = 793;

    private MapView mapView = null;
    private MapboxMap mapboxMap = null;

    private BottomSheetBehavior<RelativeLayout> bottomSheetDialog;
    /**
     * Style URI last applied by loadMap; onResume compares it with the saved preference and
     * reloads only when they differ.
     */
    private String currentMapType;
    private FirebaseFirestore db;

    //AMA club
    private final String AMA_SOURCE_ID = "ama_club";
    private final String AMA_SOURCE_URI = "asset://ama_club.geojson";
    /**
     * Ground radius in metres of each AMA circle; updateLayers converts it to a pixel radius for
     * the current camera.
     */
    private final Double AMA_DISTANCE_IN_METERS = MapCircleDistanceDefault.getCircleDistance(MapPointsType.ama_flight_site);
    private final int AMA_CIRCLE_COLOR_ID = R.color.ama_flight_sites;

    //Editor selected
    private final String EDITOR_SELECTED_SOURCE_ID = "es_club";
    private final String EDITOR_SELECTED_SOURCE_URI = "asset://flying_sites.geojson";
    /**
     * Ground radius in metres of each editor-selected circle, converted to pixels by updateLayers
     * in the same way as the AMA radius.
     */
    private final Double EDITOR_SELECTED_DISTANCE_IN_METERS = MapCircleDistanceDefault.getCircleDistance(MapPointsType.ama_flight_site);
    private final int EDITOR_SELECTED_CIRCLE_COLOR_ID = R.color.editor_selected_sites;

    // new sites with map pin
    private SymbolManager symbolManager;
    /**
     * Every site found so far that lies within range of some query centre. It outlives style
     * reloads, so loadMap can pin the same sites again on a new style, and processDocument checks
     * it to skip sites that later fetches return again.
     */
    private List<SubmitSite> submitSites = new ArrayList<>();
    private List<Symbol> markers = new ArrayList<>();
    /**
     * Pixel size of the pin drawable, measured in onViewCreated; only the height is used, to lift
     * the icon.
     */
    private int markerWidth = 0;
    private int markerHeight = 0;
    /**
     * Name under which the pin drawable is registered in each style; every SymbolOptions refers to
     * the image by this name.
     */
    private String sitIconId = "fly_site_icon";
    /**
     * Maps a Symbol id back to its site so a tapped pin can open the right detail screen. It is
     * cleared and rebuilt with markers whenever a new SymbolManager is made.
     */
    private HashMap<Long, SubmitSite> markerMap = new HashMap<>();
    private List<QueryDocumentSnapshot> matchingDocs;

    /*UI*/
    private Button submitButton;
    private ImageButton profileButton;
    private CardView currentLocationButton;
    private CardView searchButton;
    private CoordinatorLayout mLayout;
    private CardView filterButton;

    public WhereToFlyMapFragment() {
    }

    public static Fragment newInstance() {
        return new WhereToFlyMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_where_to_fly_map, container, false);
        mLayout = rootView.findViewById(R.id.ll_fragment_fly_map);
        mapView = rootView.findViewById(R.id.map_view);
        // The details sheet starts hidden in onViewCreated and opens only after a tap on a circle.
        bottomSheetDialog = BottomSheetBehavior.from((RelativeLayout) rootView.findViewById(R.id.detailsBottomSheet));
        searchButton = rootView.findViewById(R.id.mcv_search);
        currentLocationButton = rootView.findViewById(R.id.mcv_current_location);
        filterButton = rootView.findViewById(R.id.mcv_map_type);
        submitButton = rootView.findViewById(R.id.submit_area);
        profileButton = rootView.findViewById(R.id.profile);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so events only arrive while the view
        // exists.
        EventBus.getDefault().register(this);
        db = FirebaseFirestore.getInstance();

        // The MapView has to get onCreate before getMapAsync; the map itself arrives later in
        // onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        //marker support
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeResource(getResources(), R.drawable.spot_icon, options);
        markerWidth = options.outWidth;
        markerHeight = options.outHeight;

        bottomSheetDialog.setState(BottomSheetBehavior.STATE_HIDDEN);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(requireActivity(), SearchActivity.class);
                startActivityForResult(myIntent, SEARCH_REQUEST_CODE);
            }
        });

        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached location is reused at once; without one, a new fetch starts and its
                // result comes back through onCurrentLocationFetched.
                if (mapView != null && currentUserLocation != null) {
                    moveToLocation(currentUserLocation);
                } else {
                    fetchCurrentLocation();
                }
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSitesFilterDialog();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getMainActivity(), PickSiteActivity.class);
                startActivity(myIntent);
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getContext(), ProfileManagerActivity.class);
                startActivity(myIntent);
            }
        });

        initBackgroundColor();
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        // The camera can't zoom out past level 7.
        this.mapboxMap.setMinZoomPreference(7.0);
        // Camera listeners are added only here, once the map exists, so updateLayers and
        // fetchNearbySites never run without a map. onDestroyView removes them.
        this.mapboxMap.addOnCameraMoveListener(this);
        this.mapboxMap.addOnCameraIdleListener(this);

        loadMap();
        // Covers a location that arrived before the map was ready; when the location comes later,
        // onCurrentLocationFetched moves the camera instead.
        if (currentUserLocation != null) moveToLocation(currentUserLocation);
    }

    /**
     * Needs a live symbolManager and a style that has the sitIconId image registered. The negative
     * Y offset shifts the icon up by half the drawable height. The pin is recorded in markers and
     * in markerMap under its Symbol id.
     */
    private void addMapPin(SubmitSite site) {// 网络加载完成后调用的 UI 操作
        SymbolOptions symbolOptions = new SymbolOptions()
                .withLatLng(new LatLng(site.getLatitude(), site.getLongtitude()))
                .withIconSize(0.25f)
                .withIconOffset(new Float[]{0.0f, markerHeight * -0.5f})
                .withIconImage(sitIconId)
                .withDraggable(false);
        Symbol symbol = symbolManager.create(symbolOptions);
        markers.add(symbol);
        markerMap.put(symbol.getId(), site);
    }

    /**
     * 判断是否在 100 公里以内有符合条件的地形，有的话加入 submitSites 中保存下来
     */
    synchronized private void processDocument(List<SubmitSite> sites, LatLng latLng) {
        for (SubmitSite site : sites) {
            if (submitSites.contains(site)) {
                continue;
            }
            GeoLocation docLocation = new GeoLocation(site.getLatitude(), site.getLongtitude());
            double distanceInMeters = GeoFireUtils.getDistanceBetween(
                    new GeoLocation(latLng.getLatitude(), latLng.getLongitude()), docLocation);

            if (distanceInMeters <= 100000.0) {
                submitSites.add(site);
                addMapPin(site);
            }
        }
    }

    /**
     * 基于最新的地图位置搜索围绕中心位置的地段
     */
    synchronized private void fetchNearbySites(LatLng latLng) {
        // Starts one Firestore query per geohash range around the given point. Each query finishes
        // on its own and pins its results through processDocument, so pins can appear in several
        // batches. It runs on each camera idle and on each fresh location once the SymbolManager
        // exists.
        Log.d("fetchNearbySites", latLng.toString());

        final GeoLocation center = new GeoLocation(latLng.getLatitude(), latLng.getLongitude());

        final double radiusInM = 100000.0;

        //根据经纬度半径查询桶
        List<GeoQueryBounds> bounds = GeoFireUtils.getGeoHashQueryBounds(center, radiusInM);
        Log.d("fetchNearbySites queryBounds", bounds.size() + "");

        List<Query> queries = new ArrayList<>();
        for (GeoQueryBounds b : bounds) {
            // Ordering by geohash with startAt and endAt selects documents whose geohash falls in
            // one range, and the equality filter keeps only approved ones.
            Query query =
                    db.collection("FlyingSites")
                            .orderBy("geohash")
                            .startAt(b.startHash)
                            .endAt(b.endHash)
                            .whereEqualTo("reviewStatus", "approved");
            queries.add(query);
        }

        matchingDocs = new ArrayList<>();
        for (Query query : queries) {
            query.get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // An unsuccessful task pins nothing here; the failure listener on the
                            // same task logs the exception.
                            if (task.isSuccessful()) {
                                // Each returned document is mapped onto a SubmitSite before the
                                // distance filter.
                                List<SubmitSite> sites = task.getResult().toObjects(SubmitSite.class);
                                Log.d("fetchNearbySites", sites.size() + "");
                                processDocument(sites, latLng);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("fetchNearbySites", e);
                        }
                    });
        }
    }

    private void loadMap() {
        // Style chosen from the saved preference and stored so onResume can detect a later change.
        currentMapType = MapBoxUtils.getMapStyle(requireActivity());
        // Setting a style discards all sources, layers, images and symbols of the old one, so the
        // callback has to rebuild all of them.
        mapboxMap.setStyle(currentMapType, new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                // Sources go in before updateMapLayers, because the circle layers name these
                // source ids.
                addAmaClubPoints();
                addEditorSelectedSitesPoints();
                updateMapLayers(style);
                MapBoxUtils.enableLocationComponent(mapboxMap, requireContext(), style);
                MapBoxUtils.initDroppedMarker(requireContext(), style);

                // The pin image is registered before any pin is created, and again on every new
                // style.
                style.addImage(sitIconId, getResources().getDrawable(R.drawable.spot_icon, null));
                // The old SymbolManager belongs to the previous style, so it is destroyed before
                // one is built on the new style.
                if (symbolManager != null) {
                    symbolManager.onDestroy();
                }
                symbolManager = new SymbolManager(mapView, mapboxMap, style);
                symbolManager.addClickListener(new OnSymbolClickListener() {
                    @Override
                    public boolean onAnnotationClick(Symbol symbol) {
                        // The tapped Symbol's id is looked up in markerMap, and the matching site
                        // is passed to the detail screen under the SITE_DETAIL_KEY extra.
                        SubmitSite site = markerMap.get(symbol.getId());
                        // detail activity
                        Intent myIntent = new Intent(getActivity(), SiteDetailActivity.class);
                        myIntent.putExtra("SITE_DETAIL_KEY", site);
                        getActivity().startActivity(myIntent);
                        return false;
                    }
                });
                // The new style has none of the old pins, so the sites already found are pinned
                // again.
                markers.clear();
                markerMap.clear();
                for (SubmitSite site : submitSites) {
                    addMapPin(site);
                }
                // After the SymbolManager's own click listener, so pin taps reach it first.
                mapboxMap.removeOnMapClickListener(WhereToFlyMapFragment.this);
                mapboxMap.addOnMapClickListener(WhereToFlyMapFragment.this);
            }
        });
    }

    /**
     * Reads the saved filter list; null means no settings have been saved, so both circle layers
     * are added. Otherwise each entry adds its layer when selected and missing, or removes it when
     * deselected. Finishing with updateLayers swaps the metre value set at creation for a pixel
     * radius for the current camera.
     */
    synchronized private void updateMapLayers(@NonNull Style style) {
        //check settings, if no settings, draw all points
        ArrayList<MapPoints> mapPoints = PreferencesManager.newInstance(requireActivity()).getMapPointsTypesList(true);
        if (mapPoints == null) {
            style.addLayer(createAmaLayer());
            style.addLayer(createFlyingSitesLayer());
        } else {
            for (int i = 0; i < mapPoints.size(); i++) {
                MapPoints ps = mapPoints.get(i);

                //ama flight site
                if (ps.getType() == MapPointsType.ama_flight_site) {
                    if (ps.isSelected()) {
                        if (style.getLayer(MapCircleId.amaId) == null) {
                            style.addLayer(createAmaLayer());
                        }
                    } else {
                        style.removeLayer(MapCircleId.amaId);
                    }
                }

                // editor selected
                if (ps.getType() == MapPointsType.editor_selected) {
                    if (ps.isSelected()) {
                        if (style.getLayer(MapCircleId.editorSelectedId) == null) {
                            style.addLayer(createFlyingSitesLayer());
                        }
                    } else {
                        style.removeLayer(MapCircleId.editorSelectedId);
                    }
                }
            }
        }

        updateLayers();
    }

    private void moveToLocation(Location location) {
        // Before onMapReady this does nothing; onMapReady moves the camera once the map exists.
        if (mapboxMap == null) return;
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude())) // Sets the new camera position
                .zoom(9) // Sets the zoom
                .build(); // Creates a CameraPosition from the builder

        // Animates over 1000 ms to zoom 9 centred on the location.
        mapboxMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(position), 1000);
    }

    /**
     * Adds the AMA source from the bundled asset once per style; the id check stops a second copy
     * when the callback runs again on the same style. If the URI can't be parsed, the trace is
     * printed and no source is added.
     */
    private void addAmaClubPoints() {
        try {
            Style style = mapboxMap.getStyle();
            if (null != style) {
                boolean added = (style.getSource(AMA_SOURCE_ID) != null);
                if (!added) {
                    GeoJsonSource amaCirclesSource = new GeoJsonSource(AMA_SOURCE_ID, new URI(AMA_SOURCE_URI));
                    style.addSource(amaCirclesSource);
                }
            }
        } catch (URISyntaxException uriSyntaxException) {
            uriSyntaxException.printStackTrace();
        }
    }

    /**
     * Works the same way as addAmaClubPoints, for the editor-selected asset and source id.
     */
    private void addEditorSelectedSitesPoints() {
        try {
            Style style = mapboxMap.getStyle();
            if (null != style) {
                boolean added = (style.getSource(EDITOR_SELECTED_SOURCE_ID) != null);
                if (!added) {
                    GeoJsonSource editorSelectedSource = new GeoJsonSource(EDITOR_SELECTED_SOURCE_ID, new URI(EDITOR_SELECTED_SOURCE_URI));
                    style.addSource(editorSelectedSource);
                }
            }
        } catch (URISyntaxException uriSyntaxException) {
            uriSyntaxException.printStackTrace();
        }
    }

    /**
     * The MapCircleId layer ids used here are the same ones updateMapLayers, updateLayers and
     * handleClickPoint look up.
     */
    private CircleLayer createAmaLayer() {
        MapCircle amaCircle = new MapCircle(MapCircleId.amaId, MapPointsType.ama_flight_site, AMA_CIRCLE_COLOR_ID, AMA_DISTANCE_IN_METERS);
        return createNewLayer(amaCircle, MapCircleId.amaId, AMA_SOURCE_ID);
    }

    private CircleLayer createFlyingSitesLayer() {
        MapCircle flyingSitesCircle = new MapCircle(MapCircleId.editorSelectedId, MapPointsType.editor_selected, EDITOR_SELECTED_CIRCLE_COLOR_ID, EDITOR_SELECTED_DISTANCE_IN_METERS);
        return createNewLayer(flyingSitesCircle, MapCircleId.editorSelectedId, EDITOR_SELECTED_SOURCE_ID);
    }

    /**
     * The starting radius is the metre distance cast to float; updateLayers then replaces it with
     * a pixel value. The layer draws with a 1 px white stroke at 0.8 opacity and only between zoom
     * 4 and 20.
     */
    private CircleLayer createNewLayer(MapCircle circle, String id, String sourceId) {
        CircleLayer layer = new CircleLayer(id, sourceId);
        layer.setProperties(
                PropertyFactory.circleRadius((float) circle.getDistance()),
                PropertyFactory.circleColor(UiUtils.getColor(requireContext(), circle.getColor())),
                PropertyFactory.circleStrokeColor(UiUtils.getColor(requireContext(), R.color.white)),
                PropertyFactory.circleStrokeWidth(1.0f),
                PropertyFactory.circleOpacity(0.8f)
        );

        layer.setMinZoom(4.0f);
        layer.setMaxZoom(20.0f);
        return layer;
    }

    /**
     * Converts a ground distance into screen pixels at the latitude of the visible centre, so the
     * result is a pixel count. For example,
     * 2000 m at 5 m per pixel gives a radius of 400 px. This depends on the current zoom and
     * latitude, so it has to be recomputed whenever the camera changes.
     */
    private float getCircleRadius(double distanceInMeters) {
        // The centre latitude is used because metres per pixel change with latitude as well as
        // zoom.
        double latitude = mapboxMap.getProjection().getVisibleRegion().latLngBounds
                .getCenter()
                .getLatitude();

        return (float) (distanceInMeters / (mapboxMap.getProjection()
                .getMetersPerPixelAtLatitude(latitude)));
    }

    @Override
    public void onCameraMove() {
        // Runs on each camera move, so the circles keep their ground size while the user zooms or
        // pans.
        updateLayers();
    }

    /**
     * Layers that are absent, e.g. filtered out, are skipped by updateLayerViewPerspective.
     */
    private void updateLayers() {
        //AMA
        updateLayerViewPerspective(MapCircleId.amaId, AMA_DISTANCE_IN_METERS);
        updateLayerViewPerspective(MapCircleId.editorSelectedId, EDITOR_SELECTED_DISTANCE_IN_METERS);
    }

    private void updateLayerViewPerspective(String layerId, double distanceInMeters) {
        // The style is null while a style is still loading, and then no radius is changed.
        Style style = mapboxMap.getStyle();
        if (style != null) {
            Layer layer = style.getLayer(layerId);

            if (null != layer) {
                layer.setProperties(
                        PropertyFactory.circleRadius(getCircleRadius(distanceInMeters)));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each MapView lifecycle call mirrors the fragment's own callback, as MapView requires.
        mapView.onStart();
        Log.d(TAG, "life onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        Log.d(TAG, "life onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * Listeners are removed and the map destroyed before the view is torn down so the map no longer
     * calls back into this fragment.
     */
    @Override
    public void onDestroyView() {
        if (mapboxMap != null) {
            mapboxMap.removeOnMapClickListener(this);
            mapboxMap.removeOnCameraMoveListener(this);
            mapboxMap.removeOnCameraIdleListener(this);
        }
        if (symbolManager != null) {
            symbolManager.onDestroy();
        }
        mapView.onDestroy();
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        // queryRenderedFeatures takes screen coordinates, so the map point is projected first.
        PointF pointf = mapboxMap.getProjection().toScreenLocation(point);
        handleClickPoint(pointf);
        return true;
    }

    private void handleClickPoint(PointF screenPoint) {
        // Only the circle layers listed by MapCircleId.getCirclesIds are searched; if several
        // circles lie under the tap, the first returned feature is used.
        List<Feature> features = mapboxMap.queryRenderedFeatures(screenPoint, MapCircleId.getCirclesIds());
        if (!features.isEmpty()) {
            Feature feature = features.get(0);

            Geometry geom = feature.geometry();
            // Only Point features open the sheet and the marker, and showDialog's casts depend on
            // this check.
            if (geom instanceof com.mapbox.geojson.Point) {
                showDialog(feature);
                showMarker((com.mapbox.geojson.Point) geom);
            }
        } else {
            // A tap on empty map hides the sheet and the dropped marker.
            collapseSheet();
            if (mapboxMap != null) {
                MapBoxUtils.hideMarkerLayer(mapboxMap);
            }
        }
    }

    private void showMarker(com.mapbox.geojson.Point geom) {
        if (mapboxMap != null) {
            LatLng latLng = new LatLng(geom.latitude(), geom.longitude());
            MapBoxUtils.showMarkerLayer(mapboxMap, latLng);
            centerCamera(latLng);
        }
    }

    private void showDialog(Feature feature) {
        // The site kind comes from the Site_Info property: a feature without it is treated as an
        // AMA site, and one with it gets the editor-selected title and colour.
        LatLng point = new LatLng(((com.mapbox.geojson.Point) feature.geometry()).latitude(), ((com.mapbox.geojson.Point) feature.geometry()).longitude());
        boolean amaSite = feature.getStringProperty("Site_Info") == null;
        String distance = MapBoxUtils.getFeatureDistance(requireActivity(), point, currentUserLocation);
        String title = getString(amaSite ? R.string.sheet_ama_flying_site : R.string.sheet_editor_selected_site);
        int bckColor = amaSite ? getResources().getColor(R.color.ama_flight_sites) : getResources().getColor(R.color.editor_selected_sites);

        UiUtils.populateDetailsBottomSheet(requireActivity(),
                feature.getStringProperty("name"),
                distance,
                feature.getStringProperty("Site_Info"),
                feature.getStringProperty("URL"),
                title,
                bckColor,
                point,
                requireView()
        );

        bottomSheetDialog.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Only the target is set; the 5 ms animation recentres almost at once.
     */
    private void centerCamera(LatLng point) {
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(point.getLatitude(), point.getLongitude())) // Sets the new camera position
                .build(); // Creates a CameraPosition from the builder

        mapboxMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(position), 5);
    }

    private void collapseSheet() {
        // Uses the hidden state rather than collapsed, so no part of the sheet stays on screen.
        bottomSheetDialog.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void showSitesFilterDialog() {
        // The sheet reports back through onFiltersChange and onMapTypeChange on this fragment.
        ProFilterBottomSheetFragment sheetFragment = ProFilterBottomSheetFragment.newInstance(this);
        sheetFragment.show(getChildFragmentManager(), "filterDialog");
    }

    /**
     * A filter change reuses the loaded style and only adds or removes circle layers.
     */
    @Override
    public void onFiltersChange() {
        Style style = mapboxMap.getStyle();
        if (style != null) {
            updateMapLayers(style);
        }
    }

    /**
     * A map type change reloads the whole style, which rebuilds sources, layers and pins.
     */
    @Override
    public void onMapTypeChange() {
        loadMap();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Log.d(TAG, "life resume");
        // A fetch starts only when no location timeout timer exists, so a fetch already under way
        // isn't restarted.
        if (locationTimeoutTimer == null) fetchCurrentLocation(false);

        // Reloads only when a style was applied before and the saved preference now names another
        // one.
        if (currentMapType != null && (!currentMapType.equals(MapBoxUtils.getMapStyle(requireActivity())))) {
            loadMap();
        }
    }

    @Override
    protected synchronized void onCurrentLocationFetched() {
        moveToLocation(currentUserLocation);

        if (symbolManager != null) {
            LatLng latLng = new LatLng(currentUserLocation.getLatitude(), currentUserLocation.getLongitude());
            fetchNearbySites(latLng);
        }

        hideProgress();
    }

    @Override
    protected void onFetchLocationError() {
        Log.e("whereToFlyMap", "error");
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the search request with an OK result is handled; a result without a location extra
        // leaves the camera as it is.
        if (requestCode == SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            final Location loc = data.getParcelableExtra("location");
            if (loc != null) {
                moveToLocation(loc);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        if (symbolManager != null) {
            LatLng latLng = mapboxMap.getCameraPosition().target;
            fetchNearbySites(latLng);
        }
    }

    /**
     * The user's upgraded flag picks the background colour, status bar colour and which of the two
     * logos is shown. It runs when the view is created and again on the status event handled
     * below.
     */
    private void initBackgroundColor() {
        if (UserManager.getInstance().getCurrentUser(getActivity()).isUpgraded()) {
            Log.d(TAG, "black, this is pro user");
            mLayout.setBackgroundColor(backgroundColorPro());
            changeStatusBarColor(R.color.defaultBackgroundPro);

            mLayout.findViewById(R.id.free_logo).setVisibility(View.GONE);
            mLayout.findViewById(R.id.pro_logo).setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "blue, this is free user");
            mLayout.setBackgroundColor(backgroundColorNormal());
            changeStatusBarColor(R.color.background_dark_navy);

            mLayout.findViewById(R.id.free_logo).setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.pro_logo).setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // 处理收到的事件
        if (event.getType() == MessageEvent.Type.AdaptyStatusChanged) {
            initBackgroundColor();
        }
    }
}
