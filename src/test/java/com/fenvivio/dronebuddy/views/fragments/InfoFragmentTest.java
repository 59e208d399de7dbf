/*
 * Robolectric tests of the home screen's weather panel, driven by simulated location fixes and the
 * local test server. One test covers wind shown in the user's unit together with the Kp index bar.
 * Others cover the path from a denied location permission to the app settings, and a grant of
 * approximate location only. Three failures must each end the progress dialog: a server that never
 * answers, no location fix, and an error answer to the weather request. startWithLocation, moveTo
 * and text are shared with other tests, which start the screen first and then move the device.
 */
package com.fenvivio.dronebuddy.views.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.User;
import com.fenvivio.dronebuddy.views.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
    }

    @Test
    @Config(shadows = TestSupport.AddressGeocoder.class)
    public void homeShowsWindInUserUnitAndKpIndex() {
        // The unit is set on the stored user before the activity starts, so the screen reads knots
        // from the start.
        UserManager.getInstance().getCurrentUser(RuntimeEnvironment.getApplication()).setDefaultWindSpeed(User.WIND_KNOTS);
        MainActivity activity = startWithLocation();
        moveTo(37.77, -122.42);
        ProgressBar kp = activity.findViewById(R.id.pb_kp_index);
        // The wind text and the Kp bar fill from separate answers, so the wait covers both.
        TestSupport.waitFor(() -> text(activity, R.id.txt_wind_speed).length() > 0 && kp.getProgress() > 0);
        // San Francisco: 18.5 km/h from 270°, gust 31 km/h; the last Kp sample is 4.
        assertEquals("10.0 knots W", text(activity, R.id.txt_wind_speed));
        // Knots are km/h divided by 1.852: 18.5 gives 9.99, shown as 10.0, and the 31 gust gives
        // 16.74, shown as 16.7.
        assertEquals("Gust 16.7 knots", text(activity, R.id.txt_wind_gust_value));
        assertEquals(4, kp.getProgress());
        // The value is drawn at its progress in the bar's own coordinates, whatever the bar's
        // place in its parent.
        List<Float> textX = new ArrayList<>();
        // A Canvas subclass that records the x of each drawText call and draws nothing; the bitmap
        // only gives it the bar's size.
        kp.draw(new Canvas(Bitmap.createBitmap(kp.getWidth(), kp.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                textX.add(x);
            }
        });
        float density = activity.getResources().getDisplayMetrics().density;
        // With progress 4, the first text's x must be four ninths of the bar's width less 42 dp
        // converted to pixels by density; the 0.5 tolerance absorbs rounding.
        assertEquals(4 / 9f * kp.getWidth() - 42 * density, textX.get(0), 0.5);
        TestSupport.runAddressService(activity);
        assertEquals("San Francisco, California", text(activity, R.id.tv_location_address));
    }

    @Test
    public void deniedPermissionLeadsToAppSettings() {
        ActivityController<MainActivity> controller = TestSupport.startMainAsReturningUser();
        shadowOf(getMainLooper()).idle();
        // The permission request the app made at start; its code and permissions are sent back
        // below as the system would send them.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The result arrives while the activity is paused, as it is under the system's permission
        // dialog. The progress dialog must close at once, and the settings prompt shows only after
        // the activity resumes.
        controller.pause();
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(progress.isShowing());
        controller.resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK leads to this app's details page in the system settings, started through the
        // application context.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void approximateLocationAloneFetchesTheWeather() {
        // GPS is on but no permission is granted before start, so the app requests permissions at
        // start.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> controller = TestSupport.startMainAsReturningUser();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The shadow grant makes later permission checks agree with the answer below, where only
        // the second requested permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        moveTo(37.77, -122.42);
        // The test passes once the wind text fills from that approximate grant alone.
        TestSupport.waitFor(() -> text(controller.get(), R.id.txt_wind_speed).length() > 0);
    }

    @Test
    public void serverThatNeverAnswersEndsWaitWithMessage() throws Exception {
        MainActivity activity = startWithLocation();
        TestSupport.withSilentServer(() -> {
            // Inside withSilentServer the server never answers, so the request runs through every
            // retry.
            moveTo(10, 10);
            // Volley tries four times, waiting 2.5, 5, 10 and 20 s, on the real clock.
            try {
                // The four waits add up to 37.5 s; 36 s of sleep leaves the rest to waitFor.
                Thread.sleep(36000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestSupport.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        });
        // The latest dialog is the progress dialog, which the failure must have closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noLocationEndsWaitWithMessage() throws Exception {
        MainActivity activity = startWithLocation();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The time-out is a java.util.Timer of 10 s, on the real clock.
        Thread.sleep(9000);
        TestSupport.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.cant_fetch_current_location), text(activity, R.id.snackbar_text));
        assertFalse(progress.isShowing());
    }

    @Test
    public void weatherErrorAnswerIsShown() throws Exception {
        MainActivity activity = startWithLocation();
        // A server without its places data answers the weather with 500 and its message; the Kp
        // index, whose errors also show, still answers.
        File data = new File("target/no-places");
        // mkdirs leaves an existing directory as it is, and REPLACE_EXISTING lets the copy
        // overwrite the file left by an earlier run, so the test can run again.
        data.mkdirs();
        Files.copy(new File("stubs/stubserver/data/kp_index.json").toPath(), data.toPath().resolve("kp_index.json"),
                StandardCopyOption.REPLACE_EXISTING);
        TestSupport.withServerData(data, () -> {
            moveTo(30, -40);
            TestSupport.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        });
        assertTrue(text(activity, R.id.snackbar_text).contains("places.json"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Nothing found at sea: the address stays empty.
        TestSupport.runAddressService(activity);
        assertEquals("", text(activity, R.id.tv_location_address));
    }

    /** A returning user whose device has location on and allowed; the app waits for a fix. */
    public static MainActivity startWithLocation() {
        // Both location permissions are granted and GPS is enabled before the activity starts,
        // unlike the permission tests, which answer the request themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = TestSupport.startMainAsReturningUser().get();
        // Idles so the start-up work, including showing the progress dialog, has run before the
        // caller checks it.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    public static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        // Idles the main looper so listeners receive the simulated fix before the caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Location service of the Robolectric application, which the shadow calls above act on.
     */
    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
