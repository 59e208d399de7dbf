/*
 * Tests signing in with an existing account: the right password must lead back to the tabs with
 * the map page and a User document for the new uid, and a wrong one must keep the login page and
 * show the error text. Each test creates the account, signs out, starts the app as a returning
 * user, then fills and submits the login form through signIn. hasPage and shows inspect the
 * resulting fragments and views.
 */
package com.fenvivio.dronebuddy.views.fragments.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.mapbox.fragments.WhereToFlyMapFragment;
import com.fenvivio.dronebuddy.views.activities.MainActivity;
import com.fenvivio.dronebuddy.views.fragments.TabsFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
    }

    @Test
    public void signingInFromSettingsGoesBackToTabsWithTheMap() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("old@pilot.test", "secret1");
        // Signing out leaves an account that exists but a session that does not, so the form must
        // really sign in.
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = TestSupport.startMainAsReturningUser().get();
        // The account entry is the route from settings that the test name refers to.
        activity.findViewById(R.id.account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        signIn(activity, "old@pilot.test", "secret1", R.id.btn_sign_in);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TabsFragment);
        assertTrue(hasPage(activity, WhereToFlyMapFragment.class));
        assertFalse(hasPage(activity, LoginFragment.class));
        // getUid is null if sign-in failed, and document then throws. getResult also throws if the
        // get task has not finished yet.
        String uid = FirebaseAuth.getInstance().getUid();
        assertTrue(FirebaseFirestore.getInstance().collection("User").document(uid).get().getResult().exists());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheMessage() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("old@pilot.test", "secret1");
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = TestSupport.startMainAsReturningUser().get();
        // This test skips the account click, so it expects the login page among the tabs' pages
        // from the start.
        signIn(activity, "old@pilot.test", "wrong", R.id.btn_sign_in);
        assertTrue(hasPage(activity, LoginFragment.class));
        assertFalse(hasPage(activity, WhereToFlyMapFragment.class));
        assertTrue(shows(activity.getWindow().getDecorView(),
                "The password is invalid or the user does not have a password."));
    }

    /**
     * The button id is passed in, and the looper is drained so the sign-in result has been handled
     * before returning.
     */
    private static void signIn(MainActivity activity, String email, String password, int button) {
        ((EditText) activity.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_text_password)).setText(password);
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This expects a fragment in content_frame, since a null one throws here. It looks only at
     * that fragment's direct children, not at fragments nested deeper.
     */
    private static boolean hasPage(MainActivity activity, Class<?> type) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is a depth-first search for an exact match of the whole text. It ignores visibility,
     * and it matches an EditText's typed text too, since EditText is a TextView.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
