// Stand-in for the Adapty billing SDK (a billing service that can't be had here): paywalls and
// products come from the fallback JSON the app registers; a purchase answers an error (unpaid)
// unless a test has called setPurchaseSucceedsForTests(true). Callbacks run at once.
package com.adapty

import android.app.Activity
import com.adapty.errors.AdaptyError
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyProfile
import com.adapty.utils.AdaptyResult
import com.adapty.utils.ErrorCallback
import com.adapty.utils.ResultCallback
import org.json.JSONObject

object Adapty {
    private var fallbackPaywalls: JSONObject? = null
    private var purchaseSucceeds = false

    @JvmStatic
    fun setFallbackPaywalls(paywalls: String) {
        fallbackPaywalls = JSONObject(paywalls)
    }

    @JvmStatic
    fun getPaywall(id: String, locale: String?, callback: ResultCallback<AdaptyPaywall>) {
        val list = fallbackPaywalls?.optJSONArray("paywalls")
        for (i in 0 until (list?.length() ?: 0)) {
            val json = list!!.getJSONObject(i)
            if (json.getString("developer_id") == id) {
                callback.onResult(AdaptyResult.Success(AdaptyPaywall(json)))
                return
            }
        }
        callback.onResult(AdaptyResult.Error(AdaptyError("No paywall with id $id")))
    }

    @JvmStatic
    fun getPaywallProducts(paywall: AdaptyPaywall, callback: ResultCallback<List<AdaptyPaywallProduct>>) {
        callback.onResult(AdaptyResult.Success(paywall.products))
    }

    /**
     * On success the profile has the product's access level active.
     */
    @JvmStatic
    fun makePurchase(activity: Activity, product: AdaptyPaywallProduct, callback: ResultCallback<AdaptyProfile?>) {
        if (purchaseSucceeds) {
            callback.onResult(AdaptyResult.Success(AdaptyProfile(mapOf(product.accessLevelId to AdaptyProfile.AccessLevel(true)))))
        } else {
            callback.onResult(AdaptyResult.Error(AdaptyError("Billing is unavailable, so ${product.vendorProductId} was not bought")))
        }
    }

    @JvmStatic
    fun identify(customerUserId: String, callback: ErrorCallback) {
        callback.onResult(null)
    }

    /**
     * For tests only: whether makePurchase succeeds.
     */
    @JvmStatic
    fun setPurchaseSucceedsForTests(succeeds: Boolean) {
        purchaseSucceeds = succeeds
    }
}
