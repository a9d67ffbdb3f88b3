/*
 * Declares access to the AdMob application id as a string setting.
 */
package com.soldania.Analytics;

public interface AdMobSettings {

    String getAppId();
}
