/*
 * Fills one row per hour of forecast with three things: the condition description, a clock time in
 * the user's 12/24-hour preference and the forecast's timezone, and a wind bar drawn from the
 * speed in the user's units plus the bearing. The list is shared with the base adapter.
 * initMaxSpeed is called only after hourlyWeatherList is set, since getMaxSpeed iterates it.
 */
package com.fenvivio.dronebuddy.views.adapters;

import android.content.Context;

import com.fenvivio.dronebuddy.models.HourlyWeather;
import com.fenvivio.dronebuddy.utils.InfoViewUtils;
import com.fenvivio.dronebuddy.utils.Utils;
import com.fenvivio.dronebuddy.views.activities.MainActivity;

import java.util.ArrayList;

public class WindForecastHourlyAdapter extends BaseWindForecastAdapter {

    private Context context;
    private MainActivity mainActivity;
    private ArrayList<HourlyWeather> hourlyWeatherList;
    private String timezone;

    public WindForecastHourlyAdapter(Context context, MainActivity mainActivity, ArrayList<HourlyWeather> weatherList, String timezone) {
        super(context, weatherList);
        this.context = context;
        this.mainActivity = mainActivity;
        this.hourlyWeatherList = weatherList;
        this.timezone = timezone;
        initMaxSpeed();
    }

    @Override
    public void onBindViewHolder(WindForecastViewHolder holder, int position) {
        holder.mWeatherConditionTextView.setText(InfoViewUtils.getDescFromConditionCode(hourlyWeatherList.get(position).getConditionCode()));
        // The time format is read from the user's settings on every bind, so a changed preference
        // shows on rows bound afterwards.
        int timeFormat = Utils.getUserTimeFormat(mainActivity);
        String dateString = Utils.formatTimeWindForecast(hourlyWeatherList.get(position).getTime(), timeFormat, timezone);
        holder.mTimeTextView.setText(dateString);
        setWindProgress(holder, InfoViewUtils.convertWindToUserDefaults(context, hourlyWeatherList.get(position).getWindSpeed()), hourlyWeatherList.get(position).getWindBearing(), mainActivity);
    }

    @Override
    double getMaxSpeed() {
        // Max is seeded with 0, so an empty list gives 0. Speeds of 2.0, 9.1 and 4.4 give 9.1, in
        // the raw units held by HourlyWeather.
        double max = 0;
        for (HourlyWeather hourlyWeather : hourlyWeatherList) {
            max = Math.max(max, hourlyWeather.getWindSpeed());
        }
        return max;
    }
}
