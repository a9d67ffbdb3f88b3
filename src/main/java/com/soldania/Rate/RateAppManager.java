/*
 * Decides whether the app may ask the user for a store rating, keeping its state in persistent
 * settings. canRate reads the "rate" flag and the "lastSuggestToRate" timestamp. suggestAppRate
 * stores the current time, which holds off the next prompt for a period. rate opens the store page
 * and sets the flag, after which canRate always returns false.
 */
package com.soldania.Rate;

import android.content.Intent;
import android.net.Uri;

import com.soldania.Utils.StorageHelper;
import com.soldania.MainActivity;

import java.util.Date;

public class RateAppManager {
    /**
     * Minimum gap in milliseconds between prompts; 432000000 ms is 5 days.
     */
    private long periodOfRateApp = 432000000;
    private StorageHelper storageHelper;
    private MainActivity context;

    public RateAppManager(MainActivity context){
        storageHelper = context.storageHelper;
        this.context = context;
    }

    public boolean canRate(){
        boolean result;
        boolean rated = storageHelper.getSetting("rate", false);
        if(!rated)
        {
            long lastSuggestToRate = storageHelper.getSetting("lastSuggestToRate", -1l);
            // -1 is the default when no prompt was ever recorded, so a user who was never asked
            // may be asked at once.
            if(lastSuggestToRate == -1l)
            {
                return true;
            }

            Date now = new Date();
            Date lastSuggestToRateDate = new Date(lastSuggestToRate);
            // A prompt stored 4 days ago gives a gap of 345600000 ms, which is not above the
            // period, so the result is false until more than 5 days have passed.
            result = now.getTime() - lastSuggestToRateDate.getTime() > periodOfRateApp;
        }
        else{
            result = false;
        }

        return result;
    }

    private void showMarketReview() {
        try {
            String appPackage = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackage));
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the store activity ends here as a hint to the user.
            context.showHint("Произошла ошибка.");
        }
    }

    public void rate(){
        showMarketReview();
        // The flag is stored even when the store page failed to open, because showMarketReview
        // catches its own errors.
        setRateSetting();
    }

    public void suggestAppRate(){
        long lastSuggestToRate = new Date().getTime();
        storageHelper.storeSetting("lastSuggestToRate", lastSuggestToRate);
    }

    private void setRateSetting(){
        storageHelper.storeSetting("rate", true);
    }
}
