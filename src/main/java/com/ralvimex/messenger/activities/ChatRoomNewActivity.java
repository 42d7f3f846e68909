/*
 * Runs a chat room screen over an Agora RTM channel named by the room id, and adds an Agora RTC
 * voice channel once the member list holds two or more entries. Every outgoing payload is a JSON
 * text with a numeric "type". Text, voice and media sends first append a local entry with status 3
 * to mMessageBeanList, then go out through sendChannelMessage, which sets that entry to status 2
 * by timestamp on success and posts a copy to the backend through saveChat on a worker thread.
 * MyChannelListener and MyRtmClientListener dispatch incoming payloads by type and keep userList
 * and userIdList in step for the member drawer and the header count. MySingleton carries the room
 * across screens: minimising and onPause store the messages, channel and members there (minimising
 * also stores the engine and the mute and speaker state), leaving clears them, and onCreate,
 * onResume and onDestroy read that list to choose between a fresh join and a restore.
 */
package com.ralvimex.messenger.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.RequestQueue;
import com.ralvimex.messenger.adapter.UsersAdapter;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.chatmodule.utils.ImageUtil;
import com.ralvimex.messenger.model.ChatRoomModel;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.utility.EmojiEditText;
import com.ralvimex.messenger.utility.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.facebook.internal.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;
import java.util.Random;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import io.agora.rtc.Constants;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmImageMessage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import androidx.annotation.NonNull;
import com.ralvimex.messenger.easypermissions.EasyPermissions;
import io.agora.rtm.RtmFileMessage;
import java.io.File;
import java.io.IOException;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.Menu;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ralvimex.messenger.chatmodule.utils.ImagePickerUtils;
import io.agora.rtm.RtmChannelMember;
import java.lang.reflect.Type;
import java.util.Objects;
import org.json.JSONArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import com.theartofdev.edmodo.cropper.CropImage;
import com.vincent.videocompressor.VideoCompress;
import java.io.ByteArrayOutputStream;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;
import com.android.volley.NetworkResponse;
import com.android.volley.request.StringRequest;
import com.ralvimex.messenger.ReportFragment;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.model.search.SearchModel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import com.ralvimex.messenger.GuidelineFragment;
import com.ralvimex.messenger.model.block.BlockDetails;
import com.ralvimex.messenger.model.block.BlockModel;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmStatusCode;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelAttribute;

/**
 * Chat room screen. It hosts the message list, the member drawer, the voice recorder and room
 * settings such as save, mute and speaker, and it handles message and member taps.
 *
 * Activity that hosts a chat room: the room header, the chat messages and the
 * voice channel with its mic and speaker state.
 *
 * Chat room screen built on an Agora RTM channel named by chatSearchDetail's id. Every payload is
 * a JSON text whose "type" field tells receivers what it is: 19 is join, 20 is leave, 10 is
 * typing, 23 is speaking, 21 is the peer note sent after joining, and 27 is a peer request
 * carrying "value".
 *
 * Chat room screen. It sends images and videos over the RTM channel, and handles results from
 * pickers, cropping, wallpaper selection, room settings and the overlay permission.
 *
 * Chat room screen that tracks members announced over RTM peer messages and handles blocking and
 * unblocking users.
 */
