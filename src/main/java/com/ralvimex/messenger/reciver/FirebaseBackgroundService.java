/*
 * Handles push broadcasts whose "body" extra is JSON with a "message" field. When that text
 * mentions call_type or call_state, it is parsed as a call payload. A call stamped within a minute
 * of now logs into the RTM client, records the caller in MySingleton, notifies if the device is
 * locked, and opens RingingActivity. An older call posts a missed-call notification. Any other
 * message is posted as a notification and stored in MySingleton. Unless a notification start is
 * already flagged, it then logs into RTM and, five seconds later, logs out again if the app is
 * still in the background.
 */
package com.ralvimex.messenger.reciver;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.SplashActivity;
import com.ralvimex.messenger.chatmodule.activity.RingingActivity;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.chatmodule.utils.MessageUtil;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBackgroundService extends WakefulBroadcastReceiver {
    private static final String TAG = "FirebaseService";

    /**
     * Call freshness window of 60,000 ms, applied on both sides of the current time.
     */
    private static final long ONE_MINUTES = 60 * 1000;
    private RtmClient mRtmClient;
    private ChatManager mChatManager;
    /**
     * Read from preferences on each receive; both login methods use it, so it must be set before
     * either is called.
     */
    String mLoginUserId;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            mLoginUserId = SharedPreferenceManager.getId(context);
            String title = intent.getExtras().get("title").toString();
            Object body = intent.getExtras().get("body");

            try {
                JSONObject jsonObject = new JSONObject(body.toString());

                String message = jsonObject.getString("message");
                // A plain substring test on the raw text decides the path, and only then is the
                // text parsed as its own JSON object.
                if (message.contains("call_type") || message.contains("call_state")) {
                    JSONObject jsonObject1 = new JSONObject(message);

                    Log.e("jsonObject1", jsonObject1.toString());

                    long currentMill = System.currentTimeMillis();

                    long callId = jsonObject1.getLong("message_id");

                    // message_id is read as the call's start time in epoch millis. With now =
                    // 1,000,060,000 and id = 1,000,000,000, diff = 60,000 is not below
                    // ONE_MINUTES, so the call counts as missed. An id 30,000 ms in the future
                    // gives -30,000 and still rings.
                    long diffInMill = currentMill - callId;

                    // Only a call that started within the last minute is still ringing
                    if ((diffInMill < ONE_MINUTES) && (diffInMill > -ONE_MINUTES)) {
                        MySingleton.getInstance().setFreshRun(false);

                        // The manager and client must be in the fields before doRTMLogin, which
                        // reads mRtmClient.
                        mChatManager = AGApplication.the().getChatManager();
                        mRtmClient = mChatManager.getRtmClient();
                        MySingleton.getInstance().setStartForCall(true);
                        doRTMLogin();

                        MySingleton.getInstance().setPeerID(jsonObject1.getString("sender"));
                        int callType = jsonObject1.getInt("call_type");

                        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        // The notification is added only on the lock screen; RingingActivity is
                        // started whether locked or not.
                        if (keyguardManager.inKeyguardRestrictedInputMode()) {
                            // Only call_type 2 is treated as voice; every other value is labelled
                            // video.
                            if (callType == 2) {
                                //audio call
                                sendNotification(context, title, "Incoming voice call");
                            } else {
                                //video call
                                sendNotification(context, title, "Incoming video call");
                            }
                        }

                        Intent intent1 = new Intent(context, RingingActivity.class);
                        // NEW_TASK is required because a receiver context is not an activity.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("call_type", callType);
                        // The same message_id is handed to the ringing screen as callId.
                        intent1.putExtra("callId", jsonObject1.getLong("message_id"));
                        context.getApplicationContext().startActivity(intent1);
                    } else {
                        int callType = jsonObject1.getInt("call_type");
                        if (callType == 2) {
                            //audio call
                            sendNotification(context, title, "Missed voice call");
                        } else {
                            //video call
                            sendNotification(context, title, "Missed video call");
                        }
                        // The missed-call marker is stored only for calls outside the window.
                        MySingleton.getInstance().setMissCall(1);
                    }
                } else {
                    // For ordinary messages the "message" string itself is the notification text.
                    sendNotification(context, title, jsonObject.getString("message"));
                    MySingleton.getInstance().setMessageFromNotification(jsonObject.getString("message"));
                    // Skipping the login when isStartFromNotification is already set avoids a
                    // second login, since doRTMLoginForMSg sets that flag on success.
                    if (!MySingleton.getInstance().isStartFromNotification())
                        doRTMLoginForMSg();
                }
            } catch (JSONException e) {
                // A malformed body or missing key ends handling here, so nothing is shown or
                // started.
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(Context context, String title, String messageBody) {

        PendingIntent pendingIntent;
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets the tap intent fire once; IMMUTABLE is added on API 23+.
        int pendingFlags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Using the current time as request code gives each notification its own PendingIntent
        // instead of reusing one with the same intent.
        pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                pendingFlags);

        RemoteViews collapsedView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification);
        collapsedView.setImageViewResource(R.id.image, R.drawable.user_dp);
        collapsedView.setTextViewText(R.id.title, title);
        collapsedView.setTextViewText(R.id.message, messageBody);
        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_stat_logo)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory("msg");

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Runs on every notification; on API 26+ the builder's channelId must name an existing
            // channel or the notification is not shown.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        Random random = new Random();
        // nextInt(61) yields 0–60, so IDs fall in 20–80. A repeated ID replaces the earlier
        // notification rather than adding one.
        notificationManager.notify(random.nextInt((80 - 20) + 1) + 20 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Logs in with a null token as mLoginUserId. On success, the call and notification flags are
     * set; on failure, MySingleton is left as it was.
     */
    private void doRTMLogin() {
        mRtmClient.login(null, mLoginUserId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.e("onSuccess", "login success notification");
                MySingleton.getInstance().setStartForCall(true);
                MySingleton.getInstance().setStartFromNotification(true);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
            }
        });
    }

    /**
     * The message path has not fetched the manager yet, so it does so here before logging in.
     */
    private void doRTMLoginForMSg() {
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        mRtmClient.login(null, mLoginUserId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.e("onSuccess", "login success notification");
                MySingleton.getInstance().setStartForMessage(true);
                MySingleton.getInstance().setStartFromNotification(true);
                // Logout is scheduled only after a successful login, so a failed login leaves
                // nothing to undo.
                logoutMethod();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * A separate thread waits five seconds so the receiver's thread is not blocked.
     */
    private void logoutMethod() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);

                    // Logs out only if message mode is still set and the app is in the background;
                    // opening the app in the meantime keeps the session.
                    if (MySingleton.getInstance().isStartForMessage() && MySingleton.getInstance().isMainAppInBackground())
                        doRTMLogout();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });

        thread.start();
    }

    private void doRTMLogout() {
        // If the user is inside the app, the session and message list are left alone.
        if (!MySingleton.getInstance().isInSideApp()) {
            mChatManager.getRtmClient().logout(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // These resets happen only after a confirmed logout, so a failed logout keeps
                    // the notification state.
                    MySingleton.getInstance().setStartForMessage(false);
                    MySingleton.getInstance().setStartFromNotification(false);
                    MySingleton.getInstance().setMessageFromNotification("");
                    Log.e("onSuccess", "logout success From Notification");
                }

                @Override
                public void onFailure(io.agora.rtm.ErrorInfo errorInfo) {

                }
            });
            // Runs right after logout is requested, without waiting for its callback.
            MessageUtil.cleanMessageListBeanList();
        }
    }

}
