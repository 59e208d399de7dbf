package com.fenvivio.dronebuddy.views.activities;

import android.os.Bundle;

import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.MessageEvent;
import com.fenvivio.dronebuddy.views.fragments.FirstTimeFragment;
import com.fenvivio.dronebuddy.views.fragments.TabsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher. Shows the first-run screens once, then the tabs; Back pops the fragment back stack
 * and closes only the last screen.
 */
public class MainActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            boolean firstTime = UserManager.getInstance().getCurrentUser(this).isFirstTime();
            replaceFragment(firstTime ? FirstTimeFragment.newInstance() : TabsFragment.newInstance(), false);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ProfileActivity posts ShowTab after a save: back to the tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getType() == MessageEvent.Type.ShowTab) {
            clearBackFragments();
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }
}
