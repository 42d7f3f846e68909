/*
 * Screen that asks the user to confirm deleting their account and, once the server confirms, wipes
 * local session state and returns to the login flow. Ticking the checkbox enables the delete
 * button. Tapping the button opens a YES/NO dialog, and YES with a network connection posts the
 * stored token to the user_delete endpoint. A response whose result is "0" runs methodlogOut and
 * then restarts at LoginOptionActivity with the task cleared. methodlogOut clears the call-log
 * database on a worker thread, resets call and chat state on MySingleton, logs out of RTM, nulls
 * the stored preferences and stops services. Separately, a local "call_timer" broadcast keeps the
 * minimised-call bar and its duration text current for as long as the activity exists.
 */
package com.ralvimex.messenger.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.CallLogsRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.chatmodule.utils.MessageUtil;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountActivity extends AppCompatActivity implements View.OnClickListener {

    protected static final String TAG = "ProfileActivity";
    ImageView backImage;
    FontTextView headerText;
    RequestQueue requestQueue;
    FontRegular preTextview;
    Button deleteAccount;

    String token = "";
    private ProgressDialog pDialog;
    private CheckBox checkBox;
    private TextView callTimer;
    private View callMinimiseView;
    private ChatManager mChatManager;
    /**
     * Taken from the chat manager in onCreate; the no-argument sendPeerMessage builds its message
     * from it, so that method relies on onCreate having run.
     */
    private RtmClient mRtmClient;
    CallLogsRepository callLogsRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_account_activity);
        callLogsRepository = new CallLogsRepository(getApplicationContext());
        // One dialog is built per activity and reused by every delete attempt;
        // setCancelable(false) keeps the back button from dismissing it while a request is in
        // flight.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        backImage = (ImageView) findViewById(R.id.back);
        deleteAccount = (Button) findViewById(R.id.deleteAccount);
        backImage.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.check);
        preTextview = (FontRegular) findViewById(R.id.preText);
        preTextview.setText("Back");
        preTextview.setOnClickListener(this);
        deleteAccount.setOnClickListener(this);
        callTimer = (TextView) findViewById(R.id.call_duration);
        callMinimiseView = this.findViewById(R.id.call_minimise);
        // The bar for returning to a background call is shown or hidden here, and onResume repeats
        // the check because the call may start or end while this screen is not in front.
        if (MySingleton.getInstance().isCallRunInBackground()) {

            callMinimiseView.setVisibility(View.VISIBLE);
        } else {

            callMinimiseView.setVisibility(View.GONE);
        }
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call model held by MySingleton supplies the extras VoiceChatViewActivity
                // reads to reopen the running call; a null model here would throw, so the bar is
                // only meant to be visible while a call model is set.
                CallModel callModel = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());

                Intent intent = new Intent(DeleteAccountActivity.this, VoiceChatViewActivity.class);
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

        // Registered in onCreate and unregistered in onDestroy, so the receiver runs for the whole
        // lifetime of the activity, including while it is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                callTimerReceiver, new IntentFilter("call_timer"));
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();

        headerText = (FontTextView) findViewById(R.id.headerText);

        headerText.setText("Delete Account");
        mChatManager = AGApplication.the().getChatManager();
        // The checkbox alone drives the button state: checked enables it in red, unchecked
        // disables it in gray, and both keep white text.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    deleteAccount.setEnabled(true);
                    deleteAccount.setTextColor(getResources().getColor(R.color.white));
                    deleteAccount.setBackgroundColor(getResources().getColor(R.color.red));

                } else {
                    deleteAccount.setEnabled(false);
                    deleteAccount.setTextColor(getResources().getColor(R.color.white));
                    deleteAccount.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }

    /**
     * Dismisses only if the dialog is showing, so the success and error callbacks can both call this.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        View parentView = this.findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(parentView);

        if (MySingleton.getInstance().isCallRunInBackground()) {

            callMinimiseView.setVisibility(View.VISIBLE);
        } else {

            callMinimiseView.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        super.onDestroy();
    }

    /**
     * Returns true only when the checkbox is ticked, re-enabling the delete button in red as a
     * side effect; otherwise shows a toast and returns false.
     */
    public boolean validation() {

        if (checkBox.isChecked()) {

            deleteAccount.setEnabled(true);
            deleteAccount.setBackgroundColor(getResources().getColor(R.color.red));
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "Please select checkbox", Toast.LENGTH_SHORT).show();
        }

        return false;

    }

    /**
     * Shows the progress dialog, then posts a JSON body holding only the stored token. Both
     * callbacks hide the dialog, but only the success path continues to responseImplementLogout.
     * On a network error nothing local changes and the user stays on this screen.
     */
    private void logoutApi() {
        pDialog.show();
        JSONObject object = new JSONObject();
        try {


            object.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app-backend.example/api/user.php?activity=user_delete", object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();

                        Log.e("response", "" + response);
                        responseImplementLogout(response);


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();

                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");

                return headers;

            }

            // Returns an empty map; the data travels in the JSON body built above, not as form
            // parameters.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                return params;
            }


        };
        try {
            // Adding request to request queue
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);

        } catch (NullPointerException e) {
        }
    }

    /**
     * Reads "result" as a string, and only the exact value "0" counts as success. A missing field,
     * any other value or a parse error leaves result null or different, so nothing happens and the
     * screen stays open with no message.
     */
    private void responseImplementLogout(JSONObject response) {
        String result = null;

        try {
            JSONObject jsonObject = new JSONObject(response.toString());

            if (jsonObject.has("result")) {
                result = jsonObject.optString("result");

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(result) && result.equals("0")) {

            // Local state is cleared before the login screen is started, so nothing of the deleted
            // account remains when LoginOptionActivity opens.
            methodlogOut();
            Intent intent = new Intent(DeleteAccountActivity.this, LoginOptionActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Closes this activity and the ones below it in the task, so Back cannot return to a
            // signed-in screen.
            finishAffinity();

        }
    }

    /**
     * Tears down the session in memory and in storage. The call-log delete runs on its own thread
     * and is not awaited, so it may still be running when the login screen appears. The other
     * steps run in order on the calling thread.
     */
    private void methodlogOut() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                callLogsRepository.deleteAll();

            }

        });
        thread.start();
        // Destroys the RTC engine and clears both voice and video call state on MySingleton, so
        // the minimised-call bar has nothing to show afterwards.
        RtcEngine.destroy();
        MySingleton.getInstance().setCallRunInBackground(false);
        MySingleton.getInstance().setCallModel(null);
        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);
        Intent intent = new Intent(getApplicationContext(), CallMinimiseService.class);
        stopService(intent);
        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);
        MySingleton.getInstance().setVideoCallRunInBackground(false);
        MySingleton.getInstance().setVideoUID(0);

        MySingleton.getInstance().setCallModel(null);
        MySingleton.getInstance().setVideoRtcEngine(null);

        MySingleton.getInstance().getMessageBeanList().clear();
        MySingleton.getInstance().getUserListChatRoom().clear();
        MySingleton.getInstance().setRoom_id(0);
        MySingleton.getInstance().getMessageBeanList().clear();
        MySingleton.getInstance().setChatSearchDetail(null);
        MySingleton.getInstance().setRtmChannel(null);
        MySingleton.getInstance().setmRtcEngine(null);
        MySingleton.getInstance().setChatRoomModel(null);
        doRTMLogout();
        MySingleton.getInstance().setDeleteFlag(true);

        // Every stored profile value is set to null, removing the account's token and identity
        // from preferences.
        SharedPreferenceManager.setUserToken(getApplicationContext(), null);
        SharedPreferenceManager.setUserName(getApplicationContext(), null);
        SharedPreferenceManager.setUserEmail(getApplicationContext(), null);
        SharedPreferenceManager.setUserPhoto(getApplicationContext(), null);
        SharedPreferenceManager.setGender(getApplicationContext(), null);
        SharedPreferenceManager.setUserId(getApplicationContext(), null);
        SharedPreferenceManager.setStatusValue(getApplicationContext(), null);
        SharedPreferenceManager.setStatusID(getApplicationContext(), null);
        SharedPreferenceManager.setId(getApplicationContext(), null);
        SharedPreferenceManager.setUserBio(getApplicationContext(), null);
        SharedPreferenceManager.setBioJson(getApplicationContext(), null);
        stopService(new Intent(getApplicationContext(), MyService.class));

    }

    /**
     * Does nothing when isInSideApp() is true. Otherwise it notifies each peer in the stored user
     * list, if there is one, starts the RTM logout and clears the message list. The user list is
     * cleared only when logout succeeds, and a failed logout is ignored.
     */
    private void doRTMLogout() {
        if (!MySingleton.getInstance().isInSideApp()) {
            if (MySingleton.getInstance().getUserList() != null
                    && MySingleton.getInstance().getUserList().size() > 0) {
                sendPeerMessage();
            }

            // logout rtm client to stop message receiving
            mChatManager.getRtmClient().logout(new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void aVoid) {
                    Log.e("onSuccess", "logout success");
                    MySingleton.getInstance().getUserList().clear();
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                }
            });
            MessageUtil.cleanMessageListBeanList();
        }
    }

    /**
     * Sends one JSON message of type 11 with the given status to every user in MySingleton's user
     * list. message_id is the current time in milliseconds, so sends within the same millisecond
     * share an id. Send failures are only logged.
     */
    private void sendPeerMessage(int status) {
        RtmMessage rtmMessage = mChatManager.getRtmClient().createMessage();
        JSONObject json = new JSONObject();
        long timestamp = System.currentTimeMillis();
        try {
            json.put("status", status);
            json.put("message_id", timestamp);
            json.put("type", 11);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rtmMessage.setText(json.toString());
        // The same RtmMessage object is passed for each peer rather than a new one per send.
        for (int i = 0; i < MySingleton.getInstance().getUserList().size(); i++) {
            mChatManager.getRtmClient().sendMessageToPeer(MySingleton.getInstance().getUserList().get(i), rtmMessage,
                    mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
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
     * The back image and the Back text both close the screen. The delete button only opens the
     * confirmation dialog; the request itself is sent from that dialog's YES handler.
     */
    @Override
    public void onClick(View view) {
        if (view == backImage || view == preTextview) {
            finish();

        }

        if (view == deleteAccount) {
            alertLogout(DeleteAccountActivity.this, "Delete Account", "Are you sure you want to Delete Account ?");

        }

    }

    /**
     * YES sends the delete request only when AppUtils reports a network; otherwise it shows a
     * connection alert and nothing is sent. NO just cancels the dialog.
     */
    private void alertLogout(final Activity act, String title, String message) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(DeleteAccountActivity.this);
        alertbox.setTitle(title);
        alertbox.setMessage(message);
        alertbox.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {

                            logoutApi();


                        } else {
                            AppUtils.alertInternet(DeleteAccountActivity.this, "", "could not Logout.Check your phone's connection and try again");
                        }
                    }
                });

        alertbox.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                });

        alertbox.show();
    }

    /**
     * Sends a JSON message with status 1 and type 30 to every user in MySingleton's user list;
     * this is the variant doRTMLogout calls. The message is created from mRtmClient but sent
     * through the chat manager's client, which is where onCreate obtained mRtmClient.
     */
    private void sendPeerMessage() {
        RtmMessage rtmMessage = mRtmClient.createMessage();
        JSONObject json = new JSONObject();
        long timestamp = System.currentTimeMillis();
        try {
            json.put("status", 1);
            json.put("message_id", timestamp);
            json.put("type", 30);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rtmMessage.setText(json.toString());
        for (int i = 0; i < MySingleton.getInstance().getUserList().size(); i++) {
            mChatManager.getRtmClient().sendMessageToPeer(MySingleton.getInstance().getUserList().get(i), rtmMessage,
                    mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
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
     * A TIME of 0, or a missing extra, only rechecks whether the minimised-call bar should show.
     * Any other value is taken as elapsed seconds and shown as HH:MM:SS once an hour has passed,
     * and as MM:SS otherwise.
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long time = intent.getLongExtra("TIME", 0);
            if (time == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {

                // Example: 3725 s gives 1 h, 2 min and 5 s and shows "01:02:05"; 125 s gives 0 h
                // and shows "02:05".
                long hours = time / 3600;
                long minutes = (time % 3600) / 60;
                long seconds = time % 60;

                String timeString = null;
                if (hours > 0) {
                    timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    callTimer.setText(timeString);

                } else {
                    timeString = String.format("%02d:%02d", minutes, seconds);

                }

                callTimer.setText(timeString);
            }

        }
    };
}
