/*
 * Requests weather for a coordinate: it looks up the timezone name, formats it with the
 * coordinates into the URL template, and adds a bearer token from JwtUtil. The request then goes
 * onto the shared NetworkManager queue. On success the looked-up timezone is stored on the
 * response before the caller's callback runs, so times can be shown in that zone.
 */
package com.fenvivio.dronebuddy.managers.apis;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fenvivio.dronebuddy.managers.apis.network.ErrorListener;
import com.fenvivio.dronebuddy.managers.apis.network.NetworkManager;
import com.fenvivio.dronebuddy.managers.apis.network.NetworkRequest;
import com.fenvivio.dronebuddy.managers.apis.responses.WeatherKitResponse;
import com.fenvivio.dronebuddy.utils.JwtUtil;
import com.fenvivio.dronebuddy.utils.TimezoneMapper;
import com.fenvivio.dronebuddy.utils.Utils;

import java.util.HashMap;
import java.util.TimeZone;

public class WeatherKitManager extends BaseManager {
    private static final String TAG = "WeatherKitManager";

    public static WeatherKitManager newInstance(Context context) {
        return new WeatherKitManager(context);
    }

    public WeatherKitManager(Context context) {
        super(context);
    }

    public void fetchWeatherData(String tag, double latitude, double longitude, final CallbackWrapper<WeatherKitResponse> onWeatherResponseListener) {
        // This value can be null or empty; the URL then falls back to the device zone, but the
        // response is still stamped with this original value.
        final String timezone = TimezoneMapper.latLngToTimezoneString(latitude, longitude);
        String url = getWeatherKitUrl(latitude, longitude, timezone);
        NetworkRequest<WeatherKitResponse> request = new NetworkRequest<>(Request.Method.GET, url, new ErrorListener(mContext, false) {
            @Override
            protected void onError(String errorMessage) {
                onWeatherResponseListener.onError(errorMessage);
            }
        });
        HashMap<String, String> headers = new HashMap<>();
        // A new token is made for every request and sent as "Authorization: Bearer <token>".
        String jwt = JwtUtil.encode();
        Log.w(TAG, "jwt----" + url);
        headers.put("Authorization", "Bearer " + jwt);
        request.setHeaders(headers);
        request.setResponseModel(WeatherKitResponse.class);
        request.setResponseListener(new Response.Listener<WeatherKitResponse>() {
            @Override
            public void onResponse(WeatherKitResponse response) {
                // Set before onSuccess, so the caller always sees the timezone that was looked up.
                response.setTimezone(timezone);
                onWeatherResponseListener.onSuccess(response);
            }
        });
        NetworkManager.getInstance(mContext).addToRequestQueue(request, tag);
    }

    private String getWeatherKitUrl(double latitude, double longitude, String timezone) {
        if (timezone == null || timezone.length() == 0) {
            timezone = TimeZone.getDefault().getID();
        }
        String url = Constants.WEATHER_KIT_URL;
        // Arguments follow the template's order, and Uri.encode escapes the slash, turning
        // "Europe/Berlin" into "Europe%2FBerlin" so the zone stays a single query value.
        url = Utils.formatString(url, "en-US", latitude, longitude, "currentWeather,forecastDaily,forecastHourly", Uri.encode(timezone));
        Log.d(TAG, "weather kit url> " + url);
        return url;
    }
}
