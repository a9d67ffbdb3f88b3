/*
 * Declares the calls that AnalyticService forwards to every analytics backend: activity lifecycle,
 * user setup, custom events, purchases and push-token refreshes. A backend may leave any of them
 * empty.
 */
package com.soldania.fairyrpg.Analytics;

import android.app.Activity;

import com.soldania.Utils.Purchase;
import com.soldania.Utils.SkuDetails;

import java.util.Map;

public interface IAnalyticIntegration {
    void onActivityStart(Activity activity);
    void onActivityStop(Activity activity);

    void init(String userId);
    void trackEvent(String eventName, Map<String, String> eventValues);
    void trackPayment(SkuDetails skuDetails, Purchase purchase);
    void updateUninstallInfo(String refreshedToken);
}
