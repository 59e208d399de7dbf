/*
 * Exercises the where-to-fly map page inside MainActivity. Three sites are written to Firestore
 * before the app starts, location permission is granted with GPS enabled, and a signed-in
 * returning user opens the second tab. After showPage finds the page's fragment and map, one GPS
 * fix is simulated so the page can load the sites near it. The tests tap pins and circles through
 * the map projection and check the activity started or the details sheet. Further tests cover a
 * map-type change, re-creating the activity with the filter sheet open, and the time-out when no
 * new fix comes after returning to the screen.
 */
package com.fenvivio.dronebuddy.mapbox.fragments;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.models.SubmitSite;
import com.fenvivio.dronebuddy.views.activities.MainActivity;
import com.fenvivio.dronebuddy.views.activities.SiteDetailActivity;
import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WhereToFlyMapFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WhereToFlyMapFragment fragment;
    private MapView mapView;
    private MapboxMap map;
    private SubmitSite near;
    private SubmitSite far;
    private SubmitSite pending;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Each site gets a geohash from its coordinates so geohash queries can find it; only the
        // near, approved site is expected to become a tappable pin.
        near = addSite(37.80, -122.27, "approved");
        far = addSite(38.58, -121.49, "approved");
        pending = addSite(37.75, -122.20, "pending");
        TestSupport.signInPilot();
        controller = TestSupport.startMainAsReturningUser();
        activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        showPage();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        // The fix is simulated only after showPage has set map, so whatever the page draws for it
        // can be read through the projection.
        shadowOf(locationManager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinsOnlyApprovedSitesNearbyAndOpensTappedOne() {
        tapPin(far);
        tapPin(pending);
        // getNextStartedActivity removes what it returns, so this one null result covers both
        // earlier taps.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tapPin(near);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiteDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(near, intent.getSerializableExtra(SiteDetailActivity.SITE_DETAIL_KEY));
    }

    @Test
    public void circleTapFillsDetailsSheet() {
        // The sheet fills with the circle's name and its distance from the simulated fix,
        // formatted with one decimal.
        TestSupport.tap(mapView, map.getProjection().toScreenLocation(new LatLng(37.7702, -122.4936)));
        assertEquals("Spreckels Lake, Golden Gate Park", text(R.id.tv_sheet_name));
        assertEquals("4.1 mi", text(R.id.tv_sheet_distance));
    }

    @Test
    public void mapTypeChangeKeepsPins() {
        // A map-type change reloads the style; the pin still opening the detail screen shows that
        // the pins are added again.
        TestSupport.pickSatelliteMap(fragment);
        tapPin(near);
        assertEquals(SiteDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterSheetRecreatedWithTheScreenReachesTheNewMap() {
        fragment.requireView().findViewById(R.id.mcv_map_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MapView oldMapView = mapView;
        // recreate() rebuilds the activity; the fragment manager restores the open filter sheet,
        // while the old MapView is destroyed.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(oldMapView.isDestroyed());
        activity = controller.get();
        // Finds the new page fragment and MapView; the idle that follows lets getMapAsync assign
        // the new map before it is used.
        showPage();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet already exists after re-creation, so pickSatelliteMap uses it without clicking
        // the map-type button, and the choice must reach the new map.
        TestSupport.pickSatelliteMap(fragment);
        assertNotNull(map.getStyle());
    }

    @Test
    public void noNewFixOnReturnEndsWaitWithMessage() throws Exception {
        // The first fix came; back on the screen, no new one comes.
        controller.pause().stop().start().resume();
        // The time-out is a java.util.Timer of 10 s, on the real clock.
        Thread.sleep(9000);
        TestSupport.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.cant_fetch_current_location),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    private void showPage() {
        // Keeps the last WhereToFlyMapFragment among the tab page's child fragments; if none is
        // found, fragment keeps its earlier value.
        for (Fragment page : activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments()) {
            if (page instanceof WhereToFlyMapFragment) {
                fragment = (WhereToFlyMapFragment) page;
            }
        }
        mapView = fragment.requireView().findViewById(R.id.map_view);
        // The callback may run later, so callers idle the main looper before they use map.
        mapView.getMapAsync(m -> map = m);
    }

    private static SubmitSite addSite(double lat, double lng, String status) {
        DocumentReference ref = FirebaseFirestore.getInstance().collection("FlyingSites").document();
        SubmitSite site = new SubmitSite();
        // Names come out as "approved 37.8" and the like, built from the status and the latitude.
        site.setName(status + " " + lat);
        site.setLatitude(lat);
        site.setLongtitude(lng);
        site.setReviewStatus(status);
        site.setDocumentId(ref.getId());
        site.setGeohash(GeoFireUtils.getGeoHashForLocation(new GeoLocation(lat, lng)));
        ref.set(site);
        return site;
    }

    private void tapPin(SubmitSite site) {
        PointF point = map.getProjection().toScreenLocation(new LatLng(site.getLatitude(), site.getLongtitude()));
        // A pin's icon sits just above its coordinate.
        point.offset(0, -2);
        TestSupport.tap(mapView, point);
    }

    private String text(int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }
}
