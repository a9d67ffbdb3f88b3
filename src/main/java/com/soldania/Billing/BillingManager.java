package com.soldania.Billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldania.MainActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps BillingClient so that requests run only while the service is connected, reconnecting first
 * when it is not.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
    public final static int BILLING_MANAGER_NOT_INITIALIZED  = -1;
    /**
     * Stays -1 until the first setup callback, then holds the last setup response code, whether OK
     * or not.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private final Activity mActivity;
    private boolean mIsServiceConnected;

    private Set<String> mTokensToBeConsumed;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;

    /**
     * Creates the billing client and starts connecting to the billing service
     */
    public BillingManager(MainActivity activity, SkuDetailsResponseListenerImpl skuDetailsResponseListener) {

        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        mBillingUpdatesListener = new BillingUpdatesListenerImpl(activity, this, skuDetailsResponseListener);

        Log.d(TAG, "Starting setup.");

        // Runs only when setup returns OK. On a failed setup the listener is not told and
        // purchases are not queried.
        startServiceConnection(() -> {
            mBillingUpdatesListener.onBillingClientSetupFinished();
            //Ensure that purchases are queried only when client is ready
            queryPurchases();
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

        int responseCode = result.getResponseCode();
        // An OK result can still carry a null list. Only a non-null list is forwarded.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        }
        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        }
        else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails) {

        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            // Launch the billing flow
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            mBillingClient.launchBillingFlow(mActivity, flowParams);
        });
    }

    /**
     * Clear the resources
     */
    public void destroy() {

        Log.d(TAG, "Destroying the manager.");
        // The client is disconnected and cleared whether or not its setup has finished.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Query sku details for the provided SKU's
     * @param skuList - SKU that want to get information about
     * @param type - does SKU belongs to regular purchase (or subscription)
     * @param listener - listener which will be called when operation finished
     */
    public void querySkuDetailsAsync(final List<String> skuList, @BillingClient.SkuType final String type,
                                     final SkuDetailsResponseListener listener) {

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = () -> {
            // Query the purchase async
            if(mBillingClient == null) {
                return;
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(type);
            mBillingClient.querySkuDetailsAsync(params.build(), listener);
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * Consume a purchase and report the result to the updates listener
     */
    public void consumeAsync(final Purchase purchase) {

        // If we've already scheduled to consume this token - no action is needed
        final String purchaseToken = purchase.getPurchaseToken();
        // The set is created on first use, and tokens are never removed. Each token is therefore
        // consumed at most once for the life of this manager, even after a failed consume.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        }
        else if (mTokensToBeConsumed.contains(purchaseToken)) {

            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = (billingResult, purchaseToken1) -> {

            mBillingUpdatesListener.onConsumeFinished(purchase, billingResult);
        };

        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            mBillingClient.consumeAsync(consumeParams, onConsumeListener);
        });
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {

        executeServiceRequest(() -> {
            if (mBillingClient == null) {
                return;
            }
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
                // destroy() may have run before this async callback arrives.
                if (mBillingClient == null || billingResult.getResponseCode() !=
                        BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Billing client was null or result code (" + billingResult.getResponseCode()
                            + ") was bad - quitting");
                    return;
                }
                // Goes through the same path as purchase-flow updates, so restored purchases are
                // saved and consumed the same way.
                onPurchasesUpdated(billingResult, purchases);
            });
        });
    }

    /**
     * Connect to the billing service and run the given request once the setup succeeds
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {

        // After destroy() there is no client to connect, and the request is dropped.
        if (mBillingClient == null) {
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                int responseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                // executeOnSuccess runs only on OK. The response code is stored after it has run.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {

                // The next executeServiceRequest sees this and starts a new connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * When disconnected, the request runs only if the new setup returns OK. On failure it is
     * dropped without a further retry.
     */
    private void executeServiceRequest(Runnable runnable) {

        if (mIsServiceConnected) {
            runnable.run();
        }
        else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }
}
