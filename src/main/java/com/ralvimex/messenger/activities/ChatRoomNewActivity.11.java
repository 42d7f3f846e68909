package com.ralvimex.messenger.activities;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.ralvimex.messenger.adapter.UsersAdapter;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.search.SearchDetails;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener,
        AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {

    /**
     * This is the list the message adapter shows; it is final so the adapter always refers to the
     * same list.
     */
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private MessageAdapter mMessageAdapter;
    int mChannelMemberCount = 0;
    TextView totalActiveMember;
    ArrayList<SearchDetails> userList = new ArrayList<>();
    UsersAdapter usersAdapter;
    SearchDetails searchDetails;
    ArrayList<String> userIdList = new ArrayList<>();
    ChatSearchDetail chatSearchDetail;

    // Reacts to incoming image messages and to members joining or leaving the channel.
    class MyChannelListener implements RtmChannelListener {

        @Override
        public void onMemberCountUpdated(int i) {

        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
            // Views may only be touched on the main thread, and the listener may be called from
            // another thread, so every UI update is posted through runOnUiThread.
            runOnUiThread(() -> {
                mChannelMemberCount++;
                totalActiveMember.setText(mChannelMemberCount + "");

                // The label ends up showing userList's size, so the counter set just above is
                // never what stays on screen.
                totalActiveMember.setText(userList.size() + "");

            });
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
            runOnUiThread(() -> {
                // The counter is only lowered while above 2; from 3 a leave gives 2, and further
                // leaves keep it at 2.
                if (mChannelMemberCount>2) {
                    mChannelMemberCount--;
                    totalActiveMember.setText(mChannelMemberCount + "");
                }
                totalActiveMember.setText(userList.size() + "");
            });
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
            runOnUiThread(() -> {

                try {
                    // The sound plays before parsing, so it plays even when the payload is not
                    // valid JSON.
                    messageAudioPlayer();
                    String peerId = rtmChannelMember.getUserId();
                    String peerMsg = rtmImageMessage.getText();
                    // The image text must be a JSON object with an int "type"; otherwise the
                    // JSONException is caught and the message is dropped.
                    JSONObject jsonObject = new JSONObject(peerMsg);
                    MessageBean messageBean = new MessageBean(peerId,rtmImageMessage,false);
                    // The timestamp is the local arrival time, not the time the sender sent it.
                    messageBean.setTimestamp(System.currentTimeMillis());
                    messageBean.setReading_status(1);
                    messageBean.setChat_id(chatSearchDetail.getId());
                    messageBean.setMessage_type(jsonObject.getInt("type"));

                    messageBean.setChat_id(chatSearchDetail.getId());
                    messageBean.setBeSelf(false);

                    saveThumbnail(rtmImageMessage.getThumbnail(), messageBean);
                    mMessageBeanList.add(messageBean);
                    mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                    mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

                    // Register the sender as an active member the first time a message from them arrives
                    if(!userIdList.contains(rtmChannelMember.getUserId())){
                        // userIdList holds one entry per sender id and prevents duplicates in
                        // userList. The sender id is added before the profile keys are read.
                        userIdList.add(rtmChannelMember.getUserId());
                        searchDetails = new SearchDetails();
                        searchDetails.setPhoto(jsonObject.getString("photo"));
                        searchDetails.setFirstname(jsonObject.getString("name"));
                        searchDetails.set_id(rtmChannelMember.getUserId());
                        searchDetails.setColorCode(jsonObject.getInt("color"));
                        searchDetails.setChannelUID(jsonObject.getInt("channelUID"));
                        searchDetails.setChatRestriction(jsonObject.getBoolean("chat_restriction"));
                        userList.add(searchDetails);
                        totalActiveMember.setText(userList.size()+"");

                    }
                    usersAdapter.notifyItemRangeChanged(userList.size(),1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            });
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

        }
    }
}
