package com.soldania;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test helper: records what the app hands to the real AppsFlyer SDK (its AppsFlyerLib
 * implementation in 6.12.2), then lets the SDK do its own work. All tests have it, through
 * robolectric.properties (shadows, and instrumentedPackages for that one class).
 */
@Implements(className = AppsFlyerRecorder.SDK, isInAndroidSdk = false)
public class AppsFlyerRecorder {
  static final String SDK = "com.appsflyer.internal.AFa1eSDK";
  static final List<String> calls = new ArrayList<>();

  @RealObject private Object sdk;

  @Implementation
  public void logEvent(Context context, String name, Map<String, Object> values) {
    calls.add("logEvent " + name + " " + new TreeMap<>(values));
    Shadow.directlyOn(sdk, SDK, "logEvent", ClassParameter.from(Context.class, context),
        ClassParameter.from(String.class, name), ClassParameter.from(Map.class, values));
  }

  @Implementation
  public void start(Context context) {
    calls.add("start");
    Shadow.directlyOn(sdk, SDK, "start", ClassParameter.from(Context.class, context));
  }

  @Implementation
  public void updateServerUninstallToken(Context context, String token) {
    calls.add("updateServerUninstallToken " + token);
    Shadow.directlyOn(sdk, SDK, "updateServerUninstallToken", ClassParameter.from(Context.class, context),
        ClassParameter.from(String.class, token));
  }
}
