package com.fenvivio.dronebuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.adapty.Adapty;
import com.fenvivio.dronebuddy.managers.UserLocationManager;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.managers.apis.network.NetworkManager;
import com.fenvivio.dronebuddy.models.User;
import com.fenvivio.dronebuddy.services.FetchAddressIntentService;
import com.fenvivio.dronebuddy.views.activities.MainActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared set-up of the tests: the stand-in server, the app's process-wide singletons, and waiting
 * for the main looper while background work (Volley, the server) answers.
 */
public final class TestSupport {
    private static final File SERVER_DATA = new File("stubs/stubserver/data");
    private static StubServer server;

    private TestSupport() {
    }

    /** Feeds the Geocoders that FetchAddressIntentService makes: one address in San Francisco. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Pier 39");
            address.setAddressLine(1, "San Francisco, CA 94133");
            address.setLocality("San Francisco");
            address.setAdminArea("California");
            return Collections.singletonList(address);
        }
    }

    /** Runs the address look-up that the activity started, as the system would. */
    public static void runAddressService(Activity activity) {
        Robolectric.buildIntentService(FetchAddressIntentService.class, shadowOf(activity).getNextStartedService()).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the stand-in server once and points the app's API URLs at it. */
    public static synchronized void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0, SERVER_DATA);
            System.setProperty("dronebuddy.api.host", "http://127.0.0.1:" + server.getPort());
        }
    }

    /** Runs with the stand-in server answering from another data folder, on the same port. */
    public static void withServerData(File dataDir, Runnable run) throws IOException {
        int port = server.getPort();
        server.stop();
        server = StubServer.start(port, dataDir);
        try {
            run.run();
        } finally {
            server.stop();
            server = StubServer.start(port, SERVER_DATA);
        }
    }

    /** Runs with a server on the stand-in's port that takes connections and never answers. */
    public static void withSilentServer(Runnable run) throws IOException {
        int port = server.getPort();
        server.stop();
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            run.run();
        } finally {
            server = StubServer.start(port, SERVER_DATA);
        }
    }

    /** Clears what the app keeps in static fields, as a new process would. */
    public static void resetApp() throws Exception {
        NetworkManager network = (NetworkManager) setStatic(NetworkManager.class, "networkManagerInstance", null);
        if (network != null) {
            network.mRequestQueue.stop();
        }
        setStatic(UserManager.class, "instance", null);
        setStatic(UserLocationManager.class, "userLocationManager", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(FirebaseAuth.class, "instance", null);
        setStatic(FirebaseFirestore.class, "instance", null);
        Adapty.setPurchaseSucceedsForTests(false);
    }

    /** The stand-in account that the tests sign in with. */
    public static void signInPilot() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("pilot@example.com", "secret1");
    }

    /** A tap on the view at the point: down, then up 50 ms later. */
    public static void tap(View view, PointF at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A returning user: first run done. */
    public static ActivityController<MainActivity> startMainAsReturningUser() {
        User user = UserManager.getInstance().getCurrentUser(RuntimeEnvironment.getApplication());
        user.setFirstTime(false);
        UserManager.getInstance().saveCurrentUser(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Picks the satellite map in the map screen's filter sheet, opening the sheet unless it is open. */
    public static void pickSatelliteMap(Fragment map) {
        if (map.getChildFragmentManager().findFragmentByTag("filterDialog") == null) {
            map.requireView().findViewById(R.id.mcv_map_type).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View sheet = map.getChildFragmentManager().findFragmentByTag("filterDialog").requireView();
        sheet.findViewById(R.id.ll_satellite).performClick();
        sheet.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
