/*
 * Follows a first run through MainActivity's screens and checks that a later start goes straight
 * to the tabs. For that start, the static singletons are cleared but stored data is kept.
 */
package com.fenvivio.dronebuddy.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.views.fragments.FirstTimeFragment;
import com.fenvivio.dronebuddy.views.fragments.TabsFragment;
import com.fenvivio.dronebuddy.views.fragments.user.FirstLoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
    }

    @Test
    public void firstRunReachesTabsWithNoWayBackAndRestartSkipsIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(current(activity) instanceof FirstTimeFragment);
        activity.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof FirstLoginFragment);
        activity.findViewById(R.id.btn_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof TabsFragment);
        // The first-run screens leave no back-stack entry, so back finishes the activity instead
        // of returning to them.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // resetApp clears only static instances, not stored preferences, so the first-run state
        // saved by the skip is read again on the next start.
        TestSupport.resetApp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(current(activity) instanceof TabsFragment);
    }

    /**
     * Returns the fragment in content_frame; ProfileActivityTest uses it too, so it is
     * package-private rather than private.
     */
    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
