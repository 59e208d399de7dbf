/*
 * Shows a list of news items and opens an item's link when it is tapped. onCreate builds a
 * NewsPresenter and an empty list. onCreateView binds a RecyclerView adapter to that list and asks
 * the presenter to fetch. onFetchNewsData then refills the same list and refreshes the adapter.
 * The background and status bar colour depend on whether the current user is upgraded.
 */
package com.fenvivio.dronebuddy.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.contracts.NewsContract;
import com.fenvivio.dronebuddy.managers.UserManager;
import com.fenvivio.dronebuddy.managers.apis.NewsManager;
import com.fenvivio.dronebuddy.models.News;
import com.fenvivio.dronebuddy.presenters.NewsPresenter;
import com.fenvivio.dronebuddy.utils.UiUtils;
import com.fenvivio.dronebuddy.views.adapters.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment<NewsContract.NewsPresenter> implements NewsContract.NewsView, NewsAdapter.OnNewsClickListener {

    private static final String TAG = "NewsFragment";

    private List<News> newsList;
    private NewsAdapter newsAdapter;

    public NewsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NewsFragment.
     */
    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new NewsPresenter());
        // Created once per fragment instance. onFetchNewsData clears and refills this same object
        // rather than replacing it.
        newsList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // initUi runs before the fetch so that newsAdapter exists by the time onFetchNewsData is
        // called.
        initUi(view);

        presenter.fetNewsData(getNetworkTag(), NewsManager.newInstance(getMainActivity()));
        return view;
    }

    /**
     * Needs getMainActivity to be non-null, which means the host must be MainActivity.
     */
    private void initUi(View view) {
        //hide the action bar
        getMainActivity().hideActionBar();

        initBackgroundColor(view);

        //back button
        ImageView backBtn = view.findViewById(R.id.iv_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_news);
        recyclerView.setLayoutManager(llm);
        newsAdapter = new NewsAdapter(getActivity(), newsList, this);
        recyclerView.setAdapter(newsAdapter);
    }

    private void initBackgroundColor(View containerView) {
        LinearLayout containerLayout = containerView.findViewById(R.id.containerView);
        // Upgraded users get the pro background. Otherwise it is dark navy, and the status bar
        // follows the same choice.
        if (UserManager.getInstance().getCurrentUser(getActivity()).isUpgraded()) {
            containerLayout.setBackgroundColor(UiUtils.getColor(requireContext(), R.color.defaultBackgroundPro));
            changeStatusBarColor(R.color.defaultBackgroundPro);
        } else {
            containerLayout.setBackgroundColor(UiUtils.getColor(requireContext(), R.color.background_dark_navy));
            changeStatusBarColor(R.color.background_dark_navy);
        }
    }


    @Override
    public String getNetworkTag() {
        return TAG;
    }

    @Override
    public void onFetchNewsData(ArrayList<News> news) {
        this.newsList.clear();
        this.newsList.addAll(news);
        // The whole list is refreshed after it is replaced, since items may be added, removed or
        // reordered.
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewsClick(News newsItem) {
        UiUtils.openLink(this, newsItem.getUrl());
    }

    /**
     * A null title means BaseFragment inflates no toolbar. The showBackButton override below
     * therefore has no visible effect, and back is handled by iv_back in this layout.
     */
    @Override
    public String getToolBarTitle() {
        return null;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

}
