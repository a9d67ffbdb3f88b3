/*
 * Fans analytics calls out to a list of integrations, which the constructor fills with a single
 * AppsFlyerAdapter. Activity lifecycle, event and payment calls loop over that list. init first
 * reads the user id from the application's UserContext and then passes it to each integration.
 * Events arrive with their parameters packed into one text string, which is parsed into a map
 * before dispatch. Exceptions thrown while dispatching events or payments are caught and dropped.
 */
package com.soldania.Analytics;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.soldania.Application.BaseApplication;
import com.soldania.Utils.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticService implements IAnalyticService {

    /**
     * Held apart from the list so that updateUninstallInfo can reach AppsFlyer directly.
     */
    private final AppsFlyerAdapter appsFlyerAdapter;
    private final UserContext userContext;
    private final ArrayList<IAnalyticIntegration> allIntegrations;

    public <TApplication extends Application & BaseApplication> AnalyticService(TApplication application) {
        this.allIntegrations = new ArrayList<>();

        this.appsFlyerAdapter  = new AppsFlyerAdapter(application);
        this.userContext = application.getUserContext();
        this.allIntegrations.add(this.appsFlyerAdapter);
    }

    public void init() {
        String userId = this.userContext.getUserId();
        for(IAnalyticIntegration analyticIntegration: allIntegrations) {
            analyticIntegration.init(userId);
        }
    }

    @Override
    public void onActivityStart(Activity activity) {
        for(IAnalyticIntegration analyticIntegration: allIntegrations) {
            analyticIntegration.onActivityStart(activity);
        }
    }

    @Override
    public void onActivityStop(Activity activity) {
        for(IAnalyticIntegration analyticIntegration: this.allIntegrations) {
            analyticIntegration.onActivityStop(activity);
        }
    }

    @Override
    public void trackEvent(String name, String paramsText) {

        try {
            Map<String, String> eventValue = new HashMap<>();

            if (paramsText != null) {
                // Text such as "level=5;mode=pvp" becomes {level=5, mode=pvp}. A later duplicate
                // key overwrites the earlier one, and for "a=b=c" only "b" is kept as the value.
                String[] pairs = paramsText.split(";");

                for (String item : pairs) {
                    String[] param = item.split("=");
                    String key = param[0];
                    // A pair without '=' makes this index throw, and the catch below then ends the
                    // call before any integration receives the event.
                    String value = param[1];
                    eventValue.put(key, value);
                }
            }
            for(IAnalyticIntegration analyticIntegration: this.allIntegrations) {
                analyticIntegration.trackEvent(name, eventValue);
            }
        }
        catch(Exception e)
        {
            // nothing
        }
    }

    @Override
    public void updateUninstallInfo(String deviceToken) {
        // Goes only to AppsFlyer, not to every integration in the list.
        this.appsFlyerAdapter.updateUninstallInfo(deviceToken);
    }

    @Override
    public void trackPayment(SkuDetails skuDetails, Purchase purchase) {
        try
        {
            for(IAnalyticIntegration analyticIntegration: this.allIntegrations) {
                analyticIntegration.trackPayment(skuDetails, purchase);
            }
        }
        catch (Exception e)
        {
            // nothing
        }
    }
}
