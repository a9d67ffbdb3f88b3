/*
 * Starts the Google Mobile Ads SDK for the given activity, using the fixed application ID below.
 */
package com.soldania.fairyrpg.Ads;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

public class AdMobIntegration {
    private static String APP_ID = "YOUR_ADMOB_APP_ID";

    public static void init(Activity activity){
        MobileAds.initialize(activity, APP_ID);
    }
}
