/*
 * Views show or hide progress and messages, each by text or by resource id, and report isActive;
 * presenters receive their view through attachView and stop with a tag.
 */
package com.fenvivio.dronebuddy.contracts;

/**
 * Base view and presenter that every screen contract extends.
 */
public interface BaseContract {

    interface BaseView {
        void showProgress(String message);

        void showProgress(int messageRes);

        void hideProgress();

        void showMessage(String message);

        void showMessage(int messageId);

        boolean isActive();
    }

    interface BasePresenter<V extends BaseView> {
        void attachView(V view);

        void stop(String tag);
    }
}
