/*
 * Shows the current wind for a location together with a two-page pager of hourly and daily
 * forecasts, and lets the user pull to refresh or search another place. The starting address,
 * locations, weather and forecasts arrive through the arguments; onCreate restores them and builds
 * both child pages, and onCreateView wires the views and fills them from the stored weather.
 * Refresh and search each start two independent loads: an address lookup through
 * FetchAddressIntentService, answered on AddressResultReceiver, and a weather fetch through the
 * presenter, answered on onFetchWeatherData. On detach the chosen location is handed back to the
 * target fragment.
 */
package com.fenvivio.dronebuddy.views.fragments.forecast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.contracts.WindForecastContract;
import com.fenvivio.dronebuddy.managers.apis.WeatherKitManager;
import com.fenvivio.dronebuddy.managers.apis.responses.WeatherKitResponse;
import com.fenvivio.dronebuddy.models.CurrentlyWeather;
import com.fenvivio.dronebuddy.models.DailyWeather;
import com.fenvivio.dronebuddy.models.HourlyWeather;
import com.fenvivio.dronebuddy.presenters.WindForecastPresenter;
import com.fenvivio.dronebuddy.services.FetchAddressIntentService;
import com.fenvivio.dronebuddy.utils.InfoViewUtils;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.utils.Utils;
import com.fenvivio.dronebuddy.views.adapters.ViewPagerAdapter;
import com.fenvivio.dronebuddy.views.fragments.BaseFragment;
import com.fenvivio.dronebuddy.views.fragments.SearchFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class WindForecastFragment extends BaseFragment<WindForecastContract.WindForecastPresenter> implements View.OnClickListener, WindForecastContract.WindForecastView {

    private static final String TAG = "WindForecastFragment";

    public static final String LOCATION = "location";
    /**
     * Sent as the result code, not the request code, when this fragment reports its location back
     * in onDetach.
     */
    public static final int INTENT_CODE = 2;

    private final static String CURRENTLY_WEATHER = "CURRENTLY_WEATHER";
    private final static String HOURLY_WEATHER_LIST = "HOURLY_WEATHER_LIST";
    private final static String DAILY_WEATHER_LIST = "DAILY_WEATHER_LIST";
    private final static String WEATHER_TIMEZONE = "WEATHER_TIMEZONE";

    /**
     * Created in onCreate with a Handler bound to the thread that runs onCreate, so address
     * results are delivered on that thread and can update views.
     */
    private AddressResultReceiver mResultReceiver;
    /**
     * True only between a pull-to-refresh and the next weather result; onFetchWeatherData uses it
     * to tell a refresh from a search.
     */
    private Boolean isRefreshing = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mLocationAddressTextView;
    private LottieAnimationView windMillAnimationView;

    private TextView mWindSpeedTextView;
    private TextView mWindGustValueTextView;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * currentUserLocation is the device location passed in, searchedLocationWeatherHome is the
     * optional second location passed in and may be null, and searchedLocationWeather is the one
     * reported back on detach, changing with each search or refresh.
     */
    private Location currentUserLocation;
    private Location searchedLocationWeatherHome;
    private Location searchedLocationWeather;

    /**
     * Null until the first weather result arrives. Once set it wins over currentlyWeather in
     * initWindLayout, so a rebuilt view shows the latest fetch rather than the weather passed in.
     */
    private CurrentlyWeather currentlyWeatherSearched = null;
    private CurrentlyWeather currentlyWeather;

    private ArrayList<HourlyWeather> hourlyWeatherList;
    private ArrayList<DailyWeather> dailyWeatherList;
    private String timezone;
    private String currentAddress;

    private final static String SEARCHED_LOCATION_HOME = "SEARCHED_LOCATION_HOME";
    private final static String CURRENT_LOCATION = "CURRENT_LOCATION";
    private final static String CURRENT_LOCATION_ADDRESS = "CURRENT_LOCATION_ADDRESS";

    /**
     * Both Location values go in as Parcelables, while the weather model, the lists and even the
     * address String go in through putSerializable. onCreate reads the address back with
     * getSerializable and a cast.
     */
    public static WindForecastFragment newInstance(String currentAddress, Location currentUserLocation, CurrentlyWeather currentlyWeather, Location searchedLocationWeatherHome, ArrayList<HourlyWeather> hourlyWeathersList, ArrayList<DailyWeather> dailyWeatherList, String timezone) {
        Bundle args = new Bundle();

        args.putSerializable(CURRENT_LOCATION_ADDRESS, currentAddress);
        args.putParcelable(CURRENT_LOCATION, currentUserLocation);
        args.putParcelable(SEARCHED_LOCATION_HOME, searchedLocationWeatherHome);

        args.putSerializable(CURRENTLY_WEATHER, currentlyWeather);
        args.putSerializable(HOURLY_WEATHER_LIST, hourlyWeathersList);
        args.putSerializable(DAILY_WEATHER_LIST, dailyWeatherList);
        args.putString(WEATHER_TIMEZONE, timezone);

        WindForecastFragment fragment = new WindForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be set before any fetch, since refresh and search both call
        // presenter.fetchWeatherData.
        setPresenter(new WindForecastPresenter());


        mResultReceiver = new AddressResultReceiver(new Handler());


        currentAddress = (String) getArguments().getSerializable(CURRENT_LOCATION_ADDRESS);
        currentUserLocation = getArguments().getParcelable(CURRENT_LOCATION);
        searchedLocationWeatherHome = getArguments().getParcelable(SEARCHED_LOCATION_HOME);


        currentlyWeather = (CurrentlyWeather) getArguments().getSerializable(CURRENTLY_WEATHER);
        hourlyWeatherList = (ArrayList<HourlyWeather>) getArguments().getSerializable(HOURLY_WEATHER_LIST);
        dailyWeatherList = (ArrayList<DailyWeather>) getArguments().getSerializable(DAILY_WEATHER_LIST);
        timezone = getArguments().getString(WEATHER_TIMEZONE);


        // Starts as the passed-in home location, or the device location when none was given, so
        // onDetach has a value to report even if the user never searches.
        searchedLocationWeather = (searchedLocationWeatherHome == null)? currentUserLocation : searchedLocationWeatherHome;


        // Both pages are created once, in a fixed order: index 0 is hourly and index 1 is daily.
        // The tab setup and onFetchWeatherData rely on these positions.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), Arrays.asList(new BaseFragment[]{WindForecastHourlyFragment.newInstance(hourlyWeatherList, currentlyWeather, timezone), WindForecastDailyFragment.newInstance(dailyWeatherList, currentlyWeather, timezone)}));

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wind_forecast, container, false);
        initUi(rootView);
        return rootView;
    }

    /**
     * Must run after onCreate, because it reads currentAddress, the weather fields and
     * viewPagerAdapter set there. setupViewPager must come before setupTabLayout, which builds its
     * tabs from the pager's adapter.
     */
    private void initUi(View rootView) {
        getMainActivity().hideActionBar();

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        ImageButton mBackImageButton = rootView.findViewById(R.id.ib_back);
        ImageButton mSearchImageButton = rootView.findViewById(R.id.ib_search);

        mBackImageButton.setOnClickListener(this);
        mSearchImageButton.setOnClickListener(this);

        mLocationAddressTextView = rootView.findViewById(R.id.tv_location_address);
        windMillAnimationView = rootView.findViewById(R.id.lav_wind_mill);

        mWindSpeedTextView = rootView.findViewById(R.id.txt_wind_speed);
        mWindGustValueTextView = rootView.findViewById(R.id.txt_wind_gust_value);

        mViewPager = rootView.findViewById(R.id.view_pager);
        mTabLayout = rootView.findViewById(R.id.tl_tabs);

        mLocationAddressTextView.setText(currentAddress);

        initWindLayout();
        setupViewPager();
        setupTabLayout();
        setSwipeForRefresh();
    }

    /**
     * Pull-to-refresh reloads for the device location, not the last searched one. The address and
     * weather loads run separately and can finish in either order.
     */
    private void setSwipeForRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Tells onFetchWeatherData that this load came from a refresh, so the reported
                // location is reset to the user's own.
                isRefreshing = true;
                fetchAddress(currentUserLocation);
                presenter.fetchWeatherData(TAG, WeatherKitManager.newInstance(getMainActivity()), currentUserLocation);
            }
        });
    }

    private void setupViewPager() {
        mViewPager.setAdapter(viewPagerAdapter);
        // A limit of 2 keeps pages beside the visible one alive, so with only two pages both stay
        // built while the user switches.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is turned off while the pager is being dragged or settling and
                // back on when idle, so a sideways swipe with some downward motion does not start
                // a refresh.
                enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
    }

    private void enableDisableSwipeRefresh(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }

    private void setupTabLayout() {
        // setupWithViewPager builds one tab per pager page, so getTabAt(0) and getTabAt(1) exist
        // only because the adapter holds exactly two pages. Tab 0 starts in the selected style to
        // match the pager opening on its first page.
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.getTabAt(0).setCustomView(getCustomTabView(true, getString(R.string.fragment_wind_forecast_tv_hourly), R.font.gilroy_semibold));
        mTabLayout.getTabAt(1).setCustomView(getCustomTabView(false, getString(R.string.fragment_wind_forecast_tv_daily), R.font.gilroy_regular));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the tapped tab, then restyles both tabs: the selected one
                // gets the semibold font and a visible indicator, the other the regular font and a
                // hidden indicator. Positions other than 0 and 1 are left as they are.
                mViewPager.setCurrentItem(tab.getPosition());

                switch (tab.getPosition()){
                    case 0 :
                        setTabView(tab.getCustomView(), true, getString(R.string.fragment_wind_forecast_tv_hourly), R.font.gilroy_semibold);
                        setTabView(mTabLayout.getTabAt(1).getCustomView(), false, getString(R.string.fragment_wind_forecast_tv_daily), R.font.gilroy_regular);
                        break;

                    case 1 :
                        setTabView(mTabLayout.getTabAt(0).getCustomView(), false, getString(R.string.fragment_wind_forecast_tv_hourly), R.font.gilroy_regular);
                        setTabView(tab.getCustomView(), true, getString(R.string.fragment_wind_forecast_tv_daily), R.font.gilroy_semibold);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Inflates a fresh tab view with no parent, styles it through setTabView and returns it for
     * the tab to hold.
     */
    public View getCustomTabView(boolean isSelected, String tabKey, int font){
        View customTabView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_windforecast, null);

        setTabView(customTabView, isSelected, tabKey, font);
        return customTabView;
    }

    /**
     * Expects a view inflated from custom_tab_windforecast, since it looks up tv_text and
     * iv_indicator in it. GONE hides the indicator without leaving its space.
     */
    public void setTabView(View customTabView, boolean isSelected, String tabKey, int font) {
        TextView tv_text = customTabView.findViewById(R.id.tv_text);
        tv_text.setText(tabKey);
        tv_text.setTypeface(Typeface.create(ResourcesCompat.getFont(requireContext(), font), Typeface.NORMAL));

        ImageView iv_indicator = customTabView.findViewById(R.id.iv_indicator);
        iv_indicator.setVisibility((isSelected)? View.VISIBLE : View.GONE);
    }


    private void initWindLayout() {
        // Prefers the last fetched weather over the weather passed in. If both are null, the wind
        // texts keep their layout defaults and the windmill does not start.
        if(currentlyWeatherSearched != null){

            setWeather(currentlyWeatherSearched);
        } else if(currentlyWeather != null){

            setWeather(currentlyWeather);
        }
    }

    private void setWeather(CurrentlyWeather currentWeather) {
        // Builds the speed number first, then embeds it in the full line. The spans below cover
        // characters from 0 to value.length(), so they rely on the template putting that number
        // first: for a value of "12" the span runs over indices 0 and 1 and makes them size 30 and
        // white.
        String value = Utils.formatString(getString(R.string.wind_speed_value), toUserWind(currentWeather.getWindSpeed()));

        mWindSpeedTextView.setText(Utils.formatString(getString(R.string.wind_speed_text_value), value, getWindUnit(), Utils.getWindBearing(currentWeather.getWindDirection())));

        Spannable windSpeedSpannable = UiUtils.getSpannableTextFontSize(0, value.length(), new SpannableString(mWindSpeedTextView.getText()), 30);
        windSpeedSpannable = UiUtils.getSpannableTextColor(0, value.length(), windSpeedSpannable, R.color.white, getContext());

        mWindSpeedTextView.setText(windSpeedSpannable);

        mWindGustValueTextView.setText(Utils.formatString(getString(R.string.wind_gust_text_value), toUserWind(currentWeather.getWindGust()), getWindUnit()));

        // Recolors and changes the font of only the first nine characters of the gust line; the
        // rest keeps the TextView's own style.
        Spannable windGustSpannable = UiUtils.getSpannableTextColor(0, 9, new SpannableString(mWindGustValueTextView.getText()), R.color.white_opacity_85, getContext());
        windGustSpannable = UiUtils.getSpannableTextFontFamily(0, 9, windGustSpannable, R.font.gilroy_regular, getContext());

        mWindGustValueTextView.setText(windGustSpannable);

        // Uses the raw wind speed, before unit conversion, divided by 20: a speed of 10 plays at
        // half speed, 40 at double speed, and 0 leaves the blades still.
        windMillAnimationView.setSpeed(((float) currentWeather.getWindSpeed() / 20));
        windMillAnimationView.playAnimation();
    }

    private double toUserWind(double value){
        return InfoViewUtils.convertWindToUserDefaults(getActivity(), value);
    }

    private String getWindUnit(){
        return UiUtils.getWindUnit(requireContext(), getMainActivity());
    }

    @Override
    public void onClick(View v) {
        // Only the back and search buttons are registered in initUi; any other id falls through
        // unhandled.
        switch (v.getId()) {
            case R.id.ib_back:
                goBack();
                break;

            case R.id.ib_search:
                search();
                break;
        }
    }

    private void search() {
        SearchFragment searchFragment = SearchFragment.newInstance();
        // Setting this fragment as target with SearchFragment.INTENT_CODE is what routes the
        // picked location back into onActivityResult below.
        searchFragment.setTargetFragment(this, SearchFragment.INTENT_CODE);
        getMainActivity().replaceFragment(searchFragment, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the search request code is handled. The returned location becomes the
        // one reported back on detach. The address and weather are then fetched for it.
        switch (requestCode) {
            case SearchFragment.INTENT_CODE:
                // data must be non-null here, with the location under the LOCATION key.
                // isRefreshing is not set, so onFetchWeatherData keeps this location as the one to
                // report.
                Location resultLocation = data.getParcelableExtra(LOCATION);
                searchedLocationWeather = resultLocation;

                fetchAddress(resultLocation);
                presenter.fetchWeatherData(TAG, WeatherKitManager.newInstance(getMainActivity()), resultLocation);
                break;
        }
    }

    private void fetchAddress(Location lastLocation) {
        FragmentActivity fragmentActivity = getActivity();
        // Nothing starts when the fragment has no activity, since the service needs a context. The
        // address text then keeps its old value.
        if (fragmentActivity != null) {
            Intent intent = new Intent(fragmentActivity, FetchAddressIntentService.class);

            // These extra keys, along with RESULT_ADDRESS_KEY in the receiver, are the contract
            // with FetchAddressIntentService.
            intent.putExtra("RECEIVER_KEY", mResultReceiver);
            intent.putExtra("ADDRESS_LOCATION_KEY", lastLocation);
            fragmentActivity.startService(intent);
        }
    }

    private class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /** Receives the resolved address on success */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == Activity.RESULT_OK) {

                // Result codes other than RESULT_OK are dropped silently, as are null data and
                // results that arrive while isActive() returns false.
                if (resultData == null || !isActive()) {
                    return;
                }
                onFetchAddress(resultData.getString("RESULT_ADDRESS_KEY"));

            }
        }
    }

    @Override
    public void onFetchWeatherData(WeatherKitResponse weatherKitResponse) {
        // Stops the refresh spinner for both refresh and search loads. The hourly page gets the
        // whole response so it can trim its list against the new current time, while the daily
        // page needs only the day list. The casts rely on the fixed page order set in onCreate.
        mSwipeRefreshLayout.setRefreshing(false);
        WindForecastHourlyFragment windForecastHourlyFragment = (WindForecastHourlyFragment) viewPagerAdapter.getItem(0);
        windForecastHourlyFragment.updateList(weatherKitResponse);

        WindForecastDailyFragment windForecastDailyFragment = (WindForecastDailyFragment) viewPagerAdapter.getItem(1);
        windForecastDailyFragment.updateList(weatherKitResponse.getDaily().getData());

        timezone = weatherKitResponse.getTimezone();
        // Keeping the new current weather here also makes initWindLayout show it if the view is
        // rebuilt.
        currentlyWeatherSearched = weatherKitResponse.getCurrently();
        setWeather(currentlyWeatherSearched);

        if(isRefreshing){
            searchedLocationWeather = currentUserLocation;
            // The flag is cleared so a later search result does not reset the location again.
            isRefreshing = false;
        }



    }

    /**
     * Overwrites the field as well as the text, so a view rebuilt by initUi shows the newest
     * address.
     */
    private void onFetchAddress(String address) {
        currentAddress = address;
        mLocationAddressTextView.setText(currentAddress);
    }


    @Override
    public String getNetworkTag() {
        return TAG;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Runs on every detach and reports searchedLocationWeather under LOCATION, with the
        // target's request code and INTENT_CODE as the result code. A target fragment must have
        // been set by whoever opened this screen.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(LOCATION, searchedLocationWeather);
        getTargetFragment().onActivityResult(getTargetRequestCode(), INTENT_CODE, returnIntent);
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }

}
