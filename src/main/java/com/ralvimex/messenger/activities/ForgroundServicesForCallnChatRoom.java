/*
 * Keeps a foreground notification up while a call or chat room is active, showing a name and a
 * running mm:ss or hh:mm:ss time. The text comes from the shared singleton: a call model wins,
 * otherwise a chat search detail is used. For a chat room an internal one-second Timer counts
 * elapsed seconds, while local "call_timer" broadcasts supply an outside seconds count in their
 * TIME extra. Both paths format the time under the service's lock and repost the notification
 * under one id, so it replaces the foreground one. Destroying the service stops the timer,
 * unregisters the receiver and clears notifications.
 */
package com.ralvimex.messenger.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.utility.MySingleton;

import java.util.Timer;
import java.util.TimerTask;

public class ForgroundServicesForCallnChatRoom extends Service {

    /**
     * Static, so one timer is shared by every instance; stopTimer cancels and nulls it.
     */
    static Timer timer;

    /**
     * Notification
     */
    int NOTIF_ID = 1;
    String timeString = "";
    /**
     * Zero means no chat timer has ticked yet; showNotification starts the timer only in that
     * state, so ticks from the timer itself never restart it.
     */
    int elapsedSeconds = 0;

    /**
     * Android channel
     */
    private static final String ANDROID_CHANNEL_ID = "com.ralvimex.messenger.Channel";

    /**
     * To show notification
     */
    boolean autoCancel;
    String contentTitle = "", contentText = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground();
        LocalBroadcastManager.getInstance(ForgroundServicesForCallnChatRoom.this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on each start request and reposts the foreground notification with the placeholder
        // time.
        LocalBroadcastManager.getInstance(ForgroundServicesForCallnChatRoom.this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));
        startForeground();
        // The class reads nothing from the intent, so a sticky restart with a null intent is
        // handled the same way.
        return START_STICKY;
    }

    /**
     * For foreground service
     */
    private void startForeground() {
        // Passes "0" as the time, so the text ends in " 0" until the first timer tick or
        // broadcast.
        startForeground(NOTIF_ID, showNotification("0"));
        Log.e("home_button_value", "home_button_value");
    }

    private synchronized Notification showNotification(String timeString) {
        contentTitle = "";
        contentText = "";
        // For a call model of type "Video" and time "01:05" the text becomes "Video Call 01:05"; a
        // chat room gives two spaces then the time.
        CallModel callModel = MySingleton.getInstance().getCallModel();
        if (callModel != null) {
            contentTitle = callModel.getTargetName();
            contentText = callModel.getType() + " Call";
        } else {
            ChatSearchDetail chatSearchDetail = MySingleton.getInstance().getChatSearchDetail();
            if (chatSearchDetail != null) {
                contentTitle = chatSearchDetail.getRoom_name();
                contentText = " ";
                // Side effect: building the notification for a chat room starts the counting
                // timer.
                if(elapsedSeconds == 0){
                    startTimer();
                }
            }
        }

        contentText = contentText + " " + timeString;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // Re-creating a channel whose id already exists leaves its importance and sound as
            // first set.
            NotificationChannel mChannel = new NotificationChannel(ANDROID_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(null, audioAttributes);
            mChannel.setDescription(description);

            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);

            // The notification may auto-cancel only when neither model supplied a title.
            if (contentTitle.isEmpty()) {
                autoCancel = true;
            } else {
                autoCancel = false;
            }

            return new Notification.Builder(ForgroundServicesForCallnChatRoom.this, ANDROID_CHANNEL_ID)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_stat_logo)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setSound(null)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setNumber(1)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(autoCancel)
                    .build();
        } else {
            if (contentTitle.isEmpty()) {
                autoCancel = true;
            } else {
                autoCancel = false;
            }

            // Below API 26 there are no channels, so the builder takes no channel id.
            return new NotificationCompat.Builder(ForgroundServicesForCallnChatRoom.this)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_stat_logo)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setSound(null)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setNumber(1)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(autoCancel)
                    .build();
        }
    }

    /**
     * Posting under NOTIF_ID replaces the foreground notification instead of adding a second one.
     */
    private synchronized void updateNotification() {
        Notification notification = showNotification(timeString);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIF_ID, notification);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks first so no timer thread reposts a notification after cancelAll.
        stopTimer();
        LocalBroadcastManager.getInstance(ForgroundServicesForCallnChatRoom.this).unregisterReceiver(callTimerReceiver);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (ForgroundServicesForCallnChatRoom.this) {
            // A missing TIME extra reads as 0, which skips the update below and stops the service.
            long secondsLong = intent.getLongExtra("TIME", 0);

            // For 3725 seconds this gives 1 h, 2 min, 5 s, shown as "01:02:05"; 65 seconds gives
            // "01:05".
            long hours = secondsLong / 3600;
            long minutes = (secondsLong % 3600) / 60;
            long seconds = secondsLong % 60;

            if (hours > 0) {
                timeString = "";
                timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                timeString = "";
                timeString = String.format("%02d:%02d", minutes, seconds);
            }
            if (secondsLong > 0) {
                updateNotification();
            }

            // A zero or absent TIME formats to "00:00", which acts as the signal to end the
            // service.
            if (timeString.equals("00:00")) {
                stopSelf();
            }
            }
        }
    };

    /**
     * used for timer counter
     */
    public synchronized void startTimer() {
        // Cancels any earlier timer so only one ticks at a time.
        stopTimer();
        elapsedSeconds = 0;

        timer = new Timer();
        // Zero delay means the first tick runs at once, so the first shown time is "00:01".
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Locks the same monitor as the synchronized methods and the receiver, so the
                // timer thread and broadcasts never write timeString together.
                synchronized (ForgroundServicesForCallnChatRoom.this) {
                elapsedSeconds++;

                long hours = elapsedSeconds / 3600;
                long minutes = (elapsedSeconds % 3600) / 60;
                long seconds = elapsedSeconds % 60;

                if (hours > 0) {
                    timeString = "";
                    timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                } else {
                    timeString = "";
                    timeString = String.format("%02d:%02d", minutes, seconds);
                }

                if (elapsedSeconds > 0) {
                    updateNotification();
                }

                }
            }
        }, 0, 1000);//0 startDelay, update every 1000ms (1s)
    }

    public synchronized void stopTimer() {
        // Resetting to zero lets the next showNotification for a chat room start a fresh timer.
        elapsedSeconds = 0;

        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and startTimer builds a
            // new one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


}
