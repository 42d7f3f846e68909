/*
 * Runs as a sticky background service that keeps the logged-in user's real-time messaging session
 * alive and turns incoming peer messages into alerts. onCreate takes a partial wake lock, starts a
 * 10-second timer, registers an RTM listener and logs in. Each timer tick posts to a main-thread
 * handler that checks the session token with the server once RTM login has succeeded. A successful
 * login sends the user's status to the peers in MySingleton's user list and resends stored pending
 * messages, broadcasting each one confirmed sent. Incoming messages are looked up in the local
 * user store: known senders can get a top snackbar or a system notification, while unknown ones
 * trigger a profile fetch that stores the user, sends a friend request and then notifies. A
 * rejected token opens a logout dialog that clears stored profile data, logs out of RTM, opens the
 * login screen and stops the service, either on OK or after 5 seconds.
 */
package com.ralvimex.messenger.activities;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.SplashActivity;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.MessageRepository;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.chatmodule.utils.MessageUtil;
import com.ralvimex.messenger.circledialog.BaseCircleDialog;
import com.ralvimex.messenger.circledialog.CircleDialog;
import com.ralvimex.messenger.circledialog.view.listener.OnButtonClickListener;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;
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
import io.agora.rtm.jni.PEER_MESSAGE_ERR_CODE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started, never bound (onBind returns null). onStartCommand returns START_STICKY, so after the
 * process is killed the system recreates the service, onCreate runs again and the RTM login
 * repeats.
 */
public class MyService extends Service {

    /**
     * Kept as a field so the OK click and the delayed auto-logout runnable in showEdit dismiss the
     * same dialog.
     */
    private CircleDialog.Builder builder;
    private Context ctx;
    private BaseCircleDialog dialogFragment;

    /**
     * Bound to the main looper because it is created in onCreate. It runs snackbar posts and the
     * 5-second auto-logout runnables, so clearing it in showEdit drops both kinds.
     */
    private Handler handler;

    private RtmClient mRtmClient;
    /**
     * Partial wake lock that keeps the CPU running for the timer and RTM traffic. It is not
     * reference counted, so the repeated acquire calls on each tick and on each rejected token do
     * not need matching releases; the single release in onDestroy frees it.
     */
    PowerManager.WakeLock wl;
    /**
     * Peer id of the latest text message, set in onMessageReceived. The lookup callbacks pass this
     * field, not their own parameter, to makeJsonObjReq, and the image callback does the same.
     */
    String peeriD;
    private MyRtmClientListener mClientListener;
    private boolean mIsInChat = true;
    /**
     * RTM login id, read from preferences in onCreate. doRTMLogin reads it again if it is still
     * null or empty, and showSnack passes it on to MessageActivity.
     */
    private String mLoginUserId;
    private ChatManager mChatManager;
    /**
     * Read once in onCreate; checkToken sends this cached value, so a token stored later is not
     * seen until the service is recreated.
     */
    private String token = "";
    /**
     * Set only by alertLogout; while true, responseImplementUpdate opens no further logout dialog.
     */
    boolean alertFlag = false;
    RequestQueue requestQueue;
    UserSearchRepository userSearchRepo;
    MessageRepository messageRepository;
    /**
     * Shared by every lookup callback and by the makeJsonObjReq response, each of which overwrites
     * it; showSnack and jumpToMessageActivity receive it as an argument instead of reading the
     * field.
     */
    SearchDetails searchDetails;

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached for the periodic token check; makeJsonObjReq and addFriendRequest read the token
        // from preferences again on each call.
        token = SharedPreferenceManager.getToken(this.getApplicationContext());
        ctx = this;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU on while letting the screen turn off.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Wakelock");
        wl.setReferenceCounted(false);
        wl.acquire();
        // The first tick is posted at once, but it only checks the token when
        // MySingleton.isLogin() is true, and that flag is set in the RTM login success callback.
        startService();
        userSearchRepo = new UserSearchRepository(getApplicationContext());
        messageRepository = new MessageRepository(getApplicationContext());
        // An empty current-peer id means no chat counts as open, so no sender is filtered out of
        // notifications until a chat screen sets a peer.
        MySingleton.getInstance().setCurrentPeerID("");
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        mClientListener = new MyRtmClientListener();
        // The listener stays registered until onDestroy unregisters it; every incoming message and
        // connection change for the shared RTM client reaches it.
        mChatManager.registerListener(mClientListener);
        // With offline and historical messaging on, messages sent while the user was away arrive
        // at login; the listener checks isOfflineMessage to keep them from raising alerts.
        mChatManager.enableOfflineMessage(true);
        mChatManager.enableHistoricalMessaging(true);

