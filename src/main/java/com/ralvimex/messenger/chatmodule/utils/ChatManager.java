/*
 * Connects the Agora RTM messaging client to the app's local storage and screens. init creates the
 * client, and its listener parses each incoming peer text as JSON and dispatches on the "type"
 * field. Each type writes messages, call logs or user changes to the repositories and sends
 * acknowledgements back to the sender. Which branch runs depends on whether any RtmClientListener
 * is registered: with none, messages are stored and notified; with some, typing state is also kept
 * and the raw message is forwarded to every listener. Screens learn of changes through
 * LocalBroadcastManager intents ("ui_update", "call_logs_update", "call_action", "call_timer"),
 * and a static Timer counts the seconds of a running call. init must run before any other method,
 * because the client, repositories and send options are all created there.
 */
package com.ralvimex.messenger.chatmodule.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.internal.Utility;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.SplashActivity;
import com.ralvimex.messenger.activities.CallMinimiseService;
import com.ralvimex.messenger.activities.MyService;
import com.ralvimex.messenger.chatmodule.activity.RingingActivity;
import com.ralvimex.messenger.chatmodule.model.CallLogs;
import com.ralvimex.messenger.chatmodule.model.CallLogsRepository;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.MessageRepository;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.facebook.FacebookSdk.getApplicationContext;

/**
 * One instance holds the client, the listener list and the repositories. Several values used while
 * handling a message (searchDetails, mute, messageBean, callLogs, i) are instance fields rather
 * than locals, so each incoming message overwrites what the previous one left there.
 */
public class ChatManager {

    private static final String TAG = ChatManager.class.getSimpleName();
    private final Context mContext;
    /**
     * Null until init has run; every send, every ack and the logout go through this client.
     */
    private RtmClient mRtmClient;
    /**
     * Its emptiness picks the branch in onMessageReceived and onImageMessageReceivedFromPeer. With
     * no listeners, messages are only stored and notified; once one is registered, they are also
     * forwarded and typing state is maintained.
     */
    private final List<RtmClientListener> mListenerList = new ArrayList<>();
    /**
     * Filled only by image messages that arrive while no listener is registered. It is read back
     * per account through getAllOfflineMessages and removeAllOfflineMessages.
     */
    private final RtmMessagePool mMessagePool = new RtmMessagePool();
    /**
     * Created as the last step of init. enableOfflineMessage, enableHistoricalMessaging and
     * isOfflineMessageEnabled dereference it, so calling them before init throws a
     * NullPointerException.
     */
    private SendMessageOptions mSendMsgOptions;
    /**
     * Read only by messageAudioPlayer, which plays the tone only when the ringer mode is
     * RINGER_MODE_NORMAL.
     */
    private AudioManager am;
    private Vibrator v;

    /**
     * Holds the last peer looked up on arrival of a message; it is used here only to read that
     * peer's mute value.
     */
    SearchDetails searchDetails;
    private UserSearchRepository userSearchRepo;
    private MessageRepository messageRepository;
    private CallLogsRepository callLogsRepository;
    /**
     * Shared bean reused by the no-listener branch and by the missed-call paths. The
     * listener-branch text and voice cases build local beans instead.
     */
    private MessageBean messageBean;
    private CallLogs callLogs;

    /**
     * Width of the ringing window in milliseconds. An invitation whose server receive time differs
     * from the local clock by 60000 ms or more, in either direction, is stored as missed instead
     * of ringing.
     */
    private static final long ONE_MINUTES = 60000;
    /**
     * Count of seconds sent by the call timer. startTimer and stopTimer reset it to 0, and
     * call_state 6 reads it to tell whether a call ever started counting.
     */
    int i =0;
    /**
     * 0 lets the incoming tone play. It is recomputed for each message from
     * SearchDetails.getMute() and falls back to 0 when the peer is unknown to userSearchRepo.
     */
    int mute=0;
    /**
     * Own user id from preferences, loaded in init. It is parsed with Integer.parseInt in the
     * block cases and sent as "sender" in the busy reply.
     */
    String mUserID="";

    /**
     * Stores the context only; nothing else works until init is called.
     */
    public ChatManager(Context context) {
        mContext = context;
    }

