/*
 * Receives commands from the page through one JavaScript-callable method and routes each to the
 * activity's billing, social network, rating, language, tracking and analytics services. A message
 * is a colon-separated string whose first part names the command and whose other parts are its
 * arguments. An exception from any handler, including one from a missing argument, is recorded to
 * Crashlytics instead of reaching the page, and an unrecognised command does nothing. The
 * configurationChanged callback lets the bridge refresh page-side flags after init and the rating
 * commands.
 */
package com.soldania.WebApp;

import android.webkit.JavascriptInterface;

import com.soldania.Analytics.IAnalyticService;
import com.soldania.MainActivity;
import com.soldania.Utils.UserContext;
import com.soldania.notifications.NotificationTokenSync;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

public class WebAppInterface {
  private MainActivity context;
  /**
   * Supplied by WebAppBridge; running it pushes the current can-rate flag back into the page.
   */
  private Runnable configurationChanged;
  private IAnalyticService analyticService;
  private final UserContext userContext;
  private final NotificationTokenSync notificationTokenSync;

  public WebAppInterface(MainActivity context, Runnable configurationChanged) {
    this.context = context;
    this.configurationChanged = configurationChanged;
    analyticService = context.application.getAnalyticService();
    userContext = context.application.getUserContext();
    notificationTokenSync = context.application.getNotificationTokenSync();
  }

  @JavascriptInterface
  public void postMessage(String event) {
    String command;
    String[] args;
    // The split is on every colon, so only trackEvent's data, its last argument, can contain ':'.
    // For example, "trackEvent:level_up:5" gives the command trackEvent and the args [level_up, 5].
    String[] splits = event.split(":");
    command = splits[0];
    args = splits.length > 1
        ? Arrays.copyOfRange(splits,1,splits.length)
        : new String[0];

    try {
      // A switch on a String compares with equals, so command names are case-sensitive and any
      // other name falls through without effect.
      switch(command) {
        case "init":
          init(args);
          break;
        case "suggestapprate":
          suggestapprate(args);
          break;
        case "apprate":
          apprate(args);
          break;
        case "payment":
          buy(args);
          break;
        case "trackEvent":
          trackEvent(args);
          break;
        case "tryLoginSocNetwork":
          tryLoginSocNetwork(args);
          break;
        case "logoutFromSocNetwork":
          logoutFromSocNetwork(args);
          break;
        case "prepareFiendsList":
          prepareFiendsList(args);
          break;
        case "prepareInviteFiendsList":
          prepareInviteFiendsList(args);
          break;
        case "sendInvite":
          sendInvite(args);
          break;
        case "changeLanguage":
          changeLanguage(args);
          break;
        case "hardReload":
          hardReload(args);
          break;
        case "startTracking":
          startTracking();
          break;
        case "showSettings":
          showSettings(args);
          break;
        }
      } catch(Exception ex) {
      // For example, a bare "payment" message has no arguments, so its handler throws
      // ArrayIndexOutOfBoundsException and the exception is recorded here.
      FirebaseCrashlytics.getInstance().recordException(ex);
    }
  }

  private void startTracking() {
    context.startTracking();
  }

  private void hardReload(String[] args) {
    context.restartActivity();
  }

  private void showSettings(String[] args) {
    context.goSettings();
  }

  private void changeLanguage(String[] args) {
    var langCode = args[0];
    this.context.application.getLanguageManager().setLanguage(this.context,langCode);
    // The activity is restarted after the language manager is updated, so it is rebuilt once the
    // new language has been set.
    this.context.restartActivity();
  }

  private void sendInvite(String[] args) {
    var userId = args[0];
    context.socialNetworkManager.getCurrent().invite(userId);
  }

  private void prepareInviteFiendsList(String[] args) {
    context.socialNetworkManager.getCurrent().getNotInAppFriendList();
  }

  private void prepareFiendsList(String[] args) {
    context.socialNetworkManager.getCurrent().getInAppFriendList();
  }

  private void logoutFromSocNetwork(String[] args) {
    context.socialNetworkManager.getCurrent().logout();
  }

  private void tryLoginSocNetwork(String[] args) {
    String userType = args[0];
    // Login goes to the network named by the argument, while the other social commands act on
    // whatever network getCurrent returns.
    context.socialNetworkManager.get(userType).login();
  }

  private void trackEvent(String[] args) {
    String eventName = args[0];
    // The event data is optional, and the colons that split it are put back.
    String eventData = args.length > 1
        ? String.join(":", Arrays.copyOfRange(args, 1, args.length))
        : null;
      this.analyticService.trackEvent(eventName, eventData);
  }

  private void apprate(String[] args) {
    context.rateAppManager.rate();
    configurationChanged.run();
  }

  private void suggestapprate(String[] args) {
    context.rateAppManager.suggestAppRate();
    configurationChanged.run();
  }

  private void buy(String[] args) {
    var productType = args[0];
    // A payment message has the form payment:type:id; for example payment:pack:gems_100 passes
    // only gems_100 to billing.
    var productId = args[1];
    context.billingService.buy(productId);
  }

  private void init(String[] args) {
    String userId = args[0];
    // The user id is stored before the token request because syncToken returns early without a
    // user id.
    userContext.setUserId(userId);
    analyticService.init();
    FirebaseMessaging.getInstance().getToken()
        .addOnSuccessListener(context, notificationTokenSync::syncToken);
    configurationChanged.run();
    context.socialNetworkManager.getCurrent().updateUserInfo();
    context.billingService.init();
    // An optional second argument of true, as in init:42:true, starts tracking; parseBoolean
    // ignores case, and any other value or none leaves tracking off.
    if (args.length > 1 && Boolean.parseBoolean(args[1]))
      context.startTracking();
  }
}
