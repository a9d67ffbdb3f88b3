/*
 * Sends native events and data into the page in the activity's WebView by running JavaScript
 * against a window.mobileApi object, and registers the page-to-native interface under the name
 * android. Each call is posted to the WebView so the script runs on the view's own thread,
 * whatever thread the caller is on.
 */
package com.soldania.WebApp;

import android.webkit.WebView;

import com.soldania.Billing.StoreProduct;
import com.soldania.MainActivity;
import com.soldania.Socials.SocialFriendInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

public class WebAppBridge {
  private WebView webView;

  public WebAppBridge(MainActivity context) {
    webView = context.webView;
    // WebAppInterface runs this callback after init and app-rate commands; it re-reads whether the
    // app can be rated and writes that flag into the page.
    var interfaceClient = new WebAppInterface(context, () -> {
      webView.post(() -> {
       // %b prints the boolean as true or false, giving for example
       // window.mobileApi.canRateApp=true;.
       String code = String.format("window.mobileApi.canRateApp=%b;"
           ,context.rateAppManager.canRate()
       );
        webView.evaluateJavascript(code, null);
      });
    });
    webView.addJavascriptInterface(interfaceClient
        , "android");
  }

  public void goProfile() {
    webView.post(() -> {
      String code = "window.mobileApi.goProfile()";
      webView.evaluateJavascript(code, null);
    });
  }

  public void goBank() {
    webView.post(() -> {
      String code = "window.mobileApi.goBank()";
      webView.evaluateJavascript(code, null);
    });
  }

  public void goMain() {
    webView.post(() -> {
      String code = "window.mobileApi.goMain()";
      webView.evaluateJavascript(code, null);
    });
  }

  public void goClan() {
    webView.post(() -> {
      String code = "window.mobileApi.goClan()";
      webView.evaluateJavascript(code, null);
    });
  }

  public void showRateAppDialogue() {
    webView.post(() -> {
      String code = "window.mobileApi.showRateAppDialogue()";
      webView.evaluateJavascript(code, null);
    });
  }

  public void setIsLoggedInSocNetwork(String type) {
    webView.post(() -> {
      // Gson turns the string into a quoted, escaped JavaScript string literal, and a null type
      // becomes the literal null.
      String code = String.format("window.mobileApi.setLoggedInSocNetwork(%s)", new Gson().toJson(type));
      webView.evaluateJavascript(code, null);
    });
  }

  public void getFriendsList(ArrayList<SocialFriendInfo> friendsList) {
    webView.post(() -> {
      String code = String.format("window.mobileApi.getFrindsList(%s)", new Gson().toJson(friendsList));
      webView.evaluateJavascript(code, null);
    });
  }

  public void getInviteFriendsList(ArrayList<SocialFriendInfo> inviteFriendsList) {
    webView.post(() -> {
      String code = String.format("window.mobileApi.getInviteFrindsList(%s)", new Gson().toJson(inviteFriendsList));
      webView.evaluateJavascript(code, null);
    });
  }

  public void inviteSent(String id) {
    webView.post(() -> {
      String code = String.format("window.mobileApi.inviteSent(%s)", new Gson().toJson(id));
      webView.evaluateJavascript(code, null);
    });
  }

  public void userInfoReceived(SocialFriendInfo me) {
    webView.post(() -> {
      // A null user is sent as the literal null, so the page still receives the call.
      String arg = me == null
          ? "null"
          : new Gson().toJson(me);

      String code = String.format("window.mobileApi.userInfoReceived(%s)", arg);
      webView.evaluateJavascript(code, null);
    });
  }

  public void updateSkuDetails(ArrayList<StoreProduct> data) {
    webView.post(() -> {
      // This assigns instead of calling: the product list is stored as a JSON array on the page
      // object for the page to read when it needs it.
      String code = String.format("window.mobileApi.productsList = %s"
          , new Gson().toJson(data));
      webView.evaluateJavascript(code, null);
    });
  }
}
