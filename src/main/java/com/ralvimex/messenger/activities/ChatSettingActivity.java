/*
 * Chat settings screen. Two switches save the chat restriction and chat-room-log preferences
 * through SharedPreferenceManager, and two rows show how many contacts and chat rooms are blocked,
 * counted from stored JSON arrays. Tapping a row with a non-zero count opens BlockedActivty, and a
 * RESULT_OK on return refreshes both counts. A minimised-call bar is shown while a call runs in
 * the background; a local "call_timer" broadcast updates its elapsed time, and tapping it returns
 * to VoiceChatViewActivity. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ralvimex.messenger.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.internal.Utility;
import com.google.gson.reflect.TypeToken;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatSettingActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView backImage;
    private TextView blockText;
    private TextView blockRoomText;
    private RelativeLayout chatRestrictLayout,showLogLayout;
    private RelativeLayout blockLayout,blockChatRoomLayout,ownLayout;
    FontRegular preTextview;
    private Switch logsSwitch,blockSwitch;
    /**
     * Counts stored as text; each stays null until its JSON parses, and onClick opens a blocked
     * list only when its count is non-null, non-empty and not "0".
     */
    String block_value,block_room_value;
    private View callMinimiseView;
    private TextView callTimer;
    FontTextView headerText;

    /**
     * The TIME extra holds elapsed seconds. A value of 0, or a missing extra, only syncs the bar's
     * visibility with the background-call flag; any other value updates the timer text.
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            long time=intent.getLongExtra("TIME",0);

            if (time==0){
                    if (MySingleton.getInstance().isCallRunInBackground()){
                        callMinimiseView.setVisibility(View.VISIBLE);
                    }else {
                        callMinimiseView.setVisibility(View.GONE);
                    }
            }else {
                // For example, 3725 gives 1 h, 2 min and 5 s, shown as "01:02:05"; 125 gives
                // "02:05", with hours omitted.
                long hours = time / 3600;
                long minutes = (time % 3600) / 60;
                long seconds = time % 60;

                String timeString = "";
                if (hours > 0){
                    timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    callTimer.setText(timeString);

                }else {
                    timeString = String.format("%02d:%02d", minutes, seconds);
                }
                callTimer.setText(timeString);
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting);
        blockLayout = (RelativeLayout) findViewById(R.id.blockLayout);
        blockChatRoomLayout = (RelativeLayout) findViewById(R.id.blockChatRoomLayout);
        ownLayout = (RelativeLayout) findViewById(R.id.ownLayout);

        blockLayout.setOnClickListener(this);
        blockChatRoomLayout.setOnClickListener(this);
        ownLayout.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.back);
        blockText = (TextView) findViewById(R.id.blockvalueTxt);
        blockRoomText = (TextView) findViewById(R.id.blockchatroomTxt);

        backImage.setOnClickListener(this);

        callTimer=(TextView)findViewById(R.id.call_duration);
        callMinimiseView=findViewById(R.id.call_minimise);

        // The initial visibility mirrors the background-call flag, and onResume repeats this
        // check.
        if (MySingleton.getInstance().isCallRunInBackground()){
            callMinimiseView.setVisibility(View.VISIBLE);
        }else {
            callMinimiseView.setVisibility(View.GONE);
        }
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the same extras as the overlay's tap but opens the voice call screen; a
                // CallModel must be stored, because it is used without a null check.
                CallModel callModel=MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                Intent intent=new Intent(ChatSettingActivity.this, VoiceChatViewActivity.class);
                intent.putExtra("chatMode",callModel.isPeerMode());
                intent.putExtra("targetName",callModel.getTargetName());
                intent.putExtra("userId",callModel.getUserId());
                intent.putExtra("imagePath",callModel.getImagePath());
                intent.putExtra("SearchDetails",callModel.getS_detail());
                intent.putExtra("callId",callModel.getCallId());
                intent.putExtra("type",callModel.getType());

                startActivity(intent);
            }
        });

        // Registered after callTimer and callMinimiseView are looked up, since the receiver writes
        // to both; paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver,new IntentFilter("call_timer"));
        chatRestrictLayout=(RelativeLayout)findViewById(R.id.chatRestrictLayout);
        chatRestrictLayout.setOnClickListener(this);
        showLogLayout=(RelativeLayout)findViewById(R.id.showLogLayout);
        showLogLayout.setOnClickListener(this);

        blockSwitch=(Switch)findViewById(R.id.blockSwitch1);

        // The saved state is applied before the listener is attached, so loading it does not write
        // the preference back.
        blockSwitch.setChecked(SharedPreferenceManager.getChatRestriction(this));
        blockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferenceManager.setChatRestriction(ChatSettingActivity.this,isChecked);
            }
        });

        logsSwitch=(Switch)findViewById(R.id.logSwitch1);

        logsSwitch.setChecked(SharedPreferenceManager.isShowChatRoomLogs(this));
        logsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferenceManager.setChatRoomLogs(ChatSettingActivity.this,isChecked);
            }
        });

        preTextview=(FontRegular)findViewById(R.id.preText);
        preTextview.setText("Settings");
        preTextview.setOnClickListener(this);

        headerText=(FontTextView)findViewById(R.id.headerText);
        headerText.setText("Chats");

        updateBlockRoomsContacts();
    }
    /**
     * Each stored JSON string is parsed only when it is non-null and non-empty, and its array
     * length is shown. If the string is empty or fails to parse, the previous text and count stay
     * unchanged.
     */
    private void updateBlockRoomsContacts() {
        if (!Utility.isNullOrEmpty(SharedPreferenceManager.getBlockJson(getApplicationContext()))) {

            try {
                JSONArray jsonArray = new JSONArray(SharedPreferenceManager.getBlockJson(getApplicationContext()));
                // For example, a stored array with two entries gives "2".
                block_value=""+jsonArray.length();
                blockText.setText(block_value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new TypeToken<List<SearchDetails>>(){}.getType();

        }
        if (!Utility.isNullOrEmpty(SharedPreferenceManager.getBlockChatRoomJson(getApplicationContext()))) {

            try {
                JSONArray jsonArray= new JSONArray(SharedPreferenceManager.getBlockChatRoomJson(getApplicationContext()));
                block_room_value=jsonArray.length()+"";
                blockRoomText.setText(block_room_value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new TypeToken<List<SearchDetails>>(){}.getType();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        View view = findViewById(android.R.id.content);
        // The content root view is handed to MySingleton each time this screen comes to the front.
        MySingleton.getInstance().setParentView(view);
        if (MySingleton.getInstance().isCallRunInBackground()){
            callMinimiseView.setVisibility(View.VISIBLE);
        }else {
            callMinimiseView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        // Identity comparisons decide the action; the back arrow and the "Settings" label both
        // close the screen.
        if(v==backImage){
            finish();
        }
        if(v==preTextview){
            finish();
        }
        if(v==blockLayout){
            if(block_value!=null && block_value.length()>0 && !block_value.equals("0")) {
                Intent intent = new Intent(getApplicationContext(), BlockedActivty.class);
                intent.putExtra("FROM",1);
                // Request code 1000 is the one onActivityResult checks before refreshing.
                startActivityForResult(intent, 1000);
            }
        }
        if(v==blockChatRoomLayout){
            if(block_room_value!=null && block_room_value.length()>0 && !block_room_value.equals("0")) {
                Intent intent = new Intent(getApplicationContext(), BlockedActivty.class);
                intent.putExtra("FROM",2);
                startActivityForResult(intent, 1000);
            }

        }
        if(v==ownLayout){
            startActivity(new Intent(getApplicationContext(), OwnRoomActivity.class));
        }
        if(v==chatRestrictLayout){
            // Tapping the row flips the switch through performClick, which fires its listener and
            // saves the preference.
            blockSwitch.performClick();
        }
        if(v==showLogLayout){
            logsSwitch.performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 1000 re-reads the counts, since that blocked list may have
        // changed them.
        if (requestCode==1000 && resultCode==RESULT_OK){
            updateBlockRoomsContacts();
        }
    }
}
