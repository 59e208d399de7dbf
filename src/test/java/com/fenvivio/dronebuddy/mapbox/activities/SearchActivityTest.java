/*
 * Checks that SearchActivity turns typed text into a list of predictions and returns the tapped
 * prediction's coordinates as its result. It reaches through private fields to the Geocoder that
 * the search uses and loads it with one address through Robolectric's shadow, so the search gets
 * that address as its answer.
 */
package com.fenvivio.dronebuddy.mapbox.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
    }

    @Test
    public void tappedPredictionReturnsItsLocation() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Golden Gate Bridge, San Francisco, CA");
        address.setLatitude(37.8199);
        address.setLongitude(-122.4783);
        Object places = field(activity, "placesPredictionsUtils");
        // The field chain placesPredictionsUtils, placesClient, geocoder must match the field
        // names in the app's classes; if one is renamed, this throws NoSuchFieldException.
        shadowOf((Geocoder) field(field(places, "placesClient"), "geocoder")).setFromLocation(Collections.singletonList(address));
        ((EditText) activity.findViewById(R.id.edit_text_search)).setText("Golden Gate");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = activity.findViewById(R.id.recycleView_search_results);
        // The primary line is the address line up to its first comma.
        assertEquals("Golden Gate Bridge", ((TextView) results.getChildAt(0).findViewById(R.id.txt_primary)).getText().toString());
        results.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the row finishes with RESULT_OK and puts the address's latitude and longitude in
        // the LOCATION extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Location location = shadowOf(activity).getResultIntent().getParcelableExtra(SearchActivity.LOCATION);
        assertEquals(37.8199, location.getLatitude(), 1e-9);
        assertEquals(-122.4783, location.getLongitude(), 1e-9);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
