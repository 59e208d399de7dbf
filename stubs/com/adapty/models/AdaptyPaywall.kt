// Stand-in for the Adapty billing SDK (a billing service that can't be had here): a paywall, its
// products and a profile's access levels, read from the fallback JSON:
// {"paywalls": [{"developer_id", "remote_config": {...}, "products": [{"vendor_product_id",
// "price", "currency_code", "access_level_id"}]}]}.
package com.adapty.models

import org.json.JSONArray
import org.json.JSONObject
import java.text.NumberFormat
import java.util.Currency

class AdaptyPaywall internal constructor(json: JSONObject) {
    @Suppress("UNCHECKED_CAST")
    val remoteConfig: Map<String, Any>? = json.optJSONObject("remote_config")?.let { toValue(it) as Map<String, Any> }
    internal val products: List<AdaptyPaywallProduct> = json.getJSONArray("products").let { array ->
        (0 until array.length()).map { AdaptyPaywallProduct(array.getJSONObject(it)) }
    }

    override fun toString() = "AdaptyPaywall(remoteConfig=$remoteConfig, products=$products)"

    private fun toValue(value: Any): Any = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toValue(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toValue(value.get(it)) }
        else -> value
    }
}

/**
 * The price is formatted for the default locale, as the store does for the user's.
 */
class AdaptyPaywallProduct internal constructor(json: JSONObject) {
    val vendorProductId: String = json.getString("vendor_product_id")
    val localizedPrice: String = NumberFormat.getCurrencyInstance()
        .apply { currency = Currency.getInstance(json.getString("currency_code")) }
        .format(json.getDouble("price"))
    internal val accessLevelId: String = json.getString("access_level_id")

    override fun toString() = "AdaptyPaywallProduct(vendorProductId=$vendorProductId, localizedPrice=$localizedPrice)"
}

class AdaptyProfile internal constructor(val accessLevels: Map<String, AccessLevel>) {
    class AccessLevel internal constructor(val isActive: Boolean)

    override fun toString() = "AdaptyProfile(accessLevels=${accessLevels.mapValues { it.value.isActive }})"
}
