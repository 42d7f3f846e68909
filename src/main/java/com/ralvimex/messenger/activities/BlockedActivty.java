/*
 * Shows either the user's blocked contacts or their blocked chat rooms, chosen by the "FROM"
 * intent extra, and lets each entry be unblocked after a bottom-sheet confirmation. Both lists are
 * read from JSON cached in shared preferences, not fetched when the screen opens. Unblocking a
 * room posts to the room endpoint and, on success, removes the room locally and rewrites the
 * cache. Unblocking a contact posts a user action, updates the local repository, notifies the peer
 * over Agora RTM, then reloads the full blocked list from the server into the cache and adapter.
 * When either list becomes empty the cache is reset to "[]" and the screen closes with RESULT_OK.
 * A floating bar reopens a call running in the background and shows its duration from local
 * "call_timer" broadcasts.
 */
package com.ralvimex.messenger.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.facebook.internal.Utility;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.BlockAdapter;
import com.ralvimex.messenger.adapter.BlockChatRoomAdapter;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.block.BlockDetails;
import com.ralvimex.messenger.model.block.BlockModel;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the back arrow and the "Back" text; onClick tells them apart
 * by identity, and only the arrow sets a result before finishing.
 */
public class BlockedActivty extends AppCompatActivity implements View.OnClickListener {

