/*
 * Tests push handling under Robolectric. Constructing an FcmManager fetches a token and stores it
 * in the default preferences, and a second manager reads the stored token back. A new token given
 * to the messaging service must update both the preferences and a manager created earlier. Each
 * data message must become its own notification, with the title, text, small and large icons and
 * channel checked.
 */
package com.almevia.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.almevia.jedidata.MainActivity;
import com.almevia.jedidata.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void fcmManagerFetchesAndStoresTheToken() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        FcmManager manager = new FcmManager(activity);
        // The token arrives through a main-looper callback, so the looper must run before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        String token = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(FcmManager.KEY_NOTIFICATION_DEVICE_ID, "");
        assertFalse(token.isEmpty());
        assertEquals(token, manager.getNotificationDeviceId());
        // A manager created later gets the stored token without another fetch having to finish.
        assertEquals(token, new FcmManager(activity).getNotificationDeviceId());
    }

    @Test
    public void newTokenIsStoredAndCached() {
        FcmManager manager = new FcmManager(Robolectric.setupActivity(MainActivity.class));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The manager was created before the service, yet it returns the new token, so the token
        // it returns is shared state that the service updates.
        service.onNewToken("token-2");
        assertEquals("token-2", manager.getNotificationDeviceId());
        assertEquals("token-2", PreferenceManager.getDefaultSharedPreferences(service)
                .getString(FcmManager.KEY_NOTIFICATION_DEVICE_ID, ""));
    }

    @Test
    public void dataMessagesBecomeNotifications() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Two messages with different titles must stay as two notifications, so the second must
        // not replace the first.
        for (String title : new String[] {"Hello", "Again"}) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "sender");
            bundle.putString("title", title);
            bundle.putString("body", "Come back");
            // The message is built only from this bundle of data keys, so the service has to
            // create the notification from "title" and "body" itself.
            service.onMessageReceived(new RemoteMessage(bundle));
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(2, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_small, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals("channel_1", notification.getChannelId());
        assertEquals("Again", notifications.get(1).extras.getString(Notification.EXTRA_TITLE));
    }
}
