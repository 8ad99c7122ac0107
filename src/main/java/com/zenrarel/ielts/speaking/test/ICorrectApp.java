/*
 * Application subclass that starts when the process does, initializes Firebase with the
 * application context, and registers the notification channel that other code posts to through
 * CHANNEL_ID.
 */
package com.zenrarel.ielts.speaking.test;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;

public class ICorrectApp extends Application {
    public static final String CHANNEL_ID = "push_notification";
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());
        createNotificationChannel();
        MultiDex.install(this);
    }
    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (Android O), and older versions post
        // notifications without one, so nothing is registered there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "PushNotification",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
