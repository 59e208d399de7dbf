/*
 * Robolectric test of the site detail screen against the local test server. Setup signs in a pilot
 * and stores one fully filled site under FlyingSites/site1 with a favourite count of 0. The test
 * opens the screen with that site as its extra and checks every shown field. It then clicks the
 * favourite button three times, reading back the user's favourite subcollection and the site's
 * count after each click. Finally it closes the activity and checks that its map view was
 * destroyed.
 */
package com.fenvivio.dronebuddy.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.models.SubmitSite;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SiteDetailActivityTest {
    /**
     * The signed-in user's favourite subcollection, User/<uid>/favorite; entries are matched to a
     * site by their documentId field.
     */
    private CollectionReference favorites;
    private SubmitSite site;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
        TestSupport.signInPilot();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        favorites = db.collection("User").document(auth.getUid()).collection("favorite");
        site = new SubmitSite();
        site.setName("Hill Field");
        site.setSite_info("Open grass");
        site.setSite_url("https://hill.example");
        site.setTypes("FPV, Racing");
        site.setLatitude(51.5);
        site.setLongtitude(-0.1);
        site.setAddress("1 Hill Road");
        site.setDocumentId("site1");
        site.setFavoriteNum(0);
        site.setReviewStatus("approved");
        db.collection("FlyingSites").document("site1").set(site);
    }

    @Test
    public void showsSiteAndTogglesFavourite() {
        // Already a favourite of this user, while the site's count says 0.
        favorites.add(site);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteDetailActivity.class);
        intent.putExtra(SiteDetailActivity.SITE_DETAIL_KEY, site);
        ActivityController<SiteDetailActivity> controller = Robolectric.buildActivity(SiteDetailActivity.class, intent).setup();
        Activity activity = controller.get();
        TestSupport.waitFor(() -> true);
        assertEquals("Hill Field", text(activity, R.id.siteName));
        assertEquals("Open grass", text(activity, R.id.siteDesc));
        assertEquals("https://hill.example", text(activity, R.id.siteUrl));
        assertEquals("1 Hill Road", text(activity, R.id.address));
        // Coordinates show as the latitude, a comma and a space, then the longitude.
        assertEquals("51.5, -0.1", text(activity, R.id.coordinator));
        ViewGroup types = activity.findViewById(R.id.type);
        // The stored types "FPV, Racing" become one child view per entry, and the second reads
        // "Racing" with no leading space.
        assertEquals("Racing", ((TextView) types.getChildAt(1)).getText().toString());

        // The site starts as a favourite, so the first click removes it and the second adds it
        // back. The count goes 0, 1, 0, so removing a favourite never takes it below 0 here.
        toggle(activity, 0, 0);
        toggle(activity, 1, 1);
        toggle(activity, 0, 0);

        // Closing it destroys its map.
        MapView mapView = activity.findViewById(R.id.map_view);
        controller.pause().stop().destroy();
        assertTrue(mapView.isDestroyed());
    }

    /**
     * Clicks the favourite button once, then checks how many favourites point at site1 and what
     * favoriteNum the stored site now holds.
     */
    private void toggle(Activity activity, int favoriteCount, int favoriteNum) {
        activity.findViewById(R.id.fav).performClick();
        TestSupport.waitFor(() -> true);
        // getResult is read without waiting on the task, so the query must already be complete at
        // this point.
        assertEquals(favoriteCount, favorites.whereEqualTo("documentId", "site1").get().getResult()
                .toObjects(SubmitSite.class).size());
        assertEquals(favoriteNum, (int) FirebaseFirestore.getInstance().collection("FlyingSites").document("site1")
                .get().getResult().toObject(SubmitSite.class).getFavoriteNum());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
