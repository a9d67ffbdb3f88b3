package com.soldania;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test helper: keeps every page load and script the app gives its WebView. For the start
 * (Launcher), it prints them and reports page progress 100 after each load, as a WebView does.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
  static boolean hostingTheStart;
  final List<String> loadedUrls = new ArrayList<>();
  final List<String> scripts = new ArrayList<>();

  @RealObject private WebView webView;

  @Override
  @Implementation
  protected void loadUrl(String url) {
    super.loadUrl(url);
    loadedUrls.add(url);
    if (hostingTheStart) {
      System.out.println("url loaded: " + url);
      webView.post(() -> getWebChromeClient().onProgressChanged(webView, 100));
    }
  }

  @Override
  @Implementation
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    super.evaluateJavascript(script, callback);
    scripts.add(script);
    if (hostingTheStart) {
      System.out.println("javascript: " + script);
    }
  }
}
