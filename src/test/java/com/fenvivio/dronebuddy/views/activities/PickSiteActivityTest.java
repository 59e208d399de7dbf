/*
 * Tests the site picker. A tap on the map places a pin view whose bottom centre sits on the tapped
 * point, FetchAddressIntentService looks up its address, and Next starts SubmitSiteActivity with
 * lat, lng and address extras. TestSupport's Geocoder shadow answers every look-up with the same
 * two-line address, whatever the coordinates. The second test grants location and checks three
 * things: a fix arriving after a tap starts no look-up, the current-location button does start
 * one, and destroying the activity empties the MapView.
 */
package com.fenvivio.dronebuddy.views.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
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
import android.view.View;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/**
 * AddressGeocoder replaces Geocoder for the whole test class, including inside the intent service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.AddressGeocoder.class)
public class PickSiteActivityTest {
    private MapboxMap map;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
    }

    @Test
    public void tapPinsSiteAndNextSubmitsIt() {
        PickSiteActivity activity = Robolectric.buildActivity(PickSiteActivity.class).setup().get();
        MapView mapView = activity.findViewById(R.id.map_view);
        mapView.getMapAsync(m -> map = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The location permission request it opens.
        shadowOf(activity).clearNextStartedActivities();
        View next = activity.findViewById(R.id.next);
        next.performClick();
        // Next with nothing picked starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        PointF point = new PointF(100, 150);
        TestSupport.tap(mapView, point);
        // The pin's bottom centre sits on the tapped point.
        View pin = mapView.getChildAt(0);
        assertEquals(point.x, pin.getX() + pin.getLayoutParams().width / 2f, 0.5);
        assertEquals(point.y, pin.getY() + pin.getLayoutParams().height, 0.5);
        // The activity only queued the service; this runs it and idles so the address reaches the
        // activity before Next.
        TestSupport.runAddressService(activity);

        next.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The expected coordinates come from the same projection that the activity uses, so the
        // test needs no known camera position.
        LatLng tapped = map.getProjection().fromScreenLocation(point);
        assertEquals(SubmitSiteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tapped.getLatitude(), intent.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(tapped.getLongitude(), intent.getDoubleExtra("lng", 0), 1e-9);
        // The two address lines are joined with a comma and a space.
        assertEquals("Pier 39, San Francisco, CA 94133", intent.getStringExtra("address"));
    }

    @Test
    public void locationFixKeepsTappedAddressAndCurrentLocationPinsIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<PickSiteActivity> controller = Robolectric.buildActivity(PickSiteActivity.class).setup();
        PickSiteActivity activity = controller.get();
        MapView mapView = activity.findViewById(R.id.map_view);
        // There is no getMapAsync here; the tap and the button both go through the activity's own
        // map.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.tap(mapView, new PointF(100, 150));
        TestSupport.runAddressService(activity);

        // The first fix comes after the tap: no look-up of its address replaces the tapped point's.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        shadowOf(locationManager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // runAddressService took the tap's request, so any service queued now would have come from
        // the fix.
        assertNull(shadowOf(activity).peekNextStartedService());

        // The current-location button pins the fix and looks up its address.
        activity.findViewById(R.id.mcv_current_location).performClick();
        // peek leaves the request queued, so runAddressService can take it next.
        Location lookedUp = shadowOf(activity).peekNextStartedService().getParcelableExtra("ADDRESS_LOCATION_KEY");
        assertEquals(here.getLatitude(), lookedUp.getLatitude(), 1e-9);
        assertEquals(here.getLongitude(), lookedUp.getLongitude(), 1e-9);
        TestSupport.runAddressService(activity);
        activity.findViewById(R.id.next).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(here.getLatitude(), intent.getDoubleExtra("lat", 0), 1e-9);

        // Leaving destroys the map and its marker views.
        controller.pause().stop().destroy();
        assertTrue(mapView.isDestroyed());
        // Destroying the activity removes the marker views as well as destroying the map.
        assertEquals(0, mapView.getChildCount());
    }
}
