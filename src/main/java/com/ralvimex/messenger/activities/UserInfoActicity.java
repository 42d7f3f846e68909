/*
 * Shows a chat peer's profile screen and lets the local user change per-contact settings: mute,
 * save-to-gallery, friend type, block, report, clear chat and wallpaper, plus opening shared media
 * and starting voice or video calls. The peer arrives as a SearchDetails intent extra. onCreate
 * binds views and listeners and then calls updateUI, which renders that object and re-attaches the
 * switch listeners. Each change is applied up to three ways: repository writes on background
 * threads, real-time peer messages through the RTM client, and Volley POSTs. A successful update
 * POST triggers blockApi, which refreshes the cached blocked list and re-renders; the "ui_update"
 * and "call_timer" local broadcasts are registered in onCreate and unregistered in onDestroy.
 */
package com.ralvimex.messenger.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.facebook.internal.Utility;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.ReportFragment;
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
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.block.BlockModel;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the shared onClick handles onlineLayout, mImage,
 * blockLayoput and reportLayout by comparing the clicked view's identity.
 */
public class UserInfoActicity extends AppCompatActivity implements View.OnClickListener {

    protected static final String TAG = "UserInfoActivity";
    /**
     * Request code used by checkPermissions for the storage permissions;
     * onRequestPermissionsResult sends this code to the wallpaper screen, apart from the call
     * codes 1 and 2.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    private RtmClient mRtmClient;
    private ChatManager mChatManager;
    FontRegular mName;
    FontTextView onlineTv;
    RequestQueue requestQueue;
    ImageView mImage;
    FontRegular mUserId;
    FontRegular mBio;
    FontRegular mBioTime;
    Switch muteButton;
    RelativeLayout blockLayoput, reportLayout;
    /**
     * True while the friend-type picker rows are shown in dynamicView; onClick flips it on each
     * tap of onlineLayout and clears it when a row is chosen.
     */
    boolean flag = false;
    /**
     * Filled in onCreate as index 0 "Friends" and index 1 "Chat Friends"; the picker stores each
     * row's index as its view id and reads the label back through it.
     */
    ArrayList<String> arrStatusType = new ArrayList<>();
    String photo = "";
    String status_value = "";
    LinearLayout dynamicView;
    String errorMessage = "";
    /**
     * from_id is the local user's id from preferences and to_id the peer's id. Both ids go through
     * Integer.parseInt in the block writes, so a non-numeric id throws on that background thread.
     */
    String from_id = "", to_id = "";
    FontRegular mStatus;
    CollapsingToolbarLayout toolBarLayout;
    AppBarLayout appBarLayout;
    FontRegular mNameText;
    /**
     * Storage permissions that must all be held before the wallpaper screen opens.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    UserSearchRepository userSearchRepository;
    MessageRepository messageRepository;
    private CallLogsRepository callLogsRepository;
    SearchDetails searchDetails;
    /**
     * Message count passed in as MESSAGE_SIZE. Zero greys and disables the chat-dependent rows,
     * stops clear-chat from opening, and skips storing block and unblock notices; deleteAll sets
     * it back to 0.
     */
    int size;
    private RelativeLayout wallPaperLayout, clearChatLayout, userIdLayout;
    TextView userName;
    ImageView backImageView;
    CircleImageView circleImageView;
    private RelativeLayout sharedMediaLayout;
    private TextView blockedTextView;
    private ProgressDialog pDialog;
    Switch saveToGalleryButton;
    /**
     * Request codes for the voice (1) and video (2) permission prompts, matched in
     * onRequestPermissionsResult to place the call once the permissions are granted.
     */
    public static final int REQUEST_AUDIO_PERMISSION_CODE = 1;
    public static final int REQUEST_VIDEO_PERMISSION_CODE = 2;
    private String token;
    RelativeLayout onlineLayout;
    BlockModel blockModel;
    /**
     * 0/1 flags that updateUI copies from searchDetails and updateApi sends together, so every
     * update POST carries all three current values, not only the one that changed.
     */
    int mute, report, block;
    private View callMinimiseView;
    /**
     * JSON text of the blocked-users list as cached in preferences; blockApi replaces it with the
     * server's list.
     */
    String jsArrayBlocked;
    private TextView callTimer;
    private ArrayList blocklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        // Built non-cancelable; hideProgressDialog only hides it, so the same instance is reused.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        callTimer = findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);
        // The bar that returns to a call running in the background shows only while the singleton
        // reports one; callTimerReceiver re-evaluates this when it gets a zero duration.
        if (MySingleton.getInstance().isCallRunInBackground())
            callMinimiseView.setVisibility(View.VISIBLE);
        else
            callMinimiseView.setVisibility(View.GONE);

        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the call-screen extras from the CallModel kept in the singleton, and
                // stores its SearchDetails there too before starting VoiceChatViewActivity.
                CallModel callModel = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                Intent intent = new Intent(UserInfoActicity.this, VoiceChatViewActivity.class);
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
        // Paired with the unregister in onDestroy; the receiver updates the call duration text and
        // bar visibility.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));

        onlineTv = findViewById(R.id.onlineText);
        // The RTM client obtained here sends every peer message and creates every RtmMessage in
        // this screen.
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();

        // Any "ui_update" broadcast reloads the peer from the repository and re-renders.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ui_update"));

