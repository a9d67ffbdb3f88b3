/*
 * Per-app configuration: the language-dependent app URL and query parameters, base and payment
 * URLs, and the Appsflyer, AdMob and Firebase settings objects.
 */
package com.soldania.Settings;

import com.soldania.Analytics.AdMobSettings;
import com.soldania.Analytics.AppsflyerSettings;
import com.soldania.Analytics.FirebaseSettings;

public interface AppSettings {
    String GetAppUrl(String language);
    String getAppParameters(String language);
    AppsflyerSettings getAppsflyerSettings();
    AdMobSettings getAdMobSettings();
    FirebaseSettings getFirebaseSettings();
    String getBaseAppUrl();
    String getPaymentUrl();
}
