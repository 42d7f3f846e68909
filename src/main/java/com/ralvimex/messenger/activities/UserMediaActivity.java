/*
 * Shows a four-column grid of one chat's media messages, using the chat ID from the launching
 * intent. Tapping an item either opens it in MediaActivity or plays it as audio. onCreate wires
 * the views, the minimised-call bar and the timer receiver, then asks MessageRepository for page 0
 * of media. The repository's callback replaces data and fills the adapter on the UI thread.
 * onItemClick reads data by adapter position. The single mPlayer field is shared by taps, the
 * completion listener and onDestroy, which also unregisters the receiver.
 */
package com.ralvimex.messenger.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.MediaAdapter;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.MessageRepository;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.utility.MySingleton;

import java.util.ArrayList;
import java.util.List;

public class UserMediaActivity extends AppCompatActivity implements MediaAdapter.ItemClickListener {

    RecyclerView recyclerView;
    MediaAdapter adapter;
    FontTextView headerText;
    ImageView backButton;
    /**
     * Page index passed to getAllMedia; nothing here changes it, so only page 0 is ever requested.
     */
    int page = 0;
    /**
     * Starts empty so the adapter can be built before results arrive; the load callback replaces
     * this reference, and onItemClick indexes it by adapter position.
     */
    List<MessageBean> data = new ArrayList<>();
    /**
     * Player for the current audio item, null when idle; tapping audio while it plays stops it, so
     * audio taps act as a play/stop toggle.
     */
    MediaPlayer mPlayer;
    TextView noMediaTextView;
    MessageRepository messageRepository;
    private FontRegular preText;
    private TextView callTimer;
    private View callMinimiseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_media);

        messageRepository = new MessageRepository(getApplicationContext());

        preText = findViewById(R.id.preText);
        preText.setText("Back");

        headerText = findViewById(R.id.headerText);
        headerText.setText("Shared Media");

        callTimer =  findViewById(R.id.call_duration);
        callMinimiseView =  findViewById(R.id.call_minimise);
        // Initial state of the minimised-call bar; the receiver below refreshes it whenever a
        // broadcast with a zero TIME arrives.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getCallModel() is dereferenced with no null check, so this click expects a call
                // model to be set whenever the bar is visible.
                CallModel callModel = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                Intent intent = new Intent(UserMediaActivity.this,
                        VoiceChatViewActivity.class);
                intent.putExtra("chatMode", callModel.isPeerMode());
                intent.putExtra("targetName", callModel.getTargetName());
                intent.putExtra("userId", callModel.getUserId());
                intent.putExtra("imagePath", callModel.getImagePath());
                intent.putExtra("SearchDetails", callModel.getS_detail());
                intent.putExtra("callId", callModel.getCallId());
                intent.putExtra("type", callModel.getType());
                startActivity(intent);
            }
        });
        // Registered here and unregistered in onDestroy; the two must stay paired, or
        // LocalBroadcastManager keeps holding a receiver of a finished activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                callTimerReceiver, new IntentFilter("call_timer"));

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        recyclerView = findViewById(R.id.recyclerView);
        // Four items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        noMediaTextView = (TextView) findViewById(R.id.label_messages);

        adapter = new MediaAdapter(this, data);
        adapter.setClickListener(UserMediaActivity.this);
        recyclerView.setAdapter(adapter);

        // Chat ID from the "ID" extra; a missing extra yields null, which is passed on unchanged.
        String chatId = getIntent().getStringExtra("ID");
        messageRepository.getAllMedia(chatId, page, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // The result is cast to a list, and view updates are posted with runOnUiThread so
                // they run on the main thread whichever thread delivers the result.
                data = (List<MessageBean>) output;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null or empty result only shows the no-media label and leaves the
                        // adapter empty.
                        if (data != null && data.size() > 0) {
                            noMediaTextView.setVisibility(View.GONE);
                            adapter.addAll(data);
                            adapter.notifyDataSetChanged();
                        } else {
                            noMediaTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume publishes this screen's root content view to MySingleton, replacing whatever
        // view another screen stored there.
        View view = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(view);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Types 4 and 5 are opened in the media viewer, everything else is played as audio
        if (data.get(position).getMessage_type() == 4 || data.get(position).getMessage_type() == 5) {
            // An item with an empty or null cache path opens nothing, but any playing audio is
            // still stopped below.
            if (!TextUtils.isEmpty(data.get(position).getCacheFile())) {
                Intent intent = new Intent(this, MediaActivity.class);
                intent.putExtra("type", data.get(position).getMessage_type());
                intent.putExtra("path", data.get(position).getCacheFile());
                startActivity(intent);
            }
            // Opening a viewer item also stops and clears any audio started earlier from this
            // grid.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                MySingleton.getInstance().setMediaPlayer(null);
            }
        } else {

            try {
                // A tap while audio plays stops and releases it, leaving mPlayer null so no
                // completion listener is attached afterwards.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                } else {
                    try {
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.stop();
                            mPlayer.release();
                        }
                    } catch (IllegalStateException e) {
                    }

                    // A new player is built for every start. prepare() is synchronous, and any
                    // failure up to start() is caught below, printed, and the player released.
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(data.get(position).getCacheFile());
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.prepare();
                    mPlayer.start();
                    MySingleton.getInstance().setMediaPlayer(mPlayer);
                }


            } catch (Throwable e) {
                e.printStackTrace();
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
            }
            // The listener is attached after start(); when playback ends it releases the player
            // and nulls the field, so the next tap builds a fresh one.
            if (mPlayer != null) {
                mPlayer.setOnCompletionListener((mp) -> {
                    mPlayer.release();
                    mPlayer = null;
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);

        // Only a player that is still playing is stopped and released here.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            MySingleton.getInstance().setMediaPlayer(null);
        }
    }

    // Shows the minimised-call bar and the running call duration
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing TIME extra reads as 0, the same as an explicit zero.
            long elapsedTime = intent.getLongExtra("TIME", 0);
            // Zero means there is no count to show, so only the bar's visibility is refreshed from
            // MySingleton.
            if (elapsedTime == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
                // The value is treated as seconds. For example, 3725 gives 1 h, 2 min, 5 s and
                // shows "01:02:05", while 125 gives 0 h, so the short form "02:05" is used.
                long hours = elapsedTime / 3600;
                long minutes = elapsedTime % 3600 / 60;
                long seconds = elapsedTime % 60;
                String timeString;
                if (hours > 0) {
                    timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    callTimer.setText(timeString);
                } else {
                    timeString = String.format("%02d:%02d", minutes, seconds);
                }

                callTimer.setText(timeString);
            }

        }
    };
}
