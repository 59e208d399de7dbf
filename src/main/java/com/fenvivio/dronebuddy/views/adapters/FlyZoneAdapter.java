/*
 * Lists fly-zone map point types, one row each, with a label, a switch coloured by the type's map
 * circle colour and, for most types, a seek bar that sets the circle radius in miles. The adapter
 * only reads the list it is given. Changes travel back through FlyZoneInterface, which the view
 * holder calls with its adapter position when the user drags the bar or the switch changes.
 * Distances move between miles and seek bar steps through MULTIPLIER_FACTOR. Each holder is its
 * own seek bar and switch listener, and those listeners are wired again on every bind.
 */
package com.fenvivio.dronebuddy.views.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.utils.Utils;
import com.fenvivio.dronebuddy.vo.MapCircleColor;
import com.fenvivio.dronebuddy.vo.MapCircleDistanceMax;
import com.fenvivio.dronebuddy.vo.MapPoints;
import com.fenvivio.dronebuddy.vo.MapPointsType;

import java.util.List;

public class FlyZoneAdapter extends RecyclerView.Adapter<FlyZoneAdapter.FlyZoneViewHolder> {
    /**
     * Seek bar positions are integers, so miles are scaled by this factor both ways: 2.5 miles
     * binds as progress 25, and progress 25 reads back as 2.5 miles.
     */
    private static final double MULTIPLIER_FACTOR = 10.0;

    private final List<MapPoints> mapPointsList;
    private final FlyZoneInterface flyZoneInterface;

    /**
     * Callbacks to the owner, keyed by adapter position: the chosen radius in miles after a user
     * drag, and the new switch state.
     */
    public interface FlyZoneInterface{
        void onSeekBarUpdates(int position, double distanceMiles);
        void onCheckedUpdates(int position, boolean isChecked);
    }

    public FlyZoneAdapter(List<MapPoints> mapPointsList, FlyZoneInterface flyZoneInterface){
        this.mapPointsList = mapPointsList;
        this.flyZoneInterface = flyZoneInterface;
    }

