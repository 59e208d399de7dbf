package com.fenvivio.dronebuddy.views.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.views.fragments.TabsFragment;

/**
 * Last first-run step: sign in, or skip. Either way the first run is over and the tabs replace it.
 */
public class FirstLoginFragment extends LoginFragment {

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_login, container, false);
        initUi(view);
        view.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginFinished();
            }
        });
        return view;
    }

    @Override
    protected void onLoginFinished() {
        UserManager.getInstance().getCurrentUser(getActivity()).setFirstTime(false);
        UserManager.getInstance().saveCurrentUser(getActivity());
        // The first-run screens were replaced without back stack entries, so Back cannot reach them.
        getMainActivity().replaceFragment(TabsFragment.newInstance(), false);
    }
}
