/*
 * Receives messages from the page's JavaScript through the "android" interface and routes them to
 * services on the activity. postMessage splits a colon-separated string into a command name and
 * arguments and then dispatches. Handlers reach rating, billing, analytics, language and the
 * social integrations through the activity. The rating commands and init run the
 * configurationChanged callback so the page gets a fresh canRateApp value.
 */
package com.soldania.fairyrpg.WebApp;

import android.webkit.JavascriptInterface;

import com.soldania.UserContext;
import com.soldania.fairyrpg.Analytics.AnalyticService;
import com.soldania.fairyrpg.Analytics.IAnalyticService;
import com.soldania.fairyrpg.Firebase.Notifications.NotificationTokenSync;
import com.soldania.fairyrpg.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

public class WebAppInterface {
    private MainActivity context;
    private Runnable configurationChanged;
    private final IAnalyticService analyticService;

    public WebAppInterface(MainActivity context, Runnable configurationChanged) {
        this.context = context;
        this.configurationChanged = configurationChanged;
        this.analyticService = AnalyticService.getInstance(context.getApplication());
    }

    /**
     * The WebView calls JavascriptInterface methods on a background thread, not the UI thread.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        // "payment:42:gold" becomes the method "payment" with args ["42", "gold"]; "init" alone
        // gives empty args. split drops trailing empty parts.
        String[] allArgs = message.split(":");
        String method = allArgs[0];
        String[] args;
        if (allArgs.length > 1) {
            args = Arrays.copyOfRange(allArgs, 1, allArgs.length);
        } else {
            args = new String[]{};
        }

        // Names are matched case-sensitively, and unknown commands are ignored.
        switch (method) {
            case "init":
                init(args);
                break;
            case "suggestapprate":
                suggestapprate(args);
                break;
            case "apprate":
                apprate(args);
                break;
            case "setVisibilityNavBar":
                setVisibilityNavBar(args);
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
        }
    }

    private void changeLanguage(String[] args) {
        try {
            String language = args[0];
            context.application.getLanguageManager().setLanguage(context, language);
            // The activity is restarted so the new language takes effect. Any error, including a
            // missing argument, is swallowed.
            context.restartActivity();
        }
        catch(Exception e){

        }
    }

    private void sendInvite(String[] args) {
        try {
            String friendId = args[0];
            context.socialNetworkManager.getCurrent().invite(friendId);
        }
        catch(Exception ex){

        }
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
        try {
            String socNetwork = args[0];
            // get falls back to the placeholder integration for an unknown network name.
            context.socialNetworkManager.get(socNetwork).login();
        } catch (Exception ex) {

        }
    }

    private void trackEvent(String[] args) {
        // There is no guard here, so a message with no event name throws out of postMessage.
        String eventName = args[0];
        // The remaining parts are joined again, so data that contains colons survives:
        // "trackEvent:level:3:ok" gives the name "level" and the data "3:ok".
        String data = args.length > 1 ? String.join(":", Arrays.copyOfRange(args, 1, args.length)) : null;
        analyticService.trackEvent(eventName, data);
    }

    private void apprate(String[] args) {
        context.rateAppManager.rate();
        // Runs after the rate flag is stored, so the page receives canRateApp=false.
        configurationChanged.run();
    }

    private void suggestapprate(String[] args) {
        context.rateAppManager.suggestAppRate();
        configurationChanged.run();
    }

    private void buy(String[] args) {
        String userId = args[0];
        // Expects the user id and then the product id; if either is missing, an exception is
        // thrown.
        String productId = args[1];
        context.billingService.buy(userId, productId);
    }

    /**
     * The user id is stored before analytics init and token sync. Then canRateApp is pushed, the
     * user's profile is requested and billing is started.
     */
    private void init(String[] args) {
        String userId = args[0];
        UserContext.getInstance().setUserId(userId);
        analyticService.init();
        String token = FirebaseInstanceId.getInstance().getToken();
        NotificationTokenSync.getInstance().syncToken(token);
        configurationChanged.run();
        context.socialNetworkManager.getCurrent().updateUserInfo();
        context.billingService.init();
    }

    private void setVisibilityNavBar(String[] args) {
        try {
            String visibleString = args[0];
            // parseBoolean gives true only for "true" in any letter case; any other text hides the
            // panel.
            boolean visible = Boolean.parseBoolean(visibleString);
            this.context.setVisibilityPanel(visible);
        } catch (Exception ex) {

        }
    }
}
