/*
 * Shows news articles as rows with a rounded thumbnail, a headline and a provider name, and hands
 * a tapped article to OnNewsClickListener. Binding stores each News object as the tag of the row's
 * parent layout and sets the adapter itself as that layout's click listener. The single onClick
 * therefore reads the article back from the clicked view rather than from a position. The list is
 * held by reference and read in place.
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
import com.fenvivio.dronebuddy.models.News;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final List<News> newsList;
    private final int imageRadius;

    private OnNewsClickListener onNewsClickListener;

    public interface OnNewsClickListener {
        void onNewsClick(News news);
    }

    public NewsAdapter(Context context, List<News> newsList, OnNewsClickListener newsClickListener) {
        mContext = context;
        this.newsList = newsList;
        // The corner radius dimension is resolved to pixels once and truncated to int for the
        // rounding transformation.
        imageRadius = (int) context.getResources().getDimension(R.dimen.news_image_corner_radius);
        this.onNewsClickListener = newsClickListener;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_news, parent, false);

        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        News news = newsList.get(position);

        // set the data
        holder.mNewsNameTextView.setText(news.getName());
        // Only the first provider's name is shown, so each article is expected to carry at least
        // one provider.
        holder.mProviderNameTextView.setText(news.getProvider().get(0).getName());

        // load image
        Glide.with(mContext).load(news.getImage().getThumbnail().getContentUrl())
                .apply(new RequestOptions().transforms(new RoundedCornersTransformation(imageRadius, 0)))
                .into(holder.mNewsImageView);

        // keep references
        holder.parentLayout.setTag(news);
        holder.parentLayout.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the row's parent layout dispatch; the tag set during binding supplies the
        // article.
        switch (v.getId()) {
            case R.id.layout_parent:
                onNewsClickListener.onNewsClick((News) v.getTag());
                break;
        }
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder{
        View parentLayout;
        ImageView mNewsImageView;
        TextView mNewsNameTextView;
        TextView mProviderNameTextView;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.layout_parent);
            mNewsImageView = itemView.findViewById(R.id.img_news);
            mNewsNameTextView = itemView.findViewById(R.id.txt_news_name);
            mProviderNameTextView = itemView.findViewById(R.id.txt_provider_name);
        }
    }
}
