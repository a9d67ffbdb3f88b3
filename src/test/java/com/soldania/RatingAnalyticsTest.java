/*
 * Checks the rating prompt, AppsFlyer event logging, the user attribute upload, the start of
 * tracking and the foreground state, mostly through the main activity's page commands. Effects on
 * the page are read from the scripts the recording WebView kept. AppsFlyer effects come from
 * AppsFlyerRecorder's call list, and server effects from the requests the harness records.
 */
package com.soldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerProperties;
import com.facebook.FacebookSdk;
import com.soldania.Utils.StorageHelper;
import com.soldania.xrpg.http.RestApiImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Jobs 5, 7 and 14 and the analytics part of 4: rating, events, tracking, foreground. */
public class RatingAnalyticsTest extends AppHarness {
  /**
   * 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms, computed in long to match the stored timestamps.
   */
  private static final long FIVE_DAYS = 5L * 24 * 60 * 60 * 1000;

  @Test
  public void suggestingARatingStopsTheSuggestionAndTellsThePage() throws Exception {
    MainActivity main = startMain().get();
    post(main, "init:401");
    settle();
    post(main, "suggestapprate");
    settle();
    // The page first hears that it may rate and then, after the suggestion, that it may not; both
    // the order and the count of the two scripts are asserted.
    assertEquals(List.of("window.mobileApi.canRateApp=true;", "window.mobileApi.canRateApp=false;"),
        page(main).scripts.stream().filter(s -> s.contains("canRateApp")).toList());
    // The suggestion time is stored, and allowing the last minute covers the test's own run time.
    assertTrue(new StorageHelper(main).getSetting("lastSuggestToRate", -1L) > System.currentTimeMillis() - 60000);
  }

  @Test
  public void ratingOpensTheMarketPageAndMarksTheAppRated() throws Exception {
    MainActivity main = startMain().get();
    post(main, "apprate");
    Intent market = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    // The market scheme with the package id opens the store page for com.soldania.fairyrpg.
    assertEquals(Uri.parse("market://details?id=com.soldania.fairyrpg"), market.getData());
    settle();
    assertTrue(pageGot(main, "window.mobileApi.canRateApp=false;"));
    // After rating, the manager refuses any further prompt.
    assertFalse(main.rateAppManager.canRate());
  }

  @Test
  public void aSuggestionWaitsFiveDays() {
    MainActivity main = startMain().get();
    StorageHelper storage = new StorageHelper(main);
    // One minute short of five days since the last suggestion still blocks, and one minute past
    // allows, so the boundary lies between the two.
    storage.storeSetting("lastSuggestToRate", System.currentTimeMillis() - FIVE_DAYS + 60000);
    assertFalse(main.rateAppManager.canRate());
    storage.storeSetting("lastSuggestToRate", System.currentTimeMillis() - FIVE_DAYS - 60000);
    assertTrue(main.rateAppManager.canRate());
  }

  @Test
  public void trackEventReachesAppsFlyerWithItsValues() throws Exception {
    MainActivity main = startMain().get();
    post(main, "trackEvent:level_up:level=3;mode=pvp");
    // A pair with no value (level without =) drops the whole event, and an event with no values
    // logs an empty map; the filter keeps only logEvent calls, so only level_up and tutorial_done
    // appear.
    post(main, "trackEvent:broken:level");
    post(main, "trackEvent:tutorial_done");
    assertEquals(List.of("logEvent level_up {level=3, mode=pvp}", "logEvent tutorial_done {}"),
        AppsFlyerRecorder.calls.stream().filter(c -> c.startsWith("logEvent")).toList());
  }

  @Test
  public void userAttributesReachTheServerAsUtf8() throws Exception {
    // A Cyrillic value checks the body encoding: the recorded request must hold the characters
    // unchanged.
    new RestApiImpl(app().getAppSettings()).saveUserAttributes("7", new HashMap<>(Map.of("campaign", "Зима")));
    await("the attributes", () -> serverGot("POST /User/SaveUserAttributes"));
    assertTrue(serverRequests.toString(), serverRequests.toString().contains("\"campaign\":\"Зима\""));
  }

  @Test
  public void initSetsTheAppsFlyerCustomerUserId() throws Exception {
    post(startMain().get(), "init:402");
    assertEquals("402", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
    // A plain init sets the customer user id but must not start AppsFlyer.
    assertFalse(AppsFlyerRecorder.calls.contains("start"));
  }

  @Test
  public void startTrackingStartsAppsFlyerAndFacebookLogging() throws Exception {
    MainActivity main = startMain().get();
    // Facebook auto logging starts off, and startTracking must switch it on along with the single
    // AppsFlyer start call.
    assertFalse(FacebookSdk.getAutoLogAppEventsEnabled());
    post(main, "startTracking");
    assertEquals(List.of("start"), AppsFlyerRecorder.calls);
    assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());
  }

  @Test
  public void initWithTrueStartsAppsFlyerAndFacebookLogging() throws Exception {
    MainActivity main = startMain().get();
    assertFalse(FacebookSdk.getAutoLogAppEventsEnabled());
    // A third init field of true starts tracking at once, with the same outcome as startTracking.
    post(main, "init:403:true");
    assertEquals(List.of("start"), AppsFlyerRecorder.calls);
    assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());
  }

  @Test
  public void theAppIsInTheForegroundWhileAnActivityIsStarted() {
    ActivityController<MainActivity> controller = startMain();
    assertTrue(app().isAppInForeground());
    // Pausing and stopping the only started activity takes the app out of the foreground.
    controller.pause().stop();
    assertFalse(app().isAppInForeground());
  }
}
