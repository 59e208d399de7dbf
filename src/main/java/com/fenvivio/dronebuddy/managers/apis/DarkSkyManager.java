/*
 * Requests a forecast for one latitude/longitude pair from the Dark Sky forecast endpoint and
 * passes the result to a caller-supplied callback. fetchDarkSkyData builds the URL and wraps it in
 * a GET NetworkRequest whose reply is mapped onto DarkSkyResponse. The request is then queued on
 * the NetworkManager returned by getInstance. A failure reaches the callback's onError, and a
 * parsed reply reaches onSuccess.
 */
package com.fenvivio.dronebuddy.managers.apis;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fenvivio.dronebuddy.managers.apis.network.ErrorListener;
import com.fenvivio.dronebuddy.managers.apis.network.NetworkManager;
import com.fenvivio.dronebuddy.managers.apis.network.NetworkRequest;
import com.fenvivio.dronebuddy.managers.apis.responses.DarkSkyResponse;
import com.fenvivio.dronebuddy.utils.Utils;

public class DarkSkyManager extends BaseManager {

    private static final String TAG = "DarkSkyManager";

    public static DarkSkyManager newInstance(Context context) {
        return new DarkSkyManager(context);
    }

    public DarkSkyManager(Context context) {
        super(context);
    }

    /**
     * Returns as soon as the request is queued, and the callback fires later. The tag is handed to
     * the queue together with the request.
     */
    public void fetchDarkSkyData(String tag, double latitude, double longitude, final CallbackWrapper<DarkSkyResponse> onDarkSkyResponseListener) {
        String url = getDarkSkyUrl(latitude, longitude);

        NetworkRequest<DarkSkyResponse> networkRequest = new NetworkRequest<>(Request.Method.GET, url, new ErrorListener(mContext, false) {
            @Override
            protected void onError(String message) {
                onDarkSkyResponseListener.onError(message);
            }
        });

        // Tells the request which class to build from the reply body, so the listener below
        // receives a typed DarkSkyResponse.
        networkRequest.setResponseModel(DarkSkyResponse.class);
        networkRequest.setResponseListener(new Response.Listener<DarkSkyResponse>() {
            @Override
            public void onResponse(final DarkSkyResponse response) {
                onDarkSkyResponseListener.onSuccess(response);
            }
        });

        NetworkManager.getInstance(mContext).addToRequestQueue(networkRequest, tag);
    }

    private String getDarkSkyUrl(double latitude, double longitude){
        String apiKey = "YOUR_DARK_SKY_API_KEY";
        // The key goes into the path, followed by the latitude and longitude as comma-separated %f
        // values.
        String url = Utils.formatString("https://api.darksky.net/forecast/%s/%f,%f", apiKey, latitude, longitude);

        // The API key is masked so it never ends up in the log
        Log.d(TAG, "dark sky url> " + url.replace(apiKey, "***"));
        return url;
    }
}
