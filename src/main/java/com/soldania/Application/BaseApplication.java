/*
 * Exposes the application-wide services (REST client, settings, notification token sync, language,
 * analytics, user context) that the billing classes reach through the activity's application
 * field.
 */
package com.soldania.Application;

import com.soldania.Analytics.IAnalyticService;
import com.soldania.Http.RestApi;
import com.soldania.Settings.AppSettings;
import com.soldania.Utils.LanguageManager;
import com.soldania.Utils.UserContext;
import com.soldania.notifications.NotificationTokenSync;

public interface BaseApplication {
	RestApi getRestApi();
	AppSettings getAppSettings();
	NotificationTokenSync getNotificationTokenSync();
	LanguageManager getLanguageManager();
	IAnalyticService getAnalyticService();
	UserContext getUserContext();
}
