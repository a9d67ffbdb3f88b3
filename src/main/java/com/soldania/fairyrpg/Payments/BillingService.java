/*
 * Runs Google Play in-app billing for the five fixed SKUs "sx", "s", "m", "l" and "xl" through
 * IabHelper. After setup it registers for purchase-update broadcasts and queries the inventory.
 * Each owned purchase is saved to the game server and consumed only after the server accepts it,
 * and a finished consume is reported to analytics. SKU prices are pushed to the web app through
 * WebAppBridge. The activity must forward results to handleActivityResult and call onDestroy,
 * which nulls mHelper so that late callbacks return early.
 */
package com.soldania.fairyrpg.Payments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.soldania.Billing.StoreProduct;
import com.soldania.Http.PurchaseHandledCallback;
import com.soldania.Http.RequestResult;
import com.soldania.Http.RestApi;
import com.soldania.Utils.IabBroadcastReceiver;
import com.soldania.Utils.IabHelper;
import com.soldania.Utils.IabResult;
import com.soldania.Utils.Inventory;
import com.soldania.Utils.Purchase;
import com.soldania.Utils.SkuDetails;
import com.soldania.fairyrpg.Analytics.AnalyticService;
import com.soldania.fairyrpg.MainActivity;
import com.soldania.fairyrpg.WebApp.WebAppBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BillingService implements IabBroadcastReceiver.IabBroadcastListener {
    private static final String TAG = "BillingService";

    /**
     * Set by the service connection; non-null only while bound and connected, which onDestroy
     * checks before unbinding.
     */
    IInAppBillingService iabService;

    private final ServiceConnection connection;
    private IabHelper mHelper;

    private WebAppBridge appBridge;

    private final RestApi restApi;
    private MainActivity context;
    /**
     * Request code for the purchase activity; handleActivityResult lets mHelper match results
     * against it.
     */
    static final int RC_REQUEST = 100500;

    private IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Null until the first inventory query completes; the SKU push and the consume listener both
     * check for that.
     */
    private Map<String, SkuDetails> skuDetails;

    public BillingService(final MainActivity context, WebAppBridge appBridge) {
        this.context = context;
        this.appBridge = appBridge;
        restApi = new RestApi();

        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                iabService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                iabService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the bind to the Play Store billing service.
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this.context, base64EncodedPublicKey);

        // The final listener fields declared below are assigned here, before startSetup, so setup
        // callbacks always find them set.
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (mHelper == null || result.isFailure()) return;

                checkUncompletedConsumes(inventory);
            }
        };

        mConsumeFinishedListener =
                new IabHelper.OnConsumeFinishedListener() {
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        context.hideDialog();

                        // The payment is reported only when this SKU's details are known, because
                        // the adapters read price and currency from them.
                        if(skuDetails != null) {
                            SkuDetails currentSkuDetails = skuDetails.get(purchase.getSku());
                            if(currentSkuDetails != null)
                                AnalyticService.getInstance(context.getApplication()).trackPayment(currentSkuDetails, purchase);
                        }
                    }
        };

        mPurchaseFinishedListener =
                new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        // -1005: purchase flow cancelled by the user
                        if (mHelper == null || result.getResponse() == -1005) return;

                        // Any other failure shows a retry hint and saves nothing.
                        if (result.isFailure()) {
                            context.showHint("Произошла ошибка. Попробуйте повторить.");
                            return;
                        }

                        processPurchase(purchase);
                    }
                };

        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           if (mHelper == null) return;
                                           // On failure a restart hint is shown, but the receiver
                                           // is still registered and the inventory still queried.
                                           if (!result.isSuccess()) {
                                               context.showHint("Произошла ошибка. Перезапустите приложение.");
                                           }

                                           // Each PURCHASES_UPDATED broadcast calls
                                           // receivedBroadcast, which queries the inventory again.
                                           mBroadcastReceiver = new IabBroadcastReceiver(BillingService.this);
                                           IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                                           context.registerReceiver(mBroadcastReceiver, broadcastFilter);

                                           checkUncompletedPayments();
                                       }
                                   });
    }

    private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    private final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    /**
     * Does nothing before the first inventory result, since checkUncompletedConsumes pushes the
     * details itself once they load.
     */
    public void init(){
        updateSkuDetails();
    }

    public void checkUncompletedPayments(){
        try {

            ArrayList<String> skus = new ArrayList<>();
            skus.add("sx");
            skus.add("s");
            skus.add("m");
            skus.add("l");
            skus.add("xl");

            // Asks for SKU details as well as owned purchases; exceptions, such as another async
            // operation in progress, are only logged.
            mHelper.queryInventoryAsync(true, skus,null, mGotInventoryListener);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Owned items are purchases not yet consumed, for example ones whose server save failed
     * earlier, so each is submitted again.
     */
    private void checkUncompletedConsumes(Inventory inventory){
        ArrayList<String> skus = new ArrayList<>();
        Map<String, SkuDetails> details = new HashMap<>();
        skus.add("sx");
        skus.add("s");
        skus.add("m");
        skus.add("l");
        skus.add("xl");

        for (String sku : skus) {
            Purchase currentPurchase = inventory.getPurchase(sku);
            // A SKU missing from the inventory is stored with a null value.
            details.put(sku, inventory.getSkuDetails(sku));

            if (currentPurchase != null) {
                processPurchase(currentPurchase);
            }
        }

        // The map is replaced as a whole on each query, so prices always match the latest
        // inventory.
        this.skuDetails = details;

        updateSkuDetails();
    }

    /**
     * Each SKU becomes a StoreProduct holding its ID, currency code and formatted price, and the
     * list is sent to the web app.
     */
    private void updateSkuDetails(){
        if(this.skuDetails != null) {
            ArrayList<StoreProduct> storeProducts = new ArrayList<>();
            for (Map.Entry<String, SkuDetails> skuDetailsDescriptionEntry : skuDetails.entrySet()) {
                StoreProduct product = new StoreProduct();
                SkuDetails skuDetails = skuDetailsDescriptionEntry.getValue();
                product.id = skuDetails.getSku();
                product.currencyId = skuDetails.getPriceCurrencyCode();
                product.priceFormatted = skuDetails.getPrice();
                storeProducts.add(product);
            }

            appBridge.updateSkuDetails(storeProducts);
        }
    }

    /**
     * The server save comes first, and the consume happens only on success; a failed save leaves
     * the item owned, and the next inventory check retries it.
     */
    private void processPurchase(final Purchase purchase){
        PurchaseHandledCallback callback = new PurchaseHandledCallback() {
            @Override
            public void Complete(RequestResult result) {
                try {
                    if (result.Success) {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } else {
                        context.showHint("Ошибка сохранения платежа на сервер.");
                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            };
        };

        restApi.savePurchase(purchase, callback);
    }

    /**
     * The user ID goes in as the purchase's developer payload; the result arrives in
     * mPurchaseFinishedListener.
     */
    public void buy(String userId, String productId){
        try {
            mHelper.launchPurchaseFlow(context, productId, RC_REQUEST, mPurchaseFinishedListener, userId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds only if connected, then disposes the helper and nulls it so that pending listeners
     * return early.
     */
    public void onDestroy() {
        if (iabService != null) {
            context.unbindService(connection);
            iabService = null;
        }

        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException ignored) {
            }
            mHelper = null;
        }
    }

    @Override
    public void receivedBroadcast() {
        // A purchase made outside the app is picked up by the same inventory check.
        checkUncompletedPayments();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true once the helper is disposed, so the activity treats the result as handled.
        return mHelper == null || mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
