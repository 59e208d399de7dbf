/*
 * Lets the user pick a site location on a Mapbox map and hands it to SubmitSiteActivity. A map
 * tap, a search result or the current-location button each drop a single pin through renderMapPin,
 * which sets selectedPoint, and each starts FetchAddressIntentService; the service's answer comes
 * back through AddressResultReceiver into currentAddress. Setup runs in order: onMapReady
 * registers the click and camera listeners and loads the style, and the style callback adds the
 * GeoJSON source, sizes the circle layers and only then creates markerViewManager. On every camera
 * move two circle layers are resized so their radius keeps matching a fixed distance in meters.
 */
package com.fenvivio.dronebuddy.mapbox.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.mapbox.activities.SearchActivity;
import com.fenvivio.dronebuddy.services.FetchAddressIntentService;
import com.fenvivio.dronebuddy.utils.MapBoxUtils;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.views.activities.SubmitSiteActivity;
import com.fenvivio.dronebuddy.views.fragments.CurrentLocationFragment;
import com.fenvivio.dronebuddy.vo.MapCircleDistanceDefault;
import com.fenvivio.dronebuddy.vo.MapCircleId;
import com.fenvivio.dronebuddy.vo.MapPointsType;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.net.URI;
import java.net.URISyntaxException;

public class PickSiteFragment extends CurrentLocationFragment implements OnMapReadyCallback,
        MapboxMap.OnMapClickListener,
        MapboxMap.OnCameraMoveListener,
        MarkerView.OnPositionUpdateListener {

    private static final int SEARCH_REQUEST_CODE = 793;
    /**
     * The AMA circles and the editor-selected circles both take their radius from the
     * ama_flight_site default, so both layers are drawn the same size.
     */
    private final Double AMA_DISTANCE_IN_METERS = MapCircleDistanceDefault.getCircleDistance(MapPointsType.ama_flight_site);
    private final String EDITOR_SELECTED_SOURCE_ID = "es_club";
    private final String EDITOR_SELECTED_SOURCE_URI  = "asset://flying_sites.geojson";
    private final Double EDITOR_SELECTED_DISTANCE_IN_METERS = MapCircleDistanceDefault.getCircleDistance(MapPointsType.ama_flight_site);
    private MapView mapView = null;
    private MapboxMap mapboxMap = null;
    private MarkerViewManager markerViewManager = null;
    /**
     * Pin size in pixels, set in onCreate; it is used both for the pin image's width and height
     * and for the anchor offset in onUpdate.
     */
    private int markerWidth = 0;
    private MarkerView marker;
    private AddressResultReceiver mResultReceiver;
    private String currentAddress;
    private CardView searchButton;
    private CardView currentLocationButton;
    private LatLng selectedPoint;
    private Button nextButton;

    public PickSiteFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markerWidth = UiUtils.dip2px(getContext(), 40f);
        // A Handler built here uses the looper of the thread running onCreate, which is the main
        // thread, so onReceiveResult and the write to currentAddress run there.
        mResultReceiver = new AddressResultReceiver(new Handler());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle save) {
        View view = inflater.inflate(R.layout.fragment_pick_site, container, false);
        mapView = view.findViewById(R.id.map_view);
        searchButton = view.findViewById(R.id.mcv_search);
        currentLocationButton = view.findViewById(R.id.mcv_current_location);
        nextButton = view.findViewById(R.id.next);

        view.findViewById(R.id.btn_map_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.flyapp.example/review-guidance"));
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Does nothing until the style callback has created markerViewManager; in that case
     * selectedPoint is also left unchanged, so an early tap does not enable Next.
     */
    private void renderMapPin(LatLng point) {
        if (null == markerViewManager) {
            return;
        }
        // Removing the previous marker keeps at most one pin on the map.
        if (null != marker) {
            markerViewManager.removeMarker(marker);
        }
        selectedPoint = point;
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.spot_icon);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(markerWidth, markerWidth));
        marker = new MarkerView(point, imageView);
        // The listener (onUpdate below) shifts the pin's screen position so the image sits above
        // the coordinate.
        marker.setOnPositionUpdateListener(this);
        markerViewManager.addMarker(marker);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onMapReady runs later, when the map is ready, so mapboxMap stays null until then.
        mapView.getMapAsync(this);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(requireActivity(), SearchActivity.class), SEARCH_REQUEST_CODE);
            }
        });

        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentUserLocation is filled in by the superclass and stays null until a
                // location fix arrives, so an early press does nothing.
                if (null == mapView || null == currentUserLocation) {
                    return;
                }
                moveToLocation(currentUserLocation);
                renderMapPin(new LatLng(currentUserLocation.getLatitude(), currentUserLocation.getLongitude()));
                fetchAddress(currentUserLocation);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next ignores presses until a pin is placed; currentAddress is sent as it stands
                // and may still be null if the address lookup has not returned yet.
                if (null == selectedPoint) {
                    return;
                }
                Intent intent = new Intent(getContext(), SubmitSiteActivity.class);
                intent.putExtra("lat", selectedPoint.getLatitude());
                intent.putExtra("lng", selectedPoint.getLongitude());
                intent.putExtra("address", currentAddress);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for a fix only while none is known; the result arrives through
        // onCurrentLocationFetched or onFetchLocationError.
        if (null == currentUserLocation) {
            fetchCurrentLocation();
        }
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.setMinZoomPreference(7.0);
        this.mapboxMap.addOnCameraMoveListener(this);
        this.mapboxMap.addOnMapClickListener(this);
        loadMap();
        // The location fix may arrive before or after the map; this call and
        // onCurrentLocationFetched both move the camera, and moveToLocation returns early while
        // mapboxMap is null.
        if (null != currentUserLocation) {
            moveToLocation(currentUserLocation);
        }
    }

    private void loadMap() {
        mapboxMap.setStyle("mapbox://styles/mapbox/outdoors-v11", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                // The source is added before the layers are resized, and the pin manager is
                // created last, so renderMapPin ignores taps until this callback has run.
                addEditorSelectedSitesPoints();
                updateMapLayers(style);
                MapBoxUtils.enableLocationComponent(mapboxMap, requireContext(), style);
                MapBoxUtils.initDroppedMarker(requireContext(), style);
                markerViewManager = new MarkerViewManager(mapView, mapboxMap);
            }
        });
    }

    /**
     * The style argument is not used; updateLayers reads the style from mapboxMap instead.
     */
    private synchronized void updateMapLayers(Style style) {
        updateLayers();
    }

    private void moveToLocation(Location location) {
        if (null == mapboxMap) {
            return;
        }
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(9.0)
                .build();
        // Zooms to 9 over a 1000 ms animation.
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);
    }

    private void addEditorSelectedSitesPoints() {
        try {
            Style style = mapboxMap.getStyle();
            if (null != style) {
                // Checking first means reloading the style never adds a second source under the
                // same id.
                boolean isSiteAlreadyAdded = style.getSource(EDITOR_SELECTED_SOURCE_ID) != null;
                if (!isSiteAlreadyAdded) {
                    style.addSource(new GeoJsonSource(EDITOR_SELECTED_SOURCE_ID, new URI(EDITOR_SELECTED_SOURCE_URI)));
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts meters to pixels at the latitude of the visible centre, e.g. 8000 m at 10 m per
     * pixel gives an 800 px radius; circles far from the centre use that same scale.
     */
    private float getCircleRadius(double distanceInMeters) {
        LatLng center = mapboxMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
        return (float) (distanceInMeters / mapboxMap.getProjection().getMetersPerPixelAtLatitude(center.getLatitude()));
    }

    @Override
    public void onCameraMove() {
        // Runs on every camera movement so the circle radius follows the zoom level as it changes.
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
            // A layer missing from the current style is skipped; no layer is created here.
            if (layer != null) {
                layer.setProperties(PropertyFactory.circleRadius(getCircleRadius(distanceInMeters)));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed and the map destroyed with the view so camera and click callbacks
        // stop reaching this fragment.
        if (null != mapboxMap) {
            mapboxMap.removeOnMapClickListener(this);
            mapboxMap.removeOnCameraMoveListener(this);
        }
        if (null != markerViewManager) {
            markerViewManager.onDestroy();
        }
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        renderMapPin(point);
        // A Location object requires a provider name, but only its latitude and longitude are read
        // by the address lookup.
        Location location = new Location("dummy provider");
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        fetchAddress(location);
        // Returning true marks the click as handled.
        return true;
    }

    private void centerCamera(LatLng location) {
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .build();
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 5);
    }

    @Override
    protected synchronized void onCurrentLocationFetched() {
        moveToLocation(currentUserLocation);
        // The address is looked up, unless a point is already picked, but no pin is placed, so
        // Next stays inactive until the user picks a point.
        if (null == selectedPoint) {
            fetchAddress(currentUserLocation);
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

       if (requestCode == SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Location selectedLocation = data.getParcelableExtra("location");
            if (null != selectedLocation) {
                moveToLocation(selectedLocation);
                fetchAddress(selectedLocation);
                // The pin is placed after the camera move and address request; before the style
                // has loaded, only the camera move and the lookup take effect.
                renderMapPin(new LatLng(selectedLocation.getLatitude(), selectedLocation.getLongitude()));
            }
        }
    }

    @Override
    public PointF onUpdate(@NonNull PointF currentMarkerPosition) {
        // Shifts the point left by half the pin width and up by the full width, so the image's
        // bottom centre sits on the coordinate, e.g. width 100 and (500, 800) gives (450, 700).
        PointF result = new PointF(currentMarkerPosition.x, currentMarkerPosition.y);
        result.offset((float) (-markerWidth / 2.0), -markerWidth);
        return result;
    }

    private void fetchAddress(Location selectedLocation) {
        FragmentActivity activity = getActivity();
        // Skips the lookup when the fragment has no activity or isActive() is false, leaving
        // currentAddress as it was.
        if (activity != null && isActive()) {
            Intent intent = new Intent(activity, FetchAddressIntentService.class);
            // The receiver travels in the intent so the service can send its result back; these
            // extra keys must match the ones the service reads.
            intent.putExtra("RECEIVER_KEY", mResultReceiver);
            intent.putExtra("ADDRESS_LOCATION_KEY", selectedLocation);
            intent.putExtra("NEED_DETAIL_KEY", true);
            activity.startService(intent);
        }
    }

    /**
     * Delivers the address service's results to this fragment.
     */
    private class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Any other code leaves currentAddress unchanged.
            if (resultCode == Activity.RESULT_OK) {
                // Address found.
                if (resultData != null && isActive()) {
                    // The string may be null if the result bundle has no address under this key.
                    String address = resultData.getString("RESULT_ADDRESS_KEY");
                    onFetchAddress(address);
                }
            }
        }
    }

    /**
     * Each result overwrites the last, so whichever answer arrives last is kept, whichever point
     * it was requested for.
     */
    private void onFetchAddress(String locationAddress) {
        currentAddress = locationAddress;
    }

    @Override
    public String getToolBarTitle() {
        return "Select flying site location";
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

}
