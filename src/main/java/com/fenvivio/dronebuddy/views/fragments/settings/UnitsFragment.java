/*
 * Settings screen for temperature unit, wind speed unit and clock format, each chosen with a set
 * of radio buttons. initUi attaches one shared listener to all eight buttons, then checks the
 * buttons that match the current user's stored values. onCheckedChanged writes each newly checked
 * choice into the in-memory User from UserManager, and onStop saves that user.
 */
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
        // The action bar is hidden, so the layout's own back arrow set up next is the way out of
        // this screen.
        getMainActivity().hideActionBar();
        setupBackButton(view);

        // Listeners go on before the initial setChecked calls, so restoring the stored values also
        // runs onCheckedChanged and writes each value back.
        RadioButton temperatureImperial = view.findViewById(R.id.radio_imperial);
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

        // Any temperature value other than TEMPERATURE_IMPERIAL checks the metric button, whose
        // listener then stores TEMPERATURE_METRIC, so an unrecognised stored value becomes metric
        // this way.
        if (user.getDefaultTemperatureUnit() == User.TEMPERATURE_IMPERIAL) {
            temperatureImperial.setChecked(true);
        } else {
            temperatureMetric.setChecked(true);
        }

        // A wind speed that matches none of the four cases leaves every wind button unchecked, and
        // the stored value stays as it was until the user picks one.
        switch (user.getDefaultWindSpeed()) {
            case User.WIND_MPH:
                windSpeedMph.setChecked(true);
                break;
            case User.WIND_KMH:
                windSpeedKm.setChecked(true);
                break;
            case User.WIND_MS:
                windSpeedMs.setChecked(true);
                break;
            case User.WIND_KNOTS:
                windSpeedKnots.setChecked(true);
                break;
        }

        // As with temperature, any value other than TIME_FORMAT_12H ends up stored as
        // TIME_FORMAT_24H through the 24h button's listener.
        if (user.getDefaultTimeFormat() == User.TIME_FORMAT_12H) {
            twelveHFormat.setChecked(true);
        } else {
            twentyFourHFormat.setChecked(true);
        }
    }

    /**
     * Colors only the ll_fragment_units layout, whereas MapSourceFragment colors the root view.
     */
    private void setupBackgroundColor(Boolean isUpgraded, View view) {
        LinearLayout linearLayout = view.findViewById(R.id.ll_fragment_units);
        if (isUpgraded) {
            linearLayout.setBackgroundColor(backgroundColorPro());
        } else {
            linearLayout.setBackgroundColor(backgroundColorNormal());
        }
    }

    /**
     * The back arrow calls goBack from BaseFragment.
     */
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
        // Only checked events write. The unchecked event from a deselected button is skipped, so
        // each group ends up holding the selected button's value.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_imperial:
                    user.setDefaultTemperatureUnit(User.TEMPERATURE_IMPERIAL);
                    break;
                case R.id.radio_metric:
                    user.setDefaultTemperatureUnit(User.TEMPERATURE_METRIC);
                    break;
                case R.id.radio_mph:
                    user.setDefaultWindSpeed(User.WIND_MPH);
                    break;
                case R.id.radio_kmh:
                    user.setDefaultWindSpeed(User.WIND_KMH);
                    break;
                case R.id.radio_ms:
                    user.setDefaultWindSpeed(User.WIND_MS);
                    break;
                case R.id.radio_knots:
                    user.setDefaultWindSpeed(User.WIND_KNOTS);
                    break;
                case R.id.radio_12h:
                    user.setDefaultTimeFormat(User.TIME_FORMAT_12H);
                    break;
                case R.id.radio_24h:
                    user.setDefaultTimeFormat(User.TIME_FORMAT_24H);
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Changes made while the screen was open exist only in the User object until this save; no
        // click saves on its own.
        UserManager.getInstance().saveCurrentUser(getActivity());
    }
}
