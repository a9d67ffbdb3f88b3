/*
 * Handles Firebase Cloud Messaging callbacks: a new registration token is sent to the server and
 * to analytics, and an incoming message whose data holds a non-empty body is shown as a system
 * notification. A message is dropped before anything else happens when the stored notification
 * settings say not to receive notifications. The notification is built and posted on the main
 * thread, with a high-importance channel on Android O and later, and tapping it opens
 * MainActivity.
 */
package com.soldania.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.soldania.Application.BaseApplication;
import com.soldania.MainActivity;
import com.soldania.Utils.NotificationsSettings;
import com.soldania.Utils.StorageHelper;
import com.soldania.sharedlib.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The channel and the builder share this id; creating a channel with an existing id on each
     * message leaves that channel in place.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";
    private NotificationsSettings notificationSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        // The settings object is created once per service instance, before any message callback
        // runs.
        this.notificationSettings = new NotificationsSettings(new StorageHelper(this));
    }

    @Override
    public void onNewToken(String token) {
        BaseApplication application = (BaseApplication)getApplication();
        // syncToken skips the upload while no user id is set, so a token issued before login is
        // sent only when WebAppInterface's init fetches it again.
        application.getNotificationTokenSync().syncToken(token);
        application.getAnalyticService().updateUninstallInfo(token);
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        
        // This check comes first, so turning notifications off also skips the logging below.
        if (!this.notificationSettings.receiveNotification()){
            return;
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Only the data payload's body key is displayed; the notification payload is logged but
        // not shown by this method.
        String text = remoteMessage.getData().get("body");

        if (text != null) {
            if (!text.isEmpty()) {
                // The large icon is decoded on the messaging callback's thread, so the main thread
                // only builds and posts the notification.
                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_notification_big);
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                       sendNotification(text,icon);
                    });
                }
                catch(Exception ex) {
                    // Only the posting step is inside the try; an exception thrown later by
                    // sendNotification on the main thread does not reach this block.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }
    }

    private void sendNotification(String text, Bitmap icon) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity by finishing any activities
        // above it in the task.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification,
        // updating it if it already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id must be the one created above, or the notification is not shown on
        // Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(text)
                .setStyle(new NotificationCompat.InboxStyle())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (notificationManager != null){
            // Id 0 is used each time, so a new message replaces the previous notification instead
            // of adding another.
            notificationManager.notify(0, notificationBuilder.build());
        }

    }
}
