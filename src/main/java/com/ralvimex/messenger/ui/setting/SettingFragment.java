/*
 * Shows a settings screen for the signed-in user and lets them change their presence status. Every
 * time the fragment resumes, it refreshes the name, handle, bio, bio date, photo and status from
 * SharedPreferenceManager. Taps on the rows open other activities or a share sheet. Tapping the
 * status row toggles an inline list of the other statuses. Picking one updates the view,
 * broadcasts the new status code to each peer ID in MySingleton's user list over the RTM client,
 * posts it to the server with Volley, and saves it to preferences. The host activity must
 * implement UpdateInterface and be a BottomNavigation, because both casts are made without a
 * check.
 */
package com.ralvimex.messenger.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.ralvimex.messenger.BottomNavigation;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.activities.ChatScreenActivity;
import com.ralvimex.messenger.activities.ChatSettingActivity;
import com.ralvimex.messenger.activities.FriendsFinderActivity;
import com.ralvimex.messenger.activities.HlpActivity;
import com.ralvimex.messenger.activities.PrivacyActivity;
import com.ralvimex.messenger.activities.ProfileActivity;
import com.ralvimex.messenger.activities.Socket1;
import com.ralvimex.messenger.callbacks.UpdateInterface;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click in one onClick, so each row registers this fragment as its listener in
 * onCreateView.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    RelativeLayout helpLayout;
    RelativeLayout chatLayout;
    RelativeLayout onlineLayout;
    RelativeLayout chatSettingLayout;
    RelativeLayout privacyLayout;
    RelativeLayout socketLayout;
    RelativeLayout mInviteFriends;
    private ImageView onlineStatus;
    Context context;
    FontRegular userText;
    TextView bioText;
    TextView bioDate;

    CircleImageView userImage;
    ImageView onlineImg;
    /**
     * Filled with three labels in onCreateView. Position i of this list pairs with imgArray[i] and
     * with the id given to the status row built for it.
     */
    ArrayList<String> arrStatusType = new ArrayList<>();
    FontTextView onlineTv;
    FontTextView offlineTv;
    FontTextView busyTv;
    /**
     * Icons in the same order as arrStatusType: Available uses online, Busy uses busy and
     * Invisible uses grey_oval.
     */
    int[] imgArray = {R.drawable.online, R.drawable.busy, R.drawable.grey_oval};
    LinearLayout dynamicView;
    private TextView editButton;
    /**
     * status_id holds the server code for the status: "1" Available, "2" Invisible, "3" Busy. It
     * starts at "1" until onResume loads the stored code.
     */
    String photo = "", status_value = "", status_id = "1", token = "";
    RelativeLayout offlineLayout;
    RelativeLayout busyLayout;
    FontTextView userNameText;
    RequestQueue requestQueue;
    /**
     * True while the inline status list is open. The next tap on the status row reads it to decide
     * whether to open or close the list.
     */
    boolean flag=false;
    private ProgressDialog pDialog;
    protected static final String TAG = "LocationUpdateService";
    String errorMessage="";
    ImageView editImage;
    RelativeLayout mFriendFinder;
    private RtmClient mRtmClient;
    private ChatManager mChatManager;
    private UserSearchRepository userSearchRepo;
    /**
     * Peer IDs that receive the status broadcast. getAllUserID replaces it with the list held by
     * MySingleton.
     */
    private ArrayList<String> list = new ArrayList<>();
    UpdateInterface updateInterface;
    /**
     * The host activity is cast to UpdateInterface here, which throws if it does not implement it.
     * The reference is kept so that refreshAppBar can be called after a status change.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateInterface  = (UpdateInterface) getActivity();
        updateInterface.manageAppBar(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View View = inflater.inflate(R.layout.setting_fragment, container, false);
        userSearchRepo = new UserSearchRepository(FacebookSdk.getApplicationContext());
        editButton = (TextView) View.findViewById(R.id.edit);
        onlineStatus = (ImageView) View.findViewById(R.id.online);
        onlineImg = (ImageView) View.findViewById(R.id.onlineImg);

        userText = (FontRegular) View.findViewById(R.id.userName);
        userNameText = (FontTextView) View.findViewById(R.id.tvUser); // user name
        bioText = (TextView) View.findViewById(R.id.bioText);
        bioDate = (TextView) View.findViewById(R.id.biodate);
        onlineTv = (FontTextView) View.findViewById(R.id.onlineText);
        dynamicView = (LinearLayout) View.findViewById(R.id.dynamicLayout); //dynamic view...
        chatLayout = (RelativeLayout) View.findViewById(R.id.wallpaperdLayout); //chat room
        chatSettingLayout = (RelativeLayout) View.findViewById(R.id.SharedLayout);
        privacyLayout = (RelativeLayout) View.findViewById(R.id.galleryLayout1);
        helpLayout = (RelativeLayout) View.findViewById(R.id.helpLayout);
        socketLayout = (RelativeLayout) View.findViewById(R.id.reportLayout);
        mInviteFriends = (RelativeLayout) View.findViewById(R.id.invite_layout);
        mFriendFinder = (RelativeLayout) View.findViewById(R.id.friend_finder);
        mFriendFinder.setOnClickListener(this);

        userImage = (CircleImageView) View.findViewById(R.id.user_image);
        onlineLayout = (RelativeLayout) View.findViewById(R.id.onlineLayout);

        userText.setText(SharedPreferenceManager.getUserName(getActivity()));
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        editButton.setOnClickListener(this);
        onlineLayout.setOnClickListener(this);
        onlineImg.setOnClickListener(this);
        socketLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        mInviteFriends.setOnClickListener(this);
        chatSettingLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);

        // The chat manager comes from the application object, and its RTM client is what
        // sendPeerMessage uses to reach peers.
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();

        // The token is read once, when the view is created, and goes into the body of every status
        // update request.
        token = SharedPreferenceManager.getToken(getActivity());
        arrStatusType.add("Available");
        arrStatusType.add("Busy");
        arrStatusType.add("Invisible");
        // Fetches the peer list once, at view creation. sendPeerMessage uses whatever list was
        // obtained here.
        getAllUserID();
        ((BottomNavigation) getActivity()).setFragmentRefreshListener(new BottomNavigation.FragmentRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        return View;
    }

    @Override
    public void onResume() {
        super.onResume();
        userText.setText(SharedPreferenceManager.getUserName(getActivity()));
        userNameText.setText("@" + SharedPreferenceManager.getUserId(getActivity()));
        photo = SharedPreferenceManager.getUserPhoto(getActivity());
        status_value = SharedPreferenceManager.getStatusValue(getActivity());
        status_id = SharedPreferenceManager.getStatusID(getActivity());

        // A missing or empty bio shows a placeholder. A bio made only of spaces is not empty, so
        // it is trimmed and shows as blank text.
        if(isNullOrEmpty(SharedPreferenceManager.getUserBio(getActivity()))){
            bioText.setText("Let's Chat.....");
        }else {
            bioText.setText(SharedPreferenceManager.getUserBio(getActivity()).trim());
        }

        if(isNullOrEmpty(SharedPreferenceManager.getBioDate(getActivity()))){
            bioDate.setVisibility(View.GONE);
        }else {
            bioDate.setVisibility(View.VISIBLE);
            bioDate.setText(SharedPreferenceManager.getBioDate(getActivity()));
        }

        // Maps the stored code to an icon and label. A code other than 1, 2 or 3 leaves both views
        // unchanged. A missing code sets only the label to Available and does not change the icon.
        if (!isNullOrEmpty(status_id)) {
            if (status_id.equals("1")) {
                onlineStatus.setImageResource(R.drawable.online);
                onlineTv.setText("Available");
            }
            if (status_id.equals("2")) {
                onlineStatus.setImageResource(R.drawable.grey_oval);
                onlineTv.setText("Invisible");
            }
            if (status_id.equals("3")) {
                onlineStatus.setImageResource(R.drawable.busy);
                onlineTv.setText("Busy");
            }
        } else {
            onlineTv.setText("Available");
        }

        // The photo value is treated as a loadable URL, trimmed, and loaded at 100 by 100 through
        // the application context. An empty value falls back to the default image.
        if (isNullOrEmpty(photo))
            userImage.setImageResource(R.drawable.user_dp); //user default image if null it shows.
        else {


            Glide.with(getActivity().getApplicationContext()).load(photo.trim())
                    .override(100, 100)
                    .into(userImage);

        }
    }

    /**
     * Uses hide rather than dismiss, so the same dialog can be shown again by the next call to
     * updateStatusApi.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Spaces count as content here, so " " is not treated as empty.
     */
    public static boolean isNullOrEmpty(String st) {
        return (st == null || st.isEmpty());
    }


    /**
     * Shows the non-cancelable dialog, then posts {"token", "online_status"} as JSON to the status
     * endpoint. Both the success and the error listener hide the dialog again.
     */
    private void updateStatusApi() {
        pDialog.show();
        String url = "";
        JSONObject jsonobject = new JSONObject();

            url = "https://chatapp.example/api/user.php?activity=online_status_update";

        try {
            // On a fresh JSONObject, accumulate stores the value just as put would, since neither
            // key exists yet.
            jsonobject.accumulate("token", token);
            jsonobject.accumulate("online_status", status_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A successful reply is logged and handed to responseImplement. Failures are only logged,
        // so the local status and preferences set by the caller stay changed even if the server
        // rejected the update.
        JsonObjectRequest jobReq = new JsonObjectRequest(Request.Method.POST, url, jsonobject, new Response.Listener<JSONObject>() {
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

                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
                }
            }
        }) {

            // Only the Content-Type header is set. The empty params map means the JSON body is the
            // only payload.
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
            // The queue is built on the first call and reused. Once the fragment is detached, getActivity() is
            // null and building the queue throws; the catch then drops the request without notice.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(jobReq);
            jobReq.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jobReq);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Takes the user list from MySingleton as the set of peers to notify.
     */
    private void getAllUserID() {
        list = MySingleton.getInstance().getUserList();
    }

    /**
     * Copies the reply and reads "result" as a string only when the key is present; otherwise
     * result stays null, which TextUtils.isEmpty also covers. When result is "0", it reads the
     * "data" object, and a missing one only prints a stack trace.
     */
    private void responseImplement(JSONObject response) {
        String result = null;

        JSONObject job = null;
        try {
            job = new JSONObject(response.toString());
            if (job.has("result")) {
                result = job.optString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result) && result.equals("0")) {
            try {
                job.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
    /**
     * Each branch compares the clicked view by reference, so a tap matches at most one of these
     * checks.
     */
    @Override
    public void onClick(View v) {
        if (v == editButton) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            startActivity(intent);
        }
        if (v == socketLayout) {
            Intent intent = new Intent(getActivity(), Socket1.class);
            startActivity(intent);


        }

        if (v == chatLayout) {

            Intent intent = new Intent(getActivity(),ChatScreenActivity.class);

            startActivity(intent);
        }

        if (v == mInviteFriends) {

            // Builds a plain-text ACTION_SEND intent with the store link appended, and lets the
            // system pick the app to share with.
            String appUrl = "https://play.google.com/store/apps/details?id=com.ralvimex.messenger";

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey,\nCheck out RalviMex Messenger app, its secure and fun with voice chatrooms, Get it for Free at:: " +appUrl);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);

        }
        if (v == mFriendFinder) {
            startActivity(new Intent(getActivity(), FriendsFinderActivity.class));

        }

        if (v == helpLayout) {
            Intent intent = new Intent(getActivity(), HlpActivity.class);
            startActivity(intent);


        }
        // Each tap on the status row opens the list if it is closed, or clears it and closes it if
        // it is open.
        if (v == onlineLayout) {
            if (!flag) {
                flag = true;
                dynamicView.removeAllViews();

                // The current label decides which option is left out. For example, if "Busy" is
                // shown, only the Available and Invisible rows are added.
                final String currentStatus = onlineTv.getText().toString();

                // List every status except the current one
                for (int i = 0; i < arrStatusType.size(); i++) {
                    // A row is inflated and wired for every index, even the one left out. Its id
                    // is set to the index so the click handler can look up the label and icon at
                    // the same position.
                    View child = getLayoutInflater().inflate(R.layout.list_item, onlineLayout, false);
                    child.setId(i);
                    ImageView onlineImage = (ImageView) child.findViewById(R.id.online);
                    TextView statusText = (TextView) child.findViewById(R.id.text);
                    statusText.setText(arrStatusType.get(i));
                    onlineImage.setImageResource(imgArray[i]);
                    if (!currentStatus.equalsIgnoreCase(arrStatusType.get(i)))
                        dynamicView.addView(child);

                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // v.getId() is the index assigned by setId above, so the label and
                            // icon come from the matching positions in both arrays.
                            onlineTv.setText(arrStatusType.get(v.getId()));
                            onlineStatus.setImageResource(imgArray[v.getId()]);
                            dynamicView.removeAllViews();
                            flag = false;
                            status_value = arrStatusType.get(v.getId());

                            // Converts the chosen label back to its server code. For example,
                            // picking "Busy" sets status_id to "3", which sendPeerMessage and
                            // updateStatusApi both read next.
                            if (status_value.equalsIgnoreCase("Available")) {
                                status_id = "1";

                            }
                            if (status_value.equalsIgnoreCase("Busy")) {
                                status_id = "3";

                            }
                            if (status_value.equalsIgnoreCase("Invisible")) {
                                status_id = "2";

                            }

                            // The view already shows the new status before this check. Without a
                            // network connection nothing is sent or saved, so the next onResume
                            // restores the stored status.
                            if(AppUtils.isNetworkAvailable(getActivity())){
                                sendPeerMessage();

                                updateStatusApi();
                                // Guards against the host not having reached onActivityCreated, in
                                // which case no app bar refresh is done.
                                if (updateInterface != null) {
                                    updateInterface.refreshAppBar();

                                }
                                SharedPreferenceManager.setStatusValue(getActivity(), status_value);
                                SharedPreferenceManager.setStatusID(getActivity(),status_id);

                            }else {
                                AppUtils.showToastSort(getActivity(), "Please check internet");
                            }



                        }
                    });

                }
            } else {
                flag = false;
                dynamicView.removeAllViews();

            }
        }



        if (v == chatSettingLayout) {

            // The application context only supplies the package for the component. The launch goes
            // through the fragment's startActivity, and so through its host activity.
            Intent intent = new Intent(FacebookSdk.getApplicationContext(), ChatSettingActivity.class);
            startActivity(intent);
        }
        if (v == privacyLayout) {

            Intent intent = new Intent(FacebookSdk.getApplicationContext(), PrivacyActivity.class);
            startActivity(intent);

        }

    }


    /**
     * Builds one RTM message whose text is JSON with the status code, the current time in
     * milliseconds as message_id, and type 11. The same message object is sent to each peer in the
     * list, and an empty list sends nothing. Success is ignored and failures are only logged, so a
     * peer that misses the message is not retried.
     */
    private void sendPeerMessage(){
        RtmMessage message = mRtmClient.createMessage();
        JSONObject job = new JSONObject();
        long  time = System.currentTimeMillis();
        try {
            job.put("status", status_id);
            job.put("message_id", time);
            job.put("type", 11);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        message.setText(job.toString());


        for (int i = 0; i < list.size(); i++) {
                mRtmClient.sendMessageToPeer(list.get(i), message, mChatManager.getSendMessageOptions(),
                        new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void responseInfo) {


                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {

                                Log.e("ErrorInfo", errorInfo.getErrorDescription());



                            }
                        }
                );
            }
        }


}
