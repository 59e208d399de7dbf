/*
 * Supplies tab pages to a ViewPager from a fragment list that the adapter copies into its own. Two
 * pages mean the standard Home and Settings tabs. Exactly three mark the premium layout, which
 * adds Where To Fly between them and uses the matching title array.
 */
package com.fenvivio.dronebuddy.views.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TabsFragmentPagerAdapter extends FragmentStatePagerAdapter {

    final int PAGE_COUNT = 2;
    final int PREMIUM_PAGE_COUNT = 3;

    private String tabTitles[] = new String[]{"Home", "Settings"};
    private String premiumTabTitles[] = new String[]{"Home", "Where To Fly", "Settings"};
    private Context context;

    ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
    private boolean isPremium = false;

    public TabsFragmentPagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
        super(fm);
        this.context = context;

        this.fragmentsList.clear();
        // The pages are copied into the adapter's own list, which updateFragments later clears and
        // refills.
        this.fragmentsList.addAll(fragments);
        // Only a size of exactly 3 counts as premium; any other size falls back to the two-page
        // count and titles.
        isPremium = fragments.size() == PREMIUM_PAGE_COUNT;
    }

    public void updateFragments(ArrayList<Fragment> fragments) {
        this.fragmentsList.clear();
        this.fragmentsList.addAll(fragments);
        isPremium = fragments.size() == PREMIUM_PAGE_COUNT;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The page count comes from the flag, not from the list size.
        return isPremium ? PREMIUM_PAGE_COUNT : PAGE_COUNT;
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        return isPremium ? premiumTabTitles[position] : tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page after
        // notifyDataSetChanged, so a swapped fragment list is shown.
        return POSITION_NONE;
    }
}
