/*
 * Gives every presenter a stored view, plus a stop method that passes its tag to
 * NetworkManager.cancelAllRequests.
 */
package com.fenvivio.dronebuddy.presenters;

import com.fenvivio.dronebuddy.contracts.BaseContract;
import com.fenvivio.dronebuddy.managers.apis.network.NetworkManager;

public class BasePresenter<V extends BaseContract.BaseView> implements BaseContract.BasePresenter<V> {
    /**
     * This is null until attachView runs, and subclass callbacks call methods on it, so attach the
     * view before fetching.
     */
    V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void stop(String tag) {
        NetworkManager.cancelAllRequests(tag);
    }
}
