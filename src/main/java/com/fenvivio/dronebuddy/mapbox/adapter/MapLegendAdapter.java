/*
 * Shows a map legend as a RecyclerView list, one row per MapCircle, with an icon and a label
 * chosen by the circle's type. The adapter keeps the list it was given, and updateList replaces
 * that list's contents in place before redrawing. Each row's holder sets the image from the
 * circle's color resource, except for the flight-restriction type, which gets a pattern drawable.
 * It also maps the type to a string resource for the label.
 */
package com.fenvivio.dronebuddy.mapbox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.vo.MapCircle;
import com.fenvivio.dronebuddy.vo.MapPointsType;

import java.util.ArrayList;
import java.util.List;

public class MapLegendAdapter extends RecyclerView.Adapter<MapLegendAdapter.MapLegendViewHolder> {

    /**
     * Held by reference, not copied, so the caller's list and this one are the same object.
     */
    private final List<MapCircle> mapCircleList;

    public MapLegendAdapter(List<MapCircle> mapCircleList) {
        this.mapCircleList = mapCircleList;
    }

    @Override
    public MapLegendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mapLegendsView = inflater.inflate(R.layout.cell_map_legend, parent, false);
        return new MapLegendViewHolder(mapLegendsView);
    }

    @Override
    public void onBindViewHolder(MapLegendViewHolder holder, int position) {
        holder.bind(mapCircleList.get(position));
    }

    @Override
    public int getItemCount() {
        return mapCircleList.size();
    }


    /**
     * Clears before copying, so passing the same list that was given to the constructor would
     * empty it and leave the legend blank.
     */
    public void updateList(ArrayList<MapCircle> mapCircleArrayList) {
        mapCircleList.clear();
        mapCircleList.addAll(mapCircleArrayList);
        // Without this call the RecyclerView keeps showing the old rows, because the list was
        // changed directly.
        notifyDataSetChanged();
    }


    public static class MapLegendViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mMapPointTypeImageView;
        private final TextView mMapPointTypeTextView;

        public MapLegendViewHolder(View view) {
            super(view);
            mMapPointTypeImageView = view.findViewById(R.id.iv_map_legend);
            mMapPointTypeTextView = view.findViewById(R.id.tv_map_legend);
        }

        /**
         * The icon and the text are both set on every bind, so a recycled row never keeps the
         * previous circle's values.
         */
        public void bind(MapCircle mapCircle) {
            bindCircleColor(mapCircle);
            bindTextView(mapCircle);
        }


        private void bindCircleColor(MapCircle mapCircle) {
            if (mapCircle.getType() == MapPointsType.uas_flight_restriction) {
                mMapPointTypeImageView.setImageResource(R.drawable.ic_tfr_pattern);
            } else {
                // getColor() is passed as a resource ID, so it must name a drawable or color
                // resource, not a raw ARGB value.
                mMapPointTypeImageView.setImageResource(mapCircle.getColor());
            }

        }

        private void bindTextView(MapCircle mapCircle) {
            String text = "";
            int stringResId;

            // Maps each known type to its label; for example, heliport resolves to the
            // helicopter_airport string, and types without a case fall to default.
            switch (mapCircle.getType()) {
                case large_airport:
                    stringResId = R.string.map_legends_adapter_tv_map_point_type_large_airport;

                    break;
                case medium_airport:
                    stringResId = R.string.map_legends_adapter_tv_map_point_type_medium_airport;

                    break;
                case small_airport:
                    stringResId = R.string.map_legends_adapter_tv_map_point_type_small_airport;

                    break;

                case heliport:
                    stringResId = R.string.map_legends_adapter_tv_map_point_type_helicopter_airport;

                    break;
                case seaplane_base:
                    stringResId = R.string.map_legends_adapter_tv_map_point_type_seaplane_airport;

                    break;

                case balloonport:
                    stringResId = R.string.map_legends_adapter_tv_map_point_type_balloon_airport;

                    break;
                case usnational_park:
                    stringResId = R.string.map_legends_adapter_tv_map_point_type_us_national_park;

                    break;
                case uas_flight_restriction:
                    stringResId = R.string.map_legends_adapter_tv_map_point_type_tfr;

                    break;
                case ama_flight_site:
                    stringResId = R.string.map_legends_adapter_tv_map_point_type_ama_flying_club;

                    break;
                case editor_selected:
                    stringResId = R.string.map_legends_adapter_tv_map_point_type_editor_selected;

                    break;
                default:
                    // -1 marks an unlabelled type, and the check below then leaves the text empty
                    // instead of calling getString with it.
                    stringResId = -1;
                    break;

            }
            if (stringResId != -1) {
                text = mMapPointTypeTextView.getContext().getString(stringResId);
            }

            // Always called, even with an empty string, so a reused row loses its old label.
            mMapPointTypeTextView.setText(text);
        }


    }


}
