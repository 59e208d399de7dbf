/*
 * A generic Volley request configured through setters before it is queued. It can send a JSON
 * string body or form params, with optional custom headers. It converts the response with Gson
 * into either a Class or a reflective Type, or hands back the raw string. Parsing failures become
 * a ParseError, which ErrorListener shows as the server error text.
 */
package com.fenvivio.dronebuddy.managers.apis.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.Map;

public class NetworkRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    /**
     * Checked before modelType in parseNetworkResponse, so it wins if both are set.
     */
    private Class<T> clazz;
    private Response.Listener<T> responseListener;
    private Map<String, String> headers;
    private Map<String, String> params;
    /**
     * Field initializers run before the constructor body, so setTimeout already sees this value.
     */
    private int timeoutRequest = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
    private String jsonBody;
    private Type modelType;

    /**
     * Make a request whose response is parsed from JSON.
     *
     * @param url URL of the request to make
     */
    public NetworkRequest(
            int method,
            String url,
            Response.ErrorListener errorListener) {
        super(method, "" + url, errorListener);
        setTimeout();

        setShouldCache(true);
    }

    private void setTimeout() {
        // Each try uses the same timeout because the backoff multiplier is 1. There are up to 3
        // retries, so 4 attempts in total.
        setRetryPolicy(new DefaultRetryPolicy(timeoutRequest, 3, 1f));
    }

    public void setResponseModel(Class<T> clazz) {
        this.clazz = clazz;
    }

    public void setParams(Map<String, String> params) {

        this.params = params;
    }

    public void setHeaders(Map<String, String> headers) {

        this.headers = headers;
    }

    public void setResponseListener(Response.Listener<T> responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public Map<String, String> getParams()
            throws AuthFailureError {

        // When no params are set, Volley's default applies, which produces no form body.
        return params != null ? params : super.getParams();
    }


    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {

        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        // setResponseListener must be called before the request is queued, because this
        // dereferences the listener directly.
        responseListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {

            // Volley's parseCharset falls back to ISO-8859-1 when the Content-Type header names no
            // charset.
            String json =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            if (clazz != null) {
                return Response.success(gson.fromJson(json, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else if (modelType != null) {
                return Response.success(gson.fromJson(json, modelType),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            // With neither clazz nor modelType set, the body string is returned unchanged, so T
            // should be String in that case.
            return Response.success((T) json,
                    HttpHeaderParser.parseCacheHeaders(response));


        } catch (Exception e) {

            return Response.error(new ParseError(e));
        }
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (jsonBody != null) {
            ByteArrayOutputStream stringStream = new ByteArrayOutputStream();
            // Encodes with the platform default charset; copying through the stream returns the
            // same bytes.
            byte[] bytes = jsonBody.getBytes();
            stringStream.write(bytes, 0, bytes.length);
            return stringStream.toByteArray();
        }

        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        if (jsonBody != null) {
            // Overrides Volley's form-urlencoded default only when a JSON body is present, so form
            // params keep their usual content type.
            return "application/json";
        }

        return super.getBodyContentType();
    }

    public void setResponseType(Type modelType) {
        this.modelType = modelType;
    }
}
