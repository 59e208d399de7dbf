/*
 * Robolectric test of the wind forecast screen. With the user's unit set to m/s, it opens the
 * forecast at a simulated San Francisco fix and checks the current wind and the hourly and daily
 * lists. It then searches a place whose geocoder answer is set by reflection and checks that its
 * forecast replaces the first. The helpers open a screen by its button and return the fragment
 * that then fills content_frame, and find the hourly or daily page's list inside the forecast
 * fragment.
 */
package com.fenvivio.dronebuddy.views.fragments.forecast;

import static android.os.Looper.getMainLooper;
import static com.fenvivio.dronebuddy.views.fragments.InfoFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.User;
import com.fenvivio.dronebuddy.views.activities.MainActivity;
import com.fenvivio.dronebuddy.views.fragments.InfoFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WindForecastFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
    }

    @Test
    public void forecastListsHoursAndDaysAndSearchedPlaceReplacesThem() throws Exception {
        // With m/s chosen, the 18.5 km/h wind at this fix divided by 3.6 is 5.14, shown below as
        // 5.1.
        UserManager.getInstance().getCurrentUser(RuntimeEnvironment.getApplication()).setDefaultWindSpeed(User.WIND_MS);
        MainActivity activity = InfoFragmentTest.startWithLocation();
        InfoFragmentTest.moveTo(37.77, -122.42);
        // The test waits until the home screen enables the forecast button before opening it.
        TestSupport.waitFor(() -> activity.findViewById(R.id.btn_wind_forecast).isEnabled());
        open(activity, R.id.btn_wind_forecast);
        // The server sends 48 hours from this hour and 10 days.
        assertEquals("5.1 m/s W", text(activity, R.id.txt_wind_speed));
        assertEquals(25, rows(activity, 0).getAdapter().getItemCount());
        assertEquals(10, rows(activity, 1).getAdapter().getItemCount());
        assertEquals("Partly Cloudy", condition(activity));

        Fragment search = open(activity, R.id.ib_search);
        Address reykjavik = new Address(Locale.US);
        reykjavik.setAddressLine(0, "Reykjavik, Iceland");
        reykjavik.setLatitude(64.1466);
        reykjavik.setLongitude(-21.9426);
        // Walks private fields from the search fragment to the Geocoder behind its places client,
        // so Robolectric's shadow returns Reykjavik for that geocoder's location lookups.
        shadowOf((Geocoder) field(field(field(search, "placesPredictionsUtils"), "placesClient"), "geocoder"))
                .setFromLocation(Collections.singletonList(reykjavik));
        ((EditText) activity.findViewById(R.id.edit_text_search)).setText("Reyk");
        RecyclerView results = activity.findViewById(R.id.recycleView_search_results);
        // Typing "Reyk" must yield exactly one result row, the shadowed address.
        TestSupport.waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        // findViewById can return null while the shown fragment changes, so the text is read only
        // once the view exists.
        TestSupport.waitFor(() -> activity.findViewById(R.id.txt_wind_speed) != null
                && text(activity, R.id.txt_wind_speed).equals("9.7 m/s NE"));
        assertEquals(25, rows(activity, 0).getAdapter().getItemCount());
        assertEquals("Snow", condition(activity));

        // Leaving hands the shown place to home, which shows it and gives it to the next forecast.
        activity.onBackPressed();
        TestSupport.waitFor(() -> text(activity, R.id.txt_wind_speed).equals("9.7 m/s NE"));
        Intent addressAsked = null;
        // Drains every started service and keeps the last one, which must be the address request
        // for the searched place.
        for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null; ) {
            addressAsked = next;
        }
        assertEquals(64.1466, ((Location) addressAsked.getParcelableExtra("ADDRESS_LOCATION_KEY")).getLatitude(), 1e-9);
        // Reopening the forecast must pass the searched place in its arguments.
        Location kept = open(activity, R.id.btn_wind_forecast).requireArguments().getParcelable("SEARCHED_LOCATION_HOME");
        assertEquals(64.1466, kept.getLatitude(), 1e-9);
    }

    /**
     * Clicks, idles so the fragment transaction commits, and returns the fragment now in
     * content_frame.
     */
    private static Fragment open(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The hourly (0) or daily (1) page's list. */
    private static RecyclerView rows(MainActivity activity, int page) {
        Fragment forecast = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Picks the page class from the index: 0 means hourly, and any other value means daily.
        Class<?> type = page == 0 ? WindForecastHourlyFragment.class : WindForecastDailyFragment.class;
        for (Fragment fragment : forecast.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.requireView().findViewById(R.id.rv_wind_forecast);
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static String condition(MainActivity activity) {
        return ((TextView) rows(activity, 0).getChildAt(0).findViewById(R.id.tv_weather_condition)).getText().toString();
    }

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the owner's own class,
     * not its superclasses, and throws when the name is missing.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
