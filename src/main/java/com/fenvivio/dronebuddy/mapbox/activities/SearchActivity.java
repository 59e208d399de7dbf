/*
 * Lets the user type a place query, shows autocomplete predictions in a list, and returns the
 * chosen place's location to the caller. Each non-empty text change goes to
 * PlacesPredictionsUtils.search, and its predictions come back through onFetchPlaces into the list
 * the adapter shares. Tapping a row calls fetchPlaceDetails, and the resulting Location arrives in
 * onFetchPlaceLocation, which sets it as the RESULT_OK extra under LOCATION and finishes. The back
 * icon finishes without setting a result, and the close icon clears the query.
 */
package com.fenvivio.dronebuddy.mapbox.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.utils.PlacesPredictionsUtils;
import com.fenvivio.dronebuddy.views.activities.BaseActivity;
import com.fenvivio.dronebuddy.views.adapters.SearchResultsAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, PlacesPredictionsUtils.OnFetchingPlacesListener, SearchResultsAdapter.OnSearchResultClickListener {

    public static final int RESULT_CODE = 654321;
    /**
     * Extra key under which onFetchPlaceLocation stores the chosen Location in the result Intent.
     */
    public static final String LOCATION = "location";
    private EditText mSearchEditText;
    private RecyclerView searchResultsRecyclerView;
    /**
     * Same list instance handed to the adapter at construction; onFetchPlaces refills it in place
     * so the adapter sees new predictions.
     */
    private List<AutocompletePrediction> searchResultList;
    private SearchResultsAdapter searchResultAdapter;
    private PlacesPredictionsUtils placesPredictionsUtils;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The activity fills both constructor arguments and receives the fetch results through its
        // OnFetchingPlacesListener methods.
        placesPredictionsUtils = new PlacesPredictionsUtils(this, this);
        searchResultList = new ArrayList<>();
        ImageView imageViewBack = findViewById(R.id.iv_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final View closeImageView = findViewById(R.id.img_close);
        closeImageView.setOnClickListener(this);
        mSearchEditText = findViewById(R.id.edit_text_search);
        // The watcher reads searchResultsRecyclerView only when the text changes, so it depends on
        // that field being assigned further down before the user types.
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = mSearchEditText.getText().toString();

                // Empty text hides the clear icon and the list without querying; any other text,
                // even a single space, shows both and starts a new search.
                if (query.isEmpty()) {
                    closeImageView.setVisibility(View.INVISIBLE);
                    searchResultsRecyclerView.setVisibility(View.GONE);
                } else {
                    closeImageView.setVisibility(View.VISIBLE);
                    searchResultsRecyclerView.setVisibility(View.VISIBLE);
                    search(mSearchEditText.getText().toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchResultsRecyclerView = findViewById(R.id.recycleView_search_results);
        searchResultsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // This activity implements OnSearchResultClickListener, so it is passed in for row taps
        // that end in onSearchResultClick.
        searchResultAdapter = new SearchResultsAdapter(this, searchResultList, this);

        searchResultsRecyclerView.setAdapter(searchResultAdapter);

        initBackgroundColor();
    }


    private void initBackgroundColor() {
        // Upgraded users get the pro status bar color, and everyone else gets the normal one.
        if (UserManager.getInstance().getCurrentUser(this).isUpgraded()) {
            changeStatusBarColor(backgroundColorPro());
        } else {
            changeStatusBarColor(backgroundColorNormal());
        }

    }

    private void search(String query) {
        placesPredictionsUtils.search(query);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                // Clearing the text also fires onTextChanged with an empty query, which hides the
                // clear icon and the list.
                mSearchEditText.setText("");
                searchResultsRecyclerView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onFetchPlaces(List<AutocompletePrediction> placesResponse) {
        // Replaces the list rather than appending to it, so only the predictions from the most
        // recently delivered response are shown.
        searchResultList.clear();
        searchResultList.addAll(placesResponse);
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFetchPlaceLocation(Location location) {
        Intent intent = new Intent();
        // Location is Parcelable, so it can travel in the Intent; the caller reads it back with
        // the LOCATION key.
        intent.putExtra(LOCATION, location);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSearchResultClick(AutocompletePrediction searchResultItem) {
        placesPredictionsUtils.fetchPlaceDetails(searchResultItem);
    }
}
