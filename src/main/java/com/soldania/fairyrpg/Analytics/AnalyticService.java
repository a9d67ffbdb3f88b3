/*
 * Routes app-wide analytics calls to a fixed list of backends, AppsFlyer and then Tapjoy, through
 * one shared instance. Each public method loops over allIntegrations in that order, so every
 * backend sees the same lifecycle, user, event and payment calls. The backends are built once,
 * when the instance is first created. init reads the current user ID from UserContext, so it
 * should run after that ID is set. Uninstall-token updates go only to AppsFlyer.
 */
package com.soldania.fairyrpg.Analytics;

import android.app.Activity;
import android.app.Application;

import com.soldania.UserContext;
import com.soldania.Utils.Purchase;
import com.soldania.Utils.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticService implements IAnalyticService {
    /**
     * Created on the first getInstance call; the Application passed on later calls is ignored.
     */
    private static IAnalyticService instance;

    private final AppsFlyerAdapter appsFlyerAdapter;
    private final TapjoyAdapter tapjoyAdapter;

    /**
     * Fan-out order for every loop below; an exception in one backend skips those after it.
     */
    private final ArrayList<IAnalyticIntegration> allIntegrations = new ArrayList<>();

    private AnalyticService(Application context) {
        appsFlyerAdapter = new AppsFlyerAdapter(context);
        tapjoyAdapter = new TapjoyAdapter(context);

        allIntegrations.add(appsFlyerAdapter);
        allIntegrations.add(tapjoyAdapter);
    }

    public static IAnalyticService getInstance(Application context) {
        if(instance == null)
            instance = new AnalyticService(context);

        return instance;
    }

    /**
     * The user ID may be null if UserContext has none yet; each backend receives it unchanged.
     */
    public void init(){
        String userId = UserContext.getInstance().getUserId();

        for (IAnalyticIntegration analyticIntegration : allIntegrations) {
            analyticIntegration.init(userId);
        }
    }

    public void onActivityStart(Activity activity){
        for (IAnalyticIntegration analyticIntegration : allIntegrations) {
            analyticIntegration.onActivityStart(activity);
        }
    }

    public void onActivityStop(Activity activity){
        for (IAnalyticIntegration analyticIntegration : allIntegrations) {
            analyticIntegration.onActivityStop(activity);
        }
    }

    /**
     * eventValue is parsed as "name=value" pairs joined by ";", for example "level=3;hero=elf"
     * becomes {level: 3, hero: elf}, and the same map goes to each backend.
     */
    public void trackEvent(String eventName, String eventValue){
        try {
            Map<String, String> eventNameValueParamPairs = new HashMap<>();
            if(eventValue != null) {
                String[] eventPairs = eventValue.split(";");
                for (String pairString : eventPairs) {
                    String[] eventParamNameValuePair = pairString.split("=");
                    // A pair without "=" throws here, and the catch below drops the whole event
                    // for every backend; with a second "=" ("a=b=c") only "a" and "b" are kept.
                    eventNameValueParamPairs.put(eventParamNameValuePair[0], eventParamNameValuePair[1]);
                }
            }

            for (IAnalyticIntegration analyticIntegration : allIntegrations) {
                analyticIntegration.trackEvent(eventName, eventNameValueParamPairs);
            }
        } catch (Exception ignore){
        }
    }

    /**
     * Only AppsFlyer consumes the token, so this bypasses the loop.
     */
    public void updateUninstallInfo(String refreshedToken){
        appsFlyerAdapter.updateUninstallInfo(refreshedToken);
    }

    /**
     * Exceptions are swallowed so a failing backend never reaches the billing code that reports
     * the payment.
     */
    public void trackPayment(SkuDetails skuDetails, Purchase purchase){
        try {
            for (IAnalyticIntegration analyticIntegration : allIntegrations) {
                analyticIntegration.trackPayment(skuDetails, purchase);
            }
        } catch (Exception ignore){
        }
    }
}
