/*
 * Shows a daily wind forecast as a scrolling list. The factory packs the daily list, the current
 * weather and the timezone into the fragment's arguments. onCreate reads them back, copies the
 * days into the fragment's own list and builds the adapter. onCreateView then inflates the layout
 * and attaches that adapter to a vertical RecyclerView. Later data goes straight to the adapter
 * through updateList, so onCreate must have run first.
 */
package com.fenvivio.dronebuddy.views.fragments.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.models.CurrentlyWeather;
import com.fenvivio.dronebuddy.models.DailyWeather;
import com.fenvivio.dronebuddy.views.adapters.WindForecastDailyAdapter;
import com.fenvivio.dronebuddy.views.fragments.BaseFragment;

import java.util.ArrayList;

public class WindForecastDailyFragment extends BaseFragment {

    private static final String TAG = "WindForecastFragment";

    private final static String CURRENT_WEATHER = "CURRENT_WEATHER";
    private final static String DAILY_WEATHER_LIST = "DAILY_WEATHER_LIST";
    private final static String DAILY_WEATHER_TIMEZONE = "DAILY_WEATHER_TIMEZONE";

    private RecyclerView mRecycleView;
    private WindForecastDailyAdapter windForecastDailyAdapter;
    /**
     * Filled once in onCreate from the arguments and handed to the adapter. updateList does not
     * touch this field directly.
     */
    private ArrayList<DailyWeather> dailyWeatherList = new ArrayList<>();

    public static WindForecastDailyFragment newInstance(ArrayList<DailyWeather> dailyWeatherList, CurrentlyWeather currentlyWeather, String timezone) {
        Bundle args = new Bundle();

        args.putSerializable(CURRENT_WEATHER, currentlyWeather);
        args.putSerializable(DAILY_WEATHER_LIST, dailyWeatherList);
        args.putString(DAILY_WEATHER_TIMEZONE, timezone);

        WindForecastDailyFragment fragment = new WindForecastDailyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CurrentlyWeather currentlyWeather = (CurrentlyWeather) getArguments().getSerializable(CURRENT_WEATHER);

        // The list must be present in the arguments as newInstance stores it, since addAll rejects
        // null.
        dailyWeatherList.addAll((ArrayList<DailyWeather>) getArguments().getSerializable(DAILY_WEATHER_LIST));


        String timezone = getArguments().getString(DAILY_WEATHER_TIMEZONE);

        // requireContext() throws when the fragment is not attached, but during onCreate it is
        // attached.
        windForecastDailyAdapter = new WindForecastDailyAdapter(requireContext(), getMainActivity(), dailyWeatherList, timezone);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_windforecast_hourly, container, false);
        initUi(rootView);
        return rootView;
    }

    private void initUi(View rootView) {
        getMainActivity().hideActionBar();

        mRecycleView = rootView.findViewById(R.id.rv_wind_forecast);
        mRecycleView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mRecycleView.setAdapter(windForecastDailyAdapter);
    }

    /**
     * Hands a new day list to the adapter. Calling this before onCreate would find the adapter
     * still null.
     */
    public void updateList(ArrayList<DailyWeather> dailyWeatherList){
        windForecastDailyAdapter.updateList(dailyWeatherList);
    }

    @Override
    public String getNetworkTag() {
        return TAG;
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }
}
