/*
 * Keeps the device's messaging registration token. The constructor registers itself as the shared
 * instance, starts an asynchronous token request and preloads any saved token; the token then
 * flows through default shared preferences, written by the request callback or the messaging
 * service, and through a static cache that getNotificationDeviceId fills lazily.
 */
package com.almevia.notification;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FcmManager {

    public final static String KEY_NOTIFICATION_DEVICE_ID = "FcmDeviceId";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private final String TAG = "FcmManager";

    private static FcmManager sInstance;
    private Activity mActivity;
    /**
     * Package-visible so the messaging service can update it directly when a token is refreshed.
     */
    static String sNotificationDeviceId;

    public FcmManager(Activity activity) {
        sInstance = this;

        mActivity = activity;
        sNotificationDeviceId = "";

        requestNotificationDeviceId();
        // Runs before the request completes, so it loads the previously saved token, or empty when
        // none has been saved yet.
        getNotificationDeviceId();
    }

    public static FcmManager getInstance() {
        // Only the constructor sets sInstance, so one must be created first.
        if (sInstance == null) {
            throw new RuntimeException("FcmManager not inited");
        }
        return sInstance;
    }

    private void requestNotificationDeviceId() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        Log.w(TAG, "getInstanceId:" + token);
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(KEY_NOTIFICATION_DEVICE_ID, token);
                        editor.apply();

                        // Clearing the cache makes the next getNotificationDeviceId read the token
                        // just saved.
                        sNotificationDeviceId = "";
                    }
                });
    }

    //取手机的设置
    public String getNotificationDeviceId() {
        // Null or empty both trigger a preference read; with nothing saved the result stays empty.
        if (sNotificationDeviceId == null || sNotificationDeviceId.isEmpty()) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
            sNotificationDeviceId = settings.getString(KEY_NOTIFICATION_DEVICE_ID, "");
        }
        return sNotificationDeviceId;
    }
}
