/*
 * Runs a chat screen over the Agora real-time messaging client taken from the shared ChatManager.
 * The chat is one to one with a peer by default, or a named channel when the "chatMode" extra is
 * false. Typed text, recorded voice, captured or picked images and compressed videos each become a
 * MessageBean; it is appended to mMessageBeanList, stored through MessageRepository and sent with
 * sendPeerMessage or sendChannelMessage, whose callbacks mark it sent by matching its timestamp.
 * Incoming traffic reaches MyRtmClientListener or MyChannelListener, which append beans or update
 * s_detail, the contact that drives the toolbar, wallpaper and block checks. State is shared with
 * other screens through MySingleton and four local broadcasts registered in init and removed in
 * onDestroy.
 */
package com.ralvimex.messenger.chatmodule.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.ReportFragment;
import com.ralvimex.messenger.activities.MediaActivity;
import com.ralvimex.messenger.activities.UserInfoActicity;
import com.ralvimex.messenger.audio_record_view.AttachmentOption;
import com.ralvimex.messenger.audio_record_view.AttachmentOptionsListener;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.CallLogs;
import com.ralvimex.messenger.chatmodule.model.CallLogsRepository;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.MessageRepository;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.chatmodule.utils.ImagePickerUtils;
import com.ralvimex.messenger.chatmodule.utils.ImageUtil;
import com.ralvimex.messenger.chatmodule.utils.MessageUtil;
import com.ralvimex.messenger.chatmodule.utils.Utils;
import com.ralvimex.messenger.easypermissions.EasyPermissions;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.ChatRoomModel;
import com.ralvimex.messenger.model.block.BlockModel;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.EmojiEditText;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;
import com.potyvideo.library.AndExoPlayerView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.ios.IosEmojiProvider;
import com.vincent.videocompressor.VideoCompress;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets recording callbacks from AudioRecordView through RecordingListener (started, locked,
 * completed, canceled) and attachment picks through AttachmentOptionsListener.onClick; both
 * listeners are registered on audioRecordView in init.
 */
public class MessageActivity extends AppCompatActivity implements AudioRecordView.RecordingListener, AttachmentOptionsListener {
    private static final String LOG_TAG = "AudioRecording";
    private ImageView backImage;
    private FrameLayout frameLayout;
    private View rootview;
    private View btn_send_msg;
    public static final int REQUEST_AUDIO_PERMISSION_CODE = 1;
    public static final int REQUEST_VIDEO_PERMISSION_CODE = 2;
    private static final int REQUEST_RECORD_PERMISSION_CODE = 3;
    private AudioRecordView audioRecordView;
    private TextView callTimer;
    private View callMinimiseView;
    private MediaRecorder recorder;
    private boolean isRecording = false;
    private AudioManager am;
    private Vibrator v;
    /**
     * Path of the current voice recording, chosen by startRecording; onRecordingCompleted sends it
     * and onRecordingCanceled deletes it, so a recording must have started before either of them
     * runs.
     */
    private String audioCacheFile;
    private String recordingFilePath = "";
    /**
     * Start of the current recording in whole seconds since the epoch; onRecordingCompleted
     * subtracts it from the current second to decide whether the clip is long enough to send.
     */
    private long time;
    private Uri videofileUri;
    private ImageView audio_btn;
    private TextView audio_count;
    TimerTask timeTask;
    private EmojiEditText mEtMessage;
    private ImageView mBigImage;
    private View attachment_view;
    private EmojiPopup emojiPopup;
    private TextView dateTextView;
    private SwipeRefreshLayout pullToRefresh;
    Context context;
    RelativeLayout networkLayout;
    private LinearLayout video_play_view;
    private AndExoPlayerView andExoPlayerView;
    private ImageView close_viewer;
    private CallLogsRepository callLogsRepository;

    Toolbar toolbar;
    private ImageView signal_icon;
    private CircleImageView user_pic;
    private TextView user_name;
    private TextView uploadingFile;
    private String inputPath;
    private RequestQueue requestQueue;
    private UserSearchRepository userSearchRepo;
    private MessageRepository messageRepo;
    boolean userInfoFlag = false;

    private final String TAG =
            MessageActivity.class.getSimpleName();

    private RtmClient mRtmClient;
    private RtmClientListener mClientListener;
    private RecyclerView mRecyclerView;
    MessageAdapter.OnItemClickListener onItemClickListener;
    private MessageAdapter mMessageAdapter;
    private ChatManager mChatManager;
    private RtmChannel mRtmChannel;
    private TextView mTitleTextView;
    public boolean isViewerOpen = false;
    /**
     * Incremented once a second by the task from setupTimer, which runs on the Timer thread, and
     * set back to 0 in stopRecording.
     */
    int audio_time_counter = 0;
    Timer timer = new Timer();
    private ProgressDialog pDialog;

    /**
     * Backing list shared with MessageAdapter, so every change happens on the UI thread and is
     * followed by a notify call. A bean's timestamp doubles as its message id: send callbacks, the
     * offline broadcast and read receipts all find a bean by comparing that value with an id.
     */
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    /**
     * True for a one to one chat; init replaces it with the "chatMode" extra, which defaults to
     * true.
     */
    private boolean mIsPeerToPeerMode = true;
    private TextView mUserStatusTextView;
    /**
     * Must hold a decimal integer, since updateInDB and the handling of block messages (types 16
     * and 17) pass it to Integer.parseInt.
     */
    private String mUserId = ""; // sender id
    /**
     * Set from the "targetName" extra in one to one mode and used as the Agora peer id, as the
     * chat_id of every bean and as the key for repository queries; like mUserId it is parsed as an
     * integer in the block paths.
     */
    private String mPeerId = ""; // receiver id
    private String mChannelName = "";
    private String targetName = "";
    private String imagePath = "";
    /**
     * Shown in the channel title; set to 1 before joining, replaced by the member list size after
     * joining, then moved up or down by MyChannelListener as members join or leave.
     */
    private int mChannelMemberCount = 1;

    private static final int REQUEST_VIDEO = 1121;
    private static final int USER_INFO = 2;
    private Uri mVideoUri;
    /**
     * List size right after makeTempViewForVideo appended its placeholder bubble, so the
     * placeholder sits at index videoUploadPosition - 1 when uploadImageToServer removes it.
     */
    private int videoUploadPosition;

    /**
     * s_detail is the contact shown on this screen; searchDetails only holds a fresh copy read
     * from UserSearchRepository before it replaces s_detail.
     */
    SearchDetails s_detail;
    SearchDetails searchDetails;

    public static final int MY_CAMERA_REQUEST_CODE = 1001;
    private static final int TAKE_PICTURE = 1;
    private Uri imageUri;
    BlockModel blockModel;
    private ArrayList blocklist;
    /**
     * True while the unblock sheet from showBlockDialog is open; the sheet's dismiss listener sets
     * it back to false.
     */
    public boolean showDialogBoolean =false;

