/*
 * Links Java and the JavaScript in the activity's WebView in both directions. The constructor
 * registers a WebAppInterface under the name "android" so page scripts can call into Java. It also
 * hands that interface a callback that pushes canRateApp to the page. Every other method posts a
 * Runnable to the WebView, so the script runs on the WebView's thread, and then calls a function
 * or sets a property on window.mobileApi, serializing data with Gson.
 */
package com.soldania.fairyrpg.WebApp;

import android.webkit.WebView;

import com.soldania.Billing.StoreProduct;
import com.soldania.Socials.SocialFriendInfo;
import com.soldania.fairyrpg.MainActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

public class WebAppBridge {
    private WebView webView;

    public WebAppBridge(final MainActivity context){
        // The activity's webView must already exist when the bridge is constructed, because all
        // later calls use this reference.
        this.webView = context.webView;

        // This Runnable is WebAppInterface's configurationChanged callback. It reads canRate each
        // time it runs, so the page always sees the latest suggest or rate state.
        WebAppInterface appInterface = new WebAppInterface(context, new Runnable() {
            @Override
            public void run() {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String javascript = String.format("window.mobileApi.canRateApp=%b;", context.rateAppManager.canRate());
                        webView.evaluateJavascript(javascript, null);
                    }
                });
            }
        });
        // The page reaches WebAppInterface through the global "android", for example
        // android.postMessage("init:...").
        webView.addJavascriptInterface(appInterface, "android");
    }

    public void goProfile(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("window.mobileApi.goProfile()", null);
            }
        });
    }

    public void goBank(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("window.mobileApi.goBank()", null);
            }
        });
    }

    public void goMain(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("window.mobileApi.goMain()", null);
            }
        });
    }

    public void goClan(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("window.mobileApi.goClan()", null);
            }
        });
    }

    public void showRateAppDialogue(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("window.mobileApi.showRateAppDialogue()", null);
            }
        });
    }

    public void setIsLoggedInSocNetwork(final String socialNetwork){
        webView.post(new Runnable() {
            @Override
            public void run() {
                // toJson quotes and escapes the name so it becomes a JavaScript string literal; Vk
                // becomes "Vk".
                String javascript = String.format("window.mobileApi.setLoggedInSocNetwork(%s)", new Gson().toJson(socialNetwork));
                webView.evaluateJavascript(javascript, null);
            }
        });
    }

    public void getFriendsList(final ArrayList<SocialFriendInfo> friends) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String friendsJson = gson.toJson(friends);
                // The JSON array is placed directly as the call's argument; an empty list becomes
                // [].
                String javascript = String.format("window.mobileApi.getFrindsList(%s)", friendsJson);
                webView.evaluateJavascript(javascript, null);
            }
        });
    }

    public void getInviteFriendsList(final ArrayList<SocialFriendInfo> friends){
        webView.post(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String friendsJson = gson.toJson(friends);
                String javascript = String.format("window.mobileApi.getInviteFrindsList(%s)", friendsJson);
                webView.evaluateJavascript(javascript, null);
            }
        });
    }

    public void inviteSent(final String id){
        webView.post(new Runnable() {
            @Override
            public void run() {
                final long friendId;
                try {
                    // An id that is not a number drops the notification without calling the page.
                    // Otherwise %d writes a bare number, so "12345" gives inviteSent(12345).
                    friendId = Long.parseLong(id);
                } catch (NumberFormatException e) {
                    return;
                }
                final String script = String.format("window.mobileApi.inviteSent(%d)", friendId);
                webView.evaluateJavascript(script, null);
            }
        });
    }

    public void userInfoReceived(final SocialFriendInfo userInfo){
        webView.post(new Runnable() {
            @Override
            public void run() {
                String userJson;
                if(userInfo == null){
                    // The literal text null makes the page receive JavaScript null when no user is
                    // logged in.
                    userJson = "null";
                }
                else{
                    Gson gson = new Gson();
                    userJson = gson.toJson(userInfo);
                }

                final String script = String.format("window.mobileApi.userInfoReceived(%s)", userJson);
                webView.evaluateJavascript(script, null);
            }
        });

    }

    public void updateSkuDetails(final ArrayList<StoreProduct> productsList) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String productListJson = gson.toJson(productsList);
                // This is an assignment, not a call, so the page reads productsList whenever it
                // needs it.
                final String script = String.format("window.mobileApi.productsList = %s", productListJson);
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
