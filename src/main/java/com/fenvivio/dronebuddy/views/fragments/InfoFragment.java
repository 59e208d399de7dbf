/*
 * Home tab showing conditions at the user's location. Once the location base class reports a fix,
 * onCurrentLocationFetched starts three fetches. The address lookup goes through an IntentService
 * that answers via AddressResultReceiver; the weather and Kp index requests go through the
 * presenter, which calls back onFetchWeatherData and onFetchKpIndex. Each result is stored in a
 * field before it is drawn, and initUi redraws whatever is stored, so the data outlives the view.
 * The wind forecast screen can return another location, which then replaces the weather and
 * address shown here.
 */
package com.fenvivio.dronebuddy.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.contracts.InfoContract;
import com.fenvivio.dronebuddy.custom_views.CustomCircleProgress;
import com.fenvivio.dronebuddy.custom_views.CustomProgressBar;
import com.fenvivio.dronebuddy.custom_views.WindWidgetView;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.managers.apis.Constants;
import com.fenvivio.dronebuddy.managers.apis.KpIndexManager;
import com.fenvivio.dronebuddy.managers.apis.WeatherKitManager;
import com.fenvivio.dronebuddy.managers.apis.responses.WeatherKitResponse;
import com.fenvivio.dronebuddy.mapbox.activities.MapDemoActivity;
import com.fenvivio.dronebuddy.models.CurrentlyWeather;
import com.fenvivio.dronebuddy.models.DailyWeather;
import com.fenvivio.dronebuddy.models.KpIndex;
import com.fenvivio.dronebuddy.models.User;
import com.fenvivio.dronebuddy.presenters.InfoPresenter;
import com.fenvivio.dronebuddy.services.FetchAddressIntentService;
import com.fenvivio.dronebuddy.utils.InfoViewUtils;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.utils.Utils;
import com.fenvivio.dronebuddy.views.fragments.forecast.WindForecastFragment;

/**
 * Home tab: the current place's address, wind, temperature, daylight and Kp index. Fetched data is
 * kept, so a rebuilt view shows it again without a new fetch.
 */
public class InfoFragment extends CurrentLocationFragment implements InfoContract.InfoView, View.OnClickListener {

    /**
     * Made once in onCreate and reused for every address lookup, so replies reach this fragment
     * even after its view is rebuilt. Its Handler is created on the main thread, so
     * onReceiveResult runs there and may touch views.
     */
    private AddressResultReceiver mResultReceiver;

    private TextView mLocationAddressTextView;
    private TextView mWindSpeedTextView;
    private TextView mWindGustValueTextView;
    private TextView mTemperatureTextView;
    private TextView mConditionTextView;
    private TextView mSunriseTextView;
    private TextView mSunsetTextView;
    private WindWidgetView mWindWidgetView;
    private CustomCircleProgress mDaylightProgress;
    private CustomProgressBar mKpIndexProgressBar;
    private View mWindForecastButton;

