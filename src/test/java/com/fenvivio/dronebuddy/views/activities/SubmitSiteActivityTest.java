/*
 * Robolectric test of submitting a new flying site. It starts the submit screen with the latitude,
 * longitude and address extras a picked place brings, fills in the name and types, submits, and
 * reads the single stored FlyingSites document back. It then opens the user's submitted-sites map,
 * taps that site's pin and checks that the detail screen receives the same site.
 */
package com.fenvivio.dronebuddy.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.widget.EditText;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.models.SubmitSite;
import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubmitSiteActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
        TestSupport.signInPilot();
    }

    @Test
    public void pickedSiteWaitsForReviewAndShowsAmongMySubmitted() {
        // What PickSiteActivity sends.
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SubmitSiteActivity.class);
        double lat = 51.5;
        double lng = -0.1;
        // The extras are keyed "lat", "lng" and "address"; the lat and lng locals are reused below
        // for the geohash and the pin position.
        next.putExtra("lat", lat);
        next.putExtra("lng", lng);
        next.putExtra("address", "1 Hill Road");
        Activity submit = Robolectric.buildActivity(SubmitSiteActivity.class, next).setup().get();
        ((EditText) submit.findViewById(R.id.siteNameEdit)).setText("Hill Field");
        ((EditText) submit.findViewById(R.id.siteTypesEdit)).setText("FPV,Racing , ");
        // The types text "FPV,Racing , " must be stored as "FPV, Racing": entries are trimmed, the
        // empty last one is dropped, and the rest are joined with a comma and a space.
        submit.findViewById(R.id.submitButton).performClick();
        // Submitting finishes the screen, so waiting for that puts the reads after the write.
        TestSupport.waitFor(submit::isFinishing);

        List<SubmitSite> sites = FirebaseFirestore.getInstance().collection("FlyingSites").get().getResult()
                .toObjects(SubmitSite.class);
        assertEquals(1, sites.size());
        SubmitSite site = sites.get(0);
        assertEquals("Hill Field", site.getName());
        assertEquals("1 Hill Road", site.getAddress());
        assertEquals("FPV, Racing", site.getTypes());
        // The stored documentId must name the document the site actually lives in.
        assertTrue(FirebaseFirestore.getInstance().collection("FlyingSites").document(site.getDocumentId()).get()
                .getResult().exists());
        // The geohash must match GeoFire's own hash for the submitted coordinates.
        assertEquals(GeoFireUtils.getGeoHashForLocation(new GeoLocation(lat, lng)), site.getGeohash());
        assertEquals(FirebaseAuth.getInstance().getUid(), site.getSubmitUserUid());
        assertEquals(0, (int) site.getFavoriteNum());
        // The where-to-fly map queries reviewStatus == "approved" only.
        assertNotEquals("approved", site.getReviewStatus());

        Activity mine = Robolectric.buildActivity(MySubmittedActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        MapView mineMap = mine.findViewById(R.id.map_view);
        MapboxMap[] mapboxMap = new MapboxMap[1];
        mineMap.getMapAsync(m -> mapboxMap[0] = m);
        // The map is handed out asynchronously, so the test waits until the callback has stored
        // it.
        TestSupport.waitFor(() -> mapboxMap[0] != null);
        PointF pin = mapboxMap[0].getProjection().toScreenLocation(new LatLng(lat, lng));
        // Three pixels above the coordinate, where the pin's icon is drawn.
        TestSupport.tap(mineMap, new PointF(pin.x, pin.y - 3));
        Intent detail = shadowOf(mine).getNextStartedActivity();
        SubmitSite shown = (SubmitSite) detail.getSerializableExtra(SiteDetailActivity.SITE_DETAIL_KEY);
        assertEquals(site, shown);
    }
}
