package com.ralvimex.messenger.chatmodule.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.model.CallLogsRepository;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callee's side of a call. ChatManager (an RTM type 9 message with call_state 1) and
 * FirebaseBackgroundService (a call push) start it with "call_type" (2 voice, 3 video) and
 * "callId"; the caller's id is MySingleton's peer id. It answers the caller with type 9 messages:
 * 2 ringing when it shows, 4 accepted (then the call screen opens with type "Incoming"), 3 rejected,
 * or 5 no answer when nobody picks up within RING_TIME. A caller who gives up first sends 6, which
 * ChatManager turns into a "call_action" broadcast with call_state 11; the screen then closes and
 * the call is logged as missed (status 5, the status the missed-call list shows for incoming rows).
 */
public class RingingActivity extends AppCompatActivity {
    private static final String LOG_TAG = "RingingActivity";
    private static final long RING_TIME = 45 * 1000;

    /**
     * The call this screen was last shown for. After a push the same call can arrive again over RTM
     * once the client has logged in; that second start closes at once. The screen recreated for
     * the same call (a rotation, a restored process) rings on.
     */
    private static long ringingCallId;

    private CircleImageView user_image;
    private TextView userInfo;
    private TextView callInfo;
    private Button acceptBtn;
    private Button rejectBtn;

    private ChatManager mChatManager;
    private RtmClient mRtmClient;
    private CallLogsRepository callLogsRepository;
    private String mUserId = "";
    private String mPeerId = "";
    private long callId;
    private int callType;
    private SearchDetails s_detail;
    private MediaPlayer mp;
    private final Handler handler = new Handler();
    private boolean answered;

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int call_status = intent.getIntExtra("call_state", 0);

            switch (call_status) {
                // the caller hung up before an answer
                case 11:
                    if (!answered) {
                        answered = true;
                        stopRinging();
                        logMissedCall();
                        finish();
                    }
                    break;

                // ChatManager already stored the call as missed
                case 6:
                    if (!answered) {
                        answered = true;
                        stopRinging();
                        finish();
                    }
                    break;
            }
        }
    };

    private final Runnable noAnswer = new Runnable() {
        @Override
        public void run() {
            if (!answered) {
                answered = true;
                stopRinging();
                sendCallState(5);
                logMissedCall();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callId = getIntent().getLongExtra("callId", 0);
        callType = getIntent().getIntExtra("call_type", 2);

        if (callId == ringingCallId && savedInstanceState == null) {
            finish();
            return;
        }
        ringingCallId = callId;

        setContentView(R.layout.activity_ringing);

        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        callLogsRepository = new CallLogsRepository(getApplicationContext());
        mUserId = SharedPreferenceManager.getId(this);
        mPeerId = MySingleton.getInstance().getPeerID();

        user_image = findViewById(R.id.user_image);
        userInfo = findViewById(R.id.call_info);
        callInfo = findViewById(R.id.call_type_text);
        acceptBtn = findViewById(R.id.accept_call);
        rejectBtn = findViewById(R.id.reject_call);

        if (callType == 3) {
            callInfo.setText(R.string.incoming_video_call);
        } else {
            callInfo.setText(R.string.incoming_voice_call);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("call_action"));

        try {
            mp = MediaPlayer.create(this, R.raw.reciver_tune);
            mp.setLooping(true);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendCallState(2);
        handler.postDelayed(noAnswer, RING_TIME);

        // ChatManager puts the caller's details in MySingleton; after a push they are looked up here.
        s_detail = MySingleton.getInstance().getSearchDetails();
        if (s_detail != null && s_detail.get_id() != null && s_detail.get_id().equals(mPeerId)) {
            showCaller();
        } else {
            new UserSearchRepository(getApplicationContext()).getUserByPeerTask(mPeerId, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    s_detail = (SearchDetails) output;
                    // a caller never stored here is shown by id
                    if (s_detail == null) {
                        s_detail = new SearchDetails();
                        s_detail.set_id(mPeerId);
                        s_detail.setFirstname(mPeerId);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // the call may have ended, and the screen gone, before the lookup
                            if (!isDestroyed()) {
                                showCaller();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Fills in the caller and enables the buttons; accepting needs the caller's details for the call
     * screen.
     */
    private void showCaller() {
        String profile_image = s_detail.getPhoto();
        userInfo.setText(s_detail.getFirstname());

        // A blocked user's name and photo are hidden, as on the call screen.
        if (s_detail.getBlocked() == 1) {
            userInfo.setText("User");
            profile_image = "";
        }

        if (!TextUtils.isEmpty(profile_image) && !profile_image.equalsIgnoreCase("null")) {
            Glide.with(this).load(("https://app.example/uploads/userpic/" + profile_image).trim()).into(user_image);
        } else {
            user_image.setImageResource(R.drawable.user_dp);
        }

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answered) {
                    return;
                }
                answered = true;
                stopRinging();
                sendCallState(4);

                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        callLogsRepository.updateStatus(callId, 4);
                        callLogsRepository.updateStartTime(callId, System.currentTimeMillis());
                    }
                });

                MySingleton.getInstance().setPeerID(mPeerId);
                MySingleton.getInstance().setSearchDetails(s_detail);

                Intent intent;
                if (callType == 3) {
                    // Call state left in MySingleton is cleared before a video call screen starts.
                    MySingleton.getInstance().setVideoCallRunInBackground(false);
                    MySingleton.getInstance().setVideoUID(0);
                    MySingleton.getInstance().setCallModel(null);
                    MySingleton.getInstance().setVideoRtcEngine(null);
                    intent = new Intent(RingingActivity.this, VideoChatViewActivity.class);
                } else {
                    intent = new Intent(RingingActivity.this, VoiceChatViewActivity.class);
                }
                intent.putExtra("chatMode", true);
                intent.putExtra("targetName", mPeerId);
                intent.putExtra("userId", mUserId);
                intent.putExtra("imagePath", s_detail.getPhoto());
                intent.putExtra("SearchDetails", s_detail);
                intent.putExtra("callId", callId);
                intent.putExtra("type", "Incoming");
                startActivity(intent);
                finish();
            }
        });

        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answered) {
                    return;
                }
                answered = true;
                stopRinging();
                sendCallState(3);

                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        callLogsRepository.updateStatus(callId, 3);
                        sendCallLogsUpdate();
                    }
                });
                finish();
            }
        });
    }

    /**
     * The call log row ChatManager wrote for this call becomes a missed call, and the calls tab
     * badge is raised. Log writes go on AsyncTask's serial executor, after ChatManager's insert of
     * the row.
     */
    private void logMissedCall() {
        MySingleton.getInstance().setMissCall(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                callLogsRepository.updateStatus(callId, 5);
                sendCallLogsUpdate();
            }
        });
    }

    /**
     * Sends the caller a type 9 message with the given call_state for this call.
     */
    private void sendCallState(int state) {
        RtmMessage message = mRtmClient.createMessage();
        try {
            JSONObject json = new JSONObject();
            json.put("type", 9);
            json.put("sender", mUserId);
            json.put("receiver", mPeerId);
            json.put("call_type", callType);
            json.put("call_state", state);
            json.put("message_id", callId);
            message.setText(String.valueOf(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mRtmClient.sendMessageToPeer(mPeerId, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e(LOG_TAG, "Sent call state");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(LOG_TAG, errorInfo.getErrorDescription());
            }
        });
    }

    private void stopRinging() {
        handler.removeCallbacks(noAnswer);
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

    private void sendCallLogsUpdate() {
        Intent intent = new Intent("call_logs_update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Back does nothing: the call is answered or declined with the buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRinging();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
}
