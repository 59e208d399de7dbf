/*
 * Turns a failed Volley request into one readable message and passes it to the subclass through
 * onError. It first tries to read the failed response body as an ErrorResponse JSON object. If no
 * message comes out of that, it maps the Volley error subclass to a localized string resource
 * using the Context given at construction. The 401 check below runs only after onError has already
 * been called.
 */
package com.fenvivio.dronebuddy.managers.apis.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.apis.responses.base.ErrorResponse;
import com.fenvivio.dronebuddy.views.activities.MainActivity;

public abstract class ErrorListener implements Response.ErrorListener {

    private static final int UN_AUTHORIZED = 401;
    private Context mMainActivity;
    /**
     * Whether a 401 status gets special handling after onError; the one-argument constructor turns
     * it on.
     */
    private boolean checkUnAuthorizedError;

    public ErrorListener(Context mainActivity) {
        mMainActivity = mainActivity;
        checkUnAuthorizedError = true;
    }

    public ErrorListener(Context mainActivity, boolean checkUnAuthorizedError) {
        mMainActivity = mainActivity;
        this.checkUnAuthorizedError = checkUnAuthorizedError;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String message = null;
        // Any failure here leaves message null and falls through to the resource lookup. That
        // includes a missing networkResponse (for example on a timeout), a body that is not JSON,
        // or an empty body that makes Gson return null.
        try {
            ErrorResponse errorResponse = new Gson().fromJson(
                    new String(error.networkResponse.data), ErrorResponse.class);
            // A body such as {"message":"Bad id"} yields "Bad id". A body with only {"error":"x"}
            // yields "x". If both are absent, message stays null.
            message = errorResponse.getMessage() == null ? errorResponse.getError() : errorResponse.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }


        onError(message == null ? parseVolleyError(error) : message);

        if (checkUnAuthorizedError && error != null && error.networkResponse != null) {
            if (error.networkResponse.statusCode == UN_AUTHORIZED) {
                if (mMainActivity instanceof MainActivity) {
                }
            }
        }
    }

    /**
     * NoConnectionError is a subclass of NetworkError in Volley, so the first group catches all
     * connectivity failures. AuthFailureError is deliberately shown as a network error. Any error
     * type not listed, such as a plain VolleyError, gets the generic server error text.
     */
    private String parseVolleyError(VolleyError error) {
        return (error instanceof NetworkError
                || error instanceof AuthFailureError
                || error instanceof NoConnectionError) ? mMainActivity.getString(R.string.network_error)
                : (error instanceof ServerError
                || error instanceof ParseError) ? mMainActivity.getString(R.string.server_error)
                : (error instanceof TimeoutError) ? mMainActivity.getString(R.string.network_timeout) : mMainActivity.getString(R.string.server_error);
    }

    protected abstract void onError(String message);
}
