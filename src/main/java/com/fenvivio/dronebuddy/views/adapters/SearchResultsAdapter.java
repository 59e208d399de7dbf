/*
 * Shows place autocomplete predictions from the Places SDK as two-line rows and reports a tapped
 * prediction to OnSearchResultClickListener. Each row's parent layout carries its prediction as a
 * tag and uses the adapter as its click listener, so onClick needs no position lookup. The adapter
 * reads the list it was given and has no method to replace it, so the shown results follow
 * whatever that list holds when the adapter is notified.
 */
package com.fenvivio.dronebuddy.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.fenvivio.dronebuddy.R;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchResultViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final List<AutocompletePrediction> searchResultList;
    private OnSearchResultClickListener onSearchResultClickListener;

    public interface OnSearchResultClickListener {
        void onSearchResultClick(AutocompletePrediction result);
    }

    public SearchResultsAdapter(Context context, List<AutocompletePrediction> searchResultList, OnSearchResultClickListener searchResultClickListener) {
        mContext = context;
        this.searchResultList = searchResultList;
        this.onSearchResultClickListener = searchResultClickListener;
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_search, parent, false);

        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {
        AutocompletePrediction result = searchResultList.get(position);

        // set the data
        holder.primaryTextView.setText(result.getPrimaryText(null));
        holder.secondaryTextView.setText(result.getSecondaryText(null));

        // keep references
        holder.parentLayout.setTag(result);
        holder.parentLayout.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return searchResultList.size();
    }

    @Override
    public void onClick(View v) {
        // Only the parent layout triggers the callback, with the prediction stored as its tag
        // during binding.
        switch (v.getId()) {
            case R.id.layout_parent:
                onSearchResultClickListener.onSearchResultClick((AutocompletePrediction) v.getTag());
                break;
        }
    }

    public static class SearchResultViewHolder extends RecyclerView.ViewHolder{
        View parentLayout;
        TextView primaryTextView;
        TextView secondaryTextView;

        public SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.layout_parent);
            primaryTextView = itemView.findViewById(R.id.txt_primary);
            secondaryTextView = itemView.findViewById(R.id.txt_secondary);
        }
    }
}
