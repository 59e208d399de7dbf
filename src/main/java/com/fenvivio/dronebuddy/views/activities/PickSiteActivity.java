/*
 * Opens the fragment container with a new PickSiteFragment as its first fragment; the back key
 * finishes the activity rather than popping it.
 */
package com.fenvivio.dronebuddy.views.activities;

import android.os.Bundle;

import com.fenvivio.dronebuddy.mapbox.fragments.PickSiteFragment;

public class PickSiteActivity extends FragmentContainerActivity {
    private static final String TAG = PickSiteActivity.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(new PickSiteFragment(), true);
    }
}