    /**
     * Handles "offline_message_send": the long "ID" extra (0 when absent) is compared with each
     * bean's timestamp, the first match gets message status 1, and then the whole list is redrawn.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long ID = intent.getLongExtra("ID", 0);
            for (int i = 0; i< mMessageBeanList.size(); i++){
                if (mMessageBeanList.get(i).getTimestamp()== ID){
                    mMessageBeanList.get(i).setMessage_status(1);
                    break;
                }
            }
            mMessageAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Handles "scroll_action": every bean still at reading status 0 is set to 1 and the list
     * scrolls to its last item; with an empty list the scroll target is -1.
     */
    private final BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            for (int i = 0; i< mMessageBeanList.size(); i++){
                if (mMessageBeanList.get(i).getReading_status()==0) {
                    mMessageBeanList.get(i).setReading_status(1);

                }
            }
            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            mMessageAdapter.notifyDataSetChanged();


        }
    };

    /**
     * Handles "delete_action". When the boolean "DELETE" extra is true the visible list is
     * emptied; in every case the contact is reloaded afterwards. getExtras() is used without a
     * check, so the broadcast must carry extras.
     */
    private final BroadcastReceiver cleatChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras().getBoolean("DELETE")) {
                mMessageBeanList.clear();
                mMessageAdapter.notifyDataSetChanged();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (s_detail != null) {
                        // Same refresh as after the info screen. The contact is reloaded off the
                        // UI thread, then applied and the header repainted through onResume on
                        // the UI thread.
                        final SearchDetails found = userSearchRepo.getUserByPeer(s_detail.get_id());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchDetails = found;
                                if (searchDetails != null)
                                    s_detail = searchDetails;
                                // Any received bean (isBeSelf false) in the list sets showStatus
                                // to 1 on the contact, so imageUpdate, reached through onResume,
                                // shows the name and online signal.
                                if (mMessageBeanList.size() > 0) {
                                    for (int i = 0; i < mMessageBeanList.size(); i++) {
                                        if (mMessageBeanList.get(i).isBeSelf() == false) {
                                            s_detail.setShowStatus(1);
                                            break;
                                        }
                                    }
                                }
                                onResume();
                            }
                        });
                    }
                }
            }).start();

        }
    };

    File photo;
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * AndroidX requires of registerForActivityResult. It receives the Gallery pick from
     * showAttacheOption and reads the file path from the MediaStore DATA column. It then rescales
     * the image to 600 pixels wide, writes it as a JPEG at quality 80 to a type 4 cache file and
     * sends it through uploadImageToServer.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Uri uri = result.getData().getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        if (uri != null) {
                            try {
                                Cursor cursor = getContentResolver()
                                        .query(uri, filePathColumn, null, null, null);

                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    String imagePath1 = cursor.getString(columnIndex);
                                    Bitmap newBitmap = BitmapFactory.decodeFile(imagePath1);

                                    int new_width = 600;
                                    // Keeps the aspect ratio: a 1200 x 900 image gives 900 * (600
                                    // / 1200) = 450, so the copy is 600 x 450. The double division
                                    // avoids integer truncation of 600 / width, which would be 0
                                    // for any image wider than 600 pixels.
                                    int new_hight = (int) (newBitmap.getHeight() * ((double) 600 / newBitmap.getWidth()));
                                    Bitmap bitmap = Bitmap.createScaledBitmap(newBitmap, new_width, new_hight, true);
                                    String filenameValue = ImageUtil.getCacheFile(MessageActivity.this, 4);
                                    FileOutputStream fis = null;
                                    try {
                                        fis = new FileOutputStream(filenameValue);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fis);
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The thumbnail is decoded from the rescaled copy and
                                    // centre-cropped to 200 x 200; uploadImageToServer writes it
                                    // beside the bean and recycles it.
                                    Bitmap extractThumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filenameValue), 200, 200);
                                    uploadImageToServer(filenameValue, null, 4, extractThumbnail);

                                    cursor.close();

                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }});


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_chat_messanger_view);
        // init needs the content view set just above, since it looks up R.id.layoutMain and
        // R.id.andExoPlayerView in it.
        init();


        CheckPermissions();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    /**
     * Runs after every invalidateOptionsMenu, which onResume and callTimerReceiver issue when the
     * call state may have changed. During an app call or a phone call the call and video items and
     * the voice recorder button are disabled and tinted gray. The camera button is disabled only
     * when a video call runs in the background. Otherwise all of them are enabled and tinted
     * white.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (MySingleton.getInstance().isActiveCall() || MySingleton.getInstance().isNormalPhoneCall()) {
            menu.findItem(R.id.call).setEnabled(false);
            menu.findItem(R.id.video).setEnabled(false);
            if (MySingleton.getInstance().isVideoCallRunInBackground())
                audioRecordView.getCameraView().setEnabled(false);
            audioRecordView.getImageViewAudio().setEnabled(false);
            DrawableCompat.setTint(menu.findItem(R.id.video).getIcon(), ContextCompat.getColor(this, android.R.color.darker_gray));
            DrawableCompat.setTint(menu.findItem(R.id.call).getIcon(), ContextCompat.getColor(this, android.R.color.darker_gray));
        } else {
            menu.findItem(R.id.call).setEnabled(true);
            menu.findItem(R.id.video).setEnabled(true);
            audioRecordView.getCameraView().setEnabled(true);
            audioRecordView.getImageViewAudio().setEnabled(true);
            DrawableCompat.setTint(menu.findItem(R.id.video).getIcon(), ContextCompat.getColor(this, android.R.color.white));
            DrawableCompat.setTint(menu.findItem(R.id.call).getIcon(), ContextCompat.getColor(this, android.R.color.white));
        }
        return true;
    }

    /**
     * Both call items first check that the contact is not deleted and that blocked1 is not set,
     * then check permissions. With every permission granted the call starts at once. Otherwise
     * EasyPermissions asks for them, and onRequestPermissionsResult starts the call under request
     * code 1 (voice) or 2 (video).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.call:

                if (s_detail.getDeleted() == 0) {
                    if (s_detail.getBlocked1() == 1) {
                        showBlockDialog("Unblock contact to make call");
                    } else {
                        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
                        if (EasyPermissions.hasPermissions(this, perms)) {
                            sendAudioCallMessage();
                        } else {
                            EasyPermissions.requestPermissions(this, "", REQUEST_AUDIO_PERMISSION_CODE, perms);
                        }
                    }
                } else {
                    AppUtils.alertInternet(this, "", "User not exist.");
                }
                break;

            case R.id.video:
                if (s_detail.getDeleted() == 0) {
                    if (s_detail.getBlocked1() == 1) {
                        showBlockDialog("Unblock contact to make call");
                    } else {
                        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                        if (EasyPermissions.hasPermissions(this, perms)) {
                            // A video call also needs permission to draw over other apps; without
                            // it checkDrawPermission opens the system settings page and no call
                            // starts now.
                            if (Settings.canDrawOverlays(getApplicationContext())) {
                                sendVideoCallMessage();
                            } else {
                                checkDrawPermission();
                            }


                        } else {
                            EasyPermissions.requestPermissions(this, "", REQUEST_VIDEO_PERMISSION_CODE, perms);
                        }
                    }
                } else {
                    AppUtils.alertInternet(this, "", "User not exist.");
                }
                break;
        }

        return true;
    }

    /**
     * onResume is also called directly from cleatChatReceiver and from the USER_INFO result to
     * repaint after s_detail was replaced, so each step sets state rather than adding to it. It
     * makes this chat the current peer in MySingleton (onPause clears that again) and applies the
     * wallpaper. It also refreshes the toolbar and the minimised call bar, then re-evaluates the
     * menu and the send button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        View view = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(view);
        if (s_detail != null) {

            MySingleton.getInstance().setCurrentPeerID(s_detail.get_id());
            // The wallpaper string has three forms. A path containing "_wallpaper.jpg" is decoded
            // as an image file. An integer found in R.array.colorArray is used as a color, and any
            // other integer is taken as a drawable resource id. A null wallpaper uses the default
            // image, and an empty string leaves the window background unchanged.
            if (s_detail.getWallpaper() != null) {
                if (s_detail.getWallpaper().contains("_wallpaper.jpg")) {
                    Bitmap bmp = BitmapFactory.decodeFile(s_detail.getWallpaper());
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
                    getWindow().setBackgroundDrawable(drawable);
                }
                else if(!s_detail.getWallpaper().isEmpty()) {
                    // From here on the value must be a decimal integer, since parseInt throws on
                    // any other text.
                    int color = Integer.parseInt(s_detail.getWallpaper());
                    int[] mMaterialColors;
                    mMaterialColors = getResources().getIntArray(R.array.colorArray);
                    List<Integer> colorList = new ArrayList<Integer>();
                    for(int s: mMaterialColors) {
                        colorList.add(s);
                    }
                    // a plain color wallpaper, otherwise a drawable resource id
                    if(colorList.contains(color)) {
                        ColorDrawable drawable = new ColorDrawable(color);
                        getWindow().setBackgroundDrawable(drawable);
                    }
                    else {
                        getWindow().setBackgroundDrawableResource(color);
                    }
                }
            } else {
                getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.wallpapaer_img_five));

            }
            imageUpdate();


            mUserStatusTextView.setVisibility(View.GONE);
            audioRecordView.setSearchDetails(s_detail);
        }

        // Shows the bar that leads back to a call running in the background; tapping it runs the
        // listener set in init.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        // Makes the system call onPrepareOptionsMenu again, so the call items follow the current
        // call state.
        invalidateOptionsMenu();
        updateBottomView();

    }

    /**
     * Acts only when MySingleton holds messages and its ChatRoomModel is muted. If the send button
     * is not visible, it is shown with the gray image and scaled to full size over 100 ms; the
     * list is then redrawn and scrolled to the end. In every other case nothing changes.
     */
    public void updateBottomView() {
        if (MySingleton.getInstance().getMessageBeanList().isEmpty() == false) {
            ChatRoomModel chatRoomModel = MySingleton.getInstance().getChatRoomModel();
            if (chatRoomModel != null && chatRoomModel.isMute()) {
                if (audioRecordView.getSendView().getVisibility() != View.VISIBLE) {
                    audioRecordView.getSendView().setVisibility(View.VISIBLE);
                    audioRecordView.setSendButtonImage(R.drawable.gray_send_button);
                    audioRecordView.getSendView().animate().scaleX(1.f).scaleY(1.f).setDuration(100).setInterpolator(new LinearInterpolator()).start();

                }
                mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                mMessageAdapter.notifyDataSetChanged();
            }

        }
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Posts the contact as a friend of the current user, sending token, friend_id, type "0" and
     * friend_type. Callers run it only when mMessageBeanList is empty just before a first bean is
     * added, so a new conversation registers the contact once while the list is empty.
     */
    private void addFriendRequest() {

        JSONObject voteData = new JSONObject();
        try {
            voteData.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            voteData.accumulate("friend_id", s_detail.get_id());
            voteData.accumulate("type", "0");
            voteData.accumulate("friend_type", s_detail.getUser_type());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, "https://chat-service.example/api/user.php?activity=add_remove_friend",
                voteData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                hideProgressDialog();

                Log.e("response", "" + response);

                SearchModel homeModel = new SearchModel();
                homeModel.responseParseMethod(response);
                pDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                hideProgressDialog();

                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }

            }
        }) {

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
        // The Volley queue is created on first use and then shared by every request of this
        // activity; a NullPointerException while queuing is swallowed, so the request is then
        // simply not sent.
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(loginRequest);
            loginRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(loginRequest);
        } catch (NullPointerException e) {

        }
    }

    /**
     * The current peer id is set only while this screen is in front: onResume sets it, and onPause
     * and onDestroy clear it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MySingleton.getInstance().setCurrentPeerID("");
    }

    private void stopMediaPlayer() {
        try {
            if (MySingleton.getInstance().getMediaPlayer() != null) {
                if (MySingleton.getInstance().getMediaPlayer().isPlaying()) {
                    MySingleton.getInstance().getMediaPlayer().stop();
                    MySingleton.getInstance().getMediaPlayer().release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the integer "type" from the message's JSON text. Text that is not JSON, or JSON
     * without "type", raises JSONException and gives 4, so onItemClick handles such a message as
     * an image.
     */
    private int checkMediaMessageType(RtmMessage message) {
        try {
            JSONObject jsonObject = new JSONObject(message.getText());
            return jsonObject.getInt("type");
        } catch (JSONException e) {
            return 4;
        }
    }

    /**
     * Runs the back arrow's listener, so the system back key also returns RESULT_OK and finishes.
     */
    @Override
    public void onBackPressed() {
        backImage.performClick();
    }

    /**
     * Order matters here. The repositories and receivers are set up before any message is loaded,
     * and the RTM client and ChatManager are given to audioRecordView before initView. The toolbar
     * and every later view come from the container that setContainerView inflates. The intent must
     * carry a non-null "SearchDetails", since its id is read at once.
     */
    private void init() {

        // loading dialog initialization

        pDialog = new ProgressDialog(getApplicationContext());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        callLogsRepository = new CallLogsRepository(getApplicationContext());
        userSearchRepo = new UserSearchRepository(getApplicationContext());
        messageRepo = new MessageRepository(getApplicationContext());

        // All four local receivers are registered here and unregistered in onDestroy, so they live
        // exactly as long as this activity instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("offline_message_send"));

        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver,
                new IntentFilter("call_timer"));

        LocalBroadcastManager.getInstance(this).registerReceiver(scrollReceiver,
                new IntentFilter("scroll_action"));

        LocalBroadcastManager.getInstance(this).registerReceiver(cleatChatReceiver,
                new IntentFilter("delete_action"));

        // Installs the iOS emoji set that the emoji popup and EmojiEditText draw with.
        EmojiManager.install(new IosEmojiProvider());

        // The shared ChatManager owns the RTM client; this screen only adds its own client
        // listener here and removes it in onDestroy.
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        mClientListener = new MyRtmClientListener();
        mChatManager.registerListener(mClientListener);

        mChatManager.enableOfflineMessage(true);
        mChatManager.enableHistoricalMessaging(true);


        final Intent intent = getIntent();

        mIsPeerToPeerMode = false;
        mIsPeerToPeerMode = intent.getBooleanExtra("chatMode", true);


        mUserId = intent.getStringExtra("userId");

        targetName = intent.getStringExtra("targetName");
        imagePath = intent.getStringExtra("imagePath");
        s_detail = (SearchDetails) intent.getSerializableExtra("SearchDetails");


        // s_detail must not be null: its id is read here without a check and becomes the current
        // peer in MySingleton, along with the search details themselves.
        MySingleton.getInstance().setCurrentPeerID(s_detail.get_id());
        MySingleton.getInstance().setSearchDetails(s_detail);
        audioRecordView = new AudioRecordView();
        audioRecordView.setRtmClient(mRtmClient);
        audioRecordView.setChatManager(mChatManager);


        frameLayout = findViewById(R.id.layoutMain);
        audioRecordView.initView(frameLayout);
        // The chat layout is inflated into the container of audioRecordView; the toolbar, list and
        // call bar views are looked up in the returned view, while andExoPlayerView is looked up
        // in the activity layout.
        View view = audioRecordView.setContainerView(R.layout.layout_chatting);
        rootview = (ViewGroup) audioRecordView.getRootView();


        toolbar = view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        callTimer = view.findViewById(R.id.call_duration);
        callMinimiseView = view.findViewById(R.id.call_minimise);
        // Reopens the running call screen from the CallModel stored in MySingleton, passing the
        // same extras a new call gets; with no stored CallModel the tap does nothing.
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                if (callModel != null) {
                    MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                    Intent intent = new Intent(MessageActivity.this, VoiceChatViewActivity.class);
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
        dateTextView = view.findViewById(R.id.date_textView);
        networkLayout = view.findViewById(R.id.network_layout);


        mRecyclerView = view.findViewById(R.id.recyclerViewMessages);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        // Starts hidden; the scroll listener shows it while more than five items lie below the
        // last visible one, and a tap hides it and jumps to the last message.
        final FloatingActionButton fab = view.findViewById(R.id.floating_action_button);
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.hide();
                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            }
        });

        audioRecordView.setRecordingListener(this);


        mRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Counts as the bottom when at most five items remain below the last visible one.
                // With 50 items, last visible position 45 gives 50 >= 50 and hides the button;
                // position 44 gives 49 and shows it.
                boolean endHasBeenReached = lastVisible + 5 >= totalItemCount;
                if (totalItemCount > 0 && endHasBeenReached) {
                    //you have reached to the bottom of your recycler view
                    fab.hide();
                } else {
                    fab.show();
                }

                SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy");
                Date date = new Date();

                try {
                    // With an empty list findFirstVisibleItemPosition returns -1, so date keeps
                    // the current time and the label reads "Today".
                    if (firstVisibleItem >= 0)
                        date.setTime(mMessageBeanList.get(firstVisibleItem).getTimestamp());
                    // Formatting and parsing back drops the time of day, so both dates are
                    // midnights and the difference, rounded to the nearest day, counts a 23- or
                    // 25-hour span across a clock change as one day. A message at 23:50
                    // yesterday, viewed at 00:10, counts as 1 day and shows "Yesterday".
                    Date strDate = formatter.parse(formatter.format(date));
                    Date currentdate = formatter.parse(formatter.format(new Date()));
                    long difference = Math.abs(currentdate.getTime() - strDate.getTime());
                    long differenceDates = Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
                    // Between two and six days back the full weekday name is shown, such as
                    // "Monday"; seven days or more show the date itself in dd/MMM/yyyy form.
                    if (differenceDates == 0) {
                        dateTextView.setText("Today");
                    } else if (differenceDates == 1) {
                        dateTextView.setText("Yesterday");
                    } else if (differenceDates > 1 && differenceDates < 7) {
                        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                        String strDay = sdf.format(date);
                        dateTextView.setText(strDay);
                    } else {
                        dateTextView.setText(formatter.format(date));
                    }
                    dateTextView.setVisibility(View.VISIBLE);


                } catch (ParseException e) {
                    e.printStackTrace();
                }
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The floating date label is only visible while the list moves.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dateTextView.setVisibility(View.GONE);
                }
            }
        });
        pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        // Loads 30 more rows while the stored total in MySingleton exceeds the number shown. With
        // 30 beans shown and a total of 100, getAllMessageFromDB(60) runs; a non-zero argument
        // keeps the current list, appends the result and re-sorts.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToRefresh.setRefreshing(false);
                if (MySingleton.getInstance().getMessageTotalCount() > mMessageBeanList.size()) {
                    int total_record = mMessageBeanList.size();
                    total_record = total_record + 30;
                    getAllMessageFromDB(total_record);
                }
            }
        });

        setListener();


        mEtMessage = audioRecordView.getMessageView();

        audioRecordView.setAttachmentOptions(AttachmentOption.getDefaultList(), (AttachmentOptionsListener) this);

        audioRecordView.removeAttachmentOptionAnimation(false);

        mTitleTextView = view.findViewById(R.id.user_name);
        mUserStatusTextView = view.findViewById(R.id.user_status);
        mUserStatusTextView.setVisibility(View.GONE);
        uploadingFile = audioRecordView.getUploadingFileView();
        user_pic = view.findViewById(R.id.user_pic);
        signal_icon = view.findViewById(R.id.signal_icon);
        user_name = view.findViewById(R.id.user_name);


        andExoPlayerView = (AndExoPlayerView) findViewById(R.id.andExoPlayerView);


        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // userInfoFlag blocks a second launch from quick double taps until the USER_INFO
                // result sets it back to false.
                if (!userInfoFlag) {
                    userInfoFlag = true;
                    Intent intent = new Intent(getApplicationContext(), UserInfoActicity.class);
                    intent.putExtra("SearchDetails", s_detail);
                    intent.putExtra("MESSAGE_SIZE", mMessageBeanList.size());
                    startActivityForResult(intent, USER_INFO);
                }

            }
        });

        // listener implementation for all clicks and long click on chat view !!!
        onItemClickListener = new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBean message) {
                try {
                    Utils.hideKeyboard(context, mEtMessage);
                    isViewerOpen = true;
                    int fileType = checkMediaMessageType(message.getMessage());
                    switch (fileType) {
                        // image
                        case 4:
                            // An image without a cached file is downloaded first; the viewer opens
                            // on a later tap, once downloadFileBackground has stored the cache
                            // path in the bean.
                            if (TextUtils.isEmpty(message.getCacheFile())) {
                                downloadFileBackground(message);
                            } else {
                                Intent intent = new Intent(MessageActivity.this, MediaActivity.class);
                                intent.putExtra("type", 4);
                                intent.putExtra("path", message.getCacheFile());
                                startActivity(intent);

                            }
                            break;
                        // video
                        case 5:
                            // Videos follow the same download-first rule, and MediaActivity opens
                            // them with type 5.
                            if (TextUtils.isEmpty(message.getCacheFile())) {
                                downloadFileBackground(message);
                            } else {
                                Intent intent = new Intent(MessageActivity.this, MediaActivity.class);
                                intent.putExtra("type", 5);
                                intent.putExtra("path", message.getCacheFile());
                                startActivity(intent);
                            }
                            break;
                        // block notice
                        case 18:
                            // Tapping a block notice offers the unblock sheet only while blocked1
                            // is still set on the contact.
                            if (s_detail.getBlocked1()==1) {
                                showBlockDialog("Unblock " + s_detail.getFirstname() + " ?");
                            }

                            break;

                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick( View view,  MessageBean message) {
                PopupMenu popup = new PopupMenu(MessageActivity.this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.option_popup_menu, popup.getMenu());
                // Hides the third entry of option_popup_menu for the user's own messages.
                if (message.isBeSelf()){
                    popup.getMenu().getItem(2).setVisible(false);
                }

                // Copy puts the bean's plain text on the clipboard, report opens ReportFragment
                // with the raw JSON text, and reply only closes the menu. Returning false leaves
                // the click unconsumed.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.copy:
                                copyContent(message.getTxt_message());
                                popup.dismiss();
                                break;
                            case R.id.report:
                                showReportDialog(message.getMessage().getText());
                                popup.dismiss();
                                break;

                            case R.id.reply:
                                popup.dismiss();

                                break;
                        }
                        return false;
                    }
                });
                setForceShowIcon(popup);
                popup.show();//showing popup menu

            }

            @Override
            public void onImageClick( MessageBean message) {

            }

            @Override
            public void onNameClick(View view,  MessageBean message) {

            }
        };

        // The adapter reads mMessageBeanList directly, so every later change to that list needs a
        // notify call.
        mMessageAdapter = new MessageAdapter(this,
                0,
                mMessageBeanList, onItemClickListener);

        mRecyclerView.setAdapter(mMessageAdapter);

        //back to exit chatting
        backImage = view.findViewById(R.id.back);
        // Hands the calling screen RESULT_OK with an empty Intent and closes the chat;
        // onBackPressed takes the same path.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });


        mRecyclerView.setAdapter(mMessageAdapter);

        // Only ACTION_DOWN is handled, so one Enter or d-pad centre press sends once; returning
        // true keeps the key out of the text field.
        mEtMessage.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                sendMessageOnClick();
                return true;
            }
            return false;
        });


        // In peer mode the target name is the peer id. A deleted contact gets the "Deleted User"
        // title and the default picture. The first page of stored messages is then loaded with
        // argument 0, which clears the list first.
        if (mIsPeerToPeerMode) {
            mPeerId = targetName;

            if (s_detail.getDeleted() == 1) {
                imagePath = "";
                mTitleTextView.setText("Deleted User");
                user_pic.setImageResource(R.drawable.user_dp);

            } else {
                mTitleTextView.setText(s_detail.getFirstname());
            }
            getAllMessageFromDB(0);
            if (mMessageAdapter != null) {
                mMessageAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            }

        } else {
            // In channel mode the title starts as "name(count)", for example "Team(1)", until the
            // member list arrives and refreshChannelTitle rewrites it from the channel_title
            // string.
            mChannelName = targetName;
            mChannelMemberCount = 1;
            mTitleTextView.setText(MessageFormat.format("{0}({1})", targetName, mChannelMemberCount));
            createAndJoinChannel();
        }

        // imageUpdate runs last, so its rules for blocked, deleted and hidden contacts override
        // the title set above.
        imageUpdate();

    }


    /**
     * Puts plain text on the system clipboard under the label "label".
     */
    private void copyContent(String data) {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", data);
        clipboard.setPrimaryClip(clip);

    }

    /**
     * PopupMenu has no public switch for icons, so this finds its private mPopup field by
     * reflection and calls setForceShowIcon(true) on the helper it holds. Any failure, such as a
     * renamed field or refused reflection, is caught, and the menu then shows without icons.
     */
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // refreshes the toolbar picture, name and online status
    private void imageUpdate() {
        // Three cases decide the header. When blocked is 0 and showStatus is above 0, the header
        // shows the online (1) or busy (3) signal, the name and the photo, unless the contact is
        // deleted. When blocked is 1 the title becomes "User" and the default picture is used. In
        // the remaining case only the photo path is refreshed.
        user_pic.invalidate();

        if (s_detail.getBlocked() == 0 && s_detail.getShowStatus() > 0) {
            if (s_detail.getOnline_status() == 1) {
                signal_icon.setVisibility(View.VISIBLE);
                signal_icon.setImageResource(R.drawable.online);
            } else if(s_detail.getOnline_status() == 3){
                signal_icon.setVisibility(View.VISIBLE);
                signal_icon.setImageResource(R.drawable.busy);
            }else{
                signal_icon.setVisibility(View.GONE);
            }


            imagePath = s_detail.getPhoto();
            mTitleTextView.setText(s_detail.getFirstname());
            user_name.setText(s_detail.getFirstname());
            if (s_detail.getDeleted() == 1) {
                imagePath = "";
                mTitleTextView.setText("Deleted User");
                user_pic.setImageResource(R.drawable.user_dp);
                signal_icon.setVisibility(View.GONE);
            }
        } else {
            signal_icon.setVisibility(View.GONE);
            if (s_detail.getBlocked() == 1) {
                imagePath = "";
                mTitleTextView.setText("User");
                user_pic.setImageResource(R.drawable.user_dp);

            } else {
                imagePath = s_detail.getPhoto();
            }
        }

        // A missing photo, or the literal text "null", falls back to the default picture;
        // otherwise Glide loads the thumbnail from the server's userpic/thumb folder and shows the
        // default picture if loading fails.
        if (!com.facebook.internal.Utility.isNullOrEmpty(imagePath) && !imagePath.equalsIgnoreCase("null")) {
            String photo_url = "https://chat-service.example/uploads/userpic/thumb/" + imagePath;

            Glide.with(context.getApplicationContext()).load(photo_url.trim())
                    .priority(Priority.IMMEDIATE)
                    .error(R.drawable.user_dp).into(user_pic);

        } else {
            user_pic.setImageResource(R.drawable.user_dp);
        }


    }


    // records the unblock locally, tells the peer and syncs it with the server
    private void updateInDB() {
        // Three effects, in order. A type 18 notice bean with the unblock text is shown and saved
        // with status 2. A type 17 message with value 0 and the same id goes to the peer. Then a
        // background thread clears blocked1 in UserSearchRepository and posts the change through
        // updateApi.
        RtmMessage message = mRtmClient.createMessage();


        JSONObject json2 = new JSONObject();
        long id2 = System.currentTimeMillis();
        try {
            json2.put("message", "You unblocked this user.");
            json2.put("message_id", id2);
            json2.put("type", 18);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Create an RtmMessage instance
        message.setText(json2.toString());

        MessageBean messageBean = new MessageBean(mPeerId, message, true);
        messageBean.setTimestamp(id2);
        messageBean.setChat_id(mPeerId);
        messageBean.setMessage_type(18);
        messageBean.setTxt_message("You unblocked this user.");


        messageBean.setReading_status(1);
        messageBean.setMessage_status(2);
        // On an empty list the contact is stored and the friend request sent before the notice
        // becomes the first bean.
        if (mMessageBeanList.size() == 0) {
            addDataToDatabaseForChat(s_detail);
            addFriendRequest();
        }
        mMessageBeanList.add(messageBean);

        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
        messageRepo.insertTask(messageBean);

        RtmMessage message2 = mRtmClient.createMessage();


        JSONObject json = new JSONObject();
        try {
            json.put("value", 0);
            json.put("message_id", id2);
            json.put("type", 17);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Create an RtmMessage instance
        message2.setText(json.toString());
        // Sent with id2, the notice's own timestamp, so a send callback marks the notice bean.
        sendPeerMessage(message2, id2);


        // The repository write runs off the UI thread; mUserId and mPeerId must parse as integers
        // here, or the thread ends with NumberFormatException before updateApi runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                userSearchRepo.blocked1(mPeerId, 0, Integer.parseInt(mUserId), Integer.parseInt(mPeerId));
                updateApi();

            }

        }).start();
    }

    /**
     * Fetches the blocked list from the server and caches it in SharedPreferences as JSON text. An
     * empty or missing list is stored as "[]", so readers find a JSON array after any successful
     * response; on an error the old value stays.
     */
    private void blockApi() {

        JSONObject voteData = new JSONObject();
        try {
            voteData.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, "https://chat-service.example/api/user.php?activity=blocked_users",
                voteData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                blockModel= new BlockModel();
                blockModel.responseParseMethod(response);
                blocklist = blockModel.getBlockDetailsArrayList();

                if (blocklist != null && blocklist.size() > 0 ) {

                    // Gson turns the parsed list into a JSON tree, and its text form is what gets
                    // saved.
                    JsonArray arry = new GsonBuilder().create().toJsonTree(blocklist).getAsJsonArray();
                    SharedPreferenceManager.setBlockJson(getApplicationContext(),arry.toString());


                } else {

                    SharedPreferenceManager.setBlockJson(getApplicationContext(),"[]");


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }

            }
        }) {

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
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(loginRequest);
            loginRequest.setShouldCache(false);
            volleyDefaultTimeIncreaseMethod(loginRequest);
        } catch (NullPointerException e) {

        }
    }
    /**
     * The first attempt waits 15,000 ms and at most two retries follow; Volley grows the timeout
     * by the 2.0 multiplier each time (15 s, 45 s, 135 s). An unreachable server therefore costs
     * three attempts before the error listener runs.
     */
    public static void volleyDefaultTimeIncreaseMethod(JsonObjectRequest mStringRequest) {
        int time = 15000;
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(time, 2, 2.0f));

    }

    /**
     * Posts the contact's current mute and report values with block 0; on success it calls
     * blockApi so the cached block list follows the change. Errors are only logged.
     */
    private void updateApi() {

        JSONObject voteData = new JSONObject();
        try {
            voteData.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            voteData.accumulate("from_id", mUserId);
            voteData.accumulate("to_id", s_detail.get_id());
            voteData.accumulate("mute", s_detail.getMute());
            voteData.accumulate("report", s_detail.getReport());
            voteData.accumulate("block", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, "https://chat-service.example/api/user.php?activity=user_action",
                voteData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("response", "" + response);
                blockApi();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }

            }
        }) {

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
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(loginRequest);
            loginRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(loginRequest);
        } catch (NullPointerException e) {

        }
    }


    /**
     * Argument 0 starts over: the list is cleared, the stored page loaded and the view scrolled to
     * the newest message. A larger value keeps what is shown and appends what the repository
     * returns. The result arrives through AsyncResponse and is applied on the UI thread;
     * updateReadingStatus is started first so the repository updates reading status for this peer.
     */
    private void getAllMessageFromDB(int total_row) {
        if (total_row == 0)
            mMessageBeanList.clear();
        messageRepo.getAllPeerMessage(mPeerId, total_row, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                updateReadingStatus();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<MessageBean> list = (List<MessageBean>) output;

                            mMessageBeanList.addAll(list);

                            if (mMessageAdapter != null) {


                                // Sorting by ascending timestamp puts the newest message last,
                                // which is where every scroll call points.
                                Collections.sort(mMessageBeanList, new Comparator<MessageBean>() {
                                    @Override
                                    public int compare(MessageBean i1, MessageBean i2) {
                                        return new Long(i1.getTimestamp()).compareTo(new Long(i2.getTimestamp()));
                                    }
                                });
                                mMessageAdapter.notifyDataSetChanged();
                                if (total_row == 0)
                                    mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                                // A contact with blocked1 set and no stored messages goes through
                                // the block notice path of updateInDB(int).
                                if (s_detail != null) {
                                    if (s_detail.getBlocked1() == 1) {
                                        if (mMessageBeanList.size() == 0) {
                                            updateInDB(0);
                                        }

                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    public void takePhoto(View view) {
        // Tells MySingleton the app is leaving for its own camera screen; onActivityResult clears
        // the flag again.
        MySingleton.getInstance().setInSideApp(true);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        // The capture intent carries no output URI, so the camera returns its picture as a small
        // bitmap in the "data" extra, which onActivityResult reads under TAKE_PICTURE.
        imageUri = getApplicationContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, TAKE_PICTURE);
    }

    /**
     * Wires the four composer buttons. Each first checks blocked1 and shows the unblock sheet
     * instead of acting while it is set.
     */
    private void setListener() {

         audioRecordView.getEmojiView().setOnClickListener((view -> {
             if (s_detail.getBlocked1() ==1){
                 showBlockDialog("");
             }else {
                 audioRecordView.hideAttachmentOptionView();
                 audioRecordView.getEmojiPopup().toggle();
             }
        }));
        audioRecordView.getAttachmentView().setOnClickListener(view -> {
            if (s_detail.getBlocked1() ==1){
                showBlockDialog("");
            }else {
                // The sheet's Gallery entry picks an image as this button did; Video records one.
                showAttacheOption();
            }
        });

        // The camera also needs camera and storage permissions; when they are missing the request
        // goes out under MY_CAMERA_REQUEST_CODE, and onRequestPermissionsResult takes the photo
        // once the camera is granted.
        audioRecordView.getCameraView().setOnClickListener((view -> {
            if (s_detail != null) {
                if (s_detail.getBlocked1() == 1) {
                    showBlockDialog("");
                } else {

                    audioRecordView.hideAttachmentOptionView();
                    if (checkPermission()) {
                        takePhoto(view);
                    } else {
                        requestPermission();
                    }

                }
            }

        }));

        // sending message to 1 to 1 chat
        audioRecordView.getSendView().setOnClickListener(view -> {

            if (s_detail.getBlocked1() ==1){
                showBlockDialog("");

            }else {
                sendMessageOnClick();

            }
        });
    }

    private boolean checkPermission() {
        // EasyPermissions.hasPermissions is true only when every listed permission is granted.
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_CAMERA_REQUEST_CODE);
    }

    @Override
    public void onRecordingStarted() {
        debug("started");
        // Only whole seconds are kept, matching the check in onRecordingCompleted.
        time = System.currentTimeMillis() / 1000;

        recorder = new MediaRecorder();
        // A new MediaRecorder is made for each clip, since stopRecording releases the previous
        // one.
        recordingFilePath = startRecording(recorder);
    }

    @Override
    public void onRecordingLocked() {
        debug("locked");
    }

    @Override
    public void onRecordingCompleted() {
        debug("completed");
        // Clips of two counted seconds or more are sent. If recording started at second 100, a
        // stop at second 101 gives 1 and the file is deleted, while a stop at second 102 gives 2
        // and the clip is sent. Both ends are truncated, so a sent clip can really be just over
        // one second long.
        int recordingTime = (int) ((System.currentTimeMillis() / 1000) - time);
        if (recordingTime > 1) {
            stopRecording(recorder);
            sendAudioMessage(audioCacheFile);
        } else {
            stopRecording(recorder);
            new File(audioCacheFile).delete();
        }
    }

    @Override
    public void onRecordingCanceled() {
        debug("canceled");
        stopRecording(recorder);
        // A canceled clip is always stopped and its file removed.
        new File(audioCacheFile).delete();
    }

    private void debug(String log) {
        Log.d("AKR", log);
    }

    @Override
    public void onClick(AttachmentOption attachmentOption) {

        // Only 102 (record a video, result under REQUEST_VIDEO) and 103 (pick an image, result
        // under request code 103) act; the other ids only show a toast. For 103 without storage
        // permission, the permission is requested instead of opening the picker.
        switch (attachmentOption.getId()) {
            case 101:
                showToast("Document Clicked");
                break;
            case 102:

                MySingleton.getInstance().setInSideApp(true);
                mVideoUri = ImagePickerUtils.createVideoIntent(this, REQUEST_VIDEO);
                break;
            case 103:
                MySingleton.getInstance().setInSideApp(true);

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MessageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                }

                else{
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 103);

                }
                break;
            case 104:
                showToast("Audio Clicked");
                break;
            case 105:
                showToast("Location Clicked");

                break;
            case 106:
                showToast("Contact Clicked");
                break;
        }
    }


    /**
     * Marks the bean as downloading and redraws its row, then ImageUtil.cacheImage fetches the
     * media of the bean's message. That message must be an RtmImageMessage; any other kind throws
     * ClassCastException, which is caught below. On success the cache path goes into the bean and
     * the repository, and the row is refreshed on the UI thread.
     */
    private void downloadFileBackground(final MessageBean message) {
        try {
            message.setDownloading(true);
            mMessageAdapter.notifyItemChanged(mMessageBeanList.indexOf(message));
            ImageUtil.cacheImage(MessageActivity.this, mRtmClient,
                    (RtmImageMessage) message.getMessage(), new ResultCallback<String>() {

                        @Override
                        public void onSuccess(String responseInfo) {

                            message.setCacheFile(responseInfo);
                            message.setDownloading(false);
                            // messageRepo is copied to a local and checked because onDestroy sets
                            // it to null; a download that finishes after the screen closed then
                            // skips the database write.
                            MessageRepository repo = messageRepo;
                            if (repo != null) {
                                repo.updateTask(message);
                            }
                            message.setDownloading(false);


                            runOnUiThread(() -> {
                                mMessageBeanList.set(mMessageBeanList.indexOf(message), message);
                                mMessageAdapter.notifyDataSetChanged();
                            });
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            Log.e("Error downloding", errorInfo.getErrorDescription());
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Schedules a task that adds one to audio_time_counter every second after a one-second delay,
     * on the single Timer owned by this activity; stopRecording cancels the returned task.
     */
    private TimerTask setupTimer() {
        TimerTask t;
        t = new TimerTask() {
            @Override
            public void run() {
                audio_time_counter++;
            }
        };
        timer.scheduleAtFixedRate(t, 1000, 1000);
        return t;
    }

    /**
     * Builds the message the peer receives for a voice clip. Once ImageUtil.createFileMessage
     * yields an RtmFileMessage, its media id goes into a type 7 JSON text with the clip length and
     * sender name. The text is sent with timeStamp, the id of the local bubble, so every status
     * update lands on that bubble.
     */
    private void buildAudioSenderMessage(String audioCacheFile, long timeStamp) {
        ImageUtil.createFileMessage(this, mRtmClient, audioCacheFile, new ResultCallback<RtmFileMessage>() {
            @Override
            public void onSuccess(final RtmFileMessage rtmMessage) {
                RtmMessage message = mRtmClient.createMessage();

                Uri uri = Uri.parse(audioCacheFile);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(MessageActivity.this, uri);

                // METADATA_KEY_DURATION comes back as text in milliseconds and must be present,
                // since parseInt fails on null.
                int millSecond = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Whole seconds are kept. A 75,400 ms clip gives 75 s, so it is labelled "75 Sec".
                int duration = millSecond / 1000;

                JSONObject json = new JSONObject();
                try {
                    json.put("sender", mUserId);
                    json.put("receiver", mPeerId);
                    json.put("file_name", "");
                    json.put("media_id", rtmMessage.getMediaId());
                    json.put("message_id", timeStamp);
                    json.put("message", duration + " Sec");
                    json.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                    json.put("type", 7);
                    message.setText(String.valueOf(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendPeerMessage(message, timeStamp);

                // updateSendStatus runs right after the send is started, so the bubble gets status
                // 1 without waiting for the send callback.
                runOnUiThread(() -> updateSendStatus(timeStamp));

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("Error recived", errorInfo.toString());
            }
        });
    }


    /**
     * Gets a new type 7 cache path. When storage and microphone permissions are both granted, it
     * hides the text field and records from the microphone as 3GPP with AMR-NB audio; the second
     * counter starts only after start succeeds. Without them it requests the permissions under
     * REQUEST_RECORD_PERMISSION_CODE. The path is returned in both cases, and null is returned
     * only when an exception escapes.
     */
    private String startRecording(MediaRecorder mRecorder) {
        try {
            audioCacheFile = ImageUtil.getCacheFile(context, 7);
            if (CheckPermissions()) {

                mEtMessage.setVisibility(View.GONE);
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setOutputFile(audioCacheFile);

                try {
                    mRecorder.prepare();
                    mRecorder.start();
                    isRecording = true;
                    timeTask = setupTimer();

                } catch (IOException e) {
                    Log.e(LOG_TAG, "prepare() failed");
                }
            } else {
                RequestPermissions();
            }
            return audioCacheFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * MediaRecorder.stop throws RuntimeException when no audio was captured, for example when
     * stopped right after start. That exception is caught on its own so release still runs,
     * followed by the reset of the counter, timer task, text field and isRecording.
     */
    private void stopRecording(MediaRecorder mRecorder) {
        try {
            audio_time_counter = 0;

            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();

            String message = "Recording : " + audio_time_counter + " Sec";
            if (audio_count != null)
                audio_count.setText(message);
            timeTask.cancel();
            mEtMessage.setVisibility(View.VISIBLE);
            isRecording = false;
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Shows a toast each time the hardware keyboard becomes available or hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows and stores the bubble first, then sends. id, the current time, is both the bubble's
     * timestamp and the message id. The bubble keeps the local cache file so it can be played at
     * once. The peer gets the file only through buildAudioSenderMessage, which runs when the
     * contact is neither blocked nor deleted.
     */
    private void sendAudioMessage(String audioCacheFile) {

        RtmMessage message = mRtmClient.createMessage();


        long id = System.currentTimeMillis();
        Uri uri = Uri.parse(audioCacheFile);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, uri);

        int millSecond = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same rule as the sent message: 75,400 ms becomes "75 Sec". The local bubble and the
        // message sent to the peer must carry the same label.
        int duration = millSecond / 1000;
        JSONObject json = new JSONObject();
        try {
            json.put("sender", mUserId);
            json.put("receiver", mPeerId);
            json.put("file_name", "");
            json.put("media_id", "");
            json.put("message_id", id);
            json.put("message", duration + " Sec");
            json.put("type", 7);
            message.setText(String.valueOf(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageBean messageBean = new MessageBean(mUserId, message, true);
        messageBean.setChat_id(mPeerId);
        messageBean.setCacheFile(audioCacheFile);
        messageBean.setTimestamp(id);

        messageBean.setReading_status(1);
        messageBean.setTxt_message(duration + " Sec");


        messageBean.setMessage_type(7);
        // Bubbles for a blocked or deleted contact get status 4 and are never sent; others get 3,
        // which updateSendStatus later replaces with 1.
        if (s_detail.getBlocked() == 1 || s_detail.getDeleted() == 1) {
            messageBean.setMessage_status(4);
        } else {
            messageBean.setMessage_status(3);
        }

        messageRepo.insertTask(messageBean);

        // An empty list means this is the first message of the conversation, so the contact is
        // stored and the friend request sent before the bubble is added.
        if (mMessageBeanList.size() == 0) {
            addDataToDatabaseForChat(s_detail);
            addFriendRequest();
        }


        mMessageBeanList.add(messageBean);
        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

        if (s_detail.getBlocked() == 0 && s_detail.getDeleted() == 0) {
            buildAudioSenderMessage(audioCacheFile, id);
        }

    }

    // starts an outgoing 1 to 1 voice call
    private void sendAudioCallMessage() {
        // Stops the ChatManager timer and sends a type 9 invite with call_state 1 unless blocked
        // is set. It then logs the outgoing call in CallLogsRepository and opens
        // VoiceChatViewActivity with the same id as callId. The invite, the log row and the call
        // screen therefore share one id.
        mChatManager.stopTimer();
        RtmMessage message = mRtmClient.createMessage();
        long id = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put("type", 9);
            json.put("sender", mUserId);
            json.put("receiver", mPeerId);
            json.put("message_id", id);
            json.put("name", s_detail.getFirstname());
            json.put("call_type", 2); // 2 audio call, 3 video call
            json.put("call_state", 1);
            message.setText(String.valueOf(json));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageBean messageBean = new MessageBean(mUserId, message, true);
        messageBean.setTimestamp(System.currentTimeMillis());
        messageBean.setChat_id(mPeerId);

        if (s_detail.getBlocked() == 0) {
            sendPeerMessage(message, id);
        }

        // The log row uses call status 1, direction 8 and call type 2, the same call type the
        // invite carries.
        CallLogs callLogs = new CallLogs();
        callLogs.setUserId(mPeerId);
        callLogs.setCall_status(1);
        callLogs.setCall_direction(8);
        callLogs.setTimeStamp(System.currentTimeMillis());
        callLogs.setCall_Id(id);
        callLogs.setBeSelf(true);
        callLogs.setCall_type(2);
        callLogsRepository.insertTask(callLogs);

        MySingleton.getInstance().setPeerID(mPeerId);


        Intent intent = new Intent(this, VoiceChatViewActivity.class);
        intent.putExtra("chatMode", true);
        intent.putExtra("targetName", targetName);
        intent.putExtra("userId", mUserId);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("SearchDetails", s_detail);
        intent.putExtra("callId", id);
        intent.putExtra("type", "Outgoing");
        startActivity(intent);

    }

    // starts an outgoing 1 to 1 video call
    private void sendVideoCallMessage() {
        // Follows the same steps as sendAudioCallMessage with call_type 3, a log row of call type
        // 3 and VideoChatViewActivity as the call screen.
        mChatManager.stopTimer();
        RtmMessage message = mRtmClient.createMessage();
        Long id = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put("type", 9);
            json.put("sender", mUserId);
            json.put("receiver", mPeerId);
            json.put("message_id", id);
            json.put("name", s_detail.getFirstname());
            json.put("call_type", 3); // 2 audio call, 3 video call
            json.put("call_state", 1);
            message.setText(String.valueOf(json));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageBean messageBean = new MessageBean(mUserId, message, true);
        messageBean.setTimestamp(System.currentTimeMillis());
        messageBean.setChat_id(mPeerId);

        if (s_detail.getBlocked() == 0) {
            sendPeerMessage(message, id);
        }

        CallLogs callLogs = new CallLogs();
        callLogs.setUserId(mPeerId);
        callLogs.setCall_status(1);
        callLogs.setCall_direction(8);
        callLogs.setTimeStamp(System.currentTimeMillis());
        callLogs.setCall_Id(id);
        callLogs.setBeSelf(true);
        callLogs.setCall_type(3);
        callLogsRepository.insertTask(callLogs);

        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

        // The call fields in MySingleton are reset before the screen opens: no active call,
        // running call id 0, no background video, video uid 0, no call model and no engine. The
        // new call therefore starts from empty call state.
        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0L);
        MySingleton.getInstance().setVideoCallRunInBackground(false);
        MySingleton.getInstance().setVideoUID(0);
        MySingleton.getInstance().setCallModel(null);
        MySingleton.getInstance().setVideoRtcEngine(null);

        MySingleton.getInstance().setPeerID(mPeerId);

        Intent intent = new Intent(this, VideoChatViewActivity.class);
        intent.putExtra("chatMode", true);
        intent.putExtra("targetName", targetName);
        intent.putExtra("userId", mUserId);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("type", "Outgoing");
        intent.putExtra("callId", id);
        intent.putExtra("SearchDetails", s_detail);

        startActivity(intent);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears what onCreate put into MySingleton, stores the contact when the chat has any
        // beans, and stops a playing shared media player. messageRepo is set to null further down;
        // late callbacks check it and skip their database writes.
        MySingleton.getInstance().setCurrentPeerID("");
        MySingleton.getInstance().setSearchDetails(null);
        if(mMessageBeanList.size()>0)
            addDataToDatabaseForChat(s_detail);

        if (MySingleton.getInstance().getMediaPlayer() != null) {
            try {
                if (MySingleton.getInstance().getMediaPlayer().isPlaying()) {
                    MySingleton.getInstance().getMediaPlayer().stop();
                    MySingleton.getInstance().getMediaPlayer().release();
                    MySingleton.getInstance().setMediaPlayer(null);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // Each receiver registered in init is removed here, along with the client listener, and
        // any joined channel is left and released.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cleatChatReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scrollReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        mChatManager.unregisterListener(mClientListener);
        leaveAndReleaseChannel();
        messageRepo = null;
        getWindow().setBackgroundDrawable(null);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.wallpapaer_img_five));

    }


    /**
     * Sends the "ui_update" local broadcast after sends and receives, for any registered receiver
     * that shows chat state.
     */
    private void sendUserUpdateStatus() {

        Intent local = new Intent();
        local.setAction("ui_update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(local);
    }

    /**
     * Scales the bitmap to exactly 1000 x 1000, without keeping its aspect ratio, and inserts it
     * into the shared MediaStore images collection under the title "Title"; getPath turns the
     * returned content URI back into a file path.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        Bitmap OutImage = Bitmap.createScaledBitmap(inImage, 1000, 1000, true);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), OutImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns the DATA column of the first row, or the text "Not found" when the query gives no
     * cursor or no row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String imagePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                imagePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return imagePath == null ? "Not found" : imagePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result clears the in-app flag that was set before leaving for a picker, camera or
        // info screen.
        MySingleton.getInstance().setInSideApp(false);

        switch (requestCode) {

            case USER_INFO:
                userInfoFlag = false;
                // The contact is reloaded off the UI thread. onResume then repaints the header
                // with the new s_detail, and the list is reloaded from the repository with
                // argument 0.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (s_detail != null) {
                            searchDetails = userSearchRepo.getUserByPeer(s_detail.get_id());
                            if (searchDetails != null)
                                s_detail = searchDetails;
                            if (mMessageBeanList.size() > 0) {
                                for (int i = 0; i < mMessageBeanList.size(); i++) {
                                    if (mMessageBeanList.get(i).isBeSelf() == false) {
                                        s_detail.setShowStatus(1);
                                        break;
                                    }
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onResume();
                                getAllMessageFromDB(0);
                            }
                        });
                    }
                }).start();

                break;


            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // The camera result carries only the small preview bitmap in "data". It is
                    // saved to MediaStore to obtain a file path, a 200 x 200 thumbnail is cut from
                    // that file, and both go to uploadImageToServer as type 4.
                    Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

                    Uri tempUri = getImageUri(getApplicationContext(), thumbnail);

                    String path = getPath(tempUri);

                    Bitmap extractThumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 200, 200);
                    uploadImageToServer(path, null, 4, extractThumbnail);

                }

                break;

            // Request code 103 is the ACTION_PICK started from the attachment option. The steps
            // match the gallery launcher: path from the DATA column, a 600-pixel-wide JPEG copy at
            // quality 80, a 200 x 200 thumbnail and an upload as type 4.
            case 103:
                if (resultCode == RESULT_OK) {

                    if (data != null) {


                        Uri uri = data.getData();

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        if (uri != null) {
                            try {
                                Cursor cursor = getContentResolver()
                                        .query(uri, filePathColumn, null, null, null);

                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    String imagePath1 = cursor.getString(columnIndex);


                                    Bitmap newBitmap = BitmapFactory.decodeFile(imagePath1);


                                    int new_width = 600;
                                    int new_hight = (int) (newBitmap.getHeight() * ((double) 600 / newBitmap.getWidth()));
                                    Bitmap bitmap = Bitmap.createScaledBitmap(newBitmap, new_width, new_hight, true);
                                    String filenameValue = ImageUtil.getCacheFile(MessageActivity.this, 4);
                                    FileOutputStream fis = null;
                                    try {
                                        fis = new FileOutputStream(filenameValue);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fis);
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    Bitmap extractThumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filenameValue), 200, 200);
                                    uploadImageToServer(filenameValue, null, 4, extractThumbnail);

                                    cursor.close();

                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            case REQUEST_VIDEO:
                if (resultCode == RESULT_OK) {
                    // ImagePickerUtils resolves the recorded file from the result and from
                    // mVideoUri, which was kept when the capture intent was made; compressVideo
                    // then shrinks and sends it.
                    videofileUri = ImagePickerUtils.getFileUriOfImage(this, data, mVideoUri);
                    compressVideo(videofileUri);
                }
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // A successful crop sends the cropped file as a type 4 image; a crop error is only
                // printed.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    String resultUri = result.getUri().getPath();

                    Bitmap extractThumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(resultUri), 200, 200);

                    uploadImageToServer(resultUri, null, 4, extractThumbnail);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    error.printStackTrace();

                }
                break;

        }
    }

    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getFilename() {
        File file = new File(ImageUtil.getCacheFile(this, 4));
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + SharedPreferenceManager.getId(getApplicationContext()) + ".jpg");
        File file1 = new File(uriSting);
        if (file1.exists()) {
            file1.delete();
        }
        return uriSting;

    }


    // shows a placeholder bubble while the video is being compressed
    private int makeTempViewForVideo(String inputPath1) {

        // Builds a type 5 bubble for the original file with status 3 or 4 and the downloading flag
        // set. It saves a MINI_KIND frame of the video as the bubble's thumbnail and appends the
        // bubble, without storing it in the repository. The list size after the append is
        // returned, one more than the placeholder's index; the size is returned even when an
        // exception was caught.
        try {
            RtmImageMessage message = mRtmClient.createImageMessageByMediaId("");
            JSONObject json = new JSONObject();
            try {
                json.put("type", 5);
                json.put("sender", mUserId);
                json.put("receiver", mPeerId);
                json.put("file_name", inputPath1);
                json.put("media_id", System.currentTimeMillis());
                json.put("message_id", 0);
                json.put("type", 5);
                message.setText(String.valueOf(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MessageBean messageBean = new MessageBean(mUserId, message, true);
            messageBean.setCacheFile(inputPath1);
            messageBean.setTimestamp(System.currentTimeMillis());
            messageBean.setChat_id(mPeerId);
            messageBean.setMessage_type(5);
            if (s_detail.getBlocked() == 1 || s_detail.getDeleted() == 1) {
                messageBean.setMessage_status(4);
            } else {
                messageBean.setMessage_status(3);
            }


            messageBean.setDownloading(true);

            Bitmap mbitmap = null;

            // Reads the inputPath field, which compressVideo set to the same path it passed in.
            mbitmap = ThumbnailUtils.createVideoThumbnail(inputPath, MediaStore.Images.Thumbnails.MINI_KIND);


            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            byte[] byteArray = bytes.toByteArray();
            mbitmap.recycle();
            saveThumbnail(byteArray, messageBean);


            if (mMessageBeanList.size() == 0) {
                addDataToDatabaseForChat(s_detail);
                addFriendRequest();
            }
            mMessageBeanList.add(messageBean);
            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMessageBeanList.size();
    }

    private String decodeFile(File f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);



            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = 4;

            Bitmap scaledBitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

            File storageDir = ImageUtil.getAppSpecificAlbumStorageDir(MessageActivity.this);
            String file_name = "/Image_" + System.currentTimeMillis();
            File file = new File(storageDir, file_name);

            try {
                FileOutputStream fos = new FileOutputStream(file.getPath());
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return file.getAbsolutePath();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Shows, stores and sends one image (i = 4) or video (i = 5). bitmap is the thumbnail: it is
     * JPEG-encoded at quality 80, written beside the bean through saveThumbnail and recycled, so
     * callers cannot use it afterwards. The same bytes go to ImageUtil.uploadImage together with
     * the file at filePath.
     */
    private void uploadImageToServer(final String filePath, MessageBean messageBeanTemp, int i, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();


        if (i == 5) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }


        byte[] byteArray = baos.toByteArray();
        bitmap.recycle();
        String imagePath1 = filePath;
        long timeStamp;


        // The image message made from an empty media id only carries the JSON for the local
        // bubble; the message sent to the peer is the one ImageUtil.uploadImage returns, rebuilt
        // with the uploaded file name, media id and the same timeStamp.
        RtmImageMessage message = mRtmClient.createImageMessageByMediaId("");

        MessageBean messageBean = new MessageBean(mUserId, message, true);
        timeStamp = System.currentTimeMillis();


        JSONObject json = new JSONObject();
        try {
            json.put("type", i);
            json.put("sender", mUserId);
            json.put("receiver", mPeerId);
            json.put("file_name", message.getFileName());
            json.put("media_id", message.getMediaId());
            json.put("message_id", timeStamp);
            json.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
            json.put("type", i);
            message.setText(String.valueOf(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveThumbnail(byteArray, messageBean);
        messageBean.setCacheFile(imagePath1);
        messageBean.setTimestamp(timeStamp);
        messageBean.setChat_id(mPeerId);
        messageBean.setMessage_type(i);
        messageBean.setReading_status(1);
        if (s_detail.getBlocked() == 1 || s_detail.getDeleted() == 1) {
            messageBean.setMessage_status(4);
        } else {
            messageBean.setMessage_status(3);
        }

        // replace the placeholder bubble of the compressed video
        if (i == 5) {
            // For example, if the placeholder was appended when the list held 10 beans,
            // videoUploadPosition is 11 and index 10 is removed. Beans appended during compression
            // go after the placeholder and do not move it.
            mMessageBeanList.remove(videoUploadPosition - 1);
        }
        if (mMessageBeanList.size() == 0) {
            addDataToDatabaseForChat(s_detail);
            addFriendRequest();
        }

        mMessageBeanList.add(messageBean);
        messageRepo.insertTask(messageBean);
        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);


        // For a blocked or deleted contact nothing is uploaded, and the bubble keeps status 4.
        if (s_detail.getBlocked() == 0 && s_detail.getDeleted() == 0) {
            ImageUtil.uploadImage(MessageActivity.this, mRtmClient,
                    imagePath1, byteArray, new ResultCallback<RtmImageMessage>() {
                        @Override
                        public void onSuccess(RtmImageMessage responseInfo) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type", i);
                                json.put("sender", mUserId);
                                json.put("receiver", mPeerId);
                                json.put("file_name", responseInfo.getFileName());
                                json.put("media_id", responseInfo.getMediaId());
                                json.put("message_id", timeStamp);
                                json.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                                json.put("type", i);
                                responseInfo.setText(String.valueOf(json));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(() -> {
                                // Upload file as message in channel or peer chat.
                                if (mIsPeerToPeerMode) {
                                    sendPeerMessage(responseInfo, timeStamp);
                                } else {
                                    sendChannelMessage(responseInfo);
                                }
                            });
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            errorInfo.getErrorDescription();
                        }
                    });
        }

    }

    /**
     * Resolves the video's file path into inputPath and compresses it at VideoCompress's low
     * setting into a new "Video_<millis>.mp4" cache file. onStart adds the placeholder bubble and
     * keeps its position. onSuccess sends the compressed file with a thumbnail taken from the
     * original. Failures are only logged.
     */
    private void compressVideo(Uri videofileUri) {
        try {
            inputPath = Utils.getFilePath(this, videofileUri);
            String path = "/Video_" + System.currentTimeMillis() + ".mp4";
            final String videoCacheFile = ImageUtil.getCacheFile(context, path);


            VideoCompress.compressVideoLow(inputPath, videoCacheFile, new VideoCompress.CompressListener() {

                @Override
                public void onStart() {
                    videoUploadPosition = makeTempViewForVideo(inputPath);
                }

                @Override
                public void onSuccess() {


                        // Only when blocked is 0 is the compressed video passed on;
                        // uploadImageToServer itself also skips the network step for deleted
                        // contacts.
                        if (s_detail.getBlocked() == 0) {
                            Bitmap mbitmap = null;
                            mbitmap = ThumbnailUtils.createVideoThumbnail(inputPath, MediaStore.Images.Thumbnails.MINI_KIND);
                            uploadImageToServer(videoCacheFile, null, 5, mbitmap);
                        }

                }

                @Override
                public void onFail() {
                    Log.i("Compress Failed!", "Compress Failed!");


                }

                @Override
                public void onProgress(float percent) {

                    // Logs only when the whole-number percent rises: 12.3 logs 12, 12.9 is
                    // skipped, and 13.1 logs 13.
                    if (mPercent < (int) percent) {
                        mPercent = (int) percent;
                        Log.i("Compressing", mPercent + "%");
                    }
                }

                private int mPercent = 0;

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the trimmed text of the input field as a type 1 message; "  hi  " is sent as "hi".
     * Text that is empty after trimming goes straight to clearing the field, so whitespace never
     * becomes a bubble. The bubble is shown and stored before the send, with status 4 for a
     * blocked or deleted contact and 3 otherwise.
     */
    private void sendMessageOnClick() {

        audioRecordView.getTextViewCancelLock().setVisibility(View.GONE);

        String text = mEtMessage.getText().toString().trim();
        if (!text.isEmpty()) {

            RtmMessage message = mRtmClient.createMessage();
            JSONObject json = new JSONObject();
            // The current time is both the message_id in the JSON and the bubble's timestamp,
            // which is how send callbacks and read receipts find this bubble.
            long id = System.currentTimeMillis();
            try {
                json.put("message", text);
                json.put("message_id", id);
                json.put("type", 1);
                json.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Create an RtmMessage instance
            message.setText(json.toString());

            MessageBean messageBean = new MessageBean(mUserId, message, true);
            messageBean.setTimestamp(id);
            messageBean.setChat_id(mPeerId);
            messageBean.setMessage_type(1);
            messageBean.setTxt_message(text);
            messageBean.setReading_status(1);
            if (s_detail != null) {
                if (s_detail.getBlocked() == 1 || s_detail.getDeleted() == 1) {
                    messageBean.setMessage_status(4);
                } else {
                    messageBean.setMessage_status(3);
                }
            }


            if (mMessageBeanList.size() == 0) {
                addDataToDatabaseForChat(s_detail);
                addFriendRequest();
            }
            mMessageBeanList.add(messageBean);
            messageRepo.insertTask(messageBean);
            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);


            // The network send happens only for a contact that is neither blocked nor deleted,
            // either to the peer with the bubble's id or to the channel.
            if (s_detail.getBlocked() == 0 && s_detail.getDeleted() == 0) {


                if (mIsPeerToPeerMode) {
                    sendPeerMessage(message, id);

                } else {
                    sendChannelMessage(message);
                }

            }


            // message sent sound
            messageSendAudioPlayer();
            // Broadcasts "ui_update" after a send.
            sendUserUpdateStatus();
        }

        // These steps also run for empty input: the field is cleared, the muted send button
        // refreshed, the list scrolled to the end and the attachment icon shown again.
        mEtMessage.setText("");
        updateBottomView();
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
        mMessageAdapter.notifyDataSetChanged();

        audioRecordView.showAttachmentIcon(true);

    }

    /**
     * Sends one peer message with the options from ChatManager. On success the stored row for id
     * gets status 1 on the callback thread, and the bubble is updated on the UI thread. On failure
     * only codes 3 and 4 are handled: both still mark the bubble and stored row with status 1, and
     * code 4 also sends a push notification.
     */
    private void sendPeerMessage(final RtmMessage message, final long id) {


        ResultCallback<Void> resultCallback = new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                // messageRepo is copied to a local and checked because onDestroy sets it to null
                // while sends can still finish.
                MessageRepository repo = messageRepo;
                if (repo != null) {
                    repo.updateStatus(id, 1);
                }
                runOnUiThread(() -> updateSendStatus(id));
                sendUserUpdateStatus();

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());
                int errorCode = errorInfo.getErrorCode();
                runOnUiThread(() -> {


                    // With exactly one bean the chat has just started, so the "ui_update"
                    // broadcast goes out.
                    if (mMessageBeanList.size() == 1) {
                        sendUserUpdateStatus();
                    }


                    switch (errorCode) {
                        // peer unreachable
                        case 3:
                            updateSendStatus(id);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageRepository repo = messageRepo;
                                    if (repo != null) {
                                        repo.updateStatus(id, 1);
                                    }
                                }
                            }).start();
                            break;
                        // cached by server: the peer is offline, so a push notification is sent
                        case 4:
                            updateSendStatus(id);
                            // Only for an unmuted contact. The push text depends on the message
                            // type: 4 gives "Image Received", 5 "Video Received", 7 "Voice Message
                            // Received", 1 the text itself and 9 the whole call JSON. Other types
                            // get no message field, and types 17 and 18 send no push at all.
                            if (s_detail.getMute() == 0) {
                                JSONObject json = new JSONObject();
                                try {
                                    String messageTxt = message.getText();
                                    JSONObject jsonObject = new JSONObject(messageTxt);
                                    json.put("user_id", mUserId);
                                    json.put("message_id", jsonObject.getLong("message_id"));
                                    json.put("receiver_id", mPeerId);
                                    json.put("message_type", jsonObject.getInt("type"));
                                    if (jsonObject.getInt("type") == 4) {
                                        json.put("message", "Image Received");
                                    } else if (jsonObject.getInt("type") == 5) {
                                        json.put("message", "Video Received");
                                    } else if (jsonObject.getInt("type") == 7) {
                                        json.put("message", "Voice Message Received");
                                    } else if (jsonObject.getInt("type") == 1) {
                                        json.put("message", jsonObject.getString("message"));
                                    } else if (jsonObject.getInt("type") == 9) {
                                        json.put("message", jsonObject);
                                    }

                                    json.put("token", SharedPreferenceManager.getToken(getApplicationContext()));

                                    if (jsonObject.getInt("type") != 18 && jsonObject.getInt("type") != 17)
                                        sendNotification(json, jsonObject.getLong("message_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (messageRepo != null) {
                                        messageRepo.updateStatus(id, 1);
                                    }

                                }
                            }).start();
                            break;

                        default:
                    }
                });
            }
        };
        SendMessageOptions options = mChatManager.getSendMessageOptions();


        mRtmClient.sendMessageToPeer(mPeerId, message, options, resultCallback);
    }

    /**
     * Sets status 1 on the first bean whose timestamp equals id and redraws the list; an id with
     * no matching bean only triggers the redraw. Callers run it on the UI thread, and the redraw
     * is posted there as well.
     */
    private void updateSendStatus(long id) {
        for (int i = 0; i < mMessageBeanList.size(); i++) {
            if (mMessageBeanList.get(i).getTimestamp() == id) {
                mMessageBeanList.get(i).setMessage_status(1);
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


    /**
     * Creates the channel named by targetName with MyChannelListener; a null channel or a failed
     * join shows a toast and closes the screen. After joining, getChannelMemberList sets the
     * member count shown in the title.
     */
    private void createAndJoinChannel() {
        // step 1: create a channel instance
        mRtmChannel = mRtmClient.createChannel(mChannelName, new MyChannelListener());
        if (mRtmChannel == null) {
            showToast(getString(R.string.join_channel_failed));
            finish();
            return;
        }
        else {
            Log.e("channel",""+ mRtmChannel);
        }
        // step 2: join the channel
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.i(TAG, "join channel success");
                getChannelMemberList();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "join channel failed");
                runOnUiThread(() -> {
                    showToast(getString(R.string.join_channel_failed));
                    finish();
                });
            }
        });
    }

    /**
     * Replaces the count with the size of the member list; errors are only logged, and the old
     * count stays.
     */
    private void getChannelMemberList() {
        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(final List<RtmChannelMember> responseInfo) {
                runOnUiThread(() -> {
                    mChannelMemberCount = responseInfo.size();
                    refreshChannelTitle();
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "failed to get channel members, err: " + errorInfo.getErrorCode());
            }
        });
    }

    /**
     * Errors 1 and 2 show the send-failed text on the UI thread; any other failure code is silent,
     * and success only shows "Sent".
     */
    private void sendChannelMessage(RtmMessage message) {
        // send message to channel
        mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                showToast("Sent");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int errorCode = errorInfo.getErrorCode();
                runOnUiThread(() -> {
                    if (errorCode == 1 || errorCode == 2) {
                        showToast(getString(R.string.send_msg_failed));
                    }
                });
            }
        });
    }

    private void leaveAndReleaseChannel() {
        // In peer mode no channel exists, so nothing happens. Otherwise leave comes before
        // release, and the field is cleared so a second call does nothing.
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
    }

    // color is used to distinguish different user in channel mode
    private int getMessageColor(String account) {
        // Scans from the first bean and reuses the background of the first one from the same
        // account, so a member keeps one color; a new account gets a random entry of
        // MessageUtil.COLOR_ARRAY.
        for (int i = 0; i < mMessageBeanList.size(); i++) {
            if (account.equals(mMessageBeanList.get(i).getAccount())) {
                return mMessageBeanList.get(i).getBackground();
            }
        }
        return MessageUtil.COLOR_ARRAY[MessageUtil.RANDOM.nextInt(MessageUtil.COLOR_ARRAY.length)];
    }

    private void refreshChannelTitle() {
        // Fills the channel_title format string with the channel name and the member count.
        String title = String.format(getString(R.string.channel_title), mChannelName, mChannelMemberCount);
        mTitleTextView.setText(title);
    }

    private void showToast(final String text) {
        // Posted to the UI thread, so SDK callbacks running on other threads can call it.
        runOnUiThread(() -> {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        });
    }


    /**
     * True only when both storage writing and audio recording are granted; startRecording checks
     * it before each recording.
     */
    public boolean CheckPermissions() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);

        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void RequestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_RECORD_PERMISSION_CODE);
    }


    /**
     * Writes the bytes to a new "Thumb_<millis>" file in the app's album directory and records its
     * path on the bean. A write error is printed, and the path is set anyway.
     */
    private String saveThumbnail(byte[] dataPath, MessageBean messageBean) {
        File storageDir = ImageUtil.getAppSpecificAlbumStorageDir(MessageActivity.this);
        String file_name = "/Thumb_" + System.currentTimeMillis();
        File file = new File(storageDir, file_name);

        try {
            FileOutputStream fos = new FileOutputStream(file.getPath());
            fos.write(dataPath);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageBean.setThumbnailFile(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    public void messageSendAudioPlayer() {
        // The sent sound plays only in normal ringer mode; silent and vibrate play nothing. The
        // MediaPlayer releases itself when playback ends.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                Log.e("MyApp", "Silent mode");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.e("MyApp", "Normal mode");
                MediaPlayer mp = MediaPlayer.create(this, R.raw.msg_sent);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Result positions follow the order of the requested arrays: the camera first for
        // MY_CAMERA_REQUEST_CODE; phone state and microphone for voice (1); phone state, camera
        // and microphone for video (2). Each call needs its whole array granted, while the camera
        // case checks only its first entry.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

            {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                takePhoto(null);

            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == REQUEST_AUDIO_PERMISSION_CODE) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
                sendAudioCallMessage();

            } else {
                Toast.makeText(getApplicationContext(), "These permissions are necessary to make voice call.", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_VIDEO_PERMISSION_CODE) {
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED ) {

                if (Settings.canDrawOverlays(getApplicationContext())) {
                    sendVideoCallMessage();
                } else {
                    checkDrawPermission();
                }
            } else {
                Toast.makeText(getApplicationContext(), "These permissions are necessary to make video call.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void checkDrawPermission() {
        // Opens the system page where the user allows this package to draw over other apps, under
        // request code 100. Returning from that page does not start the call by itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Posts the push payload built in sendPeerMessage. The response handler redraws the list and
     * scrolls to the end; errors are only logged.
     */
    private void sendNotification(JSONObject json, long id) {

        long timeStamp = id;


        final JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, "https://chat-service.example/api/user.php?activity=pushnotification",
                json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("response", "" + response);
                for (int i = mMessageBeanList.size() - 1; i >= 0; i--) {
                    if (mMessageBeanList.get(i).isBeSelf()) {
                        if (mMessageBeanList.get(i).getTimestamp() == timeStamp && mMessageBeanList.get(i).isBeSelf()) {
                            break;
                        }
                    }
                }

                mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);

                mMessageAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }

                }).start();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }

            }
        }) {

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
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(loginRequest);
            loginRequest.setShouldCache(false);


        } catch (NullPointerException e) {

        }
    }


    private void deleteAudioMessage() {
    }

    /**
     * Asks the repository to update reading status for this peer off the UI thread; after
     * onDestroy the repository is null and the step is skipped.
     */
    private void updateReadingStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (messageRepo != null) {
                    messageRepo.updateReadingStatus(mPeerId);
                }
            }
        }).start();
    }

    private void updateInDB(int value) {
        // Builds a type 18 notice with the blocking text and status 2. When the list is empty the
        // contact is stored and the friend request sent. The notice itself is added to the list
        // and the repository only when the list already holds beans.
        RtmMessage message = mRtmClient.createMessage();


        JSONObject json2 = new JSONObject();
        long id2 = System.currentTimeMillis();
        try {
            json2.put("message", "You blocked this user. Tap to unblock.");
            json2.put("message_id", id2);
            json2.put("type", 18);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Create an RtmMessage instance
        message.setText(json2.toString());
        MessageBean messageBean = new MessageBean(mPeerId, message, true);



        messageBean.setTimestamp(id2);
        messageBean.setChat_id(mPeerId);
        messageBean.setMessage_type(18);
        messageBean.setReading_status(1);

        messageBean.setTxt_message("You blocked this user. Tap to unblock.");

        messageBean.setMessage_status(2);


        if (mMessageBeanList.size() == 0) {
            addDataToDatabaseForChat(s_detail);
            addFriendRequest();
        }

        if(mMessageBeanList.size()!=0){
            mMessageBeanList.add(messageBean);
        }


        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);

        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
        if(mMessageBeanList.size()!=0){
            messageRepo.insertTask(messageBean);
        }




    }

    public void showBlockDialog(String msg) {
        // Reuses the bottom_sheet layout: the title shows msg, or "Unblock contact to send
        // message" when msg is empty, and the delete_all row becomes a primary-colored "Unblock"
        // button.
        showDialogBoolean = true;
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
        if (msg.length()==0)
            ((TextView) bottomSheetDialog.findViewById(R.id.title)).setText("Unblock contact to send message");
        else
            ((TextView) bottomSheetDialog.findViewById(R.id.title)).setText(msg);

        bottomSheetDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        ((TextView) bottomSheetDialog.findViewById(R.id.delete_all)).setTextColor(getResources().getColor(R.color.colorPrimary));
        ((TextView) bottomSheetDialog.findViewById(R.id.delete_all)).setText("Unblock");
        bottomSheetDialog.findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();

                // blocked1 is cleared in memory first, so updateInDB and later block checks
                // already see 0; updateInDB then records the notice and informs the peer and the
                // server.
                s_detail.setBlocked1(0);
                updateInDB();
                // The cached friends JSON gets blocked1 = 0 on every entry whose "_id" equals
                // mPeerId and is written back.
                if (!com.facebook.internal.Utility.isNullOrEmpty(SharedPreferenceManager.getFriendsJson(getApplicationContext()))) {
                    JSONArray blockArraylist = null;
                    try {
                        blockArraylist =
                                new JSONArray(
                                        SharedPreferenceManager.getFriendsJson(getApplicationContext())
                                );
                        for (int i = 0; i < blockArraylist.length(); i++) {
                            if (blockArraylist.getJSONObject(i).getString("_id").equals(mPeerId))
                                blockArraylist.getJSONObject(i).put("blocked1",0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferenceManager.setFriendsJson(getApplicationContext(), blockArraylist.toString());
                }

                 }

        });

        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showDialogBoolean=false;
            }
        });

    }

    public void showAttacheOption(){
        // Reuses bottom_sheet as a two-item chooser. The title row becomes "Gallery", which opens
        // the image picker through someActivityResultLauncher once storage permission is held. The
        // delete_all row becomes "Video", which records under REQUEST_VIDEO and is disabled while
        // a call is active. The cancel button is hidden.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
        bottomSheetDialog.findViewById(R.id.cancel_button).setVisibility(View.GONE);
        bottomSheetDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });


        ((TextView) bottomSheetDialog.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.black));
        ((TextView) bottomSheetDialog.findViewById(R.id.title)).setText("Gallery");
        ((TextView) bottomSheetDialog.findViewById(R.id.title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomSheetDialog.dismiss();

                MySingleton.getInstance().setInSideApp(true);

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MessageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    someActivityResultLauncher.launch(intent);

                }

            }
        });


            ((TextView) bottomSheetDialog.findViewById(R.id.delete_all)).setTextColor(getResources().getColor(R.color.black));
            ((TextView) bottomSheetDialog.findViewById(R.id.delete_all)).setText("Video");
            bottomSheetDialog.findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.dismiss();

                    MySingleton.getInstance().setInSideApp(true);
                    mVideoUri = ImagePickerUtils.createVideoIntent(MessageActivity.this, REQUEST_VIDEO);


                }
            });

            if (MySingleton.getInstance().isActiveCall()){
                ((TextView) bottomSheetDialog.findViewById(R.id.delete_all)).setEnabled(false);
            }

    }


    /**
     * Stores the contact through UserSearchRepository; any exception is printed and ignored, so
     * callers carry on either way.
     */
    private void addDataToDatabaseForChat(SearchDetails s_detail) {
        try {

            userSearchRepo.insertTask(s_detail);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showReportDialog(String message_txt) {
        // Opens ReportFragment with the message text and the contact's id and first name.
        FragmentManager fm = getSupportFragmentManager();
        ReportFragment editNameDialogFragment = ReportFragment.newInstance(message_txt, "", s_detail.get_id(), s_detail.getFirstname());
        editNameDialogFragment.show(fm, "ReportFragment");
    }

    /**
     * Handles "call_timer". A TIME of 0, or none, means the call state changed: the menu is
     * rebuilt and the minimised call bar shown or hidden. Otherwise TIME is elapsed seconds, shown
     * as mm:ss, or hh:mm:ss from one hour on. 3725 gives hour 1, minute 2, second 5, so
     * "01:02:05", and 125 gives "02:05".
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            long time = intent.getLongExtra("TIME", 0);
            if (time == 0) {
                invalidateOptionsMenu();
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
                String s;
                long minute = (time % 3600) / 60;
                long second = time % 60;
                long hour = time / 3600;
                if (hour > 0) {
                    s = String.format("%02d:%02d:%02d", hour, minute, second);
                    callTimer.setText(s);
                } else {
                    s = String.format("%02d:%02d", minute, second);
                }
                callTimer.setText(s);
            }

        }
    };


    /**
     * RTM client callbacks come from the SDK's thread, so every UI change is posted with
     * runOnUiThread. The listener is registered with ChatManager in init and removed in onDestroy.
     */
    class MyRtmClientListener implements RtmClientListener {
        @Override
        public void onConnectionStateChanged(final int state, int reason) {
            // Every handled state hides networkLayout; only state 3 clears the status text, and
            // unlisted states change nothing.
            runOnUiThread(() -> {
                switch (state) {
                    // connecting
                    case 2:
                        networkLayout.setVisibility(View.GONE);
                        mUserStatusTextView.setText("Connecting...");
                        mUserStatusTextView.setVisibility(View.VISIBLE);
                        break;
                    // connected
                    case 3:
                        networkLayout.setVisibility(View.GONE);
                        mUserStatusTextView.setText("");
                        mUserStatusTextView.setVisibility(View.GONE);
                        break;
                    // reconnecting
                    case 4:
                        networkLayout.setVisibility(View.GONE);
                        mUserStatusTextView.setText("Connecting...");
                        mUserStatusTextView.setVisibility(View.VISIBLE);
                        break;
                    // aborted
                    case 5:
                        networkLayout.setVisibility(View.GONE);
                        mUserStatusTextView.setText("Connecting...");
                        mUserStatusTextView.setVisibility(View.VISIBLE);
                        break;
                }
            });
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
            // Taken now: by the time the UI thread runs, ChatManager may hold the next message's bean.
            final MessageBean bean = MySingleton.getInstance().getMessageBean();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Every received message, whoever sent it, triggers the "ui_update" broadcast;
                    // only messages from the open peer change this screen.
                    sendUserUpdateStatus();

                    if (mPeerId.equals(peerId)) {
                        try {
                            String messageTxt = message.getText();
                            JSONObject jsonObject = new JSONObject(messageTxt);
                            // The JSON "type" selects the action. Types 1 and 7 append the bean
                            // ChatManager left in MySingleton, marked read, and have the
                            // repository update reading status. The other types update s_detail or
                            // the header without adding a bean.
                            switch (jsonObject.getInt("type")) {
                                // text message
                                case 1:
                                    mUserStatusTextView.setText("");
                                    mUserStatusTextView.setVisibility(View.GONE);

                                    // The first message from the contact switches showStatus on,
                                    // so imageUpdate now shows the name and online signal.
                                    if (s_detail.getShowStatus() == 0) {
                                        s_detail.setShowStatus(1);
                                        imageUpdate();
                                    }
                                    if (bean != null) {
                                        bean.setReading_status(1);
                                    }
                                    if (mMessageBeanList.size() == 0) {
                                        addDataToDatabaseForChat(s_detail);
                                        addFriendRequest();
                                    }
                                    // The bean added here is the one ChatManager held in MySingleton
                                    // for this message, not one built from message.
                                    mMessageBeanList.add(bean);
                                    mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                    mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                                    updateReadingStatus();
                                    break;
                                // user deleted
                                case 30:
                                    s_detail.setDeleted(1);
                                    imageUpdate();
                                    break;
                                // voice message
                                case 7:
                                    if (s_detail.getShowStatus() == 0) {
                                        s_detail.setShowStatus(1);
                                    }
                                    imageUpdate();
                                    if (bean != null) {
                                        bean.setReading_status(1);
                                    }
                                    if (mMessageBeanList.size() == 0) {
                                        addDataToDatabaseForChat(s_detail);
                                        addFriendRequest();
                                    }
                                    mMessageBeanList.add(bean);
                                    mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                    mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                                    updateReadingStatus();
                                    break;
                                // the peer has read a message
                                case 8:
                                    // Every own bean whose timestamp equals the received
                                    // "message_id" gets status 2.
                                    for (int i = mMessageBeanList.size() - 1; i >= 0; i--) {
                                        if (mMessageBeanList.get(i) != null
                                                && mMessageBeanList.get(i).isBeSelf()
                                                && mMessageBeanList.get(i).getTimestamp() == jsonObject.getLong("message_id")) {
                                            mMessageBeanList.get(i).setMessage_status(2);
                                        }
                                    }
                                    mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                    mMessageAdapter.notifyDataSetChanged();
                                    mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                                    break;
                                // typing state
                                case 10:
                                    // The value "1" hides the status line; any other value shows
                                    // "Typing..." unless blocked1 is 1.
                                    if (jsonObject.getString("message").equals("1")) {
                                        mUserStatusTextView.setText("");
                                        mUserStatusTextView.setVisibility(View.GONE);
                                    } else if (s_detail!=null && s_detail.getBlocked1()!=1) {
                                        mUserStatusTextView.setText("Typing...");
                                        mUserStatusTextView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                // online status
                                case 11:
                                    // Status 1 shows the online icon, 3 the busy icon, and
                                    // anything else hides it; while blocked is set, the icon is
                                    // always hidden.
                                    if (s_detail.getBlocked() == 0) {
                                        if (jsonObject.getInt("status") == 1) {
                                            signal_icon.setVisibility(View.VISIBLE);
                                            signal_icon.setImageResource(R.drawable.online);
                                        } else if (jsonObject.getInt("status") == 3) {
                                            signal_icon.setVisibility(View.VISIBLE);
                                            signal_icon.setImageResource(R.drawable.busy);
                                        } else {
                                            signal_icon.setVisibility(View.GONE);
                                        }
                                    } else {
                                        signal_icon.setVisibility(View.GONE);
                                    }
                                    break;
                                // bio
                                case 13:
                                    s_detail.setAbout(jsonObject.getString("bio"));
                                    s_detail.setUpdated(jsonObject.getLong("bio_date"));
                                    break;
                                // name
                                case 14:
                                    // The new name is ignored while the contact is both blocked
                                    // and reported.
                                    if (s_detail.getBlocked() == 1 && s_detail.getReport() == 1) {

                                    } else {

                                        s_detail.setFirstname(jsonObject.getString("name"));
                                        user_name.setText(jsonObject.getString("name"));
                                    }
                                    break;
                                // photo
                                case 15:
                                    s_detail.setPhoto(jsonObject.getString("photo"));

                                    // The new photo is loaded with Glide 50 ms later, but only
                                    // when blocked is 0 and imagePath already held a photo path.
                                    if (s_detail.getBlocked()==0 && !com.facebook.internal.Utility.isNullOrEmpty(imagePath) && !imagePath.equalsIgnoreCase("null")) {
                                        final String photo_url = "https://chat-service.example/uploads/userpic/thumb/" + s_detail.getPhoto();
                                        Log.e("photo", photo_url.trim());

                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(getApplicationContext()).load(photo_url.trim())
                                                        .priority(Priority.IMMEDIATE)
                                                        .error(R.drawable.user_dp).into(user_pic);
                                            }
                                        }, 50);

                                    }

                                    break;
                                // reported and blocked
                                case 16:
                                    // One value sets both report and blocked; from_id becomes the
                                    // peer and to_id this user, so both ids must parse as
                                    // integers.
                                    s_detail.setReport(jsonObject.getInt("value"));
                                    s_detail.setBlocked(jsonObject.getInt("value"));
                                    s_detail.setFrom_id(Integer.parseInt(mPeerId));
                                    s_detail.setTo_id(Integer.parseInt(mUserId));
                                    imageUpdate();
                                    break;
                                // blocked
                                case 17:
                                    s_detail.setBlocked(jsonObject.getInt("value"));
                                    s_detail.setFrom_id(Integer.parseInt(mPeerId));
                                    s_detail.setTo_id(Integer.parseInt(mUserId));
                                    imageUpdate();
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onImageMessageReceivedFromPeer(final RtmImageMessage rtmImageMessage, final String peerId) {
            // Taken on the SDK thread before posting, as in onMessageReceived, so a later message
            // cannot replace it first.
            final MessageBean bean = MySingleton.getInstance().getMessageBean();
            runOnUiThread(() -> {
                sendUserUpdateStatus();
                if (peerId.equals(mPeerId)) {

                    if (s_detail.getShowStatus() == 0) {
                        s_detail.setShowStatus(1);

                        imageUpdate();
                    }

                    // With no bean in MySingleton the image changes nothing but the header.
                    if (bean != null) {
                        bean.setReading_status(1);
                        if (mMessageBeanList.contains(bean)) {
                            // Mended: a bean already in the list is replaced at its own index and
                            // any other is appended; the download may finish before this runs, so
                            // the bean's downloading flag cannot tell the two apart.
                            mMessageBeanList.set(mMessageBeanList.indexOf(bean), bean);
                        } else {
                            if (mMessageBeanList.size() == 0) {
                                addDataToDatabaseForChat(s_detail);
                                addFriendRequest();
                            }
                            mMessageBeanList.add(bean);
                        }
                        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

                        mMessageAdapter.notifyDataSetChanged();
                        updateReadingStatus();
                    }

                }
            });
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {
            Toast.makeText(context, "File message received", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
            Log.e("upload MA", "rtmMediaOperationProgress -> " + rtmMediaOperationProgress + " ***  " + l);

        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
            Toast.makeText(context, "Line Change status", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onTokenExpired() {

        }
    }


    /**
     * Channel callbacks also come from the SDK's thread. Each text or image message becomes a new
     * bean with the sender's color and the local receive time as its timestamp, and it is
     * appended, stored and scrolled into view. Members joining or leaving change the count in the
     * title.
     */
    class MyChannelListener implements RtmChannelListener {
        @Override
        public void onMessageReceived(final RtmMessage message, final RtmChannelMember fromMember) {

            runOnUiThread(() -> {
                String account = fromMember.getUserId();
                Log.i(TAG, "onMessageReceived account = " + account + " msg = " + message);
                MessageBean messageBean = new MessageBean(account, message, false);
                messageBean.setBackground(getMessageColor(account));
                messageBean.setTimestamp(System.currentTimeMillis());
                messageBean.setChat_id(mPeerId);
                messageBean.setReading_status(1);
                // The bean's plain text is the raw message text as received.
                messageBean.setTxt_message(messageBean.getMessage().getText());


                if (mMessageBeanList.size() == 0) {
                    addDataToDatabaseForChat(s_detail);
                    addFriendRequest();
                }
                mMessageBeanList.add(messageBean);
                messageRepo.insertTask(messageBean);
                mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            });

        }

        @Override
        public void onImageMessageReceived(final RtmImageMessage rtmImageMessage, final RtmChannelMember rtmChannelMember) {
            runOnUiThread(() -> {
                String account = rtmChannelMember.getUserId();
                Log.i(TAG, "onMessageReceived account = " + account + " msg = " + rtmImageMessage);
                MessageBean messageBean = new MessageBean(account, rtmImageMessage, false);
                messageBean.setBackground(getMessageColor(account));
                messageBean.setTimestamp(System.currentTimeMillis());
                messageBean.setReading_status(1);
                messageBean.setChat_id(mPeerId);

                if (mMessageBeanList.size() == 0) {
                    addDataToDatabaseForChat(s_detail);
                    addFriendRequest();
                }
                mMessageBeanList.add(messageBean);
                messageRepo.insertTask(messageBean);
                mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            });
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {
            showToast("message added");
        }

        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {

            runOnUiThread(() -> {
                // The count is adjusted locally per event, starting from the size that
                // getChannelMemberList reported.
                mChannelMemberCount++;
                refreshChannelTitle();
            });
        }

        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {
            runOnUiThread(() -> {
                mChannelMemberCount--;
                refreshChannelTitle();
            });
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {

        }

        @Override
        public void onMemberCountUpdated(int i) {

        }
    }
}
