/*
 * Shows an hourly wind forecast as a scrolling list trimmed to the hours around now. onCreate
 * reads the hourly list, the current weather and the timezone from the arguments. It keeps at most
 * 25 entries, starting from one hour before the current time, and builds the adapter on that
 * trimmed copy; onCreateView attaches the adapter to a vertical RecyclerView. updateList repeats
 * the trimming on a fresh response and hands the result to the adapter.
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
import com.fenvivio.dronebuddy.managers.apis.responses.WeatherKitResponse;
import com.fenvivio.dronebuddy.models.CurrentlyWeather;
import com.fenvivio.dronebuddy.models.HourlyWeather;
import com.fenvivio.dronebuddy.views.adapters.WindForecastHourlyAdapter;
import com.fenvivio.dronebuddy.views.fragments.BaseFragment;

import java.util.ArrayList;

public class WindForecastHourlyFragment extends BaseFragment {

    private static final String TAG = "WindForecastFragment";

    private final static String CURRENT_WEATHER = "CURRENT_WEATHER";
    private final static String HOURLY_WEATHER_LIST = "HOURLY_WEATHER_LIST";
    private final static String HOURLY_WEATHER_TIMEZONE = "HOURLY_WEATHER_TIMEZONE";

    private RecyclerView mRecycleView;
    private WindForecastHourlyAdapter windForecastHourlyAdapter;
    private ArrayList<HourlyWeather> hourlyWeatherList = new ArrayList<>();

    public static WindForecastHourlyFragment newInstance(ArrayList<HourlyWeather> hourlyWeatherList, CurrentlyWeather currentlyWeather, String timezone) {
        Bundle args = new Bundle();

        args.putSerializable(CURRENT_WEATHER, currentlyWeather);
        args.putSerializable(HOURLY_WEATHER_LIST, hourlyWeatherList);
        args.putString(HOURLY_WEATHER_TIMEZONE, timezone);

        WindForecastHourlyFragment fragment = new WindForecastHourlyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps entries whose time is at or after the current time minus 3,600,000, in list order, and
     * stops once 25 are kept. For example, a current time of 10,800,000 gives a cutoff of
     * 7,200,000, so an entry at 3,600,000 is skipped and entries from 7,200,000 on are kept, up to
     * 25. The current weather must be non-null, and an empty list gives an empty result.
     */
    private ArrayList<HourlyWeather> getLimitedHourlyList(CurrentlyWeather currentlyWeather, ArrayList<HourlyWeather> hourlyList){
        ArrayList<HourlyWeather> list = new ArrayList<>();

        long currentTime = currentlyWeather.getTime();
        currentTime -= 3600000;
        for (int i = 0; i < hourlyList.size(); i++){

            if(hourlyList.get(i).getTime() >= currentTime)
                list.add(hourlyList.get(i));

            // The check comes after the add, so the list never exceeds 25. Entries earlier than
            // the cutoff never count toward the limit.
            if(list.size() >= 25)
                break;
        }

        return list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<HourlyWeather> hourlyWeatherList = (ArrayList<HourlyWeather>) getArguments().getSerializable(HOURLY_WEATHER_LIST);
        CurrentlyWeather currentlyWeather = (CurrentlyWeather) getArguments().getSerializable(CURRENT_WEATHER);

        // Adds the trimmed copy, not the full argument list, so the adapter starts with the same
        // window that updateList later produces.
        this.hourlyWeatherList.addAll(getLimitedHourlyList(currentlyWeather, hourlyWeatherList));

        String timezone = getArguments().getString(HOURLY_WEATHER_TIMEZONE);

        windForecastHourlyAdapter = new WindForecastHourlyAdapter(requireContext(), getMainActivity(), this.hourlyWeatherList, timezone);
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
        mRecycleView.setAdapter(windForecastHourlyAdapter);
    }

    public void updateList(WeatherKitResponse weatherKitResponse){
        // Uses the response's own current time as the cutoff, so the window moves forward on every
        // fetch.
        windForecastHourlyAdapter.updateList(getLimitedHourlyList(weatherKitResponse.getCurrently(), weatherKitResponse.getHourly().getData()));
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