        userSearchRepository = new UserSearchRepository(getApplicationContext());
        messageRepository = new MessageRepository(getApplicationContext());
        callLogsRepository = new CallLogsRepository(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolBarLayout = findViewById(R.id.collapsing_toolbar);
        // The SearchDetails extra must be present, since to_id is read from it right below and
        // nearly every handler dereferences it.
        searchDetails = (SearchDetails) getIntent().getSerializableExtra("SearchDetails");
        // Defaults to 0 when the caller passes no count, which takes the no-messages branch below.
        size = getIntent().getIntExtra("MESSAGE_SIZE", 0);

        from_id = SharedPreferenceManager.getId(getApplicationContext());
        to_id = searchDetails.get_id();
        mImage = findViewById(R.id.backdrop);
        mName = findViewById(R.id.userName);
        mNameText = findViewById(R.id.userText);
        mUserId = findViewById(R.id.userid);
        mBio = findViewById(R.id.bioText);
        mBioTime = findViewById(R.id.biodate);
        muteButton = findViewById(R.id.switch1);
        saveToGalleryButton = findViewById(R.id.saveToGallery);
        // Both switches start unchecked before any listener exists; updateUI sets their real state
        // later, and setListener attaches the listeners only after that.
        muteButton.setChecked(false);
        saveToGalleryButton.setChecked(false);
        mStatus = findViewById(R.id.status);
        onlineLayout = findViewById(R.id.onlineLayout);
        dynamicView = findViewById(R.id.dynamicLayout);
        appBarLayout = findViewById(R.id.toplLayout);
        wallPaperLayout = findViewById(R.id.wallpaperdLayout);
        clearChatLayout = findViewById(R.id.clearChatLayout);
        blockedTextView = findViewById(R.id.blockedTextView);
        userIdLayout = findViewById(R.id.userIdLayout);
        blockLayoput = findViewById(R.id.BlockLayout);
        reportLayout = findViewById(R.id.reportLayout);
        blockLayoput.setOnClickListener(this);
        reportLayout.setOnClickListener(this);

        sharedMediaLayout = findViewById(R.id.SharedLayout);
        // Closes this screen to return to the chat; unlike the back arrow, this click sets no
        // result itself.
        findViewById(R.id.chatLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sharedMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserMediaActivity.class);
                intent.putExtra("ID", searchDetails.get_id());
                startActivity(intent);
            }
        });


        // During an app call or a regular phone call the call icons are tinted grey and the call
        // rows get no click listeners, so no call can be started from this screen in that state.
        if (MySingleton.getInstance().isActiveCall() || MySingleton.getInstance().isNormalPhoneCall()) {
            ImageView videoView = findViewById(R.id.videov);
            ImageView audioView = findViewById(R.id.audiov);
            DrawableCompat.setTint(videoView.getBackground(),
                    ContextCompat.getColor(this, android.R.color.darker_gray));
            DrawableCompat.setTint(audioView.getBackground(),
                    ContextCompat.getColor(this, android.R.color.darker_gray));
        } else {
            ((ImageView) findViewById(R.id.videov)).setBackground(getResources().getDrawable(R.drawable.video_info));
            ((ImageView) findViewById(R.id.audiov)).setBackground(getResources().getDrawable(R.drawable.call_info));

            findViewById(R.id.videoLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // blocked1 == 1 is the state in which updateUI labels the block row "Unblock";
                    // the call is refused and the sheet offers to unblock instead.
                    if (searchDetails.getBlocked1() == 1) {
                        showBlockDialog("Unblock contact to make call");
                    } else {
                        // Video needs three permissions and voice two; onRequestPermissionsResult
                        // checks grantResults lengths of more than 2 and more than 1 to match
                        // these arrays.
                        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                        if (EasyPermissions.hasPermissions(UserInfoActicity.this, permissions)) {
                            // 3 = video call
                            sendAudioCallMessage(3);
                        } else {
                            // If the prompt is granted, onRequestPermissionsResult places the
                            // video call with type 3; the rationale text is empty.
                            EasyPermissions.requestPermissions(UserInfoActicity.this, "", REQUEST_VIDEO_PERMISSION_CODE, permissions);
                        }
                    }
                }
            });

            findViewById(R.id.callLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDetails.getBlocked1() == 1) {
                        showBlockDialog("Unblock contact to make call");
                    } else {
                        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
                        if (EasyPermissions.hasPermissions(UserInfoActicity.this, permissions)) {
                            // 2 = voice call
                            sendAudioCallMessage(2);
                        } else {
                            EasyPermissions.requestPermissions(UserInfoActicity.this, "", REQUEST_AUDIO_PERMISSION_CODE, permissions);
                        }
                    }
                }
            });
        }

        wallPaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkPermissions requests whatever is missing and returns false, in which case
                // the wallpaper screen is opened later from onRequestPermissionsResult.
                if (checkPermissions()) {
                    Intent intent = new Intent(getApplicationContext(), WallPaperActivity.class);
                    intent.putExtra("ID", searchDetails.get_id());
                    // EXIST tells the wallpaper screen whether this chat already has a wallpaper
                    // set.
                    if (searchDetails.getWallpaper() != null) {
                        intent.putExtra("EXIST", true);
                    } else {
                        intent.putExtra("EXIST", false);
                    }
                    intent.putExtra("FROM", "USER_INFO");
                    startActivity(intent);
                }
            }
        });

        // The listeners above were set first on purpose: setOnClickListener makes a view
        // clickable, so calling it after setClickable(false) would re-enable these rows.
        if (size == 0) {
            ((FontRegular) findViewById(R.id.clear_text)).setTextColor(getResources().getColor(R.color.grey));
            wallPaperLayout.setClickable(false);
            sharedMediaLayout.setClickable(false);
            onlineLayout.setVisibility(View.GONE);
        } else {
            wallPaperLayout.setClickable(true);
            sharedMediaLayout.setClickable(true);
            onlineLayout.setVisibility(View.VISIBLE);
            ((FontRegular) findViewById(R.id.clear_text)).setTextColor(Color.parseColor("#fc393b"));
        }
        clearChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // size is read at click time, so once deleteAll has set it to 0 the confirmation
                // sheet no longer opens.
                if (size > 0) {
                    View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    BottomSheetDialog dialog = new BottomSheetDialog(UserInfoActicity.this, R.style.SheetDialog);
                    dialog.setContentView(view);
                    dialog.show();
                    TextView textView = dialog.findViewById(R.id.title);
                    textView.setText("By clicking CLEAR all the chats from this user will be deleted");
                    TextView t = dialog.findViewById(R.id.delete_all);
                    t.setText("CLEAR");
                    dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The sheet is dismissed before the background delete starts.
                            deleteAll();
                        }
                    });
                }
            }
        });
        userName = findViewById(R.id.user_name);
        // r_pic is hidden on this screen; the profile picture shows in user_pic and the backdrop
        // instead.
        findViewById(R.id.r_pic).setVisibility(View.GONE);
        circleImageView = findViewById(R.id.user_pic);
        backImageView = findViewById(R.id.back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // Returns RESULT_OK with an empty intent to the caller; onBackPressed goes through
                // this same path.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The toolbar name shows only when the app bar is fully collapsed, that is when
                // the offset's magnitude equals the total scroll range: with a range of 400, an
                // offset of -400 shows it and -399 hides it.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    userName.setVisibility(View.VISIBLE);
                } else
                    userName.setVisibility(View.GONE);

            }
        });
        onlineLayout.setOnClickListener(this);
        // Read once here and used by updateApi; blockApi and addFriendRequest read the token from
        // preferences again on each call.
        token = SharedPreferenceManager.getToken(getApplicationContext());
        // The order matters: the picker uses these indexes as row ids and maps "Friends" to status
        // 1 and "Chat Friends" to status 0.
        arrStatusType.add("Friends");
        arrStatusType.add("Chat Friends");

        jsArrayBlocked = SharedPreferenceManager.getBlockJson(getApplicationContext());
        // The check is skipped when no blocked list has been cached, leaving blocked1 as it came
        // in the extra.
        if (!Utility.isNullOrEmpty(jsArrayBlocked)) {
            // This searches the cached blocked-users JSON text for the quoted userid entry instead
            // of parsing it. A hit marks the peer as blocked before the first updateUI.
            if (jsArrayBlocked.contains("\"userid\":\"" + searchDetails.get_id() + "\"")) {
                searchDetails.setBlocked1(1);
            }
        }
        // First render; this also attaches the switch listeners, after the switches have taken
        // their stored state.
        updateUI();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key behaves like the back arrow, so the screen always finishes with
        // RESULT_OK.
        backImageView.performClick();
    }

    /**
     * Called at the end of every updateUI, replacing the listeners each time. A later updateUI
     * calls setChecked while the previous listeners are still attached, so a changed stored value
     * fires them.
     */
    private void setListener() {

        muteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // mute is set before updateApi so the POST body carries the new value;
                    // switchFriends writes the same value to the repository on a background
                    // thread.
                    switchFriends(1, "MUTE");
                    mute = 1;
                    updateApi();
                } else {
                    switchFriends(0, "MUTE");
                    mute = 0;
                    updateApi();
                }
                // Mended: the in-memory profile follows the switch, so that updateUI after the
                // blocked-list refresh does not turn it back.
                searchDetails.setMute(mute);
            }
        });

        saveToGalleryButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Save-to-gallery is stored only in the local repository; unlike mute, it
                    // sends no update POST.
                    switchFriends(1, "SAVE_TO_GALLERY");
                } else {
                    switchFriends(0, "SAVE_TO_GALLERY");
                }
                // Mended, as for mute above.
                searchDetails.setSaveToGallery(isChecked ? 1 : 0);
            }
        });
    }

    /**
     * Collects every storage permission not yet granted and requests them in one prompt; returns
     * true only when none is missing, so callers act right away only in that case.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : PERMISSIONS) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_AUDIO_PERMISSION_CODE:
                // grantResults follows the order of the requested array, here READ_PHONE_STATE
                // then RECORD_AUDIO. An empty array, as when the prompt is cancelled, falls
                // through to the toast.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    sendAudioCallMessage(2);
                } else {
                    Toast.makeText(getApplicationContext(), "These permissions are necessary to make voice call.", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_VIDEO_PERMISSION_CODE:
                if (grantResults.length > 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // A video call also needs the overlay permission; without it the system
                    // settings page opens and the call is not placed in this branch.
                    if (Settings.canDrawOverlays(getApplicationContext())) {
                        sendAudioCallMessage(3);
                    } else {
                        checkDrawPermission();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "These permissions are necessary to make video call.", Toast.LENGTH_SHORT).show();
                }
                break;

            case MULTIPLE_PERMISSIONS: {
                // grantResults holds only the permissions checkPermissions found missing: if only
                // WRITE_EXTERNAL_STORAGE was missing, index 0 refers to it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The wallpaper screen opens only when the first requested permission was
                    // granted and READ_EXTERNAL_STORAGE is held.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(getApplicationContext(), WallPaperActivity.class);
                        intent.putExtra("ID", searchDetails.get_id());
                        intent.putExtra("FROM", "USER_INFO");
                        if (searchDetails.getWallpaper() != null) {
                            intent.putExtra("EXIST", true);
                        } else {
                            intent.putExtra("EXIST", false);
                        }
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * On Android M and later, when this app may not draw overlays, opens the system overlay
     * settings page for this package with request code 100; otherwise it does nothing.
     */
    public void checkDrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Hides instead of dismissing, and only when the dialog is showing, so repeated responses are
     * harmless.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Posts the current mute, report and block flags for this from/to pair. On success it shows
     * the server message and then refreshes the blocked list through blockApi. If building the
     * body throws, the keys added so far are still sent.
     */
    private void updateApi() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", token);
            jsonObject.accumulate("from_id", from_id);
            jsonObject.accumulate("to_id", to_id);
            jsonObject.accumulate("mute", mute);
            jsonObject.accumulate("report", report);
            jsonObject.accumulate("block", block);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the body as JSON with a JSON content type; getParams returns an empty map because
        // the fields travel in the body.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://app-backend.example/api/user.php?activity=user_action", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The blockApi call runs on a new thread, but it only builds a request and
                        // adds it to the queue.
                        hideProgressDialog();
                        Log.e("response", response + "");
                        responseImplementUpdate(response);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                blockApi();

                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String param = "application/json";
                HashMap headers = new HashMap();
                headers.put("Content-Type", param);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            // The queue is created lazily and shared by updateApi, blockApi and addFriendRequest.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
            stringRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(stringRequest);
        } catch (NullPointerException ex) {
        }
    }

    /**
     * Shows the server's "message" as a toast unless "result" is exactly "0":
     * {"result":"1","message":"Muted"} shows "Muted", {"result":"0"} shows nothing, and a reply
     * with no result key still shows its message, possibly an empty one.
     */
    private void responseImplementUpdate(JSONObject response) {
        String result = null;
        String msg = "";
        try {
            // Parses a copy of the response text; a parse failure leaves result null and msg
            // empty, which still shows an empty toast.
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.has("result"))
                result = jsonObject.optString("result");
            msg = jsonObject.optString("message");


            Log.e("msg", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ("0".equals(result))
            return;
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onResume() {
        super.onResume();

        View view = findViewById(android.R.id.content);
        // Hands the singleton this screen's root content view each time the screen comes to the
        // foreground.
        MySingleton.getInstance().setParentView(view);
    }

    /**
     * Renders searchDetails and derives the mute, report and block flags that updateApi sends. It
     * runs from onCreate, the dialogs, the blocked-list response and, through runOnUiThread, the
     * ui_update receiver.
     */
    private void updateUI() {
        mUserId.setText("@" + searchDetails.getUsername());

        // The Html.fromHtml overload that takes flags exists only from Android N, so older devices
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            mBio.setText(Html.fromHtml(searchDetails.getAbout(), Html.FROM_HTML_MODE_COMPACT));
        else
            mBio.setText(Html.fromHtml(searchDetails.getAbout()));
        mNameText.setText(searchDetails.getFirstname());
        mName.setText(searchDetails.getFirstname());
        userName.setText(searchDetails.getFirstname());
        // Pattern: two-digit day, short standalone month name, four-digit year and 24-hour time,
        // in the device's default locale.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd LLL yyyy HH:mm");
        mBioTime.setText(sdf1.format(searchDetails.getUpdated()));

        // Normalises mute to 0/1: any positive stored value counts as muted, zero or negative as
        // not.
        mute = searchDetails.getMute() > 0 ? 1 : 0;
        muteButton.setChecked(searchDetails.getMute() > 0);
        saveToGalleryButton.setChecked(searchDetails.getSaveToGallery() > 0);
        // user_type 0 shows "Chat Friends" and any other value shows "Friends"; the picker then
        // offers the other label.
        if (searchDetails.getUser_type() == 0)
            onlineTv.setText("Chat Friends");
        else
            onlineTv.setText("Friends");

        // Any nonzero stored report value becomes 1.
        if (searchDetails.getReport() == 0) {
            report = 0;
        } else {
            report = 1;
        }
        // blocked1 drives both the Block/Unblock label and the block flag sent by updateApi.
        if (searchDetails.getBlocked1() == 0) {
            block = 0;
            blockedTextView.setText("Block");
        } else {
            block = 1;
            blockedTextView.setText("Unblock");
        }
        if (searchDetails.getBlocked1() == 1) {
            blockedTextView.setText("Unblock");
            // When getBlocked() is 1, both branches mask the profile the same way: the photo is
            // cleared, the bio, date and id rows are hidden and the name shows as "User".
            if (searchDetails.getBlocked() == 1) {
                // Clearing the photo on the shared object makes the photo check below show the
                // placeholder, and it stays cleared in memory until the peer is reloaded.
                searchDetails.setPhoto("");
                mBioTime.setVisibility(View.GONE);
                mBio.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
                userIdLayout.setVisibility(View.GONE);
                mNameText.setText("User");
                mName.setText("User");
                userName.setText("User");
            } else {
                mBioTime.setVisibility(View.VISIBLE);
                mBio.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                userIdLayout.setVisibility(View.VISIBLE);
                mNameText.setText(searchDetails.getFirstname());
                mName.setText(searchDetails.getFirstname());
            }
        } else {
            mBioTime.setVisibility(View.VISIBLE);
            mBio.setVisibility(View.VISIBLE);
            userIdLayout.setVisibility(View.VISIBLE);
            blockedTextView.setText("Block");
            if (searchDetails.getBlocked() == 1) {
                searchDetails.setPhoto("");
                mBioTime.setVisibility(View.GONE);
                mBio.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
                userIdLayout.setVisibility(View.GONE);
                mNameText.setText("User");
                mName.setText("User");
                userName.setText("User");
            }
        }
        // Applied last, so a deleted account's "Deleted User" label overrides any name set above;
        // the block row is hidden as well.
        if (searchDetails.getDeleted() == 1) {
            mNameText.setText("Deleted User");
            mName.setText("Deleted User");
            userName.setText("Deleted User");
            searchDetails.setPhoto("");
            mBioTime.setVisibility(View.GONE);
            mBio.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            userIdLayout.setVisibility(View.GONE);
            blockLayoput.setVisibility(View.GONE);
        } else {
            blockLayoput.setVisibility(View.VISIBLE);
        }
        // getPhoto must be non-null here. An empty value shows the placeholder and sets no click
        // listener on the backdrop.
        if (searchDetails.getPhoto().isEmpty()) {
            mImage.setImageResource(R.drawable.user_dp);
        } else {
            mImage.setOnClickListener(this);
            // The full-image URL is the upload base joined with the stored file name, trimmed;
            // onClick passes this same string to the full-image screen.
            photo = "https://app-backend.example/uploads/userpic/" + searchDetails.getPhoto();
            Log.e("photo", photo.trim());
            // Loads the same image into the backdrop and the toolbar avatar, falling back to the
            // placeholder when loading fails.
            Glide.with(getApplicationContext())
                    .load(photo.trim())
                    .priority(Priority.IMMEDIATE)
                    .error(R.drawable.user_dp)
                    .into(mImage);
            Glide.with(getApplicationContext())
                    .load(photo.trim())
                    .priority(Priority.IMMEDIATE)
                    .error(R.drawable.user_dp)
                    .into(circleImageView);
        }
        // Runs last, so the setChecked calls above happen before the new listeners are attached.
        setListener();

    }

    @Override
    public void onClick(View view) {
        int i;
        if (view == onlineLayout) {
            // Builds the picker with only the label that is not currently shown: with "Friends"
            // displayed, only the "Chat Friends" row (id 1) is added. A second tap clears it
            // again.
            if (!flag) {
                flag = true;
                dynamicView.removeAllViews();
                String s = onlineTv.getText().toString();
                for (i = 0; i < arrStatusType.size(); i++) {
                    final View view1 = getLayoutInflater().inflate(R.layout.friend_list_item, onlineLayout, false);
                    // The row's id is its list index; the row's own click handler reads it back to
                    // find its label.
                    view1.setId(i);
                    ImageView imageView = view1.findViewById(R.id.online);
                    TextView t = view1.findViewById(R.id.text);
                    t.setText(arrStatusType.get(i));
                    if (!s.equalsIgnoreCase(arrStatusType.get(i)))
                        dynamicView.addView(view1);

                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onlineTv.setText(arrStatusType.get(view1.getId()));
                            dynamicView.removeAllViews();
                            flag = false;
                            status_value = arrStatusType.get(view1.getId());
                            // "Friends" stores status 1 and "Chat Friends" status 0;
                            // addFriendRequest then sends friend_type 0 for status 1 and 1
                            // otherwise.
                            if (status_value.equalsIgnoreCase("Friends")) {
                                switchFriends(1, "SWITCH_FRIEND");
                            }
                            if (status_value.equalsIgnoreCase("Chat Friends")) {
                                switchFriends(0, "SWITCH_FRIEND");
                            }
                        }
                    });
                }
            } else {
                flag = false;
                dynamicView.removeAllViews();
            }
        }

        if (view == mImage) {
            Intent intent = new Intent(getApplicationContext(), ImageFullActivity.class);
            intent.putExtra("Photo", photo);

            startActivity(intent);
        }
        if (view == blockLayoput) {
            // The row's current label decides the action: "Unblock" opens the unblock sheet and
            // anything else the block confirmation, each only when the network is available.
            if (blockedTextView.getText().equals("Unblock")) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    showBlockDialog("");
                } else {
                    AppUtils.alertInternet(this, "", "Couldn’t unblock, check your phone’s internet connection and try again.");
                }
            } else {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    createBlockDialog();
                } else {
                    AppUtils.alertInternet(this, "", "Couldn’t block, check your phone’s internet connection and try again.");
                }
            }
        }
        if (view == reportLayout) {
            // The report flag is toggled before the dialog opens; the new value goes to the server
            // only with the next updateApi call.
            if (report == 0) {
                report = 1;
            } else {
                report = 0;
            }
            showReportDialog(searchDetails.get_id());


        }

    }

    /**
     * Builds a local notice row, type 18 with the block or unblock text, marked as read; it is
     * stored only when the chat has messages and is not sent to the peer.
     */
    private void updateInDB(int value) {
        String text;
        if (value == 1) {
            text = "You blocked this user. Tap to unblock.";
        } else {
            text = "You unblocked this user.";
        }
        RtmMessage rtmMessage = mRtmClient.createMessage();
        JSONObject jsonObject = new JSONObject();
        // One timestamp serves as both the message_id in the payload and the stored row's
        // timestamp.
        long timestamp = System.currentTimeMillis();
        try {
            jsonObject.put("message", text);
            jsonObject.put("message_id", timestamp);
            jsonObject.put("type", 18);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rtmMessage.setText(String.valueOf(jsonObject));
        final MessageBean messageBean = new MessageBean(searchDetails.get_id(), rtmMessage, true);
        messageBean.setTimestamp(timestamp);
        messageBean.setChat_id(searchDetails.get_id());
        messageBean.setMessage_type(18);
        messageBean.setReading_status(1);
        messageBean.setTxt_message(text);
        messageBean.setMessage_status(2);
        if (size != 0)
            messageRepository.insertTask(messageBean);

    }

    /**
     * Runs the repository writes for the setting named by from on a new thread. Every path ends
     * with a "delete_action" broadcast carrying DELETE false; a from that matches no branch only
     * sends that broadcast.
     */
    private void switchFriends(int status, String from) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The local friend-type write runs first, then a separate thread builds the server
                // request.
                if (from == "SWITCH_FRIEND") {
                    userSearchRepository.switchFriend(searchDetails.get_id(), status);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            addFriendRequest(searchDetails, status);
                        }
                    }).start();
                }
                if (from == "MUTE") {
                    userSearchRepository.mute(searchDetails.get_id(), status);
                }
                if (from == "SAVE_TO_GALLERY") {
                    userSearchRepository.saveToGallery(searchDetails.get_id(), status);
                }
                // Writes the report flag and the local block flag with the same status, stores the
                // notice row, then tells the peer with a type 16 message carrying the status as
                // value.
                if (from == "REPORT") {
                    userSearchRepository.report1(searchDetails.get_id(), status);
                    // Both ids go through Integer.parseInt; a non-numeric id throws here and ends
                    // this thread before the notice and peer message.
                    userSearchRepository.blocked1(searchDetails.get_id(), status, Integer.parseInt(from_id), Integer.parseInt(searchDetails.get_id()));
                    updateInDB(status);

                    RtmMessage rtmMessage = mRtmClient.createMessage();
                    JSONObject jsonObject = new JSONObject();
                    long timestamp = System.currentTimeMillis();
                    try {
                        jsonObject.put("value", status);
                        jsonObject.put("message_id", timestamp);
                        // 16 = report notice to the peer
                        jsonObject.put("type", 16);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    rtmMessage.setText(String.valueOf(jsonObject));
                    sendPeerMessage(rtmMessage, searchDetails.get_id());

                }
                // Writes the local block flag, stores the block or unblock notice, and sends the
                // peer a type 17 message whose value is the new status.
                if (from == "BLOCKED") {

                    userSearchRepository.blocked1(searchDetails.get_id(), status, Integer.parseInt(from_id), Integer.parseInt(searchDetails.get_id()));
                    updateInDB(status);
                    RtmMessage rtmMessage = mRtmClient.createMessage();
                    JSONObject jsonObject = new JSONObject();
                    long timestamp = System.currentTimeMillis();
                    try {
                        jsonObject.put("value", status);
                        jsonObject.put("message_id", timestamp);
                        // 17 = block notice to the peer
                        jsonObject.put("type", 17);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    rtmMessage.setText(String.valueOf(jsonObject));
                    sendPeerMessage(rtmMessage, searchDetails.get_id());

                }


                sendUserUpdateStatus(false);
            }
        }).start();
    }

    /**
     * Removes every stored message for this peer on a background thread, then broadcasts DELETE
     * true. size drops to 0 so the clear-chat sheet and the notice rows are skipped afterwards.
     */
    private void deleteAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                messageRepository.deleteAll(searchDetails.get_id());
                sendUserUpdateStatus(true);
                size = 0;

            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the two registrations in onCreate; leaving either registered would keep
        // delivering broadcasts to a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    /**
     * Sends "delete_action" with DELETE true after a chat clear and false after a settings change.
     */
    private void sendUserUpdateStatus(boolean status) {
        Intent intent = new Intent("delete_action");
        intent.putExtra("DELETE", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Starts an outgoing call: it stops the chat manager's timer, sends the peer a type 9 invite
     * with call_state 1, records an outgoing call log and opens the call screen. The same
     * timestamp is used as the invite's message_id, the log's call id and the callId extra, which
     * ties the three together.
     */
    private void sendAudioCallMessage(int callType) {
        mChatManager.stopTimer();
        RtmMessage rtmMessage = mRtmClient.createMessage();
        long timestamp = System.currentTimeMillis();
        try {
            JSONObject body = new JSONObject();
            body.put("type", 9);
            body.put("sender", SharedPreferenceManager.getId(UserInfoActicity.this));
            body.put("receiver", searchDetails.get_id());
            body.put("message_id", timestamp);
            body.put("call_type", callType);
            body.put("call_state", 1);
            rtmMessage.setText(String.valueOf(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final MessageBean messageBean = new MessageBean(SharedPreferenceManager.getId(this), rtmMessage, true);
        messageBean.setTimestamp(System.currentTimeMillis());
        messageBean.setChat_id(searchDetails.get_id());
        // The invite goes to the peer only when getBlocked() is 0, but the call log and the call
        // screen are still created either way.
        if (searchDetails.getBlocked() == 0)
            sendPeerMessage(rtmMessage, searchDetails.get_id());
        final CallLogs callLogs = new CallLogs();
        callLogs.setUserId(searchDetails.get_id());
        callLogs.setCall_status(1);
        callLogs.setCall_direction(8);
        callLogs.setTimeStamp(System.currentTimeMillis());
        callLogs.setCall_Id(timestamp);
        callLogs.setBeSelf(true);
        callLogs.setCall_type(callType);
        callLogsRepository.insertTask(callLogs);
        // Reloads the peer from the repository and stores it in the singleton as the current and
        // active peer before the call screen starts.
        userSearchRepository.getUserByPeerTask(searchDetails.get_id(), new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                final SearchDetails s_detail = (SearchDetails) output;
                MySingleton.getInstance().setSearchDetails(s_detail);
                MySingleton.getInstance().setCurrentPeerID(s_detail.get_id());
                MySingleton.getInstance().setPeerID(s_detail.get_id());
                Intent intent;
                // callType 2 opens the voice screen and any other value the video screen.
                if (callType == 2) {

                    intent = new Intent(UserInfoActicity.this, VoiceChatViewActivity.class);
                } else {
                    intent = new Intent(UserInfoActicity.this, VideoChatViewActivity.class);
                }
                intent.putExtra("chatMode", true);
                intent.putExtra("targetName", s_detail.get_id());
                intent.putExtra("userId", SharedPreferenceManager.getId(UserInfoActicity.this));
                intent.putExtra("imagePath", s_detail.getPhoto());
                intent.putExtra("SearchDetails", s_detail);
                intent.putExtra("callId", timestamp);
                intent.putExtra("type", "Outgoing");
                startActivity(intent);
            }
        });
    }

    /**
     * Fire-and-forget delivery: success does nothing and failure is only logged, with no retry and
     * no user feedback.
     */
    private void sendPeerMessage(final RtmMessage message, String mPeerId) {
        mRtmClient.sendMessageToPeer(mPeerId, message, mChatManager.getSendMessageOptions(),
                new ResultCallback<Void>() {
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

    /**
     * Replaces searchDetails with the stored record for the same peer, so values set only in
     * memory, such as a blocked1 derived from the cached blocked list, are overwritten. updateUI
     * runs on the UI thread because the lookup replies asynchronously.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            userSearchRepository.getUserByPeerTask(searchDetails.get_id(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    searchDetails = (SearchDetails) output;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            updateUI();
                        }
                    });

                }
            });

        }
    };

    /**
     * Confirmation sheet for unblocking. An empty msg shows the default message-related title,
     * otherwise msg is used as the title; its button always unblocks.
     */
    public void showBlockDialog(String msg) {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.setContentView(view);
        dialog.show();
        if (msg.length() == 0)
            ((TextView) dialog.findViewById(R.id.title)).setText("Unblock contact to send message");
        else
            ((TextView) dialog.findViewById(R.id.title)).setText(msg);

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
                // updateInDB() sends the unblock notice, clears the local block and posts block 0;
                // blocked1 is then reset so updateUI shows "Block".
                updateInDB();
                searchDetails.setBlocked1(0);
                updateUI();

                // Keeps the cached friends JSON in step by setting blocked1 to 0 on every entry
                // whose _id matches this peer.
                if (!Utility.isNullOrEmpty(SharedPreferenceManager.getFriendsJson(getApplicationContext()))) {
                    JSONArray jsonArray = null;

                    try {
                        jsonArray = new JSONArray(SharedPreferenceManager.getFriendsJson(getApplicationContext()));
                        for (int k = 0; k < jsonArray.length(); k++) {
                            if (jsonArray.getJSONObject(k).getString("_id").equals(searchDetails.get_id()))
                                jsonArray.getJSONObject(k).put("blocked1", 0);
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
     * Confirmation sheet for blocking. Confirming flips the block flag, mirrors it into the cached
     * friends JSON, posts it with updateApi and applies it locally and to the peer through
     * switchFriends.
     */
    public void createBlockDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.setContentView(view);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.title)).setText("Blocked User will no longer be able to call or message you.");

        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.delete_all)).setTextColor(getResources().getColor(R.color.colorPrimary));
        ((TextView) dialog.findViewById(R.id.delete_all)).setText("BLOCK");
        dialog.findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Toggles from the current flag; since this sheet opens only while the row reads
                // "Block", the usual path is 0 to 1.
                if (block == 0) {
                    block = 1;
                    blockedTextView.setText("Unblock");
                } else {
                    block = 0;
                    blockedTextView.setText("Block");
                }
                if (!Utility.isNullOrEmpty(SharedPreferenceManager.getFriendsJson(getApplicationContext()))) {
                    JSONArray jsonArray = null;

                    try {
                        jsonArray = new JSONArray(SharedPreferenceManager.getFriendsJson(getApplicationContext()));
                        for (int k = 0; k < jsonArray.length(); k++) {
                            if (jsonArray.getJSONObject(k).getString("_id").equals(searchDetails.get_id()))
                                jsonArray.getJSONObject(k).put("blocked1", block);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferenceManager.setFriendsJson(getApplicationContext(), jsonArray.toString());
                }
                // Both calls are asynchronous, so the POST and the local and peer updates may
                // finish in either order.
                updateApi();
                switchFriends(block, "BLOCKED");
            }
        });

    }

    /**
     * Unblock path: builds the local notice, sends the peer a type 17 message with value 0, then
     * clears the local block on a background thread. block is set to 0 before updateApi so the
     * POST carries the unblock.
     */
    private void updateInDB() {
        RtmMessage rtmMessage = mRtmClient.createMessage();
        JSONObject jsonObject = new JSONObject();
        long timestamp = System.currentTimeMillis();
        try {
            jsonObject.put("message", "You unblocked this user.");
            jsonObject.put("message_id", timestamp);
            jsonObject.put("type", 18);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rtmMessage.setText(String.valueOf(jsonObject));
        final MessageBean messageBean = new MessageBean(searchDetails.get_id(), rtmMessage, true);
        messageBean.setTimestamp(timestamp);
        messageBean.setChat_id(searchDetails.get_id());
        messageBean.setMessage_type(18);
        messageBean.setTxt_message("You unblocked this user.");
        messageBean.setReading_status(1);
        messageBean.setMessage_status(2);
        RtmMessage rtmMessage1 = mRtmClient.createMessage();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("value", 0);
            jsonObject1.put("message_id", timestamp);
            jsonObject1.put("type", 17);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        rtmMessage1.setText(String.valueOf(jsonObject1));
        sendPeerMessage(rtmMessage1, searchDetails.get_id());
        block = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The notice is stored only when the chat has messages, matching updateInDB(int).
                if (size != 0)
                    messageRepository.insertTask(messageBean);
                userSearchRepository.blocked1(searchDetails.get_id(), 0, Integer.parseInt(from_id), Integer.parseInt(searchDetails.get_id()));
            }
        }).start();
        updateApi();
    }

    /**
     * Fetches the server's blocked-users list with the current token. The response is
     * re-serialised with Gson, cached in preferences, used to set blocked1 for this peer, and the
     * profile is then re-rendered.
     */
    private void blockApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://app-backend.example/api/user.php?activity=blocked_users", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("responselat", response + "");
                        blockModel = new BlockModel();
                        blockModel.responseParseMethod(response);
                        blocklist = blockModel.getBlockDetailsArrayList();

                        if (blocklist != null && blocklist.size() > 0) {
                            Gson gson = new GsonBuilder().create();
                            JsonArray myCustomArray = gson.toJsonTree(blocklist).getAsJsonArray();
                            jsArrayBlocked = myCustomArray.toString();
                            // The match includes both quotes, so for id "42" the text must contain
                            // "userid":"42"; an entry for "420" does not match. It also needs the
                            // Gson field name userid and a string value.
                            if (jsArrayBlocked.contains("\"userid\":\"" + searchDetails.get_id() + "\"")) {
                                searchDetails.setBlocked1(1);
                            } else {
                                searchDetails.setBlocked1(0);
                            }
                            SharedPreferenceManager.setBlockJson(getApplicationContext(), myCustomArray.toString());
                        } else {
                            SharedPreferenceManager.setBlockJson(getApplicationContext(), "[]");
                            jsArrayBlocked = "[]";
                            searchDetails.setBlocked1(0);

                        }
                        updateUI();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String param = "application/json";
                HashMap headers = new HashMap();
                headers.put("Content-Type", param);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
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
     * 15000 ms initial timeout, two retries and a backoff multiplier of 2. Under Volley's
     * DefaultRetryPolicy each retry grows the timeout by timeout × multiplier, so attempts wait 15
     * s, 45 s and 135 s.
     */
    public static void volleyDefaultTimeIncreaseMethod(JsonObjectRequest object) {
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2);
        object.setRetryPolicy(policy);
    }

    /**
     * Posts the friend-type change with type "0". friend_type is 0 when status is 1 ("Friends")
     * and 1 for any other status; the reply is logged and parsed into a SearchModel.
     */
    private void addFriendRequest(SearchDetails s_detail, int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            jsonObject.accumulate("friend_id", s_detail.get_id());
            jsonObject.accumulate("type", "0");
            if (status == 1) {
                jsonObject.accumulate("friend_type", 0);
            } else {
                jsonObject.accumulate("friend_type", 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://app-backend.example/api/user.php?activity=add_remove_friend", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response + "");

                        SearchModel searchModel = new SearchModel();
                        searchModel.responseParseMethod(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String param = "application/json";
                HashMap headers = new HashMap();
                headers.put("Content-Type", param);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
            stringRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(stringRequest);
        } catch (NullPointerException ex) {
        }
    }

    /**
     * Handles "call_timer" broadcasts. A zero or missing TIME re-checks whether the minimised-call
     * bar should show; any other value is split into hours, minutes and seconds for the duration
     * text.
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            long duration = intent.getLongExtra("TIME", 0);
            if (duration == 0) {
                if (MySingleton.getInstance().isCallRunInBackground())
                    callMinimiseView.setVisibility(View.VISIBLE);
                else
                    callMinimiseView.setVisibility(View.GONE);
            } else {
                // TIME is treated as seconds: 3725 gives 01:02:05, while 125 gives 02:05 because
                // hours are shown only when above zero.
                long HH = duration / 3600;
                long MM = (duration % 3600) / 60;
                long SS = duration % 60;
                String timeString;
                if (HH > 0) {
                    timeString = String.format("%02d:%02d:%02d", HH, MM, SS);
                    callTimer.setText(timeString);
                } else
                    timeString = String.format("%02d:%02d", MM, SS);

                callTimer.setText(timeString);
            }
        }

    };

    /**
     * Opens the report dialog for this peer with the peer's id and first name; the first two
     * arguments are passed as empty strings.
     */
    private void showReportDialog(final String to_user_id) {
        ReportFragment report=ReportFragment.newInstance("","",to_user_id,searchDetails.getFirstname());
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        report.show(supportFragmentManager, "ReportFragment");
    }
}
