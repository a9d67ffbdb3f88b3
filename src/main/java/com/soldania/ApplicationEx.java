/*
 * Builds the storage helper, language manager and app settings in attachBaseContext and hands the
 * language manager's wrapped context to the framework. It registers one lifecycle callback whose
 * started count decides whether the app is in the foreground.
 */
package com.soldania;

import android.app.Application;
import android.content.Context;

import com.soldania.Callbacks.MyActivityLifecycleCallbacks;
import com.soldania.Settings.AppSettings;
import com.soldania.Utils.LanguageManager;
import com.soldania.Utils.LanguageSettings;
import com.soldania.Utils.StorageHelper;
import com.vk.sdk.VKSdk;

public class ApplicationEx extends Application {
    private final MyActivityLifecycleCallbacks callback = new MyActivityLifecycleCallbacks();

    private LanguageManager languageManager;
    private StorageHelper storageHelper;
    private AppSettings appSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
        registerActivityLifecycleCallbacks(callback);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so these three objects exist before any activity
        // can call the getters below.
        storageHelper = new StorageHelper(base);
        languageManager = new LanguageManager(new LanguageSettings(storageHelper));
        appSettings = new AppSettings(languageManager);
        super.attachBaseContext(languageManager.onAttach(base));
    }

    public boolean isAppInForeground() {
        // The foreground check is true only while the callback's started count is above zero.
        return callback.getNumStarted() > 0;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public StorageHelper getStorageHelper() {
        return storageHelper;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }
}
