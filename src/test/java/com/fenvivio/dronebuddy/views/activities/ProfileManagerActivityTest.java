package com.fenvivio.dronebuddy.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.mapbox.fragments.WhereToFlyMapFragment;
import com.fenvivio.dronebuddy.views.fragments.user.LoginFragment;
import com.google.firebase.auth.FirebaseAuth;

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
        TestSupport.startServer();
        TestSupport.resetApp();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("pilot@example.com", "secret1");
    }

    @Test
    public void opensItsScreensAndSignOutBringsLoginTab() {
        MainActivity main = TestSupport.startMainAsReturningUser().get();
        assertTrue(secondTab(main) instanceof WhereToFlyMapFragment);
        Activity manager = Robolectric.buildActivity(ProfileManagerActivity.class).setup().get();
        int[] buttons = {R.id.profileButton, R.id.favSitesButton, R.id.submittedSitesButton};
        List<Class<? extends Activity>> screens = Arrays.asList(ProfileActivity.class, MyFavActivity.class, MySubmittedActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            manager.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(manager).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            assertFalse(Robolectric.buildActivity(screens.get(i), started).setup().get().isFinishing());
        }

        manager.findViewById(R.id.signOutButton).performClick();
        TestSupport.waitFor(manager::isFinishing);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(secondTab(main) instanceof LoginFragment);
    }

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
