/*
 * Shows a list of drawable resource ids, one image per row, in the pro_features_images_list_item
 * layout.
 */
package com.fenvivio.dronebuddy.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;

import java.util.List;

public class PremiumFeaturesImagesAdapter extends RecyclerView.Adapter<PremiumFeaturesImagesAdapter.ViewHolder> {
    /**
     * Drawable resource ids; a null list is treated as empty by getItemCount.
     */
    private List<Integer> images;

    public PremiumFeaturesImagesAdapter(List<Integer> images) {
        this.images = images;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pro_features_images_list_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each entry is passed to setImageResource as a drawable resource id.
        holder.image.setImageResource(images.get(position));
    }

    @Override
    public int getItemCount() {
        // Null gives zero rows, so onBindViewHolder is never called for a null list.
        return images == null ? 0 : images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
