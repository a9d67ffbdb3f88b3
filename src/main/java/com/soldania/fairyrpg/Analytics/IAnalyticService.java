/*
 * Declares the app-facing analytics API. Event values arrive as one "name=value;name=value"
 * string, and purchases arrive as Play billing SKU details and purchase objects.
 */
package com.soldania.fairyrpg.Analytics;

import android.app.Activity;

import com.soldania.Utils.Purchase;
import com.soldania.Utils.SkuDetails;

public interface IAnalyticService {
    void init();
    void onActivityStart(Activity activity);
    void onActivityStop(Activity activity);
    void trackEvent(String eventName, String eventValue);
    void updateUninstallInfo(String refreshedToken);
    void trackPayment(SkuDetails skuDetails, Purchase purchase);
}
