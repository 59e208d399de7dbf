/*
 * Pairs a news view, which receives a list of News, with a presenter that fetches news data
 * through a NewsManager under a given tag.
 */
package com.fenvivio.dronebuddy.contracts;

import com.fenvivio.dronebuddy.managers.apis.NewsManager;
import com.fenvivio.dronebuddy.models.News;

import java.util.ArrayList;

public interface NewsContract {

    interface NewsView extends BaseContract.BaseView {
        void onFetchNewsData(ArrayList<News> newsList);
    }

    interface NewsPresenter extends BaseContract.BasePresenter<NewsView> {
        void fetNewsData(String tag, NewsManager newsManager);
    }
}
