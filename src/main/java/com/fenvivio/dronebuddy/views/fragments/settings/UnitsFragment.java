package com.fenvivio.dronebuddy.views.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.models.User;
import com.fenvivio.dronebuddy.views.fragments.BaseFragment;

/**
 * Edits the current user's temperature, wind speed and time format codes. Changes are saved in
 * onStop.
 */
public class UnitsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "UnitsFragment";

    /* ============================= LifeCycle ============================= */
    public static UnitsFragment newInstance() {
        return new UnitsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_units, container, false);
        initUi(view);
        return view;
    }

    /* ============================= UI ============================= */
    private void initUi(View view) {
        getMainActivity().hideActionBar();
        setupBackButton(view);

        RadioButton temperatureImperial = view.findViewById(R.id.radio_imperial);
        // Listeners are attached before the stored values are checked below, so each setChecked
        // call writes its code back to the user. For example, a temperature unit of 0 becomes 2
        // (metric) and a time format of 0 becomes 2 (24h).
        temperatureImperial.setOnCheckedChangeListener(this);
        RadioButton temperatureMetric = view.findViewById(R.id.radio_metric);
        temperatureMetric.setOnCheckedChangeListener(this);
        RadioButton windSpeedMph = view.findViewById(R.id.radio_mph);
        windSpeedMph.setOnCheckedChangeListener(this);
        RadioButton windSpeedKm = view.findViewById(R.id.radio_kmh);
        windSpeedKm.setOnCheckedChangeListener(this);
        RadioButton windSpeedMs = view.findViewById(R.id.radio_ms);
        windSpeedMs.setOnCheckedChangeListener(this);
        RadioButton windSpeedKnots = view.findViewById(R.id.radio_knots);
        windSpeedKnots.setOnCheckedChangeListener(this);
        RadioButton twelveHFormat = view.findViewById(R.id.radio_12h);
        twelveHFormat.setOnCheckedChangeListener(this);
        RadioButton twentyFourHFormat = view.findViewById(R.id.radio_24h);
        twentyFourHFormat.setOnCheckedChangeListener(this);

        User user = UserManager.getInstance().getCurrentUser(getActivity());

        setupBackgroundColor(user.isUpgraded(), view);

        // Temperature unit: 1 = imperial, 2 = metric
        if (user.getDefaultTemperatureUnit() == 1) {
            temperatureImperial.setChecked(true);
        } else {
            temperatureMetric.setChecked(true);
        }

        // Wind speed unit: 1 = mph, 2 = km/h, 3 = m/s, 4 = knots
        switch (user.getDefaultWindSpeed()) {
            case 1:
                windSpeedMph.setChecked(true);
                break;
            case 2:
                windSpeedKm.setChecked(true);
                break;
            case 3:
                windSpeedMs.setChecked(true);
                break;
            case 4:
                windSpeedKnots.setChecked(true);
                break;
        }

        // Time format: 1 = 12h, 2 = 24h
        if (user.getDefaultTimeFormat() == 1) {
            twelveHFormat.setChecked(true);
        } else {
            twentyFourHFormat.setChecked(true);
        }
    }

    private void setupBackgroundColor(Boolean isUpgraded, View view) {
        LinearLayout linearLayout = view.findViewById(R.id.ll_fragment_units);
        if (isUpgraded) {
            linearLayout.setBackgroundColor(backgroundColorPro());
        } else {
            linearLayout.setBackgroundColor(backgroundColorNormal());
        }
    }

    private void setupBackButton(View view) {
        ImageView btnBack = view.findViewById(R.id.iv_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }

    @Override
    public String getNetworkTag() {
        return TAG;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    /**
     * =====================      RadioButtons Action    =====================
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        User user = UserManager.getInstance().getCurrentUser(getActivity());
        // Only the newly checked button in each group is handled. The unchecked sibling also
        // fires, with false, and is skipped.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_imperial:
                    user.setDefaultTemperatureUnit(1);
                    break;
                case R.id.radio_metric:
                    user.setDefaultTemperatureUnit(2);
                    break;
                case R.id.radio_mph:
                    user.setDefaultWindSpeed(1);
                    break;
                case R.id.radio_kmh:
                    user.setDefaultWindSpeed(2);
                    break;
                case R.id.radio_ms:
                    user.setDefaultWindSpeed(3);
                    break;
                case R.id.radio_knots:
                    user.setDefaultWindSpeed(4);
                    break;
                case R.id.radio_12h:
                    user.setDefaultTimeFormat(1);
                    break;
                case R.id.radio_24h:
                    user.setDefaultTimeFormat(2);
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        // The codes are held on the in-memory user until this point. Leaving the screen with back
        // or sending the app to the background both pass through onStop.
        super.onStop();
        UserManager.getInstance().saveCurrentUser(getActivity());
    }
}
