/*
 * Handles incoming push messages and token refreshes. A message's data payload gives the title and
 * body that sendNotification posts as a notification with a default sound, a tap intent and icons
 * looked up by name; a refreshed token goes to the preference key FcmManager reads and into its
 * cache.
 */
package com.almevia.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Static counter used as the notification id; incrementing it per message keeps earlier
     * notifications from being replaced, and it restarts at 0 with the process.
     */
    private static int sNotifyId = 0;

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String , String > mapData = remoteMessage.getData();
        Log.d("FirebaseMessaging",from);
        // Only the data map is read; a missing title or body key yields null for that text.
        sendNotification(mapData.get("title"), mapData.get("body"));

    }
    public int getResourceId(String name, String type) {
        PackageManager pm = this.getApplicationContext().getPackageManager();
        String packageName = this.getPackageName();
        int resId = 0;
        try {
            Resources res = pm.getResourcesForApplication(packageName);
            // getIdentifier returns 0 when no resource has that name and type, the same value
            // returned if the lookup throws.
            resId = res.getIdentifier(name, type, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }
    private void sendNotification(String title, String body) {
        Intent intent = new Intent();
        intent.setAction("com.almevia.fcm");
        intent.addCategory(getPackageName());
        // The tap opens an activity whose intent filter matches this action and a category equal
        // to the package name.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Uri rt = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(rt)
                    .setContentIntent(pendingIntent);


            int icon_small = getResourceId("icon_small", "drawable");
            if (icon_small != 0) {
                builder.setSmallIcon(icon_small);
            }

            // Large icon: try mipmap before drawable, "icon" before "ic_launcher"
            int icon = getResourceId("icon", "mipmap");
            // Example: with no mipmap named icon but a mipmap ic_launcher, the second lookup
            // returns its id and the drawable lookups are skipped.
            if (icon == 0) {
                icon = getResourceId("ic_launcher", "mipmap");
                if (icon == 0) {
                    icon = getResourceId("icon", "drawable");
                    if (icon == 0) {
                        icon = getResourceId("ic_launcher", "drawable");
                    }

                }

            }

            if (icon != 0) {
                Bitmap bitmapIcon = BitmapFactory.decodeResource(this.getResources(), icon);
                builder.setLargeIcon(bitmapIcon);
            } else {
                Log.e("FirebaseMessaging", "cann't get icon id");
            }

            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            // Channels exist only on API 26 and later; older versions post without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("channel_1", "game", NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel whose id already exists does not make a duplicate, so this
                // can run for every message.
                notificationManager.createNotificationChannel(mChannel);
                builder.setChannelId("channel_1");
            }
            notificationManager.notify(sNotifyId++, builder.build());
        } catch (Exception e) {
            // A failure while building or posting only prints the stack trace; the message is not
            // shown and not retried.
            e.printStackTrace();
        }
    }


    @Override
    public void onNewToken(String token) {
        Log.w("MessagingService", "Refreshed token: " + token);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FcmManager.KEY_NOTIFICATION_DEVICE_ID, token);
        editor.apply();

        // Updating the cache as well means getNotificationDeviceId returns the new token without
        // reading preferences.
        FcmManager.sNotificationDeviceId = token;
    }

}
