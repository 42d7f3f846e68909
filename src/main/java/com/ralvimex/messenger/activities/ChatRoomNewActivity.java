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
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener, AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {
    private static final String LOG_TAG = "ChatRoomNewActivity";
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    public static final int MY_CAMERA_REQUEST_CODE = 1001;
    private static final int TAKE_PICTURE = 1;
    private static final int REQUEST_VIDEO = 1121;
    private static final int DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE = 1222;
    private static final int EDIT_REQUEST = 1003;
    private static final int WALLPAPER_REQUEST = 1002;
    protected static final String TAG = "LocationUpdateService";
    private ChatManager mChatManager;
    private RtmClient mRtmClient;
    private RtmClientListener mClientListener;
    private RtmChannel mRtmChannel;
    private RtcEngine mRtcEngine;
    private AudioManager mAudioMgr;
    private MessageAdapter mMessageAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView userRecyclerView;
    String accessToken = "";
    String channelName = "";
    String userAccount = "";
    String account;
    private String mUserId;
    private String room_id = "";

    private EmojiEditText mEtMessage;
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    private SwipeRefreshLayout pullToRefresh;
    private ProgressDialog pDialog;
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
    ArrayList<SearchDetails> userList = new ArrayList<>();
    ArrayList<String> userIdList = new ArrayList<>();

    ArrayList<String> typingUserList = new ArrayList<>();
    ArrayList<String> SpeakingUserList = new ArrayList<>();

    private Uri imageUri;
    private Uri videofileUri;
    private Uri mVideoUri;
    private int videoUploadPosition;
    private String inputPath;
    Intent serviceIntent;
    boolean wallpaperChanged = false;
    boolean isPopupShow;
    int colorCode = 0;
    boolean roomJoinFlag = false;
    boolean leaveRoomFlag = false;
    boolean userRemoveFlag = false;
    int channelUID = 0;
    boolean isChannelJoinedFlag = false;

    ChatSearchDetail chatSearchDetail;
    SearchDetails searchDetails;
    SearchDetails finalSearchDetails;
    MessageBean messageBean;
    MessageBean deleteMessage;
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
    Switch muteSwitch;
    private LinearLayout saveLayout;
    private ImageView savedImage;
    private TextView savedText;
    Switch saveSwitch;
    private LinearLayout speakerLayout;
    private ImageView speakerImage;
    private TextView speakerText;
    Switch speakerSwitch;
    private ImageView roomType;
    private TextView roomTypeTextView;

    UsersAdapter usersAdapter;
    UsersAdapter.MyClickListener myClickListener;
    MessageAdapter.OnItemClickListener onItemClickListener;
    UserSearchRepository userSearchRepo;
    RequestQueue requestQueue;
    PowerManager.WakeLock wl;
    private MediaRecorder recorder;
    private long time;
    TimerTask timeTask;

    /**
     * Created during field initialisation on the main thread, so this handler is bound to the main
     * looper and messages sent from SDK callbacks are handled on the UI thread. Only what == 0
     * does anything; any other value is consumed and ignored.
     */
    Handler backgroundHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {

                MySingleton.getInstance().setChatSearchDetail(chatSearchDetail);
                // The service is started only when no call is active, and the call model is
                // cleared first.
                if (!MySingleton.getInstance().isActiveCall()) {
                    MySingleton.getInstance().setCallModel(null);
                    startService(ChatRoomNewActivity.this, serviceIntent);
                }
                updateBottomView();
            }


            return true;
        }
    });

    /**
     * Audio routing is changed on a separate thread; any exception is printed there and never
     * reaches the caller.
     */
    private void speakerOn() {
        Thread thr = new Thread() {
            public void run() {
                try {
                    mAudioMgr.setMode(AudioManager.MODE_IN_CALL);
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

    SendMessageOptions sendMessageOptions;
    ChatRoomModel chatRoomModel;

    /**
     * These engine callbacks arrive off the UI thread, so offline and mute events are posted to it
     * before any view is touched.
     */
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

        // Runs on an SDK thread. One status message is sent per speaker entry, so an empty array
        // sends nothing. A non-zero lookup result sends "1" and zero sends "0". Nothing is sent
        // unless the mute switch is checked.
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            if (muteSwitch.isChecked()) {

                for (int i = 0; i < speakers.length; i++) {
                    int errorCode = mRtcEngine.getUserInfoByUid(speakers[i].uid, new UserInfo());
                    if (errorCode != 0) {
                        sendChannelSpeakingStatusMessage("1");

                    } else {
                        sendChannelSpeakingStatusMessage("0");

                    }
                }
            }
        }


        // This callback runs on an SDK thread, which is why service start and view updates are
        // handed to backgroundHandler instead of being done here.
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            isChannelJoinedFlag = true;
            channelUID = uid;

            RtmMessage rtmGetRoomStatusMessage = mRtmClient.createMessage();
            JSONObject jsonGetRoomStatusObject = new JSONObject();
            // The current time in milliseconds doubles as the message id, so two requests built in
            // the same millisecond share an id.
            long message_id = System.currentTimeMillis();
            try {
                jsonGetRoomStatusObject.put("message_id", message_id);
                jsonGetRoomStatusObject.put("channelUID", channelUID);
                jsonGetRoomStatusObject.put("type", 31);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // If a put failed, the text still holds whatever fields were added before the
            // exception.
            rtmGetRoomStatusMessage.setText(jsonGetRoomStatusObject.toString());

            // Local audio always starts muted here; it is unmuted further down only when the
            // restored mute switch ends up checked.
            mRtcEngine.muteLocalAudioStream(true);
            backgroundHandler.sendEmptyMessage(0);
            speakerOn();
            chatRoomModel = MySingleton.getInstance().getChatRoomModel();
            if (chatRoomModel != null) {
                // Both branches call micOnOff(true); only the switch state follows the saved room
                // model.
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
            if (muteSwitch.isChecked()) {
                if (mRtcEngine != null) {
                    mRtcEngine.muteLocalAudioStream(false);
                }
            }


            // The room status request is sent only when no messages are cached yet, so rejoining
            // with a filled list sends nothing.
            if (MySingleton.getInstance().getMessageBeanList().isEmpty()) {
                sendChannelMessage(rtmGetRoomStatusMessage, 0);
            }
        }
    };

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
            // Example: 3725 seconds gives 1 h, 2 min, 5 s and shows "01:02:05", while 125 seconds
            // shows "02:05". Past 99 hours the hour field grows beyond two digits.
            long seconds = intent.getLongExtra("TIME", 0L);
            if (seconds == 0L) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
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

    /**
     * Registered as a field initialiser because registration has to happen before the activity
     * reaches STARTED.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Uri selectedImage = result.getData().getData();
                        // The "_data" column maps the content Uri to a file path. If a provider
                        // lacks it, getColumnIndex returns -1, the read throws, and the outer
                        // catch swallows it.
                        String[] filePathColumn = {"_data"};
                        if (selectedImage != null) {
                            try {
                                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(filePathColumn[0])));
                                    // Scale to a width of 600 keeping the aspect ratio
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 600,
                                            (int) (bitmap.getHeight() * (600.0 / bitmap.getWidth())), true);
                                    // Example: a 1200x900 image becomes 600x450 and is written as
                                    // JPEG at quality 80. The same type 4 selects the cache file
                                    // and is passed with the upload.
                                    String cacheFile = ImageUtil.getCacheFile(ChatRoomNewActivity.this, 4);
                                    try {
                                        FileOutputStream stream = new FileOutputStream(cacheFile);
                                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    // The thumbnail is decoded from the written cache file, not
                                    // the original, and extractThumbnail centre-crops it to
                                    // 200x200.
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

    private String audioCacheFile = null;
    private String recordingFilePath = "";

    int audio_time_counter = 0;
    Timer timer = new Timer();
    private TextView audio_count;
    private boolean isRecording = false;

    /**
     * From API 26, starting a service from the background needs startForegroundService, and the
     * started service must then call startForeground promptly or the system stops it.
     */
    public void startService(final Context context, final Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private final BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Mark every unread message as read
            for (int i = 0; i < mMessageBeanList.size(); i++) {
                // Only status 0 is changed to 1; any other value is left as it is.
                if (mMessageBeanList.get(i).getReading_status() == 0) {
                    mMessageBeanList.get(i).setReading_status(1);
                }
            }

            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            // A full refresh is used because any number of rows may have changed status in the
            // loop above.
            mMessageAdapter.notifyDataSetChanged();
        }
    };

}
