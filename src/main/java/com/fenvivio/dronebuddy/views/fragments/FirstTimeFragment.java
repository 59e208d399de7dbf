/*
 * Welcome screen shown before login, with one continue button. Pressing it swaps this screen for
 * FirstLoginFragment through MainActivity. While creating the view it sets the status bar colour.
 * It has no presenter, a null network tag and a null toolbar title, so no toolbar is inflated and
 * onStop skips stopping a presenter.
 */
package com.fenvivio.dronebuddy.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.views.fragments.user.FirstLoginFragment;

public class FirstTimeFragment extends BaseFragment {
    private static final String TAG = "FirstTimeFragment";

    public static FirstTimeFragment newInstance() {
        return new FirstTimeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_time, container, false);
        initUi(view);
        // On Android, setStatusBarColor has effect only while the window draws system bar
        // backgrounds and the status bar is not translucent, which is why both flags are set
        // first.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorBg, null));
        return view;
    }

    private void initUi(View view) {
        View btnContinue = view.findViewById(R.id.saveButton);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMainActivity returns null outside MainActivity, so this screen must be hosted
                // there.
                getMainActivity().replaceFragment(FirstLoginFragment.newInstance(), false);
            }
        });
    }

    @Override
    public String getNetworkTag() {
        return null;
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }


}
