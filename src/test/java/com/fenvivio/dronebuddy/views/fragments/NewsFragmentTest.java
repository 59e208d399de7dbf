/*
 * Robolectric test that opens the news page from the main screen, waits for the list to load from
 * the local test server, and checks that tapping the first item starts a view of its article link.
 */
package com.fenvivio.dronebuddy.views.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.TestSupport;
import com.fenvivio.dronebuddy.views.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetApp();
    }

    @Test
    public void newsListsItemsWithImagesAndOpensLink() {
        MainActivity activity = TestSupport.startMainAsReturningUser().get();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.btn_news).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView_news);
        // news.json has four items; the third has no image.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // The link is started through the application, so its intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.example/articles/drone-rules", intent.getDataString());
    }
}
