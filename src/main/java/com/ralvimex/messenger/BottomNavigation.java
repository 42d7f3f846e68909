/*
 * Runs the main screen shown after sign-in: a toolbar with the user's name, status and photo, a
 * bottom navigation bar wired to a NavController, a network banner and a bar that reopens a
 * minimised call. onCreate loads friend IDs into the MySingleton state, registers local broadcast
 * receivers for network state and call time, checks for an in-app update, starts MyService,
 * uploads the device contacts until the server returns friends, and fetches blocked rooms and
 * blocked users into shared preferences. Each onResume clears notifications and, except on a fresh
 * run, posts the user's status. The server's reply drives the update dialogs and the chat badge.
 * Much of the state is read from and written to MySingleton, and one lazily created Volley queue
 * serves all four requests. The receivers registered in onCreate are unregistered in onDestroy.
 */
package com.ralvimex.messenger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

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
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ralvimex.messenger.activities.CallMinimiseService;
import com.ralvimex.messenger.activities.MyService;
import com.ralvimex.messenger.callbacks.UpdateInterface;
import com.ralvimex.messenger.chatmodule.activity.VideoChatViewActivity;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.AppDatabase;
import com.ralvimex.messenger.chatmodule.model.CallLogsRepository;
import com.ralvimex.messenger.chatmodule.model.MessageRepository;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.circledialog.BaseCircleDialog;
import com.ralvimex.messenger.circledialog.CircleDialog;
import com.ralvimex.messenger.circledialog.view.listener.OnButtonClickListener;
import com.ralvimex.messenger.easypermissions.EasyPermissions;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.block.BlockDetails;
import com.ralvimex.messenger.model.block.BlockModel;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.chatroom.ChatSearchModel;
import com.ralvimex.messenger.model.contacts.Contacts;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UpdateInterface methods let callers hide or show the toolbar, redraw it from saved
 * preferences and toggle the network banner. refreshAppBar is also called at the end of every
 * onResume, so the toolbar always reflects the latest saved profile.
 */
public class BottomNavigation extends AppCompatActivity implements View.OnClickListener, BottomNavigationView.OnNavigationItemReselectedListener, UpdateInterface {

    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Holds whichever circle dialog was shown last, because alertUpdate, forceUpdate and
     * ContactDialog all assign it. The permission-denied path dismisses whatever it currently
     * points to.
     */
    private BaseCircleDialog dialogFragment;
    /**
     * Reassigned by each update dialog, so the button handlers that call builder.dismiss() act on
     * the most recently built update dialog.
     */
    private CircleDialog.Builder builder;
    /**
     * Set only once ContactDialog has run, which is why onRequestPermissionsResult checks it for
     * null before dismissing.
     */
    private CircleDialog.Builder builder1;
    BottomNavigationView navView;
    public static final String TAG = "AGApplication";
    /**
     * Passed to startUpdateFlowForResult and matched again in onActivityResult to recognise the
     * in-app update result.
     */
    private int MY_REQUEST_CODE = 111;
    /**
     * Filled in onCreate from the installed package info and sent as app_version in the status
     * request. It stays empty if the package lookup fails.
     */
    private String version_name = "";
    /**
     * Created in onCreate as a non-cancelable builder. The update methods set its title, message
     * and buttons alongside the circle dialog they show.
     */
    AlertDialog.Builder alertDialog;
    /**
     * Created lazily by whichever request method runs first and reused by all later ones, so every
     * request shares one queue.
     */
    RequestQueue requestQueue;
    /**
     * Cached in onCreate and used by checkOnlineStatus and makeJsonObjReq, while blockApi and
     * blockContactApi read the token from preferences again on each call.
     */
    private String token;
    private String userId;
    @Nullable
    BadgeDrawable badge;
    Toolbar myToolbar;
    /**
     * The cleaned contact list built by LoadContact, with valid names first, which makeJsonObjReq
     * serialises into the upload body.
     */
    ArrayList<Contacts> contacts;
    /**
     * Raw contacts appended row by row by LoadContact and then replaced by the cleaned list.
     */
    ArrayList<Contacts> selectUsers;
    ImageView userImage;
    ImageView statusImage;
    ImageView editImage, cancelImg;
    EditText searchEdit;
    private ImageView editProEdit;
    TextView statusText;
    private TextView callTimer;
    String url = "https://backend.example/api/user.php?activity=update_status";
    private ArrayList list;
    /**
     * Opened on the main thread in showContacts, then read to the end and closed by LoadContact on
     * its background thread.
     */
    Cursor phones;
    FontRegular userText;
    /**
     * The banner is shared by the network receiver, networkUpdate and the two-second "Updating..."
     * message, so whichever runs last decides its text and visibility.
     */
    TextView networkStatusText;
    /**
     * Bar that returns to a running call. It is shown only while the singleton reports that the
     * call runs in the background.
     */
    private View callMinimiseView;
    private AppDatabase noteDatabase;

