// Stand-in for Google Play Billing 4 (the Play billing service can't run here; see StandInStore).
// The store behind the stand-in client. It answers unpaid: it knows no products and holds no
// purchases unless a test's own call adds them, and a purchase flow ends USER_CANCELED unless a
// test's own call completes it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class StandInStore {
    static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    /** Purchases made and not consumed, by token. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static int setupResponseCode = BillingClient.BillingResponseCode.OK;
    private static String nextPurchaseToken;

    public static void addSkuDetails(SkuDetails skuDetails) {
        products.put(skuDetails.getSku(), skuDetails);
    }

    public static void addPurchase(Purchase purchase) {
        owned.put(purchase.getPurchaseToken(), purchase);
    }

    /** The next purchase flow is paid and its purchase gets this token. */
    public static void completePurchaseFlow(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    public static void setSetupResponseCode(int responseCode) {
        setupResponseCode = responseCode;
    }

    public static void reset() {
        products.clear();
        owned.clear();
        setupResponseCode = BillingClient.BillingResponseCode.OK;
        nextPurchaseToken = null;
    }

    static Purchase finishFlow(String packageName, SkuDetails skuDetails) {
        if (nextPurchaseToken == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.standin." + nextPurchaseToken)
                    .put("packageName", packageName)
                    .put("productId", skuDetails.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", nextPurchaseToken);
            Purchase purchase = new Purchase(json.toString(), "");
            addPurchase(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            nextPurchaseToken = null;
        }
    }
}
