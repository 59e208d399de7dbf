/*
 * Loads news through NewsManager, keeps only the articles that carry an image, and hands that
 * filtered list to the view.
 */
package com.fenvivio.dronebuddy.presenters;

import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.contracts.NewsContract;
import com.fenvivio.dronebuddy.managers.apis.BaseManager;
import com.fenvivio.dronebuddy.managers.apis.NewsManager;
import com.fenvivio.dronebuddy.models.News;

import java.util.ArrayList;

public class NewsPresenter extends BasePresenter<NewsContract.NewsView>
      implements NewsContract.NewsPresenter {

   @Override
   public void fetNewsData(String tag, NewsManager manager) {
      // Progress is shown before the request starts, so both callbacks can hide it when it ends.
      view.showProgress(R.string.loading);
      manager.fetchNewsData(tag, new BaseManager.CallbackWrapper<>(this.view, new BaseManager.Callback<ArrayList<News>>() {
         @Override
         public void onSuccess(ArrayList<News> result) {
            // Builds a new list: out of five articles with two lacking images, the view gets
            // three, and if none has an image it gets an empty list.
            ArrayList<News> list = new ArrayList<>();
            for (News item : result) {
               if (item.getImage() != null)
                  list.add(item);
            }
            view.onFetchNewsData(list);
            view.hideProgress();
         }

         @Override
         public void onError(String errorMessage) {
            view.hideProgress();
         }
      }));
   }
}
