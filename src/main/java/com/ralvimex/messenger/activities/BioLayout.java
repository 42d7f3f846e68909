/*
 * Lets the user edit a short profile bio, either by typing it or by picking a preset from a list,
 * and saves it. Presets are parsed from a bundled asset by BioModel, but a JSON list saved in
 * preferences replaces them once it exists. A chosen or typed bio is sent to every peer in the
 * singleton's user list over the RTM client, then posted to the backend. A success reply stores
 * the bio locally and starts a profile fetch that records the update date. A call-in-progress bar
 * is kept in sync by onResume and by local "call_timer" broadcasts, which also drive the
 * elapsed-time label.
 */
package com.ralvimex.messenger.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.BioAdapter;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;

import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.bio.BioDetails;
import com.ralvimex.messenger.model.bio.BioModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back and save views, and its own TextWatcher for
 * the remaining-character counter and the Done button.
 */
public class BioLayout extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    protected static final String TAG = "BioLayout";
    String count = "";
    /**
     * Holds the last bio loaded, selected or saved. afterTextChanged compares the editor against
     * it to decide whether Done appears, and sendPeerMessage sends it to peers.
     */
    String bioText = "";
    /**
     * Session token read from preferences in onCreate and sent in the body of both backend
     * requests.
     */
    String token = "";
    private EditText bioEdit;
    private UserSearchRepository userSearchRepo;
    private ImageView backImage;
    private FontRegular countText;
    private FontRegular preTextview;
    private FontRegular saveButton;
    private FontTextView headerText;
    /**
     * Created lazily by the first request that needs it, reused by later ones, and stopped in
     * onDestroy.
     */
    RequestQueue requestQueue;
    BioModel areaModel;
    RecyclerView recyclerView;
    BioDetails bioDetails = new BioDetails();
    BioAdapter mAdapter;
    Intent in = getIntent();
    private ProgressDialog pDialog;
    BioAdapter.MyClickListener myClickListener;
    /**
     * Returns true only for null or zero length, so a whitespace-only bio counts as present.
     */
    public static boolean isNullOrEmpty(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        }
        return false;

    }

    /**
     * Backing list for the preset recycler. onClick searches it for duplicates and serialises it
     * to preferences right after mAdapter.addAll, so the stored JSON holds the new entry only if
     * the adapter appends to this same list instance.
     */
    private ArrayList<BioDetails> list;
    /*
     * chat manager & rtmClient
     * */
    private ChatManager mChatManager;
    private RtmClient mRtmClient;

    /**
     * Peer ids copied from the singleton by getAllUserID; each one receives the bio message in
     * sendPeerMessage.
     */
    private ArrayList<String> userList = new ArrayList<>();
    private TextView callTimer;
    private View callMinimiseView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bio_activity);

        pDialog = new ProgressDialog(this);
        recyclerView =  findViewById(R.id.recyle);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        callTimer =  findViewById(R.id.call_duration);
        callMinimiseView =  findViewById(R.id.call_minimise);
        // The minimise bar is shown only while a call keeps running in the background; onResume
        // and the timer receiver repeat this check.
        if(MySingleton.getInstance().isCallRunInBackground()){
            callMinimiseView.setVisibility(View.VISIBLE);
        }
        else {
            callMinimiseView.setVisibility(View.GONE);
        }
        // Reopens the running call screen from the singleton's CallModel, first storing the
        // model's search details back in the singleton so the call screen finds them there as well
        // as in the extras.
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallModel model=MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(model.getS_detail());
                Intent intent=new Intent(BioLayout.this, VoiceChatViewActivity.class);
                intent.putExtra("chatMode", model.isPeerMode());
                intent.putExtra("targetName", model.getTargetName());
                intent.putExtra("userId", model.getUserId()) ;
                intent.putExtra("imagePath", model.getImagePath());
                intent.putExtra("SearchDetails",model.getS_detail());
                intent.putExtra("callId", model.getCallId());
                intent.putExtra("type", model.getType());
                startActivity(intent);
            }
        });
        // Registered here and unregistered in onDestroy rather than onPause, so timer updates keep
        // reaching this screen while it is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver,
                new IntentFilter("call_timer"));
        backImage = (ImageView) findViewById(R.id.back);
        bioEdit = (EditText) findViewById(R.id.edtInput);
        countText = (FontRegular) findViewById(R.id.countTextView);
        preTextview = (FontRegular) findViewById(R.id.preText);
        saveButton = (FontRegular) findViewById(R.id.saveText);
        headerText = (FontTextView) findViewById(R.id.headerText);
        backImage.setOnClickListener(this);
        bioEdit.addTextChangedListener(this);
        saveButton.setOnClickListener(this);
        saveButton.setText("Done");
        headerText.setText("Bio");
        preTextview.setText("Profile");
        // Done starts hidden; afterTextChanged shows it once the editor text differs from bioText.
        saveButton.setVisibility(View.INVISIBLE);
        userSearchRepo = new UserSearchRepository(getApplicationContext());
         /*RTM-chat*/
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();

        bioText = SharedPreferenceManager.getUserBio(getApplicationContext());

        // The text watcher is already attached, so these setText calls fire afterTextChanged. With
        // no stored bio, bioText stays empty while the editor shows "Let's Chat", which differs
        // and makes Done visible. With a stored bio, the texts match and Done stays hidden.
        if (isNullOrEmpty(bioText)) {
            bioEdit.setText("Let's Chat");
        } else {
            bioEdit.setText(SharedPreferenceManager.getUserBio(getApplicationContext()));
        }


        token = SharedPreferenceManager.getToken(getApplicationContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Selecting a preset puts it in the editor and trims it into bioText, then sends it to
        // peers and posts it. Unlike the save button, this path checks neither the network nor
        // duplicates.
        myClickListener = new BioAdapter.MyClickListener() {

            @Override
            public void onItemClick1(int position, BioDetails getDetails) {
                bioEdit.setText(getDetails.getValue());
                bioText = bioEdit.getText().toString().trim();
                sendPeerMessage();
                updateApi();


            }
        };
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Must run after myClickListener is built, because readBioFile hands that listener to the
        // adapter it creates.
        readBioFile();
        getAllUserID();

    }

    private void getAllUserID() {
        userList = MySingleton.getInstance().getUserList();
    }

    /**
     * Uses hide, not dismiss; the dialog is dismissed in onPause and at the end of readBioFile.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Posts the token and the current editor text as a JSON body. Success goes to
     * responseImplementUpdate; an error only logs. The progress dialog stays up until either
     * callback runs.
     */
    private void updateApi() {
        pDialog.show();
        JSONObject mainJson = new JSONObject();
        try {
            mainJson.accumulate("token", token);
            mainJson.accumulate("bio", bioEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/api/user.php?activity=user_update", mainJson, new Response.Listener<JSONObject>() {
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
                if (error != null && (error.getMessage()) != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {
            // The body is the JSON object passed to the constructor, so only the Content-Type
            // header is set and the form params map is left empty.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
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
            // The request queue is built once and reused. Caching is turned off and the timeout is
            // adjusted through Utility.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this.getApplicationContext());
            requestQueue.add(jsonObjectRequest);
            jsonObjectRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);

        } catch (NullPointerException e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        View parentView = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(parentView);
        if(MySingleton.getInstance().isCallRunInBackground()){
            callMinimiseView.setVisibility(View.VISIBLE);
        }
        else {
            callMinimiseView.setVisibility(View.GONE);
        }
    }

    /**
     * A "result" of "0" means success: the editor text is stored as the user's bio, the list is
     * redrawn, and getProfileApi is chained. A missing "result" or a parse failure leaves result
     * empty, which takes the failure branch and toasts whatever message was read, possibly an
     * empty one.
     */
    private void responseImplementUpdate(JSONObject response) {
        String result, responseMessage;
        result = "";
        responseMessage = "";


        try {
            JSONObject jsonObject = new JSONObject(response.toString());

            if (jsonObject.has("result"))
                result = jsonObject.optString("result");
            responseMessage = jsonObject.optString("message");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (result.equals("0") && !TextUtils.isEmpty(result)) {
            SharedPreferenceManager.setUserBio(getApplicationContext(), bioEdit.getText().toString());
            mAdapter.notifyDataSetChanged();
            getProfileApi();
        } else {
            Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts only the token to fetch the user's details; the reply goes to
     * responseImplementProfile.
     */
    private void getProfileApi() {
        pDialog.show();
        JSONObject mainJson = new JSONObject();

        try {
            mainJson.accumulate("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/api/user.php?activity=get_user_detail", mainJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e("response", "" + response);
                responseImplementProfile(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null && (error.getMessage()) != null)
                    Log.e("Response error", error.getMessage());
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
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        try {
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this.getApplicationContext());
            requestQueue.add(jsonObjectRequest);
            jsonObjectRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);

        } catch (NullPointerException e) {
        }
    }

    /**
     * On result "0", reads data.updated and stores it as the bio date. The message is toasted
     * unless it is the literal "null", which optString returns when the field holds JSON null. If
     * data or updated is missing, the JSONException is logged and nothing is stored or shown.
     */
    private void responseImplementProfile(JSONObject response) {
        String result, responseMessage;
        result = "";
        responseMessage = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response.toString());

            if (jsonObject.has("result"))
                result = jsonObject.optString("result");
            responseMessage = jsonObject.optString("message");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (result.equals("0") && !TextUtils.isEmpty(result)) {
            JSONObject dataJson = null;
            try {
                dataJson = jsonObject.getJSONObject("data");
                String updatedDate = dataJson.getString("updated");
                SharedPreferenceManager.setBioDate(getApplicationContext(), updatedDate);
                if (!responseMessage.equals("null")) {
                    Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the whole asset into one UTF-8 string, sizing the buffer from available(), and returns
     * null on IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getApplicationContext().getAssets().open("bifile.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Always parses the asset into areaModel. If preferences hold a saved bio list, that list is
     * shown instead of the asset presets, so after the first custom bio is saved the stored list
     * (presets plus custom entries) is used. The adapter is created only for a non-empty list;
     * otherwise the recycler stays without one. A malformed asset or stored JSON is logged and
     * skips the dialog dismissal.
     */
    private void readBioFile() {
        try {
            Gson gson = new Gson();
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            Log.e("response>>>", "" + obj);
            areaModel = new BioModel();
            areaModel.responseParseMethod(obj);
            if (!isNullOrEmpty(SharedPreferenceManager.getBioJson(getApplicationContext()))) {
                JSONArray shareArray = new JSONArray(SharedPreferenceManager.getBioJson(getApplicationContext()));
                // A TypeToken keeps the generic element type, which Gson needs to build BioDetails
                // objects rather than maps.
                Type type = new TypeToken<List<BioDetails>>() {
                }.getType();
                list = new Gson().fromJson(shareArray.toString(), type);

            } else {
                list = areaModel.getBioDetailsArrayList();
            }
            if (list != null && list.size() > 0) {
                mAdapter = new BioAdapter(getApplicationContext(), list);
                mAdapter.setMyClickListener(myClickListener);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
            pDialog.dismiss();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        pDialog.dismiss();
    }

    /**
     * Stopping the queue means pending requests deliver no callbacks to the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Back finishes the screen. Save does nothing for empty text. With text but no network it
     * shows an alert and sends nothing. Otherwise it sends the bio to peers, posts it, and appends
     * it to the list if no entry matches after trimming; for example, "Hello " matches an existing
     * "Hello" and is not added again.
     */
    @Override
    public void onClick(View view) {
        if (view == backImage) {
            finish();
        }
        if (view == saveButton) {

            bioText = bioEdit.getText().toString();
            if (!bioText.isEmpty()) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    sendPeerMessage();
                    updateApi();



                    boolean isBioHave = false;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getValue().trim().equals(bioText.trim())) {
                            isBioHave = true;

                        }

                    }
                    // The whole list, including the new entry, is stored as a JSON array so
                    // readBioFile loads it instead of the asset presets next time.
                    if (isBioHave == false) {
                        Gson gsonBuilder = new GsonBuilder().create();
                        BioDetails jsonObjs = new BioDetails();
                        jsonObjs.setValue(bioText);
                        mAdapter.addAll(jsonObjs);
                        JsonArray jsonArray = gsonBuilder.toJsonTree(list).getAsJsonArray();
                        SharedPreferenceManager.setBioJson(getApplicationContext(), jsonArray.toString());
                        Log.e("share>>>>>", SharedPreferenceManager.getBioJson(getApplicationContext()));

                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    AppUtils.alertInternet(this, "", "Couldn't update Bio. Check your phone's connection and try again.");
                }
            }

        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Shows how many of 160 characters remain; for example, 25 typed characters display "135".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int currentLength = s.toString().length();
        int remainLength = 160 - currentLength;
        countText.setText("" + remainLength);

    }

    /**
     * Lowercases the text and compares it case-insensitively to bioText. Empty text hides Done and
     * a different text shows it. Text equal to bioText leaves the visibility unchanged, so Done
     * stays visible if the user types back to the saved bio.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String result = editable.toString().toLowerCase(Locale.getDefault());
        int dataLength = result.length();

        if (dataLength == 0) {
            saveButton.setVisibility(View.INVISIBLE);
        } else if (!bioText.equalsIgnoreCase(result)) {
            saveButton.setText("Done");
            saveButton.setVisibility(View.VISIBLE);
        }

    }
    /*send RTM message*/
    private void sendPeerMessage() {
        // create a message
        RtmMessage message = mRtmClient.createMessage();
        // The payload carries the bio with message type 13, and the send time serves as both
        // bio_date and message_id. One message object is built and sent to every peer.
        JSONObject obj = new JSONObject();
        final long timeStamp = System.currentTimeMillis();
        try {
            obj.put("bio", bioText);
            obj.put("bio_date", timeStamp);
            obj.put("message_id", timeStamp);
            obj.put("type", 13);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setText(obj.toString());

        // An empty user list sends nothing. Failures are only logged per peer and successes are
        // ignored, so a failed send never blocks the backend update that follows.
        for (int i = 0; i < userList.size(); i++) {
            // send the message to peer, with a corresponding send options
            mRtmClient.sendMessageToPeer(userList.get(i), message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                    Log.e("ErrorInfo", errorInfo.getErrorDescription());
                }
            });
        }
    }
    /**
     * TIME is the call's elapsed seconds. A value of 0, or a missing extra, only re-checks whether
     * the minimise bar should show. Any other value is formatted into the call timer label.
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long time = intent.getLongExtra("TIME",0);
            if(time==0){
                if(MySingleton.getInstance().isCallRunInBackground()){
                    callMinimiseView.setVisibility(View.VISIBLE);
                }
                else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            }
            else {
                // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as
                // "01:02:05". Under an hour, 125 seconds drops the hours field and shows "02:05".
                long hours = time / 3600;
                long minutes = (time % 3600) / 60;
                long seconds = time % 60;
                String timeString;
                if(hours>0) {
                    timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    callTimer.setText(timeString);
                }
                else {
                    timeString = String.format("%02d:%02d", minutes, seconds);
                }
                callTimer.setText(timeString);
            }

        }
    };

}
