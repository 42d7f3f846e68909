package com.ralvimex.messenger.chatmodule.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.activities.CallMinimiseService;
import com.ralvimex.messenger.activities.ForgroundServicesForCallnChatRoom;
import com.ralvimex.messenger.chatmodule.model.CallLogsRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen for a single video call, the video twin of VoiceChatViewActivity: the same extras
 * ("callId", "type" "Outgoing" or anything else for an incoming call, plus "SearchDetails"), the same
 * type 9 signalling (call_type 3) and the same "call_action" / "call_timer" broadcasts. The peer's
 * video is drawn in remote_video_view_container; the peer joins the RTC channel "callId" with its
 * user id as uid. Back during an active call leaves the call running: the engine and the peer's uid
 * stay in MySingleton for CallMinimiseService's overlay, which reopens this screen.
 */
public class VideoChatViewActivity extends AppCompatActivity {
    private static final String LOG_TAG = "VideoChatViewActivity";
    private static final int PERMISSION_REQ_ID = 23;

    /**
     * The screen showing the call. A call moved to the background keeps its engine, whose handler
     * then reaches the screen reopened for it.
     */
    private static VideoChatViewActivity current;

    private static final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserOffline(final int uid, final int reason) {
            final VideoChatViewActivity activity = current;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onCallEnded();
                    }
                });
            }
        }
    };

    private RtcEngine mRtcEngine;
    private FrameLayout mRemoteContainer;
    private TextView userInfo;
    private TextView callTimer;
    private ImageView backImg;
    private RtmClient mRtmClient;
    private ChatManager mChatManager;
    private CallLogsRepository callLogsRepository;

    private String mUserId = "";
    private String mPeerId = "";
    private long callId;
    String type = "";
    SearchDetails s_detail;
    CallModel callModel;
    MediaPlayer mp;
    Intent serviceIntent;
    boolean mute;

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int call_status = intent.getIntExtra("call_state", 0);

            switch (call_status) {
                // ringing
                case 2:
                    callTimer.setText("Ringing...");
                    break;

                // connected
                case 4:
                    MySingleton.getInstance().setRunningCallId(callId);
                    mChatManager.startTimer();
                    MySingleton.getInstance().setActiveCall(true);
                    backImg.setVisibility(View.VISIBLE);
                    startService(VideoChatViewActivity.this, serviceIntent);
                    stopMediaPlayer();
                    break;

                // busy, rejected, no answer
                case 7:
                case 3:
                case 5:
                    leaveCall();
                    break;

                // ended by the peer
                case 6:
                    onCallEnded();
                    break;
            }
        }
    };

    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // TIME is in seconds: 125 shows as 02:05, 3725 as 01:02:05.
            long callTime = intent.getLongExtra("TIME", 0);

            long hours = callTime / 3600;
            long minutes = (callTime % 3600) / 60;
            long seconds = callTime % 60;

            if (callTime > 0) {
                if (hours > 0) {
                    callTimer.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                } else {
                    callTimer.setText(String.format("%02d:%02d", minutes, seconds));
                }
            }

            // The first tick marks the call active. Incoming calls start the foreground service
            // here; outgoing calls start it on the connected broadcast.
            if (callTime < 2 && callTime > 0) {
                MySingleton.getInstance().setActiveCall(true);
                MySingleton.getInstance().setRunningCallId(callId);
                if (!"Outgoing".equals(type)) {
                    startService(VideoChatViewActivity.this, serviceIntent);
                }
            }

            if (callTime > 0) {
                backImg.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_view);
        current = this;

        callLogsRepository = new CallLogsRepository(getApplicationContext());
        serviceIntent = new Intent(this, ForgroundServicesForCallnChatRoom.class);

        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        mUserId = SharedPreferenceManager.getId(this);

        callId = getIntent().getLongExtra("callId", 0);
        type = getIntent().getStringExtra("type");
        s_detail = (SearchDetails) getIntent().getSerializableExtra("SearchDetails");
        if (s_detail == null) {
            s_detail = MySingleton.getInstance().getSearchDetails();
        }
        // The peer's id is also its RTC uid.
        mPeerId = s_detail.get_id();

        mRemoteContainer = findViewById(R.id.remote_video_view_container);
        userInfo = findViewById(R.id.call_info);
        callTimer = findViewById(R.id.call_timer);
        backImg = findViewById(R.id.backImg);
        final ImageView muteImg = findViewById(R.id.mute);
        ImageView endCallImg = findViewById(R.id.end_call);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("call_action"));
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));

        callModel = new CallModel();
        callModel.setCallId(callId);
        callModel.setTargetName(s_detail.getFirstname());
        callModel.setImagePath(s_detail.getPhoto());
        callModel.setType(type);
        callModel.setPeerMode(true);
        callModel.setUserId(mUserId);
        callModel.setS_detail(s_detail);
        if (MySingleton.getInstance().isActiveCall() && MySingleton.getInstance().getCallModel() != null) {
            mute = MySingleton.getInstance().getCallModel().isMute();
            callModel.setMute(mute);
        }
        MySingleton.getInstance().setCallModel(callModel);

        if (mute) {
            muteImg.setSelected(true);
            muteImg.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }

        userInfo.setText(s_detail.getFirstname());
        callTimer.setText("Calling...");
        backImg.setVisibility(View.GONE);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        muteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mute = !muteImg.isSelected();
                muteImg.setSelected(mute);
                if (mute) {
                    muteImg.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                } else {
                    muteImg.clearColorFilter();
                }
                callModel.setMute(mute);
                if (mRtcEngine != null) {
                    mRtcEngine.muteLocalAudioStream(mute);
                }
            }
        });

        endCallImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVideoCallMessage();
                leaveCall();
            }
        });

        // Back from the overlay: the running engine is taken up again.
        if (MySingleton.getInstance().isVideoCallRunInBackground() && MySingleton.getInstance().getVideoRtcEngine() != null) {
            MySingleton.getInstance().setVideoCallRunInBackground(false);
            stopService(new Intent(this, CallMinimiseService.class));
            mRtcEngine = MySingleton.getInstance().getVideoRtcEngine();
            backImg.setVisibility(View.VISIBLE);
            setupRemoteVideo(MySingleton.getInstance().getVideoUID());
            return;
        }

        if ("Outgoing".equals(type)) {
            mChatManager.stopTimer();
            try {
                mp = MediaPlayer.create(this, R.raw.landline_phone);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // The ringback ran out with nobody answering.
                        if (!MySingleton.getInstance().isActiveCall()) {
                            sendVideoCallMessage();
                            leaveCall();
                        }
                    }
                });
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mChatManager.stopTimer();
            mChatManager.startTimer();
        }

        if (s_detail.getBlocked() == 1) {
            // A blocked peer is never called: the screen closes after 3 seconds.
            userInfo.setText("User");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendVideoCallMessage();
                    leaveCall();
                }
            }, 3000);
        } else if (checkPermissions()) {
            initAgoraEngineAndJoinChannel();
        }
    }

    /**
     * Returns true when the microphone and camera may be used; otherwise asks for them and returns
     * false.
     */
    private boolean checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                    PERMISSION_REQ_ID);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_ID) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initAgoraEngineAndJoinChannel();
            } else {
                Toast.makeText(getApplicationContext(), "No permission for camera and microphone", Toast.LENGTH_LONG).show();
                sendVideoCallMessage();
                leaveCall();
            }
        }
    }

    /**
     * Joins the channel named by the call id as uid = this user's id and binds the peer's uid to
     * the remote view. The engine and the peer's uid are kept in MySingleton for the overlay.
     */
    private void initAgoraEngineAndJoinChannel() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
        mRtcEngine.enableVideo();
        mRtcEngine.muteLocalAudioStream(mute);
        MySingleton.getInstance().setVideoRtcEngine(mRtcEngine);

        int peerUid = Integer.parseInt(mPeerId);
        MySingleton.getInstance().setVideoUID(peerUid);
        setupRemoteVideo(peerUid);

        String accessToken = getString(R.string.agora_access_token);
        if (TextUtils.equals(accessToken, "") || TextUtils.equals(accessToken, "#YOUR ACCESS TOKEN#")) {
            accessToken = null;
        }
        mRtcEngine.joinChannel(accessToken, "" + callId, "Extra Optional Data", Integer.parseInt(mUserId));
    }

    private void setupRemoteVideo(int uid) {
        mRemoteContainer.removeAllViews();
        SurfaceView remoteView = RtcEngine.CreateRendererView(getBaseContext());
        mRemoteContainer.addView(remoteView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        remoteView.setTag(uid);
    }

    /**
     * The call ended after it was answered: its end time is written, then the call is left.
     */
    private void onCallEnded() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callLogsRepository.updateEndTime(callId, System.currentTimeMillis());
                sendCallLogsUpdate();
            }
        }).start();
        leaveCall();
    }

    /**
     * Tears the call down: ringback, foreground service and overlay, timer, receivers, channel and
     * engine, and the call state in MySingleton; then the call logs are asked to refresh and the
     * screen closes.
     */
    private void leaveCall() {
        stopMediaPlayer();
        stopService(serviceIntent);
        stopService(new Intent(this, CallMinimiseService.class));
        mChatManager.stopTimer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);

        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null;
        }

        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);
        MySingleton.getInstance().setVideoCallRunInBackground(false);
        MySingleton.getInstance().setCallModel(null);
        MySingleton.getInstance().setVideoRtcEngine(null);
        MySingleton.getInstance().setVideoUID(0);

        sendCallLogsUpdate();
        finish();
    }

    /**
     * Sends the peer the end message (call_state 6) and updates the local log: a call still
     * showing "Calling" or "Ringing" gets status 11, an answered one its end time.
     */
    private void sendVideoCallMessage() {
        RtmMessage message = mRtmClient.createMessage();

        try {
            JSONObject lJsonObject = new JSONObject();
            lJsonObject.put("type", 9);
            lJsonObject.put("sender", mUserId);
            lJsonObject.put("receiver", mPeerId);
            lJsonObject.put("call_type", 3);
            lJsonObject.put("call_state", 6);
            lJsonObject.put("message_id", callId);
            message.setText(String.valueOf(lJsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }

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

        final String string = callTimer.getText().toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (string.contains("Calling") || string.contains("Ringing")) {
                    callLogsRepository.updateStatus(callId, 11);
                } else {
                    callLogsRepository.updateEndTime(callId, System.currentTimeMillis());
                }
                sendCallLogsUpdate();
            }
        }).start();
    }

    private void stopMediaPlayer() {
        try {
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp = null;
    }

    /**
     * Back is ignored unless a call is active. During an active call the screen closes and the call
     * goes on in the background.
     */
    @Override
    public void onBackPressed() {
        if (MySingleton.getInstance().isActiveCall()) {
            callModel.setMute(mute);
            MySingleton.getInstance().setCallModel(callModel);
            MySingleton.getInstance().setVideoCallRunInBackground(true);
            finish();
        }
    }

    /**
     * The engine is destroyed here only when no call is active, so a call moved to the background
     * keeps its video.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopMediaPlayer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);

        if (!MySingleton.getInstance().isActiveCall() && mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        // A call going on in the background keeps this screen as the one its engine reports to.
        if (current == this && !MySingleton.getInstance().isActiveCall()) {
            current = null;
        }
    }

    private void sendCallLogsUpdate() {
        Intent intent = new Intent("call_logs_update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void startService(final Context context, final Intent serviceIntent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
