/*
 * Keeps an ongoing foreground notification for audio that goes on playing after AudioPlayer leaves
 * the foreground; playback itself stays in the activity's MediaPlayer. AudioPlayer.onPause starts
 * it with action "action.startforeground" and the heading as audioName, and AudioPlayer stops it
 * in onResume and onDestroy. Tapping the notification brings AudioPlayer back, and its pause and
 * close buttons open AudioPlayer with their own actions, which the activity handles in
 * onNewIntent.
 */
package com.alsavia.entrance_jp.Home.Audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.alsavia.entrance_jp.R;

public class AudioService extends Service {

    /**
     * Serves both as the channel id and as the notification title.
     */
    public static final String CHANNEL_ID = "Audio Class";
    Intent broadcastIntent = new Intent(COUNTDOWN_AUD);
    public static final String COUNTDOWN_AUD = "com.alsavia.myinstituter.audio";
    private String LOG_TAG = "Audio_player";
    CountDownTimer countDownTimer = null;
    long duration;


    public AudioService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without audioName post nothing.
        if (intent != null && intent.hasExtra("audioName"))
            showNotification(intent);


        // After the process is killed the system may recreate the service with a null intent,
        // which the check above skips.
        return START_STICKY;
    }


    private void createNotificationChannel() {
        // Notification channels exist only from API 26; creating one with an id that already
        // exists does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null)
                manager.createNotificationChannel(serviceChannel);
        }
    }


    private void showNotification(Intent intent) {
        // Only the action.startforeground action posts the notification.
        if (intent.getAction().equals("action.startforeground")) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(AudioService.this, AudioPlayer.class);
            notificationIntent.setAction("action.main");
            // With SINGLE_TOP and CLEAR_TOP, an AudioPlayer already on top receives the intent
            // through onNewIntent instead of a new instance being created.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(AudioService.this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent pauseIntent = new Intent(AudioService.this, AudioPlayer.class);

            pauseIntent.setAction("action.pause");
            // All three PendingIntents use request code 0; they stay distinct because their
            // actions differ, and the action is part of intent equality.
            PendingIntent pendingPauseIntent = PendingIntent.getActivity(AudioService.this, 0,
                    pauseIntent, 0);

            Intent closeIntent = new Intent(AudioService.this, AudioPlayer.class);
            closeIntent.setAction("action.close");
            PendingIntent pendingCloseIntent = PendingIntent.getActivity(AudioService.this, 0,
                    closeIntent, 0);

            // The launcher icon is decoded and scaled to 128 × 128 px for the large icon.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);


            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(CHANNEL_ID)
                    .setContentText(intent.getStringExtra("audioName"))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .addAction(R.drawable.ic_pause_white_24dp, "PAUSE", pendingPauseIntent)
                    .addAction(R.drawable.ic_action_navigation_close, "CLOSE", pendingCloseIntent)
                    .build();
            // Binds the service to notification id 101; stopping the service removes the
            // notification.
            startForeground(101, notification);

        }
    }


}
