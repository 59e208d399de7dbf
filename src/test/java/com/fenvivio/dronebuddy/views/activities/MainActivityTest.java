package com.fenvivio.dronebuddy.views.activities;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.views.fragments.FirstTimeFragment;
import com.fenvivio.dronebuddy.views.fragments.TabsFragment;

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
    public void newInstallShowsFirstRun() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(current(activity) instanceof FirstTimeFragment);
    }

    @Test
    public void returningUserGetsTabs() {
        MainActivity activity = TestSupport.startMainAsReturningUser().get();
        assertTrue(current(activity) instanceof TabsFragment);
    }

    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
