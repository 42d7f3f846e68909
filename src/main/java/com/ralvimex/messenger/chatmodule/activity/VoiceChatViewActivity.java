/*
 * Runs the screen for a one-to-one voice call. It joins an RTC audio channel named after the call
 * id, plays ringback or busy tones, and follows call progress through two local broadcasts:
 * "call_action", which carries a call_state code, and "call_timer", which carries elapsed seconds.
 * Call state is shared with other screens through MySingleton: the active-call flag, the running
 * call id, a CallModel holding the mute and speaker choices, and a flag saying the call goes on
 * after this screen closes. onCreate registers both receivers, then getIntentData fills the
 * CallModel, draws the peer and starts the engine once record-audio permission is held. Ending the
 * call, whether by the end button, the peer leaving, or call_state 6, unregisters the receivers,
 * leaves the channel, destroys the engine and broadcasts "call_logs_update".
 */
package com.ralvimex.messenger.chatmodule.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.activities.ForgroundServicesForCallnChatRoom;
import com.ralvimex.messenger.agora.sample.RtcTokenBuilderSample;
import com.ralvimex.messenger.chatmodule.model.CallLogsRepository;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the proximity sensor listener, which is registered in onResume and unregistered
 * in onPause.
 */
public class VoiceChatViewActivity extends AppCompatActivity implements SensorEventListener {
    private static final String LOG_TAG = "VoiceChatViewActivity";
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    /**
     * The RTC engine delivers these callbacks off the UI thread, so each one posts its work to
     * runOnUiThread before it touches views or singleton state.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserOffline(final int uid, final int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the remote user leaves, the call ends on this side too.
                    onRemoteUserLeft(uid, reason);
                }
            });
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserVoiceMuted(uid, muted);
                }
            });
        }


    };
    /**
     * Set on the worker thread started by initAgoraEngineAndJoinChannel. It is null before that
     * thread runs and is set to null again by the handlers that end the call.
     */
    private RtcEngine mRtcEngine;
    private CircleImageView user_image;
    private ImageView imageView;
    private ImageView backImg;
    private TextView userInfo;
    private TextView callTimer;
    private RtmClient mRtmClient;
    private ChatManager mChatManager;

    /**
     * Read from shared preferences and parsed as the integer RTC uid in joinChannel, so it must
     * hold a decimal int.
     */
    private String mUserId = "";
    /**
     * Taken from MySingleton and used as the receiver of every RTM message sent from here.
     */
    private String mPeerId = "";
    /**
     * Comes from the "callId" intent extra and defaults to 0. It serves as the channel name, as
     * the message_id of the end message and as the key for call log updates.
     */
    private long callId;
    private AudioManager mAudioMgr;
    /**
     * mp plays the outgoing ringback tone and is later replaced by the busy tone. mp1 is used only
     * by play().
     */
    MediaPlayer mp;
    MediaPlayer mp1;
    SearchDetails s_detail;
    private MediaPlayer mediaPlayer;
    private static final float BEEP_VOLUME = 9.10f;
    private CallLogsRepository callLogsRepository;
    /**
     * Comes from the "type" intent extra. onCreate calls equals on it, so the intent must carry
     * that extra.
     */
    String type = "";
    Intent serviceIntent;
    int brightness;

