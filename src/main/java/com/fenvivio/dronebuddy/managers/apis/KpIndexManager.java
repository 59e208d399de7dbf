/*
 * Fetches the index list with one GET through the shared NetworkManager queue and parses the JSON
 * array into an ArrayList of KpIndex. Only the final element is reported to the CallbackWrapper.
 * Network failures come back through ErrorListener and go to the wrapper's onError, which also
 * shows the message while the view is active.
 */
package com.fenvivio.dronebuddy.managers.apis;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.fenvivio.dronebuddy.managers.apis.network.ErrorListener;
import com.fenvivio.dronebuddy.managers.apis.network.NetworkManager;
import com.fenvivio.dronebuddy.managers.apis.network.NetworkRequest;
import com.fenvivio.dronebuddy.models.KpIndex;

import java.util.ArrayList;

public class KpIndexManager extends BaseManager {

    public static KpIndexManager newInstance(Context context) {
        return new KpIndexManager(context);
    }

    public KpIndexManager(Context context) {
        super(context);
    }

    public void fetchKpIndex(String tag, final CallbackWrapper<KpIndex> onKIndexResponseListener) {
        String url = Constants.KP_INDEX_API;
        NetworkRequest<ArrayList<KpIndex>> request = new NetworkRequest<ArrayList<KpIndex>>(Request.Method.GET, url, new ErrorListener(mContext,false) {
            @Override
            protected void onError(String errorMessage) {
                onKIndexResponseListener.onError(errorMessage);
            }
        });
        // The body is a JSON array, so a TypeToken carries the generic list type that a plain
        // Class object cannot express to Gson.
        request.setResponseType(new TypeToken<ArrayList<KpIndex>>() {
        }.getType());
        request.setResponseListener(new Response.Listener<ArrayList<KpIndex>>() {
            @Override
            public void onResponse(ArrayList<KpIndex> response) {
                // Only the last array element is passed on; the other entries are discarded.
                onKIndexResponseListener.onSuccess(response.get(response.size() - 1));
            }
        });
        // The tag is queued together with the request so it can be grouped with the caller's other
        // requests.
        NetworkManager.getInstance(mContext).addToRequestQueue(request, tag);
    }

}
