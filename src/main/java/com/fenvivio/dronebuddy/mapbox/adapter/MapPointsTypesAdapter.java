/*
 * Lists map point types, and each row shows a label and a Switch tinted in that type's circle
 * color; toggles are reported to a listener. The adapter reads each MapPoints for the label and
 * checked state, while the holder forwards switch changes as an adapter position plus the new
 * state. Nothing here writes the new state back into MapPoints, so the listener must update the
 * list; otherwise the next bind resets the switch from isSelected().
 */
package com.fenvivio.dronebuddy.mapbox.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.vo.MapCircleColor;
import com.fenvivio.dronebuddy.vo.MapPoints;

import java.util.List;

public class MapPointsTypesAdapter extends RecyclerView.Adapter<MapPointsTypesAdapter.MapPointsTypesViewHolder> {

    /**
     * Held by reference; the positions reported to the listener index into this list.
     */
    private final List<MapPoints> mapPointsList;
    private final OnMapPointTypeCheckedChange onMapPointTypeCheckedChange;

    public MapPointsTypesAdapter(List<MapPoints> mapPointsList, OnMapPointTypeCheckedChange onMapPointTypeCheckedChange) {
        this.mapPointsList = mapPointsList;
        this.onMapPointTypeCheckedChange = onMapPointTypeCheckedChange;
    }

    @Override
    public MapPointsTypesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mapPointTypesView = inflater.inflate(R.layout.cell_map_point_type, parent, false);
        return new MapPointsTypesViewHolder(mapPointTypesView, onMapPointTypeCheckedChange);
    }

    @Override
    public void onBindViewHolder(MapPointsTypesViewHolder holder, int position) {
        holder.bind(mapPointsList.get(position));
    }

    @Override
    public int getItemCount() {
        return mapPointsList.size();
    }

    /**
     * Callback for user toggles; position is the row's adapter position at the time of the change.
     */
    public interface OnMapPointTypeCheckedChange {
        void onMapPointTypeCheckedChange(int position, boolean isChecked);

    }

    public static class MapPointsTypesViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private final TextView mMapPointTypeTextView;
        private final Switch mMapPointTypeSwitch;
        private final OnMapPointTypeCheckedChange onMapPointTypeCheckedChange;

        public MapPointsTypesViewHolder(View view, OnMapPointTypeCheckedChange onMapPointTypeCheckedChange) {
            super(view);
            mMapPointTypeTextView = view.findViewById(R.id.tv_map_point_type);
            mMapPointTypeSwitch = view.findViewById(R.id.s_map_point_type);
            // Registered once here; bindSwitch detaches and reattaches this listener around each
            // programmatic setChecked.
            mMapPointTypeSwitch.setOnCheckedChangeListener(this);
            this.onMapPointTypeCheckedChange = onMapPointTypeCheckedChange;
        }

        /**
         * Sets the switch before the label, and both are reset on each bind so recycled rows show
         * the current item.
         */
        public void bind(MapPoints mapPoints) {
            bindSwitch(mapPoints);
            bindTextView(mapPoints);

        }

        private void bindSwitch(MapPoints mapPoints) {
            updateSwitchColor(mapPoints);
            // Removing the listener first stops setChecked from firing onCheckedChanged, which
            // would otherwise report the bound state as if the user had toggled a recycled row.
            mMapPointTypeSwitch.setOnCheckedChangeListener(null);
            mMapPointTypeSwitch.setChecked(mapPoints.isSelected());
            mMapPointTypeSwitch.setOnCheckedChangeListener(this);

        }

        private void updateSwitchColor(MapPoints mapPoints) {

            int color;
            Context context = mMapPointTypeSwitch.getContext();
            // getCircleColor gives a value for the type, which UiUtils.getColor resolves against
            // the switch's context into the color used for tinting.
            color = MapCircleColor.getCircleColor(mapPoints.getType());
            color = UiUtils.getColor(context, color);
            // There are two state sets: index 0 matches unchecked, because a negated attribute
            // means the state is absent, and index 1 matches checked. ColorStateList picks the
            // first set that matches.
            int[][] states = new int[2][];
            states[0] = new int[]{-android.R.attr.state_checked};
            states[1] = new int[]{android.R.attr.state_checked};

            // The thumb is white when off and the type color when on.
            int[] thumbColors = new int[2];
            thumbColors[0] = Color.WHITE;
            thumbColors[1] = color;

            // The track uses the type color in both states, so only the thumb shows whether the
            // switch is on.
            int[] trackColors = new int[2];
            trackColors[0] = color;
            trackColors[1] = color;

            // Wrapping is what DrawableCompat needs in order to apply tint lists on API levels
            // below 21.
            Drawable thumbDrawable = DrawableCompat.wrap(mMapPointTypeSwitch.getThumbDrawable());
            DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states, thumbColors));
            Drawable trackDrawable = DrawableCompat.wrap(mMapPointTypeSwitch.getTrackDrawable());
            DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, trackColors));
        }

        private void bindTextView(MapPoints mapPoints) {
            String text = "";
            int stringResId;

            // Same type-to-label mapping as the legend, but using this adapter's own string
            // resources; for example, ama_flight_site resolves to the ama_flying_club string.
            switch (mapPoints.getType()) {
                case uas_flight_restriction:
                    stringResId = R.string.map_points_types_adapter_tv_map_point_type_tfr;

                    break;
                case usnational_park:
                    stringResId = R.string.map_points_types_adapter_tv_map_point_type_us_national_park;

                    break;

                case large_airport:
                    stringResId = R.string.map_points_types_adapter_tv_map_point_type_large_airport;

                    break;
                case medium_airport:
                    stringResId = R.string.map_points_types_adapter_tv_map_point_type_medium_airport;

                    break;
                case small_airport:
                    stringResId = R.string.map_points_types_adapter_tv_map_point_type_small_airport;

                    break;

                case heliport:
                    stringResId = R.string.map_points_types_adapter_tv_map_point_type_helicopter_airport;

                    break;
                case seaplane_base:
                    stringResId = R.string.map_points_types_adapter_tv_map_point_type_seaplane_airport;

                    break;

                case balloonport:
                    stringResId = R.string.map_points_types_adapter_tv_map_point_type_balloon_airport;

                    break;

                case ama_flight_site:
                    stringResId = R.string.map_points_types_adapter_tv_map_point_type_ama_flying_club;

                    break;
                case editor_selected:
                    stringResId = R.string.map_points_types_adapter_tv_map_point_type_editor_Selected_club;

                    break;

                default:
                    // -1 marks a type with no label, and the row then shows empty text.
                    stringResId = -1;
                    break;

            }
            if (stringResId != -1) {
                text = mMapPointTypeTextView.getContext().getString(stringResId);
            }

            // Set even when empty, so a reused row drops its previous label.
            mMapPointTypeTextView.setText(text);
        }


        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) when the holder has no
            // current position, for example while an update is pending, and that value is
            // forwarded unchanged.
            onMapPointTypeCheckedChange.onMapPointTypeCheckedChange(getAdapterPosition(), isChecked);
        }

    }


}
