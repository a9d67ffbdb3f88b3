/*
 * Drives the Firebase messaging service and the main activity to check two things: push tokens
 * reach the test server and AppsFlyer, and incoming messages turn into notifications. Token
 * delivery is judged by the server requests the harness records. The push helper builds a fresh
 * service for each message, idles the main looper, then reads every notification Robolectric's
 * notification manager holds.
 */
package com.soldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.soldania.Utils.NotificationsSettings;
import com.soldania.Utils.StorageHelper;
import com.soldania.notifications.MyFirebaseMessagingService;
import com.soldania.sharedlib.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 4 (push token), 17 and 18: tokens reach the server and AppsFlyer; pushes become notifications. */
public class PushTest extends AppHarness {

  @Test
  public void initSendsThePushTokenForTheUser() throws Exception {
    // The Firebase token listener fills this, and the await below needs it because the expected
    // server request contains the token itself.
    AtomicReference<String> token = new AtomicReference<>();
    MainActivity main = startMain().get();
    // The token can arrive before or after init, so the await below checks for both the token and
    // the request rather than assuming an order.
    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(main, token::set);
    post(main, "init:301");
    await("the token", () -> token.get() != null
        && serverGot("GET /Notifications/?userId=301&channel=" + token.get() + "&platform=Android"));
  }

  @Test
  public void aNewTokenGoesToTheServerForTheKnownUserAndToAppsFlyer() throws Exception {
    MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    // No user id is known yet, so the token may only go to AppsFlyer as its uninstall token and no
    // Notifications request may be made.
    service.onNewToken("early-token");
    // Lets pending work run first, so the missing request below means something.
    settle();
    assertFalse("no user yet", serverGot("GET /Notifications/"));
    assertTrue(AppsFlyerRecorder.calls.contains("updateServerUninstallToken early-token"));

    // Once the user context holds an id, the next token is sent under that id, here 302.
    app().getUserContext().setUserId("302");
    service.onNewToken("new-token");
    await("the new token", () -> serverGot("GET /Notifications/?userId=302&channel=new-token&platform=Android"));
  }

  @Test
  public void aPushWithABodyBecomesANotificationTitledWithIt() {
    // push returns all posted notifications, and with one valid message get(0) is the one it
    // produced; the body text becomes the title.
    Notification notification = push("body", "Your clan needs you").get(0);
    assertEquals("Your clan needs you", shadowOf(notification).getContentTitle());
    assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
    assertNotNull(notification.getLargeIcon());
    assertEquals("my_channel_id_01", notification.getChannelId());
    // Tapping the notification must reopen MainActivity.
    Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
  }

  @Test
  public void noNotificationWhenSwitchedOffOrWithoutABody() {
    // A message with only a title posts nothing, and so does an empty body; a valid body is then
    // also dropped once the stored receive-notifications choice is off.
    assertTrue(push("title", "no body").isEmpty());
    assertTrue(push("body", "").isEmpty());
    new NotificationsSettings(new StorageHelper(app())).setReceiveNotifications(false);
    assertTrue(push("body", "Your clan needs you").isEmpty());
  }

  @Test
  public void theServiceIsDeclaredForTheMessagingEvent() {
    List<ResolveInfo> services = app().getPackageManager().queryIntentServices(
        new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName()), 0);
    // The manifest must register this service for the MESSAGING_EVENT action in this package, or
    // Firebase would not hand it messages.
    assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
  }

  /**
   * Builds the message from a bundle as Firebase delivers data: the from key gives the sender, and
   * key and value form the single data entry under test.
   */
  private static List<Notification> push(String key, String value) {
    Bundle bundle = new Bundle();
    bundle.putString("from", "1234567890");
    bundle.putString(key, value);
    MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    service.onMessageReceived(new RemoteMessage(bundle));
    // Runs whatever the service posted to the main thread before the notifications are read.
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(manager).getAllNotifications();
  }
}
