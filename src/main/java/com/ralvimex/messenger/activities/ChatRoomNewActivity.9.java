package com.ralvimex.messenger.activities;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.ralvimex.messenger.GuidelineFragment;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.UsersAdapter;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.model.block.BlockDetails;
import com.ralvimex.messenger.model.block.BlockModel;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room screen that tracks members announced over RTM peer messages and handles blocking and
 * unblocking users.
 */
public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener, AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {

    private RecyclerView mRecyclerView;
    private RtmClient mRtmClient;
    private MessageAdapter mMessageAdapter;
    /**
     * Backs mMessageAdapter; new entries go on the end.
     */
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    private ChatManager mChatManager;
    private String mUserId;
    RequestQueue requestQueue;
    RelativeLayout networkLayout;
    UsersAdapter usersAdapter;
    TextView totalActiveMember;
    /**
     * userList and userIdList grow together, and userIdList is the one checked for duplicate
     * peers.
     */
    ArrayList<SearchDetails> userList = new ArrayList<>();
    ArrayList<String> userIdList = new ArrayList<>();
    boolean isChannelJoinedFlag = false;
    String account;
    SearchDetails searchDetails;
    SearchDetails finalSearchDetails;
    UserSearchRepository userSearchRepo;
    ChatSearchDetail chatSearchDetail;
    MessageBean messageBean;


    public void showGuideline() {
        GuidelineFragment fragment = GuidelineFragment.newInstance();
        fragment.setGuidelineCallBack(this);
        fragment.show(getSupportFragmentManager(), "ReportFragment");
    }

    /**
     * Offers Block or Unblock for one user depending on the stored block list, then calls
     * updateApi with that choice.
     */
    public void showBlockDialog(String name, String id) {
        View view1 = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.setContentView(view1);
        int action = 1;
        String block = SharedPreferenceManager.getBlockJson(getApplicationContext());
        // No stored list, or an empty one, means nobody is blocked, so the dialog offers Block.
        if (!Utility.isNullOrEmpty(block)) {

            // A plain substring test on the stored JSON text decides the action: 0 unblocks, 1
            // blocks.
            if (block.contains(id)) {
                ((TextView) dialog.findViewById(R.id.title)).setText("Unblock " + name);
                ((TextView) dialog.findViewById(R.id.delete_all)).setText("Unblock");
                action = 0;
            } else {
                ((TextView) dialog.findViewById(R.id.title)).setText("Block " + name);
                ((TextView) dialog.findViewById(R.id.delete_all)).setText("Block");
            }
        }
        else {
            ((TextView) dialog.findViewById(R.id.title)).setText("Block " + name);
            ((TextView) dialog.findViewById(R.id.delete_all)).setText("Block");
        }

        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        ((TextView) dialog.findViewById(R.id.delete_all)).setTextColor(getResources().getColor(R.color.colorPrimary));
        // The click listener can only capture an effectively final copy of action.
        int finalAction = action;
        dialog.findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog closes before the request finishes, since the request is
                // asynchronous.
                updateApi(id, finalAction);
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
     * Posts the user action with mute and report fixed at 0 and the given block flag. Only a
     * success response changes local state; a failure is logged and nothing else happens.
     */
    private void updateApi(String toId, int block) {
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            jsonObject.accumulate("from_id", mUserId);
            jsonObject.accumulate("to_id", toId);
            jsonObject.accumulate("mute", 0);
            jsonObject.accumulate("report",0);
            jsonObject.accumulate("block",block);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app.example/api/user.php?activity=user_action", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", "" + response);
                // The local update runs first, then blockApi refreshes the stored block list that
                // showBlockDialog reads next time.
                userBlock(toId, block);
                blockApi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LocationUpdateService", "Error: " + error.getMessage());
                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers;
                headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params;
                params = new HashMap<>();
                return params;
            }
        };
        try {
            // Each call makes a new queue and stores it in requestQueue; getUserFromServer adds to
            // that field without creating one, so it depends on a queue made here or elsewhere.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Replaces the stored block list with the server's copy.
     */
    private void blockApi() {
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app.example/api/user.php?activity=blocked_users", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("responselat", "" + response);
                BlockModel blockModel = new BlockModel();
                blockModel.responseParseMethod(response);
                ArrayList<BlockDetails> blockDetailsArrayList = blockModel.getBlockDetailsArrayList();
                if (blockDetailsArrayList != null && blockDetailsArrayList.size() > 0) {
                    Gson gson = new GsonBuilder().create();
                    // Gson writes the whole list as one JSON array string, the form the dialog's
                    // contains test searches.
                    JsonArray myCustomArray = gson.toJsonTree(blockDetailsArrayList).getAsJsonArray();
                    SharedPreferenceManager.setBlockJson(getApplicationContext(), myCustomArray.toString());

                } else {
                    // An empty or missing server list is stored as "[]", which is non-empty, so
                    // the dialog then falls to the contains test and offers Block.
                    SharedPreferenceManager.setBlockJson(getApplicationContext(), "[]");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LocationUpdateService", "Error: " + error.getMessage());
                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers;
                headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params;
                params = new HashMap<>();
                return params;
            }
        };
        try {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
        }


    }

    /**
     * Updates the block state in the repository on a worker thread, adds the local notice, then
     * tells the peer with a type 17 message carrying the value and a millisecond timestamp as
     * message_id. The worker runs alongside the rest, so nothing here waits for the repository
     * write.
     */
    private void userBlock(String userId, int userType) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // searchDetails is read when the thread runs, not when it starts, and mUserId and
                // the id must be decimal integers or parseInt throws on the worker thread.
                userSearchRepo.blocked1(searchDetails.get_id(), userType, Integer.parseInt(mUserId), Integer.parseInt(searchDetails.get_id()));
            }
        });
        thread.start();

        sendBlockMessage(userType);
        updateInDB(userType);
        RtmMessage message = mRtmClient.createMessage();
        JSONObject object = new JSONObject();
        long mMessageId = System.currentTimeMillis();
        try {
            object.put("value", userType);
            object.put("message_id", mMessageId);
            object.put("type", 17);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setText(object.toString());
        // A failed peer send is only logged and never retried.
        mRtmClient.sendMessageToPeer(userId, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());
            }
        });

    }

    /**
     * A block value of 1 gives the blocked text; any other value gives the unblocked text.
     */
    private void updateInDB(int block) {

        String messageText = block == 1 ? "You blocked this user. Tap to unblock." : "You unblocked this user.";
        RtmMessage message;
        message = mRtmClient.createMessage();
        JSONObject object = new JSONObject();

        long meesageId = System.currentTimeMillis();
        try {
            object.put("message", messageText);
            object.put("message_id", meesageId);
            object.put("type", 18);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        message.setText(object.toString());

        MessageBean messageBeanReport = new MessageBean(searchDetails.get_id(), message, true);
        messageBeanReport.setTimestamp(meesageId);
        messageBeanReport.setChat_id(searchDetails.get_id());
        messageBeanReport.setMessage_type(18);
        messageBeanReport.setReading_status(1);
        messageBeanReport.setTxt_message(messageText);
        messageBeanReport.setMessage_status(2);
    }

    /**
     * Looks the peer up locally first and goes to the server only on a miss. MAX_PRIORITY is a
     * scheduling hint, not a guarantee.
     */
    private void userExist(String peerId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                userSearchRepo.getUserByPeerTask(peerId, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        // This callback writes the shared field that sendBlockMessage reads.
                        finalSearchDetails = (SearchDetails) output;
                        if (finalSearchDetails == null) {
                            getUserFromServer(peerId);
                        }
                    }

                });
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

    }

    /**
     * Keeps only the first search result, marks it with user_type 0 and stores it; an empty result
     * clears finalSearchDetails.
     */
    private void getUserFromServer(String peerId) {
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", peerId);
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app.example/api/user.php?activity=user_search", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SearchModel searchModel = new SearchModel();
                searchModel.responseParseMethod(response);
                ArrayList<SearchDetails> searchDetailsArrayList = searchModel.getSearchDetailsArrayList();
                // The parsed list is assumed non-null here.
                if (searchDetailsArrayList.size() > 0) {
                    finalSearchDetails = searchDetailsArrayList.get(0);

                    if (finalSearchDetails != null) {
                        finalSearchDetails.setUser_type(0);
                        try {
                            // A failed insert is printed and skipped; finalSearchDetails still
                            // holds the server result.
                            userSearchRepo.insertTask(finalSearchDetails);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    finalSearchDetails = null;
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    error.getMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers;
                headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params;
                params = new HashMap<>();
                return params;
            }
        };
        try {
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * Needs finalSearchDetails, chatSearchDetail and the RTM client set beforehand. The channel
     * gets a type 17 text naming this user, while the local list gets a type 18 entry worded "for
     * You" and scrolls to it.
     */
    private void sendBlockMessage(int block) {
        RtmMessage message;
        message = mRtmClient.createMessage();
        JSONObject object = new JSONObject();
        long meesageId = System.currentTimeMillis();
        try {
            object.put("message_id", meesageId);
            if (block == 1)
                object.put("message", finalSearchDetails.getFirstname() + " blocked for " + SharedPreferenceManager.getUserName(getApplicationContext()));
            else
                object.put("message", finalSearchDetails.getFirstname() + " unblocked for " + SharedPreferenceManager.getUserName(getApplicationContext()));
            object.put("user_id", finalSearchDetails.get_id());
            object.put("type", 17);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        message.setText(object.toString());
        // The channel copy is sent before the local entry is built, so the UI updates even if the
        // send later fails.
        sendChannelMessage(message, 0);

        account = SharedPreferenceManager.getId(getApplicationContext());
        messageBean = new MessageBean(account, message, false);
        messageBean.setTimestamp(System.currentTimeMillis());
        messageBean.setChat_id(chatSearchDetail.getId());
        messageBean.setReading_status(1);

        if (block == 1)
            messageBean.setTxt_message(finalSearchDetails.getFirstname() + " blocked for You");
        else
            messageBean.setTxt_message(finalSearchDetails.getFirstname() + " unblocked for You");
        messageBean.setMessage_type(18);
        mMessageBeanList.add(messageBean);
        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
    }

    /**
     * Drives the member count and the member list from RTM connection events and peer messages;
     * the media and status callbacks do nothing.
     */
    class MyRtmClientListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(final int state, int reason) {

            // Views are changed through runOnUiThread because these callbacks may arrive off the
            // main thread.
            runOnUiThread(() -> {
                // Connected shows the member count and the reconnecting states show
                // "Connecting..."; any other state leaves the views as they are.
                switch (state) {
                    case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED:
                        networkLayout.setVisibility(View.GONE);
                        totalActiveMember.setText("" + userList.size());
                        break;

                    case RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING:
                        totalActiveMember.setText("Connecting...");
                        networkLayout.setVisibility(View.GONE);
                        break;

                    case RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED:
                        networkLayout.setVisibility(View.GONE);
                        totalActiveMember.setText("Connecting...");
                        break;

                    case RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING:
                        totalActiveMember.setText("Connecting...");
                        networkLayout.setVisibility(View.GONE);
                        break;

                }
            });
        }

        @Override
        public void onMessageReceived(final RtmMessage rtmMessage, final String peerId) {
            runOnUiThread(() -> {
                try {
                    String msg = rtmMessage.getText();
                    JSONObject jsonObject = new JSONObject(msg);
                    int mtype = jsonObject.getInt("type");

                    switch (mtype) {
                        case 26:
                            String fromName = jsonObject.getString("from");

                            showRequestDialog(fromName, peerId);

                            break;
                        case 22:
                            // A repeat announcement adds nothing but still refreshes the count
                            // below.
                            if (!userIdList.contains(peerId)) {
                                userIdList.add(peerId);
                                searchDetails = new SearchDetails();

                                // Any of photo, name or chat_restriction missing throws here,
                                // after the peer id is already in userIdList, so that peer stays
                                // out of userList and later type 22 messages from it are skipped
                                // as duplicates.
                                JSONObject msgJsonObject = new JSONObject(msg);
                                searchDetails.setPhoto(msgJsonObject.getString("photo"));
                                searchDetails.setFirstname(msgJsonObject.getString("name"));
                                searchDetails.setChatRestriction(msgJsonObject.getBoolean("chat_restriction"));

                                searchDetails.set_id(peerId);
                                userList.add(searchDetails);
                                usersAdapter.notifyItemRangeChanged(userList.size(), 1);
                                totalActiveMember.setText("" + userList.size());
                            }
                            totalActiveMember.setText("" + userList.size());
                            // The join starts only once at least two members are known and while
                            // the joined flag is false.
                            if (userList.size() >= 2 && !isChannelJoinedFlag) {
                                initAgoraEngineAndJoinChannel();
                            }
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }


        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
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

    }

    private void onRemoteUserLeft(int uid, int reason) {
    }

    private void onRemoteUserVoiceMuted(int uid, boolean muted) {
    }
}
