/*
 * Shows the details of one call-log entry passed in the launching intent and lets the user call
 * back by voice or video, open a chat, or unblock the contact. onCreate reads the CallLogs extra
 * and renders the entry at once through showView, while getData loads the peer's profile in the
 * background. The call and chat actions in onClick wait until that profile (searchDetails) has
 * arrived. A call passes the permission checks and then sendAudioCallMessage, which sends an RTM
 * invite, stores an outgoing call-log row and opens the voice or video screen. Unblocking runs
 * updateInDB, which records a local notice, updates the repository and server, and tells the peer.
 * A local broadcast receiver keeps the minimised ongoing-call bar and its timer current.
 */
package com.ralvimex.messenger.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.facebook.internal.Utility;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;
import com.ralvimex.messenger.chatmodule.activity.VideoChatViewActivity;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.CallLogs;
import com.ralvimex.messenger.chatmodule.model.CallLogsRepository;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.MessageRepository;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.easypermissions.EasyPermissions;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.block.BlockModel;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.ui.setting.SettingFragment;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick handles the back button and the three action
 * layouts. onResume detaches the call and video listeners while another call is running and
 * attaches them again afterwards.
 */
public class CallLogActivity extends AppCompatActivity implements View.OnClickListener {

    protected static final String TAG = "CallLogActivity";
    /**
     * Request codes that onRequestPermissionsResult matches to continue the voice call (call type
     * 2) or the video call (call type 3) once the user has answered the permission dialog.
     */
    public static final int REQUEST_AUDIO_PERMISSION_CODE = 1;
    public static final int REQUEST_VIDEO_PERMISSION_CODE = 2;
    /**
     * Launching intent. It must carry a Serializable "CallLogs" extra.
     */
    Intent in;
    String photo;
    String id;
    String name;
    TextView bioTxt;
    TextView nameText;
    FontRegular preTxt;
    TextView mBioTime;
    TextView userNameText;
    /**
     * Filled by blockApi from the blocked-users response and used only to pull out the list that
     * is cached in shared preferences.
     */
    BlockModel blockModel;
    CircleImageView userImage;
    RequestQueue requestQueue;
    private View callMinimiseView;
    private TextView callTimer;
    private LinearLayout callLayout;
    private LinearLayout chatLayout;
    private LinearLayout videoLayout;
    private ImageView back;
    private LinearLayout call_info_view;
    /**
     * The entry being shown. It is both the source for showView and the call target.
     * sendAudioCallMessage declares a local variable with the same name for the new row it stores.
     */
    private CallLogs callLogs;
    private CallLogsRepository callLogsRepository;
    private MessageRepository messageRepository;
    private UserSearchRepository userSearchRepo;
    /**
     * Stays null until getData's callback runs. onClick ignores every tap except back while it is
     * null, so all call, chat and unblock paths can rely on it.
     */
    private SearchDetails searchDetails;
    /**
     * Raw list taken from BlockModel. Gson serialises it into the block JSON kept in shared
     * preferences.
     */
    private ArrayList blocklist;
    /**
     * Shared chat manager from the application object. Its RTM client creates and sends every peer
     * message in this activity.
     */
    private ChatManager mChatManager;
    private RtmClient mRtmClient;
    /**
     * Registered for the "call_timer" local broadcast in onCreate and unregistered in onDestroy,
     * so it only updates views while the activity exists.
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Elapsed call time in seconds. A missing extra reads as 0 and is handled as a
            // visibility refresh.
            long time = intent.getLongExtra("TIME", 0L);
            // A zero time only refreshes the minimised-call bar
            if (time == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
                String formattedTime;
                // Splits the seconds into clock parts. For example, 3725 gives hour 1, min 2,
                // seconds 5 and shows "01:02:05". A value of 125 has no hours and shows "02:05".
                long seconds = time % 60;
                long min = (time / 60) % 60;
                long hour = time / 3600;
                if (hour > 0) {
                    formattedTime = String.format("%02d:%02d:%02d", hour, min, seconds);
                    callTimer.setText(formattedTime);
                } else {
                    formattedTime = String.format("%02d:%02d", min, seconds);
                }
                callTimer.setText(formattedTime);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_activity);

        // The RTM client must come from the application's ChatManager before any message is
        // created in updateInDB or sendAudioCallMessage.
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();

        callLogsRepository = new CallLogsRepository(getApplicationContext());
        messageRepository = new MessageRepository(getApplicationContext());

        callTimer = findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);

        // Initial state of the minimised-call bar. onResume repeats this check because the
        // background-call flag can change while the activity is paused.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        // Tapping the bar reopens the running call screen with the extras saved in the singleton's
        // CallModel. Nothing happens if no call model is stored.
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                if (callModel != null) {
                    MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                    Intent call_on_going = new Intent(CallLogActivity.this, VoiceChatViewActivity.class);
                    call_on_going.putExtra("chatMode", callModel.isPeerMode());
                    call_on_going.putExtra("targetName", callModel.getTargetName());
                    call_on_going.putExtra("userId", callModel.getUserId());
                    call_on_going.putExtra("imagePath", callModel.getImagePath());
                    call_on_going.putExtra("SearchDetails", callModel.getS_detail());
                    call_on_going.putExtra("callId", callModel.getCallId());
                    call_on_going.putExtra("type", callModel.getType());
                    startActivity(call_on_going);
                }
            }
        });

        // Registered only after callTimer and callMinimiseView have been looked up, so a broadcast
        // arriving at once never touches a null view.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));

        callLayout = findViewById(R.id.callLayout);
        chatLayout = findViewById(R.id.chatLayout);
        videoLayout = findViewById(R.id.videoLayout);
        userImage = findViewById(R.id.user_image);
        back = findViewById(R.id.back);
        nameText = findViewById(R.id.nameTxt);
        bioTxt = findViewById(R.id.bioTextValue);
        mBioTime = findViewById(R.id.biodate);
        call_info_view = findViewById(R.id.call_info_view);
        userNameText = findViewById(R.id.userText);
        preTxt = findViewById(R.id.preText);
        preTxt.setText("Call");
        back.setOnClickListener(this);

        userSearchRepo = new UserSearchRepository(getApplicationContext());

        // The initial listeners. onResume may remove the call and video ones again.
        callLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);

        in = getIntent();
        // This is a precondition: without the extra, callLogs is null and the next line throws a
        // NullPointerException.
        callLogs = (CallLogs) in.getSerializableExtra("CallLogs");
        id = callLogs.getUserId();
        name = callLogs.getName();
        photo = callLogs.getPhoto();
        // Turns the stored file name into a full thumbnail URL on the app server.
        photo = "https://app-server.example/uploads/userpic/thumb/" + photo;
        nameText.setText(name);
        // Starts the asynchronous profile lookup. showView does not wait for it and renders the
        // entry from callLogs alone.
        getData();
        if (!(SettingFragment.isNullOrEmpty(photo.trim()))) {
            userImage.setImageResource(R.drawable.user_dp);
        } else {
            Glide.with(getApplicationContext()).load(photo).override(100, 100).into(userImage);
        }
        showView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        View view = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(view);
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        if (MySingleton.getInstance().isActiveCall() || MySingleton.getInstance().isNormalPhoneCall()) {
            ImageView videoCall = findViewById(R.id.videov);
            ImageView audioCall = findViewById(R.id.audiov);
            DrawableCompat.setTint(videoCall.getBackground(), ContextCompat.getColor(this, android.R.color.darker_gray));
            DrawableCompat.setTint(audioCall.getBackground(), ContextCompat.getColor(this, android.R.color.darker_gray));
            callLayout.setOnClickListener(null);
            videoLayout.setOnClickListener(null);
        } else {
            ImageView videoCall = findViewById(R.id.videov);
            ImageView audioCall = findViewById(R.id.audiov);
            videoCall.setBackground(getResources().getDrawable(R.drawable.video_info));
            audioCall.setBackground(getResources().getDrawable(R.drawable.call_info));
            callLayout.setOnClickListener(this);
            videoLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs the registration made in onCreate. It also stops the Volley queue that updateApi
        // and blockApi create lazily, if one was created.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Looks up the peer's profile by the call log's user id through UserSearchRepository. The view
     * updates are posted with runOnUiThread so they run on the main thread whatever thread the
     * repository calls back on.
     */
    public void getData() {

        userSearchRepo.getUserByPeerTask(id, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {

                CallLogActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Assigning this field is what enables the call, video and chat actions in
                        // onClick.
                        searchDetails = (SearchDetails) output;
                        bioTxt.setText(searchDetails.getAbout());
                        userNameText.setText("@" + searchDetails.getUsername());
                        // The profile's last update time is shown as day/month/year with 24-hour
                        // time.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        String dateString = sdf.format(searchDetails.getUpdated());
                        mBioTime.setText(dateString);
                        // When getBlocked() is 0, the profile is shown in full, with a deleted
                        // user (getDeleted() == 1) renamed and stripped of photo and bio. Any
                        // other value hides bio, username and date and shows the generic name
                        // "User" with the default avatar.
                        if (searchDetails.getBlocked() == 0) {

                            if (searchDetails.getDeleted() == 1) {
                                // Clearing the photo sends the check below to the default-avatar
                                // branch.
                                searchDetails.setPhoto("");
                                nameText.setText("Deleted User");
                                bioTxt.setVisibility(View.GONE);
                                userNameText.setVisibility(View.GONE);
                                mBioTime.setVisibility(View.GONE);
                            }
                            // A photo counts as missing when it is null, empty or the literal text
                            // "null" in any letter case.
                            if ((!Utility.isNullOrEmpty(searchDetails.getPhoto())) && (!searchDetails.getPhoto().equalsIgnoreCase("null"))) {
                                String image = "https://app-server.example/uploads/userpic/thumb/" + searchDetails.getPhoto();

                                Log.e("photo", image.trim());
                                // Loaded with immediate priority. It falls back to the default
                                // avatar if the download fails.
                                Glide.with(getApplicationContext()).load(image.trim()).priority(Priority.IMMEDIATE).error(R.drawable.user_dp).into(userImage);
                            } else {
                                userImage.setBackgroundResource(R.drawable.user_dp);
                            }
                        } else {
                            userImage.setBackgroundResource(R.drawable.user_dp);
                            nameText.setText("User");
                            bioTxt.setVisibility(View.GONE);
                            userNameText.setVisibility(View.GONE);
                            mBioTime.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Until getData has filled searchDetails, every tap except back is ignored. Voice and video
     * both need getDeleted() == 0 (otherwise the user sees "User not exist.") and getBlocked1() !=
     * 1 (otherwise the unblock sheet opens). Only then are permissions checked. Chat has no such
     * checks and opens MessageActivity directly.
     */
    @Override
    public void onClick(View v) {
        if (searchDetails == null && v != back) {
            return;
        }
        if (v == callLayout) {

            if (searchDetails.getDeleted() == 0) {

                if (searchDetails.getBlocked1() == 1) {
                    showBlockDialog("Unblock contact to make call");
                } else {
                    // Voice calls need phone-state and microphone access. If either is missing,
                    // the flow continues in onRequestPermissionsResult under
                    // REQUEST_AUDIO_PERMISSION_CODE.
                    String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
                    if (EasyPermissions.hasPermissions(this, perms)) {
                        sendAudioCallMessage(callLogs, 2);
                    } else {
                        EasyPermissions.requestPermissions(this, "", REQUEST_AUDIO_PERMISSION_CODE, perms);
                    }
                }
            } else {
                AppUtils.alertInternet(this, "", "User not exist.");
            }
        }
        if (v == chatLayout) {

            // The singleton is given the peer before MessageActivity starts, together with the
            // same data in the intent extras.
            MySingleton.getInstance().setSearchDetails(searchDetails);
            MySingleton.getInstance().setCurrentPeerID(searchDetails.get_id());
            Intent partner = new Intent(this, MessageActivity.class);
            partner.putExtra("chatMode", true);
            partner.putExtra("targetName", searchDetails.get_id());
            partner.putExtra("userId", SharedPreferenceManager.getId(this));
            partner.putExtra("imagePath", searchDetails.getPhoto());
            partner.putExtra("SearchDetails", searchDetails);
            startActivity(partner);
        }
        if (v == videoLayout) {

            if (searchDetails.getDeleted() == 0) {
                if (searchDetails.getBlocked1() == 1) {
                    showBlockDialog("Unblock contact to make call");
                } else {
                    // Video adds camera access to the voice permissions. The order here must match
                    // the grantResults indexes checked in onRequestPermissionsResult.
                    String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
                    if (EasyPermissions.hasPermissions(this, perms)) {
                        sendAudioCallMessage(callLogs, 3);
                    } else {
                        EasyPermissions.requestPermissions(this, "", REQUEST_VIDEO_PERMISSION_CODE, perms);
                    }
                }
            } else {
                AppUtils.alertInternet(this, "", "User not exist.");
            }
        }
        if (v == back) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode) {

            case REQUEST_AUDIO_PERMISSION_CODE:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    sendAudioCallMessage(callLogs, 2);
                } else {
                    Toast.makeText(getApplicationContext(), "These permissions are necessary to make voice call.", Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_VIDEO_PERMISSION_CODE:

                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    // Without the overlay permission the call is not started. checkDrawPermission
                    // opens the system setting instead, and the user has to tap video again.
                    if (Settings.canDrawOverlays(getApplicationContext())) {
                        sendAudioCallMessage(callLogs, 3);
                    } else {
                        checkDrawPermission();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "These permissions are necessary to make video call.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void checkDrawPermission() {
        // Settings.canDrawOverlays and the overlay settings screen exist only from API 23, so
        // older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 100);
            }
        }
    }

    /**
     * Shows a bottom sheet with the given title, using a default unblock-message text when the
     * title is empty. Tapping "Unblock" dismisses the sheet and runs updateInDB. It then clears
     * blocked1 both on searchDetails and in the cached friends JSON, so the next call tap passes
     * the check in onClick.
     */
    public void showBlockDialog(String message) {

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.setContentView(view);
        dialog.show();

        if (message.length() == 0) {
            ((TextView) dialog.findViewById(R.id.title)).setText("Unblock contact to send message");
        } else {
            ((TextView) dialog.findViewById(R.id.title)).setText(message);
        }
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.delete_all)).setTextColor(getResources().getColor(R.color.colorPrimary));
        ((TextView) dialog.findViewById(R.id.delete_all)).setText("Unblock");
        dialog.findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateInDB();
                searchDetails.setBlocked1(0);
                // The friends cache is a JSON array string in shared preferences. Every entry
                // whose "_id" matches the peer gets blocked1 set to 0, duplicates included, and
                // the whole array is written back.
                if (!Utility.isNullOrEmpty(SharedPreferenceManager.getFriendsJson(getApplicationContext()))) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(SharedPreferenceManager.getFriendsJson(getApplicationContext()));
                        for (int i = 0; i < jsonArray.length(); i++) {

                            if (jsonArray.getJSONObject(i).getString("_id").equals(searchDetails.get_id())) {
                                jsonArray.getJSONObject(i).put("blocked1", 0);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferenceManager.setFriendsJson(getApplicationContext(), jsonArray.toString());
                }
            }
        });
    }

