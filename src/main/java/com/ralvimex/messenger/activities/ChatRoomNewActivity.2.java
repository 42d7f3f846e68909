package com.ralvimex.messenger.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.internal.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.UsersAdapter;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.ChatRoomModel;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.EmojiEditText;
import com.ralvimex.messenger.utility.MySingleton;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import de.hdodenhof.circleimageview.CircleImageView;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room screen. It hosts the message list, the member drawer, the voice recorder and room
 * settings such as save, mute and speaker, and it handles message and member taps.
 */
public class ChatRoomNewActivity extends AppCompatActivity
        implements View.OnClickListener,
        AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {

    /**
     * Final because this same list is handed to MessageAdapter. Update it in place and notify the
     * adapter, never reassign it.
     */
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();

    private AudioManager mAudioMgr;
    private ImageView muteImage;
    private ImageView speakerImage;
    private TextView muteText;
    private TextView speakerText;
    private TextView roomTypeTextView;
    private ImageView savedImage;
    private TextView savedText;
    private ImageView roomType;

    private RecyclerView userRecyclerView;
    private String room_id = "";
    Toolbar toolbar;
    private SwipeRefreshLayout pullToRefresh;
    private LinearLayout publicLayout, muteLayout, speakerLayout, saveLayout,
            exitLayout, wallpaperLayout, editLayout, reportLayout;
    LinearLayout drawer_layout1;

    ArrayList<SearchDetails> userList = new ArrayList<>();
    /**
     * Parallel to userList. It holds member ids only, for the duplicate checks before adding.
     */
    ArrayList<String> userIdList = new ArrayList<>();
    /**
     * Passed to UsersAdapter, which reads this same list, so typing updates must modify it in
     * place.
     */
    ArrayList<String> typingUserList = new ArrayList<>();
    UsersAdapter usersAdapter;
    UserSearchRepository userSearchRepo;
    private TextView callTimer;
    private View callMinimiseView;
    SearchDetails searchDetails;
    ChatSearchDetail chatSearchDetail;
    private MessageAdapter mMessageAdapter;

    AudioRecordView audioRecordView;
    ChatRoomModel chatRoomModel;
    MessageBean deleteMessage;
    TextView descriptionTextView;
    FrameLayout frameLayout;
    TextView groupImage;
    CircleImageView groupImageView;
    TextView groupName;
    ImageButton imgRightMenu;
    boolean isPopupShow;
    private ChatManager mChatManager;
    private RtmClientListener mClientListener;
    DrawerLayout mDrawerlayout;
    private EmojiEditText mEtMessage;
    private RecyclerView mRecyclerView;
    private RtmClient mRtmClient;
    private String mUserId;
    Switch muteSwitch;
    UsersAdapter.MyClickListener myClickListener;
    RelativeLayout networkLayout;
    MessageAdapter.OnItemClickListener onItemClickListener;
    private ProgressDialog pDialog;
    String photo;
    ProgressBar progressBar;
    Switch saveSwitch;
    SendMessageOptions sendMessageOptions;
    Intent serviceIntent;
    Switch speakerSwitch;
    TextView speaking_status;
    TextView totalActiveMember;
    TextView typingStatusTextView;
    int colorCode = 0;

    /**
     * Builds the whole room screen. It wires the drawer controls, connects the chat client,
     * restores cached messages and members, applies room type and ownership rules, joins the room,
     * and finally applies the saved and speaker state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_chat_room_new);
        mAudioMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        serviceIntent = new Intent(this, ForgroundServicesForCallnChatRoom.class);

        // API 27 and above use setTurnScreenOn; older releases need the window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        chatRoomModel = new ChatRoomModel();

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
        // nextInt(21) gives a value from 0 to 20 inclusive.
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

        mDrawerlayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View v, float off) { }
            @Override
            public void onDrawerOpened(View drawerView) {
                // Moves focus to the drawer while it is open and hands it back to the message list
                // when it closes.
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

        mChatManager = AGApplication.the().getChatManager();
        sendMessageOptions = mChatManager.getSendMessageOptions();
        // Set on the options object taken from the chat manager before any message is sent from
        // this screen.
        sendMessageOptions.enableHistoricalMessaging = true;

        mRtmClient = mChatManager.getRtmClient();
        MyRtmClientListener listener = new MyRtmClientListener();
        mClientListener = listener;
        mChatManager.registerListener(listener);
        mChatManager.enableOfflineMessage(true);
        mChatManager.enableHistoricalMessaging(true);
        EmojiManager.install(new IosEmojiProvider());
        audioRecordView = new AudioRecordView();
        audioRecordView.setRtmClient(mRtmClient);
        audioRecordView.setChatManager(mChatManager);
        audioRecordView.setRecordingListener(this);
        frameLayout = findViewById(R.id.Frame_Layout);
        audioRecordView.initView(frameLayout);

        @LayoutRes
        int layoutId = R.layout.layout_chatting;

        // Views from layout_chatting are looked up through rootView, because that layout is
        // attached by audioRecordView inside Frame_Layout rather than by setContentView.
        View rootView = audioRecordView.setContainerView(layoutId);
        ViewGroup container = (ViewGroup) audioRecordView.getRootView();

        toolbar = rootView.findViewById(R.id.toolbar);

        callTimer = rootView.findViewById(R.id.call_duration);
        callMinimiseView = rootView.findViewById(R.id.call_minimise);
        progressBar = rootView.findViewById(R.id.progressBar);

        // The minimised-call bar shows only while a call keeps running in the background. Tapping
        // it reopens VoiceChatViewActivity with the stored call's extras.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                // With no stored call model, the tap does nothing.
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
        LocalBroadcastManager.getInstance(this).registerReceiver(
                callTimerReceiver, new IntentFilter("call_timer"));
        setSupportActionBar(toolbar);
        speaking_status = rootView.findViewById(R.id.speaking_status);
        Intent intent = getIntent();
        // This extra is required. Its user id, id, type and photo are read below without a null
        // check.
        chatSearchDetail = (ChatSearchDetail) intent.getSerializableExtra("ChatSearchDetail");

        // Forces the send button visible and animates it to full scale over 100 ms, whatever the
        // recorder view's initial state.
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
        searchDetails.set_id(SharedPreferenceManager.getId(getApplicationContext()));
         // The current user is listed under the label "You" instead of a real first name.
         searchDetails.setFirstname("You");
        photo = SharedPreferenceManager.getUserPhoto(getApplicationContext());
        if (CreateActivity.isNullOrEmpty(photo)) {
            photo = "";
        } else {
            // Keeps the last path segment together with its leading slash, e.g. "users/12/me.jpg"
            // becomes "/me.jpg". Searching from length() scans the whole string.
            photo = photo.substring(photo.lastIndexOf("/", photo.length()));
        }
        searchDetails.setPhoto(photo);
                userIdList.add(searchDetails.get_id());
         userList.add(searchDetails);
        // The adapter is given the room creator's user id alongside the member and typing lists.
        usersAdapter = new UsersAdapter(this, userList, typingUserList, chatSearchDetail.getUserid());

        userRecyclerView.setAdapter(usersAdapter);
        myClickListener = new UsersAdapter.MyClickListener() {
            @Override
            public void onItemClick1(View v, int position, SearchDetails searchDetails) {
                // Position 0 is the current user, so tapping your own entry opens no popup.
                if (position != 0)
                    onPopupButtonClick(v, searchDetails, null);
            }
            @Override
            public void onItemImage(View v, int position, SearchDetails searchData) {
                String url = searchData.getPhoto();
                if (!Utility.isNullOrEmpty(url)) {
                    // Photo fields can hold the literal text "null", so that value is skipped
                    // along with null and empty.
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
        // Content changes do not alter the RecyclerView's own size, so item updates skip a full
        // relayout.
        mRecyclerView.setHasFixedSize(true);

        // Keeps up to 20 off-screen message views ready for reuse.
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        if (! MySingleton.getInstance().getMessageBeanList().isEmpty()) {
            mMessageBeanList.addAll(MySingleton.getInstance().getMessageBeanList());

            // Merges the cached member list into userList. Ids already in userIdList are skipped,
            // so the current user and any repeated entries appear once.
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
                    // Only types 4 and 5 react. They open MediaActivity when a cached file exists,
                    // otherwise they start a download. Every other type does nothing on a tap.
                    int type1 = checkMediaMessageType(messageBean.getMessage());
                    if (type1==4){
                        if (!TextUtils.isEmpty(messageBean.getCacheFile())){
                            Intent intent2 = new Intent(ChatRoomNewActivity.this, MediaActivity.class);
                            intent2.putExtra("type",type1);
                            intent2.putExtra("path",messageBean.getCacheFile());
                            startActivity(intent2);
                        }else {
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

                PopupMenu popup = new PopupMenu(ChatRoomNewActivity.this, view);
                popup.getMenuInflater().inflate(R.menu.option_popup_menu, popup.getMenu());

                if (messageBean.isBeSelf()) {
                    // Hides the item at index 1 of option_popup_menu for the user's own messages.
                    // Reordering that menu changes which item is hidden.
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
                            case R.id.reply:
                                popup.dismiss();
                                break;
                            case R.id.report:
                                // Report reads the sender's name from the message's JSON text,
                                // then opens the report dialog with the raw text and chat id.
                                RtmMessage rtmMessage = messageBean.getMessage();
                                JSONObject obj = null;
                                String uname = null;
                                try {
                                    obj = new JSONObject(rtmMessage.getText());
                                    uname = obj.getString("name");
                                    // Set only after the payload parses and has a "name" field. On
                                    // a JSONException no dialog opens and the previous value
                                    // stays.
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
                setForceShowIcon(popup);
                // The flag stops a second long-press from stacking another popup. onDismiss clears
                // it, so every dismissal path re-enables the menu.
                if (!isPopupShow) {
                    isPopupShow = true;
                    popup.setGravity(Gravity.CENTER_HORIZONTAL);

                    popup.show();
                }
            }
            //for image popup
            @Override
            public void onImageClick(MessageBean messageBean) {
                try {
                    RtmMessage rtmMessage = messageBean.getMessage();
                    // Image messages carry their URL in the "photo" field of the JSON text. A
                    // missing field throws JSONException and nothing is shown.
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
                onPopupButtonClick(v, null, messageBean);
            }
        };
        mMessageAdapter = new MessageAdapter(this, 1,
                mMessageBeanList, onItemClickListener);
        mRecyclerView.setAdapter(mMessageAdapter);

        FloatingActionButton floatingActionButton = rootView.findViewById(R.id.floating_action_button);
        floatingActionButton.hide();
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FloatingActionButton) v).hide();
                // Jumps to the newest message, the last index, and the button hides itself first.
                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            }
        });

        pullToRefresh = rootView.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; pulling down loads nothing.
                pullToRefresh.setRefreshing(false);
            }

        });

        setListener();

        mEtMessage = audioRecordView.getMessageView();

        // Enter and D-pad center send on ACTION_DOWN and return true, so the key is consumed and
        // no newline is inserted. ACTION_UP and other keys return false and fall through to
        // default handling.
        mEtMessage.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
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
        // A transparent scrim keeps the chat undimmed while the drawer is open.
        mDrawerlayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        // The room id must be a decimal integer string, or parseInt throws NumberFormatException
        // and onCreate aborts.
        MySingleton.getInstance().setRoom_id(Integer.parseInt(chatSearchDetail.getId()));
        // Defaults to 0 when the extra is missing. Only 2 is checked below.
        int chatRoomType = getIntent().getIntExtra("ChatRoomType", 0);
        groupName = rootView.findViewById(R.id.user_name);
        groupImage = rootView.findViewById(R.id.user_image1);
        MySingleton.getInstance().setRoom_id(Integer.parseInt(chatSearchDetail.getId()));
        final TextView tvRoomId = findViewById(R.id.room_id);
        // Type "0" is public: the room id and reportLayout are hidden. Any other value is treated
        // as private and shows "Room ID:" plus the id.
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

        updateUI();
        groupImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payloadPath = chatSearchDetail.getPhoto();
                showImagePopup(payloadPath);
            }
        });
        // Runs after the public/private branch, so the room's creator never sees reportLayout,
        // even in a private room where that branch made it visible.
        if (SharedPreferenceManager.getId(ChatRoomNewActivity.this).equals(chatSearchDetail.getUserid())) {
            editLayout.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
            view4.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
        }
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CreateActivity.class);
                // Coordinates are passed as strings through concatenation; a null object would
                // arrive as the text "null".
                intent.putExtra("lat", "" + chatSearchDetail.getLat());
                intent.putExtra("longi", "" + chatSearchDetail.getLng());
                intent.putExtra("ChatSearchDetail", chatSearchDetail);
                // Request code 1003 identifies this launch in the result callback.
                startActivityForResult(intent, 1003);
            }
        });
        joinRoomObjReq();
        Integer.parseInt(chatSearchDetail.getTotal_participants());
        totalActiveMember.setVisibility(View.VISIBLE);
        totalActiveMember.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.online), null, null, null);
        final View backButton1 = rootView.findViewById(R.id.back);
        backButton1.setOnClickListener(v -> backDialog());
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                micOnOff(isChecked);
            }
        });
        saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sends 1 and unchecked sends 0 to saveUnSaveRoomObjReq, and the icon and
                // label change to match.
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
        speakerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    speakerImage.setImageResource(R.drawable.chat_speaker1);
                    // Labels show the action the next tap performs: with the speaker on, the text
                    // reads "Speaker off".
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
            // setChecked(true) fires the listener above when the switch was off, so opening a
            // saved room also sends saveUnSaveRoomObjReq(1) and sets the saved icon and text.
            saveSwitch.setChecked(true);

        }
        // Runs the same onClick handler a user tap on speakerLayout would run.
        speakerLayout.performClick();
        updateBottomView();
    }


}
