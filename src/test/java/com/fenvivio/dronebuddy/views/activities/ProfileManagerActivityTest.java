/*
 * Robolectric tests for the profile manager screen and the submitted-sites map. They run against
 * the local test server, with a reset app and a signed-in pilot. The first test keeps a
 * MainActivity alive and walks each manager button to the screen it starts. It then signs out and
 * checks that the main screen's map tab has become the login tab. The second test stores one site
 * for the current user, recreates the submitted-sites screen, changes the map type and taps that
 * site's pin to open its details.
 */
package com.fenvivio.dronebuddy.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.mapbox.fragments.WhereToFlyMapFragment;
import com.fenvivio.dronebuddy.models.SubmitSite;
import com.fenvivio.dronebuddy.views.fragments.user.LoginFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerActivityTest {

    @Before
    public void setUp() throws Exception {
        // Server first, then a reset app, then a signed-in user, so every test here starts from
        // the same state.
        TestSupport.startServer();
        TestSupport.resetApp();
        TestSupport.signInPilot();
    }

    @Test
    public void opensItsScreensAndSignOutBringsLoginTab() {
        MainActivity main = TestSupport.startMainAsReturningUser().get();
        assertTrue(secondTab(main) instanceof WhereToFlyMapFragment);
        Activity manager = Robolectric.buildActivity(ProfileManagerActivity.class).setup().get();
        // buttons and screens are parallel arrays: the button at index i must start the activity
        // class at index i.
        int[] buttons = {R.id.profileButton, R.id.favSitesButton, R.id.submittedSitesButton};
        List<Class<? extends Activity>> screens = Arrays.asList(ProfileActivity.class, MyFavActivity.class, MySubmittedActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            manager.findViewById(buttons[i]).performClick();
            // getNextStartedActivity pops the intent just started, so each pass sees only the
            // intent from its own button.
            Intent started = shadowOf(manager).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            // Each screen is then built from that exact intent and must still be running after
            // setup.
            assertFalse(Robolectric.buildActivity(screens.get(i), started).setup().get().isFinishing());
        }

        manager.findViewById(R.id.signOutButton).performClick();
        // Sign-out finishes the manager screen; waiting for that puts the checks below after it.
        TestSupport.waitFor(manager::isFinishing);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(secondTab(main) instanceof LoginFragment);
    }

    @Test
    public void submittedSitesMapKeepsPinsWhenTurnedAndAfterMapTypeChange() {
        // document() with no path makes a new id locally; the site stores that id and the
        // signed-in uid, so the submitted-sites screen lists it as this user's.
        DocumentReference ref = FirebaseFirestore.getInstance().collection("FlyingSites").document();
        SubmitSite site = new SubmitSite();
        site.setLatitude(0.01);
        site.setLongtitude(0.01);
        site.setDocumentId(ref.getId());
        site.setSubmitUserUid(FirebaseAuth.getInstance().getUid());
        ref.set(site);
        // Turned, so the system recreates it.
        MySubmittedActivity activity = Robolectric.buildActivity(MySubmittedActivity.class).setup().recreate().get();
        // Runs the work the recreated activity posted to the main thread, so the map fragment is
        // attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestSupport.pickSatelliteMap(map);

        // The location permission request it opens.
        shadowOf(activity).clearNextStartedActivities();
        MapView mapView = map.requireView().findViewById(R.id.map_view);
        // A one-element array lets the lambda hand the map out; it stays null until the looper is
        // idled below.
        MapboxMap[] mapboxMap = new MapboxMap[1];
        mapView.getMapAsync(m -> mapboxMap[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        PointF point = mapboxMap[0].getProjection().toScreenLocation(new LatLng(0.01, 0.01));
        // A pin's icon sits just above its coordinate.
        TestSupport.tap(mapView, new PointF(point.x, point.y - 2));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiteDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(site, intent.getSerializableExtra(SiteDetailActivity.SITE_DETAIL_KEY));
    }

    /**
     * Searches the current page's child fragments for either the map or the login fragment. It
     * returns null when neither is there, which makes the instanceof checks fail.
     */
    private static Fragment secondTab(MainActivity main) {
        Fragment tabs = MainActivityTest.current(main);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page instanceof WhereToFlyMapFragment || page instanceof LoginFragment) {
                return page;
            }
        }
        return null;
    }
}