    /**
     * Listens for the local "network_action" broadcast. A broadcast without the extra counts as
     * network available, so the banner is hidden.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            boolean network = intent.getBooleanExtra("is_network_available", true);
            // checks the network status
            if (network) {
                networkStatusText.setVisibility(View.GONE);
            } else {
                networkStatusText.setText("NO Network...");

                networkStatusText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Sets a Crashlytics custom key from a separate thread so the call does not run on the UI
     * thread.
     */
    private void backgroundThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseCrashlytics.getInstance().setCustomKey("int_key", 50);
            }
        }).start();
    }

    /**
     * Setup order matters: the layout must be inflated before any findViewById, the parent view is
     * stored before other components use the singleton, and the NavController is looked up only
     * after the layout containing nav_host_fragment exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bottom_navigation);

        // The signed-in user's id, sent later as contact_from_id when the contacts are uploaded.
        userId = SharedPreferenceManager.getId(getApplicationContext());

        myToolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(myToolbar);
        View parentLayout = findViewById(android.R.id.content);
        // Publishes the root content view through the singleton. onResume stores it again, so it
        // points at this screen whenever the screen is in front.
        MySingleton.getInstance().setParentView(parentLayout);
        UserSearchRepository repository = new UserSearchRepository(getApplicationContext());
        MessageRepository messageRepository = new MessageRepository(getApplicationContext());
        CallLogsRepository callLogsRepository = new CallLogsRepository(getApplicationContext());
        // Mended: the user list (the friends that presence, profile, bio, photo, username and
        // account-deleted messages go to) was never filled.
        repository.getAllFriendsID(new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // The async result is cast to a list of friend ID strings and copied into a new
                // ArrayList before it is stored in the singleton.
                MySingleton.getInstance().setUserList(new ArrayList<>((List<String>) output));
            }
        });

        alertDialog = new AlertDialog.Builder(
                BottomNavigation.this);

        // The builder is non-cancelable, so dialogs built from it cannot be dismissed with Back or
        // an outside tap.
        alertDialog.setCancelable(false);
        // Both local receivers are registered here and unregistered in onDestroy, so they live
        // exactly as long as this activity instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mNetworkReceiver, new IntentFilter("network_action"));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                callTimerReceiver, new IntentFilter("call_timer"));
        userImage = findViewById(R.id.user_image);
        userText = findViewById(R.id.userName);
        statusText = findViewById(R.id.status);
        statusImage = findViewById(R.id.onlineStatus);
        networkStatusText = findViewById(R.id.network_status);
        callTimer = findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);

        // Restores the minimise bar's visibility straight away, before any call_timer broadcast
        // arrives.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        // Tapping the bar rebuilds the voice call screen from the saved CallModel, passing the
        // same extras the call screen was started with. Nothing happens when no CallModel is
        // stored.
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                if (callModel != null) {
                    MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                    Intent intent = new Intent(BottomNavigation.this, VoiceChatViewActivity.class);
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
        // Shows "Updating..." for 2000 ms when the singleton flag is false. The flag is set back
        // to false further down in onCreate, so each new creation of this activity shows the
        // message again.
        if (!MySingleton.getInstance().isStatusFlag()) {
            networkStatusText.setText("Updating...");

            networkStatusText.setVisibility(View.VISIBLE);
            MySingleton.getInstance().setStatusFlag(true);
            // A Handler built with no arguments binds to the current thread's looper. Here that is
            // the main thread, so hiding the banner later runs safely on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    networkStatusText.setVisibility(View.GONE);
                }
            }, 2000);
        }
        // Starts Play's immediate update flow only when an update is available and the IMMEDIATE
        // type is allowed. The outcome returns to onActivityResult under MY_REQUEST_CODE, and a
        // SendIntentException is only printed.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo
                            , AppUpdateType.IMMEDIATE
                            , (Activity) BottomNavigation.this
                            , MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });

        navView = findViewById(R.id.nav_view);
        // Reads the installed version name, which checkOnlineStatus sends so the server can decide
        // between optional and forced updates.
        PackageInfo pInfo = null;
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            version_name = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Marks all four tabs as top-level destinations, so the action bar shows no Up arrow on
        // any of them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_calls, R.id.navigation_setting).build();

        MySingleton.getInstance().setStatusFlag(false);
        MySingleton.getInstance().setDeleteFlag(false);
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navView.getChildAt(0);

        // setupActionBarWithNavController updates the toolbar title from the current destination,
        // and setupWithNavController makes tab taps navigate.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        // Setting a reselect listener makes BottomNavigationView call it instead of the selected
        // listener when the current tab is tapped again. Because the body does nothing,
        // reselecting a tab leaves the navigation stack as it is.
        navView.setOnItemReselectedListener(new NavigationBarView.OnItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                int id = item.getItemId();

            }
        });
        selectUsers = new ArrayList<>();
        token = SharedPreferenceManager.getToken(getApplicationContext());

        // Creates badges on the dashboard and calls tabs. Their visibility is decided later from
        // the singleton's chat_room and missed-call values.
        badge = navView.getOrCreateBadge(R.id.navigation_dashboard);

        missCallBadge = navView.getOrCreateBadge(R.id.navigation_calls);

        MySingleton.getInstance().setStartFromNotification(false);

        // Hands this activity to the singleton so code outside this class can reach the current
        // main screen.
        MySingleton.getInstance().setActivity(this);

        // On a fresh run MyService is stopped and started again, the application's onCreate and
        // onAppForeground are called by hand, and the flag is cleared so this runs once. On any
        // later creation the service only receives another start.
        if (MySingleton.getInstance().isFreshRun()) {
            stopService(new Intent(this, MyService.class));
            startService(new Intent(this, MyService.class));
            MySingleton.getInstance().setFreshRun(false);
            ((AGApplication) getApplicationContext()).onCreate();
            ((AGApplication) getApplicationContext()).onAppForeground();
        } else {
            startService(new Intent(this, MyService.class));
        }

        // The shared flag is set only after the server returns a non-empty friend list, so the
        // contacts are uploaded again on every creation until that happens.
        if (!SharedPreferenceManager.isContactShared(this)) {
            showContacts();
        }
        // With an active call, the voice branch prepares intent extras from the saved CallModel.
        // The other branch also starts CallMinimiseService. Both branches first copy the call's
        // search details into the singleton.
        if (MySingleton.getSingle_instance().isActiveCall()) {
            if (MySingleton.getSingle_instance().isCallRunInBackground()) {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                if (callModel != null) {
                    MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                    Intent intent = new Intent(this, VoiceChatViewActivity.class);
                    intent.putExtra("chatMode", callModel.isPeerMode());
                    intent.putExtra("targetName", callModel.getTargetName());
                    intent.putExtra("userId", callModel.getUserId());
                    intent.putExtra("imagePath", callModel.getImagePath());
                    intent.putExtra("SearchDetails", callModel.getS_detail());
                    intent.putExtra("callId", callModel.getCallId());
                    intent.putExtra("type", callModel.getType());
                }
            } else {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                if (callModel != null) {
                    MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                    startService(new Intent(getApplicationContext(), CallMinimiseService.class));
                    Intent intent = new Intent(this, VideoChatViewActivity.class);
                    intent.putExtra("chatMode", callModel.isPeerMode());
                    intent.putExtra("targetName", callModel.getTargetName());
                    intent.putExtra("userId", callModel.getUserId());
                    intent.putExtra("imagePath", callModel.getImagePath());
                    intent.putExtra("SearchDetails", callModel.getS_detail());
                    intent.putExtra("callId", callModel.getCallId());
                    intent.putExtra("type", callModel.getType());
                }
            }
        }

        // Both block lists are fetched on every creation, so the preferences hold the server's
        // current lists after each successful reply.
        blockApi();
        blockContactApi();
    }

    /**
     * The "Start download" toast appears for any result of the update flow. A result other than
     * RESULT_OK is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_REQUEST_CODE) {
            Toast.makeText(getApplicationContext(), "Start download", Toast.LENGTH_SHORT).show();
            if (resultCode != RESULT_OK) {
                Log.e("Update flow failed! Result code: ", "" + resultCode);
            }
        }
    }

    /**
     * Posts the token, status "0" and the app version to the status endpoint. A reply goes to
     * responseImplementUpdate and then marks the user as logged in, while an error is only logged.
     * onResume calls this on every resume except a fresh run.
     */
    private void checkOnlineStatus() {
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.accumulate("token", token);
            jsonBody.accumulate("status", "0");
            jsonBody.accumulate("app_version", version_name);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest strreq = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("dashboardStatus", "" + response);
                        responseImplementUpdate(response);
                        MySingleton.getInstance().setLogin(true);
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
            // The body is sent as JSON, so getParams returns an empty map and only the
            // Content-Type header is set.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

        };

        // Adding request to request queue
        try {
            // The queue is created once and reused, and the response is not cached, so every
            // resume reaches the server.
            if (requestQueue == null) {
                // Creates the shared queue on first use. setShouldCache(false) stops Volley from
                // answering from its cache, so each request reaches the server.
                requestQueue = Volley.newRequestQueue(getBaseContext());
            }
            strreq.setShouldCache(false);
            requestQueue.add(strreq);
            Utility.volleyDefaultTimeIncreaseMethod(strreq);


        } catch (NullPointerException e) {

        }
    }

    /**
     * Returns true only for null or "", so a whitespace-only string such as "  " counts as not
     * empty.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The data object must contain app_update, force_update, private_room, saved_room, chat_room
     * and app_package_name. Any missing key throws JSONException, which skips the dialogs and the
     * badge update. The toast check below still runs afterwards.
     */
    private void responseImplementUpdate(JSONObject response) {
        String result = null, message = "";
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(response.toString());

            if (jsonBody.has("result")) {
                result = jsonBody.optString("result");

            }
            message = jsonBody.optString("message");

            JSONObject userStatus = jsonBody.getJSONObject("data");

            String appVersion = userStatus.getString("app_update");
            String force_update = userStatus.getString("force_update");

            // The three room values and the store package name are stored in the singleton. The
            // badge logic and the optional UPDATE button read them from there.
            MySingleton.getInstance().setPrivate_room(userStatus.getInt("private_room"));

            MySingleton.getInstance().setSaved_room(userStatus.getInt("saved_room"));

            MySingleton.getInstance().setChat_room(userStatus.getInt("chat_room"));

            MySingleton.getInstance().setAppPackageName(userStatus.getString("app_package_name"));
            // The date saved by the LATER button. An empty value is replaced with "xyz", which can
            // never equal a formatted date, so the optional prompt is shown.
            String date = SharedPreferenceManager.getCurrentDate(getApplicationContext());
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            if (isNullOrEmpty(date)) {
                date = "xyz";
            }
            Date dateObj = new Date();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObj);
            // Adding zero days leaves the date unchanged. today is formatted as a two-digit day, a
            // two-digit month and a four-digit year separated by slashes, matching the format
            // LATER saves.
            calendar.add(Calendar.DATE, 0);
            Date newDate = calendar.getTime();

            String today = sdf.format(newDate);

            // An optional update is offered at most once a day, after "LATER" stored today's date
            if (appVersion.equals("1") && force_update.equals("0")) {
                if (!date.equals(today)) {
                    alertUpdate(BottomNavigation.this, "Updates ", "New Updates available ");
                }
            } else if (appVersion.equals("1") && force_update.equals("1")) {
                // force_update "1" leads to forceUpdate whatever app_update is, app_update "1"
                // with force_update "0" leads to the daily optional prompt, and "0" with "0" shows
                // nothing.
                forceUpdate(BottomNavigation.this, "Updates ", "Mandatory Updates");
            } else if (appVersion.equals("0") && force_update.equals("1")) {
                forceUpdate(BottomNavigation.this, "Updates ", "Mandatory Updates");
            }
            // Uses the chat_room value just stored, so the dashboard badge matches the latest
            // reply without waiting for the next resume.
            if (MySingleton.getInstance().getChat_room() == 1) {
                if (badge != null) {
                    badge.setVisible(true);
                }
            } else {
                if (badge != null)
                    badge.setVisible(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // result stays null when the reply has no "result" key. A missing, empty or non-"0" result
        // shows the server message as a toast, for example "1"; only "0" stays silent.
        if (TextUtils.isEmpty(result) || !result.equals("0")) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Function to show settings alert dialog
     */
    private void alertUpdate(final Activity act, String title, String message) {

        // Setting Dialog Title

        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting Positive "UPDATE" Button
        alertDialog.setPositiveButton("UPDATE",
                new DialogInterface.OnClickListener() {
                    // Same behaviour as the circle dialog's UPDATE button: it opens the store page
                    // for the package name received from the server, or reports no connection.
                    public void onClick(DialogInterface dialog, int which) {
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            String appPackageName = MySingleton.getInstance().getAppPackageName();
                            try {
                                // The market: scheme opens the store app. If no app can handle
                                // that intent, ActivityNotFoundException switches to the store's
                                // web page for the same package.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                        } else {

                            AppUtils.alertInternet(BottomNavigation.this, "", "could not Logout.Check your phone's connection and try again");
                        }
                    }
                });
        // Setting Negative "LATER" Button
        alertDialog.setNegativeButton("LATER",
                new DialogInterface.OnClickListener() {
                    // Saves today's date in the same dd/MM/yyyy format that
                    // responseImplementUpdate compares against, which hides the optional prompt
                    // for the rest of the day.
                    public void onClick(DialogInterface dialog, int which) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        Date dateObj = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateObj);
                        calendar.add(Calendar.DATE, 0);
                        Date newDate = calendar.getTime();
                        String today = sdf.format(newDate);
                        SharedPreferenceManager.setCurrentDate(getApplicationContext(), today);
                        dialog.cancel();
                    }
                });

        boolean st = MySingleton.getInstance().isFreshRun();


        // The dialog is non-cancelable and ignores outside taps, so the user must choose UPDATE or
        // LATER. Both buttons dismiss the builder first.
        builder = new CircleDialog.Builder()
                .setTitle(title)
                .setText(message)
                .setCancelable(false)
                .setTextColor(Color.parseColor("#000000"))
                .setCanceledOnTouchOutside(false)
                .setNeutral("UPDATE", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder.dismiss();
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            String appPackageName = MySingleton.getInstance().getAppPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                        } else {

                            AppUtils.alertInternet(BottomNavigation.this, "", "could not Logout.Check your phone's connection and try again");
                        }
                        return false;
                    }
                })
                .setNegative("LATER", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder.dismiss();

                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        Date dateObj = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateObj);
                        calendar.add(Calendar.DATE, 0);
                        Date newDate = calendar.getTime();
                        String today = sdf.format(newDate);
                        SharedPreferenceManager.setCurrentDate(getApplicationContext(), today);
                        return false;
                    }
                });

        // The optional prompt is skipped on a fresh run. checkOnlineStatus is also skipped then,
        // so this guard only matters if the flag changes between the request and its reply.
        if (!MySingleton.getInstance().isFreshRun()) {
            dialogFragment = builder.show(getSupportFragmentManager());
        }
    }

    /**
     * Function to show settings alert dialog
     */
    private void forceUpdate(final Activity act, String title, String message) {

        // Setting Dialog Title

        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting Positive "Updates" Button
        alertDialog.setPositiveButton("Updates",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } else {

                            AppUtils.alertInternet(BottomNavigation.this, "", "could not Logout.Check your phone's connection and try again");
                        }
                    }
                });

        // Unlike the optional prompt, there is no LATER button. The store link uses this app's own
        // package name, not the one from the server, and a cancel also sends the user to the
        // store.
        builder = new CircleDialog.Builder()
                .setTitle(title)
                .setText(message)
                .setCancelable(false)
                .setTextColor(Color.parseColor("#000000"))
                .setCanceledOnTouchOutside(false)
                .setNeutral("Updates", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder.dismiss();
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } else {

                            AppUtils.alertInternet(BottomNavigation.this, "", "could not Logout.Check your phone's connection and try again");
                        }
                        return false;
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } else {

                            AppUtils.alertInternet(BottomNavigation.this, "", "could not Logout.Check your phone's connection and try again");
                        }
                    }
                })

        ;


        // Shown without a fresh-run check, so a forced update is displayed whenever the server
        // asks for one.
        dialogFragment = builder.show(getSupportFragmentManager());
    }

    /**
     * Interface callback that only reads the item id. The reselect listener registered in onCreate
     * is a separate object with the same empty behaviour.
     */
    @Override
    public void onNavigationItemReselected(@NonNull final MenuItem item) {
        int id = item.getItemId();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Explains why contacts are needed before the system prompt appears. Allow dismisses the
     * dialog and requests READ_CONTACTS with code 102, and Not Now only dismisses it, so the
     * upload is tried again on a later creation.
     */
    private void ContactDialog() {
        dialogFragment = (builder1 = new CircleDialog.Builder()
                .setText(getResources().getString(R.string.contact_message))
                .setTextColor(Color.parseColor("#000000"))
                .setBodyView(R.layout.body_view1)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNeutral("Allow", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder1.dismiss();
                        dialogFragment.dismiss();
                        dialogFragment.dialogDismiss();
                        String[] perms = {Manifest.permission.READ_CONTACTS};
                        // Request code 102 is the only code onRequestPermissionsResult reacts to.
                        EasyPermissions.requestPermissions(BottomNavigation.this, "", 102, perms);

                        return false;
                    }
                })
                .setNegative("Not Now", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder1.dismiss();
                        dialogFragment.dismiss();
                        dialogFragment.dialogDismiss();
                        return false;
                    }
                }))
                .show(getSupportFragmentManager());


    }

    /**
     * Loads the device contacts, asking for the contacts permission first if needed.
     */
    private void showContacts() {
        // Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            //Asking request Permissions
            ContactDialog();
        } else {
            // Android version is lesser than 6.0 or the permission is already granted.

            phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    , null
                    , null
                    , null
                    , "display_name" + " ASC");
            // The cursor returns phone rows sorted by display name in ascending order. LoadContact
            // then walks it off the main thread and closes it.
            new LoadContact().execute();
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 102 is handled. If granted, showContacts runs again and now takes the query
        // branch. An empty grantResults, as when the request is interrupted, is treated as a
        // denial: the dialog is dismissed and a toast is shown.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                showContacts();

            } else {
                if (builder1 != null) {
                    builder1.dismiss();
                }
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                    dialogFragment.dialogDismiss();
                }

                Toast.makeText(this, "Until you grant the permission, we can not display the names", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers registered in onCreate, so broadcasts no longer reach this
        // activity's views after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mNetworkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                callTimerReceiver);
    }

    /**
     * Uploads the cleaned contacts with the token and user id. A non-empty friend list in the
     * reply sets the contact-shared flag and saves the friends as JSON. An empty list or an error
     * leaves both unchanged, so the upload repeats on the next creation. LoadContact calls this
     * from its background thread.
     */
    private void makeJsonObjReq() {
        String url = "https://backend.example/api/user.php?activity=friend_finder_new";
        final JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.accumulate("token", token);
            jsonBody.accumulate("contact_from_id", userId);
            Gson gson = new Gson();

            Type listType = new TypeToken<ArrayList<Contacts>>() {
            }.getType();

            String json = gson.toJson(contacts, listType);
            // The Gson string is turned into an org.json array so "data" is sent as a nested JSON
            // array and not as one quoted string.
            jsonBody.put("data", new JSONArray(json));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest strreq = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response_cont: ", response + "");
                        SearchModel searchModel = new SearchModel();
                        searchModel.responseParseMethod(response);
                        list = searchModel.getSearchDetailsArrayList();
                        if(list!=null && list.size()>0){
                            SharedPreferenceManager.setContactShared(BottomNavigation.this, true);
                            // Gson turns the parsed friend list into a JSON array string, the form
                            // stored in preferences.
                            JsonElement elementFriends = new GsonBuilder().create().toJsonTree(list);
                            JsonArray jsonArrayFriends = elementFriends.getAsJsonArray();
                            SharedPreferenceManager.setFriendsJson(getApplicationContext(), jsonArrayFriends.toString());

                        }


                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

        };

        // Adding request to request queue
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            strreq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(strreq);
            requestQueue.add(strreq);


        } catch (NullPointerException e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-publishes this screen's root view and clears the notification flag each time the
        // activity returns to the front.
        View parentLayout = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(parentLayout);
        MySingleton.getInstance().setStartFromNotification(false);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, so opening the main screen
        // clears them all.
        notificationManager.cancelAll();
        if (!MySingleton.getInstance().isFreshRun()) {
            checkOnlineStatus();
        }

        // Badges are redrawn from the singleton on each resume, so values changed while another
        // screen was in front appear here.
        if (MySingleton.getInstance().getChat_room() == 1) {
            if (badge != null) {
                badge.setVisible(true);
            }
        } else {
            if (badge != null)
                badge.setVisible(false);
        }
        if (MySingleton.getInstance().getMissCall() == 1) {
            if (missCallBadge != null) {
                missCallBadge.setVisible(true);
            }
        } else {
            if (missCallBadge != null)
                missCallBadge.setVisible(false);
        }
        // While a call is active, a video call running in the background restarts
        // CallMinimiseService, and a background voice call only refreshes the stored search
        // details.
        if (MySingleton.getSingle_instance().isActiveCall()) {
            if (MySingleton.getSingle_instance().isVideoCallRunInBackground()) {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                if (callModel != null) {
                    MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                    startService(new Intent(getApplicationContext(), CallMinimiseService.class));
                }
            }
            if (MySingleton.getSingle_instance().isCallRunInBackground()) {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                if (callModel != null) {
                    MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                }
            }

        }

        // With an active call, the minimise bar shows only when a CallModel exists and the call
        // runs in the background. Without an active call, the bar keeps its current visibility
        // until a call_timer broadcast changes it.
        if (MySingleton.getSingle_instance().isActiveCall()) {
            CallModel callModel = MySingleton.getInstance().getCallModel();
            if (callModel != null) {
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }

            } else {
                callMinimiseView.setVisibility(View.GONE);
            }

        }


        refreshAppBar();
    }

    /**
     * Reads the contact cursor in doInBackground, builds Contacts objects, moves invalid names to
     * the end and then starts the upload request from the same background thread.
     */
    class LoadContact extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (phones != null) {
                Log.e("count", "" + phones.getCount());

                // Each phone row becomes one Contacts entry, so a contact with several numbers
                // gives several entries with the same name.
                while (phones.moveToNext()) {
                    String id = phones.getString(phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    String name = phones.getString(phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phno = phones.getString(phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));

                    Contacts user = new Contacts();
                    user.setName(name);
                    user.setPhone(phno);
                    selectUsers.add(user);


                }

                // The cursor is closed once every row has been read. The phones field still refers
                // to it afterwards, so it must not be read again.
                phones.close();

                // Contacts whose name is only a number or blank are moved to the end of the list
                ArrayList<Contacts> invalidContacts = new ArrayList<>();
                contacts = new ArrayList<>();
                for (int i = 0; i < selectUsers.size(); i++) {
                    Contacts contact = selectUsers.get(i);
                    // The regex matches names made only of digits, with an optional decimal part.
                    // For example, "12345" and "98.6" are moved to the end, as is a blank name,
                    // while "Ann 2" stays. Kept contacts have spaces removed from their number, so
                    // "12 34 56" becomes "123456".
                    if (contact.getName().matches("\\d+(?:\\.\\d+)?") || (contact.getName().trim().length() == 0)) {
                        invalidContacts.add(contact);
                        Log.d("Removed Contact", new Gson().toJson(contact));
                    } else {
                        contact.setPhone(contact.getPhone().replaceAll(" ", ""));
                        contacts.add(contact);
                    }
                }
                // Invalid contacts are appended, not dropped, so they are still uploaded after the
                // valid ones.
                contacts.addAll(invalidContacts);
                selectUsers = contacts;
                makeJsonObjReq();



            } else {
                Log.e("Cursor close 1", "----------------");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * On Android 6.0 and above, opens this app's overlay-permission settings page when drawing
     * over other apps is not allowed. The request code is 1000, which onActivityResult does not
     * check for.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1000);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 0 hides the toolbar, 1 shows it, and any other value leaves it unchanged.
     */
    @Override
    public void manageAppBar(int manage) {
        switch (manage) {
            case 0:
                myToolbar.setVisibility(View.GONE);
                break;
            case 1:
                myToolbar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Badge on the calls tab, shown when the singleton's missed-call value is 1 and hidden
     * otherwise.
     */
    BadgeDrawable missCallBadge;

    /**
     * Status IDs "1", "2" and "3" set the online, invisible and busy icon and text. Any other
     * non-empty ID leaves both as they were. An empty ID sets the text to "Available" but leaves
     * the icon unchanged.
     */
    @Override
    public void refreshAppBar() {
        userText.setText(SharedPreferenceManager.getUserName(this));
        String stValue = SharedPreferenceManager.getStatusValue(this);
        String bioDate = SharedPreferenceManager.getBioDate(this);
        String statusID = SharedPreferenceManager.getStatusID(this);


        if (!isNullOrEmpty(statusID)) {
            if (statusID.equals("1")) {
                statusImage.setImageResource(R.drawable.online);
                statusText.setText("Available");
            }
            if (statusID.equals("2")) {
                statusImage.setImageResource(R.drawable.grey_oval);
                statusText.setText("Invisible");
            }
            if (statusID.equals("3")) {
                statusImage.setImageResource(R.drawable.busy);
                statusText.setText("Busy");
            }

        } else {
            statusText.setText("Available");
        }

        String s = SharedPreferenceManager.getUserPhoto(this);
        // An empty photo value shows the default picture. Otherwise the trimmed value is loaded
        // with Glide into the toolbar image.
        if (isNullOrEmpty(s)) {
            userImage.setImageResource(R.drawable.user_dp);
        } else {
            Glide.with(getApplicationContext())
                    .load(s.trim())
                    .into(userImage);
        }
        if (MySingleton.getInstance().getChat_room() == 1) {
            if (badge != null) {
                badge.setVisible(true);
            }
        } else {
            if (badge != null)
                badge.setVisible(false);
        }
        if (MySingleton.getInstance().getMissCall() == 1) {
            if (missCallBadge != null) {
                missCallBadge.setVisible(true);
            }
        } else {
            if (missCallBadge != null)
                missCallBadge.setVisible(false);
        }
    }

    /**
     * Mode 0 hides the network banner, and any other value shows "NO Network...".
     */
    @Override
    public void networkUpdate(int mode) {
        if (mode == 0) {
            networkStatusText.setVisibility(View.GONE);
        } else {
            networkStatusText.setText("NO Network...");
            networkStatusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback that other code can register through the setter and read back through the getter.
     * It is only stored and returned here.
     */
    public interface FragmentRefreshListener {
        void onRefresh();
    }

    interface UpdateListener {
        void onUpdate();
    }

    private FragmentRefreshListener fragmentRefreshListener;

    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * Fetches the user's blocked chat rooms. The parsed list is saved as JSON, and "[]" is saved
     * when the list is empty or missing, so earlier entries are cleared. An error leaves the saved
     * value untouched.
     */
    private void blockApi() {
        String url_block = "https://backend.example/api/chat.php?activity=blocked_room_search";
        final JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest strreq = new JsonObjectRequest(Request.Method.POST, url_block, jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        ChatSearchModel chatSearchModel = new ChatSearchModel();
                        chatSearchModel.responseParseMethod(response);
                        ArrayList<ChatSearchDetail> list = chatSearchModel.getChatSearchDetailArrayList();
                        if (list != null && list.size() > 0) {
                            JsonElement elementOnline = new GsonBuilder().create().toJsonTree(list);
                            JsonArray jsonArrayOnline = elementOnline.getAsJsonArray();
                            SharedPreferenceManager.setBlockChatRoomJson(getApplicationContext(), jsonArrayOnline.toString());
                        } else {
                            SharedPreferenceManager.setBlockChatRoomJson(getApplicationContext(), "[]");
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

        };

        // Adding request to request queue
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            strreq.setShouldCache(false);
            volleyDefaultTimeIncreaseMethod(strreq);
            requestQueue.add(strreq);


        } catch (NullPointerException e) {

        }
    }

    /**
     * Its called for increase default time for volley
     **/
    public static void volleyDefaultTimeIncreaseMethod(JsonObjectRequest mStringRequest) {
        // DefaultRetryPolicy starts at 15000 ms and allows 2 retries. After each failure the
        // timeout grows by itself times 2.0, so the three attempts wait 15000, 45000 and 135000
        // ms.
        int socketTimeout = 15000; //15 seconds
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 2, 2.0f));
    }

    /**
     * Receives the call time from "call_timer" broadcasts, read as seconds. 0 only sets the
     * minimise bar from the background flag and leaves the timer text as it was. Other values are
     * formatted: 3725 gives 1 h 2 min 5 s, shown as "01:02:05", and 125 gives "02:05".
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long callTime = intent.getLongExtra("TIME", 0);
            String time = "";
            if (callTime == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }

            } else {
                long hours = callTime / 3600;
                long minutes = (callTime % 3600) / 60;
                long seconds = callTime % 60;
                if (hours > 0) {
                    time = String.format("%02d:%02d:%02d", hours, minutes, seconds);

                    callTimer.setText(time);
                } else {
                    time = String.format("%02d:%02d", minutes, seconds);
                }
                callTimer.setText(time);
                if (time.equals("00:00")) {
                    callMinimiseView.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Fetches the users this account has blocked. The parsed list is saved as JSON, and "[]" is
     * saved when the list is empty or missing. An error leaves the saved block list unchanged.
     */
    private void blockContactApi() {
        String url_block = "https://backend.example/api/user.php?activity=blocked_users";
        final JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest strreq = new JsonObjectRequest(Request.Method.POST, url_block, jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("responselat", response + "");
                        BlockModel blockModel = new BlockModel();
                        blockModel.responseParseMethod(response);
                        ArrayList<BlockDetails> blockDetailsArrayList = blockModel.getBlockDetailsArrayList();
                        if (blockDetailsArrayList != null && blockDetailsArrayList.size() > 0) {
                            JsonElement elementOnline = new GsonBuilder().create().toJsonTree(blockDetailsArrayList);
                            JsonArray jsonArrayOnline = elementOnline.getAsJsonArray();

                            // set the JsonArray here Shared Preference
                            SharedPreferenceManager.setBlockJson(getApplicationContext(), jsonArrayOnline.toString());

                        } else {
                            SharedPreferenceManager.setBlockJson(getApplicationContext(), "[]");
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("VolleyError", "Error: " + error.getMessage());
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

        };

        // Adding request to request queue
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }

            strreq.setShouldCache(false);
            volleyDefaultTimeIncreaseMethod(strreq);
            requestQueue.add(strreq);


        } catch (NullPointerException e) {

        }
    }
}
