package com.ralvimex.messenger.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.ralvimex.messenger.adapter.UsersAdapter;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.utils.ImageUtil;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener, AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {


    private RtmClient mRtmClient;


    private RecyclerView mRecyclerView;
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    private MessageAdapter mMessageAdapter;

    String account;
    MessageBean messageBean;


    UsersAdapter usersAdapter;
    TextView totalActiveMember;
    TextView speaking_status;
    TextView typingStatusTextView;
    SearchDetails searchDetails;
    ChatSearchDetail chatSearchDetail;
    ArrayList<SearchDetails> userList = new ArrayList<>();
    ArrayList<String> userIdList = new ArrayList<>();
    ArrayList<String> typingUserList = new ArrayList<>();
    ArrayList<String> SpeakingUserList = new ArrayList<>();
    boolean leaveRoomFlag = false;
    boolean userRemoveFlag = false;
    boolean isChannelJoinedFlag = false;

    //RTM LISTENER
    class MyChannelListener implements RtmChannelListener {


        @Override
        public void onMessageReceived(final RtmMessage message, final RtmChannelMember fromMember) {

            ChatRoomNewActivity.this.runOnUiThread(() -> {
                try {
                    String rtmGetMessage = message.getText();
                    JSONObject jsonObject = new JSONObject(rtmGetMessage);
                    switch (jsonObject.getInt("type")) {


                        // text message
                        case 1:
                            messageAudioPlayer();
                            account = fromMember.getUserId();
                            messageBean = new MessageBean(account, message, false);
                            messageBean.setTimestamp(System.currentTimeMillis());
                            messageBean.setChat_id(chatSearchDetail.getId());
                            messageBean.setReading_status(1);
                            messageBean.setTxt_message(jsonObject.getString("message"));
                            messageBean.setMessage_type(1);
                            mMessageBeanList.add(messageBean);
                            MySingleton.getInstance().getMessageBeanList().isEmpty();
                            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                            if (!userIdList.contains(fromMember.getUserId())) {
                                userIdList.add(fromMember.getUserId());
                                searchDetails = new SearchDetails();
                                searchDetails.setPhoto(jsonObject.getString("photo"));
                                searchDetails.setFirstname(jsonObject.getString("name"));
                                searchDetails.set_id(fromMember.getUserId());
                                searchDetails.setColorCode(jsonObject.getInt("color"));
                                searchDetails.setChannelUID(jsonObject.getInt("channelUID"));
                                searchDetails.setChatRestriction(jsonObject.getBoolean("chat_restriction"));
                                userList.add(searchDetails);
                                totalActiveMember.setText(userList.size() + "");
                            }
                            usersAdapter.notifyItemRangeChanged(userList.size(), 1);
                            for (int i = 0; i < userList.size(); i++) {
                                if (userList.get(i).get_id().equals(fromMember.getUserId())) {
                                    userList.get(i).setChannelUID(jsonObject.getInt("channelUID"));
                                }
                            }
                            usersAdapter.notifyDataSetChanged();


                            break;

                        // voice message stored as a file in Agora RTM
                        case 7:
                            messageAudioPlayer();
                            account = fromMember.getUserId();
                            // media id of the uploaded file in Agora RTM
                            String mediaId = jsonObject.getString("media_id");
                            String fileType = jsonObject.getString("message");
                            jsonObject.getString("name");

                            ImageUtil.cacheAudio(ChatRoomNewActivity.this, mRtmClient, mediaId, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String responseInfo) {

                                    messageBean = new MessageBean(account, message, false);
                                    messageBean.setCacheFile(responseInfo);
                                    messageBean.setTimestamp(System.currentTimeMillis());
                                    messageBean.setChat_id(chatSearchDetail.getId());
                                    messageBean.setReading_status(1);
                                    messageBean.setTxt_message(fileType);
                                    messageBean.setMessage_type(7);
                                    mMessageBeanList.add(messageBean);

                                    try {
                                        if (!userIdList.contains(fromMember.getUserId())) {
                                            userIdList.add(fromMember.getUserId());
                                            searchDetails = new SearchDetails();
                                            searchDetails.setPhoto(jsonObject.getString("photo"));
                                            searchDetails.setFirstname(jsonObject.getString("name"));
                                            searchDetails.set_id(fromMember.getUserId());
                                            searchDetails.setColorCode(jsonObject.getInt("color"));
                                            searchDetails.setChannelUID(jsonObject.getInt("channelUID"));
                                            searchDetails.setChatRestriction(jsonObject.getBoolean("chat_restriction"));
                                            userList.add(searchDetails);
                                            totalActiveMember.setText(userList.size() + "");

                                        }
                                        for (int i = 0; i < userList.size(); i++) {
                                            if (userList.get(i).get_id().equals(fromMember.getUserId())) {
                                                userList.get(i).setChannelUID(jsonObject.getInt("channelUID"));
                                            }
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                                                usersAdapter.notifyItemRangeChanged(userList.size(), 1);
                                                usersAdapter.notifyDataSetChanged();

                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {

                                }
                            });

                            break;

                        // notification message
                        case 17:
                            account = fromMember.getUserId();
                            messageBean = new MessageBean(account, message, false);
                            messageBean.setTimestamp(System.currentTimeMillis());
                            messageBean.setChat_id(chatSearchDetail.getId());
                            messageBean.setReading_status(1);
                            messageBean.setTxt_message(jsonObject.getString("message"));
                            messageBean.setMessage_type(18);
                            mMessageBeanList.add(messageBean);
                            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                            Log.e("", "");
                            break;


                        // typing status; "1" means the user stopped typing
                        case 10:

                            if (!message.isOfflineMessage()) {
                                if (jsonObject.getString("message").equals("1")) {
                                    typingUserList.remove(jsonObject.getString("name"));
                                } else {
                                    typingStatusTextView.setVisibility(View.VISIBLE);
                                    if (!typingUserList.contains(jsonObject.getString("name"))) {
                                        typingUserList.add(jsonObject.getString("name"));
                                    }
                                }
                                if (typingUserList.size() == 0) {
                                    typingStatusTextView.setText(" ");
                                } else {
                                    String s = typingUserList.get(typingUserList.size() - 1);
                                    if (s.length() < 12) {
                                        typingStatusTextView.setText(typingUserList.get(typingUserList.size() - 1));
                                    } else {
                                        String sub = s.substring(0, 11);
                                        sub = sub + "...";
                                        typingStatusTextView.setText(sub);
                                    }

                                }


                                usersAdapter.notifyDataSetChanged();
                            }
                            break;


                        // speaking status; "1" means the user stopped speaking
                        case 23:
                            if (!message.isOfflineMessage()) {

                                if (jsonObject.getString("message").equals("1")) {
                                    SpeakingUserList.remove(jsonObject.getString("name"));
                                } else {
                                    speaking_status.setVisibility(View.VISIBLE);
                                    if (!SpeakingUserList.contains(jsonObject.getString("name"))) {
                                        SpeakingUserList.add(jsonObject.getString("name"));
                                    }
                                }

                                if (SpeakingUserList.size() == 0) {
                                    speaking_status.setText(" ");
                                } else {
                                    String s = SpeakingUserList.get(SpeakingUserList.size() - 1);
                                    if (s.length() < 12) {
                                        speaking_status.setText(SpeakingUserList.get(SpeakingUserList.size() - 1));
                                    } else {
                                        String sub = s.substring(0, 11);
                                        sub = sub + "...";
                                        speaking_status.setText(sub);
                                    }

                                }


                            }
                            break;


                        // channel uid of a member
                        case 31:

                            for (int i = 0; i < userList.size(); i++) {
                                if (userList.get(i).get_id().equals(fromMember.getUserId())) {
                                    userList.get(i).setChannelUID(jsonObject.getInt("channelUID"));

                                }
                            }
                            usersAdapter.notifyDataSetChanged();
                            break;


                        // a member joined this room
                        case 19:
                            account = fromMember.getUserId();
                            messageBean = new MessageBean(account, message, false);
                            messageBean.setTimestamp(System.currentTimeMillis());
                            messageBean.setChat_id(chatSearchDetail.getId());
                            messageBean.setReading_status(1);
                            messageBean.setTxt_message(jsonObject.getString("message"));
                            messageBean.setMessage_type(18);
                            mMessageBeanList.add(messageBean);
                            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                            if (!userIdList.contains(fromMember.getUserId())) {
                                roomJoinAudioPlayer();
                                userIdList.add(fromMember.getUserId());
                                searchDetails = new SearchDetails();
                                searchDetails.setPhoto(jsonObject.getString("photo"));
                                searchDetails.setFirstname(jsonObject.getString("name"));
                                searchDetails.set_id(fromMember.getUserId());
                                searchDetails.setChatRestriction(jsonObject.getBoolean("chat_restriction"));
                                searchDetails.setColorCode(jsonObject.getInt("color"));
                                userList.add(searchDetails);
                                totalActiveMember.setText(userList.size() + "");
                            }
                            usersAdapter.notifyItemRangeChanged(userList.size(), 1);
                            // voice channel is joined once at least two members are present
                            if (userList.size() >= 2 && !isChannelJoinedFlag) {
                                initAgoraEngineAndJoinChannel();
                            }
                            totalActiveMember.setText(userList.size() + "");
                            break;

                        case 29:
                            account = fromMember.getUserId();
                            messageBean = new MessageBean(account, message, false);
                            messageBean.setTimestamp(System.currentTimeMillis());
                            messageBean.setChat_id(chatSearchDetail.getId());
                            messageBean.setReading_status(1);
                            messageBean.setTxt_message(jsonObject.getString("message"));
                            messageBean.setMessage_type(18);
                            mMessageBeanList.add(messageBean);
                            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                            break;


                        // a member left this room
                        case 20:
                            if (!message.isOfflineMessage()) {
                                account = fromMember.getUserId();
                                messageBean = new MessageBean(account, message, false);
                                messageBean.setTimestamp(System.currentTimeMillis());
                                messageBean.setChat_id(chatSearchDetail.getId());
                                messageBean.setReading_status(1);
                                messageBean.setTxt_message(jsonObject.getString("message"));
                                messageBean.setMessage_type(18);
                                mMessageBeanList.add(messageBean);
                                mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                                roomLeftAudioPlayer();
                                if (userIdList.contains(fromMember.getUserId())) {
                                    userIdList.remove(fromMember.getUserId());
                                }
                                for (int i = 0; i < userList.size(); i++) {
                                    if (userList.get(i).get_id().equals(fromMember.getUserId())) {
                                        userList.remove(i);
                                        break;
                                    }

                                }
                                usersAdapter.notifyDataSetChanged();
                            }
                            totalActiveMember.setText(userList.size() + "");
                            if (userList.size() == 1) {
                                if (isChannelJoinedFlag) {
                                    isChannelJoinedFlag = false;
                                    leaveChannel();
                                    RtcEngine.destroy();
                                }
                            }
                            break;

                        // a member was removed from this room, possibly the current user
                        case 28:
                            if (!message.isOfflineMessage()) {
                                if (SharedPreferenceManager.getId(getApplicationContext()).equals(jsonObject.getString("user_id"))) {
                                    MySingleton.getInstance().getMessageBeanList().clear();
                                    MySingleton.getInstance().setRoom_id(0);
                                    MySingleton.getInstance().getMessageBeanList().clear();
                                    MySingleton.getInstance().getUserListChatRoom().clear();
                                    MySingleton.getInstance().setChatSearchDetail(null);
                                    MySingleton.getInstance().setRtmChannel(null);
                                    MySingleton.getInstance().setmRtcEngine(null);
                                    MySingleton.getInstance().setChatRoomModel(null);
                                    userRemoveFlag = true;
                                    if (isNetworkConnected()) {
                                        leaveRoomObjReq();

                                    } else {
                                        leaveRoomFlag = true;
                                        Intent resultIntent = new Intent();
                                        setResult(RESULT_OK, resultIntent);
                                        finish();
                                    }

                                } else {
                                    account = fromMember.getUserId();
                                    messageBean = new MessageBean(account, message, false);
                                    messageBean.setTimestamp(System.currentTimeMillis());
                                    messageBean.setChat_id(chatSearchDetail.getId());
                                    messageBean.setReading_status(1);
                                    messageBean.setTxt_message(jsonObject.getString("message"));
                                    messageBean.setMessage_type(18);
                                    mMessageBeanList.add(messageBean);
                                    mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                    mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                                    if (userIdList.contains(jsonObject.getString("user_id"))) {
                                        userIdList.remove(jsonObject.getString("user_id"));
                                    }
                                    for (int i = 0; i < userList.size(); i++) {
                                        if (userList.get(i).get_id().equals(jsonObject.getString("user_id"))) {
                                            userList.remove(i);
                                            userIdList.remove(jsonObject.getString("user_id"));
                                            break;
                                        }

                                    }
                                    usersAdapter.notifyDataSetChanged();
                                }
                            }
                            totalActiveMember.setText(userList.size() + "");
                            if (userList.size() == 1) {
                                if (isChannelJoinedFlag) {
                                    isChannelJoinedFlag = false;
                                    leaveChannel();
                                    RtcEngine.destroy();
                                }
                            }
                            break;

                        // this room was deleted or ended
                        case 24: {

                            leaveRoomFlag = true;
                            Toast.makeText(ChatRoomNewActivity.this, "This room is no more exist.", Toast.LENGTH_LONG).show();
                            MySingleton.getInstance().getMessageBeanList().clear();
                            MySingleton.getInstance().setRoom_id(0);
                            MySingleton.getInstance().getMessageBeanList().clear();
                            MySingleton.getInstance().getUserListChatRoom().clear();
                            MySingleton.getInstance().setChatSearchDetail(null);
                            MySingleton.getInstance().setRtmChannel(null);
                            Intent intent = new Intent(ChatRoomNewActivity.this, FloatingWidgetService.class);
                            stopService(intent);
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                            break;
                        }


                        // room info was updated
                        case 25:
                            chatSearchDetail.setRoom_name(jsonObject.getString("room_name"));
                            chatSearchDetail.setRoom_disc(jsonObject.getString("room_desc"));
                            chatSearchDetail.setPin(jsonObject.getString("room_pin"));
                            chatSearchDetail.setPhoto(jsonObject.getString("room_photo"));
                            updateUI();
                            break;

                        default:
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }


    }


}
