/*
 * Base for wind forecast lists: each row is a cell_wind_forecast view with a time, a condition, a
 * speed value, unit text and a bar whose width shows the speed relative to the largest speed in
 * the list. A subclass supplies getMaxSpeed. initMaxSpeed converts that value to the user's wind
 * units and stores it in maxWindSpeed, which setWindProgress then uses as the bar's full scale.
 * updateList swaps the contents, recomputes that maximum and refreshes the rows, so rebinding sees
 * the new scale.
 */
package com.fenvivio.dronebuddy.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.utils.InfoViewUtils;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.utils.Utils;
import com.fenvivio.dronebuddy.views.activities.MainActivity;

import java.util.ArrayList;

public abstract class BaseWindForecastAdapter extends RecyclerView.Adapter<BaseWindForecastAdapter.WindForecastViewHolder> {

    /**
     * Full-scale value for the wind bar, in the user's units; it stays 1.0 until initMaxSpeed
     * runs.
     */
    private double maxWindSpeed = 1.0;
    private ArrayList list;
    private Context context;

    BaseWindForecastAdapter(Context context, ArrayList<?> list) {
        this.context = context;
        this.list = list;
    }

    static class WindForecastViewHolder extends RecyclerView.ViewHolder {
        TextView mWeatherConditionTextView;
        TextView mTimeTextView;
        TextView mWindValueTextView;
        TextView mWindUnitTextView;
        View mWindProgress;

        WindForecastViewHolder(View itemView) {
            super(itemView);
            mWeatherConditionTextView = itemView.findViewById(R.id.tv_weather_condition);
            mTimeTextView = itemView.findViewById(R.id.tv_time);
            mWindValueTextView = itemView.findViewById(R.id.tv_wind_value);
            mWindUnitTextView = itemView.findViewById(R.id.tv_wind_unit);
            mWindProgress = itemView.findViewById(R.id.view_wind_progress);
        }
    }

    @NonNull
    @Override
    public WindForecastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_wind_forecast, parent, false);
        return new WindForecastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WindForecastViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // At most 25 rows are shown, so a 40-entry list still gives 25.
        return Math.min(list.size(), 25);
    }

    protected void initMaxSpeed() {
        maxWindSpeed = InfoViewUtils.convertWindToUserDefaults(context, getMaxSpeed());
    }

    abstract double getMaxSpeed();

    public void updateList(ArrayList<?> list) {
        this.list.clear();
        this.list.addAll(list);
        // The maximum is recomputed before notifyDataSetChanged, so the rebound rows scale against
        // the new list.
        initMaxSpeed();
        notifyDataSetChanged();
    }

    void setWindProgress(WindForecastViewHolder holder, double speed, double direction, MainActivity activity) {
        // One decimal in the default locale, so 12.34 shows as 12.3; speed is expected in the same
        // units as maxWindSpeed.
        holder.mWindValueTextView.setText(String.format("%.1f", speed));

        String windUnit = UiUtils.getWindUnit(context, activity);
        String formattedWindText = Utils.formatString(context.getString(R.string.wind_speed), windUnit, Utils.getWindBearing(direction));
        holder.mWindUnitTextView.setText(formattedWindText);

        UiUtils.setWindProgressWidth(holder.mWindProgress, speed, this.maxWindSpeed);
    }
}
