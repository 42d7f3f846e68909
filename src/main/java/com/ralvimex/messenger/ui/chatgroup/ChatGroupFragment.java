/*
 * Lists chat rooms in three modes kept in chatroomType (0, 1, 2, picked by three tab layouts) and
 * lets the user search, open, report or create them. Each list comes from a Volley POST whose
 * response ChatSearchModel parses into list, shown through a fresh ChatRoomAdapter. The last known
 * network location, rounded and reverse-geocoded off the main thread, feeds the location search.
 * Opening a room passes permission checks, then a PIN dialog or an owner access request over RTM
 * answered in MyRtmClientListener. Listeners registered in onCreateView are removed in
 * onDestroyView.
 */
package com.ralvimex.messenger.ui.chatgroup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.ReportFragment;
import com.ralvimex.messenger.activities.ChatRoomNewActivity;
import com.ralvimex.messenger.activities.CreateActivity;
import com.ralvimex.messenger.activities.FloatingWidgetService;
import com.ralvimex.messenger.adapter.ChatRoomAdapter;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.MyButtonClickListener;
import com.ralvimex.messenger.callbacks.UpdateInterface;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.chatmodule.utils.ImageUtil;
import com.ralvimex.messenger.circledialog.BaseCircleDialog;
import com.ralvimex.messenger.circledialog.CircleDialog;
import com.ralvimex.messenger.circledialog.view.listener.OnButtonClickListener;
import com.ralvimex.messenger.easypermissions.EasyPermissions;
import com.ralvimex.messenger.fontutil.CustomEditText;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.chatroom.ChatSearchModel;
import com.ralvimex.messenger.picker.Picker;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.SwipeHelper;
import com.ralvimex.messenger.utility.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the tab, search-clear and create-room clicks, the search
 * box text watcher, the swipe report button (MyButtonClickListener) and the report dialog results
 * (DeleteInterface), so all of these callbacks share the fields below.
 */
public class ChatGroupFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        TextWatcher, MyButtonClickListener, DeleteInterface {

    private static final int RC_SIGN_IN = 9001;

    /**
     * Used as the tag for VolleyLog messages in every request error listener.
     */
    protected static final String TAG = "LocationUpdateService";
    private static final int REQUEST_LOCATION = 1;
    /**
     * Shares the value 1 with REQUEST_LOCATION, and onRequestPermissionsResult tests requestCode
     * against this name only, then reads two grant results in the order READ_PHONE_STATE,
     * RECORD_AUDIO.
     */
    public static final int REQUEST_AUDIO_PERMISSION_CODE = 1;

    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 20000;
    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * Static, so one value is shared by every instance of this fragment; each onCreateView resets
     * it to false.
     */
    public static boolean isEnded;

    protected GoogleApiClient mGoogleApiClient;

    /**
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;

    protected String mLastUpdateTime;

    /**
     * Kept in a field because the Allow and Not Now listeners of locationDialog must reach the
     * same builder to dismiss the dialog it showed.
     */
    private CircleDialog.Builder builder;
    /**
     * PIN dialog built by showLock; onMessageReceived also dismisses it when the owner replies, so
     * showLock must have run before a reply is handled.
     */
    AlertDialog alertDialog;
    CircleImageView userImage;
    /**
     * Read by createRoomApi and validation for the room name and description.
     */
    CustomEditText roomEdit, descEdit;

    ProgressBar progressBar;
    boolean flag_room = false;
    /**
     * True when no location permission is held or no last known fix exists; while true the
     * create-room button in the type 1 tab is greyed and not clickable.
     */
    boolean location_off = false;
    /**
     * pinValue is written by the PIN dialog watcher and click handler and sent as "pin" by
     * createRoomApi; city_name_insert holds the lowercased, trimmed search text sent as
     * "room_city" by makeJsonByRoomObjReq.
     */
    String errorMessage = "", pinValue = "", city_name_insert = "", room_name = "";
    /**
     * Stays 0.0 until getLatitudeValue stores the fix rounded to four decimals; sent in searches,
     * room creation and to CreateActivity.
     */
    double latitude;
    double longitude;
    boolean flag = false;
    Toolbar toolbar;
    RecyclerView recyclerView;
    RelativeLayout privateLayout;
    RelativeLayout publicayout, savedLayout;
    private ImageView publicImage, privateImage, savedImage;
    private TextView publicText, privateText, savedText;
    RequestQueue requestQueue;

    ImageView ivClear, ivClearEdit, cancelImg, publicTick, privateTick, savedTick;
    private ProgressDialog pDialog;
    ChatRoomAdapter roomAdapter;
    ChatSearchModel areaModel_one;
    EditText searchEdit;
    /**
     * Request codes matched in onActivityResult: 0 for the camera capture, 2 for the gallery pick.
     */
    int REQUEST_CAMERA_PROFILE = 0, PICK_IMAGE_REQUEST_PROFILE = 2;
    /**
     * Request code of the room screen; only a RESULT_OK return with this code clears openFlag and
     * reloads the list.
     */
    int REQUEST_ACTIVITY = 1000;
    /**
     * lock_value holds the PIN of the last tapped room and is compared with the typed PIN in
     * showLock; an empty value means the room opens without a PIN.
     */
    private String photo = "", lock_value = "", owner_name = "";
    Uri imageUri;
    String  filePath;

