/*
 * Menu screen whose four buttons all go through one shared click handler. Three of them open other
 * activities. The fourth ends the session locally and with Firebase, announces the change on the
 * event bus and closes this screen. The activity registers itself as the listener for every button
 * in onCreate, so onClick must recognise each id; a click with any other id does nothing.
 */
package com.fenvivio.dronebuddy.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user's menu: profile, favourite sites, submitted sites and sign out.
 */
public class ProfileManagerActivity extends BaseSingleActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_manager);

        // These four registrations must match the cases in onClick. A button added to the layout
        // does nothing until it is registered here and handled there.
        findViewById(R.id.profileButton).setOnClickListener(this);
        findViewById(R.id.favSitesButton).setOnClickListener(this);
        findViewById(R.id.submittedSitesButton).setOnClickListener(this);
        findViewById(R.id.signOutButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profileButton:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.favSitesButton:
                startActivity(new Intent(this, MyFavActivity.class));
                break;
            case R.id.submittedSitesButton:
                startActivity(new Intent(this, MySubmittedActivity.class));
                break;
            case R.id.signOutButton:
                signOut();
                break;
        }
    }

    private void signOut() {
        // Both sign-outs are requested before the event is posted, so subscribers reacting to
        // LoginStatusChanged run after them.
        UserManager.getInstance().logOut(this);
        FirebaseAuth.getInstance().signOut();
        // The tabs swap the map back to the login screen on this event.
        EventBus.getDefault().post(MessageEvent.type(MessageEvent.Type.LoginStatusChanged));
        // Closing returns to the previous screen instead of leaving this menu open for a user who
        // is no longer signed in.
        finish();
    }

    @Override
    public String getToolBarTitle() {
        return "Profile";
    }

    @Override
    public boolean showBackButton() {
        return true;
    }
}
