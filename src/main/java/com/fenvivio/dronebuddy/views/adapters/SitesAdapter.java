/*
 * Lists submitted sites with a rounded image, a name, a review status and a description, and
 * passes a tapped site to OnSiteClickListener. Binding puts the SubmitSite on the row's parent
 * layout as a tag and sets the adapter as that layout's click listener, so onClick recovers the
 * site from the view. The corner radius reuses the news image dimension.
 */
package com.fenvivio.dronebuddy.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.models.SubmitSite;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SitesAdapter extends RecyclerView.Adapter<SitesAdapter.SiteViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final List<SubmitSite> submitSites;
    private final int imageRadius;

    private OnSiteClickListener onSiteClickListener;

    public interface OnSiteClickListener {
        void onSiteClick(SubmitSite submitSite);
    }

    public SitesAdapter(Context context, List<SubmitSite> submitSites, OnSiteClickListener submitSiteClickListener) {
        mContext = context;
        this.submitSites = submitSites;
        // Resolved to pixels once and truncated to int; shared by every row's rounding
        // transformation.
        imageRadius = (int) context.getResources().getDimension(R.dimen.news_image_corner_radius);
        this.onSiteClickListener = submitSiteClickListener;
    }

    @NonNull
    @Override
    public SiteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_site, parent, false);

        return new SiteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SiteViewHolder holder, int position) {
        SubmitSite submitSite = submitSites.get(position);

        // set the data
        holder.mNameTextView.setText(submitSite.getName());
        // The review status text comes straight from the model; no mapping is applied here.
        holder.mStatusTextView.setText(submitSite.getReviewStatus());
        holder.mDescTextView.setText(submitSite.getSite_info());

        // load image
        Glide.with(mContext).load(submitSite.getImg_url())
                .apply(new RequestOptions().transforms(new RoundedCornersTransformation(imageRadius, 0)))
                .into(holder.mSiteImageView);

        // keep references
        holder.parentLayout.setTag(submitSite);
        holder.parentLayout.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return submitSites.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored; only layout_parent dispatches.
        switch (v.getId()) {
            case R.id.layout_parent:
                onSiteClickListener.onSiteClick((SubmitSite) v.getTag());
                break;
        }
    }

    /**
     * Caches the five views of item_site so binding avoids repeated lookups.
     */
    public static class SiteViewHolder extends RecyclerView.ViewHolder{
        View parentLayout;
        ImageView mSiteImageView;
        TextView mNameTextView;
        TextView mStatusTextView;
        TextView mDescTextView;

        public SiteViewHolder(@NonNull View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.layout_parent);
            mSiteImageView = itemView.findViewById(R.id.siteImg);
            mNameTextView = itemView.findViewById(R.id.siteName);
            mStatusTextView = itemView.findViewById(R.id.status);
            mDescTextView = itemView.findViewById(R.id.desc);
        }
    }
}
