/*
 * Declares empty view and presenter interfaces that only inherit the base contract's members.
 */
package com.fenvivio.dronebuddy.contracts;

public interface PremiumAccessContract {

    interface PremiumAccessView extends BaseContract.BaseView {
    }

    interface PremiumAccessPresenter extends BaseContract.BasePresenter<PremiumAccessView> {

    }
}
