/*
 * Tests ProfileActivity with the test account signed in before each test. The first test stores a
 * profile holding only an email and shows a settings fragment in MainActivity. It then edits and
 * saves the profile, reads the stored document back, and checks that the main screen shows its
 * tabs again. The second test saves a profile for an account that has no document yet.
 */
package com.fenvivio.dronebuddy.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.models.UserProfile;
import com.fenvivio.dronebuddy.views.fragments.TabsFragment;
import com.fenvivio.dronebuddy.views.fragments.settings.UnitsFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
        TestSupport.signInPilot();
    }

    @Test
    public void savesEditedProfileAndBringsTabsBack() {
        DocumentReference doc = FirebaseFirestore.getInstance().collection("User").document(FirebaseAuth.getInstance().getUid());
        // What sign-in stores.
        doc.set(Collections.singletonMap("email", "pilot@example.com"));
        MainActivity main = TestSupport.startMainAsReturningUser().get();
        main.replaceFragment(UnitsFragment.newInstance(), true);
        // waitFor with a condition that already holds only idles the main looper once.
        TestSupport.waitFor(() -> true);

        // Left and opened again: its toolbar keeps one title.
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().pause().stop().start().resume().get();
        TestSupport.waitFor(() -> true);
        ArrayList<View> titles = new ArrayList<>();
        profile.findViewById(R.id.toolbar).findViewsWithText(titles, "Update Profile", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        // The email field is filled from the stored document.
        assertEquals("pilot@example.com", text(profile, R.id.email));
        ((TextView) profile.findViewById(R.id.name)).setText("Ann");
        ((TextView) profile.findViewById(R.id.city)).setText("Leeds");
        ((SwitchButton) profile.findViewById(R.id.jobSwitch)).setChecked(true);
        profile.findViewById(R.id.saveButton).performClick();
        // Saving does not finish at once; waitFor runs the looper for up to ten seconds until the
        // activity is finishing.
        TestSupport.waitFor(profile::isFinishing);

        UserProfile saved = doc.get().getResult().toObject(UserProfile.class);
        assertEquals("Ann", saved.getDisplayName());
        assertEquals("Leeds", saved.getDroneBase());
        // The email written before the edit is kept alongside the new fields.
        assertEquals("pilot@example.com", saved.getEmail());
        assertTrue(saved.isEnableJob());
        // Saving brings MainActivity back from UnitsFragment to its tabs.
        assertTrue(MainActivityTest.current(main) instanceof TabsFragment);
    }

    @Test
    public void savesProfileOfAnAccountWithoutOne() {
        // No document exists for this account when the test starts.
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        ((TextView) profile.findViewById(R.id.name)).setText("Ann");
        profile.findViewById(R.id.saveButton).performClick();
        TestSupport.waitFor(profile::isFinishing);
        UserProfile saved = FirebaseFirestore.getInstance().collection("User").document(FirebaseAuth.getInstance().getUid())
                .get().getResult().toObject(UserProfile.class);
        assertEquals("Ann", saved.getDisplayName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
