/*
 * Facade the app calls for analytics: user setup through init, activity lifecycle, text-encoded
 * events, payments and uninstall token updates.
 */
package com.soldania.Analytics;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

public interface IAnalyticService {

    void trackEvent(String name, String paramsText);

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    void updateUninstallInfo(String deviceToken);

    void trackPayment(SkuDetails skuDetails, Purchase purchase);

    void init();
}
