/*
 * Fetches the news endpoint with a single GET, maps the JSON body to NewsResponse, and hands the
 * caller only its value list. Failures reach the wrapper's onError, which shows the message on the
 * view when it is active and then calls the caller's error callback.
 */
package com.fenvivio.dronebuddy.managers.apis;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fenvivio.dronebuddy.managers.apis.network.ErrorListener;
import com.fenvivio.dronebuddy.managers.apis.network.NetworkManager;
import com.fenvivio.dronebuddy.managers.apis.network.NetworkRequest;
import com.fenvivio.dronebuddy.managers.apis.responses.NewsResponse;
import com.fenvivio.dronebuddy.models.News;

import java.util.ArrayList;

public class NewsManager extends BaseManager {

    public static NewsManager newInstance(Context context) {
        return new NewsManager(context);
    }

    public NewsManager(Context context) {
        super(context);
    }

    public void fetchNewsData(String tag, final CallbackWrapper<ArrayList<News>> onNewsResponseListener) {

        String url = Constants.NEWS_API;
        // The anonymous ErrorListener converts any network failure into a message string for the
        // wrapper.
        NetworkRequest<NewsResponse> request = new NetworkRequest<>(Request.Method.GET, url, new ErrorListener(mContext, false) {
            @Override
            protected void onError(String errorMessage) {
                onNewsResponseListener.onError(errorMessage);
            }
        });
        // The body is one JSON object, so a plain Class is enough here, unlike the TypeToken
        // needed for the array in KpIndexManager.
        request.setResponseModel(NewsResponse.class);
        request.setResponseListener(new Response.Listener<NewsResponse>() {
            @Override
            public void onResponse(NewsResponse response) {
                // Callers receive only the value list, not the surrounding response object.
                onNewsResponseListener.onSuccess(response.getValue());
            }
        });
        NetworkManager.getInstance(mContext).addToRequestQueue(request, tag);
    }

}
