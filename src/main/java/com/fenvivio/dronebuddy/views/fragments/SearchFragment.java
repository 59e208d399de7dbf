/*
 * Lets the user type a place query, lists autocomplete predictions, and returns the chosen place's
 * location to the fragment that opened this one. Each non-empty edit of the search field calls
 * PlacesPredictionsUtils.search, which reports back through onFetchPlaces. Tapping a result asks
 * the same helper for place details, which arrive in onFetchPlaceLocation. A progress indicator
 * spans the gap between the tap and the location arriving.
 */
package com.fenvivio.dronebuddy.views.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.utils.PlacesPredictionsUtils;
import com.fenvivio.dronebuddy.views.adapters.SearchResultsAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener,
        PlacesPredictionsUtils.OnFetchingPlacesListener,
        SearchResultsAdapter.OnSearchResultClickListener {

    private static final String TAG = "SearchFragment";
    private static final String EXTRA_LISTENER = "listener";

    private EditText mSearchEditText;


    private PlacesPredictionsUtils placesPredictionsUtils;

    /**
     * Created once in onCreate and handed to the adapter in initUi; onFetchPlaces refills this
     * same instance instead of assigning a new list, so the adapter picks up new results on
     * notifyDataSetChanged.
     */
    private List<AutocompletePrediction> searchResultList;
    public static final String LOCATION = "location";
    private SearchResultsAdapter searchResultAdapter;
    private RecyclerView searchResultsRecyclerView;
    /**
     * Sent as the result code, not the request code, when the location is delivered; the request
     * code comes from getTargetRequestCode.
     */
    public static final int INTENT_CODE = 1;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with this fragment as listener, so both prediction and place-detail callbacks come
        // back to onFetchPlaces and onFetchPlaceLocation.
        placesPredictionsUtils = new PlacesPredictionsUtils(getActivity(), this);
        searchResultList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initUi(view);
        return view;
    }

    private void initUi(View view) {
        getMainActivity().hideActionBar();

        ImageView backImageView = view.findViewById(R.id.iv_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        View closeImageView = view.findViewById(R.id.img_close);
        closeImageView.setOnClickListener(this);

        mSearchEditText = view.findViewById(R.id.edit_text_search);
        // The watcher uses searchResultsRecyclerView, which is assigned further down in this
        // method; that works because the callbacks only run on later edits, after initUi has
        // returned.
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Uses the field's whole text, so every keystroke sends a fresh full query: typing
                // "P", "a", "r" searches "P", then "Pa", then "Par".
                if (mSearchEditText.getText().toString().isEmpty()) {
                    closeImageView.setVisibility(View.INVISIBLE);
                    searchResultsRecyclerView.setVisibility(View.GONE);

                } else {
                    closeImageView.setVisibility(View.VISIBLE);
                    searchResultsRecyclerView.setVisibility(View.VISIBLE);
                    search(mSearchEditText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        searchResultsRecyclerView = view.findViewById(R.id.recycleView_search_results);

        searchResultsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchResultAdapter = new SearchResultsAdapter(getActivity(), searchResultList, this);
        searchResultsRecyclerView.setAdapter(searchResultAdapter);

        // Background depends on whether the current user has upgraded
        LinearLayout parentLayout = view.findViewById(R.id.fragmentSearchParentView);
        if(UserManager.getInstance().getCurrentUser(getActivity()).isUpgraded()){
            parentLayout.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundPro));
        }else {
            parentLayout.setBackgroundColor(getResources().getColor(R.color.background_dark_navy));
        }

    }

    private void search(String queryString) {
        placesPredictionsUtils.search(queryString);
    }

    @Override
    public String getNetworkTag() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                // Clearing the text also fires the watcher, whose empty branch hides the close
                // icon and the list.
                mSearchEditText.setText("");
                searchResultsRecyclerView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onFetchPlaces(List<AutocompletePrediction> predictionArrayList) {
        // The previous query's predictions are dropped before the new ones are copied in, so
        // results never accumulate across queries.
        searchResultList.clear();
        searchResultList.addAll(predictionArrayList);
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFetchPlaceLocation(Location location) {
        hideProgress();

        // The Location travels under the public LOCATION key. A target fragment must have been set
        // by the opener, because the result of getTargetFragment is used without a null check.
        Intent intent = new Intent();
        intent.putExtra(LOCATION, location);

        // Deliver the chosen location to the fragment that opened the search
        getTargetFragment().onActivityResult(getTargetRequestCode(), INTENT_CODE, intent);
        goBack();
    }

    @Override
    public void onSearchResultClick(AutocompletePrediction prediction) {
        // Progress shown here stays up until onFetchPlaceLocation hides it.
        hideKeyboardIfShown();
        showProgress(R.string.loading);
        placesPredictionsUtils.fetchPlaceDetails(prediction);
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }
}