    /**
     * These hold the last results across view rebuilds and stay null until their first fetch
     * returns.
     */
    private String currentAddress;
    private WeatherKitResponse weatherKitResponse;
    private KpIndex kpIndex;
    /**
     * Set only from the wind forecast's result, and handed to the next forecast opened from here.
     */
    private Location searchedLocationWeatherHome;

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set in onCreate, before any view exists, so it lives as long as the
        // fragment and is not tied to the view.
        setPresenter(new InfoPresenter());
        mResultReceiver = new AddressResultReceiver(new Handler());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        initUi(rootView);
        return rootView;
    }

    private void initUi(View rootView) {
        mLocationAddressTextView = rootView.findViewById(R.id.tv_location_address);
        mWindSpeedTextView = rootView.findViewById(R.id.txt_wind_speed);
        mWindGustValueTextView = rootView.findViewById(R.id.txt_wind_gust_value);
        mTemperatureTextView = rootView.findViewById(R.id.txt_temperature);
        mConditionTextView = rootView.findViewById(R.id.txt_condition);
        mSunriseTextView = rootView.findViewById(R.id.txt_sunrise);
        mSunsetTextView = rootView.findViewById(R.id.txt_sunset);
        mWindWidgetView = rootView.findViewById(R.id.wind_widget);
        mDaylightProgress = rootView.findViewById(R.id.circle_daylight);
        mKpIndexProgressBar = rootView.findViewById(R.id.pb_kp_index);
        mWindForecastButton = rootView.findViewById(R.id.btn_wind_forecast);

        mWindForecastButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_news).setOnClickListener(this);
        rootView.findViewById(R.id.btn_no_fly_zone).setOnClickListener(this);

        // The bar draws its texts on every draw, so they are set before the first one.
        mKpIndexProgressBar.setCustomText("-", getString(R.string.fragment_info_kp));

        // currentAddress may still be null here, which leaves the address text empty until the
        // lookup answers.
        mLocationAddressTextView.setText(currentAddress);
        if (weatherKitResponse != null) {
            setWeather();
        }
        if (kpIndex != null) {
            setKpIndex();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches until a location is known; a pending fetch is not started again.
        if (currentUserLocation == null && locationTimeoutTimer == null) {
            fetchCurrentLocation();
        }
    }

    @Override
    protected synchronized void onCurrentLocationFetched() {
        super.onCurrentLocationFetched();
        // Address, weather and Kp index are requested together and may return in any order; each
        // callback draws only its own part of the screen.
        fetchAddress(currentUserLocation);
        // This fetch uses the device fix. A location chosen in the wind forecast is fetched
        // through onActivityResult instead.
        presenter.fetchWeatherData(getNetworkTag(), WeatherKitManager.newInstance(getMainActivity()), currentUserLocation);
        presenter.fetchKpIndex(getNetworkTag(), KpIndexManager.newInstance(getMainActivity()));
    }

    @Override
    protected void onFetchLocationError() {
        hideProgress();
    }

    @Override
    public void onFetchWeatherData(WeatherKitResponse weatherKitResponse) {
        this.weatherKitResponse = weatherKitResponse;
        // Results may arrive while another screen has replaced the tabs and this view is gone.
        if (getView() != null) {
            setWeather();
        }
    }

    @Override
    public void onFetchKpIndex(KpIndex kpIndex) {
        this.kpIndex = kpIndex;
        // Same guard as for weather: the value is kept, and initUi draws it when the view returns.
        if (getView() != null) {
            setKpIndex();
        }
    }

    private void setWeather() {
        CurrentlyWeather currentWeather = weatherKitResponse.getCurrently();
        String windUnit = UiUtils.getWindUnit(requireContext(), getMainActivity());
        // The speed is converted once and reused for the text and the widget animation, so both
        // show the same number.
        double windSpeed = InfoViewUtils.convertWindToUserDefaults(getActivity(), currentWeather.getWindSpeed());

        mWindSpeedTextView.setText(Utils.formatString(getString(R.string.fragment_info_wind_speed), windSpeed, windUnit, Utils.getWindBearing(currentWeather.getWindDirection())));
        mWindGustValueTextView.setText(Utils.formatString(getString(R.string.fragment_info_wind_gust),
                InfoViewUtils.convertWindToUserDefaults(getActivity(), currentWeather.getWindGust()), windUnit));
        mWindWidgetView.animateWind(windSpeed);

        mTemperatureTextView.setText(getString(R.string.fragment_info_temperature,
                InfoViewUtils.convertTemperatureToUserDefaults(getActivity(), currentWeather.getTemperature())));
        mConditionTextView.setText(InfoViewUtils.getDescFromConditionCode(currentWeather.getConditionCode()));

        // Only the first daily entry is used for sunrise, sunset and the daylight arc.
        setDaylight(weatherKitResponse.getDaily().getData().get(0));
        // The forecast button is enabled only here, after weatherKitResponse is set, since
        // openWindForecast reads it.
        mWindForecastButton.setEnabled(true);
    }

    /**
     * The first day is today. The arc shows the share of daylight gone by; after sunset the sun
     * icon is hidden.
     */
    private void setDaylight(DailyWeather today) {
        int timeFormat = Utils.getUserTimeFormat(getMainActivity());
        // Times are formatted in the forecast's timezone, not the device's, so a searched place
        // shows its own local sunrise and sunset.
        String timezone = weatherKitResponse.getTimezone();
        mSunriseTextView.setText(getString(R.string.fragment_info_sunrise, Utils.formatTimeWindForecast(today.getSunriseTime(), timeFormat, timezone)));
        mSunsetTextView.setText(getString(R.string.fragment_info_sunset, Utils.formatTimeWindForecast(today.getSunsetTime(), timeFormat, timezone)));

        long now = System.currentTimeMillis();
        // Sunrise and sunset are compared and subtracted directly with currentTimeMillis, so they
        // must be epoch milliseconds.
        if (now < today.getSunsetTime()) {
            long daylight = today.getSunsetTime() - today.getSunriseTime();
            // Example: sunrise 06:00, sunset 18:00, now 09:00 gives 3 h × 100 / 12 h = 25. Before
            // sunrise, max clamps the elapsed time to 0. Multiplying before dividing keeps the
            // integer result from rounding down to 0.
            mDaylightProgress.setAnimatedProgress((int) (Math.max(0, now - today.getSunriseTime()) * 100 / daylight));
        } else {
            mDaylightProgress.hideSunIcon();
        }
    }

    private void setKpIndex() {
        mKpIndexProgressBar.setProgress(kpIndex.getKpIndex());
        mKpIndexProgressBar.setCustomText(String.valueOf(kpIndex.getKpIndex()), getString(R.string.fragment_info_kp));
        // The value and the label are both changed before invalidate, so one redraw shows both.
        mKpIndexProgressBar.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wind_forecast:
                openWindForecast();
                break;

            case R.id.btn_news:
                // Passing true adds a back stack entry, so Back from the news returns to the tabs.
                getMainActivity().replaceFragment(NewsFragment.newInstance(), true);
                break;

            case R.id.btn_no_fly_zone:
                openNoFlyZoneMap();
                break;
        }
    }

    private void openWindForecast() {
        // Both the device location and the last searched location are passed, so the forecast can
        // start from either.
        WindForecastFragment windForecastFragment = WindForecastFragment.newInstance(currentAddress, currentUserLocation,
                weatherKitResponse.getCurrently(), searchedLocationWeatherHome, weatherKitResponse.getHourly().getData(),
                weatherKitResponse.getDaily().getData(), weatherKitResponse.getTimezone());
        // A target must share the forecast's FragmentManager, so it is the tabs, which hand the
        // result on to this first page.
        windForecastFragment.setTargetFragment(getParentFragment(), WindForecastFragment.INTENT_CODE);
        getMainActivity().replaceFragment(windForecastFragment, true);
    }

    private void openNoFlyZoneMap() {
        // A DJI map preference opens the DJI website. Any other preference opens the in-app map
        // centred on currentUserLocation, which is null until the first fix.
        if (UserManager.getInstance().getCurrentUser(getActivity()).getDefaultMapType() == User.TYPE_DJI) {
            UiUtils.openLink(this, Constants.DJI_MAP_WEBSITE);
        } else {
            Intent intent = new Intent(getActivity(), MapDemoActivity.class);
            intent.putExtra(MapDemoActivity.CURRENT_LOCATION, currentUserLocation);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Home shows the place last shown by the wind forecast, and hands it to the next one.
        if (resultCode == WindForecastFragment.INTENT_CODE) {
            searchedLocationWeatherHome = data.getParcelableExtra(WindForecastFragment.LOCATION);
            fetchAddress(searchedLocationWeatherHome);
            presenter.fetchWeatherData(getNetworkTag(), WeatherKitManager.newInstance(getMainActivity()), searchedLocationWeatherHome);
        }
    }

    private void fetchAddress(Location lastLocation) {
        FragmentActivity fragmentActivity = getActivity();
        // getActivity is null once the fragment is detached. The lookup is then skipped, and
        // currentAddress keeps its previous value.
        if (fragmentActivity != null) {
            Intent intent = new Intent(fragmentActivity, FetchAddressIntentService.class);

            // The receiver travels with the request, so the service's reply reaches
            // onReceiveResult.
            intent.putExtra("RECEIVER_KEY", mResultReceiver);
            intent.putExtra("ADDRESS_LOCATION_KEY", lastLocation);
            fragmentActivity.startService(intent);
        }
    }

    private class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == Activity.RESULT_OK) {
                // A reply that arrives while isActive is false is dropped, not stored, so the
                // previous address stays.
                if (resultData == null || !isActive()) {
                    return;
                }
                currentAddress = resultData.getString("RESULT_ADDRESS_KEY");
                // Unlike an inactive state, a missing view still keeps the address, and initUi
                // shows it later.
                if (getView() != null) {
                    mLocationAddressTextView.setText(currentAddress);
                }
            }
        }
    }
}
