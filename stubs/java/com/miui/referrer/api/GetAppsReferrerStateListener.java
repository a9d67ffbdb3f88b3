// Stand-in for the one interface of Xiaomi's GetApps referrer library that AppsFlyer's classes
// link to; that library is not served, and AppsFlyer checks for its client before using it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
