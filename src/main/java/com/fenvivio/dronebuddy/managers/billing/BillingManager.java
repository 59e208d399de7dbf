/*
 * Drives Google Play Billing to buy one-time products, start subscriptions, load product details
 * and list owned purchases, reporting results through an OnBillingListener. Each public action
 * first goes through connectBillingClient, which reuses a ready client or builds and connects a
 * new one and runs the action only after setup succeeds. Parallel asynchronous queries collect
 * into one shared list, and SynchronizedRequests counts their replies before the finishing
 * callback reads it. currentProductId and purchaseType are set when a purchase starts and are read
 * later when results come back. The listener must be set before any action, because callbacks use
 * it without a null check.
 */
package com.fenvivio.dronebuddy.managers.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenvivio.dronebuddy.R;
import com.fenvivio.dronebuddy.managers.apis.network.SynchronizedRequests;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * The number of replies SynchronizedRequests waits for before it calls its finished callback.
     */
    private static final int SYNCHRONIZED_REQUESTS_ONE_REQUEST = 1;
    private static final int SYNCHRONIZED_REQUESTS_TWO_REQUEST = 2;

    private static final String TAG = "BillingManager";

    private final Activity mActivity;

    /**
     * Rebuilt by connectBillingClient whenever it is null or not ready, so after destroy the next
     * action gets a fresh client.
     */
    private BillingClient mBillingClient;

    /**
     * Both fields belong to the purchase in progress and are overwritten by the next
     * purchaseProduct or subscribeProduct call. handlePurchaseSuccess and getItemAlreadyOwned use
     * them to match results to that purchase.
     */
    private String currentProductId;
    private String purchaseType;

    private OnBillingListener onBillingListener;

    public BillingManager(Activity context) {
        mActivity = context;
    }

    public static BillingManager newInstance(Activity activity) {
        return new BillingManager(activity);
    }

    public BillingManager setOnBillingListener(OnBillingListener onBillingListener) {
        this.onBillingListener = onBillingListener;
        return this;
    }

    /**
     * Ends the connection only when the client is ready, and the reference is kept.
     */
    public void destroy() {
        Log.d(TAG, "Destroy billingClient");
        if (mBillingClient != null && mBillingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            mBillingClient.endConnection();
        }
    }

    /**
     * The state is stored before connecting, because startPurchase runs later in the connection
     * callback and reads it.
     */
    public void purchaseProduct(String productId) {
        currentProductId = productId;
        purchaseType = BillingClient.SkuType.INAPP;

        connectBillingClient(new OnBillingClientConnectionListener() {
            @Override
            public void onBillingClientConnected() {
                startPurchase();
            }
        });
    }

    public void subscribeProduct(String productId) {
        currentProductId = productId;
        purchaseType = BillingClient.SkuType.SUBS;

        connectBillingClient(new OnBillingClientConnectionListener() {
            @Override
            public void onBillingClientConnected() {
                startPurchase();
            }
        });
    }

    /**
     * Takes the same id list and queries it as both subscriptions and in-app products, and
     * fetchSkuDetailsList merges the results.
     */
    public void fetchProducts(List<String> skuList) {
        connectBillingClient(new OnBillingClientConnectionListener() {
            @Override
            public void onBillingClientConnected() {
                fetchSkuDetailsList(skuList);
            }
        });
    }

    public void getPurchasedProducts() {
        connectBillingClient(new OnBillingClientConnectionListener() {
            @Override
            public void onBillingClientConnected() {
                fetchPurchasedProducts();
            }
        });
    }

    /**
     * Invoked by the client because this object was registered as its listener when it was built.
     * OK with a null purchase list matches none of the specific branches and ends in the generic
     * error.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated code -> " + billingResult.getResponseCode() + " message -> " + billingResult.getDebugMessage() + " purchases -> " + purchases);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchaseSuccess(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            onBillingListener.onUserCancelled();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Play refused because the product is already owned, so the existing purchase is
            // looked up to report its order details.
            getItemAlreadyOwned();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            // For this code only the log line is written, and the listener gets no callback.
            Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                    "does not recognize the configuration. If you are just getting started, " +
                    "make sure you have configured the application correctly in the " +
                    "Google Play Console. The SKU product ID must match and the APK you " +
                    "are using must be signed with release keys."
            );
        } else {
            onBillingListener.onBillingError(mActivity.getString(R.string.billing_service_error));
        }
    }

    /**
     * A client that is not ready is only logged here, and the launch is still attempted. The raw
     * response code is returned so startPurchase can react to it.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {

        if (!mBillingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }

        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "launchBillingFlow: BillingResponse code -> " + responseCode + " message -> " + debugMessage);

        return responseCode;
    }

    /**
     * Queries only the type of the current purchase and reports the first purchase that contains
     * currentProductId and is in the PURCHASED state. A pending purchase does not count, and if no
     * match is found the listener gets a billing error.
     */
    private void getItemAlreadyOwned() {
        connectBillingClient(new OnBillingClientConnectionListener() {
            @Override
            public void onBillingClientConnected() {
                final List<Purchase> purchasesList = new ArrayList<>();
                final SynchronizedRequests synchronizedRequests = new SynchronizedRequests(SYNCHRONIZED_REQUESTS_ONE_REQUEST, new SynchronizedRequests.OnRequestsFinishedListener() {
                    @Override
                    public void onRequestsFinished() {
                        Log.d(TAG, "getItemAlreadyOwned purchasesList -> " + purchasesList);

                        for (Purchase purchase : purchasesList) {
                            if (purchase.getSkus().contains(currentProductId) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                onBillingListener.onItemAlreadyOwned(purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getPurchaseTime());
                                return;
                            }
                        }
                        // If we didn't return yet then something has gone wrong
                        onBillingListener.onBillingError(mActivity.getString(R.string.billing_service_error));
                    }
                });

                queryPurchases(purchaseType, purchasesList, synchronizedRequests);
            }
        });
    }

    /**
     * A ready client runs the action at once. Otherwise a new client is built, and the action runs
     * only on a successful setup. A failed setup and a later disconnect both report the same
     * disconnected message, and the pending action is dropped, not retried.
     */
    private void connectBillingClient(OnBillingClientConnectionListener onBillingClientConnectionListener) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            onBillingClientConnectionListener.onBillingClientConnected();
            return;
        }

        // Registers this object as the purchase-update listener, so purchase-flow results arrive
        // in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onBillingClientConnectionListener.onBillingClientConnected();
                } else {
                    onBillingListener.onBillingError(mActivity.getString(R.string.billing_service_disconnected));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                onBillingListener.onBillingError(mActivity.getString(R.string.billing_service_disconnected));
            }
        });

    }

    /**
     * A non-OK reply leaves the list unchanged, but the counter still advances. The finished
     * callback therefore always runs with whatever purchases did arrive.
     */
    private void queryPurchases(final String skuType, final List<Purchase> purchasesList, final SynchronizedRequests synchronizedRequests) {
        mBillingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    purchasesList.addAll(list);
                    Log.d(TAG, "queryPurchasesAsync skuType : " + skuType + " purchasesList : " + purchasesList);
                }
                synchronizedRequests.onFetchedRequest();
            }
        });
    }

    /**
     * Loads details for the single current id and launches the purchase screen with the first
     * result. If the list comes back empty, nothing further happens and no listener method is
     * called.
     */
    private void startPurchase() {
        final List<SkuDetails> productsList = new ArrayList<>();

        final SynchronizedRequests synchronizedRequests = new SynchronizedRequests(SYNCHRONIZED_REQUESTS_ONE_REQUEST, new SynchronizedRequests.OnRequestsFinishedListener() {
            @Override
            public void onRequestsFinished() {
                if (!productsList.isEmpty()) {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(productsList.get(0))
                            .build();

                    int responseCode = launchBillingFlow(mActivity, billingFlowParams);
                    // When the launch itself says the item is owned, it is handled the same way as
                    // an owned-item result in onPurchasesUpdated. Any other launch code is only
                    // logged.
                    if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        getItemAlreadyOwned(); // Get item details and handle it
                    }
                }
            }
        });

        List<String> skusList = new ArrayList<>();
        skusList.add(currentProductId);
        fetchProducts(purchaseType, skusList, productsList, synchronizedRequests);
    }

    /**
     * An error or a null details list adds nothing, but the reply is always counted, so a failed
     * query still lets the waiting callback fire.
     */
    private void fetchProducts(final String skuType, List<String> skusList, final List<SkuDetails> productsList, final SynchronizedRequests synchronizedRequests) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skusList).build();

        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    productsList.addAll(skuDetailsList);
                }
                Log.d(TAG, "querySkuDetailsAsync skuType -> " + skuType + " skuDetailsList -> " + skuDetailsList);
                synchronizedRequests.onFetchedRequest();
            }
        });
    }

    /**
     * Both queries add into one list, and success requires exactly three details in total. For
     * example, ids a, b and c, with a and b as subscriptions and c as in-app, give 2 plus 1, which
     * is 3 and succeeds. A total of 2 or 4 reports an error instead.
     */
    private void fetchSkuDetailsList(List<String> skusList) {
        final List<SkuDetails> productsList = new ArrayList<>();

        final SynchronizedRequests synchronizedRequests = new SynchronizedRequests(SYNCHRONIZED_REQUESTS_TWO_REQUEST, new SynchronizedRequests.OnRequestsFinishedListener() {
            @Override
            public void onRequestsFinished() {
                // The check is on the combined count only, not on which ids were returned.
                if (productsList.size() == 3) {
                    onBillingListener.onFetchProductsDetails(productsList);
                } else {
                    onBillingListener.onBillingError(mActivity.getString(R.string.billing_service_error));
                }

                Log.d(TAG, "fetchSkuDetailsList -> " + productsList.size());
            }
        });

        fetchProducts(BillingClient.SkuType.SUBS, skusList, productsList, synchronizedRequests);
        fetchProducts(BillingClient.SkuType.INAPP, skusList, productsList, synchronizedRequests);
    }

    /**
     * Queries in-app purchases and subscriptions together. If at least one purchase is PURCHASED,
     * the whole list, pending entries included, is delivered. For example, a pending and a
     * purchased entry pass on both, while a single pending entry passes on an empty list.
     */
    private void fetchPurchasedProducts() {
        final List<Purchase> purchasesList = new ArrayList<>();

        final SynchronizedRequests synchronizedRequests = new SynchronizedRequests(SYNCHRONIZED_REQUESTS_TWO_REQUEST, new SynchronizedRequests.OnRequestsFinishedListener() {
            @Override
            public void onRequestsFinished() {
                Log.d(TAG, "getPurchasedProducts purchasesList -> " + purchasesList);

                for (Purchase purchase : purchasesList) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        onBillingListener.onFetchPurchasedProducts(purchasesList);
                        return;
                    }
                }
                // If we didn't return yet then no purchase is in the purchased state
                onBillingListener.onFetchPurchasedProducts(new ArrayList<Purchase>());
            }
        });

        queryPurchases(BillingClient.SkuType.INAPP, purchasesList, synchronizedRequests);
        queryPurchases(BillingClient.SkuType.SUBS, purchasesList, synchronizedRequests);
    }

    /**
     * Only PURCHASED entries are handled, so pending ones are neither acknowledged nor reported.
     * Any unacknowledged purchased item is acknowledged, whatever its id. Success is reported once
     * for each purchase containing the current id.
     */
    private void handlePurchaseSuccess(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            Log.d(TAG, "onPurchasesUpdated purchase -> " + purchase);

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase.getPurchaseToken());
                }

                if (purchase.getSkus().contains(currentProductId)) {
                    onBillingListener.onBillingSuccess(purchase.getOrderId(), purchase.getPurchaseTime());
                }
            }
        }
    }

    /**
     * The acknowledgement result is only logged, and a failure does not reach the listener.
     */
    private void acknowledgePurchase(String productToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(productToken).build();

        mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                Log.d(TAG, "onAcknowledgePurchaseResponse code -> " + billingResult.getResponseCode() + " message -> " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Lets each action run deferred until connectBillingClient has a ready client.
     */
    private interface OnBillingClientConnectionListener {
        void onBillingClientConnected();
    }

    /**
     * Receives every outcome the manager reports. The callbacks are invoked from the billing
     * client's response listeners, not on the caller's thread of invocation.
     */
    public interface OnBillingListener {
        void onBillingSuccess(String orderId, long purchaseTime);

        void onBillingError(String message);

        void onUserCancelled();

        void onItemAlreadyOwned(String orderId, String purchaseToken, long purchaseTime);

        void onFetchProductsDetails(List<SkuDetails> skuDetailsList);

        void onFetchPurchasedProducts(List<Purchase> purchasedProducts);
    }

}
