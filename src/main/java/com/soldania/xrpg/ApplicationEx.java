/*
 * Builds the app-wide services once and hands them out through the BaseApplication getters. The
 * constructor creates the activity counter, user context, settings and REST client. Android then
 * calls attachBaseContext before onCreate; it builds storage and the language manager and swaps in
 * the context the language manager returns. onCreate then adds analytics and notification token
 * sync. The language manager and token sync share the same REST client and user context, so both
 * use the same server settings and user id.
 */
package com.soldania.xrpg;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.soldania.Analytics.AnalyticService;
import com.soldania.Analytics.IAnalyticService;
import com.soldania.Application.BaseApplication;
import com.soldania.Callbacks.MyActivityLifecycleCallbacks;
import com.soldania.Http.RestApi;
import com.soldania.Settings.AppSettings;
import com.soldania.Utils.LanguageManager;
import com.soldania.Utils.LanguageSettings;
import com.soldania.Utils.StorageHelper;
import com.soldania.Utils.UserContext;
import com.soldania.notifications.NotificationTokenSync;
import com.soldania.xrpg.http.RestApiImpl;
import com.soldania.xrpg.settings.BaseAppSettings;

public class ApplicationEx extends MultiDexApplication implements BaseApplication {
    private AnalyticService analyticService;
    private final MyActivityLifecycleCallbacks callback;
    private NotificationTokenSync notificationTokenSync;
    private LanguageManager languageManager;
    private UserContextImpl userContext;
    private StorageHelper storageHelper;
    private AppSettings appSettings;
    private RestApiImpl restApi;

    public ApplicationEx() {
        this.callback = new MyActivityLifecycleCallbacks();
        this.userContext = new UserContextImpl();
        this.appSettings = new BaseAppSettings();
        // Needs appSettings assigned first, because the client reads the base URL from it on every
        // request.
        this.restApi = new RestApiImpl(appSettings);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        analyticService = new AnalyticService(this);
        // Created only in onCreate, so getNotificationTokenSync and getAnalyticService return null
        // if called earlier, for example during attachBaseContext.
        notificationTokenSync = new NotificationTokenSync(restApi, userContext);
        registerActivityLifecycleCallbacks(callback);
    }

    @Override
    protected void attachBaseContext(Context base) {
        storageHelper = new StorageHelper(base);
        LanguageSettings languageSettings = new LanguageSettings(storageHelper);
        languageManager = new LanguageManager(languageSettings, restApi, userContext);
        // The context returned by the language manager, not the one Android passed in, goes to
        // super, so the application is attached to that context.
        base = languageManager.onAttach(base);
        super.attachBaseContext(base);
    }

    public boolean isAppInForeground() {
        // Counts activities started and not yet stopped, as tracked by the callback registered in
        // onCreate; a count of zero means the app is in the background.
        return callback.getNumStarted() > 0;
    }

    @Override
    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    @Override
    public NotificationTokenSync getNotificationTokenSync() {
        return notificationTokenSync;
    }

    public StorageHelper getStorageHelper() {
        return storageHelper;
    }

    @Override
    public AppSettings getAppSettings() {
        return appSettings;
    }

    @Override
    public UserContext getUserContext() {
        return userContext;
    }

    @Override
    public IAnalyticService getAnalyticService() {
        return analyticService;
    }

    @Override
    public RestApi getRestApi() {
        return restApi;
    }
}
