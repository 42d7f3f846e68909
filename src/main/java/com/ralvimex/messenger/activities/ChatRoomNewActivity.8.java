package com.ralvimex.messenger.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.Switch;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.ReportFragment;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener, AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {

    private RecyclerView mRecyclerView;
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    private MessageAdapter mMessageAdapter;


    Switch muteSwitch;
    private RtmClient mRtmClient;
    ProgressBar progressBar;

    private String mUserId;

    AudioRecordView audioRecordView;
    RequestQueue requestQueue;
    ChatSearchDetail chatSearchDetail;
    UserSearchRepository userSearchRepo;
    SearchDetails searchDetails;

    String accessToken = "";
    private void openPrivateChat(String chatId) {


        // Looks the peer up through the repository first. On a null result, makeJsonObjReq fetches
        // it from the server and opens the same chat.
        userSearchRepo.getUserByPeerTask(chatId, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                try {
                    searchDetails = (SearchDetails) output;

                    if (searchDetails != null) {
                        String blockJson = SharedPreferenceManager.getBlockJson(getApplicationContext());
                        // The block check is a substring match on the stored block JSON. Any id
                        // contained anywhere in it marks the user blocked.
                        if (!Utility.isNullOrEmpty(blockJson)) {
                            if (blockJson.contains(searchDetails.get_id())) {
                                searchDetails.setBlocked1(1);
                            }
                        }
                        Intent intent = new Intent(ChatRoomNewActivity.this, MessageActivity.class);
                        intent.putExtra("targetName", searchDetails.get_id());
                        intent.putExtra("imagePath", searchDetails.getPhoto());
                        intent.putExtra("userId", mUserId);
                        intent.putExtra("chatMode", true);
                        intent.putExtra("SearchDetails", searchDetails);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // setFlags replaces the flag added just above, and CLEAR_TOP is added
                        // after it. The intent therefore carries NEW_TASK | CLEAR_TOP.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        makeJsonObjReq(chatId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


    }
    private void startFloatingWidgetService() {
        Intent floatingWidgetService = new Intent(ChatRoomNewActivity.this, FloatingWidgetService.class);
        // Stopping first means a widget service that is already running gets restarted rather than
        // left as it was.
        stopService(floatingWidgetService);

        // The && short-circuits, so canDrawOverlays, added in API 23, is never called on older
        // devices. Without the permission, the overlay settings screen opens and reports back with
        // request code 1222.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            startService(floatingWidgetService);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1222);
        }
    }

    private void showRequestDialog(String name, String peerid) {
        String message = name + " wants to join this room.";
        SpannableString s = new SpannableString(message);
        // The message starts with name, so the span from 0 to name.length() bolds exactly the
        // name.
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        new AlertDialog.Builder(this).setTitle("Access request").setMessage(s)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 1 grants the request and 0 refuses it.
                        sendRequestPermission(1, peerid);
                    }
                }).setNegativeButton("Reject", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                sendRequestPermission(0, peerid);
            }

        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Dismissing the dialog without choosing sends the same 0 as Reject.
                sendRequestPermission(0, peerid);
            }
        }).show();
    }
    public void updateBottomView() {
        if (muteSwitch.isChecked()) {
            // These visibility checks make the scale animation run only when the send view
            // actually changes state.
            if (audioRecordView.getSendView().getVisibility() != View.VISIBLE) {
                audioRecordView.getSendView().setVisibility(View.VISIBLE);
                audioRecordView.setSendButtonImage(R.drawable.gray_send_button);
                audioRecordView.getSendView().animate().scaleX(1).scaleY(1).setDuration(100)
                        .setInterpolator(new LinearInterpolator()).start();
            }

        } else {
            if (audioRecordView.getSendView().getVisibility() != View.GONE) {
                audioRecordView.getSendView().setVisibility(View.GONE);
                audioRecordView.getSendView().animate().scaleX(0).scaleY(0).setDuration(100)
                        .setInterpolator(new LinearInterpolator()).start();
            }
        }
        audioRecordView.showAttachmentIcon(true);
        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
        // Rebinds every row after the range notification above.
        mMessageAdapter.notifyDataSetChanged();
    }


    private void makeJsonObjReq(String chatid) {

        JSONObject jsonObj = new JSONObject();
        try {
            // On a fresh object accumulate acts like put, so each key holds a single value.
            jsonObj.accumulate("user_id", chatid);
            jsonObj.accumulate("token", SharedPreferenceManager.getToken(ChatRoomNewActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://app-backend.example/api/user.php?activity=user_search", jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response.toString());
                        SearchModel searchModel = new SearchModel();
                        searchModel.responseParseMethod(response);
                        ArrayList<SearchDetails> searchDetailsArrayList = searchModel.getSearchDetailsArrayList();

                        // Only the first search hit is used. An empty result clears searchDetails
                        // and opens nothing.
                        if (searchDetailsArrayList.size() > 0) {
                            searchDetails = searchDetailsArrayList.get(0);
                            if (searchDetails != null) {
                                searchDetails.setUser_type(0);
                                try {
                                    searchDetails.setUser_type(0);

                                    // A failure here is only logged and does not stop the chat
                                    // from opening.
                                    userSearchRepo.insertTask(searchDetails);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String blockJson = SharedPreferenceManager.getBlockJson(getApplicationContext());
                                if (!Utility.isNullOrEmpty(blockJson)) {
                                    if (blockJson.contains(searchDetails.get_id())) {
                                        searchDetails.setBlocked1(1);
                                    }
                                }
                                Intent intent = new Intent(ChatRoomNewActivity.this, MessageActivity.class);
                                intent.putExtra("targetName", searchDetails.get_id());
                                intent.putExtra("imagePath", searchDetails.getPhoto());
                                intent.putExtra("userId", mUserId);
                                intent.putExtra("chatMode", true);
                                intent.putExtra("SearchDetails", searchDetails);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } else {
                            searchDetails = null;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only Content-Type is sent. The body comes from jsonObj, not from getParams.
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        try {

            Volley.newRequestQueue(this).add(jsonObjectRequest);


            jsonObjectRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
        } catch (NullPointerException exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Returns date moved back by days, in the same format and without a "Z". An empty date, or one
     * that fails to parse, starts from the current time. Parse and format both use the default
     * zone, so the wall-clock fields survive unchanged. Parsing reads only the leading match, so a
     * trailing "Z" is ignored. With days 4, 10:00 on the 5th of a month gives 10:00 on the 1st.
     * Negative days move forward.
     */
    public static String getCalculatedDate(String date, String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        if (!date.isEmpty()) {
            try {
                cal.setTime(s.parse(date));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        cal.add(Calendar.DAY_OF_YEAR, -days);
        return s.format(new Date(cal.getTimeInMillis()));
    }

    private void getEndPoint() {

        JSONObject jsonObj = new JSONObject();

        JSONObject jsonObj2 ;

        try {
            // Locale.US keeps the digits ASCII whatever the device locale.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date date = new Date();
            String dateString1 = sdf1.format(date);
            dateString1 += "Z";
            Log.e("getEndPoint", "gmtTime :- endDate 1" + dateString1);

            // end_time is one minute before now.
            date.setTime(date.getTime() - (1 * 60 * 1000));

            String dateString2 = sdf1.format(date);
            dateString2 += "Z";

            Log.e("getEndPoint", "gmtTime :- endDate 2" + dateString2);

            // sdf1 formats in GMT only from here on. dateString1 and dateString2 above use the
            // device zone and are only logged.
            sdf1.setTimeZone(TimeZone.getTimeZone("gmt"));
            String gmtTime = sdf1.format(date);
            gmtTime += "Z";


            // start_time is four days before end_time, so the window spans four days ending one
            // minute ago. Both ends are GMT wall-clock with a "Z" suffix.
            String newDate = getCalculatedDate(gmtTime, "yyyy-MM-dd'T'HH:mm:ss", 4);
            newDate += "Z";


            Log.e("getEndPoint", "gmtTime :- endDate 3" + gmtTime);
            Log.e("getEndPoint", "gmtTime :- " + newDate);
            jsonObj2 = new JSONObject();
            jsonObj2.accumulate("destination", chatSearchDetail.getId());
            jsonObj2.accumulate("start_time", newDate);
            jsonObj2.accumulate("end_time", gmtTime);

            jsonObj.accumulate("filter", jsonObj2);
            // Asks for at most 50 messages of the window, newest first.
            jsonObj.accumulate("offset", 0);
            jsonObj.accumulate("limit", 50);
            jsonObj.accumulate("order", "desc");
            Log.e("JSON>>>", jsonObj + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }



        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.agora.io/dev/v2/project/YOUR_AGORA_APP_ID/rtm/message/history/query/", jsonObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                Log.e("getEndPoint", "getEndPoint : " + response);
                try {
                    if (response.getString("result").equals("success")) {
                        String location = response.getString("location");
                        // The last path segment of "location" is the query handle, so
                        // ".../query/abc" yields "abc". With no slash, lastIndexOf gives -1 and
                        // the whole string is used.
                        String endLocation = location.substring(location.lastIndexOf("/") + 1, location.length());

                        Log.e("endLocation", "endLocation : " + endLocation);
                        Handler handler = new Handler();
                        // The history fetch runs 5 seconds after the handle arrives. It is posted
                        // to the looper of the thread that creates this Handler, which is the main
                        // thread for Volley callbacks.
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                getHistory(endLocation,"");
                            }
                        }, 5000);  //5 seconds
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("x-agora-token", accessToken);
                params.put("x-agora-uid", mUserId);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        try {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjectRequest);

            jsonObjectRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
        } catch (NullPointerException exe) {

        }
    }

    /**
     * Fetches history from the app backend at path endlocation. The progress bar stays visible
     * until a response or error arrives.
     */
    private void getHistory(final String endlocation) {

        progressBar.setVisibility(View.VISIBLE);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, "https://app-backend.example/" + endlocation, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                // The response is a list of objects with a trailing comma; wrap it into a JSON array
                String res = response.substring(0, response.lastIndexOf(","));
                String finalJsonMsg = "[" + res + "]";
                try {
                    JSONArray jsonArray = new JSONArray(finalJsonMsg);
                    // Walking from the last element and inserting each at index 0 keeps the
                    // array's order. Elements a, b, c end up as a, b, c at the front of the list.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        // Each element's "msg" is a JSON string whose "text" is again JSON. That
                        // inner JSON carries type, message_id and message, and message_id becomes
                        // the row timestamp.
                        String msg = jsonArray.getJSONObject(i).getString("msg");
                        JSONObject js = new JSONObject(msg);
                        String userID = jsonArray.getJSONObject(i).getString("user_id");
                        RtmMessage localMessage = mRtmClient.createMessage(js.getString("text"));

                        // Rows from the current user are flagged as own. Status 2 is set again
                        // below on every row that is kept.
                        MessageBean messageBean = userID.equals(mUserId) ? new MessageBean(mUserId, localMessage, true) : new MessageBean(userID, localMessage, false);
                        if (userID.equals(mUserId))
                            messageBean.setMessage_status(2);

                        JSONObject object = new JSONObject(localMessage.getText());
                        int messageType = object.getInt("type");
                        messageBean.setMessage_type(messageType);
                        messageBean.setTimestamp(object.getLong("message_id"));
                        messageBean.setChat_id(userID);
                        // Types 19, 20, 28, 29, 31 and 17 are log entries. They appear only when
                        // chat-room logs are enabled. Even then only 19, 20, 17 and 29 appear,
                        // rewritten as type 18, while 28 and 31 are always dropped.
                        if (messageType == 19 || messageType == 20 || messageType == 28 || messageType == 31 || messageType == 29 || messageType == 17) {
                            if (SharedPreferenceManager.isShowChatRoomLogs(ChatRoomNewActivity.this)) {
                                // The clause for 29 reduces to messageType == 29.
                                if (messageType == 19 || messageType == 20 || messageType == 17 || (messageType == 29 && messageType != 28 && messageType != 31)) {
                                    messageBean.setMessage_type(18);
                                    Log.e("log error", object.toString());
                                    messageBean.setTxt_message(object.getString("message"));
                                    messageBean.setReading_status(1);
                                    messageBean.setMessage_status(2);
                                    mMessageBeanList.add(0, messageBean);
                                }
                            }
                        } else {
                            messageBean.setTxt_message(object.getString("message"));
                            messageBean.setReading_status(1);
                            messageBean.setMessage_status(2);
                            mMessageBeanList.add(0, messageBean);
                        }

                    }
                    mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                    mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                progressBar.setVisibility(View.GONE);
                NetworkResponse networkResponse = error.networkResponse;
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        try {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            jsonObjectRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
            requestQueue.add(jsonObjectRequest);
        } catch (NullPointerException exe) {

        }
    }
    /**
     * Fetches the result for a query handle from the history endpoint, sending the token and uid
     * headers.
     */
    private void getHistory(final String endlocation,String value) {

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, "https://api.agora.io/dev/v2/project/YOUR_AGORA_APP_ID/rtm/message/history/query/" + endlocation, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("getHistory", "history url :-https://api.agora.io/dev/v2/project/YOUR_AGORA_APP_ID/rtm/message/history/query/" + endlocation);
                    Log.e("getHistory", "response :-" + response);
                    JSONObject recObj = new JSONObject(response);
                    String code = recObj.getString("code");
                    Log.e("getHistory", "code :-" + code);
                    // Any code other than "ok" leaves the list untouched.
                    if (code.equalsIgnoreCase("ok")) {
                        JSONArray jsonArray = recObj.getJSONArray("messages");
                        Log.e("getHistory", "length :-" + jsonArray.length());
                        // The query asks for order "desc", so messages arrive newest first. Adding
                        // each at index 0 reverses them, leaving the oldest at the head. Input m3,
                        // m2, m1 yields a list starting m1, m2, m3, ahead of rows already loaded.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RtmMessage message = mRtmClient.createMessage();

                            // The payload is itself a JSON string. Its "type" and "message" fields
                            // drive the row, "src" gives the sender and "ms" the timestamp.
                            String etStr = jsonArray.getJSONObject(i).getString("payload");
                            JSONObject rtmObj = new JSONObject(etStr);
                            message.setText(rtmObj.toString());
                            String userID = jsonArray.getJSONObject(i).getString("src");
                            MessageBean messageBean = userID.equals(mUserId) ? new MessageBean(mUserId, message, true) : new MessageBean(userID, message, false);
                            if (userID.equals(mUserId))
                                messageBean.setMessage_status(2);

                            int messageType = rtmObj.getInt("type");
                            messageBean.setMessage_type(messageType);
                            messageBean.setTimestamp(jsonArray.getJSONObject(i).getLong("ms"));
                            messageBean.setChat_id(userID);
                            // Unlike the other overload, type 17 is kept here as a plain message,
                            // and no log entries are ever shown.
                            if (messageType != 19 && messageType != 20 && messageType != 29 && messageType != 28 && messageType != 31) {
                                messageBean.setTxt_message(rtmObj.getString("message"));
                                messageBean.setReading_status(1);
                                messageBean.setMessage_status(2);
                                mMessageBeanList.add(0, messageBean);
                            }


                        }
                        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("x-agora-token", accessToken);
                params.put("x-agora-uid", mUserId);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        try {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            jsonObjectRequest.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
            requestQueue.add(jsonObjectRequest);
        } catch (NullPointerException exe) {

        }
    }
    private void showReportDialog(String message, String user_id, String isFlag) {
        ReportFragment contactDialog = ReportFragment.newInstance(message, chatSearchDetail.getId() + "", user_id, isFlag);
        if (message.length() > 0) {
            contactDialog.setDeleteInterface(this);
        }
        // Combined with the check above, the delete callback is left unset only when message is
        // empty and user_id is not.
        if (message.length() == 0 && user_id.length() == 0)
            contactDialog.setDeleteInterface(this);
        contactDialog.show(getSupportFragmentManager(), "ReportFragment");
    }

}