    /**
     * Creates the repositories, system services and the RTM client together with its message
     * listener, then creates the send options. Calling it twice creates a second client and new
     * repositories that replace the old references.
     */
    public void init() {

        // The app id comes from string resources; RtmClient.createInstance below fails without a
        // valid one, and that failure surfaces as the RuntimeException thrown at the end of init.
        String appId = mContext.getString(R.string.agora_app_id);
        // The repositories are built on the application context rather than mContext, so they do
        // not keep a reference to the caller's context.
        userSearchRepo = new UserSearchRepository(getApplicationContext());
        messageRepository = new MessageRepository(getApplicationContext());
        callLogsRepository = new CallLogsRepository(getApplicationContext());
        am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        // Must be a decimal string before a block message (type 16 or 17) arrives, because those
        // cases pass it to Integer.parseInt.
        mUserID= SharedPreferenceManager.getId(getApplicationContext());

        try {
            // The listener passed here is the only entry point for peer messages. Every text
            // message goes through onMessageReceived, and image messages go through
            // onImageMessageReceivedFromPeer.
            mRtmClient = RtmClient.createInstance(mContext, appId, new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    // Connection state changes are passed through unchanged to each registered
                    // listener, in registration order.
                    for (RtmClientListener listener : mListenerList) {
                        listener.onConnectionStateChanged(state, reason);
                    }
                }

                @Override
                public void onMessageReceived(final RtmMessage rtmMessage, String peerId) {

                    // The peer is looked up on every message only to decide whether its tone is
                    // muted; an unknown peer yields null and leaves mute at 0.
                    searchDetails = userSearchRepo.getUserByPeer(peerId);
                    mute=0;
                    if(searchDetails!=null){
                        mute=searchDetails.getMute();
                    }


                    // No screen is listening, so messages are stored and may raise a system
                    // notification, but nothing is forwarded.
                    if (mListenerList.isEmpty()) {
                        // In this branch the peer is dropped from the typing list for every
                        // message type, before the type is parsed.
                        MySingleton.getInstance().getTypingList().remove(peerId);

                        try {
                            final String text = rtmMessage.getText();
                            // Text that is not JSON, or that lacks an int "type", throws a
                            // JSONException that the catch below logs, so the message is dropped
                            // with no ack. A type that matches no case is ignored.
                            JSONObject obj = new JSONObject(text);

                            switch (obj.getInt("type")){

                                // Text message: the tone, the delivery ack, storage and an
                                // optional notification. The ack is sent before the message is
                                // stored.
                                case 1:
                                    // The tone plays only for a live message from an unmuted peer;
                                    // messages delivered from the offline store are silent.
                                    if(mute==0 && !rtmMessage.isOfflineMessage()){
                                        messageAudioPlayer();
                                    }

                                    // The ack is a type 8 message carrying only the received
                                    // message_id. When the other side receives it, case 8 sets
                                    // that stored message's status to 2.
                                    RtmMessage tx_msg = mRtmClient.createMessage();
                                    JSONObject tx_ids = new JSONObject();
                                    try {
                                        tx_ids.put("message_id",obj.getLong("message_id"));
                                        tx_ids.put("type",8);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    tx_msg.setText(tx_ids.toString());
                                    sendPeerMessage(tx_msg,peerId);

                                    // The bean's timestamp is the server receive time, so stored
                                    // messages order by when the server got them rather than by
                                    // the sender's clock.
                                    messageBean = new MessageBean(peerId, rtmMessage, false);
                                    messageBean.setBackground(getMessageColor(peerId));
                                    messageBean.setTimestamp(rtmMessage.getServerReceivedTs());
                                    messageBean.setChat_id(peerId);
                                    messageBean.setReading_status(0);
                                    messageBean.setTxt_message(obj.getString("message"));
                                    messageBean.setMessage_type(1);
                                    messageRepository.insertTask(messageBean);

                                    // A notification is raised only when both singleton flags are
                                    // set. If the text equals getMessageFromNotification() it is
                                    // skipped once and the stored value is cleared. For example,
                                    // with "hi" stored, an incoming "hi" raises nothing, but the
                                    // next "hi" does.
                                    if(MySingleton.getInstance().isStartForMessage() && MySingleton.getInstance().isStartFromNotification()) {
                                        if (!MySingleton.getInstance().getMessageFromNotification().equals(obj.getString("message"))){
                                            sendNotification(getApplicationContext(), obj.getString("name"), obj.getString("message"));
                                        }else{
                                            MySingleton.getInstance().setMessageFromNotification("");}
                                    }

                                    break;

                                // Voice message: the ack goes out first, then the audio file is
                                // fetched. The bean is built and stored only inside the cacheAudio
                                // callback, so the row appears after the fetch finishes.
                                case 7:
                                    if(mute==0 && !rtmMessage.isOfflineMessage()){
                                        messageAudioPlayer();
                                    }

                                    RtmMessage tx_msg1 = mRtmClient.createMessage();
                                    JSONObject tx_ids1 = new JSONObject();
                                    try {
                                        tx_ids1.put("message_id",obj.getLong("message_id"));
                                        tx_ids1.put("type",8);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    tx_msg1.setText(tx_ids1.toString());
                                    sendPeerMessage(tx_msg1,peerId);

                                    // These values are read into locals before the asynchronous
                                    // fetch so the callback does not need obj. A missing key
                                    // throws here, after the ack has already been sent.
                                    String media_id1 = obj.getString("media_id");
                                    String strMessage1 = obj.getString("message");
                                    String strName1=obj.getString("name");

                                    ImageUtil.cacheAudio(mContext, mRtmClient, media_id1, new ResultCallback<String>() {
                                        @Override
                                        public void onSuccess(String filePath) {
                                            messageBean = new MessageBean(peerId, rtmMessage, false);
                                            messageBean.setCacheFile(filePath);
                                            messageBean.setBackground(getMessageColor(peerId));
                                            messageBean.setTimestamp(rtmMessage.getServerReceivedTs());
                                            messageBean.setChat_id(peerId);
                                            messageBean.setReading_status(0);
                                            messageBean.setTxt_message(strMessage1);
                                            messageBean.setMessage_type(7);
                                            messageRepository.insertTask(messageBean);

                                            // The bean is handed to the singleton only when the
                                            // open chat is with this peer, so another conversation
                                            // is not updated.
                                            if (MySingleton.getInstance().getCurrentPeerID().equals(peerId)) {
                                                MySingleton.getInstance().setMessageBean(messageBean);
                                            }

                                            // Same notification rule as for text, but compared
                                            // against the fixed text "Voice Message Received", so
                                            // back-to-back voice messages alternate between
                                            // notifying and not.
                                            if(MySingleton.getInstance().isStartForMessage() && MySingleton.getInstance().isStartFromNotification()) {
                                                if (!MySingleton.getInstance().getMessageFromNotification().equals("Voice Message Received")){
                                                    sendNotification(getApplicationContext(), strName1, "Voice Message Received");
                                                }else{MySingleton.getInstance().setMessageFromNotification("");}
                                            }

                                        }
                                        @Override
                                        public void onFailure(ErrorInfo errorInfo) {
                                            // A voice message whose file cannot be fetched is
                                            // still stored and shown, without its file.
                                            onSuccess(null);
                                        }
                                    });

                                    break;

                                //user update
                                case 11:
                                    // A status change is written to the user repository and
                                    // followed by the two UI broadcasts so lists reload from it.
                                    userSearchRepo.updateStatus(peerId,obj.getInt("status"));
                                    sendUserUpdateStatus();
                                    break;

                                case 13:

                                    // The bio is stored together with its "bio_date"; if either
                                    // key is missing, the JSONException drops the whole update.
                                    userSearchRepo.updateBio(peerId,obj.getString("bio"),obj.getLong("bio_date"));
                                    break;

                                case 14:
                                    userSearchRepo.updateProfile(peerId,obj.getString("name"),obj.getString("gender"));
                                    break;

                                case 15:
                                    userSearchRepo.updatePhoto(peerId,obj.getString("photo"));
                                    break;

                                case 16:
                                    // In this branch type 16 writes both the report value and the
                                    // same value as the block state; the listener branch below
                                    // writes only the report.
                                    userSearchRepo.report(peerId,obj.getInt("value"));
                                    // Integer.parseInt needs peerId and mUserID to be decimal
                                    // strings. A NumberFormatException is not a JSONException, so
                                    // the catch below does not handle it.
                                    userSearchRepo.blocked(peerId,obj.getInt("value"),Integer.parseInt(peerId),Integer.parseInt(mUserID));
                                    break;

                                case 17:
                                    userSearchRepo.blocked(peerId,obj.getInt("value"),Integer.parseInt(peerId),Integer.parseInt(mUserID));

                                    // The cached friends JSON is rewritten only when preferences
                                    // hold a non-empty value; with null or empty, only the
                                    // repository is updated.
                                    if(!Utility.isNullOrEmpty(SharedPreferenceManager.getFriendsJson(getApplicationContext()))){
                                        JSONArray allUsers = null;
                                        try {
                                            allUsers = new JSONArray(SharedPreferenceManager.getFriendsJson(getApplicationContext()));

                                            // This loop's i is a local that shadows the field i,
                                            // so the call timer's count is untouched. Every entry
                                            // whose "_id" equals peerId gets "blocked" set to the
                                            // received value.
                                            for (int i = 0; i < allUsers.length(); i++) {
                                                JSONObject exam = allUsers.getJSONObject(i);
                                                String _id=exam.getString("_id");

                                                if(_id.equals(peerId)){
                                                    allUsers.getJSONObject(i).put("blocked",obj.getInt("value"));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Written back after the loop. If the array parsed but a
                                        // later entry failed, the edits made before that entry are
                                        // still saved.
                                        SharedPreferenceManager.setFriendsJson(getApplicationContext(), allUsers.toString());
                                    }


                                    break;

                                case 9:

                                    // no listener registered: the call is stored as missed
                                    if (obj.getInt("call_state") != 1) {
                                        // For any call_state other than 1, this branch only tells
                                        // an open call screen (state 6) when the process was
                                        // started for a call from a notification; no call log is
                                        // touched.
                                        if (MySingleton.getInstance().isStartForCall() && MySingleton.getInstance().isStartFromNotification()) {
                                            sendCallStatus(6,obj.getInt("call_type"));
                                        }
                                        break;
                                    }
                                    // The caller's details are put on the singleton so a screen
                                    // opened from the missed-call notice can show them.
                                    MySingleton.getInstance().setSearchDetails(userSearchRepo.getUserByPeer(peerId));
                                    messageBean = new MessageBean(peerId, rtmMessage, false);
                                    messageBean.setBackground(getMessageColor(peerId));
                                    // message_id serves as both the timestamp and the call id
                                    // here. The type 22 reply below fills message_id from
                                    // System.currentTimeMillis(), so it orders like a time.
                                    messageBean.setTimestamp(obj.getLong("message_id"));
                                    messageBean.setChat_id(peerId);

                                    // call_type 3 is labelled as a video call, and every other
                                    // value as a voice call.
                                    if(obj.getInt("call_type")==3){
                                        messageBean.setTxt_message("Missed Video Call");
                                    }else{
                                        messageBean.setTxt_message("Missed Voice Call");
                                    }

                                    MySingleton.getInstance().setMissCall(1);
                                    messageBean.setMessage_type(9);
                                    messageBean.setReading_status(0);
                                    messageRepository.insertTask(messageBean);

                                    // The log row uses status 5 and direction 9, the same values
                                    // the listener branch writes when an invitation is not rung
                                    // (status1 keeps its default of 5).
                                    callLogs = new CallLogs();
                                    callLogs.setUserId(peerId);
                                    callLogs.setCall_status(5);
                                    callLogs.setCall_direction(9);
                                    callLogs.setTimeStamp(obj.getLong("message_id"));
                                    callLogs.setCall_Id(obj.getLong("message_id"));
                                    callLogs.setBeSelf(false);
                                    callLogs.setCall_type(obj.getInt("call_type"));
                                    callLogsRepository.insertTask(callLogs);

                                    if (MySingleton.getInstance().isStartForCall() && MySingleton.getInstance().isStartFromNotification()) {
                                        sendCallStatus(6,obj.getInt("call_type"));
                                    }

                                    break;

                                // Delivery ack for a message this device sent: the stored message
                                // with that id gets status 2. No broadcast is sent in this branch.
                                case 8:

                                    messageRepository.updateStatus(obj.getLong("message_id"),2);

                                    break;

                                // A user-deleted status is written, then both lists are told to
                                // reload.
                                case 30:
                                    userSearchRepo.userDeleted(peerId,obj.getInt("status"));
                                    sendUserUpdateStatus();
                                    break;

                                case 32:
                                    userSearchRepo.updateUserName(peerId,obj.getString("username"));
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            final String text = rtmMessage.getText();
                            JSONObject obj = new JSONObject(text);

                            switch (obj.getInt("type")){

                                case 1:

                                    MySingleton.getInstance().getTypingList().remove(peerId);

                                    if(mute==0 && !rtmMessage.isOfflineMessage()){
                                        messageAudioPlayer();
                                    }

                                    RtmMessage tx_msg2 = mRtmClient.createMessage();
                                    JSONObject tx_ids2 = new JSONObject();
                                    try {
                                        tx_ids2.put("message_id",obj.getLong("message_id"));
                                        tx_ids2.put("type",8);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    tx_msg2.setText(tx_ids2.toString());
                                    sendPeerMessage(tx_msg2,peerId);

                                    MessageBean bean = new MessageBean(peerId, rtmMessage, false);
                                    bean.setBackground(getMessageColor(peerId));
                                    bean.setTimestamp(rtmMessage.getServerReceivedTs());
                                    bean.setChat_id(peerId);
                                    bean.setBeSelf(false);
                                    bean.setReading_status(0);
                                    bean.setTxt_message(obj.getString("message"));
                                    bean.setMessage_type(1);
                                    // Stored before sendUserUpdateStatus and before the listeners
                                    // are called, so any screen that reloads from the repository
                                    // already finds the message.
                                    messageRepository.insertTask(bean);
                                    // Mended: the chat list reloads on ui_update, which a text
                                    // message never sent, so it stayed where it was.
                                    sendUserUpdateStatus();

                                    if (MySingleton.getInstance().getCurrentPeerID().equals(peerId)) {
                                        MySingleton.getInstance().setMessageBean(bean);
                                    }

                                    // Each listener receives the raw RtmMessage, not the bean, and
                                    // must parse the JSON itself if it needs the fields.
                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }

                                    if(MySingleton.getInstance().isStartForMessage() && MySingleton.getInstance().isStartFromNotification()) {
                                        if (!MySingleton.getInstance().getMessageFromNotification().equals(obj.getString("message"))){
                                            sendNotification(getApplicationContext(), obj.getString("name"), obj.getString("message"));
                                        }else{
                                            MySingleton.getInstance().setMessageFromNotification("");}
                                    }

                                    break;

                                // Same as the no-listener voice case, except that the bean also
                                // gets message_status 1 and is forwarded. The forwarding happens
                                // inside the cache callback, after the insert.
                                case 7:
                                    MySingleton.getInstance().getTypingList().remove(peerId);
                                    if(mute==0 && !rtmMessage.isOfflineMessage()){
                                        messageAudioPlayer();
                                    }

                                    RtmMessage tx_msg12 = mRtmClient.createMessage();
                                    JSONObject tx_ids12 = new JSONObject();
                                    try {
                                        tx_ids12.put("message_id",obj.getLong("message_id"));
                                        tx_ids12.put("type",8);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    tx_msg12.setText(tx_ids12.toString());
                                    sendPeerMessage(tx_msg12,peerId);

                                    String media_id1 = obj.getString("media_id");
                                    String strMessage1 = obj.getString("message");
                                    String strName1=obj.getString("name");

                                    ImageUtil.cacheAudio(mContext, mRtmClient, media_id1, new ResultCallback<String>() {
                                        @Override
                                        public void onSuccess(String filePath) {
                                            MessageBean messageBean = new MessageBean(peerId, rtmMessage, false);
                                            messageBean.setCacheFile(filePath);
                                            messageBean.setBackground(getMessageColor(peerId));
                                            messageBean.setTimestamp(rtmMessage.getServerReceivedTs());
                                            messageBean.setChat_id(peerId);
                                            messageBean.setBeSelf(false);
                                            messageBean.setReading_status(0);
                                            messageBean.setMessage_type(7);
                                            messageBean.setTxt_message(strMessage1);
                                            messageBean.setMessage_status(1);
                                            messageRepository.insertTask(messageBean);

                                            if (MySingleton.getInstance().getCurrentPeerID().equals(peerId)) {
                                                MySingleton.getInstance().setMessageBean(messageBean);
                                            }

                                            // The listeners are called from the cacheAudio
                                            // callback, so they run on whatever thread the SDK
                                            // uses to report the result.
                                            for (RtmClientListener listener : mListenerList) {
                                                listener.onMessageReceived(rtmMessage, peerId);
                                            }

                                            if(MySingleton.getInstance().isStartForMessage() && MySingleton.getInstance().isStartFromNotification()) {
                                                if (!MySingleton.getInstance().getMessageFromNotification().equals("Voice Message Received")){
                                                    sendNotification(getApplicationContext(), strName1, "Voice Message Received");
                                                }else{MySingleton.getInstance().setMessageFromNotification("");}
                                            }

                                        }
                                        @Override
                                        public void onFailure(ErrorInfo errorInfo) {
                                            // A voice message whose file cannot be fetched is
                                            // still stored and shown, without its file.
                                            onSuccess(null);
                                        }
                                    });

                                    break;

                                //user update
                                case 11:

                                    // Cases 11 through 16 follow one pattern: clear typing, update
                                    // the repository, send the UI broadcasts, then forward. The
                                    // broadcasts come after the write so reloads see the new
                                    // values.
                                    userSearchRepo.updateStatus(peerId,obj.getInt("status"));
                                    MySingleton.getInstance().getTypingList().remove(peerId);
                                    sendUserUpdateStatus();
                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }
                                    break;

                                case 13:

                                    MySingleton.getInstance().getTypingList().remove(peerId);
                                    userSearchRepo.updateBio(peerId,obj.getString("bio"),obj.getLong("bio_date"));
                                    sendUserUpdateStatus();
                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }
                                    break;

                                case 14:
                                    MySingleton.getInstance().getTypingList().remove(peerId);
                                    userSearchRepo.updateProfile(peerId,obj.getString("name"),obj.getString("gender"));
                                    sendUserUpdateStatus();
                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }
                                    break;

                                case 15:
                                    MySingleton.getInstance().getTypingList().remove(peerId);
                                    userSearchRepo.updatePhoto(peerId,obj.getString("photo"));
                                    sendUserUpdateStatus();
                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }
                                    break;

                                // Only the report value is stored here; block state changes come
                                // only from type 17.
                                case 16:
                                    MySingleton.getInstance().getTypingList().remove(peerId);
                                    userSearchRepo.report(peerId,obj.getInt("value"));
                                    sendUserUpdateStatus();
                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }
                                    break;

                                case 17:
                                    MySingleton.getInstance().getTypingList().remove(peerId);
                                    // Same parse rule as above: both ids must be decimal strings,
                                    // or NumberFormatException escapes this catch.
                                    userSearchRepo.blocked(peerId,obj.getInt("value"),Integer.parseInt(peerId),Integer.parseInt(mUserID));

                                    sendUserUpdateStatus();

                                    // The listeners are told before the friends JSON is rewritten,
                                    // so a listener that reads that preference at once still sees
                                    // the old "blocked" value.
                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }

                                    if(!Utility.isNullOrEmpty(SharedPreferenceManager.getFriendsJson(getApplicationContext()))){
                                        JSONArray allUsers = null;
                                        try {
                                            allUsers = new JSONArray(SharedPreferenceManager.getFriendsJson(getApplicationContext()));

                                            for (int i = 0; i < allUsers.length(); i++) {
                                                JSONObject exam = allUsers.getJSONObject(i);
                                                String _id=exam.getString("_id");

                                                if(_id.equals(peerId)){
                                                    allUsers.getJSONObject(i).put("blocked",obj.getInt("value"));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        SharedPreferenceManager.setFriendsJson(getApplicationContext(), allUsers.toString());
                                    }

                                    break;

                                // Call signalling: call_state picks the action. Each handled state
                                // other than 1 is rebroadcast on "call_action" and mirrored into
                                // the call log row keyed by message_id.
                                case 9:

                                    //call
                                    MySingleton.getInstance().setSearchDetails(userSearchRepo.getUserByPeer(peerId));
                                    MySingleton.getInstance().getTypingList().remove(peerId);

                                    int call_state1=obj.getInt("call_state");

                                    if (call_state1== 1){
                                        callLogs = new CallLogs();

                                        // Age of the invitation by the local clock. For example, a
                                        // server receive time 10000 ms ago gives 10000, which is
                                        // inside the window; 90000 ms ago gives 90000, which
                                        // counts as missed.
                                        long time = System.currentTimeMillis() - rtmMessage.getServerReceivedTs();
                                        int call_direction=9;
                                        int status1=5;

                                        // Busy means the singleton reports an active app call or a
                                        // normal phone call; either way, the invitation is refused
                                        // below.
                                        if (!MySingleton.getInstance().isActiveCall() && !MySingleton.getInstance().isNormalPhoneCall()) {

                                            // Both bounds are strict, so an age of exactly 60000
                                            // or exactly -60000 also counts as missed.
                                            if (time < ONE_MINUTES && time > -ONE_MINUTES) {

                                                // The counter is reset so that a state 6 arriving
                                                // before the timer starts sees i==0 and is treated
                                                // as the caller hanging up.
                                                i=0;

                                                MySingleton.getInstance().setPeerID(peerId);
                                                Intent in = new Intent(mContext, RingingActivity.class);
                                                in.putExtra("call_type",obj.getInt("call_type"));
                                                in.putExtra("callId",obj.getLong("message_id"));
                                                // The ringing screen is started from the activity
                                                // stored on the singleton, so one must have been
                                                // set; the callId extra carries message_id for later
                                                // state updates.
                                                MySingleton.getInstance().getActivity().startActivity(in);

                                                //if call come in running call
                                                if (MySingleton.getInstance().getChatSearchDetail()!=null){
                                                    // With chat search details set on the singleton, the
                                                    // RtcEngine instance is destroyed before the new
                                                    // call rings.
                                                    RtcEngine.destroy();
                                                }

                                                // status1 becomes 1 for a rung invitation; every
                                                // other path leaves it at 5, the value paired with
                                                // the "Missed" texts.
                                                status1=1;

                                            }else {
                                                //miss call
                                                MySingleton.getInstance().setSearchDetails(userSearchRepo.getUserByPeer(peerId));
                                                // Outside the window the invitation is stored as a
                                                // missed-call message only; unlike the busy path, no
                                                // reply is sent to the caller.
                                                messageBean = new MessageBean(peerId, rtmMessage, false);
                                                messageBean.setBackground(getMessageColor(peerId));
                                                messageBean.setTimestamp(obj.getLong("message_id"));
                                                messageBean.setChat_id(peerId);
                                                messageBean.setReading_status(0);

                                                if(obj.getInt("call_type")==3){
                                                    messageBean.setTxt_message("Missed Video Call");
                                                }else{
                                                    messageBean.setTxt_message("Missed Voice Call");
                                                }

                                                MySingleton.getInstance().setMissCall(1);
                                                messageBean.setMessage_type(9);
                                                messageRepository.insertTask(messageBean);

                                                if (MySingleton.getInstance().getCurrentPeerID().equals(peerId)) {
                                                    MySingleton.getInstance().setMessageBean(messageBean);
                                                }

                                                for (RtmClientListener listener : mListenerList) {
                                                    listener.onMessageReceived(rtmMessage, peerId);
                                                }
                                            }

                                        }else {
                                            //busy: reject the incoming call
                                            RtmMessage tx_msg3 = mRtmClient.createMessage();

                                            // The reply carries call_state 7 with the caller's own
                                            // message_id and call_type, so the caller's state 7
                                            // handling below can update the matching log row.
                                            JSONObject tx_ids3 = new JSONObject();
                                            try {
                                                tx_ids3.put("type", 9);
                                                tx_ids3.put("sender", mUserID);
                                                tx_ids3.put("receiver", peerId);
                                                tx_ids3.put("type", 9);
                                                tx_ids3.put("call_type", obj.getInt("call_type"));
                                                tx_ids3.put("call_state", 7);
                                                tx_ids3.put("message_id",  obj.getLong("message_id"));
                                                tx_msg3.setText(String.valueOf(tx_ids3));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // The reply is sent even when building the JSON failed
                                            // part way; in that case its text holds whatever was
                                            // set before.
                                            sendPeerMessage(tx_msg3,peerId);

                                            // A refused call is also stored as a missed-call
                                            // message so it shows in the chat.
                                            messageBean = new MessageBean(peerId, rtmMessage, false);
                                            messageBean.setBackground(getMessageColor(peerId));
                                            messageBean.setTimestamp(obj.getLong("message_id"));
                                            messageBean.setChat_id(peerId);
                                            messageBean.setReading_status(0);

                                            if(obj.getInt("call_type")==3){
                                                messageBean.setTxt_message("Missed Video Call");
                                            }else{
                                                messageBean.setTxt_message("Missed Voice Call");
                                            }
                                            MySingleton.getInstance().setMissCall(1);
                                            messageBean.setMessage_type(9);
                                            messageRepository.insertTask(messageBean);

                                            for (RtmClientListener listener : mListenerList) {
                                                listener.onMessageReceived(rtmMessage, peerId);
                                            }

                                        }

                                        // callLogs was created before the branches, so every state
                                        // 1 invitation inserts exactly one row with direction 9
                                        // and status 1 or 5.
                                        callLogs.setUserId(peerId);
                                        callLogs.setCall_status(status1);
                                        callLogs.setCall_direction(call_direction);
                                        callLogs.setTimeStamp(obj.getLong("message_id"));
                                        callLogs.setCall_Id(obj.getLong("message_id"));
                                        callLogs.setBeSelf(false);
                                        callLogs.setCall_type(obj.getInt("call_type"));
                                        callLogsRepository.insertTask(callLogs);
                                    }

                                    // States 7, 2, 11, 3 and 5 each rebroadcast their number and
                                    // set the call log row with this message_id to that same
                                    // status; a state with no matching block is ignored.
                                    if (call_state1== 7){
                                        sendCallStatus(7,obj.getInt("call_type"));
                                        callLogsRepository.updateStatus(obj.getLong("message_id"),7);
                                    }

                                    if (call_state1 == 2) {
                                        sendCallStatus(2,obj.getInt("call_type"));
                                        callLogsRepository.updateStatus(obj.getLong("message_id"),2);
                                    }

                                    if (call_state1 == 11) {
                                        sendCallStatus(11,obj.getInt("call_type"));
                                        callLogsRepository.updateStatus(obj.getLong("message_id"),11);
                                    }

                                    if (call_state1 == 3) {
                                        sendCallStatus(3,obj.getInt("call_type"));
                                        callLogsRepository.updateStatus(obj.getLong("message_id"),3);
                                    }

                                    if (call_state1 == 5) {
                                        sendCallStatus(5,obj.getInt("call_type"));
                                        callLogsRepository.updateStatus(obj.getLong("message_id"),5);
                                    }

                                    if (call_state1 == 4) {
                                        sendCallStatus(4,obj.getInt("call_type"));
                                        callLogsRepository.updateStatus(obj.getLong("message_id"),4);
                                        // State 4 also stamps the start time with the local clock;
                                        // state 6 later stamps the end time, so together they
                                        // bound the call's duration.
                                        callLogsRepository.updateStartTime(obj.getLong("message_id"),System.currentTimeMillis());
                                    }

                                    if (call_state1 == 6) {

                                        // The minimised-call service is stopped for every state 6
                                        // message, before the id checks below.
                                        mContext.stopService(new Intent(getApplicationContext(), CallMinimiseService.class));

                                        // i==0 means the timer never counted for this call, so the
                                        // call is recorded as status 11 and the screen is told the
                                        // same. Once the timer has run, for example with i at 42,
                                        // this block is skipped.
                                        if(i==0){
                                            MySingleton.getInstance().setSearchDetails(userSearchRepo.getUserByPeer(peerId));
                                            sendCallStatus(11,obj.getInt("call_type"));
                                            callLogsRepository.updateStatus(obj.getLong("message_id"),11);

                                            //if out call cut form callee
                                            stopTimer();
                                        }

                                        // Only the call the singleton marks as running is ended:
                                        // its end time is written, the screen gets state 6 and the
                                        // timer is stopped.
                                        if (MySingleton.getInstance().getRunningCallId()==obj.getLong("message_id")){
                                            sendCallStatus(6,obj.getInt("call_type"));
                                            callLogsRepository.updateEndTime(obj.getLong("message_id"),System.currentTimeMillis());
                                            MySingleton.getInstance().setCallRunInBackground(false);
                                            stopTimer();
                                        }

                                    }

                                    break;

                                case 10:
                                    // A "message" of "1" clears the peer's typing mark; any other
                                    // value sets it. Then the lists reload and the listeners are
                                    // told.
                                    if(obj.getString("message").equals("1")) {
                                        MySingleton.getInstance().getTypingList().remove(peerId);
                                    }else{
                                        MySingleton.getInstance().getTypingList().add(peerId);
                                    }
                                    sendUserUpdateStatus();
                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }
                                    break;

                                case 8:

                                    MySingleton.getInstance().getTypingList().remove(peerId);
                                    messageRepository.updateStatus(obj.getLong("message_id"),2);

                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }
                                    break;

                                case 30:
                                    userSearchRepo.userDeleted(peerId,obj.getInt("status"));
                                    sendUserUpdateStatus();
                                    break;

                                case 32:
                                    MySingleton.getInstance().getTypingList().remove(peerId);
                                    userSearchRepo.updateUserName(peerId,obj.getString("username"));
                                    sendUserUpdateStatus();

                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }
                                    break;

                                // A request for this user's profile, answered with a type 22
                                // message that holds the photo name, name, gender and chat
                                // restriction from preferences.
                                case 21:

                                    // reply with own profile details
                                    RtmMessage longMessage = mRtmClient.createMessage();
                                    JSONObject jsonObject = new JSONObject();
                                    long currentMillis = System.currentTimeMillis();

                                    try {
                                        String userPhoto=SharedPreferenceManager.getUserPhoto(getApplicationContext());
                                        // Only the last path segment is kept, including its
                                        // leading slash. For example, "a/b/c.jpg" becomes
                                        // "/c.jpg", while a null or empty photo becomes "".
                                        userPhoto=userPhoto!=null && userPhoto.length()>0?userPhoto.substring(userPhoto.lastIndexOf("/", userPhoto.length())):"";

                                        jsonObject.put("photo",userPhoto+"");
                                        // The reply's message_id is the current time in
                                        // milliseconds, the same form received ids are used in as
                                        // timestamps above.
                                        jsonObject.put("message_id", currentMillis);
                                        jsonObject.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                                        jsonObject.put("gender", SharedPreferenceManager.getGender(getApplicationContext()));
                                        jsonObject.put("type", 22);
                                        jsonObject.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    longMessage.setText(jsonObject.toString());
                                    sendPeerMessage(longMessage,peerId);
                                    break;

                                // These types are only forwarded to the listeners; nothing is
                                // stored and no broadcast is sent.
                                case 22:
                                case 26:
                                case 27:

                                    for (RtmClientListener listener : mListenerList) {
                                        listener.onMessageReceived(rtmMessage, peerId);
                                    }
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onImageMessageReceivedFromPeer(final RtmImageMessage rtmImageMessage, final String peerId) {

                    try {

                        final String text = rtmImageMessage.getText();
                        JSONObject obj = new JSONObject(text);
                        MySingleton.getInstance().getTypingList().remove(peerId);

                        // The name is read first; if it is missing, the JSONException drops the
                        // whole message, including the ack.
                        String strName=obj.getString("name");

                        searchDetails = userSearchRepo.getUserByPeer(peerId);
                        mute=0;
                        if(searchDetails!=null){
                            mute=searchDetails.getMute();
                        }

                        if(mute==0 && !rtmImageMessage.isOfflineMessage()){
                            messageAudioPlayer();
                        }

                        if (mListenerList.isEmpty()) {
                            // Only image messages are pooled while no listener is registered, so
                            // they can be fetched later through getAllOfflineMessages.
                            mMessagePool.insertOfflineMessage(rtmImageMessage, peerId);

                            final MessageBean messageBean = new MessageBean(peerId, rtmImageMessage, false);
                            messageBean.setBackground(getMessageColor(peerId));
                            messageBean.setTimestamp(rtmImageMessage.getServerReceivedTs());
                            // The stored message_type is taken from the JSON "type", not fixed as
                            // in the text and voice cases.
                            messageBean.setMessage_type(obj.getInt("type"));
                            messageBean.setReading_status(0);
                            messageBean.setChat_id(peerId);
                            messageBean.setBeSelf(false);

                            // The bean is stored marked as downloading; downloadFileBackground
                            // clears the flag once the full image is cached.
                            if(obj.getInt("type")==4){
                                messageBean.setDownloading(true);
                            }else{
                                messageBean.setDownloading(true);
                            }

                            // The thumbnail is written to app storage before the insert, so the
                            // stored row already points at its file.
                            saveThumbnail(rtmImageMessage.getThumbnail(), messageBean);

                            messageRepository.insertTask(messageBean);

                            if (MySingleton.getInstance().getCurrentPeerID().equals(peerId)) {
                                MySingleton.getInstance().setMessageBean(messageBean);
                            }

                            if(!mListenerList.isEmpty()) {
                                for (RtmClientListener listener : mListenerList) {
                                    listener.onImageMessageReceivedFromPeer(rtmImageMessage,peerId);
                                }
                            }

                            // The download runs on a new thread. Its callback updates the same
                            // bean in the repository and, if listeners exist then, forwards the
                            // message again.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (this) {
                                        downloadFileBackground(messageBean,peerId);
                                    }
                                }
                            }).start();

                            // The notification text is fixed, and it is subject to the same
                            // skip-once comparison as voice messages.
                            if(MySingleton.getInstance().isStartForMessage() && MySingleton.getInstance().isStartFromNotification()) {
                                if (!MySingleton.getInstance().getMessageFromNotification().equals("Voice Message Received")){
                                    sendNotification(getApplicationContext(), strName, "Voice Message Received");
                                }else{MySingleton.getInstance().setMessageFromNotification("");}
                            }

                        }else{

                            final MessageBean messageBean = new MessageBean(peerId, rtmImageMessage, false);
                            messageBean.setBackground(getMessageColor(peerId));
                            messageBean.setTimestamp(rtmImageMessage.getServerReceivedTs());
                            messageBean.setMessage_type(obj.getInt("type"));
                            messageBean.setChat_id(peerId);
                            messageBean.setReading_status(0);
                            messageBean.setBeSelf(false);

                            if(obj.getInt("type")==4){
                                messageBean.setDownloading(true);
                            }else{
                                messageBean.setDownloading(true);
                            }
                            saveThumbnail(rtmImageMessage.getThumbnail(), messageBean);
                            messageRepository.insertTask(messageBean);

                            if (MySingleton.getInstance().getCurrentPeerID().equals(peerId)) {
                                MySingleton.getInstance().setMessageBean(messageBean);
                            }

                            if(!mListenerList.isEmpty()) {
                                for (RtmClientListener listener : mListenerList) {
                                    listener.onImageMessageReceivedFromPeer(rtmImageMessage,peerId);
                                }
                            }

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (this) {
                                        downloadFileBackground(messageBean,peerId);
                                    }
                                }
                            }).start();

                        }

                        // The type 8 ack goes out after either branch, using the received
                        // message_id, and is followed by the UI broadcasts.
                        RtmMessage tx_msg2 = mRtmClient.createMessage();
                        JSONObject tx_ids2 = new JSONObject();
                        tx_ids2.put("message_id",obj.getLong("message_id"));
                        tx_ids2.put("type",8);
                        tx_msg2.setText(tx_ids2.toString());
                        sendPeerMessage(tx_msg2,peerId);
                        sendUserUpdateStatus();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String peerId) {

                }

                @Override
                public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long progress) {
                    // Upload progress is only logged, as is each entry of the presence map below;
                    // neither feeds any state.
                    Log.e("upload", "rtmMediaOperationProgress -> " + rtmMediaOperationProgress);
                }

                @Override
                public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long progress) {

                }

                @Override
                public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

                    for (Map.Entry<String, Integer> entry : map.entrySet()) {
                        Log.e("Status", "Key: " + entry.getKey() + ", Value: " + entry.getValue());
                    }

                }

