/*
 * Exercises MainActivity's start, its connection dialog, back handling, outside links, language
 * changes and restarts, plus SettingsActivity's switch and language spinner, and LanguageManager
 * and LanguageSettings directly. Page loads and history are read from the recording WebView,
 * started activities from Robolectric's activity shadow, and server calls from the harness's
 * recorded requests. The saved language decides what later screens load, so several tests save it
 * first and only then read the load or the restart.
 */
package com.soldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.Switch;

import com.soldania.Utils.LanguageManager;
import com.soldania.Utils.LanguageSettings;
import com.soldania.Utils.NotificationsSettings;
import com.soldania.Utils.StorageHelper;
import com.soldania.sharedlib.R;
import com.soldania.xrpg.http.RestApiImpl;
import com.soldania.xrpg.settings.BaseAppSettings;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1, 2, 3, 12, 13, 15 and 16: the start, the connection check, back, links, language, restart, settings. */
public class ScreensTest extends AppHarness {

  @Test
  @Config(qualifiers = "de")
  public void startLoadsTheGameInTheDeviceLanguageAndShowsItAtTheFirstFullLoad() {
    // The de qualifier makes the device language German, so the single load carries lang=de.
    MainActivity main = startMain().get();
    assertEquals(List.of("http://localhost:8080/?lang=de"), page(main).loadedUrls);
    View splash = main.findViewById(R.id.splashIcon);
    assertEquals(View.VISIBLE, splash.getVisibility());
    // Until the page reports full progress, the splash stays and the WebView is invisible but not
    // gone.
    assertEquals(View.INVISIBLE, main.webView.getVisibility());

    // Progress 100 from the chrome client counts as the first full load: the splash is removed
    // entirely and the WebView shown.
    page(main).getWebChromeClient().onProgressChanged(main.webView, 100);
    assertEquals(View.GONE, splash.getVisibility());
    assertEquals(View.VISIBLE, main.webView.getVisibility());
  }

  @Test
  public void noConnectionShowsTheDialogWhoseReloadLoadsAgainAndExitCloses() throws Exception {
    ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the activity see no connection at start.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    MainActivity main = startMain().get();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Connection error", shadowOf(dialog).getTitle());

    // Reload loads the page again, two loads in all; the network is still absent, so a new dialog
    // is created rather than the old one shown again.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    settle();
    assertEquals(2, page(main).loadedUrls.size());
    AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
    assertNotSame(dialog, again);

    // Exit on the second dialog finishes the activity.
    again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    settle();
    assertTrue(main.isFinishing());
  }

