/*
 * Shows the chat rooms owned by the signed-in user, fetched once in onCreate by a POST that
 * carries the stored token, parsed into an OwnModel and bound to an OwnAdapter in a vertical
 * RecyclerView. An empty list or a failed request shows the no-data text instead. The screen also
 * shows a bar for a voice call running in the background. A local "call_timer" broadcast keeps
 * that bar updated; the receiver is registered in onCreate and unregistered in onDestroy. Tapping
 * the bar reopens the voice chat screen from the call model held in MySingleton, and onResume
 * hands this screen's root view to that singleton.
 */
package com.ralvimex.messenger.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.OwnAdapter;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.own.OwnModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnRoomActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Tag passed to VolleyLog when the room request fails.
     */
    protected static final String TAG = "LocationUpdateService";

    ImageView backButton;

    /**
     * Created inside makeJsonLatlngObjReq and kept here so onDestroy can stop it; it stays null
     * until that method reaches queue creation.
     */
    RequestQueue requestQueue;

    ProgressBar progressBar;

    BottomSheetDialog dialog;

    FontTextView headerText;

    FontRegular preText;

    TextView noDataTextView;
    //Adapter for the room list
    OwnAdapter roomAdapter;

    RecyclerView recyclerView;

    OwnModel ownModel;
    /**
     * Room list from the latest response, passed to the adapter when it has entries.
     */
    private ArrayList list;

    private TextView callTimer;
    private View callMinimiseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.own_activity);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        backButton = (ImageView) findViewById(R.id.back);

        headerText = findViewById(R.id.headerText);

        preText = findViewById(R.id.preText);

        noDataTextView = findViewById(R.id.no_data_messages);

        headerText.setText(" Own Chatroom");

        preText.setText("Back");

        callTimer = findViewById(R.id.call_duration);

        callMinimiseView = findViewById(R.id.call_minimise);

        // Sets the bar from the shared flag at creation, so a call started on another screen is
        // visible before the first timer broadcast arrives.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }

        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the stored call's fields into the extras the voice chat screen reads, and
                // puts the search details on the singleton as well as in the intent.
                CallModel callModel = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                Intent intent = new Intent(OwnRoomActivity.this, VoiceChatViewActivity.class);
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

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it;
        // onDestroy unregisters the same receiver instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver,
                new IntentFilter("call_timer"));

        recyclerView = (RecyclerView) findViewById(R.id.contacts_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        backButton.setOnClickListener(this);

        makeJsonLatlngObjReq();

    }
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String timeString;
            // TIME is read as seconds; a missing extra also reads as 0, and 0 means the bar's
            // visibility is re-synced from the shared flag instead of a time being shown.
            long timeInSec = intent.getLongExtra("TIME", 0);
            if (timeInSec == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
                // Splits the seconds for display, e.g. 3725 gives 1 hour, (3725 % 3600) / 60 = 2
                // minutes and 5 seconds, so "01:02:05", while 125 gives 0 hours and the shorter
                // "02:05".
                long hours = timeInSec / 3600;
                long minutes = (timeInSec % 3600) / 60;
                long seconds = timeInSec % 60;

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

    @Override
    protected void onResume() {
        super.onResume();
        // The content root is handed over on every resume, so the singleton holds the view of
        // whichever screen came to the front last.
        View rootView = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(rootView);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver before super.onDestroy so timer broadcasts no longer touch this
        // screen's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so a request still in flight does not keep
            // running for a closed screen.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }

    private void makeJsonLatlngObjReq() {

        // The spinner stays visible until one of the two listeners hides it.
        progressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        try {
            // The token is the only field in the body; if adding it throws, the exception is
            // printed and the request is still sent.
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts the JSON body to the owned-room search endpoint; the success listener builds the
        // list and the error listener shows the empty state.
        JsonObjectRequest strjsonRequest = new JsonObjectRequest(Request.Method.POST, "https://chat-service.example/api/chat.php?activity=owned_room_search", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        hideProgressDialog();

                        Log.e("responselat", "" + response);

                        // A new model is built for each response, so no rooms from an earlier
                        // parse are carried over.
                        ownModel = new OwnModel();
                        ownModel.responseParseMethod(response);

                        list = ownModel.getOwnRoomDetailArrayList();
                        // A non-empty list gets a fresh adapter; a null or empty list leaves the
                        // RecyclerView as it was and shows the no-data text.
                        if (list != null && list.size() > 0) {
                            roomAdapter = new OwnAdapter(getApplicationContext(), list);
                            recyclerView.setAdapter(roomAdapter);
                            noDataTextView.setVisibility(View.GONE);
                        } else {
                            noDataTextView.setVisibility(View.VISIBLE);
                            if (list != null && list.size() > 0) {
                                list.clear();
                            }
                            // Refreshes an adapter that an earlier response set up, if there is
                            // one.
                            if(roomAdapter!=null){
                                roomAdapter.notifyDataSetChanged();
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                hideProgressDialog();

                // Logs the message only when both the error and its message are non-null.
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }

                progressBar.setVisibility(View.GONE);

                // A failed request shows the same no-data text as an empty result.
                noDataTextView.setVisibility(View.VISIBLE);

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the body as JSON to match the JSONObject that the request sends.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            /**
             * Passing no request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // No form parameters are sent; the token travels only in the JSON body.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        try {
            // A new queue is made on each call, and the field keeps it for onDestroy.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            // Caching is turned off, so each opening of the screen asks the server again instead
            // of reusing a stored response.
            strjsonRequest.setShouldCache(false);
            // Applies the shared Utility setting to the request before it is queued.
            Utility.volleyDefaultTimeIncreaseMethod(strjsonRequest);
            requestQueue.add(strjsonRequest);
        } catch (NullPointerException e) {
        }
    }


    @Override

    public void onClick(View view) {

        // The back button is the only view that registers this activity as its click listener, so
        // only it reaches this branch.
        if (view == backButton) {
            finish();
        }
    }
}