    /**
     * Reacts to the "call_action" broadcast according to its call_state code. The comments on each
     * case give their meaning.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // If the extra is missing, the value is 0, which matches no case, so the broadcast is
            // ignored.
            int call_status = intent.getIntExtra("call_state", 0);

            switch (call_status) {
                // ringing
                case 2:
                    callTimer.setText("Ringing...");
                    break;

                // busy
                case 7:
                    // The label is written now and again 50 ms later, so the delayed write
                    // replaces any text set during that gap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callTimer.setText("Busy...");
                        }
                    }, 50);
                    callTimer.setText("Busy...");
                    try {
                        // The ringback player is released before the busy tone replaces it. The
                        // screen closes only once the busy tone finishes, in the completion
                        // listener.
                        mp.release();
                        mp = MediaPlayer.create(VoiceChatViewActivity.this, R.raw.phone_busy);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                                VoiceChatViewActivity.this.finish();
                            }
                        });
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                // connected
                case 4:

                    // Connected: the call id is recorded as running, the shared timer starts, the
                    // back button appears, the foreground service starts and the ringback stops.
                    MySingleton.getInstance().setRunningCallId(callId);
                    mChatManager.startTimer();

                    MySingleton.getInstance().setActiveCall(true);
                    backImg.setVisibility(View.VISIBLE);
                    startService(VoiceChatViewActivity.this, serviceIntent);
                    stopMediaPlayer();
                    break;

                // ended by the peer
                case 3:

                // Case 3 falls through to this case, so both codes end the call from the far side.
                // The channel is not left here; because the active flag is now false, onDestroy
                // destroys the engine.
                case 5:


                    MySingleton.getInstance().setActiveCall(false);
                    MySingleton.getInstance().setRunningCallId(0);
                    stopMediaPlayer();
                    finish();

                    break;

                // ended by self
                case 6:
                    // Self-ended teardown. Both receivers are unregistered before the channel is
                    // left, so no later broadcast reaches the finishing screen.
                    stopService(serviceIntent);
                    mChatManager.stopTimer();

                    MySingleton.getInstance().setCallRunInBackground(false);
                    MySingleton.getInstance().setCallModel(null);
                    MySingleton.getInstance().setActiveCall(false);
                    LocalBroadcastManager.getInstance(VoiceChatViewActivity.this).unregisterReceiver(mMessageReceiver);
                    LocalBroadcastManager.getInstance(VoiceChatViewActivity.this).unregisterReceiver(callTimerReceiver);

                    MySingleton.getInstance().setActiveCall(false);
                    MySingleton.getInstance().setRunningCallId(0);
                    leaveChannel();
                    RtcEngine.destroy();
                    // The repository write and the log broadcast run on a separate thread, off the
                    // main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            callLogsRepository.updateEndTime(callId, System.currentTimeMillis());
                            sendCallLogsUpdate();
                        }
                    }).start();
                    finish();

                    break;

            }
        }
    };
    /**
     * Turns the "call_timer" seconds into a label. For example, 3725 gives 1 h, 2 min, 5 s and
     * shows "01:02:05", while 125 gives "02:05".
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            long callTime = intent.getLongExtra("TIME", 0);

            long hours = callTime / 3600;
            long minutes = (callTime % 3600) / 60;
            long seconds = callTime % 60;

            String s = "";
            if (hours > 0) {
                String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                s = timeString;
                callTimer.setText(s);
            } else {
                String timeString = String.format("%02d:%02d", minutes, seconds);
                s = timeString;
            }

            // A time of 0 leaves the current label, such as "Calling..." or "Ringing...", in
            // place.
            if (callTime > 0)
                callTimer.setText(s);

            // Because the time is a whole number of seconds, this holds only at 1, so the first
            // tick marks the call active. Incoming calls start the foreground service here;
            // outgoing ones start it in state 4.
            if (callTime < 2 && callTime > 0) {
                MySingleton.getInstance().setActiveCall(true);
                MySingleton.getInstance().setRunningCallId(callId);
                if (!type.equals("Outgoing")) {
                    startService(VoiceChatViewActivity.this, serviceIntent);
                }


            }

            // The back button is shown on every tick, including a tick of 0.
            backImg.setVisibility(View.VISIBLE);

        }
    };

    /**
     * Builds a new busy-tone player on every call and starts it right away.
     */
    public void play() {
        mp1 = MediaPlayer.create(this, R.raw.phone_busy);

        mp1.start();
    }

