/*
 * Robolectric test of the premium access dialog opened from the main screen's upgrade link. It
 * checks the three shown prices and that choosing the first plan neither marks the user upgraded
 * nor closes the dialog. It checks that the privacy and terms buttons each start a view of their
 * link. Last, it checks that the back button closes the dialog and posts a status-changed message
 * on the EventBus.
 */
package com.fenvivio.dronebuddy.views.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.MessageEvent;
import com.fenvivio.dronebuddy.views.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumAccessDialogTest {
    /**
     * Types of every MessageEvent received after registration; the test registers only just before
     * the back click, so earlier posts are not recorded.
     */
    private final List<MessageEvent.Type> events = new ArrayList<>();

    /**
     * EventBus finds subscriber methods by this annotation and requires them to be public.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getType());
    }

    @Test
    public void upgradeShowsPricesBuyingStaysUnpaidAndBackPostsStatus() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
        MainActivity activity = TestSupport.startMainAsReturningUser().get();
        activity.findViewById(R.id.txt_upgrade).performClick();
        // Runs the click's posted work so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PremiumAccessDialog);
        assertEquals("$1.99 / month", text(dialog, R.id.btn1Price));
        assertEquals("$11.99 / year", text(dialog, R.id.btn2Price));
        assertEquals("Only $24.99", text(dialog, R.id.btn3Price));

        dialog.findViewById(R.id.btn1).performClick();
        assertFalse(UserManager.getInstance().getCurrentUser(activity).isUpgraded());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_privacy_policy).performClick();
        assertEquals("http://vendor.example/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.btn_terms_of_use).performClick();
        assertEquals("http://vendor.example/term", shadowOf(activity).getNextStartedActivity().getDataString());

        EventBus.getDefault().register(this);
        dialog.findViewById(R.id.btn_back).performClick();
        // Idles again so anything posted from the back click is delivered before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(events.contains(MessageEvent.Type.AdaptyStatusChanged));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
