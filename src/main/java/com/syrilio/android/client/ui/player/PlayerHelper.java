/*
 * Makes the ongoing notification shown during playback. One shared instance is created lazily
 * under the class lock. buildConfig makes a fresh notification on each call from the context and
 * screen it is given, and stores nothing.
 */
package com.syrilio.android.client.ui.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syrilio.android.client.R;

/**
 * Builds the notification that the audio player service shows while it plays. Tapping it opens
 * the given player screen again.
 */
public class PlayerHelper {

    private static PlayerHelper instance;

    private PlayerHelper() {
    }

    public static synchronized PlayerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerHelper();
        }
        return instance;
    }

    public Notification buildConfig(Context context, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        // NEW_TASK lets the intent start from a non-activity context such as a service; SINGLE_TOP
        // reuses the player screen when it is already on top rather than stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Builder(context)
                .setSmallIcon(R.drawable.player_play)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("正在播放")
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }
}
