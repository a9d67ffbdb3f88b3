/*
 * Contract that each analytics backend implements. AnalyticService calls these methods on every
 * registered integration and passes event parameters already parsed into a key/value map.
 */
package com.soldania.Analytics;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Map;

public interface IAnalyticIntegration {

    void init(String userId);

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    void trackEvent(String name, Map<String, String> params);

    void trackPayment(SkuDetails skuDetails, Purchase purchase);

    void updateUninstallInfo(String deviceToken);
}
