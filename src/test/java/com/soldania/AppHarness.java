package com.soldania;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.StandInStore;
import com.facebook.FacebookSdk;
import com.facebook.UserSettingsManager;
import com.soldania.xrpg.ApplicationEx;
import com.vk.api.sdk.VK;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the app as the manifest builds it, with the stand-in server (stubs/server) started
 * once for all tests, and waits that let the main thread run while replies arrive.
 */
@RunWith(ProvidersRunner.class)
public abstract class AppHarness {
  static final List<String> serverRequests = Collections.synchronizedList(new ArrayList<>());
  private static boolean serverStarted;

  @Before
  public void resetStandIns() throws Exception {
    startServer();
    serverRequests.clear();
    StandInStore.reset();
    VK.logout();
    AppsFlyerRecorder.calls.clear();
    // Facebook keeps its context and settings in statics that outlive Robolectric's per-test app:
    // point them at this test's app and let them be read anew from its manifest, as at a cold start.
    ReflectionHelpers.setStaticField(FacebookSdk.class, "applicationContext", RuntimeEnvironment.getApplication());
    ReflectionHelpers.setField(ReflectionHelpers.getStaticField(UserSettingsManager.class, "autoLogAppEventsEnabledLocally"), "value", null);
    ReflectionHelpers.<AtomicBoolean>getStaticField(UserSettingsManager.class, "isInitialized").set(false);
  }

  private static synchronized void startServer() throws Exception {
    if (serverStarted) return;
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    Process server = new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "stubs/server/GameServer.java").redirectErrorStream(true).start();
    Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
    String first = output.readLine();
    if (first == null || !first.contains("listening")) fail("stand-in server did not start: " + first);
    Thread reader = new Thread(() -> {
      try {
        for (String line; (line = output.readLine()) != null; ) serverRequests.add(line);
      } catch (Exception ignored) {
        // the server has stopped
      }
    });
    reader.setDaemon(true);
    reader.start();
    serverStarted = true;
  }

  static ApplicationEx app() {
    return (ApplicationEx) RuntimeEnvironment.getApplication();
  }

  static ActivityController<MainActivity> startMain() {
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  /** What the launcher of a restart asked for, started as Android would. */
  static MainActivity restarted(MainActivity old) {
    Intent intent = shadowOf(old).getNextStartedActivity();
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  static void post(MainActivity activity, String message) throws Exception {
    Object bridge = shadowOf(activity.webView).getJavascriptInterface("android");
    bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message);
  }

  static RecordingWebView page(MainActivity activity) {
    return Shadow.extract(activity.webView);
  }

  static boolean pageGot(MainActivity activity, String script) {
    return page(activity).scripts.contains(script);
  }

  static boolean serverGot(String requestStart) {
    synchronized (serverRequests) {
      return serverRequests.stream().anyMatch(line -> line.startsWith(requestStart));
    }
  }

  /** Runs the main thread until the condition holds, for ten seconds at most. */
  static void await(String what, BooleanSupplier condition) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
    }
    fail("timed out waiting for " + what);
  }

  /** Runs the main thread while replies that are not awaited could still arrive. */
  static void settle() throws InterruptedException {
    for (int i = 0; i < 25; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }
}
