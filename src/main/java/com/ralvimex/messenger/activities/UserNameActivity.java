/*
 * Lets the user choose a new username. Each edit of the text field posts an availability check
 * with the stored token, but only once the text is longer than four characters and differs from
 * the current name. A result of "0" marks the name as free and shows a DONE button. Confirming
 * through a yes/no dialog posts the update; on success the name is saved locally, sent over the
 * RTM client to every peer in MySingleton's user list, and the screen closes. The Volley queue,
 * the progress dialog and changeUserName are shared by the text watcher, both requests and
 * onDestroy.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.fontutil.CustomEditText;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNameActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    ProgressBar progressBar;
    FontRegular errorText, saveButtonText, preTextview;
    /**
     * Created lazily by whichever request runs first and reused after that; stopped in onDestroy.
     */
    RequestQueue requestQueue;
    Intent in;
    /**
     * Token read from SharedPreferenceManager in init and sent with both requests.
     */
    String token = "";
    /**
     * Current name from the "USERNAME" extra; typing text equal to it skips the availability
     * check.
     */
    String userName = "";
    /**
     * Latest lower-cased text of the field. The text watcher writes it, and makeJsonObjReq reads
     * it both when building a request and when that request's response arrives.
     */
    String changeUserName = "";
    String errorMessage = "";
    boolean flag = false;
    protected static final String TAG = "LocationUpdateService";
    /**
     * Shown only around the update request; the availability check hides it through
     * hideProgressDialog but never shows it.
     */
    private ProgressDialog pDialog;
    private FontTextView headerText;
    private EditText userEdit;
    private ImageView backImage, clearImage;
    private RtmClient mRtmClient;
    private ChatManager mChatManager;
    private TextView callTimer;
    private View callMinimiseView;
    @Override
    protected void onResume() {
        super.onResume();
        View view = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(view);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        // Dismissed rather than hidden so its window is not left attached once the activity goes
        // away; this relies on init having created it.
        pDialog.dismiss();
        if (requestQueue != null) {
            // Stops the shared queue so queued check or update requests are no longer dispatched.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_name_activity);
        // init runs first to build the views and dialog; the peer list is then fetched once and
        // later reused by sendPeerMessage.
        init();
        getAllUserID();
    }

    /**
     * Peer IDs that sendPeerMessage notifies; getAllUserID replaces this with the list held in
     * MySingleton.
     */
    private ArrayList<String> userList = new ArrayList<>();


    public void init() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Checking Username...");
        pDialog.setCancelable(false);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backImage = findViewById(R.id.back);
        clearImage = findViewById(R.id.ivClear);
        saveButtonText = findViewById(R.id.saveText);
        userEdit = (CustomEditText) findViewById(R.id.editInput);
        backImage.setOnClickListener(this);
        errorText = findViewById(R.id.error);
        callTimer =  findViewById(R.id.call_duration);
        callMinimiseView =  findViewById(R.id.call_minimise);
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCallModel() is dereferenced with no null check, so this click expects a call
                // model to be set whenever the bar is visible.
                CallModel callModel = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                Intent intent = new Intent(UserNameActivity.this,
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
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(
                callTimerReceiver, new IntentFilter("call_timer"));
        // The RTM client is taken from the application's ChatManager once and kept for
        // sendPeerMessage.
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        saveButtonText.setOnClickListener(this);
        headerText = (FontTextView) findViewById(R.id.headerText);
        preTextview = (FontRegular) findViewById(R.id.preText);
        headerText.setText("Username");
        preTextview.setText("Profile");

        // Save stays hidden until the text watcher sees a name longer than four characters.
        saveButtonText.setVisibility(View.INVISIBLE);
        clearImage.setOnClickListener(this);


        token = SharedPreferenceManager.getToken(getApplicationContext());
        in = getIntent();
        userName = in.getStringExtra("USERNAME");
        // setText runs before the watcher is added, so filling in the current name triggers no
        // availability check.
        userEdit.setText(userName);



        userEdit.addTextChangedListener(this);


    }

    private void hideProgressDialog() {
        // hide() keeps the dialog reusable for the next show() in updateApi; it is only dismissed
        // in onDestroy.
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * This method is called from within the makeJsonObjReq() method
     * This is used to parse the JSONObject response
     * from the HTTP call.
     */

    private void responseImplement(JSONObject response) {
        // Both start null; a reply without "result" leaves result null, which the checks below
        // treat as unavailable.
        String result = null, message = null;

        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.has("result")) {
                result = jsonObject.optString("result");
            }

            // getString throws when "message" is missing; the catch then blanks the message but
            // keeps any result already read above.
            message = jsonObject.getString("message");

        } catch (JSONException e) {
            e.printStackTrace();
            message = "";
        }

        // Re-checks the length against the current field, so a reply that arrives after the text
        // was cut to four characters or fewer changes nothing.
        if (userEdit.getText().length() > 4) {
            // "0" means the name is available, giving a green message and a DONE button; any other
            // value, or none, shows the server message in red.
            if (!TextUtils.isEmpty(result) && result.equals("0")) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(message);
                errorText.setTextColor(getResources().getColor(R.color.theme_green));
                saveButtonText.setText("DONE");
                saveButtonText.setVisibility(View.VISIBLE);
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(message);
                errorText.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    private void updateApi() {
        // Shown before the request and not cancelable, so the user cannot act again until a reply
        // or error arrives.
        pDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", token);
            // Sends the raw field text, not the lower-cased changeUserName used for the
            // availability check.
            jsonObject.accumulate("username", userEdit.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app.example/api/user.php?activity=user_update", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e("response", "" + response);
                        responseImplementUpdate(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }
                // Any network or server error only shows a toast; the screen stays open and the
                // stored name is unchanged.
                Toast.makeText(getApplicationContext(), "could not update UserName. Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // An empty map; the request body is the JSON object given to the constructor.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // Requesting volley queue  to run request
        try {
            // One request queue is reused for this screen. A NullPointerException here is swallowed
            // and no request is sent.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {

        }

    }

    private void responseImplementUpdate(JSONObject response) {


        String message = null;
        String result = null;
        try {
            JSONObject jsonObject1 = new JSONObject(response.toString());
            if (jsonObject1.has("result")) {
                result = jsonObject1.optString("result");
            }
            message = jsonObject1.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            message = "";
        }

        // On success the new name is saved as the user ID, peers are notified, and then the screen
        // finishes, in that order.
        if (!TextUtils.isEmpty(result) && result.equals("0")) {
            SharedPreferenceManager.setUserId(getApplicationContext(), userEdit.getText().toString());
            sendPeerMessage();
            finish();
        } else {
            // On failure the screen stays open and shows the server's message, which is empty when
            // the reply could not be parsed.
            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onClick(View v) {
        // The three checks are separate ifs, and a given click matches only one of the views.
        if (v == backImage) {
            onBackPressed();
        }

        if (v ==saveButtonText){
            // The network is checked here before the dialog and again when YES is pressed, since
            // the connection can drop in between.
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                alertDone(this,"Change Username","Do you really want to change Username ?");
               }else {
                AppUtils.alertInternet(this, "", "could not update UserName.Check your phone's connection and try again");
            }
        }

        if (v == clearImage) {
            // Clearing the text fires the watcher, which hides Save and shows the length hint in
            // red.
            userEdit.setText("");
        }
    }

    private void alertDone(final Activity act, String title, String message) {
        // Builds the confirmation dialog; only YES leads on to updateApi, and NO just cancels it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    // Peers are messaged only after the server accepts the new name.
                    updateApi();
                    }else {
                    AppUtils.alertInternet(UserNameActivity.this, "", "could not Logout.Check your phone's connection and try again");
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // beforeTextChanged sees the text as it was before the edit, trimmed here, so this
        // visibility is provisional; afterTextChanged runs last and decides it from the new text.
        changeUserName = s.toString().trim().toLowerCase(Locale.getDefault());

        if (changeUserName.length() <= 4) {
            saveButtonText.setVisibility(View.GONE);
        } else {
            saveButtonText.setVisibility(View.VISIBLE);
            errorText.setTextColor(getResources().getColor(R.color.dim_grey));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        // Unlike the before hook, this value is not trimmed, so a name containing spaces is
        // checked with them.
        changeUserName = s.toString().toLowerCase(Locale.getDefault());
        flag = true;




        userEdit.setCursorVisible(true);



        changeUserName = s.toString().toLowerCase(Locale.getDefault());
        userEdit.setCursorVisible(true);
        // For example, "alice" (5 characters) that differs from the current name starts a check,
        // while "bob1" (4) shows the red length hint and sends nothing. Typing the current name
        // back does neither, so the last message stays on screen.
        if (changeUserName.length() > 4) {
            if (!changeUserName.equals(userName)) {
                if (changeUserName.length() > 4) {
                    progressBar.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setTextColor(getResources().getColor(R.color.dim_grey));
                    errorText.setText("Checking Username...");
                    // Each keystroke past four characters sends its own request; makeJsonObjReq
                    // drops earlier replies once the text has moved on.
                    makeJsonObjReq();
                } else {
                    progressBar.setVisibility(View.GONE);
                    errorText.setText(getString(R.string.create_user_text1));
                }
            }
        }else {
            progressBar.setVisibility(View.GONE);
            errorText.setTextColor(getResources().getColor(R.color.red));
            errorText.setText(getString(R.string.create_user_text1));
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts raw characters, spaces included, and runs last of the three hooks, so it sets
        // Save's final visibility.
        if (s.toString().length() > 4) {
            saveButtonText.setVisibility(View.VISIBLE);
        } else {
            saveButtonText.setVisibility(View.GONE);
        }
    }

    /**
     * This method is used to make the JSON request and execute this as background process
     */

    private void makeJsonObjReq() {
        // Captures the name this request checks, so the response can be matched against the
        // field's latest value.
        final String requestedName = changeUserName;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", token);
            jsonObject.accumulate("username", changeUserName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app.example/api/user.php?activity=user_availability_check", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e("response", "" + response);
                        progressBar.setVisibility(View.GONE);
                        // A reply for older text is dropped after the spinner is hidden, so only
                        // the reply for the current text updates the message.
                        if (!requestedName.equals(changeUserName)) {
                            return;
                        }
                        responseImplement(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the "Checking Username..." text and its grey colour stay
                // as they were.
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                hideProgressDialog();
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // Requesting volley queue  to run request
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            // Caching is turned off and the timeout adjusted through Utility before the request is
            // queued.
            jsonObjReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
            requestQueue.add(jsonObjReq);
        } catch (NullPointerException e) {

        }

    }

    // Shows the minimised-call bar and the running call duration
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing TIME extra reads as 0, which only refreshes the bar's visibility from
            // MySingleton.
            long elapsedTime = intent.getLongExtra("TIME", 0);
            if (elapsedTime == 0){
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            }else  {
                // The value is treated as seconds. For example, 7200 gives 2 h and shows
                // "02:00:00", while 59 gives 0 h, so the short form "00:59" is used.
                long hours = elapsedTime / 3600;
                long minutes = elapsedTime % 3600 / 60;
                long seconds = elapsedTime % 60;
                String timeString;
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

    private void getAllUserID() {
        // Read once at creation from MySingleton; this class does not refresh it afterwards.
        userList =  MySingleton.getInstance().getUserList();
    }
    private void sendPeerMessage() {
        // One message object is built and reused for every peer.
        final RtmMessage message = mRtmClient.createMessage();
        JSONObject object = new JSONObject();
        long sendTime = System.currentTimeMillis();
        try {
            object.put("username", userEdit.getText().toString());
            // The send time in milliseconds doubles as the message ID, so every peer receives the
            // same ID.
            object.put("message_id", sendTime);
            // 32: username-changed notification for peers
            object.put("type", 32);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setText(object.toString());

        // An empty list sends nothing; each send is independent and failures are only logged, so
        // some peers may miss the change.
        for (int i = 0; i < userList.size(); i++) {
            mRtmClient.sendMessageToPeer(userList.get(i), message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {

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
}
