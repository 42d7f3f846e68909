package com.ralvimex.messenger.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.utils.ImageUtil;
import com.ralvimex.messenger.easypermissions.EasyPermissions;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.EmojiEditText;
import com.ralvimex.messenger.utility.MySingleton;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmMessage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener, AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {
    private static final String LOG_TAG;
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    String photo;
    private RtmClient mRtmClient;
    private String mUserId;
    private RecyclerView mRecyclerView;
    private EmojiEditText mEtMessage;
    private MessageAdapter mMessageAdapter;
    private String room_id = "";
    private ProgressDialog pDialog;
    private LinearLayout
        exitLayout, muteLayout, speakerLayout, saveLayout, reportLayout, wallpaperLayout;
    Switch muteSwitch, speakerSwitch, saveSwitch;
    DrawerLayout mDrawerlayout;
    int colorCode = 0;
    RequestQueue requestQueue;
    boolean leaveRoomFlag = false;
    Intent serviceIntent;
    int channelUID = 0;
    private AudioManager mAudioMgr;
    AudioRecordView audioRecordView;
    private TextView audio_count;
    ChatSearchDetail chatSearchDetail;
    LinearLayout drawer_layout1;
    boolean wallpaperChanged = false;
    private MediaRecorder recorder;
    private long time;
    TimerTask timeTask;
    private String audioCacheFile = null;
    private String recordingFilePath = "";
    int audio_time_counter = 0;
    Timer timer = new Timer();
    private boolean isRecording = false;

    private void setListener() {

        audioRecordView.getEmojiView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioRecordView.hideAttachmentOptionView();
                audioRecordView.getEmojiPopup().toggle();
            }
        });

        audioRecordView.getAttachmentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the system picker opens, since the activity goes to the background
                // meanwhile.
                MySingleton.getInstance().setInSideApp(true);
                // With storage read denied, this only requests it under code 103. The picker does
                // not open on this click.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChatRoomNewActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                } else {
                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    someActivityResultLauncher.launch(i);
                }
            }
        });

        audioRecordView.getCameraView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioRecordView.hideAttachmentOptionView();
                if (checkPermission()) {
                    takePhoto(v);
                } else {
                    requestPermission();
                }
            }
        });

        audioRecordView.getSendView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageOnClick();
            }
        });

    }


    // Counts the seconds of the running audio recording
    private TimerTask setupTimer() {
        TimerTask tasknew = new TimerTask() {
            @Override
            public void run() {
                audio_time_counter++;
            }
        };
        timer.scheduleAtFixedRate(tasknew, 1000, 1000);
        return tasknew;

    }

    public boolean CheckPermissions() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void RequestPermissions() {
        ActivityCompat.requestPermissions(ChatRoomNewActivity.this, new String[]
                {Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Returns the cache path even when permissions are missing and only a request is made, so the
     * path may name a file never written. Returns null only when an exception escapes.
     */
    private String startRecording(MediaRecorder recorder) {
        try {

            audioCacheFile = ImageUtil.getCacheFile(this, 7);
            if (CheckPermissions()) {
                mEtMessage.setVisibility(View.GONE);

                // MediaRecorder needs this order: source, then format, then encoder and output
                // file, then prepare, then start. A different order throws IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(audioCacheFile);

                try {
                    recorder.prepare();
                    recorder.start();
                    isRecording = true;
                    // The counter starts only after start() succeeds. If prepare() fails,
                    // isRecording stays false and no task is scheduled.
                    timeTask = setupTimer();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "prepare() failed");
                }
            } else {
                RequestPermissions();
            }
            return audioCacheFile;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private void stopRecording(MediaRecorder recorder) {
        try {
            // The counter is reset before the label is set, so the label always reads "Recording :
            // 0 Sec" after a stop.
            audio_time_counter = 0;
            recorder.stop();
            recorder.release();
            audio_count.setText("Recording : " + audio_time_counter + " Sec");
            timeTask.cancel();
            mEtMessage.setVisibility(View.VISIBLE);
            isRecording = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendAudioMessage(String audioCacheFile1) {
        RtmMessage messageaudio = mRtmClient.createMessage();
        long timestamp = System.currentTimeMillis();
        int timeInSeconds = 0;
        Uri uri = Uri.parse(audioCacheFile1);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(this, uri);
        // extractMetadata returns null when no duration is stored. parseInt then throws outside
        // the try, and no bubble is added.
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        timeInSeconds = Integer.parseInt(durationStr) / 1000;
        // Only the seconds within the minute are kept. For 75000 ms: 75000 / 1000 = 75, 75 % 60 =
        // 15, labelled "15 Sec".
        timeInSeconds = timeInSeconds % 60;

        try {
            // This JSON goes only on the local bubble's message, with an empty media_id. The copy
            // sent to the channel is rebuilt after upload and carries the media id.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sender", mUserId);
            jsonObject.put("receiver", chatSearchDetail.getId());
            jsonObject.put("file_name", "");
            jsonObject.put("media_id", "");
            jsonObject.put("message_id", timestamp);
            jsonObject.put("message", timeInSeconds + " Sec");
            jsonObject.put("type", 7);
            jsonObject.put("photo", photo);
            jsonObject.put("color", colorCode);
            jsonObject.put("channelUID", channelUID);
            jsonObject.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
            jsonObject.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
            String json = String.valueOf(jsonObject);
            messageaudio.setText(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageBean messageBeanaudio = new MessageBean(mUserId, messageaudio, true);
        messageBeanaudio.setChat_id(chatSearchDetail.getId());
        messageBeanaudio.setCacheFile(audioCacheFile1);
        messageBeanaudio.setTimestamp(timestamp);
        messageBeanaudio.setReading_status(1);
        messageBeanaudio.setTxt_message(timeInSeconds + " Sec");
        messageBeanaudio.setMessage_type(7);
        messageBeanaudio.setMessage_status(3);
        // The bubble is added before the upload starts and gets status 3. The same timestamp is
        // its message_id and is later passed to updateSendStatus.
        mMessageBeanList.add(messageBeanaudio);
        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
        buildAudioSenderMessage(audioCacheFile, timestamp);
    }

    private void buildAudioSenderMessage(String message, final long timestamp) {
        // The file is uploaded first. Only the resulting media id lets the receiver fetch the
        // audio.
        ImageUtil.createFileMessage(this, mRtmClient, message, new ResultCallback<RtmFileMessage>() {
            @Override
            public void onSuccess(final RtmFileMessage rtmFileMessage) {
                RtmMessage messageaudio = mRtmClient.createMessage();
                int timeInSeconds = 0;
                Uri uri = Uri.parse(message);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(ChatRoomNewActivity.this, uri);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                timeInSeconds = Integer.parseInt(durationStr) / 1000;
                timeInSeconds = timeInSeconds % 60;

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sender", mUserId);
                    jsonObject.put("receiver", chatSearchDetail.getId());
                    jsonObject.put("file_name", "");
                    jsonObject.put("media_id", rtmFileMessage.getMediaId());
                    jsonObject.put("message_id", timestamp);
                    jsonObject.put("message", timeInSeconds + " Sec");
                    jsonObject.put("type", 7);
                    jsonObject.put("photo", photo);
                    jsonObject.put("color", colorCode);
                    jsonObject.put("channelUID", channelUID);
                    jsonObject.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                    jsonObject.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
                    String json = String.valueOf(jsonObject);
                    messageaudio.setText(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendChannelMessage(messageaudio, timestamp);
                // Marks the bubble as sent on the UI thread, because this callback may arrive on
                // another thread.
                runOnUiThread(() -> updateSendStatus(timestamp));
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("Error recived", errorInfo.toString());
            }
        });
    }

    @Override
    public void onRecordingStarted() {
        debug("started");
        // Whole seconds since the epoch, compared in onRecordingCompleted.
        time = System.currentTimeMillis() / 1000;
        recorder = new MediaRecorder();
        recordingFilePath = startRecording(recorder);
    }

    @Override
    public void onRecordingLocked() {
        debug("locked");
    }

    @Override
    public void onRecordingCompleted() {
        debug("completed");
        // This is a difference of truncated wall-clock seconds. A start at 100.9 s and an end at
        // 102.1 s gives 2, so a 1.2 s clip is sent, while a 1.9 s clip starting at 100.0 s gives
        // 1.
        int audioDuration = (int) ((System.currentTimeMillis() / 1000) - time);
        // Only clips longer than one whole second are stopped and sent. Otherwise the cache file
        // is deleted and nothing is sent.
        if (audioDuration > 1) {
            stopRecording(recorder);
            sendAudioMessage(audioCacheFile);
        } else {
            File file = new File(audioCacheFile);
            file.delete();
        }
    }

    @Override
    public void onRecordingCanceled() {
        debug("canceled");
        // Deletes whatever startRecording cached. Nothing is sent.
        File file = new File(audioCacheFile);
        file.delete();
    }


    private void debug(String message) {
        Log.d("AKR", message);
    }

    private void hideProgressDialog() {
        // Calls hide() only when the dialog is showing, so repeated calls do nothing.
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Posts to the same endpoint as leaveRoomObjReq. The only difference in the body is type "0"
     * here and "1" there.
     */
    private void joinRoomObjReq() {
        JSONObject params = new JSONObject();
        try {
            params.accumulate("user_id", SharedPreferenceManager.getId(getApplicationContext()));
            params.accumulate("room_id", room_id);
            params.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            params.accumulate("type", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app-backend.example/api/chat.php?activity=enter_leave_room", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e("responseJoin", "" + response);
                        try {
                            // History loads only when the response has data.file_url. Otherwise
                            // the JSONException is printed and no history is requested.
                            JSONObject object = response.getJSONObject("data");
                            String file_url = object.getString("file_url");
                            getHistory(file_url);

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LocationUpdateService", "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }
            }
        }) {

            @Override
            @NonNull
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @NonNull
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException ex) {

        }

    }

    /**
     * On success the activity finishes with RESULT_OK. On error it stays open with the dialog
     * hidden.
     */
    private void leaveRoomObjReq() {
        JSONObject params = new JSONObject();
        try {
            params.accumulate("user_id", SharedPreferenceManager.getId(getApplicationContext()));
            params.accumulate("room_id", room_id);
            params.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            params.accumulate("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app-backend.example/api/chat.php?activity=enter_leave_room", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        leaveRoomFlag = true;
                        // The service keeps running while a call is active, and leaveRoomFlag is
                        // set before finish().
                        if (!MySingleton.getInstance().isActiveCall()) {
                            stopService(serviceIntent);
                        }
                        Log.e("leave response", "" + response);
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LocationUpdateService", "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }
            }
        }) {

            @Override
            @NonNull
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @NonNull
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException ex) {

        }

    }

    /**
     * When the mute switch is on, the send button is forced visible, scaled to full size over 100
     * ms, and shown gray.
     */
    private void sendMessageOnClick() {
        audioRecordView.getTextViewCancelLock().setVisibility(View.GONE);
        if (muteSwitch.isChecked()) {
            if (audioRecordView.getSendView().getVisibility() != View.VISIBLE) {
                audioRecordView.getSendView().setVisibility(View.VISIBLE);
                audioRecordView.getSendView().animate().scaleX(1f).scaleY(1f).setDuration(100).setInterpolator(new LinearInterpolator()).start();
            }
            audioRecordView.setSendButtonImage(R.drawable.gray_send_button);
        }

        // The text is trimmed, so a whitespace-only entry sends nothing. The field is still
        // cleared and the scroll broadcast still sent.
        final String accountName = mEtMessage.getText().toString().trim();
        if (!accountName.isEmpty()) {
            RtmMessage message = mRtmClient.createMessage();
            JSONObject jsonText = new JSONObject();
            final long timestamp = System.currentTimeMillis();
            try {
                jsonText.put("message", accountName);
                jsonText.put("message_id", timestamp);
                // Type 1 marks text, and sendAudioMessage uses type 7 for audio. message_id is the
                // send time in milliseconds.
                jsonText.put("type", 1);
                jsonText.put("photo", photo);
                jsonText.put("color", colorCode);
                jsonText.put("channelUID", channelUID);
                jsonText.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                jsonText.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.setText(jsonText.toString());
            MessageBean messageBean = new MessageBean(mUserId, message, true);
            messageBean.setTimestamp(timestamp);
            messageBean.setChat_id(chatSearchDetail.getId());
            messageBean.setMessage_type(1);
            messageBean.setTxt_message(accountName);
            messageBean.setReading_status(1);
            messageBean.setMessage_status(3);
            mMessageBeanList.add(messageBean);

            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            // The same timestamp goes to the channel send, tying the local bubble to the outgoing
            // message.
            sendChannelMessage(message, timestamp);
            messageSendAudioPlayer();

        }

        mEtMessage.setText("");
        updateBottomView();
        audioRecordView.showAttachmentIcon(true);
        // Sent on every click, whether or not a message went out.
        Intent intent = new Intent("scroll_action");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private boolean checkPermission() {
        // All three permissions are required. A missing one returns false and the camera click
        // asks for all three again.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )) {
            return true;
        }
        return false;
    }

    private void requestPermission() {
        // Request code 1001 separates this camera and storage request from the recording request
        // (1) and the gallery request (103).
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 1001);

    }

    public void messageSendAudioPlayer() {
        // Plays only in normal ringer mode, so silent and vibrate stay quiet.
        if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            MediaPlayer.create(this, R.raw.msg_sent).start();
        }
    }

    public void roomJoinAudioPlayer() {
        if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // The volume values are read and not used. Playback uses the player's default stream.
            mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            MediaPlayer.create(this, R.raw.room_join).start();
        }
    }

    public void roomLeftAudioPlayer() {
        if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            MediaPlayer.create(this, R.raw.room_left).start();
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, not else-if. A view matches at most one of the layouts, so
        // only one branch runs.
        if (v == exitLayout) {
            mDrawerlayout.closeDrawer(drawer_layout1);
            // Shared room state is cleared before the leave request is sent. It is gone whether or
            // not the server call succeeds.
            MySingleton.getInstance().getMessageBeanList().clear();
            MySingleton.getInstance().setRoom_id(0);
            MySingleton.getInstance().getUserListChatRoom().clear();
            MySingleton.getInstance().getMessageBeanList().clear();
            MySingleton.getInstance().setChatSearchDetail(null);
            MySingleton.getInstance().setRtmChannel(null);
            MySingleton.getInstance().setmRtcEngine(null);
            MySingleton.getInstance().setChatRoomModel(null);
            if (isNetworkConnected()) {
                leaveRoomObjReq();
            } else {
                leaveRoomFlag = true;
                if (!MySingleton.getInstance().isActiveCall()) {
                    stopService(serviceIntent);
                }
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
        if (v == muteLayout) {
            // Tapping the row toggles the switch through performClick, so the switch's own
            // listeners run as if it were tapped.
            muteSwitch.performClick();
        }
        if (v == speakerLayout) {
            speakerSwitch.performClick();
        }
        if (v == saveLayout) {
            saveSwitch.performClick();

        }
        if (v == reportLayout) {
            showReportDialog("", "", chatSearchDetail.getRoom_name());
        }
        if (v == wallpaperLayout) {
            mDrawerlayout.closeDrawer(drawer_layout1);

            if (checkPermissions()) {
                Intent intent = new Intent(getApplicationContext(), WallPaperActivity.class);
                intent.putExtra("ID", "0");
                intent.putExtra("FROM", "CHAT_ROOM");
                // EXIST passes whether the wallpaper was already changed in this session. The
                // result comes back under request code 1002.
                intent.putExtra("EXIST", wallpaperChanged);
                startActivityForResult(intent, 1002);
            }

        }
    }


}