    /**
     * Stops and releases only a player that is still playing; a finished or paused player is left
     * as it is. Exceptions, for example from a player already released, are caught and logged.
     */
    private void stopMediaPlayer() {
        try {
            if (mp != null && mp.isPlaying()) {
                mp.stop();
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stopMediaPlayer1() {

        try {
            if (mp1 != null && mp1.isPlaying()) {
                mp1.stop();
                mp1.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the player only once, from the raw resource. If an IOException occurs, the field is
     * reset to null so that a later call tries again.
     */
    private void initBeepSound() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.phone_busy);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private SensorManager sensorManager;
    private Sensor proximity;
    PowerManager mPowerManager;
    PowerManager.WakeLock proximityWakeLock;
    /**
     * Starts at Float.MIN_VALUE, the smallest positive float, and is raised to the largest reading
     * seen. A reading below it counts as near. For example, readings of 5 then 0 give a max of 5,
     * so 0 is near.
     */
    float proximityCalibratedMax = Float.MIN_VALUE;
    boolean prevNear = false;

    @Override
    public final void onSensorChanged(SensorEvent event) {

        // The max is updated from every event, but only the proximity sensor is registered to this
        // listener.
        if (event.values[0] > proximityCalibratedMax) {
            proximityCalibratedMax = event.values[0];
        }

        // Until some reading has exceeded the starting value, prevNear keeps its last value. For
        // example, a first reading of 0 leaves the max at MIN_VALUE, so the state does not change.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && proximityCalibratedMax != Float.MIN_VALUE) {
            if (event.values[0] < proximityCalibratedMax) {
                prevNear = true;
            } else {
                prevNear = false;
            }
        }


        // The screen is switched only while the singleton reports an active call, so the sensor
        // has no effect before the call connects.
        if (MySingleton.getInstance().isActiveCall()) {

            if (prevNear) {

                // Near: the proximity wake lock blanks the display, and a dimAmount of 1 fully
                // darkens what lies behind the window.
                turnOffScreen();

                WindowManager.LayoutParams wm = getWindow().getAttributes();
                wm.dimAmount = 1f;
                getWindow().setAttributes(wm);
            } else {

                // Far: on API 27 and above the activity may turn the screen on. A partial wake
                // lock is then taken and at once swapped for the screen-bright lock by
                // turnOnScreen.
                if (Build.VERSION.SDK_INT >= 27) {
                    setTurnScreenOn(true);
                }


                mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                releaseProximityWakeLock();
                proximityWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CallScreenLock");


                if (!proximityWakeLock.isHeld()) {
                    proximityWakeLock.acquire();
                }


                turnOnScreen();
            }
        }
    }

    /**
     * Every new lock here is preceded by this call, so the field holds at most one acquired lock
     * at a time.
     */
    private void releaseProximityWakeLock() {
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP lights the display when the lock is acquired. mPowerManager must
     * already be set, which onCreate does.
     */
    public void turnOnScreen() {
        Log.v("ProximityActivity", "ON!");
        releaseProximityWakeLock();
        proximityWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "CallScreenLock");
        if (!proximityWakeLock.isHeld()) {
            proximityWakeLock.acquire();
        }

    }

    /**
     * Swaps whatever lock is held for one that turns the display off while the sensor reports
     * near.
     */
    public void turnOffScreen() {
        Log.v("ProximityActivity", "OFF!");
        releaseProximityWakeLock();
        proximityWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "CallScreenLock");
        if (!proximityWakeLock.isHeld()) {
            proximityWakeLock.acquire();
        }

    }

    /**
     * Publishes the content view through the singleton and registers for proximity events on every
     * resume, paired with the unregister in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        View v = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(v);
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Order matters here. The managers and the service intent are set up first, both receivers are
     * registered before getIntentData, and getIntentData runs last so the views and callModel it
     * writes already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_chat_view);
        callLogsRepository = new CallLogsRepository(getApplicationContext());
        mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        serviceIntent = new Intent(this, ForgroundServicesForCallnChatRoom.class);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // The timer receiver is registered before any tone or engine starts, so early ticks are
        // not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));

        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        mUserId = SharedPreferenceManager.getId(VoiceChatViewActivity.this);
        mPeerId = MySingleton.getInstance().getPeerID();

        Intent intent = getIntent();
        callId = intent.getLongExtra("callId", 0);
        type = getIntent().getStringExtra("type");
        callModel = new CallModel();

        // For a fresh outgoing call, any leftover timer is stopped and the ringback plays through
        // the earpiece in communication mode. If the tone ends before the call turns active, the
        // end message is sent and the screen closes.
        if (type.equals("Outgoing")) {

            if (!MySingleton.getInstance().isCallRunInBackground()) {
                mChatManager.stopTimer();
                mp = MediaPlayer.create(this, R.raw.landline_phone);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {

                        if (!MySingleton.getInstance().isActiveCall()) {
                            sendAudioCallMessage();
                            finish();
                        }

                    }
                });
                mAudioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioMgr.setSpeakerphoneOn(false);
            }

        } else {

            // A fresh incoming call restarts the shared timer from zero. When a call is being
            // resumed from the background, the running timer and the tones are left untouched.
            if (!MySingleton.getInstance().isCallRunInBackground()) {
                mChatManager.stopTimer();
                mChatManager.startTimer();
            }

        }

        user_image = findViewById(R.id.user_image);
        userInfo = findViewById(R.id.call_info);
        callTimer = findViewById(R.id.call_timer);
        backImg = findViewById(R.id.backImg);
        // Hidden until state 4 or a timer tick makes it visible.
        backImg.setVisibility(View.GONE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Active call: the mute and speaker choices are saved into the CallModel, the call
                // is marked as running in the background and the screen closes without leaving the
                // channel. The engine survives because onDestroy destroys it only when no call is
                // active.
                if (MySingleton.getInstance().isActiveCall()) {
                    callModel.setMute(mute);
                    callModel.setSpeakerOn(speaker);
                    MySingleton.getInstance().setCallModel(callModel);
                    MySingleton.getInstance().getCallModel().setMute(mute);
                    MySingleton.getInstance().getCallModel().setSpeakerOn(speaker);
                    MySingleton.getInstance().setCallRunInBackground(true);
                    finish();
                } else {

                    // No active call, so setup is cancelled. The end message goes to the peer only
                    // if the label is not "Calling..." or "Busy..."; for example, "Ringing..."
                    // sends it.
                    stopMediaPlayer();
                    LocalBroadcastManager.getInstance(VoiceChatViewActivity.this).unregisterReceiver(mMessageReceiver);
                    LocalBroadcastManager.getInstance(VoiceChatViewActivity.this).unregisterReceiver(callTimerReceiver);

                    MySingleton.getInstance().setActiveCall(false);
                    MySingleton.getInstance().setRunningCallId(0);
                    leaveChannel();
                    RtcEngine.destroy();
                    mRtcEngine = null;
                    String string = callTimer.getText().toString().trim();
                    if (string.equals("Calling...") || string.equals("Busy...")) {

                    } else {
                        sendAudioCallMessage();
                    }
                    finish();
                }
            }

        });
        imageView = findViewById(R.id.fullview);

        LocalBroadcastManager.getInstance(VoiceChatViewActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("call_action"));

        // Any existing engine is destroyed before the new one is set up whenever a chat search
        // detail is present.
        if (MySingleton.getInstance().getChatSearchDetail() != null) {
            RtcEngine.destroy();
        }
        getIntentData();


    }

    /**
     * Created in onCreate just before getIntentData fills it in and publishes it through the
     * singleton.
     */
    CallModel callModel;

    /**
     * Reads the peer from the singleton's SearchDetails. Any exception, such as a null
     * SearchDetails, is caught and logged, which leaves the screen without a started engine.
     */
    private void getIntentData() {

        try {

            getIntent().getStringExtra("Chat_Id");

            s_detail = MySingleton.getInstance().getSearchDetails();

            String profile_image = s_detail.getPhoto();
            callModel.setCallId(callId);
            callModel.setTargetName(s_detail.getFirstname());
            callModel.setImagePath(profile_image);
            callModel.setType(type);
            callModel.setPeerMode(true);
            callModel.setUserId(mUserId);
            callModel.setS_detail(s_detail);

            // When a call resumes from the background, the saved mute and speaker state are copied
            // into the fields so that the toggles, onPause and the back button write back the same
            // values.
            if (MySingleton.getInstance().isActiveCall()) {
                callModel.setMute(MySingleton.getInstance().getCallModel().isMute());
                callModel.setSpeakerOn(MySingleton.getInstance().getCallModel().isSpeakerOn());
                mute = callModel.isMute();
                speaker = callModel.isSpeakerOn();
            }

            MySingleton.getInstance().setCallModel(callModel);



            ImageView mute = (ImageView) findViewById(R.id.mute);
            ImageView speaker = (ImageView) findViewById(R.id.speaker);

            if (callModel.isMute()) {
                mute.setSelected(true);
                mute.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            } else {
                mute.setSelected(false);
                mute.clearColorFilter();
            }

            if (callModel.isSpeakerOn()) {
                speaker.setSelected(true);
                speaker.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            } else {
                speaker.setSelected(false);
                speaker.clearColorFilter();
            }

            // A blocked peer (value 1) gets no photo, and further down no engine; the shown name
            // becomes "User".
            if (s_detail.getBlocked() == 1) {
                profile_image = "";
            }

            userInfo.setText(s_detail.getFirstname());
            callTimer.setText("Calling...");

            // An empty photo name or the literal text "null" counts as no photo. Otherwise the
            // name is appended to the upload base path and loaded into both image views.
            if (!Utility.isNullOrEmpty(profile_image) && !profile_image.equalsIgnoreCase("null")) {
                profile_image = "https://app.example/uploads/userpic/" + profile_image;
                Log.e("photo", profile_image.trim());
                Glide.with(this).load(profile_image.trim()).into(user_image);
                Glide.with(this).load(profile_image.trim()).into(imageView);
            } else {
                user_image.setBackgroundResource(R.drawable.user_dp);
                imageView.setBackgroundResource(R.drawable.user_dp);
            }

            if (s_detail.getBlocked() == 0) {
                // If the permission is missing, a request is launched and the engine start moves
                // to onRequestPermissionsResult.
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                    initAgoraEngineAndJoinChannel();

                }

            } else {
                userInfo.setText("User");

                // For a blocked peer, the end message is sent and the screen closes after 3000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendAudioCallMessage();
                        finish();
                    }
                }, 3000);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Engine creation and join run on a worker thread, so mRtcEngine can still be null for a
     * moment. The mute and speaker handlers check for that. Ending the call waits in leaveChannel
     * until both are done, so the engine is not destroyed between them.
     */
    private void initAgoraEngineAndJoinChannel() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (VoiceChatViewActivity.this) {
                    initializeAgoraEngine();
                    joinChannel();
                }
            }
        }).start();

    }

    /**
     * An overload that returns true only when the permission is already granted; on false, a
     * runtime permission request has just been launched.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.i(LOG_TAG, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * A denial, or an empty result from a cancelled request, shows a toast, sends the end message
     * and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(LOG_TAG, "onRequestPermissionsResult " + (grantResults.length > 0 ? grantResults[0] : -1) + " " + requestCode);

        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initAgoraEngineAndJoinChannel();

                } else {
                    showLongToast("No permission for " + Manifest.permission.RECORD_AUDIO);
                    sendAudioCallMessage();
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Can be called from any thread because it posts the toast to the UI thread.
     */
    public final void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Always stops the tone, unregisters both receivers and drops the wake lock. The engine is
     * destroyed only when no call is active, so a call handed off to the background keeps its
     * engine.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopMediaPlayer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);

        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release(); //release the lock
        }

        if (!MySingleton.getInstance().isActiveCall()) {
            RtcEngine.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The sensor listener is paired with the register call in onResume.
        sensorManager.unregisterListener(this);

        // For an active call, the current mute and speaker state are saved and the call is marked
        // as running in the background. If no CallModel exists, the call flags are cleared
        // instead.
        if (MySingleton.getInstance().isActiveCall()) {

            if (MySingleton.getInstance().getCallModel() != null) {
                MySingleton.getInstance().getCallModel().setMute(mute);
                MySingleton.getInstance().getCallModel().setSpeakerOn(speaker);
                MySingleton.getInstance().setCallRunInBackground(true);
            } else {
                MySingleton.getInstance().setActiveCall(false);
                MySingleton.getInstance().setRunningCallId(0);
            }
        }

    }

    /**
     * These mirror the two toggle buttons and are copied into the CallModel on back, onPause and
     * resume.
     */
    boolean mute, speaker;

    /**
     * Sets the local audio mute state.
     * This method is used to enable or disable the local audio capture.
     */

    public void onLocalAudioMuteClicked(View view) {
        // The new state is the reverse of the button's selection. If the engine has not been
        // created yet, only the button and the field change.
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
            mute = false;
        } else {
            mute = true;
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }

        if (mRtcEngine != null)
            mRtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    /**
     * Sets the audio playback route to the speakerphone or headset.
     * This method is used to switch between speakerphone and headset.
     */

    public void onSwitchSpeakerphoneClicked(View view) {
        // The button selection is flipped, but the audio route is toggled from AudioManager's own
        // current speakerphone state.
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            speaker = false;
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            speaker = true;
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }

        if (!mAudioMgr.isSpeakerphoneOn()) {
            mAudioMgr.setSpeakerphoneOn(true);
            mAudioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioMgr.setSpeakerphoneOn(false);
            mAudioMgr.setWiredHeadsetOn(true);
        }

        if (mRtcEngine != null) {
            // The engine receives the button's new selection, if it exists yet.
            mRtcEngine.setEnableSpeakerphone(view.isSelected());
        }
    }

    /**
     * Initializes the local SDK.
     */
    private void initializeAgoraEngine() {
        // Uses the app id from a string resource. A failure is logged and rethrown as a
        // RuntimeException on the worker thread.
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Allows a user to join a channel.
     */
    private void joinChannel() {

        // The token comes from a string resource and is replaced by null when it is empty or still
        // the placeholder text.
        String accessToken = getString(R.string.agora_access_token);

        String sID = getResources().getString(R.string.agora_app_id);
        String sCertificate = getResources().getString(R.string.agora_certificate);

        // The channel name is the call id in decimal, so callId 1234 joins channel "1234". Both
        // parties join the same channel by sharing that id.
        String channelName = "" + callId;
        String uid = "" + mUserId;
        new RtcTokenBuilderSample();

        if (TextUtils.equals(accessToken, "") || TextUtils.equals(accessToken, "#YOUR ACCESS TOKEN#")) {
            accessToken = null;
        }
        // The uid is parsed from mUserId; a value that is not a decimal int throws
        // NumberFormatException here.
        mRtcEngine.joinChannel(accessToken, channelName, "Extra Optional Data", Integer.parseInt(uid));
    }

    /**
     * Allows a user to leave a channel.
     */
    private synchronized void leaveChannel() {
        // The shared call state is cleared even when no engine exists, for example when the call
        // is cancelled before engine setup.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        MySingleton.getInstance().setCallRunInBackground(false);
        MySingleton.getInstance().setCallModel(null);
        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);
    }

    /**
     * Runs on the UI thread from the peer-offline callback and performs the same teardown as
     * ending the call locally. finish() does not return early, so the two singleton writes after
     * it still run.
     */
    private void onRemoteUserLeft(int uid, int reason) {

        mChatManager.stopTimer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);
        leaveChannel();
        RtcEngine.destroy();
        mRtcEngine = null;
        sendCallLogsUpdate();
        finish();
        MySingleton.getInstance().setCallRunInBackground(false);
        MySingleton.getInstance().setCallModel(null);
    }

    private void onRemoteUserVoiceMuted(int uid, boolean muted) {

    }

    /**
     * Full local teardown, including stopping the foreground service. The end message is skipped
     * only when the label reads "Busy...".
     */
    public void onEncCallClicked(View view) {

        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);

        mChatManager.stopTimer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);

        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);
        stopService(serviceIntent);
        stopMediaPlayer();
        leaveChannel();
        RtcEngine.destroy();
        sendCallLogsUpdate();
        mRtcEngine = null;
        String string = callTimer.getText().toString().trim();
        if (string.equals("Busy...")) {

        } else {
            sendAudioCallMessage();
        }
        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);
        finish();

    }

    @Override
    public void onBackPressed() {

        // Back does something only during an active call, and then acts like the back button.
        // Otherwise the press is ignored.
        if (MySingleton.getSingle_instance().isActiveCall()) {
            backImg.performClick();
        }

    }

    /**
     * Sends the peer a JSON RTM message whose call_state 6 is the same code that mMessageReceiver
     * handles as ended by self, then updates the call log.
     */
    private void sendAudioCallMessage() {
        RtmMessage message = mRtmClient.createMessage();

        try {
            JSONObject lJsonObject = new JSONObject();
            lJsonObject.put("type", 9);
            lJsonObject.put("sender", mUserId);
            lJsonObject.put("receiver", mPeerId);
            lJsonObject.put("call_type", 2);
            lJsonObject.put("call_state", 6);
            lJsonObject.put("message_id", callId);
            message.setText(String.valueOf(lJsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPeerMessage(message);
        MessageBean messageBean = new MessageBean(mUserId, message, true);
        messageBean.setTimestamp(System.currentTimeMillis());
        messageBean.setChat_id(mPeerId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String string = callTimer.getText().toString().trim();
                // A call still at "Calling" or "Ringing" gets status 11 and no end time; any other
                // label records the end time now.
                if (string.contains("Calling") || string.contains("Ringing")) {
                    callLogsRepository.updateStatus(callId, 11);
                } else {
                    callLogsRepository.updateEndTime(callId, System.currentTimeMillis());
                }
                sendCallLogsUpdate();
            }
        }).start();

    }

    /**
     * The result is only logged; a failed send is not retried.
     */
    private void sendPeerMessage(final RtmMessage message) {
        mRtmClient.sendMessageToPeer(mPeerId, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("Message status", "Sent Message");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());
            }
        });
    }

    /**
     * Sends an empty local broadcast so that listeners can reload the call logs.
     */
    private void sendCallLogsUpdate() {
        Intent intent = new Intent("call_logs_update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * On API 26 and above, the service must be started as a foreground service; older versions use
     * a plain start.
     */
    public void startService(final Context context, final Intent serviceIntent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
