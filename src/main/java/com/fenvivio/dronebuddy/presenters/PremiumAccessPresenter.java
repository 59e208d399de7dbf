/*
 * Adds no behavior of its own; attaching the view and cancelling requests come entirely from
 * BasePresenter.
 */
package com.fenvivio.dronebuddy.presenters;

import com.fenvivio.dronebuddy.contracts.PremiumAccessContract;

public class PremiumAccessPresenter extends BasePresenter<PremiumAccessContract.PremiumAccessView>
        implements PremiumAccessContract.PremiumAccessPresenter {

}