@SuppressLint({"SetTextI18n", "IntentReset"})
public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener, AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {
    private static final String LOG_TAG = "ChatRoomNewActivity";
    // Request code for the RECORD_AUDIO check made after the RTM channel join.
    // onRequestPermissionsResult only shows a toast when it is refused.
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    // Request code for the camera and storage permission request. onRequestPermissionsResult
    // handles only PERMISSION_REQ_ID_RECORD_AUDIO and MULTIPLE_PERMISSIONS, so a grant takes
    // effect when the camera button is tapped again.
    public static final int MY_CAMERA_REQUEST_CODE = 1001;
    // Activity request code for ACTION_IMAGE_CAPTURE. onActivityResult reads the returned bitmap
    // from the "data" extra under this code.
    private static final int TAKE_PICTURE = 1;
    // Activity request code for the video picker started from showAttacheOption. Its result is
    // resolved to a file and handed to compressVideo.
    private static final int REQUEST_VIDEO = 1121;
    // Request code for the overlay permission settings screen. A RESULT_OK return starts the
    // floating widget, and any other result shows a toast.
    private static final int DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE = 1222;
    // Request code for CreateActivity. Its "result" extra is either "delete" or "update", and each
    // one is broadcast to the room.
    private static final int EDIT_REQUEST = 1003;
    // Request code for WallPaperActivity. The result replaces the window background with a
    // picture, a colour or a drawable.
    private static final int WALLPAPER_REQUEST = 1002;
    protected static final String TAG = "LocationUpdateService";
    private ChatManager mChatManager;
    private RtmClient mRtmClient;
    private RtmClientListener mClientListener;
    // Null until createJoinChannelAndJoinChannel creates it, and null again after
    // leaveAndReleaseChannel. sendChannelMessage returns early while it is null, but
    // getChannelMemberList and the typing and speaking senders call it directly, so they need a
    // created channel.
    private RtmChannel mRtmChannel;
    // Created only by initializeAgoraEngine, which runs once two members are listed. Until then it
    // is null, which is why micOnOff checks it before muting the local stream.
    private RtcEngine mRtcEngine;
    private AudioManager mAudioMgr;
    private MessageAdapter mMessageAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView userRecyclerView;
    // Read from resources in joinChannel and set to null when it is empty or equals the marker
    // text it is compared with there. The history query requests send it as the x-agora-token
    // header.
    String accessToken = "";
    String channelName = "";
    String userAccount = "";
    String account;
    private String mUserId;
    // Room id copied from chatSearchDetail by updateUI. The enter, leave and save requests send
    // it, so updateUI has to run before joinRoomObjReq, as it does in onCreate.
    private String room_id = "";

    private EmojiEditText mEtMessage;
    /**
     * Final because this same list is handed to MessageAdapter. Update it in place and notify the
     * adapter, never reassign it.
     *
     * Backs mMessageAdapter; new entries go on the end.
     *
     * This is the list the message adapter shows; it is final so the adapter always refers to the
     * same list.
     */
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    // Pulling to refresh only stops the indicator again; no older messages are loaded.
    private SwipeRefreshLayout pullToRefresh;
    private ProgressDialog pDialog;
    // Raised by onMemberJoined and lowered by onMemberLeft while it is above 2. Both callbacks
    // then overwrite the header with userList's size, so this count is replaced on screen at once.
    int mChannelMemberCount = 0;
    ImageButton imgRightMenu;
    TextView typingStatusTextView;
    TextView speaking_status;
    TextView totalActiveMember;
    TextView descriptionTextView;
    TextView groupName;
    AudioRecordView audioRecordView;
    TextView groupImage;
    CircleImageView groupImageView;
    // Members shown in the drawer. Entry 0 is the current user, added first in onCreate as "You",
    // and taps on it are ignored. Other entries come from join, text, voice, image and peer type
    // 22 messages and go away on leave or removal.
    ArrayList<SearchDetails> userList = new ArrayList<>();
    // Ids of userList's entries, used for quick membership tests before a member is added. Both
    // lists have to be changed together, or a member can be added twice or never again.
    ArrayList<String> userIdList = new ArrayList<>();

    // Display names, not ids, of members who are typing. UsersAdapter receives this same list, and
    // the typing label shows its last name.
    ArrayList<String> typingUserList = new ArrayList<>();
    // Display names of members who are speaking, fed by type 23 messages. The speaking label shows
    // the last name in the list.
    ArrayList<String> SpeakingUserList = new ArrayList<>();

    private Uri imageUri;
    private Uri videofileUri;
    // Returned by ImagePickerUtils.createVideoIntent and passed back to getFileUriOfImage when the
    // REQUEST_VIDEO result arrives, as the fallback location of the video.
    private Uri mVideoUri;
    // List size right after makeTempViewForVideo appended the temporary video entry, so that entry
    // sits at index videoUploadPosition - 1. Example: with 5 messages the entry lands at index 5,
    // this field holds 6, and uploadImageToServer removes index 5 before adding the real entry.
    private int videoUploadPosition;
    // Path of the source video chosen for sending. compressVideo sets it before compression
    // starts, and both makeTempViewForVideo and the compression success callback build their
    // thumbnails from it.
    private String inputPath;
    Intent serviceIntent;
    // True once a wallpaper result has been applied and false after a result without data. It is
    // sent to WallPaperActivity as "EXIST".
    boolean wallpaperChanged = false;
    // Keeps a second popup from opening while one is already showing. Each popup's dismiss
    // listener clears it again.
    boolean isPopupShow;
    // Random value from 0 to 20 chosen once per screen in onCreate and sent as "color" in this
    // user's payloads. Receivers store it as the sender's colour code in their member list.
    int colorCode = 0;
    // Set when the RTM channel join succeeds. onResume shows the guideline or joins only while
    // this is false and MySingleton holds no saved messages.
    boolean roomJoinFlag = false;
    // Set on every leave path, including room deletion and removal, so onPause does not minimise a
    // room that is being left.
    boolean leaveRoomFlag = false;
    // Set when a type 28 removal names this user, so onDestroy does not broadcast a leave message
    // for them.
    boolean userRemoveFlag = false;
    // RTC uid assigned in onJoinChannelSuccess and 0 before the voice join. It is sent as
    // "channelUID" in payloads so other members can mute this user by uid.
    int channelUID = 0;
    // True from a successful RTC join until only one member remains. Callers check it so
    // initAgoraEngineAndJoinChannel does not run again while joined.
    boolean isChannelJoinedFlag = false;

    // Room passed in the "ChatSearchDetail" extra. onCreate dereferences it without a null check,
    // so the extra is required. An "update" edit result replaces it.
    ChatSearchDetail chatSearchDetail;
    SearchDetails searchDetails;
    // Profile of the member whose popup is open, set by the local lookup in userExist or later by
    // getUserFromServer. The popup items, mute, remove, block and sendBlockMessage all read it.
    SearchDetails finalSearchDetails;
    MessageBean messageBean;
    // Message handed to the report dialog from a long press. onReportSuccess removes it from the
    // list when the report succeeds.
    MessageBean deleteMessage;
    // Own photo path cut to the part from the last '/' on, slash included, so "a/b/c.jpg" becomes
    // "/c.jpg". It is empty when no photo is stored and is sent as "photo" in every payload.
    String photo;

    Toolbar toolbar;
    DrawerLayout mDrawerlayout;
    ActionBarDrawerToggle mDrawerToggle;
    LinearLayout drawer_layout1;
    FrameLayout frameLayout;
    RelativeLayout networkLayout;
    ProgressBar progressBar;
    private View callMinimiseView;
    private TextView callTimer;
    private LinearLayout editLayout;
    private LinearLayout exitLayout;
    private LinearLayout publicLayout;
    private LinearLayout reportLayout;
    private LinearLayout wallpaperLayout;
    private LinearLayout muteLayout;
    private ImageView muteImage;
    private TextView muteText;
    // Checked means the local audio stream is live: the listener calls micOnOff(true), which
    // unmutes it, and the label then offers "Mic Off".
    Switch muteSwitch;
    private LinearLayout saveLayout;
    private ImageView savedImage;
    private TextView savedText;
    // Mirrors the saved flag of the room. Every change of its state posts a save or unsave request
    // through its listener.
    Switch saveSwitch;
    private LinearLayout speakerLayout;
    private ImageView speakerImage;
    private TextView speakerText;
    // Checked means the speakerphone is on; the label then offers "Speaker off".
    Switch speakerSwitch;
    private ImageView roomType;
    private TextView roomTypeTextView;

    UsersAdapter usersAdapter;
    UsersAdapter.MyClickListener myClickListener;
    MessageAdapter.OnItemClickListener onItemClickListener;
    UserSearchRepository userSearchRepo;
    // Created lazily by the first request method that runs and then shared by every Volley request
    // of this screen.
    RequestQueue requestQueue;
    PowerManager.WakeLock wl;
    // A new MediaRecorder per recording, made in onRecordingStarted. stopRecording and
    // discardRecording release it, so it cannot be reused after either of them.
    private MediaRecorder recorder;
    // Start of the current recording in whole seconds since the epoch. onRecordingCompleted
    // subtracts it from the end time to decide whether the clip is kept.
    private long time;
    // Counter task from setupTimer for the running recording. stopRecording and discardRecording
    // cancel it.
    TimerTask timeTask;

    // Created on the main thread while the activity is constructed, so it handles messages on the
    // main looper. onJoinChannelSuccess posts what 0 here from the RTC callback thread to reach
    // the UI thread.
    Handler backgroundHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // What 0 stores the room in MySingleton, starts the foreground service unless a call
            // is active, and refreshes the composer for the mic state.
            if (msg.what == 0) {

                MySingleton.getInstance().setChatSearchDetail(chatSearchDetail);
                // During an active call the stored CallModel and the running service are left as
                // they are.
                if (!MySingleton.getInstance().isActiveCall()) {
                    MySingleton.getInstance().setCallModel(null);
                    startService(ChatRoomNewActivity.this, serviceIntent);
                }
                updateBottomView();
            }


            return true;
        }
    });

    // Switches the audio mode to MODE_IN_CALL and turns the speakerphone on, on a short-lived
    // thread. Exceptions are printed and otherwise ignored.
    private void speakerOn() {
        Thread thr = new Thread() {
            public void run() {
                try {
                    mAudioMgr.setMode(AudioManager.MODE_IN_CALL);
                    // The check avoids turning the speakerphone on again when it already is.
                    if (!mAudioMgr.isSpeakerphoneOn()) {
                        mAudioMgr.setSpeakerphoneOn(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thr.start();

    }

    // Options object shared with ChatManager. onCreate turns historical messaging on in it, and
    // sendChannelMessage passes it with every send.
    SendMessageOptions sendMessageOptions;
    // Mute and speaker state of the room. backDialog saves a fresh one to MySingleton on minimise,
    // and onJoinChannelSuccess and onResume read it back to restore both switches.
    ChatRoomModel chatRoomModel;

    // RTC callbacks arrive off the main thread, so every view change made from them is posted with
    // runOnUiThread.
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onUserOffline(final int uid, final int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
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

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // Speaking reports go out only while the mic switch is checked, that is while the
            // local stream is live.
            if (muteSwitch.isChecked()) {

                // One message per speaker entry. getUserInfoByUid returning nonzero sends "1",
                // which receivers treat as stopped speaking, and zero sends "0", which adds the
                // name to their speaking list. Three entries in one report mean three channel
                // messages.
                for (int i = 0; i < speakers.length; i++) {
                    int errorCode = mRtcEngine.getUserInfoByUid(speakers[i].uid, new UserInfo());
                    if (errorCode != 0) {
                        runOnUiThread(() -> sendChannelSpeakingStatusMessage("1"));

                    } else {
                        runOnUiThread(() -> sendChannelSpeakingStatusMessage("0"));

                    }
                }
            }
        }


        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Records the RTC uid, prepares a type 31 payload announcing it, mutes the local
            // stream, hands the service start to the main thread and restores the mic and speaker
            // state from ChatRoomModel.
            super.onJoinChannelSuccess(channel, uid, elapsed);
            isChannelJoinedFlag = true;
            channelUID = uid;

            // Type 31 carries channelUID so other members can map this user's id to the RTC uid;
            // case 31 in MyChannelListener stores it on the sender's drawer entry.
            RtmMessage rtmGetRoomStatusMessage = mRtmClient.createMessage();
            JSONObject jsonGetRoomStatusObject = new JSONObject();
            long message_id = System.currentTimeMillis();
            try {
                jsonGetRoomStatusObject.put("message_id", message_id);
                jsonGetRoomStatusObject.put("channelUID", channelUID);
                jsonGetRoomStatusObject.put("type", 31);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            rtmGetRoomStatusMessage.setText(jsonGetRoomStatusObject.toString());

            // The local stream starts muted; the block below unmutes it again only when the mic
            // switch ends up checked.
            mRtcEngine.muteLocalAudioStream(true);
            // Hands the service start and the composer refresh to the main thread through
            // backgroundHandler.
            backgroundHandler.sendEmptyMessage(0);
            speakerOn();
            // The mic views and switch are changed on the UI thread.
            runOnUiThread(() -> {
                // micOnOff(true) runs in both branches. setChecked then fires the switch listener
                // only when the state changes, and that listener calls micOnOff with the stored
                // value.
                chatRoomModel = MySingleton.getInstance().getChatRoomModel();
                if (chatRoomModel != null) {
                    if (chatRoomModel.isMute()) {
                        micOnOff(true);
                        muteSwitch.setChecked(true);
                    } else {
                        micOnOff(true);
                        muteSwitch.setChecked(false);

                    }
                    if (chatRoomModel.isSpeaker())
                        speakerOn();
                }
                // With the switch checked the stream is unmuted again, undoing the mute applied at
                // the start of this callback.
                if (muteSwitch.isChecked()) {
                    if (mRtcEngine != null) {
                        mRtcEngine.muteLocalAudioStream(false);
                    }
                }
            });


            // Only on a fresh entry, when MySingleton holds no saved messages; a room restored
            // after minimising does not announce its uid again.
            if (MySingleton.getInstance().getMessageBeanList().isEmpty()) {
                sendChannelMessage(rtmGetRoomStatusMessage, 0);
            }
        }
    };

    // Storage permissions checked by checkPermissions before the wallpaper picker is opened.
    String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static final int REQUEST_AUDIO_PERMISSION_CODE = 1;
    public static final int MULTIPLE_PERMISSIONS = 10;

    // A time of zero only toggles the minimised call view; otherwise the elapsed call time is shown.
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long seconds = intent.getLongExtra("TIME", 0L);
            if (seconds == 0L) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
                // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as
                // "01:02:05"; 125 seconds gives 0 hours and is shown as "02:05".
                long hours = seconds / 3600L;
                long minutes = seconds % 3600L / 60L;
                long secs = seconds % 60L;
                String timeText;
                if (hours > 0L) {
                    timeText = String.format("%02d:%02d:%02d", hours, minutes, secs);
                    callTimer.setText(timeText);
                } else {
                    timeText = String.format("%02d:%02d", minutes, secs);
                }
                callTimer.setText(timeText);
            }
        }
    };

    // Result of the gallery pick started from the attachment button. The image is read from its
    // "_data" path, scaled, written as JPEG into a type 4 cache file and sent as an image message
    // with a 200x200 thumbnail.
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        // getData() is the picked image's content URI; a null URI sends nothing.
                        Uri selectedImage = result.getData().getData();
                        String[] filePathColumn = {"_data"};
                        if (selectedImage != null) {
                            try {
                                // The first row of the cursor gives the file path. A file that
                                // cannot be decoded ends in the outer catch with nothing sent.
                                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(filePathColumn[0])));
                                    // Scale to a width of 600 keeping the aspect ratio
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 600,
                                            (int) (bitmap.getHeight() * (600.0 / bitmap.getWidth())), true);
                                    // Example of the scaling above: a 1200x900 image becomes
                                    // 600x450, keeping the aspect ratio, and is written to this
                                    // cache file at JPEG quality 80.
                                    String cacheFile = ImageUtil.getCacheFile(ChatRoomNewActivity.this, 4);
                                    try {
                                        FileOutputStream stream = new FileOutputStream(cacheFile);
                                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                        stream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The thumbnail is decoded from the compressed cache file, so
                                    // it matches what is uploaded.
                                    Bitmap thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(cacheFile), 200, 200);
                                    uploadImageToServer(cacheFile, null, 4, thumb);
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

    // Path of the current recording's cache file. startRecording sets it, and completion sends it
    // while a cancel or a too-short clip deletes it.
    private String audioCacheFile = null;
    private String recordingFilePath = "";

    // Seconds counted by the timer task while recording; stopRecording and discardRecording reset
    // it to 0.
    int audio_time_counter = 0;
    // One Timer for the whole screen; each recording schedules a new task on it and cancels that
    // task when the recording ends.
    Timer timer = new Timer();
    private TextView audio_count;
    private boolean isRecording = false;

    // From API 26 the service is started with startForegroundService; earlier levels use
    // startService.
    public void startService(final Context context, final Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    // Receives "scroll_action", which sendMessageOnClick broadcasts after each send. It marks the
    // whole list read and scrolls to the newest entry.
    private final BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Mark every unread message as read
            for (int i = 0; i < mMessageBeanList.size(); i++) {
                if (mMessageBeanList.get(i).getReading_status() == 0) {
                    mMessageBeanList.get(i).setReading_status(1);
                }
            }

            // Scrolls to the newest entry before the full refresh redraws the read state.
            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            mMessageAdapter.notifyDataSetChanged();
        }
    };

    // Builds the screen in this order: window flags, receivers, drawer views, the RTM listener,
    // the composer from AudioRecordView, the member list seeded with the current user, any
    // messages and members restored from MySingleton, the message adapter, the header and room
    // type, the enter request that loads history, and finally the switch listeners. The RTM
    // channel itself is joined later, from onResume or from the guideline callback.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the room is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_chat_room_new);
        mAudioMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Foreground service that keeps the room running. backgroundHandler starts it after the
        // voice join, and the leave paths stop it unless a call is active.
        serviceIntent = new Intent(this, ForgroundServicesForCallnChatRoom.class);

        // Turns the screen on when the room is shown: setTurnScreenOn from API 27 on, the window
        // flag before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        chatRoomModel = new ChatRoomModel();

        // Both local receivers are unregistered again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                callTimerReceiver, new IntentFilter("call_timer"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                scrollReceiver, new IntentFilter("scroll_action"));

        userSearchRepo = new UserSearchRepository(getApplicationContext());
        mDrawerlayout = findViewById(R.id.drawer_layout);
        publicLayout = findViewById(R.id.publicLayout);
        saveLayout = findViewById(R.id.saveLayout);
        exitLayout = findViewById(R.id.exitLayout);
        wallpaperLayout = findViewById(R.id.wallLayout);
        editLayout = findViewById(R.id.editLayout);
        View view4 = findViewById(R.id.view4);
        reportLayout = findViewById(R.id.reportLayout);
        muteLayout = findViewById(R.id.muteLayout);
        speakerLayout = findViewById(R.id.speakerLayout);
        roomTypeTextView = findViewById(R.id.publicText);
        roomType = findViewById(R.id.publicImg);
        muteSwitch = findViewById(R.id.mute_switch);
        saveSwitch = findViewById(R.id.save_switch);
        speakerSwitch = findViewById(R.id.speaker_switch);
        savedImage = findViewById(R.id.saveImg);
        savedText = findViewById(R.id.saveText);
        muteImage = findViewById(R.id.muteImg);
        muteText = findViewById(R.id.muteText);
        speakerImage = findViewById(R.id.speakerImg);
        speakerText = findViewById(R.id.speakerText);
        descriptionTextView = findViewById(R.id.description);
        // nextInt(21) returns a value from 0 to 20 inclusive.
        colorCode = new Random().nextInt(21);
        mUserId = SharedPreferenceManager.getId(getApplicationContext());
        publicLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        wallpaperLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        muteLayout.setOnClickListener(this);
        speakerLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);

        pDialog = new ProgressDialog(getApplicationContext());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        imgRightMenu = findViewById(R.id.imgRightMenu);
        drawer_layout1 = findViewById(R.id.drawer_layout1);

        // While the drawer is open it takes focus from the message list, and it gives focus back
        // when closed.
        mDrawerlayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View v, float off) { }
            @Override
            public void onDrawerOpened(View drawerView) {
                drawer_layout1.setFocusable(true);
                mRecyclerView.setFocusable(false);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                drawer_layout1.setFocusable(false);
                mRecyclerView.setFocusable(true);

            }
            @Override
            public void onDrawerStateChanged(int newState) { }
        });

        // ChatManager and its RtmClient come from the application object, so they outlive this
        // screen; the listener registered below is removed in onDestroy.
        mChatManager = AGApplication.the().getChatManager();
        sendMessageOptions = mChatManager.getSendMessageOptions();
        // Turns historical messaging on in the shared options object that sendChannelMessage
        // passes with each send.
        sendMessageOptions.enableHistoricalMessaging = true;

        mRtmClient = mChatManager.getRtmClient();
        MyRtmClientListener listener = new MyRtmClientListener();
        mClientListener = listener;
        mChatManager.registerListener(listener);
        mChatManager.enableOfflineMessage(true);
        mChatManager.enableHistoricalMessaging(true);
        EmojiManager.install(new IosEmojiProvider());
        // AudioRecordView owns the composer: message field, send, emoji, attachment and camera
        // views. It reports recording events back through the RecordingListener methods of this
        // class.
        audioRecordView = new AudioRecordView();
        audioRecordView.setRtmClient(mRtmClient);
        audioRecordView.setChatManager(mChatManager);
        audioRecordView.setRecordingListener(this);
        frameLayout = findViewById(R.id.Frame_Layout);
        audioRecordView.initView(frameLayout);

        @LayoutRes
        int layoutId = R.layout.layout_chatting;

        // The chat layout is inflated inside AudioRecordView's container, so the toolbar, list and
        // header views are found in rootView rather than in the activity layout.
        View rootView = audioRecordView.setContainerView(layoutId);
        ViewGroup container = (ViewGroup) audioRecordView.getRootView();

        toolbar = rootView.findViewById(R.id.toolbar);

        callTimer = rootView.findViewById(R.id.call_duration);
        callMinimiseView = rootView.findViewById(R.id.call_minimise);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Shows the minimised-call bar when a call runs in the background; callTimerReceiver and
        // onResume keep its visibility up to date later.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        // Reopens the running call screen from the CallModel stored in MySingleton; nothing
        // happens when no model is stored.
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                if (callModel != null) {
                    MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                    Intent intent = new Intent(ChatRoomNewActivity.this,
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
            }
        });
        setSupportActionBar(toolbar);
        speaking_status = rootView.findViewById(R.id.speaking_status);
        Intent intent = getIntent();
        chatSearchDetail = (ChatSearchDetail) intent.getSerializableExtra("ChatSearchDetail");

        // The send view starts visible and scaled to full size.
        if (audioRecordView.getSendView().getVisibility() != View.VISIBLE) {
            audioRecordView.getSendView().setVisibility(View.VISIBLE);
            audioRecordView.getSendView().animate().scaleX(1).scaleY(1).setDuration(100)
                    .setInterpolator(new LinearInterpolator()).start();
        }

        userRecyclerView = findViewById(R.id.userList);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        userRecyclerView.setLayoutManager(manager);
        userRecyclerView.setNestedScrollingEnabled(false);

        // The current user is always the first entry of the member list
        searchDetails = new SearchDetails();
        // The id and photo come from shared preferences, while the first name is the literal
        // "You".
        searchDetails.set_id(SharedPreferenceManager.getId(getApplicationContext()));
         searchDetails.setFirstname("You");
        photo = SharedPreferenceManager.getUserPhoto(getApplicationContext());
        if (CreateActivity.isNullOrEmpty(photo)) {
            photo = "";
        } else {
            photo = photo.substring(photo.lastIndexOf("/", photo.length()));
        }
        searchDetails.setPhoto(photo);
                userIdList.add(searchDetails.get_id());
         userList.add(searchDetails);
        // The adapter also receives typingUserList and the room creator's id.
        usersAdapter = new UsersAdapter(this, userList, typingUserList, chatSearchDetail.getUserid());

        userRecyclerView.setAdapter(usersAdapter);
        myClickListener = new UsersAdapter.MyClickListener() {
            @Override
            public void onItemClick1(View v, int position, SearchDetails searchDetails) {
                // Position 0 is the current user, for whom no popup is offered.
                if (position != 0)
                    onPopupButtonClick(v, searchDetails, null);
            }
            @Override
            public void onItemImage(View v, int position, SearchDetails searchData) {
                String url = searchData.getPhoto();
                // Only non-empty photos other than the text "null" open the image popup.
                if (!Utility.isNullOrEmpty(url)) {
                    if (!url.equalsIgnoreCase("null")) {
                        showImagePopup(url);
                    }
                }
            }
        };
        usersAdapter.setMyClickListener(myClickListener);

        groupImageView = rootView.findViewById(R.id.user_pic);
        networkLayout = rootView.findViewById(R.id.network_layout);
        mRecyclerView = rootView.findViewById(R.id.recyclerViewMessages);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // On return from a minimised room, messages and members come back from MySingleton.
        // Members are merged by id, skipping ids already in userIdList, so "You" is not added
        // twice.
        if (! MySingleton.getInstance().getMessageBeanList().isEmpty()) {
            mMessageBeanList.addAll(MySingleton.getInstance().getMessageBeanList());

            for(int index = 0; index < MySingleton.getInstance().getUserListChatRoom().size(); index++) {
                if (!userIdList.contains(((SearchDetails) MySingleton.getInstance().getUserListChatRoom().get(index)).get_id())){
                    userIdList.add(((SearchDetails) MySingleton.getInstance().getUserListChatRoom().get(index)).get_id());
                    userList.add((SearchDetails) MySingleton.getInstance().getUserListChatRoom().get(index));
                }
            }
            usersAdapter.notifyDataSetChanged();
        }

        onItemClickListener = new MessageAdapter.OnItemClickListener()  {
            @Override
            public void onItemClick(MessageBean messageBean) {
                try {
                    // checkMediaMessageType returns 4 for text that isn't JSON, so such messages
                    // are handled as images. Types 4 and 5 open MediaActivity once a cache file
                    // exists and download it first otherwise.
                    int type1 = checkMediaMessageType(messageBean.getMessage());
                    if (type1==4){
                        if (!TextUtils.isEmpty(messageBean.getCacheFile())){
                            Intent intent2 = new Intent(ChatRoomNewActivity.this, MediaActivity.class);
                            intent2.putExtra("type",type1);
                            intent2.putExtra("path",messageBean.getCacheFile());
                            startActivity(intent2);
                        }else {
                            // downloadFileBackground casts the message to RtmImageMessage; a cast
                            // failure for any other message class is caught inside it.
                            downloadFileBackground(messageBean);
                        }
                    }else if (type1==5){
                        if (!TextUtils.isEmpty(messageBean.getCacheFile())){
                            Intent intent2 = new Intent(ChatRoomNewActivity.this, MediaActivity.class);
                            intent2.putExtra("type",type1);
                            intent2.putExtra("path",messageBean.getCacheFile());
                            startActivity(intent2);
                        }else {
                            downloadFileBackground(messageBean);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            @Override
            public void onItemLongClick(View view, MessageBean messageBean) {

                // Long press opens the copy, reply and report menu for one message.
                PopupMenu popup = new PopupMenu(ChatRoomNewActivity.this, view);
                popup.getMenuInflater().inflate(R.menu.option_popup_menu, popup.getMenu());

                // Item 1 of option_popup_menu is hidden for the user's own messages.
                if (messageBean.isBeSelf()) {
                    popup.getMenu().getItem(1).setVisible(false);
                }


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.copy:
                                copyContent(messageBean.getTxt_message());
                                popup.dismiss();
                                break;
                            // Reply only closes the menu.
                            case R.id.reply:
                                popup.dismiss();
                                break;
                            case R.id.report:
                                // Report reads the sender's "name" from the payload; a payload
                                // without it prints the exception and opens no dialog.
                                // deleteMessage is set first so a successful report removes this
                                // message.
                                RtmMessage rtmMessage = messageBean.getMessage();
                                JSONObject obj = null;
                                String uname = null;
                                try {
                                    obj = new JSONObject(rtmMessage.getText());
                                    uname = obj.getString("name");
                                    deleteMessage = messageBean;
                                    showReportDialog(messageBean.getMessage().getText(), messageBean.getChat_id(), uname);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                popup.dismiss();
                                break;
                        }
                        return false;
                    }
                });
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        isPopupShow = false;
                    }
                });
                // Icons are forced on through reflection before the menu is shown.
                setForceShowIcon(popup);
                // Only one popup at a time; the dismiss listener clears the flag again.
                if (!isPopupShow) {
                    isPopupShow = true;
                    popup.setGravity(Gravity.CENTER_HORIZONTAL);

                    popup.show();
                }
            }
            //for image popup
            @Override
            public void onImageClick(MessageBean messageBean) {
                // The avatar tap shows the sender's "photo" from the payload, unless it is empty
                // or the text "null".
                try {
                    RtmMessage rtmMessage = messageBean.getMessage();
                    JSONObject obj = new JSONObject(rtmMessage.getText());
                    String url = obj.getString("photo");
                    if (!Utility.isNullOrEmpty(url)) {
                        if (!url.equalsIgnoreCase("null")) {
                            showImagePopup(url);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNameClick(View v, MessageBean messageBean) {
                // Tapping a sender's name opens the member popup with only the message known;
                // onPopupButtonClick looks the profile up from the message's account.
                onPopupButtonClick(v, null, messageBean);
            }
        };
        mMessageAdapter = new MessageAdapter(this, 1,
                mMessageBeanList, onItemClickListener);
        mRecyclerView.setAdapter(mMessageAdapter);

        FloatingActionButton floatingActionButton = rootView.findViewById(R.id.floating_action_button);
        // The jump-to-bottom button starts hidden; a tap hides it again and scrolls to the newest
        // message.
        floatingActionButton.hide();
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FloatingActionButton) v).hide();
                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            }
        });

        pullToRefresh = rootView.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToRefresh.setRefreshing(false);
            }

        });

        // setListener needs audioRecordView's views, so it has to run after initView and
        // setContainerView.
        setListener();

        mEtMessage = audioRecordView.getMessageView();

        // Enter and D-pad centre send on key down; returning true consumes the key so no new line
        // is typed into the field.
        mEtMessage.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // updateBottomView is called again here even though sendMessageOnClick
                        // already ran it once.
                        sendMessageOnClick();
                        updateBottomView();

                        return true;
                    default:
                        break;
                }
            }

            return false;
        });

        RelativeLayout R_pic = rootView.findViewById(R.id.r_pic);
        R_pic.setVisibility(View.VISIBLE);
        // A transparent scrim keeps the chat fully visible behind the open drawer.
        mDrawerlayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        // The room id must be a decimal integer, or parseInt throws NumberFormatException.
        MySingleton.getInstance().setRoom_id(Integer.parseInt(chatSearchDetail.getId()));
        int chatRoomType = getIntent().getIntExtra("ChatRoomType", 0);
        groupName = rootView.findViewById(R.id.user_name);
        groupImage = rootView.findViewById(R.id.user_image1);
        MySingleton.getInstance().setRoom_id(Integer.parseInt(chatSearchDetail.getId()));
        final TextView tvRoomId = findViewById(R.id.room_id);
        // Type "0" is a public room: the room id row and the report option are hidden. Any other
        // type shows both, with the private icon.
        if(chatSearchDetail.getType().equals("0")){
            roomTypeTextView.setText("Public");
            tvRoomId.setVisibility(View.GONE);
            roomType.setImageResource(R.drawable.world_blue);
            reportLayout.setVisibility(View.GONE);
        }else {
            roomTypeTextView.setText("Private");
            roomType.setImageResource(R.drawable.private_icon_b);
            tvRoomId.setText("Room ID:"+chatSearchDetail.getId());
            tvRoomId.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.VISIBLE);
        }
        totalActiveMember = rootView.findViewById(R.id.user_status);
        typingStatusTextView = rootView.findViewById(R.id.typing_status);
        View chatRoomView = rootView.findViewById(R.id.chat_room_view);
        chatRoomView.setVisibility(View.VISIBLE);

        // updateUI also sets room_id, which joinRoomObjReq below sends.
        updateUI();
        groupImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payloadPath = chatSearchDetail.getPhoto();
                showImagePopup(payloadPath);
            }
        });
        // The room's creator sees the edit option and its divider, and the report option is hidden
        // for them.
        if (SharedPreferenceManager.getId(ChatRoomNewActivity.this).equals(chatSearchDetail.getUserid())) {
            editLayout.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
            view4.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
        }
        // This listener replaces the one set to this activity earlier, so edit taps do not reach
        // onClick(View).
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CreateActivity.class);
                intent.putExtra("lat", "" + chatSearchDetail.getLat());
                intent.putExtra("longi", "" + chatSearchDetail.getLng());
                intent.putExtra("ChatSearchDetail", chatSearchDetail);
                startActivityForResult(intent, EDIT_REQUEST);
            }
        });
        // Posts the enter request; its response starts the history load.
        joinRoomObjReq();
        Integer.parseInt(chatSearchDetail.getTotal_participants());
        totalActiveMember.setVisibility(View.VISIBLE);
        totalActiveMember.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.online), null, null, null);
        final View backButton1 = rootView.findViewById(R.id.back);
        backButton1.setOnClickListener(v -> backDialog());
        // Switch changes drive micOnOff, where checked unmutes the local stream and unchecked
        // mutes it.
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                micOnOff(isChecked);
            }
        });
        // Each change posts save (1) or unsave (0). updateUI's setChecked runs before this
        // listener is attached in onCreate, but later calls from edit results and type 25 messages
        // fire it whenever the state changes.
        saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    savedImage.setImageResource(R.drawable.saved_full_blue);
                    savedText.setText("Saved");

                    saveUnSaveRoomObjReq(1);
                } else {
                    savedImage.setImageResource(R.drawable.saved);
                    savedText.setText("Save this room");
                    saveUnSaveRoomObjReq(0);
                }
            }
        });
        // Checked routes audio to the speakerphone in MODE_IN_COMMUNICATION. Unchecked turns the
        // speakerphone off and sets the wired-headset flag, and both branches swap the speaking
        // label's icon.
        speakerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    speakerImage.setImageResource(R.drawable.chat_speaker1);
                    speakerText.setText("Speaker off");
                    mAudioMgr.setSpeakerphoneOn(true);
                    mAudioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    speaking_status.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_volume_up_24), null, null, null);

                } else {
                    speakerImage.setImageResource(R.drawable.chat_speaker);
                    speaking_status.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_volume_up_24_1), null, null, null);
                    speakerText.setText("Speaker on");
                    mAudioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    mAudioMgr.setSpeakerphoneOn(false);
                    mAudioMgr.setWiredHeadsetOn(true);
                }
            }
        });
        // Room type 2 is a saved room
        if (chatRoomType == 2 || chatSearchDetail.getSaved_room() == 1) {
            // setChecked changes nothing when the switch is already checked; a real change fires
            // the listener above and posts a save request.
            saveSwitch.setChecked(true);

        }
        // Goes through onClick, which clicks the speaker switch, toggling it once and running its
        // listener.
        speakerLayout.performClick();
        updateBottomView();
    }

    // Posts a copy of a sent payload to the backend. It runs on the worker thread started by
    // sendChannelMessage, and Volley delivers the response on the main thread. The body holds the
    // token, user, room, the RtmMessage object converted by Gson as "msg", the payload's
    // message_id as "timestamp", and a "type" of "1" for join (19) and removal (28) payloads and
    // "0" for all others.
    private void saveChat(RtmMessage rtmMessage) {
        JSONObject dataJsonObject = new JSONObject();
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            // toJsonTree serialises the message object's fields, not just its text.
            JsonObject jsonObject = gson.toJsonTree(rtmMessage).getAsJsonObject();

            String messageStr = rtmMessage.getText();
            JSONObject jsonObject1 = new JSONObject(messageStr);

            dataJsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            dataJsonObject.accumulate("user_id", mUserId);
            dataJsonObject.accumulate("room_id", chatSearchDetail.getId());
            dataJsonObject.accumulate("msg", jsonObject);
            dataJsonObject.accumulate("timestamp", jsonObject1.getLong("message_id"));
            // A payload without "message_id" or "type", or text that isn't JSON, throws here; the
            // exception is printed and the partly filled body is still posted.
            if (jsonObject1.getInt("type") == 19)
                dataJsonObject.accumulate("type", "1");
            else if (jsonObject1.getInt("type") == 28)
                dataJsonObject.accumulate("type", "1");
            else
                dataJsonObject.accumulate("type", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://app-backend.example/api/chat.php?activity=save_message", dataJsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response saveChat", "" + response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LocationUpdateService", "Error: " + error.getMessage());
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());


            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };

        // A NullPointerException while queuing is caught without a log, and the request is then
        // not sent.
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsonObjectRequest);
            jsonObjectRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
        } catch (NullPointerException e) {
        }
    }

    // Reaches PopupMenu's private "mPopup" helper through reflection and calls its
    // setForceShowIcon(true) so item icons appear. Any failure is printed and the menu is shown
    // without icons.
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void copyContent(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
    }

    // false mutes the local stream and hides the send view; true unmutes it and shows the send
    // view with the grey send image. The labels name the opposite action, so the muted state shows
    // "Mic On". Before the voice join the engine is null and only the views change.
    private void micOnOff(boolean isChecked) {
        if (!isChecked) {
            muteImage.setImageResource(R.drawable.chat_mute);
            muteText.setText("Mic On");
            if (mRtcEngine != null)
                mRtcEngine.muteLocalAudioStream(true);
            if (audioRecordView.getSendView().getVisibility() != View.GONE) {
                audioRecordView.getSendView().setVisibility(View.GONE);
                audioRecordView.getSendView().animate().scaleX(0f).scaleY(0f).setDuration(100).setInterpolator(new LinearInterpolator()).start();
            }
        } else {
            muteImage.setImageResource(R.drawable.chat_mute1);
            muteText.setText("Mic Off");
            if (mRtcEngine != null)
                mRtcEngine.muteLocalAudioStream(false);
            if (audioRecordView.getSendView().getVisibility() != View.VISIBLE) {
                audioRecordView.getSendView().setVisibility(View.VISIBLE);
                audioRecordView.setSendButtonImage(R.drawable.gray_send_button);
                audioRecordView.getSendView().animate().scaleX(1f).scaleY(1f).setDuration(100).setInterpolator(new LinearInterpolator()).start();
            }

        }
    }

    // Fills the header and drawer from chatSearchDetail and sets room_id. It is called from
    // onCreate, after an "update" edit result, and for type 25 messages.
    private void updateUI() {


        // The text "null" means the room has no description.
        if (!chatSearchDetail.getRoom_disc().equals("null"))
            descriptionTextView.setText(chatSearchDetail.getRoom_disc());
        else
            descriptionTextView.setText("No Description");


        SpannableString termDateSpanString = new SpannableString(descriptionTextView.getText());
        // Only the first occurrence of "community guidelines." becomes a link to
        // CummunityActivity, drawn without underline.
        if (termDateSpanString.toString().contains("community guidelines.")) {
            int start = termDateSpanString.toString().indexOf("community guidelines.");
            int end = start + "community guidelines.".length();

            termDateSpanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getApplicationContext(), CummunityActivity.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            descriptionTextView.setText(termDateSpanString);
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }


        groupName.setText(chatSearchDetail.getRoom_name());

        // Names shorter than 15 characters show as they are; longer ones keep all their text with
        // "..." appended, so a 20-character name shows 20 characters plus "...".
        if (chatSearchDetail.getRoom_name().length() < 15)
            groupName.setText(chatSearchDetail.getRoom_name());
        else
            groupName.setText(chatSearchDetail.getRoom_name() + "...");

        // The initial letter shown when there is no photo; an empty room name makes charAt(0)
        // throw.
        char first_image_chat = chatSearchDetail.getRoom_name().charAt(0);
        room_id = chatSearchDetail.getId();

        groupImage.setText(first_image_chat + "");
        groupImage.setVisibility(View.VISIBLE);
        Drawable unwrappedDrawable = AppCompatResources.getDrawable(this, R.drawable.circle);
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
        DrawableCompat.setTint(wrappedDrawable, R.drawable.circle);
        groupImage.setBackground(wrappedDrawable);

        Drawable unwrappedDrawable1 = groupImage.getBackground();
        Drawable wrappedDrawable1 = DrawableCompat.wrap(unwrappedDrawable1);
        // A new random opaque colour is chosen on every call and stored in chatSearchDetail, so
        // the letter circle changes colour after each update.
        Random rnd = new Random();
        int mColor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        chatSearchDetail.setColor(mColor);
        DrawableCompat.setTint(wrappedDrawable1, mColor);
        groupImage.setBackground(wrappedDrawable1);

        String imagename = chatSearchDetail.getPhoto();
        // With a photo, Glide loads the thumbnail with group_icon on error; without one, the
        // letter circle is shown instead.
        if (CreateActivity.isNullOrEmpty(imagename)) {
            groupImageView.setVisibility(View.GONE);
            groupImage.setVisibility(View.VISIBLE);
        } else {
            groupImage.setVisibility(View.GONE);
            groupImageView.setVisibility(View.VISIBLE);

            String url = "https://app-backend.example/uploads/userpic/thumb/" + imagename;
            Glide.with(getApplicationContext())
                    .load(url.trim())
                    .priority(Priority.IMMEDIATE)
                    .error(R.drawable.group_icon)
                    .into(groupImageView);
        }

        // The switch listener is not attached yet on the first call from onCreate, so only the
        // views change then; later calls can post a save or unsave request.
        if (chatSearchDetail.getSaved_room() == 1) {
            saveSwitch.setChecked(true);
            savedImage.setImageResource(R.drawable.saved_full_blue);
            savedText.setText("Saved");
        } else {
            saveSwitch.setChecked(false);
            savedImage.setImageResource(R.drawable.saved);
            savedText.setText("Save this room");
        }
    }


    // Shows a room or member image in a dialog; name is appended to the thumbnail base URL, so it
    // must be a path under it.
    private void showImagePopup(String name) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatRoomNewActivity.this);
        LayoutInflater inflater = LayoutInflater.from(ChatRoomNewActivity.this);
        View view = inflater.inflate(R.layout.image_popup, null);
        ImageView imageView = view.findViewById(R.id.dialog_imageview);

        String url = "https://app-backend.example/uploads/userpic/thumb/" + name;
        Glide.with(getApplicationContext())
                .load(url.trim())
                .priority(Priority.IMMEDIATE)
                .error(R.drawable.group_icon)
                .into(imageView);

        alertDialog.setView(view);

        alertDialog.show();
    }

    // Offers minimise or leave. Minimise keeps the channel alive: it stores the room state in
    // MySingleton, finishes with RESULT_OK and shows the floating widget. Leave clears
    // MySingleton, so onDestroy finds an empty message list and broadcasts the leave and leaves
    // the RTC channel.
    private void backDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Do you want to leave this room or minimise?")
                .setPositiveButton("Minimise", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These references keep the live channel and engine for the next screen or
                        // the widget, and the ChatRoomModel keeps the mute and speaker switch
                        // states.
                        MySingleton.getInstance().setMessageBeanList(mMessageBeanList);
                        MySingleton.getInstance().setChatSearchDetail(chatSearchDetail);
                        MySingleton.getInstance().setRtmChannel(mRtmChannel);
                        MySingleton.getInstance().setmRtcEngine(mRtcEngine);
                        MySingleton.getInstance().setUserListChatRoom(userList);
                        chatRoomModel = new ChatRoomModel();
                        chatRoomModel.setChatSearchDetail(chatSearchDetail);
                        chatRoomModel.setMute(muteSwitch.isChecked());
                        chatRoomModel.setSpeaker(speakerSwitch.isChecked());
                        MySingleton.getInstance().setChatRoomModel(chatRoomModel);
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Check if the application has draw over other apps permission or not?
                            // This permission is by default available for API<23. But for API > 23
                            // you have to ask for the permission in runtime.
                            if (!Settings.canDrawOverlays(ChatRoomNewActivity.this)) {
                                Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent1, DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE);
                            } else
                                startFloatingWidgetService();
                        } else
                            startFloatingWidgetService();
                    }
                })
                .setNegativeButton("Leave", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The saved message list is cleared before finishing so onDestroy takes
                        // the full leave path.
                        MySingleton.getInstance().getMessageBeanList().clear();
                        MySingleton.getInstance().getUserListChatRoom().clear();
                        MySingleton.getInstance().setRoom_id(0);
                        MySingleton.getInstance().getMessageBeanList().clear();
                        MySingleton.getInstance().setChatSearchDetail(null);
                        MySingleton.getInstance().setRtmChannel(null);
                        MySingleton.getInstance().setmRtcEngine(null);
                        MySingleton.getInstance().setChatRoomModel(null);
                        // Online, leaveRoomObjReq finishes the screen when the server replies;
                        // offline, the service is stopped unless a call is active and the screen
                        // finishes at once.
                        if (isNetworkConnected())
                            leaveRoomObjReq();
                        else {
                            if (!MySingleton.getInstance().isActiveCall())
                                stopService(serviceIntent);
                            leaveRoomFlag = true;
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    // Creates the RTC engine and joins the voice channel; callers run it only while
    // isChannelJoinedFlag is false.
    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        joinChannel();
    }

    private void initializeAgoraEngine() {
        try {
            // A failed create is logged and rethrown as a RuntimeException, so it is not recovered
            // here.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    // Joins the RTC channel named by the room id with the user id as account. The join passes an
    // empty token string; accessToken, set here, is stored on chatSearchDetail and sent by the
    // history query requests.
    private void joinChannel() {
        accessToken = getString(R.string.agora_access_token);
        String AppId = getResources().getString(R.string.agora_app_id);
        String AppCertificate = getResources().getString(R.string.agora_certificate);
        String channelName = "" + chatSearchDetail.getId();
        String userAccount = "" + mUserId;


        // An empty token, or the marker text it is compared with, becomes null.
        if (TextUtils.equals(accessToken, "") || TextUtils.equals(accessToken, "#YOUR ACCESS TOKEN#")) {
            accessToken = null; // default, no token
        }
        chatSearchDetail.setToken(accessToken);
        // During an active call the room joins without subscribing to audio or video. Otherwise
        // volume reports are turned on every 2000 ms with smoothing 3, and they drive the speaking
        // label through onAudioVolumeIndication.
        if (MySingleton.getSingle_instance().isActiveCall()) {
            ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
            channelMediaOptions.autoSubscribeAudio = false;
            channelMediaOptions.autoSubscribeVideo = false;
            mRtcEngine.joinChannelWithUserAccount("", channelName, userAccount, channelMediaOptions);
        } else {
            mRtcEngine.enableAudioVolumeIndication(2000, 3, true);
            mRtcEngine.joinChannelWithUserAccount("", channelName, userAccount);
        }
    }

    private void leaveChannel() {
        if (mRtcEngine != null)
            mRtcEngine.leaveChannel();
    }


    // Returns true only when the permission is already granted; otherwise it requests it under
    // requestCode and returns false, leaving the answer to onRequestPermissionsResult.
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


    // Posts the toast to the UI thread, so it can be called from any thread.
    public final void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        // Chooses between a fresh entry and a restore. With no join yet and no saved messages, the
        // guideline is shown when its preference is set, and the channel is joined otherwise. In
        // the other case a missing channel is joined, the member list is refreshed, mute and
        // speaker come back from ChatRoomModel, and the floating widget is stopped.
        super.onResume();
        View view = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(view);
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        if (!roomJoinFlag && MySingleton.getInstance().getMessageBeanList().isEmpty()) {
            if (SharedPreferenceManager.isShowGuidelinePopup(this)) {
                showGuideline();
            } else if (mRtmChannel == null)
                createJoinChannelAndJoinChannel();
        } else {
            if (mRtmChannel == null) {
                createJoinChannelAndJoinChannel();
            }
            // Runs on every resume in this branch, so each resume sends a type 21 peer note to
            // every member again.
            getChannelMemberList();

            // setChecked fires each switch listener only when the stored state differs from the
            // current one.
            chatRoomModel = MySingleton.getInstance().getChatRoomModel();
            if (chatRoomModel != null) {
                if (chatRoomModel.isMute()) {
                    micOnOff(true);
                    muteSwitch.setChecked(true);
                } else {
                    micOnOff(true);
                    muteSwitch.setChecked(false);
                }
                if (chatRoomModel.isSpeaker()) {
                    speakerOn();
                    speakerSwitch.setChecked(true);
                } else {
                    speakerSwitch.setChecked(false);
                }
            }
            stopService(new Intent(this, FloatingWidgetService.class));
        }
    }

    @Override
    protected void onPause() {
        // When the app goes to the background (not an in-app screen flagged through setInSideApp)
        // and the room is not being left, the messages, room, channel and members go to
        // MySingleton and the floating widget starts.
        super.onPause();
        if (!MySingleton.getInstance().isInSideApp() && !leaveRoomFlag) {
            MySingleton.getInstance().setMessageBeanList(mMessageBeanList);
            MySingleton.getInstance().setChatSearchDetail(chatSearchDetail);
            MySingleton.getInstance().setRtmChannel(mRtmChannel);
            MySingleton.getInstance().setUserListChatRoom(userList);
            startFloatingWidgetService();
        }

    }

    // Returns the payload's "type"; text that isn't JSON or has no "type" gives 4, the image type.
    private int checkMediaMessageType(RtmMessage rtmMessage) {
        int type;
        String json = rtmMessage.getText();
        try {
            JSONObject jsonNode = new JSONObject(json);
            type = jsonNode.getInt("type");
        } catch (JSONException e) {
            type = 4;
        }
        return type;
    }

    // Downloads an image message into the cache. The row shows its downloading state first; on
    // success the cache path is set and the whole list refreshes on the UI thread. On failure the
    // error is logged and the entry keeps its downloading state.
    private void downloadFileBackground(MessageBean messageBean) {
        try {
            messageBean.setDownloading(true);
            mMessageAdapter.notifyItemChanged(mMessageBeanList.indexOf(messageBean));
            // The cast needs an RtmImageMessage; any other message class throws here and the outer
            // catch prints it.
            ImageUtil.cacheImage(ChatRoomNewActivity.this, mRtmClient, (RtmImageMessage) messageBean.getMessage(), new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String cachePath) {
                            // image cache successfully, update the image view.
                            messageBean.setCacheFile(cachePath);
                            messageBean.setDownloading(false);
                            mMessageBeanList.set(mMessageBeanList.indexOf(messageBean), messageBean);
                            messageBean.setDownloading(false);
                            runOnUiThread(() -> {
                                mMessageAdapter.notifyDataSetChanged();
                            });
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            Log.e("Error downloding", errorInfo.getErrorDescription());
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Wires the composer. Emoji toggles its popup after closing the attachment options, attachment
    // opens the gallery picker once reading storage is granted, camera calls takePhoto once all
    // its permissions are held, and send calls sendMessageOnClick.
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
                // Marks the launch as in-app so onPause does not minimise the room while the
                // gallery is open; onActivityResult clears the mark when a result arrives.
                MySingleton.getInstance().setInSideApp(true);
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
                // The camera needs the camera permission and both storage permissions; without
                // them they are requested and the tap must be repeated after granting.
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
        // The task runs on the Timer's thread, first after one second and then every second.
        timer.scheduleAtFixedRate(tasknew, 1000, 1000);
        return tasknew;

    }

    // True only when both write-storage and record-audio are granted.
    public boolean CheckPermissions() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    // Code 1 has no case in onRequestPermissionsResult, so a grant applies from the next recording
    // on.
    private void RequestPermissions() {
        ActivityCompat.requestPermissions(ChatRoomNewActivity.this, new String[]
                {Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    // Creates the type 7 cache file and, with permissions held, starts a 3GP/AMR-NB recording into
    // it together with the seconds counter. Without permissions it requests them and still returns
    // the path, which then holds no recording. It returns null only when an unexpected exception
    // is thrown.
    private String startRecording(MediaRecorder recorder) {
        try {

            audioCacheFile = ImageUtil.getCacheFile(this, 7);
            if (CheckPermissions()) {
                mEtMessage.setVisibility(View.GONE);

                // MediaRecorder needs this order: source, output format, encoder, output file,
                // then prepare and start.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(audioCacheFile);

                try {
                    recorder.prepare();
                    recorder.start();
                    isRecording = true;
                    timeTask = setupTimer();
                } catch (IOException e) {
                    // A failed prepare logs and leaves isRecording false, with no counter task
                    // started.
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

    // Resets the counter, stops and releases the recorder, cancels the counter task and shows the
    // message field again. Any exception, such as stop failing, is printed and the remaining steps
    // are skipped.
    private void stopRecording(MediaRecorder recorder) {
        try {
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

    // Shows a voice message at once, then uploads it. The duration comes from the file's metadata
    // in milliseconds, cut to whole seconds, so 4500 ms gives "4 Sec". The local entry has an
    // empty media id and status 3; buildAudioSenderMessage sends the real payload with the same
    // timestamp, which lets updateSendStatus find this entry.
    private void sendAudioMessage(String audioCacheFile1) {
        RtmMessage messageaudio = mRtmClient.createMessage();
        long timestamp = System.currentTimeMillis();
        int timeInSeconds = 0;
        Uri uri = Uri.parse(audioCacheFile1);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(this, uri);
            // extractMetadata returns null when no duration is stored. parseInt then throws, and
            // no bubble is added.
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Integer division drops the remainder: 1999 ms gives 1.
            timeInSeconds = Integer.parseInt(durationStr) / 1000;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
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
        mMessageBeanList.add(messageBeanaudio);
        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
        // Passes the field audioCacheFile, which holds the same path as the parameter when called
        // from onRecordingCompleted.
        buildAudioSenderMessage(audioCacheFile, timestamp);
    }

    // Uploads the audio file as an RTM file message, then sends a type 7 payload carrying the
    // returned media id. The duration is read again from the file. The entry is marked sent right
    // after sendChannelMessage is called, without waiting for the channel's callback.
    private void buildAudioSenderMessage(String message, final long timestamp) {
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
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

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
                // Same timestamp as the local entry, so both the channel's success callback and
                // the call below mark that entry.
                sendChannelMessage(messageaudio, timestamp);
                runOnUiThread(() -> updateSendStatus(timestamp));
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("Error recived", errorInfo.toString());
            }
        });
    }

    // Each recording gets a new MediaRecorder, and the returned path is kept in recordingFilePath.
    @Override
    public void onRecordingStarted() {
        debug("started");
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
        // Whole seconds between start and end. Example: a start at 100.9 s stores 100 and an end
        // at 102.1 s gives 102, so 2 seconds and the clip is sent; a result of 1 second or less
        // discards the clip and deletes its file.
        int audioDuration = (int) ((System.currentTimeMillis() / 1000) - time);
        if (audioDuration > 1) {
            stopRecording(recorder);
            sendAudioMessage(audioCacheFile);
        } else {
            discardRecording();
            File file = new File(audioCacheFile);
            file.delete();
        }
    }

    @Override
    public void onRecordingCanceled() {
        debug("canceled");
        discardRecording();
        File file = new File(audioCacheFile);
        file.delete();
    }

    // Stops and releases the recorder, cancels the counter task and shows the message field again.
    // stop throws when nothing has been recorded yet; that is printed and ignored so release still
    // runs.
    private void discardRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        if (timeTask != null) {
            timeTask.cancel();
        }
        audio_time_counter = 0;
        mEtMessage.setVisibility(View.VISIBLE);
        isRecording = false;
    }


    private void debug(String message) {
        Log.d("AKR", message);
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    // Posts type "0" to the enter/leave endpoint, while leaveRoomObjReq posts "1" to the same one.
    // The response's data.file_url names the stored history file that getHistory loads.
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
                            // A response without data.file_url prints the exception and no history
                            // is loaded.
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
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException ex) {

        }

    }

    // On success it stops the foreground service unless a call is active, sets leaveRoomFlag and
    // finishes with RESULT_OK. On error the dialog is hidden, the error logged, and the screen
    // stays open.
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
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException ex) {

        }

    }

    // Sends the typed text as a type 1 payload and resets the composer. The local entry appears
    // before the send, and the "scroll_action" broadcast at the end marks the list read and
    // scrolls to it.
    private void sendMessageOnClick() {
        audioRecordView.getTextViewCancelLock().setVisibility(View.GONE);
        // With the mic live, the send view is shown with the grey send image.
        if (muteSwitch.isChecked()) {
            if (audioRecordView.getSendView().getVisibility() != View.VISIBLE) {
                audioRecordView.getSendView().setVisibility(View.VISIBLE);
                audioRecordView.getSendView().animate().scaleX(1f).scaleY(1f).setDuration(100).setInterpolator(new LinearInterpolator()).start();
            }
            audioRecordView.setSendButtonImage(R.drawable.gray_send_button);
        }

        // The text is trimmed; an empty result sends nothing, but the field is still cleared
        // below.
        final String accountName = mEtMessage.getText().toString().trim();
        if (!accountName.isEmpty()) {
            RtmMessage message = mRtmClient.createMessage();
            JSONObject jsonText = new JSONObject();
            final long timestamp = System.currentTimeMillis();
            try {
                jsonText.put("message", accountName);
                jsonText.put("message_id", timestamp);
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
            // Local entry with status 3; the timestamp passed to sendChannelMessage lets
            // updateSendStatus switch it to 2 when the channel accepts the message.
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
            sendChannelMessage(message, timestamp);
            // The sent sound plays only in normal ringer mode.
            messageSendAudioPlayer();

        }

        mEtMessage.setText("");
        updateBottomView();
        audioRecordView.showAttachmentIcon(true);
        // Received by scrollReceiver, which marks every entry read and scrolls to the end.
        Intent intent = new Intent("scroll_action");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private boolean checkPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )) {
            return true;
        }
        return false;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, MY_CAMERA_REQUEST_CODE);

    }

    public void messageSendAudioPlayer() {
        if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            playAndRelease(MediaPlayer.create(this, R.raw.msg_sent));
        }
    }

    public void roomJoinAudioPlayer() {
        if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            playAndRelease(MediaPlayer.create(this, R.raw.room_join));
        }
    }

    public void roomLeftAudioPlayer() {
        if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            playAndRelease(MediaPlayer.create(this, R.raw.room_left));
        }
    }

    // The player releases itself when playback completes.
    private void playAndRelease(MediaPlayer player) {
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    // True only when an active network exists and reports itself connected.
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    // Handles the drawer rows. Exit takes the same leave path as backDialog's Leave. The mute,
    // speaker and save rows click their switches, so the switch listeners do the work.
    @Override
    public void onClick(View v) {
        if (v == exitLayout) {
            mDrawerlayout.closeDrawer(drawer_layout1);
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
            muteSwitch.performClick();
        }
        if (v == speakerLayout) {
            speakerSwitch.performClick();
        }
        if (v == saveLayout) {
            saveSwitch.performClick();

        }
        // A room-level report passes an empty message and user id, so showReportDialog attaches
        // the delete callback.
        if (v == reportLayout) {
            showReportDialog("", "", chatSearchDetail.getRoom_name());
        }
        if (v == wallpaperLayout) {
            mDrawerlayout.closeDrawer(drawer_layout1);

            // checkPermissions requests any missing storage permission and returns false; the
            // grant is then handled in onRequestPermissionsResult, which opens WallPaperActivity
            // with startActivity instead of for a result.
            if (checkPermissions()) {
                Intent intent = new Intent(getApplicationContext(), WallPaperActivity.class);
                intent.putExtra("ID", "0");
                intent.putExtra("FROM", "CHAT_ROOM");
                intent.putExtra("EXIST", wallpaperChanged);
                startActivityForResult(intent, WALLPAPER_REQUEST);
            }

        }
    }

    // Requests only the permissions from PERMISSIONS that are not yet granted, all under
    // MULTIPLE_PERMISSIONS, and returns true when none are missing.
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : PERMISSIONS) {
            int result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO:
                boolean isRecordPermission = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRecordPermission = true;
                }
                if (!isRecordPermission) {
                    showLongToast("No permission for " + Manifest.permission.RECORD_AUDIO);
                }
                break;
            case MULTIPLE_PERMISSIONS:
                // Only the result of the first requested permission is read here.
                boolean cameraPermissionAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraPermissionAccepted) {
                    // READ_EXTERNAL_STORAGE is checked again before WallPaperActivity is opened with
                    // ID "0" and FROM "CHAT_ROOM".
                    if (ContextCompat.checkSelfPermission(ChatRoomNewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent e = new Intent(getApplicationContext(), WallPaperActivity.class);
                        e.putExtra("ID", "0");
                        e.putExtra("FROM", "CHAT_ROOM");
                        startActivity(e);
                    }

                } else {
                    Toast.makeText(ChatRoomNewActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            mDrawerlayout.openDrawer(drawer_layout1);
        }
        // Returns true for every item, so menu selections are not passed on.
        return true;
    }


    @Override
    public void onDenied() {
        // Refusing the guideline leaves the room through the exit row.
        exitLayout.performClick();
    }

    @Override
    public void onAgree() {
        // Accepting the guideline joins the RTM channel.
        createJoinChannelAndJoinChannel();
    }

    @Override
    public void onReportSuccess(boolean status) {
        // Removes deleteMessage when the report succeeded; remove changes nothing when that
        // message is not in the list.
        if (status) {
            mMessageBeanList.remove(deleteMessage);
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBlockSuccess(boolean status) {
        // Leaves the room first, then appends it to the blocked-rooms JSON in shared preferences,
        // which Gson reads as ChatSearchDetail items and writes back.
        if (status) {

            exitLayout.performClick();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(SharedPreferenceManager.getBlockChatRoomJson(getApplicationContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Type listType = new TypeToken<List<ChatSearchDetail>>() {
            }.getType();
            ArrayList<ChatSearchDetail> chatSearchDetails = new Gson().fromJson(jsonArray.toString(), listType);

            chatSearchDetails.add(chatSearchDetail);

            if (chatSearchDetails != null && chatSearchDetails.size() > 0) {
                Gson gson = new GsonBuilder().create();
                JsonArray myCustomArray = gson.toJsonTree(chatSearchDetails).getAsJsonArray();
                SharedPreferenceManager.setBlockChatRoomJson(getApplicationContext(), myCustomArray.toString());
            }
        }
    }



    private void createJoinChannelAndJoinChannel() {
        try {
            // Creates the RTM channel named by the room id with MyChannelListener and joins it.
            // The success callback runs on the SDK thread: it sets roomJoinFlag, announces the
            // join on a fresh entry, sends every member a type 21 note through
            // getChannelMemberList, and adds the local join entry on the UI thread.
            mRtmChannel = mRtmClient.createChannel(chatSearchDetail.getId(), new MyChannelListener());
            if (mRtmChannel == null) {
                showToast(getString(R.string.join_channel_failed));
                return;
            }

            mRtmChannel.join(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {

                    // roomJoinFlag makes later resumes take onResume's restore branch.
                    roomJoinFlag = true;
                    RtmMessage message2 = mRtmClient.createMessage();


                    JSONObject jsonObjectText = new JSONObject();
                    long timesTamp = System.currentTimeMillis();

                    try {
                        jsonObjectText.put("photo", photo);
                        jsonObjectText.put("message_id", timesTamp);
                        jsonObjectText.put("message", SharedPreferenceManager.getUserName(getApplicationContext()) + " joined the room");
                        jsonObjectText.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                        jsonObjectText.put("gender", SharedPreferenceManager.getGender(getApplicationContext()));
                        jsonObjectText.put("type", 19);
                        jsonObjectText.put("color", colorCode);
                        jsonObjectText.put("channelUID", channelUID);
                        jsonObjectText.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message2.setText(jsonObjectText.toString());

                    // The type 19 join is broadcast only on a fresh entry; after a minimise the
                    // room was never left, so no new join is announced.
                    if (MySingleton.getInstance().getMessageBeanList().isEmpty()) {
                        sendChannelMessage(message2, 0);
                    }

                    getChannelMemberList();

                    runOnUiThread(() -> {
                        account = SharedPreferenceManager.getId(getApplicationContext());
                        messageBean = new MessageBean(account, message2, false);
                        messageBean.setTimestamp(System.currentTimeMillis());
                        messageBean.setChat_id(chatSearchDetail.getId());
                        messageBean.setReading_status(1);
                        messageBean.setTxt_message("You joined the room");
                        messageBean.setMessage_type(18);

                        // The "You joined the room" entry is likewise added only on a fresh entry,
                        // shown as a type 18 notice.
                        if (MySingleton.getInstance().getMessageBeanList().isEmpty()) {
                            mMessageBeanList.add(messageBean);
                        }
                        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

                        // Requests RECORD_AUDIO when it is not granted yet; the ChatRoomModel is
                        // read only when it already is.
                        if(checkSelfPermission(android.Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                            chatRoomModel = MySingleton.getInstance().getChatRoomModel();
                        }
                    });
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.e("LocationUpdateService", "join channel failed : " + errorInfo.getErrorCode()+" >>"+errorInfo.getErrorDescription());
                    // Every failure except error code 6 releases the channel, then creates it again
                    // and rejoins, three seconds later while the screen lives (onDestroy releases
                    // it otherwise). Only code 6 ends the retry chain.
                    if (errorInfo.getErrorCode()!=6) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (!isDestroyed()) {
                                mRtmChannel.release();
                                createJoinChannelAndJoinChannel();
                            }
                        }, 3000);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // sends a peer message to a channel member after we join the chat room
    private void sendPeerMessage(String peerid) {
        // Sends one member a type 21 note that holds only message_id and type; failures are
        // logged.
        RtmMessage message2 = mRtmClient.createMessage();


        JSONObject jsonObjectText = new JSONObject();
        long timesTamp = System.currentTimeMillis();

        try {
            jsonObjectText.put("message_id", timesTamp);
            jsonObjectText.put("type", 21);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message2.setText(jsonObjectText.toString());


        mRtmClient.sendMessageToPeer(peerid, message2, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());
            }
        });
    }

    private void sendRequestPermission(int value, String peerid) {
        // Answers a type 26 access request with a type 27 peer message whose "value" is 1 for
        // accept and 0 for reject or cancel.
        RtmMessage message2 = mRtmClient.createMessage();


        JSONObject jsonObjectText = new JSONObject();
        long timesTamp = System.currentTimeMillis();

        try {
            jsonObjectText.put("message_id", timesTamp);
            jsonObjectText.put("type", 27);
            jsonObjectText.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message2.setText(jsonObjectText.toString());


        mRtmClient.sendMessageToPeer(peerid, message2, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());
            }
        });
    }

    // here using getChannelMemberList we get all member of this channel
    private void getChannelMemberList() {
        // Sends a type 21 note to every RTM member and shows their count in the header; later
        // events replace that count with userList's size. Failures are logged.
        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(final List<RtmChannelMember> responseInfo) {

                for (int i = 0; i < responseInfo.size(); i++) {
                    sendPeerMessage(responseInfo.get(i).getUserId());
                }

                runOnUiThread(() -> {
                    int size = responseInfo.size();
                    totalActiveMember.setText(size + "");
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("LocationUpdateService", "failed to get channel members, err: " + errorInfo.getErrorCode());
            }
        });
    }

    // here we send channel message
    // we can send message and joining message using this method.
    private void sendChannelMessage(RtmMessage message, long id) {
        // A null channel returns before anything is sent or saved.
        if (mRtmChannel == null) {
            return;
        }
        // Sends with the shared options, which have historical messaging on. Success marks the
        // local entry whose timestamp equals id; callers pass 0 for payloads without a local
        // entry, and 0 matches no entry.
        mRtmChannel.sendMessage(message, sendMessageOptions, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                updateSendStatus(id);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int i = errorInfo.getErrorCode();
                runOnUiThread(() -> {
                });
            }
        });

        // saveChat runs on its own thread for every message that reaches this point, whether the
        // send later succeeds or fails.
        new Thread(new Runnable() {
            public void run() {
                saveChat(message);
                // a potentially  time consuming task
            }
        }).start();
    }

    // Broadcasts this user's typing state as type 10. "0" shows "You" in the typing label while no
    // one else is typing, and any other value clears the label. Receivers add the name on any
    // value except "1" and remove it on "1". The send uses no options and is not passed to
    // saveChat.
    @SuppressLint("SetTextI18n")
    public void sendChannelTypingStatusMessage(String statusMessage) {

        if (statusMessage.equals("0")) {
            if (typingUserList.size() == 0) {
                typingStatusTextView.setText("You");
            }
        } else {
            typingStatusTextView.setText("");
        }

        RtmMessage jsonMessage = mRtmClient.createMessage();
        JSONObject jsonObjectText = new JSONObject();


        long timesTamp = System.currentTimeMillis();
        try {
            jsonObjectText.put("message", statusMessage);
            jsonObjectText.put("message_id", timesTamp);
            jsonObjectText.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
            jsonObjectText.put("type", 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonMessage.setText(jsonObjectText.toString());

        mRtmChannel.sendMessage(jsonMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int i = errorInfo.getErrorCode();
                runOnUiThread(() -> {
                });
            }
        });
    }

    // Broadcasts this user's speaking state as type 23, with the same label and receiver rules as
    // the typing status: "0" adds the name and "1" removes it. The send uses no options and is not
    // passed to saveChat.
    @SuppressLint("SetTextI18n")
    public void sendChannelSpeakingStatusMessage(String statusMessage) {

        Log.e("SpeakingUserList ---", statusMessage);
        if (statusMessage.equals("0")) {
            if (SpeakingUserList.size() == 0) {
                speaking_status.setText("You");
            }
        } else {
            speaking_status.setText("");
        }

        RtmMessage jsonMessage = mRtmClient.createMessage();
        JSONObject jsonObjectText = new JSONObject();


        long timesTamp = System.currentTimeMillis();
        try {
            jsonObjectText.put("message", statusMessage);
            jsonObjectText.put("message_id", timesTamp);
            jsonObjectText.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
            jsonObjectText.put("type", 23);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonMessage.setText(jsonObjectText.toString());

        mRtmChannel.sendMessage(jsonMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int i = errorInfo.getErrorCode();
                runOnUiThread(() -> {
                });
            }
        });
    }

    // Leaves and releases the RTM channel and clears the field, so a second call does nothing.
    private void leaveAndReleaseChannel() {
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
    }

    // Sets status 2 on the first entry whose timestamp equals id, then refreshes the list on the
    // UI thread. Example: id 0 matches no entry, so only the refresh happens.
    private void updateSendStatus(long id) {
        for (int i = 0; i < mMessageBeanList.size(); i++) {
            if (mMessageBeanList.get(i).getTimestamp() == id) {
                mMessageBeanList.get(i).setMessage_status(2);
                break;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showToast(final String text) {
        runOnUiThread(() -> Toast.makeText(ChatRoomNewActivity.this, text, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onBackPressed() {
        backDialog();
    }

    @Override
    protected void onDestroy() {
        // The leave payload is type 20. It is broadcast, and the RTC channel left, only when
        // MySingleton holds no saved messages, meaning the room was left and not minimised; a
        // removed user skips the broadcast. Any existing RTM channel is released on every path.
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RtmMessage message2 = mRtmClient.createMessage();


        JSONObject jsonObjectText = new JSONObject();
        long timesTamp = System.currentTimeMillis();

        try {
            jsonObjectText.put("message_id", timesTamp);
            jsonObjectText.put("message", SharedPreferenceManager.getUserName(getApplicationContext()) + " left the room");
            jsonObjectText.put("type", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Undoes the receiver and listener registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scrollReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        mChatManager.unregisterListener(mClientListener);
        message2.setText(jsonObjectText.toString());

        if (MySingleton.getInstance().getMessageBeanList().isEmpty()) {
            if (!userRemoveFlag){
                sendChannelMessage(message2, 0);
            }
            leaveChannel();
        }

        leaveAndReleaseChannel();
    }

    // Bottom sheet reusing the bottom_sheet layout: its title row becomes "Gallery", its
    // delete_all row becomes "Video", and its cancel button is hidden.
    @SuppressLint("RestrictedApi")
    public void showAttacheOption() {

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.setContentView(view);
        dialog.show();
        dialog.findViewById(R.id.cancel_button).setVisibility(View.GONE);
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.black));
        ((TextView) dialog.findViewById(R.id.title)).setText("Gallery");
        ((TextView) dialog.findViewById(R.id.title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MySingleton.getInstance().setInSideApp(true);

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChatRoomNewActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                } else {
                    // The gallery result returns to onActivityResult under code 103, the same
                    // number used above for the storage permission request.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 103);
                }
            }
        });
        ((TextView) dialog.findViewById(R.id.delete_all)).setTextColor(getResources().getColor(R.color.black));
        ((TextView) dialog.findViewById(R.id.delete_all)).setText("Video");
        dialog.findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                MySingleton.getInstance().setInSideApp(true);

                // The returned URI is kept in mVideoUri for the REQUEST_VIDEO result.
                mVideoUri = ImagePickerUtils.createVideoIntent(ChatRoomNewActivity.this, REQUEST_VIDEO);

            }
        });
    }

    // Starts the camera for TAKE_PICTURE. The intent carries no EXTRA_OUTPUT, so the camera
    // returns a small bitmap in the "data" extra; imageUri receives a new, separate MediaStore
    // entry.
    public void takePhoto(View view) {
        MySingleton.getInstance().setInSideApp(true);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        imageUri = Objects.requireNonNull((Context) getApplicationContext()).getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // Scales the bitmap to exactly 1000x1000, ignoring the aspect ratio, saves it into
        // MediaStore and returns the new entry's URI. Example: a 160x120 capture becomes
        // 1000x1000.
        Bitmap OutImage = Bitmap.createScaledBitmap(inImage, 1000, 1000, true);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), OutImage, "Title", null);
        return Uri.parse(path);
    }

    public String getPath(Uri uri) {
        Cursor cursor;
        String image_id;
        String path;
        // Resolves a MediaStore URI to a file path. Column 0 of the first row, after its last ':',
        // is used as an image _ID and looked up for its DATA path. Example: "image:42" gives id
        // "42", and a value without ':' is used whole. Returns "" when either query finds nothing.
        cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            image_id = cursor.getString(0);

            image_id = image_id.substring(image_id.lastIndexOf(":") + 1);
            cursor.close();
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{
                    image_id
            }, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            } else {
                path = "";
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            path = "";
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result clears the in-app flag set before launching pickers, so onPause minimises
        // again afterwards; the result is then handled by request code.
        MySingleton.getInstance().setInSideApp(false);


        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // The capture's thumbnail bitmap is saved to MediaStore, resolved to a file
                    // path, decoded again, and sent as a type 4 image; a path that decodes to null
                    // sends nothing.
                    Bitmap photo = (Bitmap) intent.getExtras().get("data");
                    Uri tempUri = getImageUri(getApplicationContext(), photo);

                    // CALL THIS METHOD TO GET THE ACTUAL PATH
                    String inputFile = getPath(tempUri);
                    Bitmap bitmap = BitmapFactory.decodeFile(inputFile);
                    if (bitmap == null) {
                        return;
                    }
                    uploadImageToServer(inputFile, null, 4, ThumbnailUtils.extractThumbnail(bitmap, 200, 200));
                }
                break;

            case 103:
                // 103 is the gallery pick from showAttacheOption, with the same scaling as the
                // launcher: a 1200x900 image becomes 600x450, written at JPEG quality 80 with a
                // 200x200 thumbnail.
                if (resultCode == RESULT_OK && intent != null) {
                    Uri uriFromPath = intent.getData();
                    String[] projection = {MediaStore.Images.Media.DATA};

                    Cursor cursor;
                    if (uriFromPath != null) {
                        cursor = getContentResolver().query(uriFromPath, projection, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            String picturePath = cursor.getString(columnIndex);

                            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                            if (bitmap == null) {
                                cursor.close();
                                return;
                            }
                            // scale to a width of 600 keeping the aspect ratio
                            Bitmap compressBitmaop = Bitmap.createScaledBitmap(bitmap, 600, (int) (bitmap.getHeight() * (600.0 / bitmap.getWidth())), true);

                            String inputfile = ImageUtil.getCacheFile(this, 4);
                            FileOutputStream fileOutputStream;

                            try {
                                fileOutputStream = new FileOutputStream(inputfile);
                                compressBitmaop.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            uploadImageToServer(inputfile, null, 4, ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(inputfile), 200, 200));
                            cursor.close();
                        }
                    }
                }
                break;


            case 203:
                // 203 comes from the crop library. A successful crop sends the cropped file as a
                // type 4 image, and a result code of 204 prints the crop error.
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();

                    String path = resultUri.getPath();
                    uploadImageToServer(path, null, 4, ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 200, 200));

                } else if (resultCode == 204) {
                    Exception error = result.getError();
                    error.printStackTrace();
                }
                break;

            case REQUEST_VIDEO:
                // The picked video is resolved to a file URI, with mVideoUri as fallback, then
                // compressed and sent.
                if (resultCode == RESULT_OK) {
                    videofileUri = ImagePickerUtils.getFileUriOfImage(ChatRoomNewActivity.this, intent, mVideoUri);

                    compressVideo(videofileUri);
                }
                break;

            case WALLPAPER_REQUEST:
                // A "Gallery" result carries a file path decoded into the window background. Any
                // other source carries an int, used as a colour when it is in colorArray and as a
                // drawable resource id otherwise. A null intent marks the wallpaper unchanged.
                if (intent != null) {
                    if (intent.getStringExtra("FROM").equals("Gallery")) {
                        String imageS = intent.getStringExtra("IMAGE");
                        Bitmap bitmap = BitmapFactory.decodeFile(imageS);
                        BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                        ChatRoomNewActivity.this.getWindow().setBackgroundDrawable(background);
                        wallpaperChanged = true;
                    } else {
                        // parseInt throws when "IMAGE" is not an integer.
                        int imageS = Integer.parseInt(intent.getStringExtra("IMAGE"));
                        int[] colorArray = getResources().getIntArray(R.array.colorArray);
                        List<Integer> colorsList = new ArrayList<>();
                        for (int aColorArray : colorArray) {
                            colorsList.add(aColorArray);
                        }
                        if (colorsList.contains(imageS)) {
                            ColorDrawable colorDrawable = new ColorDrawable(imageS);
                            ChatRoomNewActivity.this.getWindow().setBackgroundDrawable(colorDrawable);
                            wallpaperChanged = true;
                        } else {
                            getWindow().setBackgroundDrawableResource(imageS);
                            wallpaperChanged = true;
                        }
                    }
                } else {
                    wallpaperChanged = false;
                }
                break;

            case EDIT_REQUEST:
                // Only RESULT_OK with a "result" extra is acted on.
                if (resultCode == RESULT_OK) {
                    String result1 = intent.getStringExtra("result");
                    if (result1 != null) {
                        // A deleted room is broadcast as type 24, which finishes the other
                        // members' screens. MySingleton's lists are cleared right after finish()
                        // is requested and before onDestroy runs, so onDestroy takes the leave
                        // path.
                        if (result1.equals("delete")) {
                            RtmMessage rtmMessage = mRtmClient.createMessage();
                            JSONObject messageObj = new JSONObject();
                            long messageID = System.currentTimeMillis();
                            try {
                                messageObj.put("message", "delete");
                                messageObj.put("message_id", messageID);
                                messageObj.put("type", 24);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            rtmMessage.setText(messageObj.toString());
                            sendChannelMessage(rtmMessage, 0);

                            finish();
                            MySingleton.getInstance().getMessageBeanList().clear();
                            MySingleton.getInstance().setRoom_id(0);
                            MySingleton.getInstance().getMessageBeanList().clear();
                            MySingleton.getInstance().getUserListChatRoom().clear();
                            MySingleton.getInstance().setChatSearchDetail(null);
                            MySingleton.getInstance().setRtmChannel(null);
                        }

                        // An updated room replaces chatSearchDetail from the result, refreshes the
                        // header, and broadcasts type 25 with the new name, description, pin and
                        // photo, which case 25 applies on the other members' screens.
                        if (result1.equals("update")) {
                            chatSearchDetail = (ChatSearchDetail) intent.getSerializableExtra("ChatSearchDetail");
                            updateUI();

                            RtmMessage rtmMessage = mRtmClient.createMessage();
                            JSONObject messageObj = new JSONObject();
                            long messageID = System.currentTimeMillis();
                            try {
                                messageObj.put("message", "update");
                                messageObj.put("message_id", messageID);
                                messageObj.put("room_name", chatSearchDetail.getRoom_name());
                                messageObj.put("room_desc", chatSearchDetail.getRoom_disc());
                                messageObj.put("room_pin", chatSearchDetail.getPin());
                                messageObj.put("room_photo", chatSearchDetail.getPhoto());
                                messageObj.put("type", 25);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            rtmMessage.setText(messageObj.toString());
                            sendChannelMessage(rtmMessage, 0);
                        }
                    }
                }
                break;

            case DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE:
                // The floating widget starts only when the settings screen returns RESULT_OK.
                if (resultCode == RESULT_OK) {
                    startFloatingWidgetService();
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.draw_other_app_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * This function is used to give file name while save downloaded file
     *
     * @return file name
     */
    public String getFilename() {

        // The type 4 cache path is used as a directory and created when absent. The result is
        // "<dir>/<userId>.jpg", and an existing file at that path is deleted first.
        File file = new File(ImageUtil.getCacheFile(this, 4));

        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        String filePath = file.getAbsolutePath() + "/" + SharedPreferenceManager.getId(getApplicationContext()) + ".jpg";

        File file1 = new File(filePath);

        if (file1.exists())
            //noinspection ResultOfMethodCallIgnored
            file1.delete();

        return filePath;
    }

    private int makeTempViewForVideo(String videoPath) {

        try {

            // Shows a temporary video entry while compression runs: an image message with an empty
            // media id, payload type 5, message_id 0, the source path as cache file, status 3 and
            // downloading on. It returns the list size after the add, so the entry sits at that
            // size minus one; on an exception the size is returned without adding anything.
            RtmImageMessage rtmMessage = mRtmClient.createImageMessageByMediaId("");
            try {
                JSONObject message = new JSONObject();
                message.put("type", 5);
                message.put("sender", mUserId);
                message.put("receiver", chatSearchDetail.getId());
                message.put("file_name", videoPath);
                // media_id holds the current time here; the real id arrives with the upload.
                message.put("media_id", System.currentTimeMillis());
                message.put("message_id", 0);                               // message id of echo is "0"
                message.put("photo", photo);
                message.put("color", colorCode);
                message.put("gender", SharedPreferenceManager.getGender(getApplicationContext()));
                message.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                message.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
                message.put("type", 5);

                rtmMessage.setText(message + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MessageBean m = new MessageBean(mUserId, rtmMessage, true);
            m.setCacheFile(videoPath);
            m.setTimestamp(System.currentTimeMillis());
            m.setChat_id(chatSearchDetail.getId());
            m.setMessage_type(5);
            m.setMessage_status(3);
            m.setDownloading(true);

            // The thumbnail is read from inputPath, which compressVideo set before starting.
            // createVideoThumbnail can return null, and compress then throws into the catch below.
            Bitmap bitmap =ThumbnailUtils.createVideoThumbnail(inputPath, MediaStore.Images.Thumbnails.MINI_KIND);

            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
            byte[] byteArray = stream1.toByteArray();
            bitmap.recycle();
            saveThumbnail(byteArray, m);

            mMessageBeanList.add(m);
            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            return mMessageBeanList.size();

        } catch (Exception e) {
            e.printStackTrace();
            return mMessageBeanList.size();
        }
    }


    private String saveThumbnail(byte[] bitmapData, MessageBean messageBean) {
        // Writes the thumbnail bytes to "Thumb_<millis>" in the app's album directory and stores
        // that path on the bean. The path is stored even when the write failed.
        File dir = ImageUtil.getAppSpecificAlbumStorageDir(ChatRoomNewActivity.this);

        FileOutputStream fos = null;
        String losthread = "/Thumb_" + System.currentTimeMillis();
        File file = new File(dir, losthread);
        try {
            fos = new FileOutputStream(file.getPath());
            fos.write(bitmapData);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageBean.setThumbnailFile(file.getAbsolutePath());
        return file.getAbsolutePath();
    }


    private void compressVideo(final Uri videofileUri) {
        try {

            // Compresses the chosen video into a new "Video_<millis>.mp4" cache file. onStart adds
            // the temporary entry, and onSuccess builds a thumbnail from the source and sends the
            // compressed file as type 5, which takes the temporary entry's place; after a failure
            // the temporary entry stays.
            String filePath = com.ralvimex.messenger.chatmodule.utils.Utils.getFilePath(ChatRoomNewActivity.this, videofileUri);
            inputPath = filePath;
            String videoFile = ImageUtil.getCacheFile(ChatRoomNewActivity.this, "/Video_" + System.currentTimeMillis() + ".mp4");

            VideoCompress.compressVideoLow(filePath, videoFile, new VideoCompress.CompressListener() {
                int mPercent = 0;

                @Override
                public void onStart() {
                    //Start Compress
                    videoUploadPosition = makeTempViewForVideo(inputPath);

                }

                @Override
                public void onSuccess() {
                    Bitmap bitmap =ThumbnailUtils.createVideoThumbnail(inputPath,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    uploadImageToServer(videoFile, null, 5, bitmap);
                }

                @Override
                public void onFail() {
                    Log.i("Compress Failed!", "Compress Failed!");
                }

                @Override
                public void onProgress(float percent) {
                    //Progress
                    if (mPercent < (int) percent) {
                        mPercent = (int) percent;
                        Log.i("Compressing", mPercent + "%");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadImageToServer(final String filePath, final MessageBean messageBean, int type, Bitmap bitmap) {

        // Sends an image (type 4) or video (type 5). The thumbnail is compressed to JPEG 80 and
        // the bitmap recycled, so callers cannot use it afterwards. A local entry with an empty
        // media id appears first; after ImageUtil.uploadImage succeeds, the payload is rebuilt
        // with the real file name and media id and sent with the same timestamp. An upload failure
        // leaves the entry at status 3.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        if (type == 5)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        else
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        byte[] byteArray = bytes.toByteArray();
        bitmap.recycle();

        // The first payload takes this empty message's file name and media id; the upload callback
        // supplies the real ones.
        RtmImageMessage rtmMessage = mRtmClient.createImageMessageByMediaId("");
        MessageBean m = new MessageBean(mUserId, rtmMessage, true);

        final long messageNumber = System.currentTimeMillis();
        try {

            JSONObject message = new JSONObject();
            message.put("type", type);
            message.put("sender", mUserId);
            message.put("receiver", chatSearchDetail.getId());
            message.put("file_name", rtmMessage.getFileName());
            message.put("media_id", rtmMessage.getMediaId());
            message.put("message_id", messageNumber);
            message.put("photo", photo);
            message.put("color", colorCode);
            message.put("channelUID", channelUID);
            message.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
            message.put("gender", SharedPreferenceManager.getGender(getApplicationContext()));
            message.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
             message.put("type", type);

            rtmMessage.setText(message + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        saveThumbnail(byteArray, m);
        m.setCacheFile(filePath);
        m.setTimestamp(messageNumber);
        m.setChat_id(chatSearchDetail.getId());
        m.setMessage_type(type);
        m.setReading_status(1);
        m.setMessage_status(3);

        // replace the temporary video entry added when compression started
        if (type == 5)
            mMessageBeanList.remove(videoUploadPosition - 1);

        // The index from makeTempViewForVideo stays valid only while no entry before it is removed
        // during compression.
        mMessageBeanList.add(m);

        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

        ImageUtil.uploadImage(this, mRtmClient, filePath, byteArray, new ResultCallback<RtmImageMessage>() {
            @Override
            public void onSuccess(final RtmImageMessage rtmMessage) {
                try {
                    JSONObject message = new JSONObject();
                    message.put("type", type);
                    message.put("sender", mUserId);
                    message.put("receiver", chatSearchDetail.getId());
                    message.put("file_name", rtmMessage.getFileName());
                    message.put("media_id", rtmMessage.getMediaId());
                    message.put("message_id", messageNumber);
                    message.put("photo", photo);
                    message.put("color", colorCode);
                    message.put("channelUID", channelUID);
                    message.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                    message.put("gender", SharedPreferenceManager.getGender(getApplicationContext()));
                    message.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
                    message.put("type", type);

                    rtmMessage.setText(message + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The channel send is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        sendChannelMessage(rtmMessage, messageNumber);

                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                errorInfo.getErrorDescription();
            }
        });
    }


    private void saveUnSaveRoomObjReq(int type) {
        // Posts type 1 to save or 0 to unsave the room; success copies the type into
        // chatSearchDetail. A failed request is only logged, and the switch stays in its new
        // position.
        JSONObject object = new JSONObject();
        try {
            object.accumulate("user_id", SharedPreferenceManager.getId(getApplicationContext()));
            object.accumulate("room_id", room_id);
            object.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            object.accumulate("type", type + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.android.volley.request.JsonObjectRequest jsonObjReq = new com.android.volley.request.JsonObjectRequest(com.android.volley.Request.Method.POST,
                "https://api.example/api/chat.php?activity=save_unsave_room", object, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e("response>", response + "");

                chatSearchDetail.setSaved_room(type);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LocationUpdateService", "Error: " + error.getMessage());
                // hide the progress dialog
                hideProgressDialog();
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> fcmHeader = new HashMap<>();
                fcmHeader.put("Content-Type", "application/json");
                return fcmHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Play the new-message sound when the ringer is in normal mode
     */
    public void messageAudioPlayer() {
            // Errors while creating or playing the sound are printed and the sound is skipped.
            if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                // play sound of new message
                try {

                    playAndRelease(MediaPlayer.create(getApplicationContext(), R.raw.chat_room));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    public void onPopupButtonClick(View button, SearchDetails searchDetails, MessageBean obj) {
        // Builds the member popup from either a drawer entry (searchDetails) or a message (obj).
        // userExist first blocks until the local profile lookup has set finalSearchDetails; the
        // chat, mute, remove and block items are then set from that profile, the message payload,
        // the stored block JSON and userList. Chat opens a private chat, Mute toggles the member's
        // RTC audio and broadcasts type 29, Remove broadcasts type 28, and Block opens the block
        // sheet.
        synchronized (new Object()) {

            PopupMenu popupMenu = new PopupMenu(this, button);
            popupMenu.getMenuInflater().inflate(R.menu.name_tag_menu, popupMenu.getMenu());
            String blockJson = SharedPreferenceManager.getBlockJson(getApplicationContext());

            if (searchDetails == null) {
                // From a message, the drawer entry with the sender's id, if any, supplies the mute
                // flag and chat restriction copied onto the looked-up profile.
                userExist(obj.getAccount());
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).get_id().equals(obj.getAccount())) {
                        searchDetails = userList.get(i);
                    }
                }

                if (searchDetails != null && finalSearchDetails != null) {
                    finalSearchDetails.setChatRestriction(searchDetails.isChatRestriction());
                    finalSearchDetails.setMute(searchDetails.getMute());
                }

            } else {
                userExist(searchDetails.get_id());
                if (finalSearchDetails != null) {
                    finalSearchDetails.setChatRestriction(searchDetails.isChatRestriction());
                    finalSearchDetails.setMute(searchDetails.getMute());
                }

            }
            SearchDetails searchDetailUpdate = searchDetails;

            if (obj != null) {
                try {
                    // Payloads carrying chat_restriction decide whether the Chat item is enabled.
                    if (obj.getMessage().getText().contains("chat_restriction")) {
                        JSONObject object = new JSONObject(obj.getMessage().getText());

                        if (finalSearchDetails != null) {
                            finalSearchDetails.setChatRestriction(object.getBoolean("chat_restriction"));
                        }
                        if (object.getBoolean("chat_restriction")) {
                            DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.chat).getIcon(), ContextCompat.getColor(this, android.R.color.darker_gray));
                            popupMenu.getMenu().findItem(R.id.chat).setEnabled(false);
                        } else {
                            DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.chat).getIcon(), ContextCompat.getColor(this, R.color.colorPrimary));
                            popupMenu.getMenu().findItem(R.id.chat).setEnabled(true);
                        }
                    }
                    if (!com.facebook.internal.Utility.isNullOrEmpty(blockJson)) {
                        // This is a substring match on the raw stored JSON, for the account's
                        // quoted userid entry.
                        if (blockJson.contains("\"userid\":\"" + obj.getAccount() + "\"")) {
                            popupMenu.getMenu().findItem(R.id.block).setTitle("Unblock");
                        } else {
                            popupMenu.getMenu().findItem(R.id.block).setTitle("Block");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Remove is offered only to the room creator, never while userList holds a single
            // entry, and, without a profile, only when the sender is still in userList.
            if (SharedPreferenceManager.getId(this).equals(chatSearchDetail.getUserid())) {
                popupMenu.getMenu().findItem(R.id.remove).setVisible(true);
                if (userList.size() == 1) {
                    popupMenu.getMenu().findItem(R.id.remove).setVisible(false);
                } else if (finalSearchDetails == null) {
                    boolean isExist = false;
                    for (int i = 0; i < userList.size(); i++) {

                        if (obj != null && userList.get(i).get_id().equals(obj.getAccount())) {
                            isExist = true;
                        }
                    }
                    if (isExist) {
                        popupMenu.getMenu().findItem(R.id.remove).setVisible(true);
                    } else {
                        popupMenu.getMenu().findItem(R.id.remove).setVisible(false);
                    }
                }
            } else {
                popupMenu.getMenu().findItem(R.id.remove).setVisible(false);
            }

            if (finalSearchDetails != null) {
                // With a profile, a member missing from userList under both the profile's id and
                // the drawer entry's id gets a disabled "Audio" item and a toast; otherwise the
                // item reads "Unmute" when the mute flag is 1 and "Mute" otherwise.
                boolean isExist = false;
                for (int i = 0; i < userList.size(); i++) {

                    if (userList.get(i).get_id().equals(finalSearchDetails.get_id())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    boolean isUpdateExist = false;
                    for (int i = 0; i < userList.size(); i++) {

                        if (searchDetailUpdate != null && userList.get(i).get_id().equals(searchDetailUpdate.get_id())) {
                            isUpdateExist = true;
                            break;
                        }

                    }
                    if (!isUpdateExist) {
                        // user not exist
                        Toast.makeText(this, "User not in room.", Toast.LENGTH_LONG).show();
                        popupMenu.getMenu().findItem(R.id.mute).setEnabled(false);
                        popupMenu.getMenu().findItem(R.id.mute).setTitle("Audio");
                        popupMenu.getMenu().findItem(R.id.mute).setCheckable(false);
                        DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, android.R.color.darker_gray));
                    } else if (searchDetailUpdate != null) {
                        if (searchDetailUpdate.getMute() == 1) {
                            popupMenu.getMenu().findItem(R.id.mute).setTitle("Unmute");
                            popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_round_volume_up_24);
                            DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.green));
                        } else {
                            popupMenu.getMenu().findItem(R.id.mute).setTitle("Mute");
                            popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_baseline_volume_off_24);
                            DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.red));
                        }

                    } else if (finalSearchDetails.getMute() == 1) {
                        popupMenu.getMenu().findItem(R.id.mute).setTitle("Unmute");
                        popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_round_volume_up_24);
                        DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.green));
                    } else {
                        popupMenu.getMenu().findItem(R.id.mute).setTitle("Mute");
                        popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_baseline_volume_off_24);
                        DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.red));
                    }
                } else {
                    if (searchDetailUpdate.getMute() == 1) {
                        popupMenu.getMenu().findItem(R.id.mute).setTitle("Unmute");
                        popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_round_volume_up_24);
                        DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.green));
                    } else {
                        popupMenu.getMenu().findItem(R.id.mute).setTitle("Mute");
                        popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_baseline_volume_off_24);
                        DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.red));
                    }

                }
                // A restricted profile also disables the Chat item.
                if (finalSearchDetails != null && finalSearchDetails.isChatRestriction()) {
                    DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.chat).getIcon(), ContextCompat.getColor(this, android.R.color.darker_gray));
                    popupMenu.getMenu().findItem(R.id.chat).setEnabled(false);
                }

                if (!com.facebook.internal.Utility.isNullOrEmpty(blockJson)) {

                    if (finalSearchDetails != null) {
                        if (blockJson.contains("\"userid\":\"" + finalSearchDetails.get_id() + "\"")) {
                            popupMenu.getMenu().findItem(R.id.block).setTitle("Unblock");
                        } else {
                            popupMenu.getMenu().findItem(R.id.block).setTitle("Block");
                        }
                    } else {
                        popupMenu.getMenu().findItem(R.id.block).setTitle("Block");
                    }
                }

            } else {
                // Without a profile only the drawer entry's membership is checked; a miss shows
                // the toast and disables the mute item.
                boolean isUpdateExist = false;
                for (int i = 0; i < userList.size(); i++) {
                    if (searchDetailUpdate != null) {
                        if (userList.get(i).get_id().equals(searchDetailUpdate.get_id())) {
                            isUpdateExist = true;
                            break;
                        }
                    }
                }
                if (!isUpdateExist) {
                    // user not exist
                    Toast.makeText(this, "User not in room.", Toast.LENGTH_LONG).show();
                    popupMenu.getMenu().findItem(R.id.mute).setEnabled(false);
                    popupMenu.getMenu().findItem(R.id.mute).setTitle("Audio");
                    DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, android.R.color.darker_gray));
                }
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.chat:
                            popupMenu.dismiss();
                            if (finalSearchDetails != null) {
                                openPrivateChat(finalSearchDetails.get_id());
                            } else {
                                openPrivateChat(obj.getAccount());
                            }
                            break;
                        case R.id.mute:
                            popupMenu.dismiss();
                            boolean isMute = false;
                            // The current title decides the action: "Mute" mutes, any other title
                            // unmutes.
                            if (popupMenu.getMenu().findItem(R.id.mute).getTitle().equals("Mute")) {
                                popupMenu.getMenu().findItem(R.id.mute).setTitle("Unmute");
                                popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_round_volume_up_24);
                                DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(ChatRoomNewActivity.this, R.color.green));

                                isMute = true;
                            } else {
                                popupMenu.getMenu().findItem(R.id.mute).setTitle("Mute");
                                popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_baseline_volume_off_24);
                                DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(ChatRoomNewActivity.this, R.color.red));
                            }


                            // This needs the engine, a looked-up profile and that member's RTC
                            // uid. A 0 return updates the mute flag in userList, broadcasts type
                            // 29 and adds a local type 18 notice; any other return disables the
                            // item and shows a toast.
                            if (mRtcEngine.muteRemoteAudioStream(finalSearchDetails.getChannelUID(), isMute) == 0) {
                                for (int i = 0; i < userList.size(); i++) {
                                    if (userList.get(i).get_id().equals(finalSearchDetails.get_id())) {
                                        if (isMute) {
                                            userList.get(i).setMute(1);
                                        } else {
                                            userList.get(i).setMute(0);
                                        }
                                    }

                                }
                                usersAdapter.notifyDataSetChanged();

                                RtmMessage message = mRtmClient.createMessage();
                                JSONObject messageObject = new JSONObject();
                                long mTimeStamp = System.currentTimeMillis();
                                try {
                                    messageObject.put("message_id", mTimeStamp);
                                    if (isMute) {
                                        messageObject.put("message", finalSearchDetails.getFirstname() + " muted for " + SharedPreferenceManager.getUserName(getApplicationContext()));
                                    } else {
                                        messageObject.put("message", finalSearchDetails.getFirstname() + " unmuted for " + SharedPreferenceManager.getUserName(getApplicationContext()));
                                    }
                                    messageObject.put("user_id", finalSearchDetails.get_id());
                                    messageObject.put("type", 29);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                message.setText(messageObject.toString());
                                sendChannelMessage(message, 0);

                                account = SharedPreferenceManager.getId(getApplicationContext());
                                messageBean = new MessageBean(account, message, false);
                                messageBean.setTimestamp(System.currentTimeMillis());
                                messageBean.setChat_id(chatSearchDetail.getId());
                                messageBean.setReading_status(1);
                                if (isMute) {
                                    messageBean.setTxt_message(finalSearchDetails.getFirstname() + " muted for You");
                                } else {
                                    messageBean.setTxt_message(finalSearchDetails.getFirstname() + " unmuted for You");
                                }
                                messageBean.setMessage_type(18);
                                mMessageBeanList.add(messageBean);
                                mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                            } else {
                                popupMenu.getMenu().findItem(R.id.mute).setEnabled(false);
                                Toast.makeText(ChatRoomNewActivity.this, "Unable to mute.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case R.id.remove:
                            popupMenu.dismiss();
                            // Remove broadcasts type 28 with the member's user id: that member's
                            // screen leaves the room on receipt, and every other screen drops the
                            // member. The member is also removed locally right away.
                            RtmMessage message = mRtmClient.createMessage();
                            JSONObject messageObject = new JSONObject();
                            long mTimeStamp = System.currentTimeMillis();
                            try {
                                messageObject.put("message_id", mTimeStamp);
                                messageObject.put("message", finalSearchDetails.getFirstname() + " removed by " + SharedPreferenceManager.getUserName(getApplicationContext()));
                                messageObject.put("user_id", finalSearchDetails.get_id());
                                messageObject.put("type", 28);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            message.setText(messageObject.toString());
                            sendChannelMessage(message, 0);

                            account = SharedPreferenceManager.getId(getApplicationContext());
                            messageBean = new MessageBean(account, message, false);
                            messageBean.setTimestamp(System.currentTimeMillis());
                            messageBean.setChat_id(chatSearchDetail.getId());
                            messageBean.setReading_status(1);
                            messageBean.setTxt_message(finalSearchDetails.getFirstname() + " removed by You");
                            messageBean.setMessage_type(18);
                            mMessageBeanList.add(messageBean);
                            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

                            // userIdList is updated only when the member is found in userList.
                            for (int i = 0; i < userList.size(); i++) {
                                if (userList.get(i).get_id().equals(finalSearchDetails.get_id())) {
                                    userList.remove(i);
                                    userIdList.remove(finalSearchDetails.get_id());
                                    break;
                                }
                            }
                            usersAdapter.notifyDataSetChanged();
                            totalActiveMember.setText(userList.size() + "");

                            break;
                        case R.id.report:
                            // Reports from this menu go to showReportDialog with an empty message
                            // and a user id, so no delete callback is attached.
                            if (finalSearchDetails != null) {
                                showReportDialog("", finalSearchDetails.get_id(), finalSearchDetails.getFirstname());
                            } else {

                                try {
                                    JSONObject object = new JSONObject(obj.getMessage().getText());
                                    showReportDialog("", obj.getAccount(), object.getString("name"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case R.id.block:
                            popupMenu.dismiss();
                            if (finalSearchDetails != null) {
                                showBlockDialog(finalSearchDetails.getFirstname(), finalSearchDetails.get_id());
                            } else {
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(obj.getMessage().getText());
                                    showBlockDialog(object.getString("name"), obj.getAccount());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                    }
                    return false;
                }
            });

            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    isPopupShow = false;
                }
            });

            // The popup is shown only when no other popup is open.
            setForceShowIcon(popupMenu);
            popupMenu.setGravity(Gravity.CENTER_HORIZONTAL);
            // Showing the popup menu
            if (!isPopupShow) {
                isPopupShow = true;
                popupMenu.show();
            }


        }
    }

    private void openPrivateChat(String chatId) {


        // Opens a one-to-one chat with chatId. A local profile is used when found; otherwise
        // makeJsonObjReq fetches it from the server and opens the chat itself. The stored block
        // JSON marks the profile blocked before the intent is built.
        userSearchRepo.getUserByPeerTask(chatId, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                try {
                    searchDetails = (SearchDetails) output;

                    if (searchDetails != null) {
                        String blockJson = SharedPreferenceManager.getBlockJson(getApplicationContext());
                        // The block check is a substring match on the stored block JSON. The user's
                        // quoted userid entry in it marks the user blocked.
                        if (!Utility.isNullOrEmpty(blockJson)) {
                            if (blockJson.contains("\"userid\":\"" + searchDetails.get_id() + "\"")) {
                                searchDetails.setBlocked1(1);
                            }
                        }
                        Intent intent = new Intent(ChatRoomNewActivity.this, MessageActivity.class);
                        intent.putExtra("targetName", searchDetails.get_id());
                        intent.putExtra("imagePath", searchDetails.getPhoto());
                        intent.putExtra("userId", mUserId);
                        intent.putExtra("chatMode", true);
                        intent.putExtra("SearchDetails", searchDetails);
                        // setFlags replaces the earlier addFlags value, so the final flags are
                        // NEW_TASK and CLEAR_TOP.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        makeJsonObjReq(chatId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


    }
    private void startFloatingWidgetService() {
        // Restarts the floating widget: any running instance is stopped, then it starts when
        // overlays are allowed. Below API 23, or without the permission, the overlay settings
        // screen is opened for DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE.
        Intent floatingWidgetService = new Intent(ChatRoomNewActivity.this, FloatingWidgetService.class);
        stopService(floatingWidgetService);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            startService(floatingWidgetService);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE);
        }
    }

    private void showRequestDialog(String name, String peerid) {
        // Asks whether a member may join, in reply to a type 26 peer message. The name is shown in
        // bold; Accept answers 1, while Reject and cancel answer 0.
        String message = name + " wants to join this room.";
        SpannableString s = new SpannableString(message);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        new AlertDialog.Builder(this).setTitle("Access request").setMessage(s)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendRequestPermission(1, peerid);
                    }
                }).setNegativeButton("Reject", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                sendRequestPermission(0, peerid);
            }

        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                sendRequestPermission(0, peerid);
            }
        }).show();
    }
    public void updateBottomView() {
        // Ties the send view to the mic switch: visible with the grey image when checked, hidden
        // otherwise. It also shows the attachment icon and refreshes the message list and scrolls
        // it to the end.
        if (muteSwitch.isChecked()) {
            if (audioRecordView.getSendView().getVisibility() != View.VISIBLE) {
                audioRecordView.getSendView().setVisibility(View.VISIBLE);
                audioRecordView.setSendButtonImage(R.drawable.gray_send_button);
                audioRecordView.getSendView().animate().scaleX(1).scaleY(1).setDuration(100)
                        .setInterpolator(new LinearInterpolator()).start();
            }

        } else {
            if (audioRecordView.getSendView().getVisibility() != View.GONE) {
                audioRecordView.getSendView().setVisibility(View.GONE);
                audioRecordView.getSendView().animate().scaleX(0).scaleY(0).setDuration(100)
                        .setInterpolator(new LinearInterpolator()).start();
            }
        }
        audioRecordView.showAttachmentIcon(true);
        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
        mMessageAdapter.notifyDataSetChanged();
    }


    private void makeJsonObjReq(String chatid) {

        // Fetches a profile by user id when no local one exists, stores it locally with user_type
        // 0, marks it blocked from the stored block JSON and opens the private chat. An empty
        // result sets searchDetails to null and opens nothing.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.accumulate("user_id", chatid);
            jsonObj.accumulate("token", SharedPreferenceManager.getToken(ChatRoomNewActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://app-backend.example/api/user.php?activity=user_search", jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response.toString());
                        SearchModel searchModel = new SearchModel();
                        searchModel.responseParseMethod(response);
                        ArrayList<SearchDetails> searchDetailsArrayList = searchModel.getSearchDetailsArrayList();

                        if (searchDetailsArrayList.size() > 0) {
                            searchDetails = searchDetailsArrayList.get(0);
                            if (searchDetails != null) {
                                searchDetails.setUser_type(0);
                                try {
                                    searchDetails.setUser_type(0);

                                    userSearchRepo.insertTask(searchDetails);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String blockJson = SharedPreferenceManager.getBlockJson(getApplicationContext());
                                if (!Utility.isNullOrEmpty(blockJson)) {
                                    if (blockJson.contains("\"userid\":\"" + searchDetails.get_id() + "\"")) {
                                        searchDetails.setBlocked1(1);
                                    }
                                }
                                Intent intent = new Intent(ChatRoomNewActivity.this, MessageActivity.class);
                                intent.putExtra("targetName", searchDetails.get_id());
                                intent.putExtra("imagePath", searchDetails.getPhoto());
                                intent.putExtra("userId", mUserId);
                                intent.putExtra("chatMode", true);
                                intent.putExtra("SearchDetails", searchDetails);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } else {
                            searchDetails = null;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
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
                return new HashMap<>();
            }
        };
        try {

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsonObjectRequest);


            jsonObjectRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
        } catch (NullPointerException exe) {
            exe.printStackTrace();
        }
    }

    public static String getCalculatedDate(String date, String dateFormat, int days) {
        // Parses date with dateFormat and moves it back by the given number of calendar days; an
        // empty or unparsable date starts from now. parse(String) stops at the end of the pattern,
        // so a trailing "Z" is ignored.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        if (!date.isEmpty()) {
            try {
                cal.setTime(s.parse(date));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        cal.add(Calendar.DAY_OF_YEAR, -days);
        return s.format(new Date(cal.getTimeInMillis()));
    }

    private void getEndPoint() {

        // Starts an Agora RTM history query for the room over a window ending one minute ago, in
        // GMT, and starting four days before that, newest first and at most 50 messages. The
        // response's location ends in a query id, which getHistory(String, String) fetches five
        // seconds later.
        JSONObject jsonObj = new JSONObject();

        JSONObject jsonObj2 ;

        try {
            // dateString1 and dateString2 are formatted in the device time zone and only logged;
            // gmtTime is formatted after the zone is switched to GMT.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date date = new Date();
            String dateString1 = sdf1.format(date);
            dateString1 += "Z";
            Log.e("getEndPoint", "gmtTime :- endDate 1" + dateString1);

            date.setTime(date.getTime() - (1 * 60 * 1000));

            String dateString2 = sdf1.format(date);
            dateString2 += "Z";

            Log.e("getEndPoint", "gmtTime :- endDate 2" + dateString2);

            sdf1.setTimeZone(TimeZone.getTimeZone("gmt"));
            String gmtTime = sdf1.format(date);
            gmtTime += "Z";


            String newDate = getCalculatedDate(gmtTime, "yyyy-MM-dd'T'HH:mm:ss", 4);
            newDate += "Z";


            Log.e("getEndPoint", "gmtTime :- endDate 3" + gmtTime);
            Log.e("getEndPoint", "gmtTime :- " + newDate);
            jsonObj2 = new JSONObject();
            jsonObj2.accumulate("destination", chatSearchDetail.getId());
            jsonObj2.accumulate("start_time", newDate);
            jsonObj2.accumulate("end_time", gmtTime);

            jsonObj.accumulate("filter", jsonObj2);
            jsonObj.accumulate("offset", 0);
            jsonObj.accumulate("limit", 50);
            jsonObj.accumulate("order", "desc");
            Log.e("JSON>>>", jsonObj + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }



        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.agora.io/dev/v2/project/YOUR_AGORA_APP_ID/rtm/message/history/query/", jsonObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                Log.e("getEndPoint", "getEndPoint : " + response);
                try {
                    if (response.getString("result").equals("success")) {
                        String location = response.getString("location");
                        // Keeps the text after the last '/', the query id.
                        String endLocation = location.substring(location.lastIndexOf("/") + 1, location.length());

                        Log.e("endLocation", "endLocation : " + endLocation);
                        // new Handler() uses the main looper here, since Volley delivers responses
                        // on the main thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                getHistory(endLocation,"");
                            }
                        }, 5000);  //5 seconds
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("x-agora-token", accessToken);
                params.put("x-agora-uid", mUserId);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsonObjectRequest);

            jsonObjectRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
        } catch (NullPointerException exe) {

        }
    }

    private void getHistory(final String endlocation) {

        // Loads the stored history file named by joinRoomObjReq's file_url and puts its messages
        // ahead of the entries already in the list.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, "https://app-backend.example/" + endlocation, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                // The response is a list of objects with a trailing comma; wrap it into a JSON array
                int lastComma = response.lastIndexOf(",");
                // Example: "{a},{b}," becomes "{a},{b}" and then "[{a},{b}]"; text without any
                // comma is wrapped as it is.
                String res = lastComma >= 0 ? response.substring(0, lastComma) : response;
                String finalJsonMsg = "[" + res + "]";
                try {
                    JSONArray jsonArray = new JSONArray(finalJsonMsg);
                    // Walks from the last object to the first and inserts each at index 0, so the
                    // file order is kept: [a, b] ends up ahead of the entries already shown.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        String msg = jsonArray.getJSONObject(i).getString("msg");
                        JSONObject js = new JSONObject(msg);
                        String userID = jsonArray.getJSONObject(i).getString("user_id");
                        // Each "msg" was stored by saveChat, and its "text" is the original
                        // payload.
                        RtmMessage localMessage = mRtmClient.createMessage(js.getString("text"));

                        MessageBean messageBean = userID.equals(mUserId) ? new MessageBean(mUserId, localMessage, true) : new MessageBean(userID, localMessage, false);
                        if (userID.equals(mUserId))
                            messageBean.setMessage_status(2);

                        JSONObject object = new JSONObject(localMessage.getText());
                        int messageType = object.getInt("type");
                        messageBean.setMessage_type(messageType);
                        messageBean.setTimestamp(object.getLong("message_id"));
                        messageBean.setChat_id(userID);
                        // Log types 19, 20, 28, 31, 29 and 17 appear only when the chat room logs
                        // preference is on, and even then only 19, 20, 17 and 29 are shown, as
                        // type 18 notices; 28 and 31 are always left out.
                        if (messageType == 19 || messageType == 20 || messageType == 28 || messageType == 31 || messageType == 29 || messageType == 17) {
                            if (SharedPreferenceManager.isShowChatRoomLogs(ChatRoomNewActivity.this)) {
                                if (messageType == 19 || messageType == 20 || messageType == 17 || (messageType == 29 && messageType != 28 && messageType != 31)) {
                                    messageBean.setMessage_type(18);
                                    Log.e("log error", object.toString());
                                    messageBean.setTxt_message(object.getString("message"));
                                    messageBean.setReading_status(1);
                                    messageBean.setMessage_status(2);
                                    mMessageBeanList.add(0, messageBean);
                                }
                            }
                        } else {
                            // Other types need a "message" field; the first object that fails to
                            // parse ends the loop, and what was added before it stays.
                            messageBean.setTxt_message(object.getString("message"));
                            messageBean.setReading_status(1);
                            messageBean.setMessage_status(2);
                            mMessageBeanList.add(0, messageBean);
                        }

                    }
                    mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                    mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                progressBar.setVisibility(View.GONE);
                NetworkResponse networkResponse = error.networkResponse;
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
                return new HashMap<>();
            }
        };
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            // Caching and the timeout are set before the request is queued.
            jsonObjectRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
            requestQueue.add(jsonObjectRequest);
        } catch (NullPointerException exe) {

        }
    }
    private void getHistory(final String endlocation,String value) {

        // Fetches the result of a history query by id and puts the returned messages ahead of the
        // list.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, "https://api.agora.io/dev/v2/project/YOUR_AGORA_APP_ID/rtm/message/history/query/" + endlocation, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("getHistory", "history url :-https://api.agora.io/dev/v2/project/YOUR_AGORA_APP_ID/rtm/message/history/query/" + endlocation);
                    Log.e("getHistory", "response :-" + response);
                    JSONObject recObj = new JSONObject(response);
                    String code = recObj.getString("code");
                    Log.e("getHistory", "code :-" + code);
                    if (code.equalsIgnoreCase("ok")) {
                        JSONArray jsonArray = recObj.getJSONArray("messages");
                        Log.e("getHistory", "length :-" + jsonArray.length());
                        // Inserting each at index 0 reverses the received order: messages [m0, m1,
                        // m2] start the list as m2, m1, m0. getEndPoint asks for descending order,
                        // so older messages end up first.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RtmMessage message = mRtmClient.createMessage();

                            String etStr = jsonArray.getJSONObject(i).getString("payload");
                            JSONObject rtmObj = new JSONObject(etStr);
                            message.setText(rtmObj.toString());
                            String userID = jsonArray.getJSONObject(i).getString("src");
                            MessageBean messageBean = userID.equals(mUserId) ? new MessageBean(mUserId, message, true) : new MessageBean(userID, message, false);
                            if (userID.equals(mUserId))
                                messageBean.setMessage_status(2);

                            int messageType = rtmObj.getInt("type");
                            messageBean.setMessage_type(messageType);
                            messageBean.setTimestamp(jsonArray.getJSONObject(i).getLong("ms"));
                            messageBean.setChat_id(userID);
                            // Join, leave, mute, removal and uid payloads (19, 20, 29, 28, 31) are
                            // left out; type 17 notices are kept.
                            if (messageType != 19 && messageType != 20 && messageType != 29 && messageType != 28 && messageType != 31) {
                                messageBean.setTxt_message(rtmObj.getString("message"));
                                messageBean.setReading_status(1);
                                messageBean.setMessage_status(2);
                                mMessageBeanList.add(0, messageBean);
                            }


                        }
                        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("x-agora-token", accessToken);
                params.put("x-agora-uid", mUserId);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            jsonObjectRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
            requestQueue.add(jsonObjectRequest);
        } catch (NullPointerException exe) {

        }
    }
    private void showReportDialog(String message, String user_id, String isFlag) {
        // Opens ReportFragment for this room. The delete callback is attached for message reports
        // (non-empty message) and room reports (empty message and empty user id); user reports get
        // none.
        ReportFragment contactDialog = ReportFragment.newInstance(message, chatSearchDetail.getId() + "", user_id, isFlag);
        if (message.length() > 0) {
            contactDialog.setDeleteInterface(this);
        }
        if (message.length() == 0 && user_id.length() == 0)
            contactDialog.setDeleteInterface(this);
        contactDialog.show(getSupportFragmentManager(), "ReportFragment");
    }

    public void showGuideline() {
        // Uses the same fragment tag as the report dialog; the answers arrive at onAgree and
        // onDenied.
        GuidelineFragment fragment = GuidelineFragment.newInstance();
        fragment.setGuidelineCallBack(this);
        fragment.show(getSupportFragmentManager(), "ReportFragment");
    }

    public void showBlockDialog(String name, String id) {
        // Confirms a block or unblock of id in a bottom sheet. The stored JSON check below picks
        // the action, and with no stored JSON the sheet offers Block with action 1. Confirming
        // calls updateApi with that action.
        View view1 = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.setContentView(view1);
        int action = 1;
        String block = SharedPreferenceManager.getBlockJson(getApplicationContext());
        if (!Utility.isNullOrEmpty(block)) {

            // A plain substring test on the stored JSON text, for the quoted userid entry, decides
            // the action: 0 unblocks, 1 blocks.
            if (block.contains("\"userid\":\"" + id + "\"")) {
                ((TextView) dialog.findViewById(R.id.title)).setText("Unblock " + name);
                ((TextView) dialog.findViewById(R.id.delete_all)).setText("Unblock");
                action = 0;
            } else {
                ((TextView) dialog.findViewById(R.id.title)).setText("Block " + name);
                ((TextView) dialog.findViewById(R.id.delete_all)).setText("Block");
            }
        }
        else {
            ((TextView) dialog.findViewById(R.id.title)).setText("Block " + name);
            ((TextView) dialog.findViewById(R.id.delete_all)).setText("Block");
        }

        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        ((TextView) dialog.findViewById(R.id.delete_all)).setTextColor(getResources().getColor(R.color.colorPrimary));
        int finalAction = action;
        dialog.findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                updateApi(id, finalAction);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void updateApi(String toId, int block) {
        JSONObject jsonObject;
        // Posts the block (1) or unblock (0) action for toId, with mute and report set to 0. On
        // success it applies the change locally through userBlock and refreshes the stored block
        // list through blockApi; errors are only logged.
        jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            jsonObject.accumulate("from_id", mUserId);
            jsonObject.accumulate("to_id", toId);
            jsonObject.accumulate("mute", 0);
            jsonObject.accumulate("report",0);
            jsonObject.accumulate("block",block);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app.example/api/user.php?activity=user_action", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", "" + response);
                userBlock(toId, block);
                blockApi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LocationUpdateService", "Error: " + error.getMessage());
                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers;
                headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params;
                params = new HashMap<>();
                return params;
            }
        };
        try {
            // The queue is made once and kept in requestQueue; getUserFromServer adds to that
            // field without creating one, so it depends on a queue made here or elsewhere.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
        }
    }

    private void blockApi() {
        JSONObject jsonObject;
        // Replaces the stored block JSON with the server's list serialised by Gson, or with "[]"
        // when the list is empty. The substring checks elsewhere search this text for a quoted
        // "userid" entry.
        jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app.example/api/user.php?activity=blocked_users", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("responselat", "" + response);
                BlockModel blockModel = new BlockModel();
                blockModel.responseParseMethod(response);
                ArrayList<BlockDetails> blockDetailsArrayList = blockModel.getBlockDetailsArrayList();
                if (blockDetailsArrayList != null && blockDetailsArrayList.size() > 0) {
                    Gson gson = new GsonBuilder().create();
                    JsonArray myCustomArray = gson.toJsonTree(blockDetailsArrayList).getAsJsonArray();
                    SharedPreferenceManager.setBlockJson(getApplicationContext(), myCustomArray.toString());

                } else {
                    SharedPreferenceManager.setBlockJson(getApplicationContext(), "[]");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LocationUpdateService", "Error: " + error.getMessage());
                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers;
                headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params;
                params = new HashMap<>();
                return params;
            }
        };
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
        }


    }

    private void userBlock(String userId, int userType) {
        // Records the block in the local repository on a worker thread, broadcasts a type 17
        // notice, and sends the user a type 17 peer message whose "value" is 1 for block and 0 for
        // unblock.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // mUserId and userId must be decimal integers or parseInt throws on the worker
                // thread.
                userSearchRepo.blocked1(userId, userType, Integer.parseInt(mUserId), Integer.parseInt(userId));
            }
        });
        thread.start();

        // sendBlockMessage reads finalSearchDetails, so a profile for this user must have been
        // looked up first.
        sendBlockMessage(userType);
        updateInDB(userType);
        RtmMessage message = mRtmClient.createMessage();
        JSONObject object = new JSONObject();
        long mMessageId = System.currentTimeMillis();
        try {
            object.put("value", userType);
            object.put("message_id", mMessageId);
            object.put("type", 17);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setText(object.toString());
        // Sent straight to the user as a peer message with the shared send options; failures are
        // logged.
        mRtmClient.sendMessageToPeer(userId, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());
            }
        });

    }

    private void updateInDB(int block) {

        // The notice text is "You blocked this user. Tap to unblock." for 1 and "You unblocked
        // this user." otherwise, on an entry keyed to searchDetails' id.
        String messageText = block == 1 ? "You blocked this user. Tap to unblock." : "You unblocked this user.";
        RtmMessage message;
        message = mRtmClient.createMessage();
        JSONObject object = new JSONObject();

        long meesageId = System.currentTimeMillis();
        try {
            object.put("message", messageText);
            object.put("message_id", meesageId);
            object.put("type", 18);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        message.setText(object.toString());

        MessageBean messageBeanReport = new MessageBean(searchDetails.get_id(), message, true);
        messageBeanReport.setTimestamp(meesageId);
        messageBeanReport.setChat_id(searchDetails.get_id());
        messageBeanReport.setMessage_type(18);
        messageBeanReport.setReading_status(1);
        messageBeanReport.setTxt_message(messageText);
        messageBeanReport.setMessage_status(2);
    }

    /**
     * Looks the peer up locally first and goes to the server only on a miss. MAX_PRIORITY is a
     * scheduling hint, not a guarantee. It returns once the local lookup has set
     * finalSearchDetails, which the popup reads next.
     */
    private void userExist(String peerId) {
        // A single count, counted down by the lookup callback after it has set finalSearchDetails.
        CountDownLatch lookedUp = new CountDownLatch(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                userSearchRepo.getUserByPeerTask(peerId, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        finalSearchDetails = (SearchDetails) output;
                        if (finalSearchDetails == null) {
                            // With no local profile a server lookup is queued, and
                            // finalSearchDetails stays null until its response arrives, so the
                            // popup may be built without a profile.
                            getUserFromServer(peerId);
                        }
                        lookedUp.countDown();
                    }

                });
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        try {
            // Blocks the calling thread until the callback has run; an interrupt stops the wait.
            lookedUp.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void getUserFromServer(String peerId) {
        JSONObject jsonObject;
        // Looks a profile up on the server and stores the first result in finalSearchDetails and
        // in the local repository with user_type 0. An empty result sets the field to null, and
        // errors are ignored.
        jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", peerId);
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app.example/api/user.php?activity=user_search", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SearchModel searchModel = new SearchModel();
                searchModel.responseParseMethod(response);
                ArrayList<SearchDetails> searchDetailsArrayList = searchModel.getSearchDetailsArrayList();
                if (searchDetailsArrayList.size() > 0) {
                    finalSearchDetails = searchDetailsArrayList.get(0);

                    if (finalSearchDetails != null) {
                        finalSearchDetails.setUser_type(0);
                        try {
                            userSearchRepo.insertTask(finalSearchDetails);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    finalSearchDetails = null;
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    error.getMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers;
                headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params;
                params = new HashMap<>();
                return params;
            }
        };
        try {
            // Uses the shared queue as it is, without creating it.
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    private void sendBlockMessage(int block) {
        RtmMessage message;
        // Broadcasts a type 17 notice naming the member and this user, built from
        // finalSearchDetails' first name and id, and adds the local version with "You" as a type
        // 18 entry.
        message = mRtmClient.createMessage();
        JSONObject object = new JSONObject();
        long meesageId = System.currentTimeMillis();
        try {
            object.put("message_id", meesageId);
            if (block == 1)
                object.put("message", finalSearchDetails.getFirstname() + " blocked for " + SharedPreferenceManager.getUserName(getApplicationContext()));
            else
                object.put("message", finalSearchDetails.getFirstname() + " unblocked for " + SharedPreferenceManager.getUserName(getApplicationContext()));
            object.put("user_id", finalSearchDetails.get_id());
            object.put("type", 17);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        message.setText(object.toString());
        sendChannelMessage(message, 0);

        account = SharedPreferenceManager.getId(getApplicationContext());
        messageBean = new MessageBean(account, message, false);
        messageBean.setTimestamp(System.currentTimeMillis());
        messageBean.setChat_id(chatSearchDetail.getId());
        messageBean.setReading_status(1);

        if (block == 1)
            messageBean.setTxt_message(finalSearchDetails.getFirstname() + " blocked for You");
        else
            messageBean.setTxt_message(finalSearchDetails.getFirstname() + " unblocked for You");
        messageBean.setMessage_type(18);
        mMessageBeanList.add(messageBean);
        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
    }

    // Client-level events: connection state updates the header, and peer messages handle access
    // requests (26) and member notes (22).
    class MyRtmClientListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(final int state, int reason) {

            runOnUiThread(() -> {
                switch (state) {
                    // Connected shows the member count, while connecting, aborted and reconnecting
                    // show "Connecting...". Other states leave the header as it is, and the
                    // network banner is hidden in every listed case.
                    case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED:
                        networkLayout.setVisibility(View.GONE);
                        totalActiveMember.setText("" + userList.size());
                        break;

                    case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING:
                        totalActiveMember.setText("Connecting...");
                        networkLayout.setVisibility(View.GONE);
                        break;

                    case RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED:
                        networkLayout.setVisibility(View.GONE);
                        totalActiveMember.setText("Connecting...");
                        break;

                    case RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING:
                        totalActiveMember.setText("Connecting...");
                        networkLayout.setVisibility(View.GONE);
                        break;

                }
            });
        }

        @Override
        public void onMessageReceived(final RtmMessage rtmMessage, final String peerId) {
            // Peer messages are handled on the UI thread; types other than 26 and 22 are ignored.
            runOnUiThread(() -> {
                try {
                    String msg = rtmMessage.getText();
                    JSONObject jsonObject = new JSONObject(msg);
                    int mtype = jsonObject.getInt("type");

                    switch (mtype) {
                        case 26:
                            // An access request: "from" is the requester's name and peerId the
                            // requester.
                            String fromName = jsonObject.getString("from");

                            showRequestDialog(fromName, peerId);

                            break;
                        case 22:
                            // A member's peer note adds a new peer with name, photo and chat
                            // restriction from the payload, but no colour or RTC uid; the voice
                            // channel is joined once two or more members are listed.
                            if (!userIdList.contains(peerId)) {
                                userIdList.add(peerId);
                                searchDetails = new SearchDetails();

                                JSONObject msgJsonObject = new JSONObject(msg);
                                searchDetails.setPhoto(msgJsonObject.getString("photo"));
                                searchDetails.setFirstname(msgJsonObject.getString("name"));
                                searchDetails.setChatRestriction(msgJsonObject.getBoolean("chat_restriction"));

                                searchDetails.set_id(peerId);
                                userList.add(searchDetails);
                                usersAdapter.notifyItemRangeChanged(userList.size(), 1);
                                totalActiveMember.setText("" + userList.size());
                            }
                            totalActiveMember.setText("" + userList.size());
                            if (userList.size() >= 2 && !isChannelJoinedFlag) {
                                initAgoraEngineAndJoinChannel();
                            }
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }


        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
        }

    }

    private void onRemoteUserLeft(int uid, int reason) {
    }

    private void onRemoteUserVoiceMuted(int uid, boolean muted) {
    }

    //RTM LISTENER
    // Reacts to incoming image messages and to members joining or leaving the channel.
    class MyChannelListener implements RtmChannelListener {


        @Override
        public void onMessageReceived(final RtmMessage message, final RtmChannelMember fromMember) {

            // Handles channel messages on the UI thread by the payload's "type". Each shown entry
            // takes the local receive time as its timestamp, not the sender's message_id. A
            // payload missing a field the case reads throws JSONException, which is printed and
            // ends that case.
            ChatRoomNewActivity.this.runOnUiThread(() -> {
                try {
                    String rtmGetMessage = message.getText();
                    JSONObject jsonObject = new JSONObject(rtmGetMessage);
                    switch (jsonObject.getInt("type")) {


                        // text message
                        case 1:
                            messageAudioPlayer();
                            account = fromMember.getUserId();
                            messageBean = new MessageBean(account, message, false);
                            messageBean.setTimestamp(System.currentTimeMillis());
                            messageBean.setChat_id(chatSearchDetail.getId());
                            messageBean.setReading_status(1);
                            messageBean.setTxt_message(jsonObject.getString("message"));
                            messageBean.setMessage_type(1);
                            mMessageBeanList.add(messageBean);
                            MySingleton.getInstance().getMessageBeanList().isEmpty();
                            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                            // The sender is added on their first text with colour, RTC uid and
                            // chat restriction; every text refreshes their RTC uid.
                            if (!userIdList.contains(fromMember.getUserId())) {
                                userIdList.add(fromMember.getUserId());
                                searchDetails = new SearchDetails();
                                searchDetails.setPhoto(jsonObject.getString("photo"));
                                searchDetails.setFirstname(jsonObject.getString("name"));
                                searchDetails.set_id(fromMember.getUserId());
                                searchDetails.setColorCode(jsonObject.getInt("color"));
                                searchDetails.setChannelUID(jsonObject.getInt("channelUID"));
                                searchDetails.setChatRestriction(jsonObject.getBoolean("chat_restriction"));
                                userList.add(searchDetails);
                                totalActiveMember.setText(userList.size() + "");
                            }
                            usersAdapter.notifyItemRangeChanged(userList.size(), 1);
                            for (int i = 0; i < userList.size(); i++) {
                                if (userList.get(i).get_id().equals(fromMember.getUserId())) {
                                    userList.get(i).setChannelUID(jsonObject.getInt("channelUID"));
                                }
                            }
                            usersAdapter.notifyDataSetChanged();


                            break;

                        // voice message stored as a file in Agora RTM
                        case 7:
                            messageAudioPlayer();
                            account = fromMember.getUserId();
                            // media id of the uploaded file in Agora RTM
                            String mediaId = jsonObject.getString("media_id");
                            String fileType = jsonObject.getString("message");
                            jsonObject.getString("name");

                            ImageUtil.cacheAudio(ChatRoomNewActivity.this, mRtmClient, mediaId, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String responseInfo) {

                                    messageBean = new MessageBean(account, message, false);
                                    messageBean.setCacheFile(responseInfo);
                                    messageBean.setTimestamp(System.currentTimeMillis());
                                    messageBean.setChat_id(chatSearchDetail.getId());
                                    messageBean.setReading_status(1);
                                    messageBean.setTxt_message(fileType);
                                    messageBean.setMessage_type(7);
                                    mMessageBeanList.add(messageBean);

                                    try {
                                        if (!userIdList.contains(fromMember.getUserId())) {
                                            userIdList.add(fromMember.getUserId());
                                            searchDetails = new SearchDetails();
                                            searchDetails.setPhoto(jsonObject.getString("photo"));
                                            searchDetails.setFirstname(jsonObject.getString("name"));
                                            searchDetails.set_id(fromMember.getUserId());
                                            searchDetails.setColorCode(jsonObject.getInt("color"));
                                            searchDetails.setChannelUID(jsonObject.getInt("channelUID"));
                                            searchDetails.setChatRestriction(jsonObject.getBoolean("chat_restriction"));
                                            userList.add(searchDetails);
                                            totalActiveMember.setText(userList.size() + "");

                                        }
                                        for (int i = 0; i < userList.size(); i++) {
                                            if (userList.get(i).get_id().equals(fromMember.getUserId())) {
                                                userList.get(i).setChannelUID(jsonObject.getInt("channelUID"));
                                            }
                                        }

                                        // The download callback may run off the UI thread, so the
                                        // adapter updates are posted.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                                                usersAdapter.notifyItemRangeChanged(userList.size(), 1);
                                                usersAdapter.notifyDataSetChanged();

                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {

                                }
                            });

                            break;

                        // notification message
                        case 17:
                            account = fromMember.getUserId();
                            messageBean = new MessageBean(account, message, false);
                            messageBean.setTimestamp(System.currentTimeMillis());
                            messageBean.setChat_id(chatSearchDetail.getId());
                            messageBean.setReading_status(1);
                            messageBean.setTxt_message(jsonObject.getString("message"));
                            // Type 17 notices from other members are shown as type 18 entries.
                            messageBean.setMessage_type(18);
                            mMessageBeanList.add(messageBean);
                            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                            Log.e("", "");
                            break;


                        // typing status; "1" means the user stopped typing
                        case 10:

                            // Offline typing states are ignored so stale values don't show.
                            if (!message.isOfflineMessage()) {
                                if (jsonObject.getString("message").equals("1")) {
                                    typingUserList.remove(jsonObject.getString("name"));
                                } else {
                                    typingStatusTextView.setVisibility(View.VISIBLE);
                                    if (!typingUserList.contains(jsonObject.getString("name"))) {
                                        typingUserList.add(jsonObject.getString("name"));
                                    }
                                }
                                if (typingUserList.size() == 0) {
                                    typingStatusTextView.setText(" ");
                                } else {
                                    // Shows the latest typer. A name of 11 characters shows whole;
                                    // a 12-character name shows its first 11 characters plus
                                    // "...".
                                    String s = typingUserList.get(typingUserList.size() - 1);
                                    if (s.length() < 12) {
                                        typingStatusTextView.setText(typingUserList.get(typingUserList.size() - 1));
                                    } else {
                                        String sub = s.substring(0, 11);
                                        sub = sub + "...";
                                        typingStatusTextView.setText(sub);
                                    }

                                }


                                usersAdapter.notifyDataSetChanged();
                            }
                            break;


                        // speaking status; "1" means the user stopped speaking
                        case 23:
                            // Same rules as typing, applied to the speaking label.
                            if (!message.isOfflineMessage()) {

                                if (jsonObject.getString("message").equals("1")) {
                                    SpeakingUserList.remove(jsonObject.getString("name"));
                                } else {
                                    speaking_status.setVisibility(View.VISIBLE);
                                    if (!SpeakingUserList.contains(jsonObject.getString("name"))) {
                                        SpeakingUserList.add(jsonObject.getString("name"));
                                    }
                                }

                                if (SpeakingUserList.size() == 0) {
                                    speaking_status.setText(" ");
                                } else {
                                    String s = SpeakingUserList.get(SpeakingUserList.size() - 1);
                                    if (s.length() < 12) {
                                        speaking_status.setText(SpeakingUserList.get(SpeakingUserList.size() - 1));
                                    } else {
                                        String sub = s.substring(0, 11);
                                        sub = sub + "...";
                                        speaking_status.setText(sub);
                                    }

                                }


                            }
                            break;


                        // channel uid of a member
                        case 31:

                            // Updates the sender's RTC uid from a type 31 announcement; senders
                            // not yet in userList are ignored.
                            for (int i = 0; i < userList.size(); i++) {
                                if (userList.get(i).get_id().equals(fromMember.getUserId())) {
                                    userList.get(i).setChannelUID(jsonObject.getInt("channelUID"));

                                }
                            }
                            usersAdapter.notifyDataSetChanged();
                            break;


                        // a member joined this room
                        case 19:
                            account = fromMember.getUserId();
                            messageBean = new MessageBean(account, message, false);
                            messageBean.setTimestamp(System.currentTimeMillis());
                            messageBean.setChat_id(chatSearchDetail.getId());
                            messageBean.setReading_status(1);
                            messageBean.setTxt_message(jsonObject.getString("message"));
                            messageBean.setMessage_type(18);
                            mMessageBeanList.add(messageBean);
                            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                            // A first join from this member plays the join sound and adds them; a
                            // repeated join only adds the notice.
                            if (!userIdList.contains(fromMember.getUserId())) {
                                roomJoinAudioPlayer();
                                userIdList.add(fromMember.getUserId());
                                searchDetails = new SearchDetails();
                                searchDetails.setPhoto(jsonObject.getString("photo"));
                                searchDetails.setFirstname(jsonObject.getString("name"));
                                searchDetails.set_id(fromMember.getUserId());
                                searchDetails.setChatRestriction(jsonObject.getBoolean("chat_restriction"));
                                searchDetails.setColorCode(jsonObject.getInt("color"));
                                userList.add(searchDetails);
                                totalActiveMember.setText(userList.size() + "");
                            }
                            usersAdapter.notifyItemRangeChanged(userList.size(), 1);
                            // voice channel is joined once at least two members are present
                            if (userList.size() >= 2 && !isChannelJoinedFlag) {
                                initAgoraEngineAndJoinChannel();
                            }
                            totalActiveMember.setText(userList.size() + "");
                            break;

                        // Mute notices from other members, shown as type 18 entries.
                        case 29:
                            account = fromMember.getUserId();
                            messageBean = new MessageBean(account, message, false);
                            messageBean.setTimestamp(System.currentTimeMillis());
                            messageBean.setChat_id(chatSearchDetail.getId());
                            messageBean.setReading_status(1);
                            messageBean.setTxt_message(jsonObject.getString("message"));
                            messageBean.setMessage_type(18);
                            mMessageBeanList.add(messageBean);
                            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                            break;


                        // a member left this room
                        case 20:
                            // Offline leave messages add nothing and remove nobody, but the count
                            // and voice check below still run.
                            if (!message.isOfflineMessage()) {
                                account = fromMember.getUserId();
                                messageBean = new MessageBean(account, message, false);
                                messageBean.setTimestamp(System.currentTimeMillis());
                                messageBean.setChat_id(chatSearchDetail.getId());
                                messageBean.setReading_status(1);
                                messageBean.setTxt_message(jsonObject.getString("message"));
                                messageBean.setMessage_type(18);
                                mMessageBeanList.add(messageBean);
                                mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                                roomLeftAudioPlayer();
                                if (userIdList.contains(fromMember.getUserId())) {
                                    userIdList.remove(fromMember.getUserId());
                                }
                                for (int i = 0; i < userList.size(); i++) {
                                    if (userList.get(i).get_id().equals(fromMember.getUserId())) {
                                        userList.remove(i);
                                        break;
                                    }

                                }
                                usersAdapter.notifyDataSetChanged();
                            }
                            totalActiveMember.setText(userList.size() + "");
                            // When only one member remains, the voice channel is left and the
                            // engine destroyed; clearing the flag lets a later join create a new
                            // engine.
                            if (userList.size() == 1) {
                                if (isChannelJoinedFlag) {
                                    isChannelJoinedFlag = false;
                                    leaveChannel();
                                    RtcEngine.destroy();
                                }
                            }
                            break;

                        // a member was removed from this room, possibly the current user
                        case 28:
                            if (!message.isOfflineMessage()) {
                                // A removal naming this user clears MySingleton and leaves like
                                // the exit row; userRemoveFlag stops onDestroy from broadcasting a
                                // leave.
                                if (SharedPreferenceManager.getId(getApplicationContext()).equals(jsonObject.getString("user_id"))) {
                                    MySingleton.getInstance().getMessageBeanList().clear();
                                    MySingleton.getInstance().setRoom_id(0);
                                    MySingleton.getInstance().getMessageBeanList().clear();
                                    MySingleton.getInstance().getUserListChatRoom().clear();
                                    MySingleton.getInstance().setChatSearchDetail(null);
                                    MySingleton.getInstance().setRtmChannel(null);
                                    MySingleton.getInstance().setmRtcEngine(null);
                                    MySingleton.getInstance().setChatRoomModel(null);
                                    userRemoveFlag = true;
                                    if (isNetworkConnected()) {
                                        leaveRoomObjReq();

                                    } else {
                                        leaveRoomFlag = true;
                                        Intent resultIntent = new Intent();
                                        setResult(RESULT_OK, resultIntent);
                                        finish();
                                    }

                                } else {
                                    // Another member's removal shows the notice and drops the
                                    // removed user_id, not the sender, from both lists.
                                    account = fromMember.getUserId();
                                    messageBean = new MessageBean(account, message, false);
                                    messageBean.setTimestamp(System.currentTimeMillis());
                                    messageBean.setChat_id(chatSearchDetail.getId());
                                    messageBean.setReading_status(1);
                                    messageBean.setTxt_message(jsonObject.getString("message"));
                                    messageBean.setMessage_type(18);
                                    mMessageBeanList.add(messageBean);
                                    mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                    mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                                    if (userIdList.contains(jsonObject.getString("user_id"))) {
                                        userIdList.remove(jsonObject.getString("user_id"));
                                    }
                                    for (int i = 0; i < userList.size(); i++) {
                                        if (userList.get(i).get_id().equals(jsonObject.getString("user_id"))) {
                                            userList.remove(i);
                                            userIdList.remove(jsonObject.getString("user_id"));
                                            break;
                                        }

                                    }
                                    usersAdapter.notifyDataSetChanged();
                                }
                            }
                            totalActiveMember.setText(userList.size() + "");
                            if (userList.size() == 1) {
                                if (isChannelJoinedFlag) {
                                    isChannelJoinedFlag = false;
                                    leaveChannel();
                                    RtcEngine.destroy();
                                }
                            }
                            break;

                        // this room was deleted or ended
                        case 24: {

                            // The room was deleted: leaveRoomFlag keeps onPause from minimising,
                            // MySingleton's room is cleared, the floating widget is stopped and
                            // the screen finishes.
                            leaveRoomFlag = true;
                            Toast.makeText(ChatRoomNewActivity.this, "This room is no more exist.", Toast.LENGTH_LONG).show();
                            MySingleton.getInstance().getMessageBeanList().clear();
                            MySingleton.getInstance().setRoom_id(0);
                            MySingleton.getInstance().getMessageBeanList().clear();
                            MySingleton.getInstance().getUserListChatRoom().clear();
                            MySingleton.getInstance().setChatSearchDetail(null);
                            MySingleton.getInstance().setRtmChannel(null);
                            Intent intent = new Intent(ChatRoomNewActivity.this, FloatingWidgetService.class);
                            stopService(intent);
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                            break;
                        }


                        // room info was updated
                        case 25:
                            // Applies an edit broadcast by the creator; updateUI also picks a new
                            // random header colour.
                            chatSearchDetail.setRoom_name(jsonObject.getString("room_name"));
                            chatSearchDetail.setRoom_disc(jsonObject.getString("room_desc"));
                            chatSearchDetail.setPin(jsonObject.getString("room_pin"));
                            chatSearchDetail.setPhoto(jsonObject.getString("room_photo"));
                            updateUI();
                            break;

                        default:
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }



        @Override
        public void onMemberCountUpdated(int i) {

        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
            runOnUiThread(() -> {
                // Both member callbacks end by showing userList's size, so the counter's value is
                // replaced at once.
                mChannelMemberCount++;
                totalActiveMember.setText(mChannelMemberCount + "");

                totalActiveMember.setText(userList.size() + "");

            });
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
            runOnUiThread(() -> {
                // The counter is lowered only while it is above 2.
                if (mChannelMemberCount>2) {
                    mChannelMemberCount--;
                    totalActiveMember.setText(mChannelMemberCount + "");
                }
                totalActiveMember.setText(userList.size() + "");
            });
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
            // Adds an incoming image or video entry with the payload's type, writes the thumbnail
            // bytes to a file, and registers the sender on their first message. The media itself
            // is not downloaded here; tapping the entry downloads it through
            // downloadFileBackground.
            runOnUiThread(() -> {

                try {
                    messageAudioPlayer();
                    String peerId = rtmChannelMember.getUserId();
                    String peerMsg = rtmImageMessage.getText();
                    JSONObject jsonObject = new JSONObject(peerMsg);
                    MessageBean messageBean = new MessageBean(peerId,rtmImageMessage,false);
                    messageBean.setTimestamp(System.currentTimeMillis());
                    messageBean.setReading_status(1);
                    messageBean.setChat_id(chatSearchDetail.getId());
                    messageBean.setMessage_type(jsonObject.getInt("type"));

                    messageBean.setChat_id(chatSearchDetail.getId());
                    messageBean.setBeSelf(false);

                    saveThumbnail(rtmImageMessage.getThumbnail(), messageBean);
                    mMessageBeanList.add(messageBean);
                    mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                    mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

                    // Register the sender as an active member the first time a message from them arrives
                    if(!userIdList.contains(rtmChannelMember.getUserId())){
                        userIdList.add(rtmChannelMember.getUserId());
                        searchDetails = new SearchDetails();
                        searchDetails.setPhoto(jsonObject.getString("photo"));
                        searchDetails.setFirstname(jsonObject.getString("name"));
                        searchDetails.set_id(rtmChannelMember.getUserId());
                        searchDetails.setColorCode(jsonObject.getInt("color"));
                        searchDetails.setChannelUID(jsonObject.getInt("channelUID"));
                        searchDetails.setChatRestriction(jsonObject.getBoolean("chat_restriction"));
                        userList.add(searchDetails);
                        totalActiveMember.setText(userList.size()+"");

                    }
                    usersAdapter.notifyItemRangeChanged(userList.size(),1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            });
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

        }
    }
}