  @Test
  public void connectedStartShowsNoDialog() {
    startMain();
    // getLatestAlertDialog stays null when no dialog was created at all.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void backWalksTheHistoryThenLeaves() {
    MainActivity main = startMain().get();
    // With history, back steps back once in the WebView and the activity stays; without history,
    // back finishes it.
    page(main).setCanGoBack(true);
    main.onBackPressed();
    assertEquals(1, page(main).getGoBackInvocations());
    assertFalse(main.isFinishing());

    page(main).setCanGoBack(false);
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  @Test
  public void privacyAgreementAndVkLinksOpenOutsideTheWebView() {
    MainActivity main = startMain().get();
    WebViewClient client = page(main).getWebViewClient();

    // vk.com goes through the string overload and the two soldania.com pages through the
    // WebResourceRequest overload; each returns true and starts an activity viewing that URL.
    assertTrue(client.shouldOverrideUrlLoading(main.webView, "https://vk.com/soldania"));
    assertEquals(Uri.parse("https://vk.com/soldania"), shadowOf(main).getNextStartedActivity().getData());
    assertTrue(client.shouldOverrideUrlLoading(main.webView, request("https://soldania.com/soldania_privacy.html")));
    Intent opened = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(Uri.parse("https://soldania.com/soldania_privacy.html"), opened.getData());
    assertTrue(client.shouldOverrideUrlLoading(main.webView, request("https://soldania.com/xrpg-agreement.html")));
    assertEquals(Uri.parse("https://soldania.com/xrpg-agreement.html"), shadowOf(main).getNextStartedActivity().getData());

    // The game's own host stays inside the WebView, through either overload.
    assertFalse(client.shouldOverrideUrlLoading(main.webView, "http://localhost:8080/?lang=en"));
    assertFalse(client.shouldOverrideUrlLoading(main.webView, request("http://localhost:8080/Clan")));
  }

  @Test
  public void changeLanguageSavesItAndRestartsIntoTheGameInThatLanguage() throws Exception {
    MainActivity main = startMain().get();
    // The command gives the language in upper case, it is stored in lower case, and the activity
    // finishes so it can restart.
    post(main, "changeLanguage:RU");
    assertEquals("ru", app().getLanguageManager().getLanguage());
    assertTrue(main.isFinishing());

    // The restarted activity loads the game in the newly saved language.
    MainActivity again = restarted(main);
    assertEquals(List.of("http://localhost:8080/?lang=ru"), page(again).loadedUrls);
  }

  @Test
  public void hardReloadRestartsAsAFreshTask() throws Exception {
    MainActivity main = startMain().get();
    post(main, "hardReload");
    Intent restart = shadowOf(main).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    // The flags are compared for equality, so exactly these two must be set, clearing the old task
    // and starting a new one.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    assertTrue(main.isFinishing());
  }

  @Test
  public void showSettingsOpensTheSettingsScreen() throws Exception {
    MainActivity main = startMain().get();
    post(main, "showSettings");
    assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void settingsSwitchFlipsTheStoredChoiceThatStartsOn() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    Switch receive = settings.findViewById(R.id.receiveNotificationsId);
    // The switch starts checked when nothing is stored, and each click writes the new state to
    // storage.
    assertTrue(receive.isChecked());

    receive.performClick();
    assertFalse(receive.isChecked());
    assertFalse(new NotificationsSettings(new StorageHelper(settings)).receiveNotification());
    receive.performClick();
    assertTrue(new NotificationsSettings(new StorageHelper(settings)).receiveNotification());
  }

  @Test
  public void settingsSpinnerSavesANewLanguageTellsTheServerThenRestarts() throws Exception {
    app().getUserContext().setUserId("7");
    // pl is position 2 in the spinner list, so the spinner opens there; this initial selection
    // must neither restart the activity nor call the server.
    app().getLanguageManager().setLanguage(app(), "pl");
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    Spinner languages = settings.findViewById(R.id.selectLanguageId);
    assertEquals(2, languages.getSelectedItemPosition());
    settle();
    assertNull(shadowOf(settings).getNextStartedActivity());
    assertFalse(serverGot("GET /User/ChangeLanguage"));

    languages.setSelection(3);
    // The listener is called directly so that the choice of position 3, de, is handled at once.
    shadowOf(languages).getItemSelectedListener().onItemSelected(languages, null, 3, 3);
    assertEquals("de", app().getLanguageManager().getLanguage());
    // The restart comes asynchronously and is awaited; by then the ChangeLanguage request with
    // user 7 and de must have been made.
    await("the restart", () -> shadowOf(settings).peekNextStartedActivity() != null);
    assertTrue(serverGot("GET /User/ChangeLanguage?userId=7&lang=de"));
    assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aLanguageChangeTheServerCannotTakeStillCompletes() throws Exception {
    // Points the REST client at localhost:9, where the language request is expected to fail; the
    // completion must still run and the language must still be saved.
    BaseAppSettings unreachable = new BaseAppSettings() {
      @Override
      public String getBaseAppUrl() {
        return "http://localhost:9";
      }
    };
    LanguageManager languages = new LanguageManager(new LanguageSettings(new StorageHelper(app())),
        new RestApiImpl(unreachable), app().getUserContext());
    AtomicBoolean completed = new AtomicBoolean();
    languages.saveAndUpdateLanguage(app(), "fr", () -> completed.set(true));
    await("the completion", completed::get);
    assertEquals("fr", languages.getLanguage());
  }

  @Test
  public void settingsBackOpensTheMainScreen() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    settings.onBackPressed();
    assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void languageNumbersFollowTheSpinnerList() {
    // A language's index in this list is its number in both directions, and the resource array has
    // the same length, so the spinner positions map onto these codes.
    List<String> order = List.of("en", "ru", "pl", "de", "fr", "ch", "gr");
    for (int i = 0; i < order.size(); i++) {
      assertEquals(i, LanguageManager.langToNumber(order.get(i)));
      assertEquals(order.get(i), LanguageManager.numberToLang(i));
    }
    assertEquals(order.size(), app().getResources().getStringArray(R.array.langList).length);
  }

  @Test
  public void defaultLanguageComesFromTheDeviceUntilOneIsSaved() {
    StorageHelper storage = new StorageHelper(app());
    // Device language to expected default: pl stays pl, kk and uk give ru, and es falls back to
    // en.
    Map<String, String> expected = Map.of("pl", "pl", "kk", "ru", "uk", "ru", "es", "en");
    Locale device = Locale.getDefault();
    for (Map.Entry<String, String> language : expected.entrySet()) {
      // A fresh LanguageSettings for each device locale, with no language saved in storage yet.
      Locale.setDefault(new Locale(language.getKey()));
      assertEquals(language.getKey(), language.getValue(), new LanguageSettings(storage).getLanguage());
    }
    // The device locale is restored, then a saved FR is read back as fr.
    Locale.setDefault(device);
    new LanguageSettings(storage).setLanguage("FR");
    assertEquals("fr", new LanguageSettings(storage).getLanguage());
  }

  @Test
  public void attachedContextFollowsTheSavedLanguage() {
    app().getLanguageManager().setLanguage(app(), "ru");
    // onAttach returns a context whose configuration lists the saved language first.
    Context attached = app().getLanguageManager().onAttach(app());
    assertEquals("ru", attached.getResources().getConfiguration().getLocales().get(0).getLanguage());
  }

  /**
   * A main-frame GET request with fixed answers, so the WebResourceRequest overload can be driven
   * with just a URL.
   */
  private static WebResourceRequest request(String url) {
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }
}
