/*
 * Drives MapDemoActivity under Robolectric, with the stub server running and the app's singletons
 * cleared before each test. setUp stores a map-point type list with two types deselected, then
 * launches the screen with a fixed current location and idles the main looper so the map and its
 * layers are ready. The tests check which circle layers the style holds and what the details sheet
 * shows for tapped points. They also check that closing the filter sheet hides a switched-off
 * layer and that a camera move sizes circles from the distances read back from preferences.
 */
package com.fenvivio.dronebuddy.mapbox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.managers.PreferencesManager;
import com.fenvivio.dronebuddy.mapbox.fragments.FilterBottomSheetFragment;
import com.fenvivio.dronebuddy.utils.MapBoxUtils;
import com.fenvivio.dronebuddy.utils.Utils;
import com.fenvivio.dronebuddy.vo.MapCircleId;
import com.fenvivio.dronebuddy.vo.MapPoints;
import com.fenvivio.dronebuddy.vo.MapPointsType;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Property;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapDemoActivityTest {
    private MapDemoActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
        // The list must be cached before the activity is built, because the screen reads the
        // selected types when it starts; the code indexes the list by each type's ordinal.
        ArrayList<MapPoints> points = MapBoxUtils.getNewCreatedMapPointsList();
        points.get(MapPointsType.small_airport.ordinal()).setSelected(false);
        points.get(MapPointsType.uas_flight_restriction.ordinal()).setSelected(false);
        PreferencesManager.newInstance(RuntimeEnvironment.getApplication()).cacheMapPointsTypesList(points, false);
        Location here = new Location("test");
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDemoActivity.class)
                .putExtra(MapDemoActivity.CURRENT_LOCATION, here);
        // setup() runs create through resume, and the idle that follows lets posted map callbacks
        // finish before any test reads mapboxMap.
        activity = Robolectric.buildActivity(MapDemoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectedTypesOnlyAndTapsFillSheet() {
        Style style = activity.mapboxMap.getStyle();
        // Layers exist for the selected types, while smallId and tfrId are expected to be absent,
        // matching the two types deselected in setUp.
        assertNotNull(style.getLayer(MapCircleId.largeId));
        assertNull(style.getLayer(MapCircleId.smallId));
        assertNotNull(style.getLayer(MapCircleId.nationalparkId));
        assertNull(style.getLayer(MapCircleId.tfrId));
        // The coordinate becomes a screen point through the live projection; the sheet then shows
        // what is drawn there and its distance from the launch location, with one decimal and a
        // "mi" suffix.
        tap(37.619, -122.375);
        assertEquals("San Francisco International Airport", text(R.id.tv_sheet_name));
        assertEquals("11.0 mi", text(R.id.tv_sheet_distance));
        tap(37.797, -122.465);
        assertEquals("Golden Gate National Recreation Area", text(R.id.tv_sheet_name));
        assertEquals("2.9 mi", text(R.id.tv_sheet_distance));
    }

    @Test
    public void currentLocationBeforeMapIsReadyDoesNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDemoActivity.class)
                .putExtra(MapDemoActivity.CURRENT_LOCATION, new Location("test"));
        // Only create() runs, so the map is not ready and mapboxMap is still null; the click
        // passes if it throws nothing.
        MapDemoActivity loading = Robolectric.buildActivity(MapDemoActivity.class, intent).create().get();
        assertNull(loading.mapboxMap);
        loading.findViewById(R.id.mcv_current_location).performClick();
    }

    @Test
    public void filterChangeHidesTypeAndTakesNewDistances() {
        // A distance changed in Map source since the screen opened.
        PreferencesManager preferences = PreferencesManager.newInstance(activity);
        ArrayList<MapPoints> points = preferences.getMapPointsTypesList(false);
        // The preferences change after launch, and the test expects the screen to use the new
        // 2-mile distance once the filter sheet closes.
        points.get(MapPointsType.medium_airport.ordinal()).setDistanceMiles(2);
        preferences.cacheMapPointsTypesList(points, false);
        activity.findViewById(R.id.mcv_map_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FilterBottomSheetFragment sheet = (FilterBottomSheetFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MapDemoActivity.FILTER_BOTTOM_SHEET_DIALOG);
        RecyclerView types = sheet.requireView().findViewById(R.id.rv_map_points_type);
        // The adapter position equals the type's ordinal here; clicking large_airport's switch
        // turns it off, since setUp left it selected, so closing the sheet sets that layer's
        // visibility to none.
        types.findViewHolderForAdapterPosition(MapPointsType.large_airport.ordinal()).itemView
                .findViewById(R.id.s_map_point_type).performClick();
        sheet.requireView().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Property.NONE, activity.mapboxMap.getStyle().getLayer(MapCircleId.largeId).getVisibility().value);
        // A camera move sizes the circles.
        activity.findViewById(R.id.mcv_current_location).performClick();
        Projection projection = activity.mapboxMap.getProjection();
        // The expected radius in pixels is the distance in metres divided by metres per pixel at
        // the visible centre's latitude; at 10 m per pixel, for example, getMetersFromMiles(2)
        // metres gives a tenth of that number in pixels, checked within 0.01.
        double metersPerPixel = projection.getMetersPerPixelAtLatitude(projection.getVisibleRegion().latLngBounds.getCenter().getLatitude());
        CircleLayer medium = (CircleLayer) activity.mapboxMap.getStyle().getLayer(MapCircleId.mediumId);
        assertEquals(Utils.getMetersFromMiles(2) / metersPerPixel, medium.getCircleRadius().value, 0.01);
    }

    private void tap(double lat, double lng) {
        // The screen point depends on the camera position at the moment of the tap, so it shifts
        // if the camera moves first.
        TestSupport.tap(activity.mapView, activity.mapboxMap.getProjection().toScreenLocation(new LatLng(lat, lng)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
