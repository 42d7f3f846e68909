package com.ralvimex.messenger.activities;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.UsersAdapter;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener, AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {

    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private MessageAdapter mMessageAdapter;
    TextView totalActiveMember;
    UsersAdapter usersAdapter;
    boolean isPopupShow;
    ArrayList<SearchDetails> userList = new ArrayList<>();
    ArrayList<String> userIdList = new ArrayList<>();
    ChatSearchDetail chatSearchDetail;
    SearchDetails finalSearchDetails;
    MessageBean messageBean;
    String account;

    private RtmClient mRtmClient;
    private RtcEngine mRtcEngine;

    /**
     * Builds and shows the action popup for one room member, identified either by searchDetails
     * from the member list or by the account of message obj. Chat, mute, remove and block items
     * are enabled, titled and tinted from finalSearchDetails, userList and the stored block JSON
     * before the menu is shown.
     */
    public void onPopupButtonClick(View button, SearchDetails searchDetails, MessageBean obj) {
        synchronized (new Object()) {

            PopupMenu popupMenu = new PopupMenu(this, button);
            popupMenu.getMenuInflater().inflate(R.menu.name_tag_menu, popupMenu.getMenu());
            // The block list is read once per popup, so changes made while it is open show only on
            // the next open.
            String blockJson = SharedPreferenceManager.getBlockJson(getApplicationContext());

            // Called from a message: the member is resolved by matching obj's account against
            // userList. There is no break, so the last match wins, and searchDetails stays null
            // when nobody matches.
            if (searchDetails == null) {
                userExist(obj.getAccount());
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).get_id().equals(obj.getAccount())) {
                        searchDetails = userList.get(i);
                    }
                }

                // Syncs restriction and mute from the room list onto finalSearchDetails so later
                // checks read the list's values.
                if (searchDetails != null && finalSearchDetails != null) {
                    finalSearchDetails.setChatRestriction(searchDetails.isChatRestriction());
                    finalSearchDetails.setMute(searchDetails.getMute());
                }

            } else {
                userExist(searchDetails.get_id());
                if (finalSearchDetails != null) {
                    finalSearchDetails.setChatRestriction(searchDetails.isChatRestriction());
                    finalSearchDetails.setMute(searchDetails.getMute());
                }

            }
            SearchDetails searchDetailUpdate = searchDetails;

            if (obj != null) {
                try {
                    // Only texts containing "chat_restriction" are parsed as JSON, so plain
                    // messages are not parsed here. The parsed flag overrides the restriction
                    // copied from userList above. If parsing fails, the block-title step below in
                    // the same try is skipped as well.
                    if (obj.getMessage().getText().contains("chat_restriction")) {
                        JSONObject object = new JSONObject(obj.getMessage().getText());

                        if (finalSearchDetails != null) {
                            finalSearchDetails.setChatRestriction(object.getBoolean("chat_restriction"));
                        }
                        if (object.getBoolean("chat_restriction")) {
                            DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.chat).getIcon(), ContextCompat.getColor(this, android.R.color.darker_gray));
                            popupMenu.getMenu().findItem(R.id.chat).setEnabled(false);
                        } else {
                            DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.chat).getIcon(), ContextCompat.getColor(this, R.color.colorPrimary));
                            popupMenu.getMenu().findItem(R.id.chat).setEnabled(true);
                        }
                    }
                    if (!com.facebook.internal.Utility.isNullOrEmpty(blockJson)) {
                        // This is a substring match on the raw stored JSON, so an account id that
                        // appears anywhere in that string counts as blocked.
                        if (blockJson.contains(obj.getAccount())) {
                            popupMenu.getMenu().findItem(R.id.block).setTitle("Unblock");
                        } else {
                            popupMenu.getMenu().findItem(R.id.block).setTitle("Block");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Remove is offered only when the local user's id equals the chat's userid. It is
            // hidden when userList holds a single member. With no finalSearchDetails, it is shown
            // only if obj's account is still in userList.
            if (SharedPreferenceManager.getId(this).equals(chatSearchDetail.getUserid())) {
                popupMenu.getMenu().findItem(R.id.remove).setVisible(true);
                if (userList.size() == 1) {
                    popupMenu.getMenu().findItem(R.id.remove).setVisible(false);
                } else if (finalSearchDetails == null) {
                    boolean isExist = false;
                    for (int i = 0; i < userList.size(); i++) {

                        if (obj != null && userList.get(i).get_id().equals(obj.getAccount())) {
                            isExist = true;
                        }
                    }
                    if (isExist) {
                        popupMenu.getMenu().findItem(R.id.remove).setVisible(true);
                    } else {
                        popupMenu.getMenu().findItem(R.id.remove).setVisible(false);
                    }
                }
            } else {
                popupMenu.getMenu().findItem(R.id.remove).setVisible(false);
            }

            // Mute item state. If finalSearchDetails is not in userList, searchDetailUpdate is
            // looked up instead. If neither is in the room, mute is disabled and titled "Audio". A
            // mute value of 1 shows "Unmute" in green, any other value shows "Mute" in red.
            if (finalSearchDetails != null) {
                boolean isExist = false;
                for (int i = 0; i < userList.size(); i++) {

                    if (userList.get(i).get_id().equals(finalSearchDetails.get_id())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    boolean isUpdateExist = false;
                    for (int i = 0; i < userList.size(); i++) {

                        if (searchDetailUpdate != null && userList.get(i).get_id().equals(searchDetailUpdate.get_id())) {
                            isUpdateExist = true;
                            break;
                        }

                    }
                    if (!isUpdateExist) {
                        // user not exist
                        Toast.makeText(this, "User not in room.", Toast.LENGTH_LONG).show();
                        popupMenu.getMenu().findItem(R.id.mute).setEnabled(false);
                        popupMenu.getMenu().findItem(R.id.mute).setTitle("Audio");
                        popupMenu.getMenu().findItem(R.id.mute).setCheckable(false);
                        DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, android.R.color.darker_gray));
                    } else if (searchDetailUpdate != null) {
                        if (searchDetailUpdate.getMute() == 1) {
                            popupMenu.getMenu().findItem(R.id.mute).setTitle("Unmute");
                            popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_round_volume_up_24);
                            DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.green));
                        } else {
                            popupMenu.getMenu().findItem(R.id.mute).setTitle("Mute");
                            popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_baseline_volume_off_24);
                            DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.red));
                        }

                    } else if (finalSearchDetails.getMute() == 1) {
                        popupMenu.getMenu().findItem(R.id.mute).setTitle("Unmute");
                        popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_round_volume_up_24);
                        DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.green));
                    } else {
                        popupMenu.getMenu().findItem(R.id.mute).setTitle("Mute");
                        popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_baseline_volume_off_24);
                        DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.red));
                    }
                } else {
                    if (searchDetailUpdate.getMute() == 1) {
                        popupMenu.getMenu().findItem(R.id.mute).setTitle("Unmute");
                        popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_round_volume_up_24);
                        DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.green));
                    } else {
                        popupMenu.getMenu().findItem(R.id.mute).setTitle("Mute");
                        popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_baseline_volume_off_24);
                        DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, R.color.red));
                    }

                }
                // This step only disables chat. An enable set earlier from the message JSON stands
                // unless the restriction is true.
                if (finalSearchDetails != null && finalSearchDetails.isChatRestriction()) {
                    DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.chat).getIcon(), ContextCompat.getColor(this, android.R.color.darker_gray));
                    popupMenu.getMenu().findItem(R.id.chat).setEnabled(false);
                }

                // The block title derived from finalSearchDetails replaces any title set from
                // obj's account above. An empty or null block JSON leaves the title from the menu
                // resource.
                if (!com.facebook.internal.Utility.isNullOrEmpty(blockJson)) {

                    if (finalSearchDetails != null) {
                        if (blockJson.contains(finalSearchDetails.get_id())) {
                            popupMenu.getMenu().findItem(R.id.block).setTitle("Unblock");
                        } else {
                            popupMenu.getMenu().findItem(R.id.block).setTitle("Block");
                        }
                    } else {
                        popupMenu.getMenu().findItem(R.id.block).setTitle("Block");
                    }
                }

            } else {
                // Without finalSearchDetails, the mute item changes only when the member is not in
                // the room. A null searchDetailUpdate counts as not in the room.
                boolean isUpdateExist = false;
                for (int i = 0; i < userList.size(); i++) {
                    if (searchDetailUpdate != null) {
                        if (userList.get(i).get_id().equals(searchDetailUpdate.get_id())) {
                            isUpdateExist = true;
                            break;
                        }
                    }
                }
                if (!isUpdateExist) {
                    // user not exist
                    Toast.makeText(this, "User not in room.", Toast.LENGTH_LONG).show();
                    popupMenu.getMenu().findItem(R.id.mute).setEnabled(false);
                    popupMenu.getMenu().findItem(R.id.mute).setTitle("Audio");
                    DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(this, android.R.color.darker_gray));
                }
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.chat:
                            popupMenu.dismiss();
                            if (finalSearchDetails != null) {
                                openPrivateChat(finalSearchDetails.get_id());
                            } else {
                                openPrivateChat(obj.getAccount());
                            }
                            break;
                        case R.id.mute:
                            popupMenu.dismiss();
                            boolean isMute = false;
                            // "Mute" as the current title means the member is unmuted, so this
                            // click mutes. Titles on the next popup are rebuilt from userList mute
                            // flags, which change only on success below.
                            if (popupMenu.getMenu().findItem(R.id.mute).getTitle().equals("Mute")) {
                                popupMenu.getMenu().findItem(R.id.mute).setTitle("Unmute");
                                popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_round_volume_up_24);
                                DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(ChatRoomNewActivity.this, R.color.green));

                                isMute = true;
                            } else {
                                popupMenu.getMenu().findItem(R.id.mute).setTitle("Mute");
                                popupMenu.getMenu().findItem(R.id.mute).setIcon(R.drawable.ic_baseline_volume_off_24);
                                DrawableCompat.setTint(popupMenu.getMenu().findItem(R.id.mute).getIcon(), ContextCompat.getColor(ChatRoomNewActivity.this, R.color.red));
                            }


                            // The engine returns 0 on success. Only then are userList's mute flag,
                            // the channel broadcast and the local note updated. On any other
                            // result only the item is disabled.
                            if (mRtcEngine.muteRemoteAudioStream(finalSearchDetails.getChannelUID(), isMute) == 0) {
                                for (int i = 0; i < userList.size(); i++) {
                                    if (userList.get(i).get_id().equals(finalSearchDetails.get_id())) {
                                        if (isMute) {
                                            userList.get(i).setMute(1);
                                        } else {
                                            userList.get(i).setMute(0);
                                        }
                                    }

                                }
                                usersAdapter.notifyDataSetChanged();

                                // Type 29 is broadcast to the channel with message_id set to the
                                // current time in milliseconds. The remote text names the local
                                // user, while the local copy reads "for You" and is stored with
                                // message_type 18.
                                RtmMessage message = mRtmClient.createMessage();
                                JSONObject messageObject = new JSONObject();
                                long mTimeStamp = System.currentTimeMillis();
                                try {
                                    messageObject.put("message_id", mTimeStamp);
                                    if (isMute) {
                                        messageObject.put("message", finalSearchDetails.getFirstname() + " muted for " + SharedPreferenceManager.getUserName(getApplicationContext()));
                                    } else {
                                        messageObject.put("message", finalSearchDetails.getFirstname() + " unmuted for " + SharedPreferenceManager.getUserName(getApplicationContext()));
                                    }
                                    messageObject.put("user_id", finalSearchDetails.get_id());
                                    messageObject.put("type", 29);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                message.setText(messageObject.toString());
                                sendChannelMessage(message, 0);

                                account = SharedPreferenceManager.getId(getApplicationContext());
                                messageBean = new MessageBean(account, message, false);
                                messageBean.setTimestamp(System.currentTimeMillis());
                                messageBean.setChat_id(chatSearchDetail.getId());
                                messageBean.setReading_status(1);
                                if (isMute) {
                                    messageBean.setTxt_message(finalSearchDetails.getFirstname() + " muted for You");
                                } else {
                                    messageBean.setTxt_message(finalSearchDetails.getFirstname() + " unmuted for You");
                                }
                                messageBean.setMessage_type(18);
                                mMessageBeanList.add(messageBean);
                                mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                                mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
                            } else {
                                popupMenu.getMenu().findItem(R.id.mute).setEnabled(false);
                                Toast.makeText(ChatRoomNewActivity.this, "Unable to mute.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case R.id.remove:
                            popupMenu.dismiss();
                            // Type 28 is broadcast first, then a local note is added, then the
                            // member is dropped from userList and userIdList and the member count
                            // is refreshed.
                            RtmMessage message = mRtmClient.createMessage();
                            JSONObject messageObject = new JSONObject();
                            long mTimeStamp = System.currentTimeMillis();
                            try {
                                messageObject.put("message_id", mTimeStamp);
                                messageObject.put("message", finalSearchDetails.getFirstname() + " removed by " + SharedPreferenceManager.getUserName(getApplicationContext()));
                                messageObject.put("user_id", finalSearchDetails.get_id());
                                messageObject.put("type", 28);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            message.setText(messageObject.toString());
                            sendChannelMessage(message, 0);

                            account = SharedPreferenceManager.getId(getApplicationContext());
                            messageBean = new MessageBean(account, message, false);
                            messageBean.setTimestamp(System.currentTimeMillis());
                            messageBean.setChat_id(chatSearchDetail.getId());
                            messageBean.setReading_status(1);
                            messageBean.setTxt_message(finalSearchDetails.getFirstname() + " removed by You");
                            messageBean.setMessage_type(18);
                            mMessageBeanList.add(messageBean);
                            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
                            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

                            for (int i = 0; i < userList.size(); i++) {
                                if (userList.get(i).get_id().equals(finalSearchDetails.get_id())) {
                                    // Stops after the first matching id, so removing from the list
                                    // inside the loop never skips an index.
                                    userList.remove(i);
                                    userIdList.remove(finalSearchDetails.get_id());
                                    break;
                                }
                            }
                            usersAdapter.notifyDataSetChanged();
                            totalActiveMember.setText(userList.size() + "");

                            break;
                        case R.id.report:
                            if (finalSearchDetails != null) {
                                showReportDialog("", finalSearchDetails.get_id(), finalSearchDetails.getFirstname());
                            } else {

                                try {
                                    // The fallback takes the display name from the "name" key of
                                    // the message's JSON text. Non-JSON text or a missing key only
                                    // prints a stack trace.
                                    JSONObject object = new JSONObject(obj.getMessage().getText());
                                    showReportDialog("", obj.getAccount(), object.getString("name"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case R.id.block:
                            popupMenu.dismiss();
                            if (finalSearchDetails != null) {
                                showBlockDialog(finalSearchDetails.getFirstname(), finalSearchDetails.get_id());
                            } else {
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(obj.getMessage().getText());
                                    showBlockDialog(object.getString("name"), obj.getAccount());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                    }
                    return false;
                }
            });

            // Clears the flag so the next call may show a popup again.
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    isPopupShow = false;
                }
            });

            setForceShowIcon(popupMenu);
            popupMenu.setGravity(Gravity.CENTER_HORIZONTAL);
            // Showing the popup menu
            if (!isPopupShow) {
                isPopupShow = true;
                popupMenu.show();
            }


        }
    }
}
