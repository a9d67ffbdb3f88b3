/*
 * Connects the Tapjoy SDK to the analytics fan-out. It forwards activity start and stop, connects
 * with a fixed SDK key in init, and reports purchases. Custom events and push-token updates are
 * ignored.
 */
package com.soldania.fairyrpg.Analytics;

import android.app.Activity;
import android.app.Application;

import com.soldania.Utils.Purchase;
import com.soldania.Utils.SkuDetails;
import com.tapjoy.Tapjoy;

import java.util.Map;

public class TapjoyAdapter implements IAnalyticIntegration {
    private Application context;
    private static String SDK_KEY = "YOUR_TAPJOY_SDK_KEY";

    public TapjoyAdapter(Application context){
        this.context = context;
    }

    @Override
    public void onActivityStart(Activity activity) {
        Tapjoy.onActivityStart(activity);
    }

    @Override
    public void onActivityStop(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    @Override
    public void init(String userId) {
        // The user ID is not used; the connection relies only on the application context and the
        // SDK key.
        Tapjoy.connect(context, SDK_KEY);
    }

    @Override
    public void trackEvent(String eventName, Map<String, String> eventValues) {
    }

    @Override
    public void trackPayment(SkuDetails sku, Purchase purchase) {
        try {
            // Drops the "SkuDetails:" prefix from the toString text and passes the rest as the
            // product description.
            String details = sku.toString().replace("SkuDetails:", "");
            // The purchase's original JSON and signature are passed along; any exception is
            // swallowed so it never reaches the caller.
            Tapjoy.trackPurchase(details, purchase.getOriginalJson(), purchase.getSignature(), null);
        } catch (Exception ignore){
        }
    }

    @Override
    public void updateUninstallInfo(String refreshedToken) {
    }
}