    /**
     * Has three effects. It stores a local "You unblocked this user." message of type 18. On a
     * background thread it updates the user repository and then the server through updateApi.
     * Finally it sends the peer an RTM message of type 17 with value 0. Both messages share one
     * millisecond id.
     */
    private void updateInDB() {

        RtmMessage message = mRtmClient.createMessage();
        JSONObject locationMsg = new JSONObject();
        // The current time in milliseconds serves as both the message_id and the stored timestamp.
        Long id = System.currentTimeMillis();
        try {
            locationMsg.put("message", "You unblocked this user.");
            locationMsg.put("message_id", id);
            locationMsg.put("type", 18);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setText(locationMsg.toString());

        MessageBean messageBean = new MessageBean(searchDetails.get_id(), message, true);
        messageBean.setTimestamp(id);
        messageBean.setChat_id(searchDetails.get_id());
        messageBean.setMessage_type(18);
        messageBean.setTxt_message("You unblocked this user.");
        messageBean.setReading_status(1);
        messageBean.setMessage_status(2);
        messageRepository.insertTask(messageBean);

        // The repository call runs off the main thread. updateApi only enqueues a Volley request,
        // so its response callbacks still come back through Volley rather than this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                userSearchRepo.blocked1(searchDetails.get_id(), 0, searchDetails.getFrom_id(), Integer.parseInt(searchDetails.get_id()));

                updateApi();
            }
        }).start();

        // Tell the peer that the block flag was cleared
        RtmMessage message1 = mRtmClient.createMessage();
        JSONObject locationMsg1 = new JSONObject();
        try {
            locationMsg1.put("value", 0);
            locationMsg1.put("message_id", id);
            locationMsg1.put("type", 17);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message1.setText(locationMsg1.toString());
        sendPeerMessage(message1, searchDetails.get_id());
    }

    /**
     * Fetches the current blocked-users list for this token and caches it, serialised by Gson, as
     * the block JSON in shared preferences. A null or empty list is stored as "[]", so readers of
     * the cache always find a JSON array.
     */
    private void blockApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://app-server.example/api/user.php?activity=blocked_users";
        // The JSON object is posted as the request body. The empty getParams map adds nothing.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("responselat", "" + response);
                blockModel = new BlockModel();
                blockModel.responseParseMethod(response);
                blocklist = blockModel.getBlockDetailsArrayList();
                if (blocklist != null && blocklist.size() > 0) {
                    Gson gson = new GsonBuilder().create();
                    JsonArray myCustomArray = gson.toJsonTree(blocklist).getAsJsonArray();
                    SharedPreferenceManager.setBlockJson(getApplicationContext(), myCustomArray.toString());
                } else {
                    SharedPreferenceManager.setBlockJson(getApplicationContext(), "[]");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // The queue is created on first use and shared with updateApi. A NullPointerException
        // while queueing is swallowed, and in that case the request is simply not sent.
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
            stringRequest.setShouldCache(false);
            volleyDefaultTimeIncreaseMethod(stringRequest);
        } catch (NullPointerException ex) {


        }
    }

    /**
     * Sets a 15-second initial timeout, up to 2 retries and a backoff multiplier of 2 on the given
     * request.
     */
    public static void volleyDefaultTimeIncreaseMethod(JsonObjectRequest stringRequest) {
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 2f));
    }

    /**
     * Posts the user_action update with the current mute and report values and block forced to 0.
     * On success it shows the server's message and then calls blockApi. This chaining means the
     * cached block list is refetched only after the unblock has been accepted.
     */
    private void updateApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            jsonObject.accumulate("from_id", searchDetails.getFrom_id());
            jsonObject.accumulate("to_id", searchDetails.getTo_id());
            jsonObject.accumulate("mute", searchDetails.getMute());
            jsonObject.accumulate("report", searchDetails.getReport());
            jsonObject.accumulate("block", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://app-server.example/api/user.php?activity=user_action";
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", "" + response);
                responseImplementUpdate(response);
                blockApi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
            stringRequest.setShouldCache(false);
            // Uses the shared utility's retry helper, not this class's static method of the same
            // name.
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(stringRequest);
        } catch (NullPointerException ex) {


        }
    }

    /**
     * Reads the optional "result" and the "message" fields of the response. Both branches show the
     * same message as a toast.
     */
    private void responseImplementUpdate(JSONObject response) {
        String msg = "", privacy_status = null;
        try {
            JSONObject jsonObj = new JSONObject(response.toString());
            if (jsonObj.has("result")) {
                privacy_status = jsonObj.optString("result");
            }
            msg = jsonObj.optString("message");
            Log.e("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (privacy_status.equals("0")) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the call_details panel from callLogs. It shows the date as day/abbreviated
     * month/year and the time of day, and maps the status code to an icon and a label. Call type 3
     * picks the video icon and any other type picks the phone icon. Status codes outside the
     * switch leave the label and duration empty, but the panel is still added.
     */
    private void showView() {
        call_info_view.removeAllViews();
        View v1 = getLayoutInflater().inflate(R.layout.call_details,
                null);

        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            Date date = new Date();
            date.setTime(callLogs.getTimeStamp());

            TextView callStatus = v1.findViewById(R.id.call_status);
            TextView time = v1.findViewById(R.id.time);
            TextView durationTxt = v1.findViewById(R.id.call_duration);
            TextView dateTxt = v1.findViewById(R.id.date_text);
            ImageView iconImage = v1.findViewById(R.id.status_icon);

            // Formatting and reparsing with a date-only pattern drops the time of day. The
            // absolute difference then converts to whole calendar days between the call and today.
            Date date1 = format.parse(format.format(date));
            Date date2 = format.parse(format.format(new Date()));

            long diff = Math.abs(date2.getTime() - date1.getTime());
            long difference = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            SimpleDateFormat dt = new SimpleDateFormat("dd/MMM/yyyy");
            dateTxt.setText(dt.format(callLogs.getTimeStamp()));
            time.setText(convertDateTimeToTimeline(callLogs.getTimeStamp()));

            // Call status codes: 7 busy, 1/3/11 cancelled or rejected, 4 connected, 5 not answered
            switch (callLogs.getCall_status()) {
                case 7:
                    if (callLogs.getCall_type() == 3) {
                        iconImage.setImageResource(R.drawable.video_missed);
                    } else {
                        iconImage.setImageResource(R.drawable.missed_call);
                    }
                    iconImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                    // beSelf marks a call this user placed. It decides between the caller-side and
                    // receiver-side labels in each case below.
                    if (callLogs.isBeSelf()) {
                        callStatus.setText("Busy");
                    } else {
                        callStatus.setText("Busy");
                    }
                    break;
                case 3:
                    if (callLogs.getCall_type() == 3) {
                        iconImage.setImageResource(R.drawable.video_missed);
                    } else {
                        iconImage.setImageResource(R.drawable.missed_call);
                    }
                    iconImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                    if (callLogs.isBeSelf()) {
                        callStatus.setText("Cancel");
                    } else {
                        callStatus.setText("Rejected");
                    }
                    break;
                case 1:
                case 11:
                    if (callLogs.getCall_type() == 3) {
                        iconImage.setImageResource(R.drawable.video_missed);
                    } else {
                        iconImage.setImageResource(R.drawable.missed_call);
                    }
                    iconImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                    if (callLogs.isBeSelf()) {
                        callStatus.setText("Cancel");
                    } else {
                        callStatus.setText("Rejected");
                    }
                    break;
                case 4:
                    if (callLogs.getCall_type() == 3) {
                        iconImage.setImageResource(R.drawable.video_missed);
                    } else {
                        iconImage.setImageResource(R.drawable.missed_call);
                    }
                    iconImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                    if (callLogs.isBeSelf()) {
                        callStatus.setText("Outgoing");
                    } else {
                        callStatus.setText("Incoming");
                    }
                    // Duration is shown only when an end time exists. call_end and call_start are
                    // millisecond strings, and call_start must parse too. For example, a
                    // difference of 125000 gives minutes 2 and seconds 5, shown unpadded as "2:5
                    // Sec ".
                    if (callLogs.getCall_end() != null) {
                        long dateStart = Long.parseLong(callLogs.getCall_end()) - Long.parseLong(callLogs.getCall_start());
                        int seconds = (int) (dateStart / 1000) % 60;
                        long minutes = dateStart / 1000 / 60;
                        if (minutes > 0) {
                            durationTxt.setText(minutes + ":" + seconds + " Sec ");
                        } else {
                            durationTxt.setText(seconds + " Sec ");

                        }
                    }
                    break;
                case 5:
                    if (callLogs.getCall_type() == 3) {
                        iconImage.setImageResource(R.drawable.video_missed);
                    } else {
                        iconImage.setImageResource(R.drawable.missed_call);
                    }
                    if (callLogs.isBeSelf()) {
                        callStatus.setText("No Answer");
                    } else {
                        callStatus.setText("Missed Call");
                    }
                    // Only this case colours the label red, and it leaves the icon untinted.
                    callStatus.setTextColor(Color.RED);
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        call_info_view.addView(v1);
    }

    /**
     * Formats an epoch-millisecond timestamp in the device's time zone as hour, minutes and AM/PM,
     * such as "3:07 PM".
     */
    private String convertDateTimeToTimeline(long date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        return sdf.format(cal.getTime());
    }

    /**
     * Stops the chat manager's timer and builds a type 9 call invite with call_state 1 and the
     * given call_type. It sends the invite only when getBlocked() is 0. It always stores an
     * outgoing call-log row (status 1, direction 8, beSelf true). It then stores the peer in the
     * singleton and opens the voice screen for type 2 or the video screen for any other type. The
     * target id comes from the profile argument, while the photo and details come from
     * searchDetails.
     */
    private void sendAudioCallMessage(CallLogs profile, int type) {

        mChatManager.stopTimer();
        RtmMessage message = mRtmClient.createMessage();
        // This one millisecond value links the invite's message_id, the stored call-log id and the
        // callId extra given to the call screen.
        long id = System.currentTimeMillis();
        try {
            JSONObject locationMsg = new JSONObject();
            locationMsg.put("type", 9);
            locationMsg.put("sender", SharedPreferenceManager.getId(this));
            locationMsg.put("receiver", profile.getUserId());
            locationMsg.put("message_id", id);
            locationMsg.put("call_type", type);
            locationMsg.put("call_state", 1);
            message.setText(String.valueOf(locationMsg));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageBean messageBean = new MessageBean(SharedPreferenceManager.getId(this), message, true);
        messageBean.setTimestamp(System.currentTimeMillis());
        messageBean.setChat_id(profile.getUserId());

        // When getBlocked() is not 0, no invite reaches the peer, but the log row and the call
        // screen still follow.
        if (searchDetails.getBlocked() == 0)
            sendPeerMessage(message, profile.getUserId());
        CallLogs callLogs = new CallLogs();
        callLogs.setUserId(profile.getUserId());
        callLogs.setCall_status(1);
        callLogs.setCall_direction(8);
        callLogs.setTimeStamp(System.currentTimeMillis());
        callLogs.setCall_Id(id);
        callLogs.setBeSelf(true);
        callLogs.setCall_type(type);
        callLogsRepository.insertTask(callLogs);

        MySingleton.getInstance().setPeerID(searchDetails.get_id());
        MySingleton.getInstance().setSearchDetails(searchDetails);
        MySingleton.getInstance().setCurrentPeerID(searchDetails.get_id());
        Intent callActivity;
        if (type == 2) {
            callActivity = new Intent(CallLogActivity.this, com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity.class);
        } else {
            callActivity = new Intent(CallLogActivity.this, com.ralvimex.messenger.chatmodule.activity.VideoChatViewActivity.class);
        }
        callActivity.putExtra("chatMode", true);
        callActivity.putExtra("targetName", profile.getUserId());
        callActivity.putExtra("userId", SharedPreferenceManager.getId(this));
        callActivity.putExtra("imagePath", searchDetails.getPhoto());
        callActivity.putExtra("SearchDetails", searchDetails);
        callActivity.putExtra("callId", id);
        callActivity.putExtra("type", "Outgoing");
        startActivity(callActivity);
    }

    /**
     * Sends a message without waiting for the result. Success is ignored and a failure is only
     * logged. Both the call invite and the unblock notice go through here.
     */
    private void sendPeerMessage(final RtmMessage message, String mPeerId) {
        mRtmClient.sendMessageToPeer(mPeerId, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());
                errorInfo.getErrorCode();
            }
        });
    }

}
