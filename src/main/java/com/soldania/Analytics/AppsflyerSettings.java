/*
 * Supplies the AppsFlyer dev key that AppsFlyerAdapter initialises the SDK with.
 */
package com.soldania.Analytics;

public interface AppsflyerSettings {

    String getAfDevKey();
}
