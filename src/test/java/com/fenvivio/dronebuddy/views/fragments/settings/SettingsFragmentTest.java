/*
 * Tests that the settings screen stores its choices when the user leaves it, and that the website
 * entry opens the website. Each test starts the app, clicks through the settings views, presses
 * back, and drains the main looper. It then reads the stored user and map point types through a
 * fresh PreferencesManager. The activity field links the tests to the click and prefs helpers.
 */
package com.fenvivio.dronebuddy.views.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.managers.PreferencesManager;
import com.fenvivio.dronebuddy.models.User;
import com.fenvivio.dronebuddy.views.activities.MainActivity;
import com.fenvivio.dronebuddy.views.fragments.InfoFragmentTest;
import com.fenvivio.dronebuddy.vo.MapPoints;
import com.fenvivio.dronebuddy.vo.MapPointsType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
    }

    @Test
    public void unitsAreSavedOnLeavingAndChangeTheHomeWindText() {
        activity = InfoFragmentTest.startWithLocation();
        InfoFragmentTest.moveTo(37.77, -122.42);
        // Waiting for a non-empty wind text means the final check compares a reformatted value,
        // not a blank the unit change never touched.
        TestSupport.waitFor(() -> InfoFragmentTest.text(activity, R.id.txt_wind_speed).length() > 0);
        click(R.id.txt_units);
        click(R.id.radio_kmh);
        activity.onBackPressed();
        // The back press only queues work, so the looper is drained before the stored user is
        // read.
        idle();
        assertEquals(User.WIND_KMH, prefs().getCachedUser().getDefaultWindSpeed());
        // San Francisco's 18.5 km/h from 270°.
        assertEquals("18.5 km/h W", InfoFragmentTest.text(activity, R.id.txt_wind_speed));
    }

    @Test
    public void mapSourceChoicesAndDistancesAreSavedOnLeaving() {
        activity = TestSupport.startMainAsReturningUser().get();
        click(R.id.txt_map_source);
        click(R.id.rb_off);
        RecyclerView list = activity.findViewById(R.id.rv_fly_zone);
        // A row that showed balloon ports (at most 3 miles) is reused for the large airports.
        RecyclerView.Adapter adapter = list.getAdapter();
        // This holder never joins the list, so binding it twice checks that the bar takes the new
        // position's distance rather than keeping the balloon-port value.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, MapPointsType.balloonport.ordinal());
        adapter.bindViewHolder(reused, 0);
        // A progress of 100 is 10 miles in tenths of a mile, the same scale that turns one step
        // down into the 9.5 asserted below.
        assertEquals(100, ((SeekBar) reused.itemView.findViewById(R.id.sb_map_point_type)).getProgress());
        // This is the laid-out row the user sees, not the detached holder above.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.findViewById(R.id.s_map_point_type).performClick();
        // The user moves the large airports' bar one step down from 10 miles.
        SeekBar bar = row.itemView.findViewById(R.id.sb_map_point_type);
        // Sending the key straight to onKeyDown moves the bar one key step without giving it focus
        // first; 100 down to 95 reads back as 9.5 miles.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        activity.onBackPressed();
        idle();
        assertFalse(prefs().getCachedUser().isShowMapLegend());
        ArrayList<MapPoints> saved = prefs().getMapPointsTypesList(false);
        assertFalse(saved.get(0).isSelected());
        // A delta of 0 demands exactly 9.5.
        assertEquals(9.5, saved.get(0).getDistanceMiles(), 0);
    }

    @Test
    public void websiteEntryOpensTheSite() {
        activity = TestSupport.startMainAsReturningUser().get();
        click(R.id.txt_website);
        // If nothing was started this is null, and the next line fails with a NullPointerException
        // rather than an assertion message.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://appmaker.example", intent.getDataString());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets work the click posted run before the next view is looked
        // up.
        idle();
    }

    private static void idle() {
        // This runs the tasks already due on the paused main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferencesManager prefs() {
        // A new manager each call, so every read goes through the stored preferences.
        return PreferencesManager.newInstance(activity);
    }
}
