package com.soldania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric as a device would host it. It starts MainActivity,
 * reports page progress 100 after each page load (RecordingWebView), hands each line of standard input to
 * window.android.postMessage as the page would, and prints what the app does. Not a test
 * (Surefire picks up *Test classes only).
 */
public class Launcher {
  public static void main(String[] args) {
    if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
      System.setProperty("robolectric.usePreinstrumentedJars", "false");
    }
    Result result = new JUnitCore().run(Session.class);
    for (Failure f : result.getFailures()) System.err.println(f.getTrace());
    // Robolectric's main thread and the SDKs' executors are non-daemon threads: exit explicitly.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @RunWith(ProvidersRunner.class)
  public static class Session {
    private static final String END = "\u0000end";
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private MainActivity main;
    private Object lastToast;
    private Dialog lastDialog;

    @Test
    public void run() throws Exception {
      BlockingQueue<String> lines = new LinkedBlockingQueue<>();
      Thread reader = new Thread(() -> {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
          for (String line; (line = in.readLine()) != null; ) lines.add(line);
        } catch (Exception e) {
          e.printStackTrace();
        }
        lines.add(END);
      });
      reader.setDaemon(true);
      reader.start();

      RecordingWebView.hostingTheStart = true;
      start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
      System.out.println("ready: type what the page would post (e.g. init:42:true), quit to stop");
      // after the last line, the replies still under way get three seconds to arrive
      long quitAt = Long.MAX_VALUE;
      while (System.currentTimeMillis() < quitAt) {
        String line = lines.poll(50, TimeUnit.MILLISECONDS);
        if (END.equals(line) || "quit".equals(line)) {
          quitAt = System.currentTimeMillis() + 3000;
          line = null;
        }
        if (line != null) {
          System.out.println("> " + line);
          Object bridge = shadowOf(main.webView).getJavascriptInterface("android");
          bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, line);
        }
        runDueTasks();
      }
      for (int i = controllers.size() - 1; i >= 0; i--) controllers.get(i).pause().stop().destroy();
      System.out.println("bye");
    }

    private void start(Intent intent) throws ClassNotFoundException {
      Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      for (ActivityController<? extends Activity> controller : controllers) {
        if (!controller.get().isFinishing()) controller.pause().stop();
      }
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
      controllers.add(controller);
      if (controller.get() instanceof MainActivity) main = (MainActivity) controller.get();
      report();
    }

    /** Runs the main thread's tasks that are due (background replies included), one at a time. */
    private void runDueTasks() throws ClassNotFoundException {
      ShadowLooper looper = shadowOf(Looper.getMainLooper());
      for (int i = 0; i < 1000 && !looper.isIdle()
          && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis() + 20; i++) {
        looper.runOneTask();
        report();
      }
      report();
    }

    private void report() throws ClassNotFoundException {
      if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
        lastToast = ShadowToast.getLatestToast();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
      }
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
        lastDialog = dialog;
        TextView message = dialog.findViewById(android.R.id.message);
        System.out.println("dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() + " - " : "")
            + (message == null ? "" : message.getText()));
      }
      Application application = RuntimeEnvironment.getApplication();
      for (Intent started; (started = shadowOf(application).getNextStartedActivity()) != null; ) {
        System.out.println("activity started: " + (started.getComponent() != null
            ? started.getComponent().getClassName() : started.getAction() + " " + started.getDataString()));
        if (started.getComponent() != null) start(started);
      }
    }
  }
}
