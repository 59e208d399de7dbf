/*
 * Fills one row per day of forecast with three things: the condition description, the date
 * formatted in the forecast's timezone, and a wind bar drawn from the speed in the user's units
 * plus the wind bearing. The base adapter gets the same list, and this class keeps its own
 * reference for binding. initMaxSpeed runs last in the constructor, after dailyWeatherList is
 * assigned, because getMaxSpeed reads that field.
 */
package com.fenvivio.dronebuddy.views.adapters;

import android.content.Context;
import android.util.Log;

import com.fenvivio.dronebuddy.models.DailyWeather;
import com.fenvivio.dronebuddy.utils.InfoViewUtils;
import com.fenvivio.dronebuddy.utils.Utils;
import com.fenvivio.dronebuddy.views.activities.MainActivity;

import java.util.ArrayList;

public class WindForecastDailyAdapter extends BaseWindForecastAdapter {

    private Context context;
    private MainActivity mainActivity;
    private ArrayList<DailyWeather> dailyWeatherList;
    private String timezone;

    public WindForecastDailyAdapter(Context context, MainActivity mainActivity, ArrayList<DailyWeather> weatherList, String timezone) {
        super(context, weatherList);
        this.context = context;
        this.mainActivity = mainActivity;
        this.dailyWeatherList = weatherList;
        this.timezone = timezone;
        initMaxSpeed();
    }

    @Override
    public void onBindViewHolder(WindForecastViewHolder holder, int position) {
        // position indexes dailyWeatherList, the same list handed to the base class, so row count
        // and data stay in step.
        holder.mWeatherConditionTextView.setText(InfoViewUtils.getDescFromConditionCode(dailyWeatherList.get(position).getConditionCode()));

        String dateString = Utils.formatDateWindForecast(dailyWeatherList.get(position).getTime(), timezone);
        holder.mTimeTextView.setText(dateString);
        setWindProgress(holder, InfoViewUtils.convertWindToUserDefaults(context, dailyWeatherList.get(position).getWindSpeed()), dailyWeatherList.get(position).getWindBearing(), mainActivity);
    }

    @Override
    double getMaxSpeed() {
        // Starting at 0 means an empty list yields 0. Raw speeds are compared, so for speeds 3.2,
        // 7.5 and 5.0 the result is 7.5.
        double max = 0;
        for (DailyWeather dailyWeather : dailyWeatherList) {
            max = Math.max(max, dailyWeather.getWindSpeed());
        }
        Log.d("width", "max speed= " + max);
        return max;
    }
}
