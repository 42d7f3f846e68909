package com.ralvimex.messenger.activities;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.utils.ImageUtil;
import com.ralvimex.messenger.model.ChatRoomModel;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import de.hdodenhof.circleimageview.CircleImageView;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts a chat room: the room header, the chat messages and the
 * voice channel with its mic and speaker state.
 */
public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener, AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {
    private String mUserId;
    private RtcEngine mRtcEngine;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;


    TextView groupName, groupImage, descriptionTextView;
    CircleImageView groupImageView;
    ArrayList<SearchDetails> userList = new ArrayList<>();

    ChatSearchDetail chatSearchDetail;
    boolean roomJoinFlag = false;
    ChatRoomModel chatRoomModel;
    private static final String LOG_TAG;
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    private MessageAdapter mMessageAdapter;
    private ImageView muteImage, savedImage;
    private TextView muteText, savedText;
    boolean leaveRoomFlag = false;
    private String room_id = "";
    Switch speakerSwitch, muteSwitch, saveSwitch;
    private View callMinimiseView;
    AudioRecordView audioRecordView;
    Intent serviceIntent;
    String accessToken = "";
    RequestQueue requestQueue;

    /**
     * Posts one RTM message to the backend for storage. The message text must be JSON carrying
     * "message_id" and "type". If parsing fails, the stack trace is printed and the request is
     * still sent with whatever fields were added before the failure.
     */
    private void saveChat(RtmMessage rtmMessage) {
        JSONObject dataJsonObject = new JSONObject();
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            // The whole RtmMessage is serialised with Gson and sent as "msg". The parsed text is
            // used only to read the timestamp and the type.
            JsonObject jsonObject = gson.toJsonTree(rtmMessage).getAsJsonObject();

            String messageStr = rtmMessage.getText();
            JSONObject jsonObject1 = new JSONObject(messageStr);

            dataJsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            dataJsonObject.accumulate("user_id", mUserId);
            dataJsonObject.accumulate("room_id", chatSearchDetail.getId());
            dataJsonObject.accumulate("msg", jsonObject);
            // The stored timestamp is the message's "message_id" value, not the time of saving.
            dataJsonObject.accumulate("timestamp", jsonObject1.getLong("message_id"));
            // Only types 19 and 28 are sent as "1". Every other type, including unknown ones, is
            // sent as "0".
            if (jsonObject1.getInt("type") == 19)
                dataJsonObject.accumulate("type", "1");
            else if (jsonObject1.getInt("type") == 28)
                dataJsonObject.accumulate("type", "1");
            else
                dataJsonObject.accumulate("type", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://app-backend.example/api/chat.php?activity=save_message", dataJsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response saveChat", "" + response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LocationUpdateService", "Error: " + error.getMessage());
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());


            }
        }) {

            /**
             * Passing some request headers
             * */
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
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjectRequest);
            jsonObjectRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Reaches the popup's private "mPopup" helper by reflection and calls its
     * setForceShowIcon(true). Any failure, such as a renamed field or method, is caught and
     * printed, and the menu then shows without icons.
     */
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void copyContent(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * isChecked false mutes the local stream and hides the send view. isChecked true unmutes it
     * and shows the send view. The label names the action the next tap performs, so a muted mic
     * reads "Mic On". With no engine yet, only the UI changes.
     */
    private void micOnOff(boolean isChecked) {
        if (!isChecked) {
            muteImage.setImageResource(R.drawable.chat_mute);
            muteText.setText("Mic On");
            if (mRtcEngine != null)
                mRtcEngine.muteLocalAudioStream(true);
            // The visibility guard keeps the scale animation from replaying when the view is
            // already in the target state.
            if (audioRecordView.getSendView().getVisibility() != View.GONE) {
                audioRecordView.getSendView().setVisibility(View.GONE);
                audioRecordView.getSendView().animate().scaleX(0f).scaleY(0f).setDuration(100).setInterpolator(new LinearInterpolator()).start();
            }
        } else {
            muteImage.setImageResource(R.drawable.chat_mute1);
            muteText.setText("Mic Off");
            if (mRtcEngine != null)
                mRtcEngine.muteLocalAudioStream(false);
            if (audioRecordView.getSendView().getVisibility() != View.VISIBLE) {
                audioRecordView.getSendView().setVisibility(View.VISIBLE);
                audioRecordView.setSendButtonImage(R.drawable.gray_send_button);
                audioRecordView.getSendView().animate().scaleX(1f).scaleY(1f).setDuration(100).setInterpolator(new LinearInterpolator()).start();
            }

        }
    }

    private void updateUI() {


        // A description equal to the text "null" is shown as "No Description".
        if (!chatSearchDetail.getRoom_disc().equals("null"))
            descriptionTextView.setText(chatSearchDetail.getRoom_disc());
        else
            descriptionTextView.setText("No Description");


        SpannableString termDateSpanString = new SpannableString(descriptionTextView.getText());
        // Only the first occurrence of "community guidelines." becomes a link to
        // CummunityActivity. The link is drawn without an underline.
        if (termDateSpanString.toString().contains("community guidelines.")) {
            int start = termDateSpanString.toString().indexOf("community guidelines.");
            int end = start + "community guidelines.".length();

            termDateSpanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getApplicationContext(), CummunityActivity.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            descriptionTextView.setText(termDateSpanString);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }


        groupName.setText(chatSearchDetail.getRoom_name());

        if (chatSearchDetail.getRoom_name().length() < 15)
            groupName.setText(chatSearchDetail.getRoom_name());
        else
            groupName.setText(chatSearchDetail.getRoom_name() + "...");

        // The room name must be non-empty, because its first character becomes the letter avatar.
        char first_image_chat = chatSearchDetail.getRoom_name().charAt(0);
        room_id = chatSearchDetail.getId();

        groupImage.setText(first_image_chat + "");
        groupImage.setVisibility(View.VISIBLE);
        Drawable unwrappedDrawable = AppCompatResources.getDrawable(this, R.drawable.circle);
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
        DrawableCompat.setTint(wrappedDrawable, R.drawable.circle);
        groupImage.setBackground(wrappedDrawable);

        Drawable unwrappedDrawable1 = groupImage.getBackground();
        Drawable wrappedDrawable1 = DrawableCompat.wrap(unwrappedDrawable1);
        // A new opaque colour is picked on every call. For example, argb(255, 12, 200, 90) gives a
        // green. It is stored on chatSearchDetail, so the minimised room keeps the same colour.
        Random rnd = new Random();
        int mColor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        chatSearchDetail.setColor(mColor);
        DrawableCompat.setTint(wrappedDrawable1, mColor);
        groupImage.setBackground(wrappedDrawable1);

        String imagename = chatSearchDetail.getPhoto();
        // Without a photo name the letter avatar is shown. Otherwise the thumbnail is loaded, with
        // group_icon as the error image.
        if (CreateActivity.isNullOrEmpty(imagename)) {
            groupImageView.setVisibility(View.GONE);
            groupImage.setVisibility(View.VISIBLE);
        } else {
            groupImage.setVisibility(View.GONE);
            groupImageView.setVisibility(View.VISIBLE);

            String url = "https://app-backend.example/uploads/userpic/thumb/" + imagename;
            Glide.with(getApplicationContext())
                    .load(url.trim())
                    .priority(Priority.IMMEDIATE)
                    .error(R.drawable.group_icon)
                    .into(groupImageView);
        }

        // Only a saved_room value of exactly 1 counts as saved.
        if (chatSearchDetail.getSaved_room() == 1) {
            saveSwitch.setChecked(true);
            savedImage.setImageResource(R.drawable.saved_full_blue);
            savedText.setText("Saved");
        } else {
            saveSwitch.setChecked(false);
            savedImage.setImageResource(R.drawable.saved);
            savedText.setText("Save this room");
        }
    }


    private void showImagePopup(String name) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatRoomNewActivity.this);
        LayoutInflater inflater = LayoutInflater.from(ChatRoomNewActivity.this);
        View view = inflater.inflate(R.layout.image_popup, null);
        ImageView imageView = view.findViewById(R.id_2.dialog_imageview);

        String url = "https://app-backend.example/uploads/userpic/thumb/" + name;
        Glide.with(getApplicationContext())
                .load(url.trim())
                .priority(Priority.IMMEDIATE)
                .error(R.drawable.group_icon)
                .into(imageView);

        alertDialog.setView(view);

        alertDialog.show();
    }

    /**
     * Minimise hands the messages, room, RTM channel, RTC engine, member list and mic and speaker
     * state to MySingleton before finishing, so the voice session outlives this activity. Leave
     * clears all of that shared state.
     */
    private void backDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Do you want to leave this room or minimise?")
                .setPositiveButton("Minimise", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MySingleton.getInstance().setMessageBeanList(mMessageBeanList);
                        MySingleton.getInstance().setChatSearchDetail(chatSearchDetail);
                        MySingleton.getInstance().setRtmChannel(mRtmChannel);
                        MySingleton.getInstance().setmRtcEngine(mRtcEngine);
                        MySingleton.getInstance().setUserListChatRoom(userList);
                        chatRoomModel = new ChatRoomModel();
                        chatRoomModel.setChatSearchDetail(chatSearchDetail);
                        chatRoomModel.setMute(muteSwitch.isChecked());
                        chatRoomModel.setSpeaker(speakerSwitch.isChecked());
                        MySingleton.getInstance().setChatRoomModel(chatRoomModel);
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                        // From API 23 the overlay permission must be granted before the floating
                        // widget can start. Otherwise the settings screen is opened with request
                        // code 1222.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Check if the application has draw over other apps permission or not?
                            // This permission is by default available for API<23. But for API > 23
                            // you have to ask for the permission in runtime.
                            if (!Settings.canDrawOverlays(ChatRoomNewActivity.this)) {
                                Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent1, 1222);
                            } else
                                startFloatingWidgetService();
                        } else
                            startFloatingWidgetService();
                    }
                })
                .setNegativeButton("Leave", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MySingleton.getInstance().getMessageBeanList().clear();
                        MySingleton.getInstance().getUserListChatRoom().clear();
                        // Room id 0 marks that no room is active.
                        MySingleton.getInstance().setRoom_id(0);
                        MySingleton.getInstance().getMessageBeanList().clear();
                        MySingleton.getInstance().setChatSearchDetail(null);
                        MySingleton.getInstance().setRtmChannel(null);
                        MySingleton.getInstance().setmRtcEngine(null);
                        MySingleton.getInstance().setChatRoomModel(null);
                        if (isNetworkConnected())
                            leaveRoomObjReq();
                        else {
                            // The service keeps running while another call is active.
                            if (!MySingleton.getInstance().isActiveCall())
                                stopService(serviceIntent);
                            // This flag stops onPause from republishing room state to MySingleton
                            // after leaving.
                            leaveRoomFlag = true;
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        joinChannel();
    }

    private void initializeAgoraEngine() {
        try {
            // Engine creation failure is rethrown as a RuntimeException, so the activity cannot
            // continue without an engine.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel() {
        accessToken = getString(R.string.agora_access_token);
        String AppId = getResources().getString(R.string.agora_app_id);
        String AppCertificate = getResources().getString(R.string.agora_certificate);
        // The channel name is the room id and the user account is mUserId. Both are converted to
        // strings, so a null becomes "null".
        String channelName = "" + chatSearchDetail.getId();
        String userAccount = "" + mUserId;


        // An empty value or the placeholder text from resources means no token is used.
        if (TextUtils.equals(accessToken, "") || TextUtils.equals(accessToken, "#YOUR ACCESS TOKEN#")) {
            accessToken = null; // default, no token
        }
        chatSearchDetail.setToken(accessToken);
        // While another call is active, the room is joined without auto-subscribing to remote
        // audio or video. Otherwise volume reports are enabled every 2000 ms with smoothing 3,
        // including the local user.
        if (MySingleton.getSingle_instance().isActiveCall()) {
            ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
            channelMediaOptions.autoSubscribeAudio = false;
            channelMediaOptions.autoSubscribeVideo = false;
            mRtcEngine.joinChannelWithUserAccount("", channelName, userAccount, channelMediaOptions);
        } else {
            mRtcEngine.enableAudioVolumeIndication(2000, 3, true);
            mRtcEngine.joinChannelWithUserAccount("", channelName, userAccount);
        }
    }

    private void leaveChannel() {
        if (mRtcEngine != null)
            mRtcEngine.leaveChannel();
    }


    /**
     * Returns true only if the permission is already granted. Otherwise it starts the system
     * request and returns false, and the answer arrives later through the permission result
     * callback with requestCode.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.i(LOG_TAG, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }


    /**
     * This can be called from any thread, because the toast is always posted to the UI thread.
     */
    public final void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        View view = findViewById(android.R.id.content);
        // The current content view is registered so shared code can attach UI to this screen.
        MySingleton.getInstance().setParentView(view);
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        // A first entry means the room is not yet joined and no messages are held in MySingleton.
        // In that case the guideline popup is shown when enabled, otherwise the room is joined
        // directly. Any other case resumes a minimised room: rejoin, reload members and restore
        // mic and speaker state.
        if (!roomJoinFlag && MySingleton.getInstance().getMessageBeanList().isEmpty()) {
            if (SharedPreferenceManager.isShowGuidelinePopup(this)) {
                showGuideline();
            } else
                createJoinChannelAndJoinChannel();
        } else {
            createJoinChannelAndJoinChannel();
            getChannelMemberList();

            chatRoomModel = MySingleton.getInstance().getChatRoomModel();
            if (chatRoomModel != null) {
                if (chatRoomModel.isMute()) {
                    micOnOff(true);
                    muteSwitch.setChecked(true);
                } else {
                    micOnOff(true);
                    muteSwitch.setChecked(false);
                }
                if (chatRoomModel.isSpeaker()) {
                    speakerOn();
                    muteSwitch.setChecked(true);
                } else {
                    muteSwitch.performClick();
                }
            }
            // The floating widget is stopped once the room is back on screen.
            stopService(new Intent(this, FloatingWidgetService.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // State is handed to MySingleton and the floating widget is started only when the user
        // leaves the app, not when moving within it, and only when the room was not left.
        if (!MySingleton.getInstance().isInSideApp() && !leaveRoomFlag) {
            MySingleton.getInstance().setMessageBeanList(mMessageBeanList);
            MySingleton.getInstance().setChatSearchDetail(chatSearchDetail);
            MySingleton.getInstance().setRtmChannel(mRtmChannel);
            MySingleton.getInstance().setUserListChatRoom(userList);
            startFloatingWidgetService();
        }

    }

    /**
     * Returns the "type" field of the message JSON, or 4 when the text is not JSON or has no
     * integer type.
     */
    private int checkMediaMessageType(RtmMessage rtmMessage) {
        int type;
        String json = rtmMessage.getText();
        try {
            JSONObject jsonNode = new JSONObject(json);
            type = jsonNode.getInt("type");
        } catch (JSONException e) {
            type = 4;
        }
        return type;
    }

    /**
     * The row is marked as downloading and refreshed before caching starts, so the adapter can
     * show progress. The image is cached through the RTM client, and the success callback
     * refreshes the list through runOnUiThread.
     */
    private void downloadFileBackground(MessageBean messageBean) {
        try {
            messageBean.setDownloading(true);
            mMessageAdapter.notifyItemChanged(mMessageBeanList.indexOf(messageBean));
            ImageUtil.cacheImage(ChatRoomNewActivity.this, mRtmClient, (RtmImageMessage) messageBean.getMessage(), new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String cachePath) {
                            // image cache successfully, update the image view.
                            messageBean.setCacheFile(cachePath);
                            messageBean.setDownloading(false);
                            mMessageBeanList.set(mMessageBeanList.indexOf(messageBean), messageBean);
                            messageBean.setDownloading(false);
                            runOnUiThread(() -> {
                                mMessageAdapter.notifyDataSetChanged();
                            });
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            Log.e("Error downloding", errorInfo.getErrorDescription());
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
