/*
 * Connects the AppsFlyer SDK to the analytics fan-out. The constructor initializes the SDK with a
 * conversion listener and reports a session at once. init later attaches the user ID, turns on
 * uninstall tracking and starts tracking. If install attribution data has arrived by then, init
 * forwards it to the game server. Events and purchases are sent as AppsFlyer events, and refreshed
 * push tokens feed uninstall tracking.
 */
package com.soldania.fairyrpg.Analytics;

import android.app.Activity;
import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.soldania.Http.RestApi;
import com.soldania.Utils.Purchase;
import com.soldania.Utils.SkuDetails;
import com.soldania.fairyrpg.Firebase.Notifications.FirebaseSettings;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAdapter implements IAnalyticIntegration {
    private Application context;
    private final AppsFlyerLib instance;
    private final RestApi restApi;
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Filled asynchronously by the conversion listener; it is still null if init runs before the
     * data arrives, and then nothing is sent to the server.
     */
    private Map<String, String> userAttributes;

    public AppsFlyerAdapter(Application context){
        this.context = context;
        restApi = new RestApi();
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                // Only successful install conversion data is kept; failures and app-open
                // attributions are ignored.
                userAttributes = map;
            }
            @Override
            public void onInstallConversionFailure(String s) {
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }
            @Override
            public void onAttributionFailure(String s) {
            }
        };

        instance = AppsFlyerLib.getInstance();
        // The SDK is set up here, when the object is constructed, so reportTrackSession and every
        // later call use an already-initialized library.
        instance.init(AF_DEV_KEY, conversionDataListener);
        instance.reportTrackSession(context);
    }

    @Override
    public void onActivityStart(Activity activity) {

    }

    @Override
    public void onActivityStop(Activity activity) {

    }

    @Override
    public void init(String userId){
        // The customer ID is set before startTracking so that tracked sessions carry it.
        instance.setCustomerUserId(userId);
        // Uninstall tracking is tied to the Firebase project number held in FirebaseSettings.
        instance.enableUninstallTracking(FirebaseSettings.ProjectNumber);
        instance.startTracking(context);
        if(userAttributes != null)
            restApi.saveUserAttributes(userId, userAttributes);

    }

    @Override
    public void trackEvent(String eventName, Map<String, String> eventValues) {
        // The map is copied because the SDK expects Object values rather than String values.
        instance.trackEvent(context, eventName, new HashMap<String, Object>(eventValues));
    }

    @Override
    public void trackPayment(SkuDetails skuDetails, Purchase purchase) {
        String currencyCode = skuDetails.getPriceCurrencyCode();
        // Removes the currency code text from the formatted price: "USD 0.99" with code "USD"
        // gives " 0.99", while a symbol form such as "$0.99" is left as is.
        String revenue = skuDetails.getPrice().replaceAll(currencyCode, "");
        Map<String, Object> eventValue =  new HashMap<>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_content_type", "gold");
        eventValue.put("af_content_id", skuDetails.getSku());
        eventValue.put("af_currency", currencyCode);
        instance.trackEvent(context, "af_purchase", eventValue);
    }

    @Override
    public void updateUninstallInfo(String refreshedToken) {
        // Passes the new push token to AppsFlyer so it can detect uninstalls.
        instance.updateServerUninstallToken(context, refreshedToken);
    }
}
