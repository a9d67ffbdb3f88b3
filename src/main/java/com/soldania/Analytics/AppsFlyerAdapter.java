/*
 * Connects the AppsFlyer SDK to the analytics integration contract. The constructor takes the
 * settings and the REST client from the application. It initialises the shared AppsFlyerLib
 * instance with the dev key and an empty conversion listener, then logs a session straight away.
 * After that, init tags the SDK with the user id, and events and purchases become logEvent calls.
 * A device token is passed on for uninstall tracking, while the activity lifecycle callbacks do
 * nothing here.
 */
package com.soldania.Analytics;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.soldania.Application.BaseApplication;
import com.soldania.Http.RestApi;
import com.soldania.Settings.AppSettings;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAdapter implements IAnalyticIntegration {

    private final AppsFlyerLib instance;
    private Application application;
    private Map<String, String> userAttributes;
    private final AppSettings appSettings;
    private final RestApi restApi;

    public <TApplication extends Application & BaseApplication> AppsFlyerAdapter(TApplication application) {

        this.application = application;

        this.appSettings = application.getAppSettings();
        this.restApi = application.getRestApi();

        // Every callback is empty, so conversion and attribution results are received but not
        // acted on.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };


        AppsflyerSettings appsflyerSettings = appSettings.getAppsflyerSettings();

        this.instance = AppsFlyerLib.getInstance();
        // Initialises the SDK with the dev key from AppsflyerSettings, and the next line logs a
        // session at construction time.
        instance.init(appsflyerSettings.getAfDevKey(), conversionDataListener, application);
        instance.logSession(application);
    }

    @Override
    public void onActivityStart(Activity activity) {
    }

    @Override
    public void onActivityStop(Activity activity) {
    }

    public void init(String userId){
        this.instance.setCustomerUserId(userId);
        // Attributes are sent to the server only when the map has been set; otherwise only the SDK
        // learns the user id.
        if(this.userAttributes != null) {
            this.restApi.saveUserAttributes(userId, this.userAttributes);
        }
    }

    public void trackEvent(String name, Map<String, String> params) {
        // Copied into an Object-valued map because logEvent takes a Map<String, Object>.
        Map<String, Object> eventValue = new HashMap<>(params);
        instance.logEvent(this.application, name, eventValue);
    }

    public void trackPayment(SkuDetails skuDetails, Purchase purchase) {

        String currencyCode = skuDetails.getPriceCurrencyCode();
        // Price micros are millionths of the currency unit, so 4990000 becomes 4.99 as a float.
        // All event values come from skuDetails; the purchase is not read.
        float amount = skuDetails.getPriceAmountMicros()/ 1000000.0f;
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", amount);
        eventValue.put("af_content_type", "gold");
        eventValue.put("af_content_id", skuDetails.getSku());
        eventValue.put("af_currency", currencyCode);
        instance.logEvent(this.application, "af_purchase", eventValue);
    }

    @Override
    public void updateUninstallInfo(String deviceToken) {
        instance.updateServerUninstallToken(this.application, deviceToken);
    }
}