        mLoginUserId = SharedPreferenceManager.getId(MyService.this);

        // Created on the main thread so that runnables posted from RTM or network callbacks touch
        // views on that thread.
        handler = new Handler();
        // Logging in also flushes pending messages on success. (Mended: it ran only on a fresh
        // run, but the splash and BottomNavigation clear freshRun before the system creates this
        // service, so the app never logged in to RTM.)
        doRTMLogin();

    }

    /**
     * Static, so it is shared by every instance; startService replaces it and onDestroy cancels
     * whichever timer is current.
     */
    private static Timer timer;


    /**
     * Schedules mainTask at a fixed rate, first after 0 ms and then every 10,000 ms, so checks run
     * at 0 s, 10 s, 20 s and so on while the service lives.
     */
    private void startService() {

        timer = new Timer();
        timer.scheduleAtFixedRate(new mainTask(), 0, 10000);

    }

    /**
     * Despite its name it shows no toast. On the main thread it re-acquires the wake lock on every
     * tick and, only while RTM login has succeeded, checks the token and clears the Volley cache
     * so the next response is not served from it.
     */
    private final Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (wl != null) {
                wl.acquire();
            }
            if (MySingleton.getInstance().isLogin()) {
                checkToken();
                requestQueue.getCache().clear();
            }

        }
    };

    /**
     * Runs on the Timer's own thread and only hands a message to toastHandler, so that the network
     * call and any dialog it opens run on the main thread.
     */
    private class mainTask extends TimerTask {
        public void run() {
            toastHandler.sendEmptyMessage(0);
        }
    }


    /**
     * Posts the cached token and the current room id from MySingleton as JSON. The response goes
     * to responseImplementUpdate; a network error is only logged and leaves the session untouched
     * until the next tick.
     */
    private void checkToken() {
        JSONObject jsonBody = new JSONObject();
        try {
            // accumulate adds the key because the object is new; a JSONException here leaves the
            // body partly filled and the request is still sent.
            jsonBody.accumulate("token", token);
            jsonBody.accumulate("room_id", MySingleton.getInstance().getRoom_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = "https://app.example/api/user.php?activity=check_token";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                URL, jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("responseToken", response + "");
                        responseImplementUpdate(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("BioLayout", "Error: " + error
                        .getMessage());
                if (error != null && error.getMessage() != null) {
                    error.getMessage().contains("java.net.ConnectException");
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
            if (requestQueue != null) {
                // The cache is cleared again before each request so an earlier token-check
                // response cannot be returned in place of a fresh one.
                requestQueue.getCache().clear();
            }
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            // Applies the app's longer Volley timeout settings to this request.
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e1) {
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads "result" from the server reply; responseString stays null when the key is missing or
     * parsing fails, and both cases count as a rejected token.
     */
    private void responseImplementUpdate(JSONObject response) {
        String responseString = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response.toString());
            if (jsonObject.has("result")) {
                responseString = jsonObject.optString("result");
            }
            jsonObject.optString("message");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any result other than "0" means the token was rejected: log the user out

        if (TextUtils.isEmpty(responseString) || !responseString.equals("0")) {
            // Re-acquiring keeps the CPU on while the logout dialog and its delayed runnable are
            // pending.
            if (wl != null) {
                wl.acquire();
            }

            if (!alertFlag) {
                if (!MySingleton.getInstance().isDeleteFlag()) {
                    if (MySingleton.getInstance().getActivity() != null) {
                         showEdit();
                    }
                }
            }

        }
    }


    /**
     * Builds a plain AlertDialog from the logout_edit layout inside the activity held by
     * MySingleton, with the cancel button hidden and outside cancel disabled. Both OK and a
     * 5-second timer log out, open LoginOptionActivity in a cleared task and stop the service.
     */
    public void showEdit1() {
        final AlertDialog.Builder builder
                = new AlertDialog.Builder(MySingleton.getInstance().getActivity());
        View view = MySingleton.getInstance().getActivity().getLayoutInflater().inflate(R.layout.logout_edit, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        TextView okButton = view.findViewById(R.id.okButton);
        TextView cancelButton = view.findViewById(R.id.cancelButton);

        cancelButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                methodlogOut();
                Intent intent = new Intent(getApplicationContext(), LoginOptionActivity.class);
                // NEW_TASK is required because the activity is started from the service context;
                // CLEAR_TASK drops the existing back stack so the user cannot return to signed-in
                // screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                stopSelf();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();


        // If the user does not press OK, the same logout runs 5000 ms after the dialog opens; the
        // try block keeps a failure, such as a dismissed window, from crashing the main thread.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    alertDialog.dismiss();
                    methodlogOut();
                    Intent intent = new Intent(getApplicationContext(), LoginOptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // setFlags replaces the value set on the line above, so the final flags are
                    // NEW_TASK and CLEAR_TASK without CLEAR_TOP; the addFlags line after it adds
                    // bits that are already set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);
    }

    /**
     * Shows the non-cancelable logout CircleDialog in the fragment manager of the activity held by
     * MySingleton; the caller has already checked that this activity is not null. The session ends
     * on OK or, failing that, after 5 seconds.
     */
    void showEdit() {
        builder = new CircleDialog.Builder()
                .setTitle("System Alert")
                .setText("Your ID is Log Out.")
                .setCancelable(false)
                .setTextColor(Color.parseColor("#000000"))
                .setCanceledOnTouchOutside(false)
                .setNeutral("OK", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {

                        // Removing every pending callback stops the 5-second auto-logout, so
                        // pressing OK logs out only once; any queued snackbar post is dropped as
                        // well.
                        handler.removeCallbacksAndMessages(null);
                        builder.dismiss();
                        methodlogOut();
                        Intent intent = new Intent(getApplicationContext(), LoginOptionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        stopSelf();
                        return false;
                    }
                });

        dialogFragment = builder.show(MySingleton.getInstance().getActivity().getSupportFragmentManager());
        // Auto-logout path: 5000 ms after the dialog opens it dismisses the dialog and runs the
        // same logout and navigation as OK.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {

                    builder.dismiss();
                    methodlogOut();
                    Intent intent = new Intent(getApplicationContext(), LoginOptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // As in showEdit1, this setFlags overwrites the earlier flags, leaving
                    // NEW_TASK and CLEAR_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);
    }

    /**
     * Sets alertFlag before showing, so later timer ticks that see a rejected token open no second
     * dialog. Unlike showEdit, this dialog has no timed auto-logout and ends the session only on
     * OK.
     */
    private void alertLogout() {
        alertFlag = true;
        android.app.AlertDialog.Builder builder
                = new android.app.AlertDialog.Builder(MySingleton.getInstance().getActivity());

        builder.setTitle("System Alert")
                .setMessage("Your ID is Log Out.")
                .setCancelable(false)
                .setIcon(R.mipmap.logo)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                methodlogOut();
                                Intent intent = new Intent(getApplicationContext(), LoginOptionActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                stopSelf();
                            }
                        }
                );


        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Logs out of RTM first, then sets every stored profile field, the token and the id to null.
     * It then stops this service, whose onDestroy logs out again, cancels the timer and releases
     * the wake lock, and finally resets the room id and empties the singleton's chat lists, which
     * must not be null.
     */
    private void methodlogOut() {
        doRTMLogout();

        Toast.makeText(getApplicationContext(), "logout", Toast.LENGTH_SHORT).show();
        SharedPreferenceManager.setUserToken(this.getApplicationContext(), null);
        SharedPreferenceManager.setUserName(this.getApplicationContext(), null);
        SharedPreferenceManager.setUserEmail(this.getApplicationContext(), null);
        SharedPreferenceManager.setUserPhoto(this.getApplicationContext(), null);
        SharedPreferenceManager.setGender(this.getApplicationContext(), null);
        SharedPreferenceManager.setUserId(this.getApplicationContext(), null);
        SharedPreferenceManager.setStatusValue(this.getApplicationContext(), null);
        SharedPreferenceManager.setStatusID(this.getApplicationContext(), null);
        SharedPreferenceManager.setId(this.getApplicationContext(), null);
        SharedPreferenceManager.setUserBio(this.getApplicationContext(), null);
        SharedPreferenceManager.setBioJson(this.getApplicationContext(), null);
        Intent myService = new Intent(getApplicationContext(), MyService.class);
        // stopService ends the running instance; the dialog handlers also call stopSelf
        // afterwards, which has no further effect once the service is stopping.
        stopService(myService);
        MySingleton.getInstance().setRoom_id(0);
        MySingleton.getInstance().getMessageBeanList().clear();
        MySingleton.getInstance().getUserListChatRoom().clear();
        MySingleton.getInstance().setChatSearchDetail(null);
        MySingleton.getInstance().setRtmChannel(null);

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showToast(final String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

    }

    /**
     * Registered on the shared ChatManager in onCreate and removed in onDestroy. Alerts go through
     * sendNotification and network lookups go through makeJsonObjReq, both members of the
     * enclosing service.
     */
    class MyRtmClientListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(final int state, int reason) {
            Intent intent = new Intent("network_action");
            switch (state) {
                case RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING:
                    Log.e("connection", getString(R.string.reconnecting));
                    intent.putExtra("is_network_available", false);
                    LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(intent);
                    break;

                case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED:
                    Log.e("connection", "Connected");
                    intent.putExtra("is_network_available", true);
                    LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(intent);
                    // Reaching CONNECTED logs in again, and each successful login resends the
                    // status message and all pending messages.
                    doRTMLogin();
                    break;

                case RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED:
                    Log.e("connection", getString(R.string.account_offline));
                    intent.putExtra("is_network_available", false);
                    LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(intent);
                    break;
            }
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
            if (!MySingleton.getInstance().isStartFromNotification()) {
                // getCurrentPeerID is set to "" in onCreate, so it is non-null here unless another
                // screen sets it to null.
                if (!MySingleton.getInstance().getCurrentPeerID().equals(peerId)) {
                    try {
                        String jsonMessage = message.getText();
                        final JSONObject obj = new JSONObject(jsonMessage);
                        peeriD = peerId;
                        // getInt throws when "type" is missing or the text is not JSON; the catch
                        // below logs it and the message raises no alert.
                        int messageType = obj.getInt("type");
                        switch (messageType) {
                            case 1:
                                // The lookup runs asynchronously and returns the stored
                                // SearchDetails for this peer, or null when the peer is unknown.
                                userSearchRepo.getUserByPeerTask(peerId, new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        try {
                                            searchDetails = (SearchDetails) output;
                                            if (searchDetails != null) {
                                                // Only senders whose blocked value is 0 raise an
                                                // alert.
                                                if (searchDetails.getBlocked() == 0) {
                                                    if (!message.isOfflineMessage()) {
                                                        // Example: with the app in the foreground, a
                                                        // snackbar shows the sender and the text; with the
                                                        // main app in the background, a system notification
                                                        // titled with the sender's first name opens
                                                        // SplashActivity.
                                                        if (!MySingleton.getInstance().isMainAppInBackground()) {
                                                            sendNotification(peerId, obj.getString("message"), searchDetails);
                                                        } else {
                                                            sendNotification(getApplicationContext(), searchDetails.getFirstname(), obj.getString("message"));

                                                        }
                                                    }
                                                }
                                            } else {
                                                // Unknown sender: fetch the profile first
                                                makeJsonObjReq(peeriD, message, obj.getString("message"));

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                break;

                            case 17:
                                // For type 17, known senders need no handling here; an unknown
                                // sender is fetched with an empty body, so only the type-based
                                // branches of makeJsonObjReq can act on it.
                                userSearchRepo.getUserByPeerTask(peerId, new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {
                                        searchDetails = (SearchDetails) output;
                                        if (searchDetails == null) {
                                            makeJsonObjReq(peeriD, message, "");
                                        }
                                    }
                                });
                                break;

                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The empty body means the default branch of makeJsonObjReq shows nothing,
                // although its image, voice and video types still notify when the message is live
                // and the app is in the foreground.
                userSearchRepo.getUserByPeerTask(peerId, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        try {
                            searchDetails = (SearchDetails) output;
                            if (searchDetails == null) {
                                makeJsonObjReq(peerId, message, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }

        @Override
        public void onImageMessageReceivedFromPeer(final RtmImageMessage rtmImageMessage, final String peerId) {
            if (!MySingleton.getInstance().isStartFromNotification()) {
                if (!MySingleton.getInstance().getCurrentPeerID().equals(peerId)) {
                    userSearchRepo.getUserByPeerTask(peerId, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            try {
                                // The blocked value is not checked on this path, unlike the type 1
                                // text path.
                                searchDetails = (SearchDetails) output;
                                String jsonMessage = rtmImageMessage.getText();
                                final JSONObject obj = new JSONObject(jsonMessage);

                                if (searchDetails != null) {
                                    // Checked again because the user may have opened this sender's
                                    // chat while the lookup was running.
                                    if (!MySingleton.getInstance().getCurrentPeerID().equals(peerId)) {
                                        // No system notification is posted on this path, so live
                                        // media from known senders raises nothing while the main
                                        // app is in the background.
                                        if (!rtmImageMessage.isOfflineMessage() && !MySingleton.getInstance().isMainAppInBackground()) {
                                            // type 4 is an image, anything else a video
                                            if (obj.getInt("type") == 4) {
                                                sendNotification(peerId, "Image Received", searchDetails);
                                            } else {
                                                sendNotification(peerId, "Video Received", searchDetails);
                                            }
                                        }

                                    }


                                } else {
                                    // obj.getString("message") throws when the key is absent; the
                                    // catch below then skips the profile fetch.
                                    makeJsonObjReq(peeriD, rtmImageMessage, obj.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String peerId) {
            // File messages only produce a toast; they are not stored or opened.
            Toast.makeText(getApplicationContext(), "File message received", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

            // Online-status changes only produce a toast; the map of peers is not read.
            Toast.makeText(getApplicationContext(), "Line Change status", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTokenExpired() {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Broadcasts "offline_message_send" with the message timestamp as ID, the same key passed to
     * updateStatus, so listeners can mark that row as sent.
     */
    private void sendMessageSendStatus(long id) {
        Intent intent = new Intent("offline_message_send");
        intent.putExtra("ID", id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Loads every stored pending peer message and sends each one to its chat_id over RTM. Success
     * or error code 4 sets status 1 and broadcasts the timestamp. Any other failure leaves the
     * message pending, and the next successful login tries it again. An empty list sends nothing.
     */
    private void sendPendingMessage() {
        messageRepository.getAllPeerPendingMessage(new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                final List<MessageBean> data = (List<MessageBean>) output;

                for (int i = 0; i < data.size(); i++) {
                    // The timestamp serves as the row key for updateStatus and as the broadcast
                    // ID, so two messages with the same timestamp would share one status.
                    final long id = data.get(i).getTimestamp();
                    final MessageBean bean = data.get(i);

                    mRtmClient.sendMessageToPeer(data.get(i).getChat_id(), data.get(i).getMessage(), mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            messageRepository.updateStatus(id, 1);
                            sendMessageSendStatus(id);
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            Log.e("ErrorInfo", errorInfo.getErrorDescription());
                            if (errorInfo.getErrorCode() == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_SENT_TIMEOUT.ordinal()) {
                                // A timeout resends only that message. offlinecount counts these
                                // resends.
                                offlinecount++;
                                // Passing this reuses the same callback for the resend, so its
                                // result is handled again here, and each further timeout triggers
                                // another resend.
                                mRtmClient.sendMessageToPeer(bean.getChat_id(), bean.getMessage(), mChatManager.getSendMessageOptions(), this);

                            }
                            // Error code 4 is handled like a success: the message is marked sent
                            // and broadcast.
                            if (errorInfo.getErrorCode() == 4) {
                                messageRepository.updateStatus(id, 1);
                                sendMessageSendStatus(id);

                            }
                        }
                    });

                }

            }
        });

    }

    int offlinecount = 0;

    /**
     * Sets show status 1 on the details and passes them to MessageActivity along with the
     * logged-in user's id.
     */
    private void jumpToMessageActivity(String mUserId, SearchDetails s_detail) {
        // Mutates the object passed in, which can be the shared searchDetails field, before it is
        // sent along.
        s_detail.setShowStatus(1);
        Intent i = new Intent(this, MessageActivity.class);

        i.putExtra("chatMode", true);
       // The target name extra carries the sender's id.
       i.putExtra("targetName", s_detail.get_id());
        i.putExtra("userId", mUserId);
        i.putExtra("imagePath", s_detail.getPhoto());

        i.putExtra("SearchDetails", s_detail);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags after addFlags leaves only NEW_TASK, which an activity started from a service
        // context needs.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Despite its name this overload posts no system notification: it posts showSnack to the main
     * handler, because RTM and Volley callbacks may arrive off the main thread and the snackbar
     * touches views.
     */
    private void sendNotification(final String peerid, String messagebody, SearchDetails searchDetails) {
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                showSnack(peerid, messagebody, searchDetails);
            }
        };
        handler.post(myRunnable);

    }


    /**
     * Logs in to RTM with a null token and the stored user id. Success sets MySingleton's login
     * flag, which enables the token checks, then sends status and pending messages. A failure is
     * ignored; the next CONNECTED state change calls this again.
     */
    private void doRTMLogin() {
        mIsInChat = true;
        if (mLoginUserId == null || mLoginUserId.length() <= 0) {
            mLoginUserId = SharedPreferenceManager.getId(this);
        }

        mRtmClient.login(null, mLoginUserId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.e("onSuccess", "login success");
                MySingleton.getInstance().setLogin(true);
                if (MySingleton.getInstance().getUserList() != null && MySingleton.getInstance().getUserList().size() > 0) {
                    // The stored status id must be an integer string; parseInt throws otherwise,
                    // and sendPendingMessage below is then skipped for this login.
                    sendPeerMessage(Integer.parseInt(SharedPreferenceManager.getStatusID(MyService.this.getApplicationContext())));
                }
                sendPendingMessage();

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
            }
        });

    }


    /**
     * Builds one RtmMessage holding {"status":status,"message_id":current time in ms,"type":11}
     * and sends the same object to every user id in MySingleton's user list. For example, status 2
     * goes out as "status":2 with type 11. Send failures are only logged and are not retried.
     */
    private void sendPeerMessage(int status) {
        RtmMessage message = mChatManager.getRtmClient().createMessage();
        JSONObject json = new JSONObject();
        long timestamp = System.currentTimeMillis();

        try {
            json.put("status", status);
            json.put("message_id", timestamp);
            json.put("type", 11);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setText(json.toString());

        for (int i = 0; i < MySingleton.getInstance().getUserList().size(); i++) {

            mChatManager.getRtmClient().sendMessageToPeer(MySingleton.getInstance().getUserList().get(i), message, mChatManager.getSendMessageOptions(),
                    new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            Log.e("ErrorInfo", errorInfo.getErrorDescription());
                        }
                    });

        }
    }

    /**
     * The logout result is not awaited; the cached message list is cleared right after the request
     * is made.
     */
    private void doRTMLogout() {
        mRtmClient.logout(new ResultCallback<Void>() {
            @Override
            public void onFailure(ErrorInfo errorInfo) {
            }

            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        MessageUtil.cleanMessageListBeanList();
    }

    /**
     * Undoes onCreate: logs out, unregisters the listener, clears cached messages, cancels the
     * static timer so no more ticks post, and releases the wake lock. timer is non-null here
     * because onCreate always creates it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        doRTMLogout();
        mChatManager.unregisterListener(mClientListener);
        MessageUtil.cleanMessageListBeanList();
        timer.cancel();
        if (wl != null) {
            wl.release();
        }
    }

    // Fetches the sender's profile, stores it as a chat user and shows a notification for the message
    private void makeJsonObjReq(String peeriD, final RtmMessage rtmMessage, final String messagebody) {
        // Requests the profile of one user by id, reading the token fresh from preferences.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.accumulate("user_id", peeriD);
            jsonBody.accumulate("token", SharedPreferenceManager.getToken(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = "https://app.example/api/user.php?activity=user_search";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                URL, jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // SearchModel parses the reply into a list; only the first entry is used,
                        // and an empty list sets searchDetails to null and shows nothing.
                        SearchModel model = new SearchModel();
                        model.responseParseMethod(response);
                        ArrayList<SearchDetails> list = model.getSearchDetailsArrayList();
                        if (list.size() > 0) {
                            searchDetails = list.get(0);
                            String jsonMessage = rtmMessage.getText();
                            try {
                                // The message text is parsed before anything is stored, so text
                                // that is not JSON means the user is neither inserted nor
                                // notified.
                                JSONObject Object = new JSONObject(jsonMessage);
                                if (searchDetails != null) {
                                    searchDetails.setUser_type(0);
                                    try {
                                        searchDetails.setUser_type(0);
                                        // The fetched sender is saved with user_type 0, so later
                                        // lookups for this peer find it and skip the fetch.
                                        userSearchRepo.insertTask(searchDetails);
                                        // addFriendRequest only enqueues a Volley request, so
                                        // running it on a new thread does not block this callback.
                                        Thread myThread = new Thread(new Runnable() {// Create a new Thread
                                            @Override
                                            public void run() {
                                                addFriendRequest(searchDetails);
                                            }
                                        });
                                        myThread.start();// Start the Thread

                                        // Broadcasts "ui_update" so open screens can reload their
                                        // user lists.
                                        sendUpdateStatus();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Alerts and the type 17 update run only for live messages
                                    // while the main app is in the foreground; offline messages
                                    // and background arrivals are stored but raise nothing.
                                    if (!rtmMessage.isOfflineMessage() && !MySingleton.getInstance().isMainAppInBackground()) {
                                        switch (Object.getInt("type")) {
                                            case 17:
                                                MySingleton.getInstance().getTypingList().remove(peeriD);
                                                Thread myThread1 = new Thread(new Runnable() {// Create a new Thread
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // On a background thread, records the message's
                                                            // "value" for this peer through the blocked call.
                                                            // Both the peer id and the logged-in id must parse
                                                            // as integers, and a NumberFormatException on that
                                                            // thread is not caught.
                                                            userSearchRepo.blocked(peeriD, Object.getInt("value"), Integer.parseInt(peeriD), Integer.parseInt(SharedPreferenceManager.getId(getApplicationContext())));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                myThread1.start();// Start the Thread
                                                break;

                                            case 4:
                                                // Example: a type 4 message from a newly fetched
                                                // sender shows the snackbar "Image received"; type 7
                                                // shows "Voice message received" and type 5 "Video
                                                // received".
                                                sendNotification(peeriD, "Image received", searchDetails);
                                                break;

                                            case 7:
                                                sendNotification(peeriD, "Voice message received", searchDetails);
                                                break;

                                            case 5:
                                                sendNotification(peeriD, "Video received", searchDetails);
                                                break;

                                            default:
                                                // Any other type shows the passed text, and an empty
                                                // body, as used by the type 17 and
                                                // notification-start paths, shows nothing.
                                                if (messagebody.length() > 0) {
                                                    sendNotification(peeriD, messagebody, searchDetails);
                                                }
                                                break;
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                        } else {

                            searchDetails = null;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are ignored, so the sender stays unknown and the next message
                // from this peer triggers another fetch.
                if (error != null) {
                    error.getMessage();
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
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Carries no extras; receivers only learn that something changed.
     */
    private void sendUpdateStatus() {
        Intent intent = new Intent("ui_update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends an add-friend request for the fetched user with the stored token, the user's id,
     * "type" as the string "0" and "friend_type" 1. The reply is parsed, but the result is not
     * used; errors are only logged.
     */
    private void addFriendRequest(SearchDetails searchDetails) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.accumulate("token", SharedPreferenceManager.getToken(this.getApplicationContext()));
            jsonBody.accumulate("friend_id", searchDetails.get_id());
            jsonBody.accumulate("type", "0");
            jsonBody.accumulate("friend_type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = "https://app.example/api/user.php?activity=add_remove_friend";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                URL, jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        SearchModel model = new SearchModel();
                        model.responseParseMethod(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("BioLayout", "Error: " + error
                        .getMessage());
                if (error != null) {
                    error.getMessage();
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
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
        }

    }

    /**
     * The system notification opens SplashActivity. Each call uses its own request code with
     * FLAG_ONE_SHOT (and FLAG_IMMUTABLE) for the PendingIntent.
     */
    private void sendNotification(Context ctx, String title, String body) {
        // CLEAR_TOP brings an existing SplashActivity to the top rather than stacking a new one on
        // it.
        Intent intent = new Intent(ctx, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int pendingFlags = PendingIntent.FLAG_ONE_SHOT;
        // FLAG_IMMUTABLE is only defined from API 23, so older devices get FLAG_ONE_SHOT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis() /* Request code */, intent, pendingFlags);
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.image, R.drawable.user_dp);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.message, body);

        // The same channel id is passed to the builder and to the channel created below, which
        // posting on Android 8 and later requires.
        String channelId = ctx.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(ctx, channelId)
                        .setSmallIcon(R.drawable.ic_stat_logo)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setDefaults(-1)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE);

        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance, so calling
            // this on every notification is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        // nextInt(61) returns 0 to 60, so ids range from 20 to 80; a new notification replaces any
        // visible one that drew the same id.
        notificationManager.notify(new Random().nextInt(61) + 20 /* Request Code */, notificationBuilder.build());
    }

    /**
     * Builds a LENGTH_LONG snackbar on the parent view held by MySingleton, which must not be
     * null, and moves it to the top. The notification_layout view, holding the first name, the
     * text and the photo, goes at index 0 of the snackbar layout. A tap opens the sender's chat.
     */
    private void showSnack(final String peerid, String message, SearchDetails s_details) {
        Snackbar snackbar = Snackbar.make(MySingleton.getInstance().getParentView(), "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout parent = (Snackbar.SnackbarLayout) snackbar.getView();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
        // The layout params are cast to FrameLayout.LayoutParams, so the parent view must lay the
        // snackbar out in a FrameLayout-based container.
        params.gravity = Gravity.TOP;
        snackbar.getView().setPadding(0, 0, 0, 0);
        snackbar.getView().setLayoutParams(params);
        LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View snackMutableView = mInflater.inflate(R.layout.notification_layout, null);
        TextView tv_title = (TextView) snackMutableView.findViewById(R.id.title);
        TextView tv_message = (TextView) snackMutableView.findViewById(R.id.message);
        CircleImageView image = (CircleImageView) snackMutableView.findViewById(R.id.image);
        tv_title.setText(s_details.getFirstname());
        tv_message.setText(message);
        // Both an empty photo value and the literal text "null" fall back to the bundled default
        // picture.
        if ((com.facebook.internal.Utility.isNullOrEmpty(s_details.getPhoto())) || (s_details.getPhoto().equalsIgnoreCase("null"))) {
            image.setBackgroundResource(R.drawable.user_dp);
        } else {
            String imgUrl = "https://app.example/uploads/userpic/thumb/" + s_details.getPhoto();
            // Glide loads the sender's thumbnail from the server's uploads path, built from the
            // stored photo name.
            Glide.with(getApplicationContext()).load(imgUrl.trim()).into(image);
        }

        snackMutableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToMessageActivity(mLoginUserId, s_details);
            }
        });
        parent.addView(snackMutableView, 0);
        snackbar.show();

    }

}