    /**
     * Bottom sheet closed by responseImplement after a successful create-room reply.
     */
    BottomSheetDialog dialog;
    /**
     * Permissions checked by checkPermissions before reading the location in onCreateView.
     */
    String[] PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION };
    private RtmClient mRtmClient;
    private ChatManager mChatManager;
    private LinearLayout firstLayout,secondLayout;
    private BaseCircleDialog dialogFragment;
    /**
     * 0, 1 or 2, set by the three tab layouts in onClick; sent as "type" in searches and passed to
     * the room screen as "ChatRoomType".
     */
    int chatroomType = 0;
    /**
     * state, postalCode, address, city, country and country_code are filled from the first
     * geocoder match; while city is null or empty, makeJsonLatlngObjReq sends the values stored in
     * MySingleton instead.
     */
    private String state = "";
    private String postalCode = "";
    private String address = "";
    String city = "";
    String country = "";
    String country_code = "";
    /**
     * Broadcast receiver for receiving network connection updates
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        // Receives the local "network_action" broadcast; registered in onCreateView and
        // unregistered in onDestroyView, so it only runs while the view exists.
        @SuppressLint("ResourceType")
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as true, which takes the first branch.
            boolean noConnectivity = intent.getBooleanExtra("is_network_available", true);
            // A true extra reports networkUpdate(0) and re-enables the create-room button without
            // checking location_off; a false one reports the offline state through networkDialog
            // and greys the button.
            if (noConnectivity) {
                if (updateInterface != null) {
                    updateInterface.networkUpdate(0);
                }
                roomImage.setClickable(true);
                if (getActivity() != null) {
                    roomImage.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

                }
            } else {
                networkDialog();
                roomImage.setClickable(false);
                if (getActivity() != null) {
                    roomImage.setTextColor(getActivity().getResources().getColor(R.color.gray));

                }
            }
        }
    };
    private DashboardViewModel dashboardViewModel;

    /**
     * Whitespace counts as content: " " gives false, while null or "" give true.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Host activity cast in onActivityCreated; every other use is null-checked because callbacks
     * such as the network receiver may run before that cast.
     */
    UpdateInterface updateInterface;
    /**
     * Text view that acts as the create-room button; its clickability and colour (primary or gray)
     * are kept in step by the tab, network and reload code.
     */
    TextView roomImage;

    public ChatGroupFragment() {
        // Required empty public constructor
    }

    public static Boolean mRequestingLocationUpdates;
    /**
     * The same instance must be passed to unregisterListener in onDestroyView, so it is kept in a
     * field.
     */
    MyRtmClientListener mClientListener;
    /**
     * Rooms currently shown; each successful response replaces it and builds a new adapter over
     * it, so clearing it and notifying the adapter empties the visible list.
     */
    private ArrayList<ChatSearchDetail> list;
    UserSearchRepository userSearchRepository;
    LocationManager locationManager;
    View root;
    TextView noDataTextView;

    /**
     * The cast throws ClassCastException if the host activity does not implement UpdateInterface;
     * manageAppBar(1) runs once per activity creation.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateInterface = (UpdateInterface) getActivity();

        updateInterface.manageAppBar(1);

    }


    /**
     * Registers the RTM listener and network receiver, binds views and tab listeners, sets tick
     * visibility from MySingleton, starts the location lookup and builds the room click listener;
     * the room list itself is first requested by onResume or by the geocoder callback.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dashboardViewModel =
                ViewModelProviders.of(this).get(DashboardViewModel.class);
        root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // The chat manager comes from the application object, so the RTM client used by
        // sendPeerMessage is shared with the rest of the app.
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        mClientListener = new MyRtmClientListener();
        mChatManager.registerListener(mClientListener);
        noDataTextView=root.findViewById(R.id.no_data_messages);
        // Registered with the activity as context; onDestroyView unregisters the same receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mNetworkReceiver, new IntentFilter("network_action"));
        cancelImg = root.findViewById(R.id.ivClear);
        toolbar = root.findViewById(R.id.actionBarSize);

        progressBar = root.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        roomImage = root.findViewById(R.id.room);
        recyclerView = root.findViewById(R.id.recyle);
        publicayout = root.findViewById(R.id.publicLayout);
        privateLayout = root.findViewById(R.id.privateLayout);
        savedLayout = root.findViewById(R.id.savedLayout);
        publicTick = root.findViewById(R.id.public_tick);
        privateTick = root.findViewById(R.id.private_tick);
        savedTick = root.findViewById(R.id.save_tick);

        searchEdit = root.findViewById(R.id.searchEdit);
        searchEdit.setOnClickListener(this);
        cancelImg.setOnClickListener(this);
        roomImage.setOnClickListener(this);
        // One progress dialog is created per view and reused: createRoomApi shows it,
        // hideProgressDialog hides it.
        pDialog = new ProgressDialog(getActivity());
        searchEdit.addTextChangedListener(this);

        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);


        publicImage = root.findViewById(R.id.publicImage);
        privateImage = root.findViewById(R.id.privateImage);
        savedImage = root.findViewById(R.id.savedImage);

        publicText = root.findViewById(R.id.publicText);
        privateText = root.findViewById(R.id.privateText);
        savedText = root.findViewById(R.id.savedText);

        publicayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        savedLayout.setOnClickListener(this);
        publicTick.setVisibility(View.GONE);
        // A value of 0 in MySingleton hides the private tick; any other value shows it, and the
        // saved tick below follows the same rule.
        if(MySingleton.getInstance().getPrivate_room() == 0){
            privateTick.setVisibility(View.GONE);
        }else {
            privateTick.setVisibility(View.VISIBLE);
        }

        if(MySingleton.getInstance().getSaved_room() == 0){
            savedTick.setVisibility(View.GONE);
        }else {
            savedTick.setVisibility(View.VISIBLE);
        }


        // Static flags are reset on every view creation, so state left by an earlier instance does
        // not carry over.
        isEnded = false;
        mRequestingLocationUpdates = false;
        mLastUpdateTime = "";


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        userSearchRepository = new UserSearchRepository(getActivity());


        // Each swiped row gets one report button; its click reaches onReportClick because this
        // fragment is passed as the button listener.
        SwipeHelper swipeHelper = new SwipeHelper(getContext(), recyclerView, 250) {
            @SuppressLint("ResourceType")
            @Override
            public void instantiateMyButton(RecyclerView.ViewHolder viewHolder, List<MyButton> buffer) {
                buffer.add(new MyButton(getContext(), R.drawable.ic_baseline_report_problem_24, R.color.dark_yellow, ChatGroupFragment.this));
            }
        };

        // With fine location granted the fix is read at once; otherwise the custom dialog offers
        // to request it, and an IOException from the lookup is only printed.
        if (checkPermissions()) {
            try {
                getLOcation();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            locationDialog();
        }

        myClickListener = new ChatRoomAdapter.MyClickListener() {
            // Room tap handler, attached to every adapter built by the responses; it checks
            // phone-state and audio permissions, then the overlay permission, then whether another
            // room is already active in MySingleton.
            @Override
            public void onItemClick1(int position, final ChatSearchDetail s_detail) {


                String[] PERMISSION = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
                if(!EasyPermissions.hasPermissions(getActivity(), PERMISSION)){
                    // When a permission is missing the tap only triggers the request; the user
                    // must tap the room again after granting.
                    EasyPermissions.requestPermissions(getActivity(), "", REQUEST_AUDIO_PERMISSION_CODE, PERMISSION);
                }else {
                    if(Settings.canDrawOverlays(FacebookSdk.getApplicationContext())){
                        // No active room: an empty PIN or a room created by the current user opens
                        // directly, any other room goes through the PIN dialog.
                        if(MySingleton.getInstance().getChatSearchDetail() == null){
                            lock_value = s_detail.getPin();
                            owner_name = s_detail.getOwner_in_room();
                            String userid = s_detail.getUserid();

                            // In the saved tab the detail is marked saved (1) before it is passed
                            // to the room screen.
                            if (chatroomType == 2) {
                                s_detail.setSaved_room(1);
                            }


                            if (lock_value.equals("")) {
                                // openFlag blocks a second launch while a room screen started from
                                // here has not returned RESULT_OK.
                                if (!openFlag)
                                {
                                    openFlag = true;
                                    Intent intent = new Intent(getActivity(), ChatRoomNewActivity.class);
                                    intent.putExtra("ChatSearchDetail", s_detail);
                                    intent.putExtra("ChatRoomType", chatroomType);
                                    startActivityForResult(intent, REQUEST_ACTIVITY);
                                }
                            } else {
                                if (SharedPreferenceManager.getId(getActivity()).equals(userid)) {
                                    if (!openFlag)
                                    {
                                        openFlag = true;
                                        Intent intent = new Intent(getActivity(), ChatRoomNewActivity.class);
                                        intent.putExtra("ChatSearchDetail", s_detail);
                                        intent.putExtra("ChatRoomType", chatroomType);
                                        startActivityForResult(intent, REQUEST_ACTIVITY);
                                    }
                                } else {
                                    // Both branches call showLock; showLock reads owner_in_room
                                    // itself to decide whether the request-access row is shown.
                                    if(owner_name.equals("Yes"))
                                    {
                                        showLock(s_detail);
                                    }else {
                                        showLock(s_detail);
                                    }
                                }
                            }
                        }else {
                            // Tapping the room that is already active stops the floating widget
                            // service and reopens that room; tapping a different room asks through
                            // backDialog whether to leave the active one.
                            if (MySingleton.getInstance().getChatSearchDetail().getId().equals(s_detail.getId())) {
                                if (!openFlag)
                                {
                                    openFlag = true;
                                    Intent intent = new Intent(getActivity(), FloatingWidgetService.class);
                                    getActivity().stopService(intent);
                                    Intent intent1 = new Intent(getActivity(), ChatRoomNewActivity.class);
                                    intent1.putExtra("ChatSearchDetail", s_detail);
                                    intent1.putExtra("ChatRoomType", chatroomType);
                                    startActivityForResult(intent1, REQUEST_ACTIVITY);
                                }
                            } else {
                                backDialog();
                            }
                        }

                    }else {
                        // Without overlay permission the tap only opens the overlay settings
                        // screen through checkDrawPermission.
                        checkDrawPermission();
                    }
                }


            }

        };


        return root;
    }

    /**
     * Room picked for reporting; onBlockSuccess appends it to the stored blocked list.
     */
    ChatSearchDetail chatSearchDetailBlock;
    /**
     * Index points into list as shown; the list is redrawn first, and the current user's own rooms
     * (same user id) get a message instead of the report dialog.
     */
    @Override
    public void onReportClick(int Index) {
        roomAdapter.notifyDataSetChanged();
        if (!SharedPreferenceManager.getId(getActivity()).equals(list.get(Index).getUserid())) {
            chatSearchDetailBlock = list.get(Index);
            showReportDialog(list.get(Index).getId(), list.get(Index).getRoom_name());
        } else {
            showMessage("User can not report & block own room.");
        }
    }

    /**
     * Uses the parent view stored in MySingleton as the Snackbar anchor, so that view must be set
     * before this runs.
     */
    private void showMessage(String message){
        Snackbar.make(MySingleton.getInstance().getParentView(), message, Snackbar.LENGTH_LONG).show();
    }
    /**
     * Allow requests fine location with request code 101 through the activity; both buttons
     * dismiss the dialog themselves and return false.
     */
    private void locationDialog(){
        builder = new CircleDialog.Builder()
                .setText(getResources().getString(R.string.location_message))
                .setBodyView(R.layout.body_view)
                .setTextColor(Color.parseColor("#000000"))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNeutral("Allow", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder.dismiss();
                        String[] PERMISSION = { Manifest.permission.ACCESS_FINE_LOCATION };
                            EasyPermissions.requestPermissions(getActivity(), "", 101, PERMISSION);
                        return false;
                    }

                })
                .setNegative("Not Now", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder.dismiss();
                        return false;
                    }

                });

        dialogFragment = builder.show(getActivity().getSupportFragmentManager());
    }


    /**
     * Passing this fragment as DeleteInterface routes the dialog's block and report results to
     * onBlockSuccess and onReportSuccess.
     */
    private void showReportDialog(String chatId, String chatRoom) {
        ReportFragment fragment = ReportFragment.newInstance("", chatId, "",chatRoom);
        fragment.setDeleteInterface(this);
        fragment.show(getActivity().getSupportFragmentManager(), "ReportFragment");
    }
    /**
     * On a successful block the stored JSON array of blocked rooms is read, parsed with Gson,
     * extended with chatSearchDetailBlock and written back; for example a stored "[]" becomes a
     * one-element array. The list for the current tab is then reloaded.
     */
    @Override
    public void onBlockSuccess(boolean flag) {
        if (flag) {

            JSONArray blockArray = null;
            try {
                 blockArray = new JSONArray(SharedPreferenceManager.getBlockChatRoomJson(FacebookSdk.getApplicationContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Type listType = new TypeToken<List<ChatSearchDetail>>() {}.getType();

            // The org.json array is turned back into text so Gson can map it onto ChatSearchDetail
            // objects.
            ArrayList<ChatSearchDetail> blockList = new Gson().fromJson(blockArray.toString(), listType);

            blockList.add(chatSearchDetailBlock);

            if(blockList != null && blockList.size()>0){
                JsonElement element = new GsonBuilder().create().toJsonTree(blockList);
                JsonArray jsonArray = element.getAsJsonArray();
                SharedPreferenceManager.setBlockChatRoomJson(FacebookSdk.getApplicationContext(), jsonArray.toString());
            }

            showDefaultChatRoom();

        }
    }


    @Override
    public void onReportSuccess(boolean flag) {
    }


    /**
     * Only request code 1 is handled: when both permissions are granted and overlay drawing is
     * still not allowed, the overlay settings screen opens; otherwise a toast explains the need.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_AUDIO_PERMISSION_CODE) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if(!Settings.canDrawOverlays(FacebookSdk.getApplicationContext())){
                    checkDrawPermission();
                }

            } else {
                Toast.makeText(FacebookSdk.getApplicationContext(), "These permissions are necessary to join chat room.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Runs only on API 23 and above; opens the overlay permission page for this package with
     * request code 100, whose result passes only through the common first steps of
     * onActivityResult.
     */
    public void checkDrawPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(FacebookSdk.getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Yes leaves the active room: it notifies the server, clears the shared message and user
     * lists, clears the active room and stops the floating widget service.
     */
    private void backDialog(){
        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage("Do you want to leave current chat room?")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Must run before setChatSearchDetail(null), because it reads the room id
                        // from the active detail.
                        leaveRoomObjReq(MySingleton.getInstance().getChatSearchDetail());
                        MySingleton.getInstance().getMessageBeanList().clear();
                        MySingleton.getInstance().getUserListChatRoom().clear();
                        MySingleton.getInstance().setChatSearchDetail(null);
                        Intent intent = new Intent(getActivity(), FloatingWidgetService.class);
                        getActivity().stopService(intent);
                    }

                })

                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Sends user_id, room_id, token and type "1" as a JSON body; a reply of either kind only hides
     * the progress dialog.
     */
    private void leaveRoomObjReq(ChatSearchDetail list_one) {

        JSONObject js = new JSONObject();
        try {

            js.accumulate("user_id", SharedPreferenceManager.getId(FacebookSdk.getApplicationContext()));
            js.accumulate("room_id", list_one.getId());
            js.accumulate("token", SharedPreferenceManager.getToken(FacebookSdk.getApplicationContext()));
            js.accumulate("type", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/api/chat.php?activity=enter_leave_room",
                js,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        hideProgressDialog();
                        if (error != null && error.getMessage() != null) {
                            Log.e("Response error", error.getMessage());
                        }
                    }
                }

        ) {

            // The JSON body carries the data, so only the content type header is set and getParams
            // stays empty.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };
        // The queue is created lazily and then shared by every request of this fragment; a
        // NullPointerException here is swallowed, so the request is just not sent.
        try {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(FacebookSdk.getApplicationContext());
            postRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(postRequest);
            requestQueue.add(postRequest);
        } catch (NullPointerException ax) {

        }
    }



    /**
     * hide rather than dismiss keeps the dialog instance reusable for the next show.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }
    }

    /**
     * Builds the PIN dialog for a locked room: the request-access row shows only when
     * owner_in_room is "Yes", typing enables OK, OK compares with lock_value, and cancel only
     * closes the dialog.
     */
    public void showLock(final ChatSearchDetail s_detail){



        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.pin_edit, null);


        alertDialog1.setView(dialoglayout);
        alertDialog = alertDialog1.create();
        alertDialog.setCancelable(false);

        // Trimmed before the "Yes" test, so trailing spaces from the server do not hide the
        // request-access row.
        owner_name = s_detail.getOwner_in_room().trim();

        final TextView okText = dialoglayout.findViewById(R.id.okButton);
        TextView cancel = dialoglayout.findViewById(R.id.cancelButton);
        final TextView error = dialoglayout.findViewById(R.id.error);
        final TextView middleText = dialoglayout.findViewById(R.id.middle_text);

        final LinearLayout requestLayout = dialoglayout.findViewById(R.id.middle);
        final EditText editText = dialoglayout.findViewById(R.id.pinEdit);

        if (owner_name.equals("Yes"))
        {
            requestLayout.setVisibility(View.VISIBLE);
        }else {
            requestLayout.setVisibility(View.GONE);
        }

        requestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "Waiting..." text guards against sending the access request twice from the
                // same dialog.
                if (!middleText.getText().toString().trim().contains("Waiting...")) {
                    // Stored so onMessageReceived can accept a reply only from this room's owner
                    // id.
                    ChatGroupFragment.this.s_detail = s_detail;
                    sendPeerMessage(s_detail.getUserid());
                    middleText.setText("Waiting...");
                    if(getActivity() != null){
                        requestLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.c21));

                    }
                }
            }
        });

        // onTextChanged enables OK above 6 characters, then afterTextChanged enables it from 6,
        // and the later call wins: with 6 characters the first disables and the second re-enables.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Lowercased and trimmed here; the OK handler overwrites it with the raw trimmed
                // text before comparing.
                pinValue = charSequence.toString().trim().toLowerCase(Locale.getDefault());
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                pinValue = cs.toString().trim().toLowerCase(Locale.getDefault());
                flag_room = true;
                if (pinValue.length() > 6) {
                    okText.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    okText.setEnabled(true);

                } else {
                    okText.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
                    okText.setEnabled(false);
                    error.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (pinValue.length() < 6) {
                    okText.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
                    okText.setEnabled(false);
                    error.setVisibility(View.GONE);

                } else {
                    okText.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    okText.setEnabled(true);

                }

            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison uses the trimmed text without lowercasing, so it is
                // case-sensitive against lock_value.
                pinValue = editText.getText().toString().trim();
                if (pinValue.equals(lock_value)) {
                    // Resets list to the rooms of areaModel_one, which only the location search
                    // response assigns.
                    list = areaModel_one.getChatSearchDetailArrayList();

                    alertDialog.dismiss();
                    if (!openFlag)
                    {
                        openFlag = true;
                        Intent intent = new Intent(getActivity(), ChatRoomNewActivity.class);
                        intent.putExtra("ChatSearchDetail", s_detail);
                        intent.putExtra("ChatRoomType", chatroomType);
                        startActivityForResult(intent, REQUEST_ACTIVITY);
                    }
                } else {
                    error.setVisibility(View.VISIBLE);
                    error.setText(R.string.error_pin_lock);
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        alertDialog.show();

    }



    /**
     * Marks the screen in MySingleton (2 for type 1, 3 otherwise), posts id, rounded coordinates,
     * type, location fields, address and token, and on success replaces the adapter with the
     * parsed rooms.
     */
    private void makeJsonLatlngObjReq() {

        JSONObject js = new JSONObject();

        if(chatroomType == 1){
            MySingleton.getInstance().setFromSwipeScreen(2);
        }else {
            MySingleton.getInstance().setFromSwipeScreen(3);
        }
        try {
            js.accumulate("id", SharedPreferenceManager.getId(getActivity()));
            js.accumulate("lat", latitude);
            js.accumulate("lng", longitude);
            js.accumulate("type", chatroomType);
            // Fall back to the stored location when no city is known
            if(isNullOrEmpty(city)){
                js.accumulate("city", MySingleton.getInstance().getCity());
                js.accumulate("country", MySingleton.getInstance().getCountry());
                js.accumulate("state", MySingleton.getInstance().getRegion());
                js.accumulate("pincode", MySingleton.getInstance().getPinCode());
            }else {
                js.accumulate("city", city);
                js.accumulate("country", country);
                js.accumulate("state", state);
                js.accumulate("pincode", postalCode);
            }

            // address stays "" until a geocoder match fills it.
            js.accumulate("address", address);
            js.accumulate("token", SharedPreferenceManager.getToken(FacebookSdk.getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/api/chat.php?activity=chat_room_search",
                js,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        progressBar.setVisibility(View.GONE);
                        // Kept in a field because the PIN dialog OK handler later reads its room
                        // list.
                        areaModel_one = new ChatSearchModel();
                        areaModel_one.responseParseMethod(response);

                        list = areaModel_one.getChatSearchDetailArrayList();
                        // A non-empty list gets a new adapter carrying myClickListener; otherwise
                        // the empty-state text shows and the previous adapter, if any, is redrawn.
                        if (list != null && list.size() > 0) {

                            roomAdapter = new ChatRoomAdapter(getActivity(), list);
                            roomAdapter.setMyClickListener(myClickListener);
                            recyclerView.setAdapter(roomAdapter);
                            noDataTextView.setVisibility(View.GONE);
                        } else {

                            noDataTextView.setVisibility(View.VISIBLE);
                            if(list != null && list.size()>0){
                                list.clear();
                            }

                            if(roomAdapter != null){
                                roomAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress bar is hidden on error as well, so a failed request never
                        // leaves the spinner running.
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        hideProgressDialog();
                        if (error != null && error.getMessage() != null) {
                            Log.e("Response error", error.getMessage());
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };
        try {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            postRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(postRequest);
            requestQueue.add(postRequest);
        } catch (NullPointerException ax) {

        }
    }
    /**
     * Saved-room search, sending only id and token; the response is parsed into a local model, so
     * areaModel_one keeps the last location search result.
     */
    private void saveRoomObjReq() {

        progressBar.setVisibility(View.VISIBLE);

        JSONObject js = new JSONObject();

        try {

            js.accumulate("id", SharedPreferenceManager.getId(getActivity()));
            js.accumulate("token", SharedPreferenceManager.getToken(FacebookSdk.getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/api/chat.php?activity=saved_room_search",
                js,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        progressBar.setVisibility(View.GONE);
                        ChatSearchModel areaModel_one1 = new ChatSearchModel();
                        areaModel_one1.responseParseMethod(response);

                        list = areaModel_one1.getChatSearchDetailArrayList();
                        if (list != null && list.size() > 0) {

                            roomAdapter = new ChatRoomAdapter(getActivity(), list);
                            roomAdapter.setMyClickListener(myClickListener);
                            recyclerView.setAdapter(roomAdapter);
                            noDataTextView.setVisibility(View.GONE);

                        } else {
                            noDataTextView.setVisibility(View.VISIBLE);
                            if(list != null && list.size()>0){
                                list.clear();
                            }

                            if(roomAdapter != null){
                                roomAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        hideProgressDialog();
                        if (error != null && error.getMessage() != null) {
                            Log.e("Response error", error.getMessage());
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };
        try {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            postRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(postRequest);
            requestQueue.add(postRequest);
        } catch (NullPointerException ax) {

        }
    }

    /**
     * Text search using the same endpoint as the location search, but with room_city set to the
     * typed text and no coordinates.
     */
    private void makeJsonByRoomObjReq() {

        progressBar.setVisibility(View.VISIBLE);

        JSONObject js = new JSONObject();

        try {

            js.accumulate("room_city", city_name_insert);
            js.accumulate("type", chatroomType);
            js.accumulate("token", SharedPreferenceManager.getToken(FacebookSdk.getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/api/chat.php?activity=chat_room_search",
                js,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        progressBar.setVisibility(View.GONE);
                        ChatSearchModel areaModel_one1 = new ChatSearchModel();
                        areaModel_one1.responseParseMethod(response);

                        list = areaModel_one1.getChatSearchDetailArrayList();
                        if (list != null && list.size() > 0) {

                            roomAdapter = new ChatRoomAdapter(getActivity(), list);
                            roomAdapter.setMyClickListener(myClickListener);
                            recyclerView.setAdapter(roomAdapter);
                            noDataTextView.setVisibility(View.GONE);

                        } else {
                            noDataTextView.setVisibility(View.VISIBLE);
                            if(list != null && list.size()>0){
                                list.clear();
                            }

                            if(roomAdapter != null){
                                roomAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        hideProgressDialog();
                        if (error != null && error.getMessage() != null) {
                            Log.e("Response error", error.getMessage());
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };
        try {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            postRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(postRequest);
            requestQueue.add(postRequest);
        } catch (NullPointerException ax) {

        }
    }

    /**
     * True only when every entry of PERMISSIONS is granted; with the single fine-location entry it
     * matches that one permission.
     */
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : PERMISSIONS) {
            int result = ContextCompat.checkSelfPermission(getActivity(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }


        return true;
    }

    /**
     * Every resume, including the return from a room screen, refreshes the app bar and issues a
     * location search with the current chatroomType.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (updateInterface != null) {
            updateInterface.refreshAppBar();
        }

        if (getActivity() != null) {
            makeJsonLatlngObjReq();
        }


    }



    /**
     * Sends a form-encoded request; getParams runs when the request is built for sending, so room
     * name, description and pinValue are read at that time, not when createRoomApi is called.
     */
    private void createRoomApi() {
        pDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/chat.php?activity=add_chat_room", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseImplement(response);
                hideProgressDialog();



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                progressBar.setVisibility(View.GONE);

            }
        }) {



            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("room_name", roomEdit.getText().toString().trim());
                params.put("room_short_name", "");
                params.put("room_city", "");
                params.put("room_state", "");
                params.put("room_country", "");
                params.put("room_disc", descEdit.getText().toString().trim());
                params.put("user_id", SharedPreferenceManager.getId(getActivity()));
                // Coordinates go as plain strings, e.g. 12.3457 becomes "12.3457".
                params.put("lat", latitude + "");
                params.put("lng", longitude + "");
                params.put("comma_seprated_user_ids", "");
                params.put("photo", "");
                params.put("type", "1");
                params.put("pin", pinValue);
                params.put("token",  SharedPreferenceManager.getToken(getActivity()));
                return params;
            }
        };

        try {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        stringRequest.setShouldCache(false);
        Utility.volleyDefaultTimeIncreaseMethod(stringRequest);
        requestQueue.add(stringRequest);
    } catch (NullPointerException ax) {

    }

}
    /**
     * Reads "result" from the reply; only "0" shows the server message as a toast and closes the
     * bottom sheet, other values change nothing.
     */
    private void responseImplement(String response) {
        String result = null;

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response.toString());
            if (jsonObject.has("result")) {

                result = jsonObject.optString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (result.equals("0")) {
            if (!TextUtils.isEmpty(result)) {

                try {
                    jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String msg = jsonObject.getString("message");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Dispatches on view identity; each tab branch clears the list, restyles the three tabs, sets
     * chatroomType and reloads when online.
     */
    @Override
    public void onClick(View view) {
        // Tab for type 0: the create-room button is hidden; offline only reports networkUpdate(1)
        // without a request.
        if (view == publicayout) {

            if(list != null){
                list.clear();
            }
            // The rows are also removed from the recycler directly, so stale rows disappear before
            // the new response arrives.
            recyclerView.removeAllViews();
            recyclerView.invalidate();

            if(roomAdapter != null){
                roomAdapter.notifyDataSetChanged();
            }

            MySingleton.getInstance().setFromSwipeScreen(3);
            noDataTextView.setVisibility(View.GONE);
            privateLayout.setBackgroundResource(R.drawable.genderbg_white);
            publicayout.setBackgroundResource(R.drawable.genderbg_grey_ripple);
            savedLayout.setBackgroundResource(R.drawable.genderbg_white);

            publicImage.setImageResource(R.drawable.world_blue);
            privateImage.setImageResource(R.drawable.private_icon);
            savedImage.setImageResource(R.drawable.saved);

            roomImage.setVisibility(View.GONE);
            if(getActivity() != null){
                publicText.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                privateText.setTextColor(getActivity().getResources().getColor(R.color.dim_grey));
                savedText.setTextColor(getActivity().getResources().getColor(R.color.dim_grey));

            }
            searchEdit.setHint("Search chat rooms by city or country name");

            chatroomType = 0;
            if(isNetworkConnected()){
                if (updateInterface != null) {
                    updateInterface.networkUpdate(0);
                }
                progressBar.setVisibility(View.VISIBLE);
                makeJsonLatlngObjReq();
            }else {
                if (updateInterface != null) {
                    updateInterface.networkUpdate(1);
                }

            }
        }
        // Tab for type 1: the create-room button is shown and enabled only when online, the shared
        // message list is empty and location_off is false.
        if (view == privateLayout) {

            if(list != null){
                list.clear();
            }

            if(roomAdapter != null){
                roomAdapter.notifyDataSetChanged();
            }
            noDataTextView.setVisibility(View.GONE);
            MySingleton.getInstance().setFromSwipeScreen(2);
            privateLayout.setBackgroundResource(R.drawable.genderbg_grey_ripple);
            publicayout.setBackgroundResource(R.drawable.genderbg_white);
            savedLayout.setBackgroundResource(R.drawable.genderbg_white);
            publicImage.setImageResource(R.drawable.world);
            privateImage.setImageResource(R.drawable.private_icon_b);
            savedImage.setImageResource(R.drawable.saved);

            roomImage.setVisibility(View.VISIBLE);
            if(getActivity() != null){
                publicText.setTextColor(getActivity().getResources().getColor(R.color.dim_grey));
                privateText.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                savedText.setTextColor(getActivity().getResources().getColor(R.color.dim_grey));

            }

            searchEdit.setHint("Search chat rooms by name or room id");

            chatroomType = 1;
            if(isNetworkConnected()){
                if(MySingleton.getInstance().getMessageBeanList().isEmpty()){
                    // The button is first enabled, then the location_off test below sets its final
                    // state.
                    roomImage.setClickable(true);
                    if(getActivity() != null){
                        roomImage.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

                    }
                    if(location_off){
                        Log.e("location", location_off+"");
                        roomImage.setClickable(false);
                        if(getActivity() != null){
                            roomImage.setTextColor(getActivity().getResources().getColor(R.color.gray));

                        }
                    }else {
                        roomImage.setClickable(true);
                        if(getActivity() != null){
                            roomImage.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

                        }
                    }
                }else {
                    roomImage.setClickable(false);
                    if(getActivity() != null){
                        roomImage.setTextColor(getActivity().getResources().getColor(R.color.gray));

                    }
                }


                if (updateInterface != null) {
                    updateInterface.networkUpdate(0);
                }
                progressBar.setVisibility(View.VISIBLE);
                makeJsonLatlngObjReq();
            }else {
                if (updateInterface != null) {
                    updateInterface.networkUpdate(1);
                }
                roomImage.setClickable(false);

                if(getActivity() != null){
                    roomImage.setTextColor(getActivity().getResources().getColor(R.color.gray));

                }

            }
        }

        // Tab for type 2: loads saved rooms through saveRoomObjReq; the search hint changes
        // because typing here also filters the adapter locally.
        if (view == savedLayout) {

            if(list != null){
                list.clear();
            }

            if(roomAdapter != null){
                roomAdapter.notifyDataSetChanged();
            }

            searchEdit.setHint("Search");
            noDataTextView.setVisibility(View.GONE);
            MySingleton.getInstance().setFromSwipeScreen(3);
            publicayout.setBackgroundResource(R.drawable.genderbg_white);
            privateLayout.setBackgroundResource(R.drawable.genderbg_white);
            savedLayout.setBackgroundResource(R.drawable.genderbg_grey_ripple);
            publicImage.setImageResource(R.drawable.world);
            privateImage.setImageResource(R.drawable.private_icon);
            savedImage.setImageResource(R.drawable.saved_full_blue);
            roomImage.setVisibility(View.GONE);
            if(getActivity() != null){
                publicText.setTextColor(getActivity().getResources().getColor(R.color.dim_grey));
                privateText.setTextColor(getActivity().getResources().getColor(R.color.dim_grey));
                savedText.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));

            }



            chatroomType = 2;
            if(isNetworkConnected()){
                if (updateInterface != null) {
                    updateInterface.networkUpdate(0);
                }
                saveRoomObjReq();
            }else {
                networkDialog();
            }
        }

        // Opens room creation with the coordinates as strings under "lat" and "longi" and an empty
        // ChatSearchDetail.
        if (view == roomImage) {
            Intent intent = new Intent(FacebookSdk.getApplicationContext(), CreateActivity.class);
            intent.putExtra("lat", latitude+"");
            intent.putExtra("longi", longitude+"");
            intent.putExtra("ChatSearchDetail", new ChatSearchDetail());
            startActivity(intent);
        }

        // setText("") fires afterTextChanged, which for empty text calls showDefaultChatRoom;
        // onResume is then invoked directly to refresh the app bar and issue a location search,
        // followed by another makeJsonLatlngObjReq.
        if (view == cancelImg) {
            searchEdit.setText("");

            if(list != null){
                list.clear();
            }

            if(roomAdapter != null){
                roomAdapter.notifyDataSetChanged();
            }

            if(isNetworkConnected()){
                onResume();
                progressBar.setVisibility(View.VISIBLE);
                makeJsonLatlngObjReq();
            }else {
                networkDialog();
            }

        }
    }

    /**
     * Reports the offline state to the host through networkUpdate(1) on the UI thread, so RTM
     * callbacks on other threads can call it; when the fragment is detached the
     * NullPointerException is swallowed.
     */
    private void networkDialog(){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (updateInterface != null) {
                        updateInterface.networkUpdate(1);
                    }

                }
            });
        } catch (NullPointerException ax) {

        }
    }
    /**
     * Room name must be non-empty after trimming; otherwise an alert shows, focus moves to the
     * field and false is returned.
     */
    public boolean validation() {
        room_name = roomEdit.getText().toString().trim();
        if (room_name.length() == 0) {
            ChatGroupFragment.this.alertShow(getActivity(), "Please enter room name");

            roomEdit.requestFocus();
            return false;
        }
        return true;
    }

    /*******  AlertDialog method is used here for validation input field **********/
    private void alertShow(Activity act, String msg) {
        // The OK button has no action of its own; pressing it just closes the alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Create Room");
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /*-----------------------  this is for the profile picture -------*/

    private void showImagePickerOptions() {
        // The picker routes camera and gallery choices to their launch methods after a short
        // toast; removing the image does nothing here.
        Picker.alertChoose(getActivity(), new Picker.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                Toast.makeText(getActivity(), "Camera", Toast.LENGTH_SHORT).show();
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
                Toast.makeText(getActivity(), "Gallery", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRemoveImage() {
            }
        });
    }

    /**
     * A MediaStore row is inserted to get imageUri, but the capture intent carries no output Uri,
     * so the camera returns a small bitmap in the "data" extra, which onActivityResult reads.
     */
    private void launchCameraIntent() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        imageUri = requireActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(cameraIntent, REQUEST_CAMERA_PROFILE);
    }



    /**
     * Three branches by request code: camera image, gallery image, and the room screen returning
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every result; launchGalleryIntent sets it to true before leaving the app.
        MySingleton.getInstance().setInSideApp(false);
        // The camera bitmap is shown, saved to MediaStore through getImageUri at 1000 by 1000
        // pixels, and its file path is resolved with getPath.
        if (requestCode == REQUEST_CAMERA_PROFILE && data != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            userImage.setImageBitmap(bitmap);
            Uri uri = getImageUri(getActivity(), bitmap);
            File finalFile = new File(getPath(uri));
            filePath = getPath(uri);
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.alertInternet(getActivity(), "", "could not update Profile Image.Check your phone's connection and try again");
            }
        }

        // The picked image's path is resolved, decoded, scaled and written as JPEG quality 80 to
        // the file named by getFilename.
        if (requestCode == PICK_IMAGE_REQUEST_PROFILE && data != null) {
            imageUri = data.getData();
            filePath = getPath(imageUri);
            Log.e("file", filePath);
            userImage.setImageURI(imageUri);

            Bitmap picture = BitmapFactory.decodeFile(filePath);
            // Worked case: a 1200 by 900 picture scales by 600 / 1200.0 = 0.5, giving 600 by 450.
            final int THUMBNAIL_SIZE = 600;
            int width = picture.getWidth();
            int height = picture.getHeight();

            // Scale to a fixed width, keeping the aspect ratio
            Bitmap bitmap = Bitmap.createScaledBitmap(picture, THUMBNAIL_SIZE, (int)(height * (THUMBNAIL_SIZE / (double) width)), true);

            String file = getFilename();
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("file", file);
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.alertInternet(getActivity(), "", "could not update Profile Image.Check your phone's connection and try again");
            }

        }

        // Returning from the room screen with RESULT_OK allows the next room launch and reloads
        // the list for the current tab.
        if(requestCode == REQUEST_ACTIVITY && resultCode == Activity.RESULT_OK){
            openFlag = false;
            noDataTextView.setVisibility(View.GONE);
            if(list != null){
                list.clear();
            }

            if(roomAdapter != null){
                roomAdapter.notifyDataSetChanged();
            }
            showDefaultChatRoom();
        }
    }



    /**
     * Reloads the list of the current tab without restyling it: type 0 uses the location search,
     * type 1 also resets the create-room button, type 2 loads saved rooms; offline it only reports
     * networkUpdate(1).
     */
    private void showDefaultChatRoom(){
        if(chatroomType == 0){
            if(isNetworkConnected()){
                if (updateInterface != null) {
                    updateInterface.networkUpdate(0);
                }
                progressBar.setVisibility(View.VISIBLE);
                makeJsonLatlngObjReq();
            }else {
                networkDialog();
            }
        }else if(chatroomType == 1){
            if(isNetworkConnected()){
                if(MySingleton.getInstance().getMessageBeanList().isEmpty()){
                    roomImage.setClickable(true);
                    if(getActivity() != null){
                        roomImage.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

                    }
                    if(location_off){
                        Log.e("location", location_off+"");
                        roomImage.setClickable(false);
                        if(getActivity() != null){
                            roomImage.setTextColor(getActivity().getResources().getColor(R.color.gray));

                        }
                    }else {
                        roomImage.setClickable(true);
                        if(getActivity() != null){
                            roomImage.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

                        }
                    }
                }else {
                    roomImage.setClickable(false);
                    if(getActivity() != null){
                        roomImage.setTextColor(getActivity().getResources().getColor(R.color.gray));

                    }
                }


                progressBar.setVisibility(View.VISIBLE);
                if (updateInterface != null) {
                    updateInterface.networkUpdate(0);
                }
                makeJsonLatlngObjReq();
            }else {
                networkDialog();
                roomImage.setClickable(false);
                if(getActivity() != null){
                    roomImage.setTextColor(getActivity().getResources().getColor(R.color.gray));

                }

            }
        }else if(chatroomType == 2){
            if(isNetworkConnected()){
                if (updateInterface != null) {
                    updateInterface.networkUpdate(0);
                }

                saveRoomObjReq();
            }else {
                networkDialog();
            }
        }
    }

    /**
     * Creates the ProfileImages folder when needed and returns a path named after the user id,
     * e.g. id "42" gives ".../ProfileImages/42.jpg"; an older file at that path is deleted first.
     */
    public String getFilename() {
        File file = new File(ImageUtil.getAppSpecificAlbumStorageDir(getActivity()), "ProfileImages");
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath()+ "/"+ SharedPreferenceManager.getId(getActivity()) + ".jpg");
        File file1 = new File(uriSting);
        if (file1.exists()) {
            file1.delete();
        }
        return  uriSting;

    }



    /**
     * The first column of the Uri row is taken as a document id and cut after the last ':', so
     * "image:1234" becomes "1234"; that id is then looked up among MediaStore images to read the
     * DATA column. An empty first query leaves the result "".
     */
    public String getPath(Uri uri) {

        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String path = "";
        if (cursor != null && cursor.moveToFirst()) {
            String document_id = cursor.getString(0);
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();

            cursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return path;
    }




    /**
     * Marks the app as left in MySingleton before the picker opens; onActivityResult clears the
     * mark.
     */
    private void launchGalleryIntent() {
        MySingleton.getInstance().setInSideApp(true);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);


        intent.setType("image/*");

        startActivityForResult(intent, PICK_IMAGE_REQUEST_PROFILE);
    }

    /**
     * Scales to 1000 by 1000 regardless of aspect ratio, inserts the image into MediaStore under
     * the title "Title" and returns the Uri from the returned string.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        Bitmap bitmap = Bitmap.createScaledBitmap(inImage, 1000, 1000, true);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }







    /**
     * Location uses only the network provider: when it is disabled the enable-location prompt is
     * shown, otherwise the last known fix is read.
     */
    private void getLOcation() throws IOException {

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


        if (!locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            statusCheck();
        } else {
            getLatitudeValue();

        }


    }

    /**
     * Rechecks the network provider on its own, so it can be called without a prior check.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    /**
     * Yes opens the system location settings; No closes the prompt and dismisses the progress
     * dialog.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        pDialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    // Converts Arabic-Indic and Extended Arabic-Indic digits to ASCII digits
    private static String arabicToDecimal(String number) {
        char[] chars = new char[number.length()];
        for(int i=0;i<number.length();i++) {
            char ch = number.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }
    /**
     * Needs fine or coarse location; with neither it requests fine location through the activity
     * and marks location_off. With a fix it stores rounded coordinates and geocodes them; with no
     * fix it only marks location_off and sends no request.
     */
    private void getLatitudeValue() throws IOException {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)

                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            location_off = true;

            pDialog.dismiss();

        } else {
            Location lastKnownLocation;

            location_off = false;
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (lastKnownLocation != null) {

                // The coordinate text is brought to ASCII digits with '.' as separator before
                // parsing.
                String latStr  = arabicToDecimal(lastKnownLocation.getLatitude()+"");
                String longStr  = arabicToDecimal(lastKnownLocation.getLongitude()+"");
                if(latStr.contains(",") || longStr.contains(",")){
                    latStr = latStr.replace(",",".");
                    longStr = longStr.replace(",",".");
                }
                double lat = Double.parseDouble(latStr);
                double lng = Double.parseDouble(longStr);

                // Rounds to four decimals, e.g. 12.345678 becomes "12.3457" and then 12.3457.
                DecimalFormat df = new DecimalFormat("####0.0000");
                latitude = Double.parseDouble(df.format(lat));
                longitude = Double.parseDouble(df.format(lng));

                // getFromLocation blocks on I/O, so it runs on a new thread and the results are
                // posted back to the UI thread.
                final Geocoder geo = new Geocoder(getActivity(), Locale.getDefault());
                new Thread(() -> {
                    final List<Address> addresses;
                    try {
                        addresses = geo.getFromLocation(latitude, longitude, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // A detached fragment ends the thread without touching fields.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        // If the view was destroyed meanwhile, the result is dropped so no
                        // destroyed view is touched.
                        if (getView() == null) {
                            return;
                        }
                        // Only the first match is used, and its getters can return null, which
                        // makeJsonLatlngObjReq handles for city through isNullOrEmpty.
                        if (addresses != null && !addresses.isEmpty()) {
                            city = addresses.get(0).getLocality();
                            country = addresses.get(0).getCountryName();
                            country_code = addresses.get(0).getCountryCode();
                            state = addresses.get(0).getAdminArea();
                            postalCode = addresses.get(0).getPostalCode();
                            address = addresses.get(0).getAddressLine(0);
                        }

                        // The location search runs even when no address was found, falling back to
                        // the stored location values.
                        progressBar.setVisibility(View.VISIBLE);
                        makeJsonLatlngObjReq();
                    });
                }).start();
            }else {
                location_off = true;
            }

        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        charSequence.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Marks that the user has typed and keeps the cursor visible.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        charSequence.toString().toLowerCase(Locale.getDefault());
        flag = true;
        searchEdit.setCursorVisible(true);
    }

    /**
     * Main search logic: up to 2 trimmed characters keep the current list, 3 or more start a
     * server text search, and empty text reloads the default list; in the saved tab the adapter is
     * also filtered locally.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Lowercased before trimming; cancel-button visibility is set from this untrimmed length
        // and finally from the raw length at the end.
        city_name_insert = editable.toString().toLowerCase(Locale.getDefault());
        searchEdit.setCursorVisible(true);

        if (city_name_insert.length() >= 1) {
            cancelImg.setVisibility(View.VISIBLE);
        } else {
            cancelImg.setVisibility(View.GONE);
        }

        city_name_insert = city_name_insert.trim();
        if(chatroomType == 2) {
            if (roomAdapter != null) {
                // Local filtering applies for 1 to 3 characters; longer text resets the filter, so
                // with 3 characters both the filter and a server search run.
                if(editable.length() > 0 && editable.length() <=3){
                    roomAdapter.getFilter().filter(editable.toString());
                    cancelImg.setVisibility(View.VISIBLE);
                }else {
                    roomAdapter.getFilter().filter("");
                    cancelImg.setVisibility(View.GONE);
                }

            }
        }


        // Worked case: "ab" keeps the current list, "abc" clears it and calls makeJsonByRoomObjReq
        // with "abc".
        if(city_name_insert.length() > 2) {
            if(list != null && list.size()>0){
                list.clear();
            }

            if(roomAdapter != null){
                roomAdapter.notifyDataSetChanged();
            }
            makeJsonByRoomObjReq();
        } else {
            if(roomAdapter != null){
                roomAdapter.notifyDataSetChanged();
            }

        }

        if(editable.length()<1){
            cancelImg.setVisibility(View.GONE);
            showDefaultChatRoom();
        }else {
            cancelImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Performs a DNS lookup, which blocks and so belongs off the main thread; it returns false on
     * any exception and true whenever the lookup succeeds.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            return !ipAddr.equals("");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onDeleteClick(int Index) {

    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }


    /**
     * Both removals happen before super.onDestroyView, while getActivity still returns the host
     * used for registration.
     */
    @Override
    public void onDestroyView() {
        mChatManager.unregisterListener(mClientListener);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNetworkReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Asks the room owner for access to a locked room
    private void sendPeerMessage(final String userid) {
        // The request text is JSON with the sender's user name, the current time in milliseconds
        // as message_id, and type 26, sent to the owner's user id with the chat manager's send
        // options; a failure is only logged.
        RtmMessage message = mRtmClient.createMessage();
        JSONObject jsonObject = new JSONObject();
        long currentTime = System.currentTimeMillis();
        try {
            jsonObject.put("from", SharedPreferenceManager.getUserName(FacebookSdk.getApplicationContext()));
            jsonObject.put("message_id", currentTime);
            jsonObject.put("type", 26);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setText(jsonObject.toString());
        mRtmClient.sendMessageToPeer(userid, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());

            }
        });
    }


    /**
     * Set when a room screen launch starts; cleared only when that screen returns RESULT_OK.
     */
    boolean openFlag = false;
    /**
     * Room whose owner was asked for access; onMessageReceived accepts replies only from its user
     * id.
     */
    ChatSearchDetail s_detail;
    /**
     * Set in onCreateView and attached to every adapter the responses create.
     */
    ChatRoomAdapter.MyClickListener myClickListener;
    // RTM Listener
    class MyRtmClientListener implements RtmClientListener {
        /**
         * Reconnecting and aborted states report offline through networkDialog; the connected
         * state calls onResume on the UI thread to refresh the bar and reload the list; other
         * states are ignored.
         */
        @Override
        public void onConnectionStateChanged(final int state, int reason) {
            switch (state) {
                case RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING:
                    networkDialog();
                    break;
                case RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED:
                    networkDialog();
                    break;
                case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED:
                    Log.e("connection", "Connected");
                    if(getActivity()!= null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onResume();
                            }
                        });
                    }
                    break;
            }
        }

        /**
         * Parses the text as JSON on the UI thread; only type 27 from the owner stored in s_detail
         * is handled, where value 0 closes the PIN dialog with a rejection toast and any other
         * value opens the room, still guarded by openFlag. Non-JSON text or a missing field is
         * caught and printed.
         */
        @Override
        public void onMessageReceived(final RtmMessage rtmMessage, final String peerId) {

            if(getActivity() != null)
            {
                getActivity().runOnUiThread(() -> {
                    try {
                        String request = rtmMessage.getText();
                        JSONObject jsonObject = new JSONObject(request);
                        int type = jsonObject.getInt("type");
                        // Reply of the room owner to an access request
                        if (type == 27 && s_detail != null && peerId != null
                                && peerId.equals(s_detail.getUserid())) {
                            int value = (int) jsonObject.getInt("value");
                            if (value == 0) {
                                alertDialog.dismiss();
                                Toast.makeText(FacebookSdk.getApplicationContext(), "Request Rejected !", Toast.LENGTH_LONG).show();
                            }
                            else {
                                alertDialog.dismiss();
                                if (!openFlag)
                                {
                                    openFlag = true;
                                    Intent intent = new Intent(getActivity(), ChatRoomNewActivity.class);
                                    intent.putExtra("ChatSearchDetail", s_detail);
                                    intent.putExtra("ChatRoomType", chatroomType);
                                    startActivityForResult(intent, REQUEST_ACTIVITY);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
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

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

        }
    }

}
