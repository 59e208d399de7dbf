/*
 * Hosts a three-tab navigation: a ViewPager of child pages kept in step with a TabLayout whose
 * tabs are custom icon-and-underline views. The page list depends on the Firebase sign-in state,
 * so the middle page is the map for a signed-in user and the login screen otherwise. The fragment
 * registers on the EventBus in onCreate and unregisters in onDestroy. In between, a login-status
 * event rebuilds the pages and, if a user is signed in, identifies that user to Adapty.
 */
package com.fenvivio.dronebuddy.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.adapty.Adapty;
import com.adapty.errors.AdaptyError;
import com.adapty.utils.ErrorCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.mapbox.fragments.WhereToFlyMapFragment;
import com.fenvivio.dronebuddy.models.MessageEvent;
import com.fenvivio.dronebuddy.views.adapters.TabsFragmentPagerAdapter;
import com.fenvivio.dronebuddy.views.fragments.settings.SettingsFragment;
import com.fenvivio.dronebuddy.views.fragments.user.LoginFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabsFragment extends BaseFragment {

    private static final String TAG = "TabsFragment";
    ViewPager viewPager;
    TabLayout tabLayout;
    TabsFragmentPagerAdapter adapter;

    /**
     * Read by getFragmentsList, so it is assigned in onCreate before the adapter is built.
     */
    private FirebaseAuth mAuth;

    public static TabsFragment newInstance() {

        return new TabsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        // Created once per fragment instance, before any view exists, and reattached to the new
        // ViewPager whenever the view is recreated.
        adapter = new TabsFragmentPagerAdapter(getChildFragmentManager(), getMainActivity(), getFragmentsList());
        // Registration lasts from onCreate to onDestroy, so login events arrive even while the
        // view is gone; the handler touches only the adapter, not views.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMainActivity().hideActionBar();

        tabLayout = requireView().findViewById(R.id.sliding_tabs);
        viewPager = requireView().findViewById(R.id.viewpager);

        viewPager.setAdapter(adapter);
        // The first tab is built already showing its selected icon and underline, matching page 0.
        setUpTabs();
        viewPager.setCurrentItem(0);
        // With three pages, a limit of 2 keeps every page alive whichever one is shown, so
        // switching tabs does not recreate the others.
        viewPager.setOffscreenPageLimit(2);
        // Swipes select the matching tab through this listener, which fires onTabSelected, so
        // swipes and taps both end in handleTabSelection.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handleTabSelection(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "tab resume");
    }

    private void updateTabs() {

    }

    private void updateViewPager() {
        updateTabs();
        updateAdapter();
    }

    private void setUpTabs() {
        tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(R.drawable.ic_weather_selected, true)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(R.drawable.ic_drone_inactive, false)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(R.drawable.ic_menu_unselected, false)));
    }

    private void updateAdapter() {
        adapter.updateFragments(getFragmentsList());
    }

    // The second tab shows the map for signed-in users and the login screen otherwise
    private ArrayList<Fragment> getFragmentsList() {
        ArrayList<Fragment> fragments = new ArrayList<>();

        fragments.add(InfoFragment.newInstance());
        if (mAuth.getCurrentUser() != null) {
            fragments.add(WhereToFlyMapFragment.newInstance());
        } else {
            fragments.add(LoginFragment.newInstance(true));
        }
        fragments.add(SettingsFragment.newInstance());
        return fragments;
    }

    /**
     * Sets the icons of all three tabs on every selection. For example, position 1 gives tab 1
     * ic_drone_active with a visible underline, and tabs 0 and 2 their unselected icons with
     * underlines gone. Other positions only move the pager.
     */
    private void handleTabSelection(TabLayout.Tab tab) {

        viewPager.setCurrentItem(tab.getPosition());
        switch (tab.getPosition()) {
            case 0:
                setTabState(tab.getCustomView(), R.drawable.ic_weather_selected, View.VISIBLE);

                setTabState(tabLayout.getTabAt(1).getCustomView(), R.drawable.ic_drone_inactive, View.GONE);

                setTabState(tabLayout.getTabAt(2).getCustomView(), R.drawable.ic_menu_unselected, View.GONE);
                break;
            case 1:
                setTabState(tab.getCustomView(), R.drawable.ic_drone_active, View.VISIBLE);

                setTabState(tabLayout.getTabAt(0).getCustomView(), R.drawable.ic_weather_unselected, View.GONE);

                setTabState(tabLayout.getTabAt(2).getCustomView(), R.drawable.ic_menu_unselected, View.GONE);
                break;
            case 2:
                setTabState(tab.getCustomView(), R.drawable.ic_menu_selected, View.VISIBLE);
                setTabState(tabLayout.getTabAt(0).getCustomView(), R.drawable.ic_weather_unselected, View.GONE);
                setTabState(tabLayout.getTabAt(1).getCustomView(), R.drawable.ic_drone_inactive, View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Null custom views are skipped; a non-null view must contain tab_img and underlineLayout, as
     * the views from getTabView do.
     */
    private void setTabState(View view, int drawableResId, int visibility) {
        if (view != null) {
            ImageView imgView = view.findViewById(R.id.tab_img);
            imgView.setImageResource(drawableResId);
            View underlineLayout = view.findViewById(R.id.underlineLayout);
            underlineLayout.setVisibility(visibility);
        }
    }


    public View getTabView(int drawableResId, boolean showUnderline) {
        // Inflated without a parent; the tab attaches it when it is set as the custom view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        ImageView img = view.findViewById(R.id.tab_img);
        img.setImageResource(drawableResId);
        View underlineLayout = view.findViewById(R.id.underlineLayout);
        underlineLayout.setVisibility(showUnderline ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public String getNetworkTag() {
        return TAG;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards only to the first fragment the child manager lists, so at least one child page
        // must be attached; the other pages do not receive the result.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        fragments.get(0).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Delivered on the main thread; rebuilding the list swaps the middle page between map and
        // login to match the new sign-in state.
        if (event.getType() == MessageEvent.Type.LoginStatusChanged) {
            updateAdapter();
            if(FirebaseAuth.getInstance().getUid() != null){
                // Links the Adapty profile to the Firebase user id; the callback body is empty, so
                // an error has no effect here.
                Adapty.identify(FirebaseAuth.getInstance().getUid(), new ErrorCallback() {
                    @Override
                    public void onResult(AdaptyError adaptyError) {
                    }
                });
            }
        }
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }
}