                @Override
                public void onTokenExpired() {

                }
            });
            // The call event listener below only logs, so invitations sent through the SDK's call
            // manager change no state here.
            mRtmClient.getRtmCallManager().setEventListener(rtmCallEventListener);
        } catch (Exception e) {
            // Any failure while creating the client is logged and rethrown, so init fails as a
            // whole and mSendMsgOptions is left null.
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtm sdk init fatal error\n"
                    + Log.getStackTraceString(e));
        }

        mSendMsgOptions = new SendMessageOptions();
    }

    /**
     * Returns null until init has run.
     */
    public RtmClient getRtmClient() {
        return mRtmClient;
    }

    /**
     * From the next message on, the forwarding branch is used. An ArrayList allows duplicates, so
     * a listener added twice receives each event twice.
     */
    public void registerListener(RtmClientListener listener) {
        mListenerList.add(listener);
    }

    /**
     * Removes one occurrence; when the list becomes empty, later messages take the store-only
     * branch again.
     */
    public void unregisterListener(RtmClientListener listener) {
        mListenerList.remove(listener);
    }

    /**
     * Changes the options object this instance returns from getSendMessageOptions; sendPeerMessage
     * reads its options through AGApplication's chat manager.
     */
    public void enableOfflineMessage(boolean enabled) {
        mSendMsgOptions.enableOfflineMessaging = enabled;
    }

    public void enableHistoricalMessaging(boolean enabled) {
        mSendMsgOptions.enableHistoricalMessaging = enabled;
    }

    public boolean isOfflineMessageEnabled() {
        return mSendMsgOptions.enableOfflineMessaging;
    }

    public SendMessageOptions getSendMessageOptions() {
        return mSendMsgOptions;
    }

    /**
     * Returns the pooled image messages received from that account while no listener was
     * registered.
     */
    public List<RtmMessage> getAllOfflineMessages(String account) {
        return mMessagePool.getAllOfflineMessages(account);
    }

    public void removeAllOfflineMessages(String account) {
        mMessagePool.removeAllOfflineMessages(account);
    }

    // ----------- Agora call Listner -------------

    RtmCallEventListener rtmCallEventListener = new RtmCallEventListener() {
        // Each callback in this listener only writes the invitation's peer, response and content
        // to the log.
        @Override
        public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
            Log.e("LocalInvitation", "onLocalInvitationReceivedByPeer" + localInvitation.getCalleeId());
            Log.e("LocalInvitation", "onLocalInvitationReceivedByPeer" + localInvitation.getResponse());
            Log.e("LocalInvitation", "onLocalInvitationReceivedByPeer" + localInvitation.getContent());
        }

        @Override
        public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
            Log.e("LocalInvitation", "onLocalInvitationAccepted" + localInvitation.getCalleeId());
            Log.e("LocalInvitation", "onLocalInvitationAccepted" + localInvitation.getResponse());
            Log.e("LocalInvitation", "onLocalInvitationAccepted" + localInvitation.getContent());
        }

        @Override
        public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
            Log.e("LocalInvitation", "onLocalInvitationRefused" + localInvitation.getCalleeId());
            Log.e("LocalInvitation", "onLocalInvitationRefused" + localInvitation.getResponse());
            Log.e("LocalInvitation", "onLocalInvitationRefused" + localInvitation.getContent());
        }

        @Override
        public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
            Log.e("LocalInvitation", "onLocalInvitationCanceled" + localInvitation.getCalleeId());
            Log.e("LocalInvitation", "onLocalInvitationCanceled" + localInvitation.getResponse());
            Log.e("LocalInvitation", "onLocalInvitationCanceled" + localInvitation.getContent());

        }

        @Override
        public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
            Log.e("LocalInvitation", "onLocalInvitationFailure" + localInvitation.getCalleeId());
            Log.e("LocalInvitation", "onLocalInvitationFailure" + localInvitation.getResponse());
            Log.e("LocalInvitation", "onLocalInvitationFailure" + localInvitation.getContent());
        }

        @Override
        public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
            Log.e("RemoteInvitation", "onRemoteInvitationReceived" + remoteInvitation.getCallerId());
            Log.e("RemoteInvitation", "onRemoteInvitationReceived" + remoteInvitation.getResponse());
            Log.e("RemoteInvitation", "onRemoteInvitationReceived" + remoteInvitation.getContent());
        }

        @Override
        public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
            Log.e("RemoteInvitation", "onRemoteInvitationAccepted" + remoteInvitation.getCallerId());
            Log.e("RemoteInvitation", "onRemoteInvitationAccepted" + remoteInvitation.getResponse());
            Log.e("RemoteInvitation", "onRemoteInvitationAccepted" + remoteInvitation.getContent());
        }

        @Override
        public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
            Log.e("RemoteInvitation", "onRemoteInvitationRefused" + remoteInvitation.getCallerId());
            Log.e("RemoteInvitation", "onRemoteInvitationRefused" + remoteInvitation.getResponse());
            Log.e("RemoteInvitation", "onRemoteInvitationRefused" + remoteInvitation.getContent());
        }

        @Override
        public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
            Log.e("RemoteInvitation", "onRemoteInvitationCanceled" + remoteInvitation.getCallerId());
            Log.e("RemoteInvitation", "onRemoteInvitationCanceled" + remoteInvitation.getResponse());
            Log.e("RemoteInvitation", "onRemoteInvitationCanceled" + remoteInvitation.getContent());
        }

        @Override
        public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
            Log.e("RemoteInvitation", "onRemoteInvitationFailure" + remoteInvitation.getCallerId());
            Log.e("RemoteInvitation", "onRemoteInvitationFailure" + remoteInvitation.getResponse());
            Log.e("RemoteInvitation", "onRemoteInvitationFailure" + remoteInvitation.getContent());
        }
    };

    /**
     * The call state and type go to any local receiver of "call_action"; the call screens in this
     * code are driven only through this intent.
     */
    private void sendCallStatus(int status, int type) {
        Intent intent = new Intent("call_action");
        intent.putExtra("call_state", status);
        intent.putExtra("call_type", type);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Fire and forget: both the success and the failure callbacks are empty, so a lost ack or
     * reply is neither retried nor reported.
     */
    private void sendPeerMessage(final RtmMessage message, String mPeerId) {
        mRtmClient.sendMessageToPeer(mPeerId,message, AGApplication.the().getChatManager().getSendMessageOptions(),
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        // Do nothing for success
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                    }
                });
    }

    /**
     * Picks a uniformly random entry of COLOR_ARRAY on each call. For example, with five colours,
     * nextInt(5) yields an index from 0 to 4.
     */
    private int getMessageColor(String account) {
        return MessageUtil.COLOR_ARRAY[MessageUtil.RANDOM.nextInt(MessageUtil.COLOR_ARRAY.length)];
    }

    /**
     * Writes the thumbnail bytes to a file named "Thumb_" plus the current milliseconds in the
     * app's album directory. The bean gets the path only if the write succeeds, but the path is
     * returned either way.
     */
    private String saveThumbnail(byte[] thumbData, MessageBean messageR) {

        File storePath = ImageUtil.getAppSpecificAlbumStorageDir(mContext);
        String fileName = "/Thumb_" + System.currentTimeMillis();
        File file = new File(storePath, fileName);
        try {

            try (FileOutputStream i_fos = new FileOutputStream(file.getPath())) {
                i_fos.write(thumbData);
            }
            messageR.setThumbnailFile(file.getAbsolutePath());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Fetches the full image for a stored bean and, on success, updates the same row. The bean
     * must wrap an RtmImageMessage, or the cast throws and the catch below logs it.
     */
    private void downloadFileBackground(final MessageBean messageBean, final String peerId) {

        try {

            RtmImageMessage msg = (RtmImageMessage) messageBean.getMessage();
            ImageUtil.cacheImage(mContext, mRtmClient, msg, new ResultCallback<String>() {
                @Override
                public void onSuccess(String filePath) {
                    if (messageBean != null) {
                        // Setting the cache file and clearing downloading on the same bean object
                        // lets updateTask rewrite the row that insertTask created.
                        messageBean.setCacheFile(filePath);
                        messageBean.setDownloading(false);
                        messageRepository.updateTask(messageBean);

                        // Listeners are told again with the same message so they can swap the
                        // thumbnail for the cached file; the row is rewritten once per listener.
                        if (!mListenerList.isEmpty()) {
                            for (RtmClientListener listener : mListenerList) {
                                messageRepository.updateTask(messageBean);
                                listener.onImageMessageReceivedFromPeer(msg,peerId);
                            }
                        }

                    }
                }
                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    // On failure the row stays marked as downloading, with no cache file.
                    Log.e("Error downloding", errorInfo.getErrorDescription());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the receive tone only while the app is in the foreground, was not started from a
     * notification, and the ringer mode is normal. Each call creates its own MediaPlayer, which is
     * released when playback completes.
     */
    public void messageAudioPlayer() {
        if(!MySingleton.getInstance().isStartFromNotification() && !MySingleton.getInstance().isMainAppInBackground()) {
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                MediaPlayer mMediaPlayer;
                try {
                    mMediaPlayer = MediaPlayer.create(mContext, R.raw.reciver_tune);
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mMediaPlayer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static, so one timer is shared by every instance; stopTimer cancels whichever timer was
     * stored last.
     */
    static Timer timer;

    /**
     * Broadcasts the elapsed seconds every 1000 ms, starting at once. The post-increment sends 0
     * first, then 1, 2 and so on, while i counts up for the state 6 check.
     */
    public synchronized void startTimer() {

        i=0;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                sendCallTime(i++);
            }
        }, 0, 1000);

    }

    /**
     * Cancels and clears the timer, resets the counter, clears the singleton's active-call flag
     * and running call id, and broadcasts 0 so any call timer on screen resets.
     */
    public synchronized void stopTimer() {

        i=0;

        if(timer!=null) {
            timer.cancel();
            timer.purge();
            timer=null;
        }

        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);
        sendCallTime(0);

    }

    /**
     * Sends the seconds value under the "TIME" extra on "call_timer".
     */
    private void sendCallTime(long time) {
        Intent intent = new Intent("call_timer");
        intent.putExtra("TIME", time);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Every store or status change above ends with this call: "ui_update" reloads the user and
     * chat lists and "call_logs_update" reloads the call log.
     */
    private void sendUserUpdateStatus() {
        Intent intent = new Intent("ui_update");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        Intent intent1 = new Intent("call_logs_update");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
    }

    /**
     * Starts the logout and clears the cached message list at once, without waiting for the
     * result; only a successful logout resets the notification start flag.
     */
    private void doRTMLogout() {

        mRtmClient.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                Log.e("onSuccess","logout success notification");

                MySingleton.getInstance().setStartFromNotification(false);

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });

        MessageUtil.cleanMessageListBeanList();

    }

    /**
     * Shows a high-priority notification that opens SplashActivity, then starts MyService and
     * sends the UI broadcasts.
     */
    private void sendNotification(Context context,String title, String messageBody) {

        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets each PendingIntent fire once; FLAG_IMMUTABLE is added from API 23,
        // where the flag exists.
        int pendingFlags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the current milliseconds cast to int, so notifications created in
        // different milliseconds get separate PendingIntents instead of replacing one another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, pendingFlags);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        remoteView.setImageViewResource(R.id.image, R.drawable.user_dp);
        remoteView.setTextViewText(R.id.title, title);
        remoteView.setTextViewText(R.id.message, messageBody);

        String channelId = context.getString(R.string.default_notification_channel_id);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context,channelId)
                        .setSmallIcon(R.drawable.ic_stat_logo)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory("msg");

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // only for oreo and newer versions >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android keeps a channel's importance once it has been created, so calling this on
            // every notification does not change an existing channel's settings.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);

            notificationManager.createNotificationChannel(channel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The id is a random value from 20 to 80 (nextInt(61) gives 0 to 60), so a new
        // notification can replace an earlier one that drew the same id.
        notificationManager.notify(new Random().nextInt(61) + 20  /* ID of notification */, notificationBuilder.build());
        // MyService is started after every notification.
        context.startService(new Intent(context, MyService.class));

        sendUserUpdateStatus();
    }

}
