/*
 * A Mapbox map that pins the signed-in user's flying sites. isFav selects either the user's
 * favorite documents or the FlyingSites they submitted. Every onStart fetches again, and the fetch
 * races the style load: renderMapPin draws only once a SymbolManager exists, and onStyleLoaded
 * calls it too, so whichever finishes last draws the pins. Tapping a pin looks up its site in
 * markerMap by symbol id and opens SiteDetailActivity. On each camera move, two circle layers get
 * a new pixel radius so they keep a fixed ground distance. The style is reloaded when the filter
 * dialog reports a map-type change or when the stored style differs on resume.
 */
package com.fenvivio.dronebuddy.mapbox.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.mapbox.activities.SearchActivity;
import com.fenvivio.dronebuddy.models.SubmitSite;
import com.fenvivio.dronebuddy.utils.MapBoxUtils;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.views.activities.SiteDetailActivity;
import com.fenvivio.dronebuddy.views.fragments.CurrentLocationFragment;
import com.fenvivio.dronebuddy.vo.MapCircleDistanceDefault;
import com.fenvivio.dronebuddy.vo.MapCircleId;
import com.fenvivio.dronebuddy.vo.MapPointsType;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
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
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlyMapSitesFragment extends CurrentLocationFragment
        implements OnMapReadyCallback, MapboxMap.OnCameraMoveListener, ProFilterBottomSheetFragment.MapFiltersChangeListener {

    private MapView mapView = null;
    private MapboxMap mapboxMap = null;

    /**
     * Both distance constants read the default metres for ama_flight_site. updateLayers turns them
     * into pixel radii on each camera move.
     */
    private final Double AMA_DISTANCE_IN_METERS = MapCircleDistanceDefault.getCircleDistance(MapPointsType.ama_flight_site);
    private final Double EDITOR_SELECTED_DISTANCE_IN_METERS = MapCircleDistanceDefault.getCircleDistance(MapPointsType.ama_flight_site);
    private BottomSheetBehavior<RelativeLayout> bottomSheetDialog;
    private CardView searchButton, currentLocationButton, filterButton;
    private FirebaseAuth auth;
    private FirebaseFirestore db;
    /**
     * Matched in onActivityResult to tell the search result apart from other results.
     */
    private static final int SEARCH_REQUEST_CODE = 793;

    private String currentMapType;
    private boolean isFav = false;
    /**
     * Replaced wholesale on each successful fetch. A failed fetch leaves the previous list and its
     * pins in place.
     */
    private List<SubmitSite> data = new ArrayList<>();

    public static Fragment newInstance(boolean isFav) {
        return new FlyMapSitesFragment(isFav);
    }

    public FlyMapSitesFragment(boolean isFav) {
        this.isFav = isFav;
    }

    /**
     * For the system's recreation of the screen; its activity then shows a new instance.
     */
    public FlyMapSitesFragment() {
    }

    private int markerWidth = 0;
    private int markerHeight = 0;
    private String sitIconId = "fly_site_icon";

    private SymbolManager symbolManager;
    /**
     * Maps each drawn Symbol's id to its site. It is cleared together with
     * symbolManager.deleteAll, so the ids stay matched to the symbols on screen.
     */
    private HashMap<Long, SubmitSite> markerMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        // A 40dp placeholder. onCreateView overwrites it with the decoded icon width.
        markerWidth = UiUtils.dip2px(getActivity(), 40);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flymap_sites, container, false);
        mapView = view.findViewById(R.id.map_view);
        RelativeLayout detailsBottomSheet = view.findViewById(R.id.detailsBottomSheet);
        bottomSheetDialog = BottomSheetBehavior.from(detailsBottomSheet);
        searchButton = view.findViewById(R.id.mcv_search);
        currentLocationButton = view.findViewById(R.id.mcv_current_location);
        filterButton = view.findViewById(R.id.mcv_map_type);

        // Decoding spot_icon fills outWidth and outHeight with its pixel size at this device's
        // density. markerHeight is then used for the pin offset.
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        BitmapFactory.decodeResource(getResources(), R.drawable.spot_icon, dimensions);
        markerWidth = dimensions.outWidth;
        markerHeight = dimensions.outHeight;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFav) {
            fetchFavData();
        } else {
            fetchSubmittedData();
        }
    }

    private void fetchFavData() {
        // Reads every document under User/{uid}/favorite for the signed-in user. The results are
        // drawn only on success.
        db.collection("User").
                document(auth.getUid()).
                collection("favorite").
                get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            data = task.getResult().toObjects(SubmitSite.class);
                            renderMapPin();
                        }
                    }
                });
    }

    private void fetchSubmittedData() {
        // Queries FlyingSites for documents whose submitUserUid equals the signed-in user's id.
        db.collection("FlyingSites").
                whereEqualTo("submitUserUid", auth.getUid()).
                get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            data = task.getResult().toObjects(SubmitSite.class);
                            renderMapPin();
                        }
                    }
                });
    }

    private void renderMapPin() {
        // The data may come before the style; onStyleLoaded draws it then.
        if (symbolManager == null) {
            return;
        }
        // Every start fetches the data again; its pins replace the ones drawn before.
        symbolManager.deleteAll();
        markerMap.clear();
        for (SubmitSite site : data) {
            // Pins use the icon registered as sitIconId, scaled to a quarter size. The y offset is
            // minus half the bitmap height, which shifts the icon upward. For example, a 120 px
            // tall bitmap gives an offset of -60.
            SymbolOptions symbolOptions = new SymbolOptions()
                    .withLatLng(new LatLng(site.getLatitude(), site.getLongtitude()))
                    .withIconSize(0.25f)
                    .withIconOffset(new Float[]{0.0f, -0.50f * markerHeight})
                    .withIconImage(sitIconId)
                    .withDraggable(false);
            Symbol symbol = symbolManager.create(symbolOptions);
            markerMap.put(symbol.getId(), site);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onMapReady arrives later through the callback. Until then mapboxMap is null, and
        // moveToLocation returns early.
        mapView.getMapAsync(this);
        // The details sheet starts hidden. It only expands when showDialog runs for a tapped
        // feature.
        bottomSheetDialog.setState(BottomSheetBehavior.STATE_HIDDEN);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchIntent = new Intent(requireActivity(), SearchActivity.class);
                startActivityForResult(searchIntent, SEARCH_REQUEST_CODE);
            }
        });
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a location has been fetched.
                if (mapView != null && currentUserLocation != null) {
                    moveToLocation(currentUserLocation);
                }
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSitesFilterDialog();
            }
        });
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        this.mapboxMap.setMinZoomPreference(7);

        this.mapboxMap.addOnCameraMoveListener(this);

        loadMap();
        // Covers the case where the location arrived before the map. Otherwise
        // onCurrentLocationFetched moves the camera once it has the location.
        if (currentUserLocation != null) {
            moveToLocation(currentUserLocation);
        }
    }

    private void loadMap() {
        // Remembered so onResume can tell whether the stored style changed while the fragment was
        // paused.
        currentMapType = MapBoxUtils.getMapStyle(requireActivity());
        mapboxMap.setStyle(currentMapType,
                new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        updateMapLayers(style);
                        MapBoxUtils.enableLocationComponent(mapboxMap, requireContext(), style);
                        MapBoxUtils.initDroppedMarker(requireContext(), style);

                        // Register the site marker icon with the style
                        Drawable customDrawable = getResources().getDrawable(R.drawable.spot_icon, null);
                        style.addImage(sitIconId, customDrawable);

                        // setStyle replaces the old style, so the previous manager is destroyed
                        // and a new one is bound to the new style.
                        if (symbolManager != null) {
                            symbolManager.onDestroy();
                        }
                        symbolManager = new SymbolManager(mapView, mapboxMap, style);
                        symbolManager.addClickListener(new OnSymbolClickListener() {
                            @Override
                            public boolean onAnnotationClick(Symbol symbol) {
                                // markerMap is keyed by symbol id, so this finds the site that
                                // renderMapPin stored for this pin. Returning false leaves the
                                // click unconsumed by this listener.
                                SubmitSite site = markerMap.get(symbol.getId());

                                Intent intent = new Intent(getActivity(), SiteDetailActivity.class);
                                intent.putExtra("SITE_DETAIL_KEY", site);
                                getActivity().startActivity(intent);
                                return false;
                            }
                        });
                        // Draws any data that was fetched before the style was ready.
                        renderMapPin();
                    }
                });
    }

    private synchronized void updateMapLayers(@NonNull Style loadedMapStyle) {
        updateLayers();
    }

    private void moveToLocation(Location location) {
        if (mapboxMap == null) {
            return;
        }
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(9)
                .build();

        // Animates over 1000 ms to the location at zoom 9.
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);
    }

    /**
     * Converts a ground distance to pixels at the visible centre's latitude. For example, 8000 m
     * at 20 metres per pixel returns 400.
     */
    private float getCircleRadius(double radiusInMeters) {
        LatLng mapCenter = mapboxMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
        double scale = mapboxMap.getProjection().getMetersPerPixelAtLatitude(mapCenter.getLatitude());
        return (float) (radiusInMeters / scale);
    }

    @Override
    public void onCameraMove() {
        // Runs on every camera move, so the circle radii keep the same ground size as the zoom
        // changes.
        updateLayers();
    }

    private void updateLayers() {
        updateLayerViewPerspective(MapCircleId.amaId, AMA_DISTANCE_IN_METERS);
        updateLayerViewPerspective(MapCircleId.editorSelectedId, EDITOR_SELECTED_DISTANCE_IN_METERS);
    }

    private void updateLayerViewPerspective(String layerId, double distanceInMeters) {
        Style style = mapboxMap.getStyle();
        if (style != null) {
            Layer layer = style.getLayer(layerId);
            // Styles without these circle layers are skipped without error.
            if (layer != null) {
                layer.setProperties(PropertyFactory.circleRadius(getCircleRadius(distanceInMeters)));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The listener and the symbol manager are released before mapView.onDestroy tears the map
        // down.
        if (mapboxMap != null) {
            mapboxMap.removeOnCameraMoveListener(this);
        }
        if (symbolManager != null) {
            symbolManager.onDestroy();
        }
        mapView.onDestroy();
        super.onDestroyView();
    }

    private void handleClickPoint(@NonNull PointF screenPoint) {
        // Only features from the circle layers at the tapped screen point count. The first one
        // wins when several overlap.
        List<Feature> features = mapboxMap.queryRenderedFeatures(screenPoint, MapCircleId.getCirclesIds());

        if (!features.isEmpty()) {
            Feature feature = features.get(0);

            if (feature.geometry() instanceof Point) {
                showDialog(feature);
                showMarker((Point) feature.geometry());
            }
        } else {
            // A tap on empty map hides the details sheet and the dropped marker.
            collapseSheet();
            if (mapboxMap != null) {
                MapBoxUtils.hideMarkerLayer(mapboxMap);
            }
        }

    }

    private void showMarker(Point clickPoint) {
        if (mapboxMap != null) {
            LatLng point = new LatLng(clickPoint.latitude(), clickPoint.longitude());
            MapBoxUtils.showMarkerLayer(mapboxMap, point);
            centerCamera(point);
        }
    }

    private void showDialog(Feature feature) {
        LatLng markerCoordinates = new LatLng(
                ((Point) feature.geometry()).latitude(),
                ((Point) feature.geometry()).longitude()
        );
        // Features without a Site_Info property count as AMA sites. That choice picks the sheet's
        // label and category colour.
        boolean isAMATypePlace = feature.getStringProperty("Site_Info") == null;
        String distanceText = MapBoxUtils.getFeatureDistance(requireActivity(), markerCoordinates, currentUserLocation);
        String mapPoint = getString(isAMATypePlace ? R.string.sheet_ama_flying_site : R.string.sheet_editor_selected_site);
        int colorCategory = isAMATypePlace ? getResources().getColor(R.color.ama_flight_sites) : getResources().getColor(R.color.editor_selected_sites);

        UiUtils.populateDetailsBottomSheet(
                requireActivity(),
                feature.getStringProperty("name"),
                distanceText,
                feature.getStringProperty("Site_Info"),
                feature.getStringProperty("URL"),
                mapPoint,
                colorCategory,
                markerCoordinates,
                requireView()
        );

        bottomSheetDialog.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void centerCamera(LatLng latLng) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latLng.getLatitude(), latLng.getLongitude()))
                .build();
        // The 5 ms duration makes this close to a jump to the point.
        mapboxMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition), 5);
    }

    private void collapseSheet() {
        bottomSheetDialog.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void showSitesFilterDialog() {
        // Passes this fragment as the listener. Filter changes then come back through
        // onFiltersChange and onMapTypeChange.
        ProFilterBottomSheetFragment dialog = ProFilterBottomSheetFragment.newInstance(FlyMapSitesFragment.this);
        dialog.show(getChildFragmentManager(), "filterDialog");
    }

    @Override
    public void onFiltersChange() {
        Style style = mapboxMap.getStyle();
        if (style != null) {
            updateMapLayers(style);
        }
    }

    @Override
    public void onMapTypeChange() {
        // A map-type change needs a full style reload, which also rebuilds the icon, the symbol
        // manager and the pins.
        loadMap();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentUserLocation == null) {
            fetchCurrentLocation();
        }
        // Reloads only when a style was loaded before and the stored style now differs, for
        // example after a change made on another screen.
        if (currentMapType != null && !currentMapType.equals(MapBoxUtils.getMapStyle(requireActivity()))) {
            loadMap();
        }
    }

    @Override
    protected synchronized void onCurrentLocationFetched() {
        moveToLocation(currentUserLocation);
        hideProgress();
    }

    @Override
    protected void onFetchLocationError() {
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SEARCH_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // SearchActivity returns the chosen place as a Location extra under the key
                    // "location".
                    Location searchLocation = data.getParcelableExtra("location");
                    if (searchLocation != null) {
                        moveToLocation(searchLocation);
                    }
                }
                break;
        }

    }

    @Override
    public String getToolBarTitle() {
        // The title follows the same isFav flag that chose the data source.
        return isFav ? "My favorite sites" : "My submitted sites";
    }

    @Override
    public boolean showBackButton() {
        return true;
    }
}