    @NonNull
    @Override
    public FlyZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_fly_zone,parent,false);

        //Initialize the ViewHolder
        return new FlyZoneViewHolder(view, flyZoneInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull FlyZoneViewHolder holder, int position) {
        //Get the current MapPoint
        MapPoints mapPoints = mapPointsList.get(position);

        //Set the data to the holder
        holder.bind(mapPoints);
    }

    @Override
    public int getItemCount() {
        return mapPointsList.size();
    }

    /**
     * Row view holder that also serves as the listener for its own seek bar and switch, so
     * callbacks know their row through getAdapterPosition.
     */
    public static class FlyZoneViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
        private final TextView mMapPointTypeTextView;
        private final Switch mMapPointTypeSwitch;
        private final SeekBar mMapPointTypeSeekBar;
        private final TextView mDistanceTextView;
        private final FlyZoneInterface flyZoneInterface;

        public FlyZoneViewHolder(@NonNull View itemView, FlyZoneInterface flyZoneInterface) {
            super(itemView);
            mMapPointTypeTextView = itemView.findViewById(R.id.tv_map_point_type);
            mMapPointTypeSwitch = itemView.findViewById(R.id.s_map_point_type);
            mMapPointTypeSeekBar = itemView.findViewById(R.id.sb_map_point_type);
            mDistanceTextView = itemView.findViewById(R.id.tv_distance);

            this.flyZoneInterface = flyZoneInterface;
        }

        public void bind(MapPoints mapPoints){
            //Set the info for the MapPoint
            bindTextView(mapPoints);
            bindSwitch(mapPoints);
            bindSeekBar(mapPoints);
        }

        private void bindTextView(MapPoints mapPoints) {
            @StringRes int stringRes;

            // Each listed type maps to its label; any other type gets the -1 sentinel and an empty
            // label below.
            switch (mapPoints.getType()){
                case uas_flight_restriction:
                    stringRes = R.string.map_points_types_adapter_tv_map_point_type_tfr;
                    break;

                case usnational_park:
                    stringRes = R.string.map_points_types_adapter_tv_map_point_type_us_national_park;
                    break;

                case large_airport:
                    stringRes = R.string.map_points_types_adapter_tv_map_point_type_large_airport;
                    break;

                case medium_airport:
                    stringRes = R.string.map_points_types_adapter_tv_map_point_type_medium_airport;
                    break;

                case small_airport:
                    stringRes = R.string.map_points_types_adapter_tv_map_point_type_small_airport;
                    break;

                case heliport:
                    stringRes = R.string.map_points_types_adapter_tv_map_point_type_helicopter_airport;
                    break;

                case seaplane_base:
                    stringRes = R.string.map_points_types_adapter_tv_map_point_type_seaplane_airport;
                    break;

                case balloonport:
                    stringRes = R.string.map_points_types_adapter_tv_map_point_type_balloon_airport;
                    break;

                case ama_flight_site:
                    stringRes = R.string.map_points_types_adapter_tv_map_point_type_ama_flying_club;
                    break;

                default:
                    stringRes = -1;
            }

            String text = stringRes != -1 ? mMapPointTypeTextView.getContext().getString(stringRes) : "";

            mMapPointTypeTextView.setText(text);
        }

        private void bindSwitch(MapPoints mapPoints) {
            updateSwitchColor(mapPoints);

            // On a reused holder the listener from the earlier bind is still this same holder, so
            // when the checked state differs, setChecked here also runs onCheckedChanged and
            // reports the change.
            mMapPointTypeSwitch.setChecked(mapPoints.isSelected());
            mMapPointTypeSwitch.setOnCheckedChangeListener(this);
        }

        private void updateSwitchColor(MapPoints mapPoints) {
            //Map points colors
            @ColorInt int color = UiUtils.getColor(mMapPointTypeSwitch.getContext(), MapCircleColor.getCircleColor(mapPoints.getType()));

            @ColorInt int deselectedColor = Color.WHITE;
            @ColorInt int selectedColor = color;

            // A ColorStateList picks the first matching state set, so unchecked rows use the first
            // colour and checked rows the second.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked},  // checked
            };

            // The thumb turns white when off and takes the circle colour when on; the track keeps
            // the circle colour in both states.
            int[] thumbColors = new int[] {deselectedColor, selectedColor};
            int[] trackColors = new int[] {color, color};

            DrawableCompat.setTintList(DrawableCompat.wrap(mMapPointTypeSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(mMapPointTypeSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));
        }

        private void bindSeekBar(MapPoints mapPoints) {
            //Hide the SeekBar for NationalParks and TFRs (no dragging for these two)
            if(mapPoints.getType() == MapPointsType.usnational_park || mapPoints.getType() == MapPointsType.uas_flight_restriction){
                mMapPointTypeSeekBar.setVisibility(View.GONE);
                mDistanceTextView.setVisibility(View.GONE);
            }else{
                //For all others, SeekBar is shown
                mMapPointTypeSeekBar.setVisibility(View.VISIBLE);
                mDistanceTextView.setVisibility(View.VISIBLE);

                // The thumb colour matches the map circle colour for this type, as with the
                // switch.
                updateSeekBarColor(MapCircleColor.getCircleColor(mapPoints.getType()));

                //Update the SeekBar
                mMapPointTypeSeekBar.setOnSeekBarChangeListener(this);
                // Maximum in tenths of a mile, e.g. 5.0 miles gives 50. It is set first, so the
                // progress below is not clamped to the maximum of the row bound before.
                int maxIntegerValue = (int) (MapCircleDistanceMax.getCircleDistanceMiles(mapPoints.getType()) * MULTIPLIER_FACTOR);
                mMapPointTypeSeekBar.setMax(maxIntegerValue);
                // The cast truncates toward zero: 1.26 miles gives progress 12, shown as 1.2.
                int currentProgressIntegerValue = (int) (mapPoints.getDistanceMiles() * MULTIPLIER_FACTOR);
                mMapPointTypeSeekBar.setProgress(currentProgressIntegerValue);
            }
        }

        /**
         * circleColor is a colour resource id, resolved to a colour value before the thumb is
         * tinted.
         */
        private void updateSeekBarColor(int circleColor){
            //Update the SeekBar
            @ColorInt int color = UiUtils.getColor(mMapPointTypeSeekBar.getContext(), circleColor);
            mMapPointTypeSeekBar.setThumbTintList(ColorStateList.valueOf(color));
        }


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is divided by the factor, passed through a one-decimal pattern and parsed
            // back, so progress 37 gives 3.7 miles; this value is both displayed and reported.
            String doubleValueText = Utils.formatString("%.1f", (float) (seekBar.getProgress() / MULTIPLIER_FACTOR));
            double currentProgressDoubleValue = Double.parseDouble(doubleValueText);

            mDistanceTextView.setText(mDistanceTextView.getContext().getString(R.string.fly_zone_adapter_tv_distance, String.valueOf(currentProgressDoubleValue)));

            // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being removed or
            // laid out. Only the user's moves are reported, not the progress set when binding.
            if (fromUser) {
                flyZoneInterface.onSeekBarUpdates(this.getAdapterPosition(), currentProgressDoubleValue);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Fires for user taps and also for setChecked during bind when the state changes; the
            // position may be RecyclerView.NO_POSITION in the same cases noted for the seek bar.
            flyZoneInterface.onCheckedUpdates(this.getAdapterPosition(), isChecked);
        }
    }
}
