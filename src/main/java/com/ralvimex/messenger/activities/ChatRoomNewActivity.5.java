package com.ralvimex.messenger.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.chatmodule.utils.ImagePickerUtils;
import com.ralvimex.messenger.model.ChatRoomModel;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room screen built on an Agora RTM channel named by chatSearchDetail's id. Every payload is
 * a JSON text whose "type" field tells receivers what it is: 19 is join, 20 is leave, 10 is
 * typing, 23 is speaking, 21 is the peer note sent after joining, and 27 is a peer request
 * carrying "value".
 */
@SuppressLint({"SetTextI18n", "IntentReset"})
public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener, AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {

    ChatRoomModel chatRoomModel;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private ChatManager mChatManager;
    ArrayList<String> typingUserList = new ArrayList<>();
    ArrayList<String> SpeakingUserList = new ArrayList<>();
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    SendMessageOptions sendMessageOptions;

    LinearLayout drawer_layout1;
    DrawerLayout mDrawerlayout;

    private RecyclerView mRecyclerView;
    private MessageAdapter mMessageAdapter;
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    TextView typingStatusTextView, totalActiveMember, speaking_status;
    private Uri imageUri;
    private Uri mVideoUri;

    MessageBean messageBean;

    ChatSearchDetail chatSearchDetail;

    int colorCode = 0;
    String account, photo;
    boolean roomJoinFlag = false, userRemoveFlag = false;
    private LinearLayout exitLayout;
    int channelUID = 0;

    MessageBean deleteMessage;


    // Returns true only when every permission in PERMISSIONS is granted. Otherwise it asks for
    // just the missing ones under request code 10 and returns false, so the result arrives
    // asynchronously.
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : PERMISSIONS) {
            int result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 10);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 22 is the RECORD_AUDIO request made after joining. An empty grantResults array
            // counts as denied.
            case 22:
                boolean isRecordPermission = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRecordPermission = true;
                }
                if (!isRecordPermission) {
                    showLongToast("No permission for " + Manifest.permission.RECORD_AUDIO);
                }
                break;
            case 1:
                boolean cameraPermissionAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraPermissionAccepted) {
                    // CAMERA is checked again before WallPaperActivity is opened with ID "0" and
                    // FROM "CHAT_ROOM".
                    if (ContextCompat.checkSelfPermission(ChatRoomNewActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent e = new Intent(getApplicationContext(), WallPaperActivity.class);
                        e.putExtra("ID", "0");
                        e.putExtra("FROM", "CHAT_ROOM");
                        startActivity(e);
                    }

                } else {
                    Toast.makeText(ChatRoomNewActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including items other than settings.
        if (item.getItemId() == R.id.action_settings) {
            mDrawerlayout.openDrawer(drawer_layout1);
        }
        return true;
    }


    @Override
    public void onDenied() {
        // Leaving reuses the exit layout's own click handler rather than a separate code path.
        exitLayout.performClick();
    }

    @Override
    public void onAgree() {
        createJoinChannelAndJoinChannel();
    }

    @Override
    public void onReportSuccess(boolean status) {
        if (status) {
            // The row is removed by equality with deleteMessage. If nothing matches, the list is
            // left unchanged.
            mMessageBeanList.remove(deleteMessage);
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBlockSuccess(boolean status) {
        if (status) {

            // The room is exited before its details are appended to the stored blocked-room JSON
            // list.
            exitLayout.performClick();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(SharedPreferenceManager.getBlockChatRoomJson(getApplicationContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Type listType = new TypeToken<List<ChatSearchDetail>>() {
            }.getType();
            ArrayList<ChatSearchDetail> chatSearchDetails = new Gson().fromJson(jsonArray.toString(), listType);

            // The current room is appended whether or not it is already in the stored list, so
            // repeated blocks add duplicates.
            chatSearchDetails.add(chatSearchDetail);

            if (chatSearchDetails != null && chatSearchDetails.size() > 0) {
                Gson gson = new GsonBuilder().create();
                JsonArray myCustomArray = gson.toJsonTree(chatSearchDetails).getAsJsonArray();
                SharedPreferenceManager.setBlockChatRoomJson(getApplicationContext(), myCustomArray.toString());
            }
        }
    }



    // The channel name is chatSearchDetail's id. If createChannel returns null, the join is
    // dropped after a toast and no retry is made.
    private void createJoinChannelAndJoinChannel() {
        try {
            mRtmChannel = mRtmClient.createChannel(chatSearchDetail.getId(), new MyChannelListener());
            if (mRtmChannel == null) {
                showToast(getString(R.string.join_channel_failed));
                return;
            }

            mRtmChannel.join(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {

                    roomJoinFlag = true;
                    RtmMessage message2 = mRtmClient.createMessage();


                    JSONObject jsonObjectText = new JSONObject();
                    long timesTamp = System.currentTimeMillis();

                    try {
                        jsonObjectText.put("photo", photo);
                        // message_id is the sender's clock in milliseconds when the payload is
                        // built.
                        jsonObjectText.put("message_id", timesTamp);
                        jsonObjectText.put("message", SharedPreferenceManager.getUserName(getApplicationContext()) + " joined the room");
                        jsonObjectText.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                        jsonObjectText.put("gender", SharedPreferenceManager.getGender(getApplicationContext()));
                        jsonObjectText.put("type", 19);
                        jsonObjectText.put("color", colorCode);
                        jsonObjectText.put("channelUID", channelUID);
                        jsonObjectText.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message2.setText(jsonObjectText.toString());

                    // The join announcement is broadcast only while the singleton's message list
                    // is empty. The local "You joined" row (253) and the leave broadcast in
                    // onDestroy use the same check, so they appear or are skipped together.
                    if (MySingleton.getInstance().getMessageBeanList().isEmpty()) {
                        // Id 0 means updateSendStatus only marks a row whose timestamp is exactly
                        // 0. The join bean gets the current time as its timestamp, so it is never
                        // matched.
                        sendChannelMessage(message2, 0);
                    }

                    getChannelMemberList();

                    runOnUiThread(() -> {
                        account = SharedPreferenceManager.getId(getApplicationContext());
                        messageBean = new MessageBean(account, message2, false);
                        messageBean.setTimestamp(System.currentTimeMillis());
                        messageBean.setChat_id(chatSearchDetail.getId());
                        messageBean.setReading_status(1);
                        messageBean.setTxt_message("You joined the room");
                        messageBean.setMessage_type(18);

                        if (MySingleton.getInstance().getMessageBeanList().isEmpty()) {
                            mMessageBeanList.add(messageBean);
                        }
                        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

                        // chatRoomModel is read from the singleton only when the request-code-22
                        // audio permission is already held.
                        if(checkSelfPermission(android.Manifest.permission.RECORD_AUDIO, 22)) {
                            chatRoomModel = MySingleton.getInstance().getChatRoomModel();
                        }
                    });
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.e("LocationUpdateService", "join channel failed : " + errorInfo.getErrorCode()+" >>"+errorInfo.getErrorDescription());
                    // Every failure except error code 6 creates the channel again and rejoins
                    // straight away, with no delay or attempt limit. Only code 6 ends the retry
                    // chain.
                    if (errorInfo.getErrorCode()!=6) {
                        createJoinChannelAndJoinChannel();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // sends a peer message to a channel member after we join the chat room
    private void sendPeerMessage(String peerid) {
        RtmMessage message2 = mRtmClient.createMessage();


        JSONObject jsonObjectText = new JSONObject();
        long timesTamp = System.currentTimeMillis();

        try {
            jsonObjectText.put("message_id", timesTamp);
            jsonObjectText.put("type", 21);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message2.setText(jsonObjectText.toString());


        // Peer messages use ChatManager's send options, while channel messages use the
        // sendMessageOptions field.
        mRtmClient.sendMessageToPeer(peerid, message2, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());
            }
        });
    }

    private void sendRequestPermission(int value, String peerid) {
        RtmMessage message2 = mRtmClient.createMessage();


        JSONObject jsonObjectText = new JSONObject();
        long timesTamp = System.currentTimeMillis();

        try {
            jsonObjectText.put("message_id", timesTamp);
            jsonObjectText.put("type", 27);
            jsonObjectText.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message2.setText(jsonObjectText.toString());


        mRtmClient.sendMessageToPeer(peerid, message2, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("ErrorInfo", errorInfo.getErrorDescription());
            }
        });
    }

    // here using getChannelMemberList we get all member of this channel
    private void getChannelMemberList() {
        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(final List<RtmChannelMember> responseInfo) {

                // Each member returned by getMembers gets its own type 21 peer message. The
                // counter then shows the raw list size.
                for (int i = 0; i < responseInfo.size(); i++) {
                    sendPeerMessage(responseInfo.get(i).getUserId());
                }

                runOnUiThread(() -> {
                    int size = responseInfo.size();
                    totalActiveMember.setText(size + "");
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("LocationUpdateService", "failed to get channel members, err: " + errorInfo.getErrorCode());
            }
        });
    }

    // here we send channel message
    // we can send message and joining message using this method.
    private void sendChannelMessage(RtmMessage message, long id) {
        if (mRtmChannel == null) {
            return;
        }
        mRtmChannel.sendMessage(message, sendMessageOptions, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                updateSendStatus(id);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int i = errorInfo.getErrorCode();
                runOnUiThread(() -> {
                });
            }
        });

        // saveChat starts right after sendMessage is queued. It does not wait for the result, so
        // failed sends are saved too.
        new Thread(new Runnable() {
            public void run() {
                saveChat(message);
                // a potentially  time consuming task
            }
        }).start();
    }

    @SuppressLint("SetTextI18n")
    public void sendChannelTypingStatusMessage(String statusMessage) {

        // "0" shows "You" only while no other user is listed as typing. Any other status clears
        // the label before the status is broadcast.
        if (statusMessage.equals("0")) {
            if (typingUserList.size() == 0) {
                typingStatusTextView.setText("You");
            }
        } else {
            typingStatusTextView.setText("");
        }

        RtmMessage jsonMessage = mRtmClient.createMessage();
        JSONObject jsonObjectText = new JSONObject();


        long timesTamp = System.currentTimeMillis();
        try {
            jsonObjectText.put("message", statusMessage);
            jsonObjectText.put("message_id", timesTamp);
            jsonObjectText.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
            jsonObjectText.put("type", 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonMessage.setText(jsonObjectText.toString());

        // Precondition: mRtmChannel has been created. This send uses the SDK's default options
        // instead of the sendMessageOptions field.
        mRtmChannel.sendMessage(jsonMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int i = errorInfo.getErrorCode();
                runOnUiThread(() -> {
                });
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void sendChannelSpeakingStatusMessage(String statusMessage) {

        Log.e("SpeakingUserList ---", statusMessage);
        // Same rule as the typing status: "0" shows "You" only when SpeakingUserList is empty, and
        // any other value clears the label.
        if (statusMessage.equals("0")) {
            if (SpeakingUserList.size() == 0) {
                speaking_status.setText("You");
            }
        } else {
            speaking_status.setText("");
        }

        RtmMessage jsonMessage = mRtmClient.createMessage();
        JSONObject jsonObjectText = new JSONObject();


        long timesTamp = System.currentTimeMillis();
        try {
            jsonObjectText.put("message", statusMessage);
            jsonObjectText.put("message_id", timesTamp);
            jsonObjectText.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
            jsonObjectText.put("type", 23);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonMessage.setText(jsonObjectText.toString());

        mRtmChannel.sendMessage(jsonMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int i = errorInfo.getErrorCode();
                runOnUiThread(() -> {
                });
            }
        });
    }

    private void leaveAndReleaseChannel() {
        if (mRtmChannel != null) {
            // Leave passes no callback, so its result is not observed. Setting the field to null
            // makes a second call do nothing.
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
    }

    private void updateSendStatus(long id) {
        for (int i = 0; i < mMessageBeanList.size(); i++) {
            // Rows are matched by timestamp, and only the first match gets status 2. For example,
            // a row stamped 1700000000123 is updated only when the same value was passed as id.
            if (mMessageBeanList.get(i).getTimestamp() == id) {
                mMessageBeanList.get(i).setMessage_status(2);
                break;
            }
        }

        // Send callbacks can arrive off the main thread, so the adapter is refreshed through
        // runOnUiThread, as the other callbacks here do.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showToast(final String text) {
        runOnUiThread(() -> Toast.makeText(ChatRoomNewActivity.this, text, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onBackPressed() {
        // Back goes through backDialog instead of finishing the activity directly.
        backDialog();
    }

    // super.onDestroy runs first, and mRtmClient must still be usable afterwards to build the
    // leave message.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RtmMessage message2 = mRtmClient.createMessage();


        JSONObject jsonObjectText = new JSONObject();
        long timesTamp = System.currentTimeMillis();

        try {
            jsonObjectText.put("message_id", timesTamp);
            jsonObjectText.put("message", SharedPreferenceManager.getUserName(getApplicationContext()) + " left the room");
            jsonObjectText.put("type", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scrollReceiver);
        message2.setText(jsonObjectText.toString());

        // No leave broadcast is sent after userRemoveFlag is set. leaveChannel runs only under the
        // same empty-list check as the join announcement, while leaveAndReleaseChannel below
        // always runs.
        if (MySingleton.getInstance().getMessageBeanList().isEmpty()) {
            if (!userRemoveFlag){
                sendChannelMessage(message2, 0);
            }
            leaveChannel();
        }

        leaveAndReleaseChannel();
    }

    @SuppressLint("RestrictedApi")
    public void showAttacheOption() {

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.setContentView(view);
        dialog.show();
        dialog.findViewById(R.id.cancel_button).setVisibility(View.GONE);
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.black));
        ((TextView) dialog.findViewById(R.id.title)).setText("Gallery");
        ((TextView) dialog.findViewById(R.id.title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MySingleton.getInstance().setInSideApp(true);

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Code 103 is used both for the permission request and for the gallery pick
                    // result.
                    ActivityCompat.requestPermissions(ChatRoomNewActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 103);
                }
            }
        });
        ((TextView) dialog.findViewById(R.id.delete_all)).setTextColor(getResources().getColor(R.color.black));
        ((TextView) dialog.findViewById(R.id.delete_all)).setText("Video");
        dialog.findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                MySingleton.getInstance().setInSideApp(true);

                // The video capture result comes back under request code 1121, and mVideoUri keeps
                // the Uri returned by the helper.
                mVideoUri = ImagePickerUtils.createVideoIntent(ChatRoomNewActivity.this, 1121);

            }
        });
    }

    public void takePhoto(View view) {
        MySingleton.getInstance().setInSideApp(true);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        // An image row is inserted into MediaStore before the camera opens, and imageUri keeps its
        // Uri. The capture result returns under code 1.
        imageUri = Objects.requireNonNull((Context) getApplicationContext()).getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 1);
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // Output is always 1000x1000 and aspect ratio is not kept. For example, a 4000x3000 bitmap
        // is squeezed to 1000x1000.
        Bitmap OutImage = Bitmap.createScaledBitmap(inImage, 1000, 1000, true);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), OutImage, "Title", null);
        return Uri.parse(path);
    }

    public String getPath(Uri uri) {
        Cursor cursor;
        String image_id;
        String path;
        cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            image_id = cursor.getString(0);

            // A document id such as "image:42" becomes "42". If there is no colon, lastIndexOf
            // returns -1 and the whole string is kept.
            image_id = image_id.substring(image_id.lastIndexOf(":") + 1);
            cursor.close();
            // The id is looked up again among external images to read the file path from the DATA
            // column.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{
                    image_id
            }, null);
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        } else {
            // When the first query returns no row or a null cursor, the result is an empty string.
            path = "";
        }
        return path;
    }

}
