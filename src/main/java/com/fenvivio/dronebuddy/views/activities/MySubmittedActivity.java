/*
 * Same container as the favorites screen, but FlyMapSitesFragment is created with false; back
 * still closes the whole activity.
 */
package com.fenvivio.dronebuddy.views.activities;

import android.os.Bundle;

import com.fenvivio.dronebuddy.mapbox.fragments.FlyMapSitesFragment;

public class MySubmittedActivity extends FragmentContainerActivity {
    private static final String TAG = MySubmittedActivity.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(FlyMapSitesFragment.newInstance(false), true);
    }

}
