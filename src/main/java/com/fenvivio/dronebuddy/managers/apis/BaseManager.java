/*
 * Serves as the base for the API managers: it holds a Context and encodes request models to JSON
 * with Gson. It also defines the Callback contract and CallbackWrapper, which passes results on
 * only while the supplied view reports itself active.
 */
package com.fenvivio.dronebuddy.managers.apis;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvivio.dronebuddy.contracts.BaseContract;

import java.util.HashMap;

@SuppressWarnings("unused")
public class BaseManager {
    protected Context mContext;

    public BaseManager(Context context) {
        mContext = context;
    }

    protected String getJsonParams(Object requestModel) {
        Gson gson = new Gson();
        return gson.toJson(requestModel);
    }

    protected HashMap<String, String> getHeaders(Context context) {
        // Returns null, meaning no extra headers unless a subclass overrides this.
        return null;
    }

    public interface Callback<T> {
        void onSuccess(T data);

        void onError(String message);
    }

    public static class CallbackWrapper<T> {
        private final Callback<T> callback;
        private final BaseContract.BaseView view;

        public CallbackWrapper(BaseContract.BaseView view, Callback<T> callback) {
            this.view = view;
            this.callback = callback;
        }

        public void onSuccess(T data) {
            // Results that arrive after the view is no longer active are dropped, so the callback
            // never updates an inactive screen.
            if (view.isActive()) callback.onSuccess(data);
        }

        public void onError(String message) {
            if (view.isActive()) {
                // The message is shown on the view before the callback runs, so callbacks do not
                // need to display it again.
                view.showMessage(message);
                callback.onError(message);
            }
        }

    }
}
