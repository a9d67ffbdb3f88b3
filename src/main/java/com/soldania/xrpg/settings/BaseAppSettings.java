/*
 * Supplies fixed app settings: the web app address is the base URL plus a lang query, the payment
 * endpoint is AndroidPayments under the same base, and each SDK settings object is a lambda
 * returning one constant string.
 */
package com.soldania.xrpg.settings;

import com.soldania.Analytics.AdMobSettings;
import com.soldania.Analytics.AppsflyerSettings;
import com.soldania.Analytics.FirebaseSettings;
import com.soldania.Settings.AppSettings;

/**
 * The game's server is the stand-in on this machine (stubs/server); the SDK keys are placeholders.
 */
public class BaseAppSettings implements AppSettings {
    private static final String BASE_APP_URL = "http://localhost:8080";

    @Override
    public String GetAppUrl(String language) {
        // For language ru this gives the base URL followed by /?lang=ru.
        return String.format("%s/?%s", getBaseAppUrl(), getAppParameters(language));
    }

    @Override
    public String getAppParameters(String language) {
        return String.format("lang=%s", language);
    }

    @Override
    public AppsflyerSettings getAppsflyerSettings() {
        return () -> "YOUR_APPSFLYER_DEV_KEY";
    }

    @Override
    public AdMobSettings getAdMobSettings() {
        return () -> "YOUR_ADMOB_APP_ID";
    }

    @Override
    public FirebaseSettings getFirebaseSettings() {
        return () -> "YOUR_FIREBASE_PROJECT_NUMBER";
    }

    @Override
    public String getBaseAppUrl() {
        return BASE_APP_URL;
    }

    @Override
    public String getPaymentUrl() {
        // Built from getBaseAppUrl, so changing BASE_APP_URL moves both this endpoint and the web
        // app address.
        return String.format("%s/AndroidPayments", getBaseAppUrl());
    }
}