    ImageView backImage;
    ProgressBar progressBar;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    FontTextView headerText;
    FontRegular preTextview;
    /**
     * Created lazily by whichever request method runs first and then reused by all three;
     * onDestroy stops it and sets it back to null, so a later request would build a new one.
     */
    RequestQueue requestQueue;
    /**
     * Blocked contacts. The adapter holds this same list object, so blockApi() refreshes the
     * screen by clearing and refilling it in place. It stays null when the screen opens in
     * chat-room mode or when no contact cache exists.
     */
    private ArrayList<BlockDetails> list;
    BlockAdapter adapter;
    /**
     * Blocked chat rooms backing blockChatRoomAdapter; a successful room unblock removes the entry
     * here and writes the remainder back to preferences.
     */
    ArrayList<ChatSearchDetail> blockRoomList;
    BlockChatRoomAdapter blockChatRoomAdapter;
    private ProgressDialog pDialog;
    private ChatManager mChatManager;
    /**
     * userBlock and updateInDB call this client directly, so it must be set in onCreate before any
     * dialog can trigger them.
     */
    private RtmClient mRtmClient;
    UserSearchRepository userSearchRepository;
    private TextView callTimer;
    /**
     * Bar that returns to a call running in the background. onCreate, onResume and the timer
     * receiver each set its visibility from MySingleton, so it follows the call state while this
     * screen is open or paused.
     */
    private View callMinimiseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_actitivty);

        recyclerView = (RecyclerView) findViewById(R.id.contacts_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        backImage = (ImageView) findViewById(R.id.back);
        backImage.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        // The chat manager comes from the application object, so this screen shares the RTM client
        // used elsewhere in the app rather than creating its own.
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        userSearchRepository=new UserSearchRepository(getApplicationContext());

        callTimer=findViewById(R.id.call_duration);
        callMinimiseView=findViewById(R.id.call_minimise);
        if(MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        }
        else {
            callMinimiseView.setVisibility(View.GONE);
        }
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the call screen's extras from the CallModel saved in MySingleton. The
                // same search details are stored back into MySingleton and also passed as the
                // "SearchDetails" extra.
                CallModel callModel=MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                Intent intent = new Intent(BlockedActivty.this, VoiceChatViewActivity.class);
                intent.putExtra("chatMode", callModel.isPeerMode());
                intent.putExtra("targetName", callModel.getTargetName());
                intent.putExtra("userId", callModel.getUserId());
                intent.putExtra("imagePath", callModel.getImagePath());
                intent.putExtra("SearchDetails", callModel.getS_detail());
                intent.putExtra("callId",callModel.getCallId());
                intent.putExtra("type",callModel.getType());
                startActivity(intent);
            }
        });
        // Registered here and unregistered in onDestroy, so timer updates keep arriving while the
        // activity is stopped but not yet destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));
        preTextview = (FontRegular) findViewById(R.id.preText);
        preTextview.setText("Back");
        preTextview.setOnClickListener(this);


        headerText = (FontTextView) findViewById(R.id.headerText);
        // With the default of 1, an intent without this extra shows blocked contacts; any other
        // value shows blocked chat rooms.
        int FROM = getIntent().getIntExtra("FROM", 1);

        if (FROM == 1) {
            headerText.setText("Blocked Contacts");
            // An empty or missing cache skips the whole block, so no adapter is attached and the
            // list area stays blank.
            if (!Utility.isNullOrEmpty(SharedPreferenceManager.getBlockJson(getApplicationContext()))) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(SharedPreferenceManager.getBlockJson(getApplicationContext()));
                    jsonArray.length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Gson needs a TypeToken to keep the element type List<BlockDetails> at runtime;
                // the org.json array is turned back into a string only so Gson can read it.
                Type type = new TypeToken<List<BlockDetails>>() {
                }.getType();
                list = new Gson().fromJson(jsonArray.toString(), type);
                LayoutInflater inflater = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                // A cached "[]" parses to an empty list, so no adapter is attached in that case.
                if (list.size() > 0) {
                    adapter = new BlockAdapter(inflater, list);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                    recyclerView.setAdapter(adapter);
                    adapter.setMyClickListener(new BlockAdapter
                            .MyClickListener() {
                        @Override
                        public void onItemClick1(int position, SearchDetails searchDetails) {

                            // The contact is taken from list by position, not from the callback
                            // argument. It goes in as the second argument, so showBlockDialog
                            // takes the contact branch and later calls updateApi.
                            showBlockDialog(null, list.get(position));

                        }

                        @Override
                        public void onItemClick2(int position, SearchDetails searchDetails) {

                        }
                    });
                }
            }
        } else {
            headerText.setText("Blocked Chatrooms");

            // Same steps as the contact branch, but it reads the room cache and builds
            // ChatSearchDetail elements.
            if (!Utility.isNullOrEmpty(SharedPreferenceManager.getBlockChatRoomJson(getApplicationContext()))) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(SharedPreferenceManager.getBlockChatRoomJson(getApplicationContext()));
                    jsonArray.length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Type type = new TypeToken<List<ChatSearchDetail>>() {
                }.getType();
                blockRoomList = new Gson().fromJson(jsonArray.toString(), type);
                LayoutInflater inflater = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                if (blockRoomList.size() > 0) {
                    blockChatRoomAdapter = new BlockChatRoomAdapter(inflater, blockRoomList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                    recyclerView.setAdapter(blockChatRoomAdapter);
                    blockChatRoomAdapter.setMyClickListener(new BlockChatRoomAdapter.MyClickListener() {
                        @Override
                        public void onItemClick1(int position, ChatSearchDetail searchDetails) {
                           // Passing the clicked room as the first argument makes showBlockDialog
                           // take the room branch, which leads to blockApi(ChatSearchDetail).
                           showBlockDialog(searchDetails, null);
                        }

                        @Override
                        public void onItemClick2(int position, ChatSearchDetail searchDetails) {

                        }
                    });
                }
            }
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        // The content view is stored in MySingleton whenever this screen resumes. showMessage
        // anchors its Snackbar to that stored view, so messages appear on whichever screen resumed
        // last.
        View view=findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(view);
        if(MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        }
        else {
            callMinimiseView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not sent
        // after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // -1 is RESULT_OK, returned with the original intent. The "Back" text finishes without
        // setting a result, so the caller then receives RESULT_CANCELED.
        if (v == backImage) {
            setResult(-1, getIntent());
            finish();
        }
        if (v == preTextview) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back button goes through the back arrow, so it also returns RESULT_OK.
        backImage.performClick();
    }


    /**
     * Unblocks one chat room. It sends the session token, the room id and type "0" as the JSON
     * body. The server's message is shown whatever the result code, but the list and cache change
     * only when result is 0.
     */
    private void blockApi(ChatSearchDetail chatSearchDetail) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();

        try {
            // On a fresh JSONObject, accumulate behaves like put, because each key is added only
            // once.
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(this));
            jsonObject.accumulate("room_id", chatSearchDetail.getId());
            jsonObject.accumulate("type", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/chat.php?activity=block_unblock_room",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // ArrayList.remove finds the room with ChatSearchDetail.equals; the object is
                    // the same one the adapter passed to the dialog. If the response has no
                    // "result" or "message" key, the JSONException skips the rest of this block,
                    // including the Snackbar.
                    if (jsonObject.getInt("result") == 0) {
                        blockRoomList.remove(chatSearchDetail);
                        blockChatRoomAdapter.notifyDataSetChanged();
                        // Example: with three blocked rooms, unblocking one writes a two-element
                        // array back to preferences. Unblocking the last room writes "[]" and
                        // closes the screen through backImage with RESULT_OK.
                        if (blockRoomList != null && blockRoomList.size() > 0) {
                            JsonArray list1 = new GsonBuilder().create().toJsonTree(blockRoomList).getAsJsonArray();
                            SharedPreferenceManager.setBlockChatRoomJson(BlockedActivty.this.getApplicationContext(), list1.toString());

                        } else {
                            SharedPreferenceManager.setBlockChatRoomJson(BlockedActivty.this.getApplicationContext(), "[]");
                            backImage.performClick();

                        }
                    }
                    showMessage(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP failure leaves the list and cache untouched; only the progress
                // bar is hidden and Volley's message shown.
                progressBar.setVisibility(View.GONE);
                showMessage(volleyError.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");

                return params;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            // The shared Volley queue is created on first use.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            com.android.volley.RequestQueue queue = requestQueue;

            queue.add(postRequest);
            postRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(postRequest);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Depends on the parent view that onResume stored in MySingleton; Snackbar.make starts from
     * that view when it looks for a container to show in.
     */
    private void showMessage(String msg) {
        Snackbar.make(MySingleton.getInstance().getParentView(), msg, Snackbar.LENGTH_LONG).show();

    }


    /**
     * Asks for confirmation before unblocking. One argument is expected to be non-null: a room
     * leads to blockApi(ChatSearchDetail), a contact leads to updateApi with block 0. If both are
     * given, the room wins in the title and in the action.
     */
    public void showBlockDialog( ChatSearchDetail chatSearchDetail,BlockDetails blockDetails) {

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.setContentView(view);
        if(chatSearchDetail!=null) {
            ((TextView) dialog.findViewById(R.id.title)).setText("Unblock " + chatSearchDetail.getRoom_name() + "?");
        }
        else {
            ((TextView) dialog.findViewById(R.id.title)).setText("Unblock " + blockDetails.getFirstname() + "?");
        }
        dialog.findViewById(R.id.cancel_button).

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        ((TextView)dialog.findViewById(R.id.delete_all)).

                setTextColor(getResources().getColor(R.color.colorPrimary));
        ((TextView)dialog.findViewById(R.id.delete_all)).

                setText("Unblock");
        dialog.findViewById(R.id.delete_all).

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet closes before the request starts, so the activity's progress
                        // bar is the only sign of work in progress.
                        dialog.dismiss();

                        if(chatSearchDetail!=null) {
                            blockApi(chatSearchDetail);
                        }
                        else {
                            // Block value 0 means unblock. This is consistent with updateInDB,
                            // where mode 1 gives the blocked text and any other mode the unblocked
                            // text.
                            updateApi(blockDetails.getUserid(),0);
                        }
                    }
                });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Posts a user action for the pair from_id (the signed-in user's stored id) and to_id. Mute
     * and report are fixed at 0 and block comes from the caller. Any successful HTTP response,
     * whatever its body, runs userBlock for the local update and peer notice, then reloads the
     * list with blockApi().
     */
    private void updateApi(final String toId, final int block) {
        progressBar.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            jsonObject.accumulate("from_id", SharedPreferenceManager.getId(getApplicationContext()));
            jsonObject.accumulate("to_id", toId);
            jsonObject.accumulate("mute", 0);
            jsonObject.accumulate("report",0);
            jsonObject.accumulate("block", block);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/user.php?activity=user_action",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.e("response",""+jsonObject);
                userBlock(toId,block);

                // The progress bar shown at the start of updateApi stays visible until blockApi()
                // gets its response or error.
                blockApi();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // On failure nothing changes locally; the contact stays listed and can be tried
                // again.
                VolleyLog.d("VolleyError", "Error: " + volleyError.getMessage());
                progressBar.setVisibility(View.GONE);
                showMessage(volleyError.getMessage());

                if (volleyError != null) {
                    if (volleyError.getMessage() != null) {
                        Log.e("Response error", volleyError.getMessage());

                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");

                return params;
            }


            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }

            requestQueue.add(postRequest);
            postRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(postRequest);
        } catch (NullPointerException ignored) {
        }
    }
    /**
     * Reloads the complete blocked-contact list for the session token and makes it the new cache
     * and adapter content. After an unblock, the screen therefore shows the server's list rather
     * than a local removal.
     */
    private void blockApi() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/user.php?activity=blocked_users",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                Log.e("responselat", "" + jsonObject);

                BlockModel model = new BlockModel();
                // BlockModel parses the response; a null list from it is handled the same way as
                // an empty one below.
                model.responseParseMethod(jsonObject);

                ArrayList<BlockDetails> blockDetailsList = model.getBlockDetailsArrayList();


                if (blockDetailsList != null && blockDetailsList.size() > 0) {
                    JsonArray list1 = new GsonBuilder().create().toJsonTree(blockDetailsList).getAsJsonArray();
                    SharedPreferenceManager.setBlockJson(getApplicationContext(), list1.toString());

                    // list and adapter were created in the contact branch of onCreate. That branch
                    // is the only path to updateApi, and so the only path to this method.
                    list.clear();
                    list.addAll(blockDetailsList);
                    adapter.notifyDataSetChanged();
                } else {
                    // With no blocked contacts left, the cache becomes "[]" and the screen closes
                    // through the back arrow, returning RESULT_OK.
                    SharedPreferenceManager.setBlockJson(getApplicationContext(), "[]");
                    backImage.performClick();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d("VolleyError", "Error: " + volleyError.getMessage());
                progressBar.setVisibility(View.GONE);

                if (volleyError != null) {
                    if (volleyError.getMessage() != null) {
                        Log.e("Response error", volleyError.getMessage());

                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");

                return params;
            }


            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }

            requestQueue.add(postRequest);
            postRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(postRequest);
        } catch (NullPointerException ignored) {
        }
    }
    /**
     * Applies a block or unblock locally and tells the peer. The repository write runs on its own
     * thread, off the main thread. Both ids are parsed with Integer.parseInt, so a non-numeric
     * stored id or userId throws inside that thread and the write does not happen.
     */
    private void userBlock(String userId, int mode) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                userSearchRepository.blocked1(userId,mode,Integer.parseInt(SharedPreferenceManager.getId(getApplicationContext())),Integer.parseInt(userId));
            }
        }).start();
        // updateInDB and the RTM send run on the calling thread without waiting for the repository
        // write to finish.
        updateInDB(userId,mode);

        RtmMessage rtmMessage = mRtmClient.createMessage();
        JSONObject jsonObject = new JSONObject();
        long currentTimeStamp = System.currentTimeMillis();
        try {
            // The peer message is JSON with type 17 and value equal to mode: 0 after an unblock
            // from this screen. message_id is the send time in milliseconds.
            jsonObject.put("value",mode);
            jsonObject.put("message_id",currentTimeStamp);
            jsonObject.put("type", 17);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rtmMessage.setText(jsonObject.toString());

        // A delivery failure is only logged; by then the server's block state has already changed
        // and the repository write has been started.
        mRtmClient.sendMessageToPeer(userId, rtmMessage, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo",errorInfo.getErrorDescription());


            }
        });
    }

    /**
     * Prepares the notice for the chat with this user. Mode 1 picks the blocked text and any other
     * mode the unblocked text. The MessageBean gets type 18, the send time in milliseconds as both
     * timestamp and message id, the peer id as chat id, reading status 1 and message status 2.
     */
    private void updateInDB(String userId,int mode) {
        String message = "";
        if (mode == 1) {
            message = "You blocked this user. Tap to unblock.";
        } else {
            message = "You unblocked this user.";
        }
        RtmMessage rtmMessage = mRtmClient.createMessage();
        JSONObject jsonObject = new JSONObject();
        long currentTimeStamp = System.currentTimeMillis();
        try {
            jsonObject.put("message", message);
            jsonObject.put("message_id", currentTimeStamp);
            jsonObject.put("type", 18);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rtmMessage.setText(jsonObject.toString());
        String mPeerId = userId;

        MessageBean messageBean = new MessageBean(mPeerId, rtmMessage, true);
        messageBean.setTimestamp(currentTimeStamp);
        messageBean.setChat_id(mPeerId);
        messageBean.setMessage_type(18);
        messageBean.setReading_status(1);
        messageBean.setTxt_message(message);
        messageBean.setMessage_status(2);

    }
    /**
     * Handles "call_timer" broadcasts whose TIME extra is the elapsed call time in seconds. A
     * value of 0, which is also the default when the extra is missing, only re-syncs the minimise
     * bar with MySingleton.
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long time = intent.getLongExtra("TIME",0);
            if(time==0) {
                if(MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                }
                else {
                    callMinimiseView.setVisibility(View.GONE);
                }
                return;
            }
            String timeString="";
            // Example: TIME 3725 gives hour 3725 / 3600 = 1, minute (3725 % 3600) / 60 = 2 and
            // seconds 5, shown as "01:02:05". TIME 125 gives hour 0 and is shown as "02:05".
            long hour=time/(60*60);
            long minute=(time%(60*60))/60;
            long seconds=time%60;
            if (hour > 0) {
                timeString = String.format("%02d:%02d:%02d", hour, minute, seconds);
                callTimer.setText(timeString);
            }
            else {
                timeString=String.format("%02d:%02d", minute,seconds);
            }
            callTimer.setText(timeString);
        }
    };
}
