/*
 * Holds one process-wide Volley RequestQueue, created lazily on the first getInstance call.
 * Callers add requests under a tag, and cancelAllRequests later drops every pending request with
 * that tag.
 */
package com.fenvivio.dronebuddy.managers.apis.network;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class NetworkManager {

    public static final String BASE_URL = "";

    private static NetworkManager networkManagerInstance;
    public RequestQueue mRequestQueue;

    private NetworkManager(Context application) {

        // The application context is used so the long-lived queue does not keep an Activity alive.
        mRequestQueue = Volley.newRequestQueue(application.getApplicationContext());
    }

    /**
     * Synchronized so two threads cannot each build a queue. Only the first caller's Context is
     * used; later arguments are ignored.
     */
    public static synchronized NetworkManager getInstance(Context application) {
        if (networkManagerInstance == null) {
            networkManagerInstance = new NetworkManager(application);
        }
        return networkManagerInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        mRequestQueue.add(req);
    }

    public Cache getCache() {
        return mRequestQueue.getCache();
    }

    /**
     * Does nothing if no instance exists yet or the tag is null, since Volley's cancelAll rejects
     * a null tag.
     */
    public static void cancelAllRequests(String tag) {
        if (networkManagerInstance != null
                && networkManagerInstance.mRequestQueue != null
                && tag != null) {
            networkManagerInstance.mRequestQueue.cancelAll(tag);
        }
    }
}
