/*
 * Server calls made for a user: saving attributes, a token and purchases, switching language with
 * a completion callback, and fetching price points.
 */
package com.soldania.Http;

import com.android.billingclient.api.Purchase;

import java.util.Map;

public interface RestApi {
    void saveUserAttributes(String userId, Map<String, String> userAttributes);
    void changeLanguage(String userId, String lang, Runnable callback);
    void saveToken(String userId, String channel);
    void savePurchase(Purchase purchase, String userId, PurchaseHandledCallback callback);
    void getPricePoints(RequestHandledCallback callback);
}
