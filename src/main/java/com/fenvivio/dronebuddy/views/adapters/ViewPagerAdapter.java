/*
 * Pages a ViewPager through a list of BaseFragment instances held by reference, treating a null
 * list as no pages.
 */
package com.fenvivio.dronebuddy.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvivio.dronebuddy.views.fragments.BaseFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    List<? extends BaseFragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, List<? extends BaseFragment> fr) {
        super(fm);
        this.fragments = fr;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list yields null here and a count of 0 from getCount.
        if( fragments!=null)
            return fragments.get(position);
        return null;
    }

    @Override
    public int getCount() {
        if( fragments!=null)
            return fragments.size();
        return 0;
    }
}
