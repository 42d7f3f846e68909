/*
 * Posts one free-text message with the saved token to requestUrl and acts on the reply, while
 * keeping a call bar in step with a call running elsewhere. onClick checks the network and calls
 * helpApi, which shows a blocking progress dialog, posts through a lazily created Volley queue and
 * passes the reply to responseImplement. The call bar's visibility comes from MySingleton in
 * onCreate, in onResume and on each call_timer broadcast with TIME 0, and the same receiver writes
 * the elapsed time. The receiver is registered in onCreate and removed in onDestroy, which also
 * stops the queue.
 */
package com.ralvimex.messenger.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.ralvimex.messenger.constant.Constant;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Help row of Settings: the user writes a question and it is posted with the help request
 * {token, message}. A result of "0" shows the server's message and closes the screen; any other
 * result shows the message and keeps the text. Also shows the bar back to a background call.
 * Socket1 is the same screen for the report row, with its own header and request URL.
 */
public class HlpActivity extends AppCompatActivity implements View.OnClickListener {

    protected static final String TAG = "HlpActivity";
    ImageView backImage;
    FontTextView headerText;
    FontRegular preTextview;
    EditText messageEdit;
    Button sendButton;
    /**
     * Created on the first send and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Not cancelable, so the screen takes no input until the reply or the error hides it.
     */
    private ProgressDialog pDialog;
    /**
     * Its text is written only by callTimerReceiver.
     */
    private TextView callTimer;
    private View callMinimiseView;
    /**
     * header is read once in onCreate and requestUrl at each send, so these defaults hold unless
     * changed before those points.
     */
    String header = "Help";
    String requestUrl = Constant.HELP_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        backImage = (ImageView) findViewById(R.id.back);
        backImage.setOnClickListener(this);
        preTextview = (FontRegular) findViewById(R.id.preText);
        preTextview.setText("Back");
        preTextview.setOnClickListener(this);
        headerText = (FontTextView) findViewById(R.id.headerText);
        headerText.setText(header);

        messageEdit = (EditText) findViewById(R.id.help_message);
        sendButton = (Button) findViewById(R.id.help_send);
        sendButton.setOnClickListener(this);

        callTimer = (TextView) findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);
        // Sets the first state of the bar; onResume repeats this check when the screen returns.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the running call using the call details stored in the singleton.
                CallModel callModel = MySingleton.getInstance().getCallModel();
                // The call's search details go back into the singleton as well as into the extras
                // below.
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                Intent intent = new Intent(HlpActivity.this, VoiceChatViewActivity.class);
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
        // Registered for the activity's whole life, not only while it is visible, so the timer
        // keeps updating behind other screens until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        View parentView = findViewById(android.R.id.content);
        // MySingleton keeps the root view of the screen in front.
        MySingleton.getInstance().setParentView(parentView);
        // Checked again because a call may have started or ended while this screen was hidden.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs the registration in onCreate; it is done before super.onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        if (requestQueue != null) {
            // Stops the dispatcher threads of the queue this screen created.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TIME is in seconds; 0 only re-checks the call bar's visibility.
            long time = intent.getLongExtra("TIME", 0);
            if (time == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
                // For example, TIME 3725 gives 1 h, 2 min, 5 s, shown as "01:02:05"; TIME 125
                // gives 0 h, so only "02:05" is shown.
                long hours = time / 3600;
                long minutes = (time % 3600) / 60;
                long seconds = time % 60;
                if (hours > 0) {
                    callTimer.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                } else {
                    callTimer.setText(String.format("%02d:%02d", minutes, seconds));
                }
            }
        }
    };

    private void hideProgressDialog() {
        // Dismisses only a dialog that is showing, so both the reply and the error path can call
        // this.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Shows the dialog first; both callbacks hide it, and only a reply reaches responseImplement.
     */
    private void helpApi(String message) {
        pDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            // The text comes trimmed from onClick with no check, so an empty box posts "".
            object.accumulate("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                requestUrl, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.e("response", "" + response);
                        responseImplement(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                // The typed text stays in the box, so the user can send it again.
                Toast.makeText(getApplicationContext(), "Couldn't send it. Please try again.", Toast.LENGTH_SHORT).show();
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }
            }
        }) {

            // The body is the JSON object, sent with this content type.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // No form parameters; everything travels in the JSON body.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            // The queue is built once per activity, on the application context.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
        }
    }

    private void responseImplement(JSONObject response) {
        // optString gives "" for a missing key, so a reply without result is not "0" and the
        // screen stays open.
        String result = response.optString("result");
        String message = response.optString("message");
        // An empty message shows no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        if (result.equals("0")) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the "Back" text both close the screen.
        if (v == backImage) {
            finish();
        }
        if (v == preTextview) {
            finish();
        }
        if (v == sendButton) {
            // Offline, an alert is shown and nothing is sent.
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                helpApi(messageEdit.getText().toString().trim());
            } else
                AppUtils.alertInternet(this, "", "Couldn't send it. Check your phone's connection and try again.");
        }
    }
}
