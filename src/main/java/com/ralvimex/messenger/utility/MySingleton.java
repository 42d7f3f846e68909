/*
 * Holds process-wide mutable state shared across the messenger's screens and components: the
 * current activity and parent view, Agora RTC engines and an RTM channel, call and chat-room
 * models, message and user lists, counters, location strings and many boolean flags. One instance
 * is created lazily by getInstance and kept in a static field, and setSingle_instance can swap or
 * clear it. Every other member is a plain field with a getter and setter and no logic, so
 * components share values only by reading and writing the same instance. Nothing is told when a
 * value changes, and all state lives only as long as the process.
 */
package com.ralvimex.messenger.utility;

import android.media.MediaPlayer;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.model.ChatRoomModel;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.search.SearchDetails;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmChannel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MySingleton {
    /**
     * Null until the first getInstance call or until setSingle_instance installs an instance;
     * every accessor below works on whichever object is stored here at the time.
     */
    private static MySingleton single_instance = null;
    /**
     * Fields without an initializer start at Java defaults: 0 for the ints and the long, false for
     * the booleans and null for the object references, until a setter runs.
     */
    int missCall;
    AppCompatActivity activity;
    RtcEngine mRtcEngine;
    /**
     * currentPeerID starts as an empty string but peerID starts as null, so code reading either
     * one sees a different value before anything is set.
     */
    String currentPeerID = "", peerID;
    ChatSearchDetail chatSearchDetail;
    View parentView;
    int userTypeForSearch;
    boolean isLogin;
    boolean freshRun, startFromNotification;
    /**
     * A LinkedHashSet keeps the order in which names were added and drops duplicates. There is no
     * setter, so this set is the same object for the whole life of the instance.
     */
    Set<String> typingList = new LinkedHashSet<>();
    /**
     * These three collections start empty and non-null, but their setters accept any reference,
     * including null, so a later read can return null.
     */
    ArrayList<String> userList = new ArrayList<>();
    ArrayList<SearchDetails> userListChatRoom = new ArrayList<>();
    List<MessageBean> messageBeanList = new ArrayList<>();
    String messageFromNotification, appPackageName,ipAddress,city,country,region,pinCode;
    boolean isInSideApp, showUserStatus, statusFlag, callRunInBackground, videoCallRunInBackground, normalPhoneCall, isActiveCall, startForCall, startForMessage, mainAppInBackground;
    MediaPlayer mediaPlayer;
    MessageBean messageBean;
    SearchDetails searchDetails;
    /**
     * These counters are plain ints with no bounds checks, so any value a caller stores, including
     * a negative one, is returned unchanged.
     */
    int messageTotalCount, unreadCount, chatRoomWallPaper, fromSwipeScreen;
    RtmChannel rtmChannel;
    CallModel callModel;
    RtcEngine videoRtcEngine;
    int videoUID;
    ChatRoomModel chatRoomModel;
    long runningCallId;
    /**
     * Four separate int slots, each reset only by its own setter; none of the accessors relates
     * one to another.
     */
    int room_id, private_room, saved_room, chat_room;
    boolean deleteFlag;

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }


    /**
     * Returns the stored instance as it is, without creating one, so it yields null if getInstance
     * has never run and nothing was installed.
     */
    public static MySingleton getSingle_instance() {
        return single_instance;
    }

    /**
     * Replaces the shared instance. Passing null makes the next getInstance build a fresh object
     * with all default values. Code that already holds the old reference keeps reading the old
     * state.
     */
    public static void setSingle_instance(MySingleton single_instance) {
        MySingleton.single_instance = single_instance;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }


    /**
     * Private so that outside code obtains instances only through getInstance or by passing one to
     * setSingle_instance.
     */
    private MySingleton() {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards. The null
     * check and the assignment are two separate steps with no locking.
     */
    public static MySingleton getInstance() {
        if (single_instance == null)
            single_instance = new MySingleton();

        return single_instance;
    }

    public String getPeerID() {
        return peerID;
    }

    public void setPeerID(String peerID) {
        this.peerID = peerID;
    }

    public SearchDetails getSearchDetails() {
        return searchDetails;
    }

    public void setSearchDetails(SearchDetails searchDetails) {
        this.searchDetails = searchDetails;
    }

    public String getCurrentPeerID() {
        return currentPeerID;
    }

    public void setCurrentPeerID(String currentPeerID) {
        this.currentPeerID = currentPeerID;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }


    public MessageBean getMessageBean() {
        return messageBean;
    }

    public void setMessageBean(MessageBean messageBean) {
        this.messageBean = messageBean;
    }

    public int getMessageTotalCount() {
        return messageTotalCount;
    }

    public void setMessageTotalCount(int messageTotalCount) {
        this.messageTotalCount = messageTotalCount;
    }

    public boolean isInSideApp() {
        return isInSideApp;
    }

    public void setInSideApp(boolean inSideApp) {
        isInSideApp = inSideApp;
    }

    /**
     * The setter only swaps the reference; nothing here stops or releases a player that was stored
     * before.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public boolean isShowUserStatus() {
        return showUserStatus;
    }

    public void setShowUserStatus(boolean showUserStatus) {
        this.showUserStatus = showUserStatus;
    }

    public int getUserTypeForSearch() {
        return userTypeForSearch;
    }

    public void setUserTypeForSearch(int userTypeForSearch) {
        this.userTypeForSearch = userTypeForSearch;
    }

    public boolean isFreshRun() {
        return freshRun;
    }

    public void setFreshRun(boolean freshRun) {
        this.freshRun = freshRun;
    }

    public boolean isStartFromNotification() {
        return startFromNotification;
    }

    public void setStartFromNotification(boolean startFromNotification) {
        this.startFromNotification = startFromNotification;
    }

    /**
     * Returns the live set itself, not a copy, so callers add and remove typing entries directly
     * on the shared object.
     */
    public Set<String> getTypingList() {
        return typingList;
    }

    /**
     * Returns the stored list itself. Once setUserList replaces it, a list fetched earlier is
     * detached from the singleton.
     */
    public ArrayList<String> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<String> userList) {
        this.userList = userList;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getChatRoomWallPaper() {
        return chatRoomWallPaper;
    }

    public void setChatRoomWallPaper(int chatRoomWallPaper) {
        this.chatRoomWallPaper = chatRoomWallPaper;
    }

    public ChatSearchDetail getChatSearchDetail() {
        return chatSearchDetail;
    }

    public void setChatSearchDetail(ChatSearchDetail chatSearchDetail) {
        this.chatSearchDetail = chatSearchDetail;
    }

    /**
     * Returns the stored list itself, so changes made through it are visible to every other reader
     * of this instance.
     */
    public List<MessageBean> getMessageBeanList() {
        return messageBeanList;
    }

    /**
     * Replaces the list reference. Lists already handed out by the getter keep their old contents
     * and no longer track this field.
     */
    public void setMessageBeanList(List<MessageBean> messageBeanList) {
        this.messageBeanList = messageBeanList;
    }

    public ArrayList<SearchDetails> getUserListChatRoom() {
        return userListChatRoom;
    }

    public void setUserListChatRoom(ArrayList<SearchDetails> userListChatRoom) {
        this.userListChatRoom = userListChatRoom;
    }

    public RtmChannel getRtmChannel() {
        return rtmChannel;
    }

    public void setRtmChannel(RtmChannel rtmChannel) {
        this.rtmChannel = rtmChannel;
    }

    public RtcEngine getmRtcEngine() {
        return mRtcEngine;
    }

    public void setmRtcEngine(RtcEngine mRtcEngine) {
        this.mRtcEngine = mRtcEngine;
    }

    public boolean isStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(boolean statusFlag) {
        this.statusFlag = statusFlag;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isCallRunInBackground() {
        return callRunInBackground;
    }

    public void setCallRunInBackground(boolean callRunInBackground) {
        this.callRunInBackground = callRunInBackground;
    }

    public boolean isVideoCallRunInBackground() {
        return videoCallRunInBackground;
    }

    public void setVideoCallRunInBackground(boolean videoCallRunInBackground) {
        this.videoCallRunInBackground = videoCallRunInBackground;
    }


    public CallModel getCallModel() {
        return callModel;
    }

    public void setCallModel(CallModel callModel) {
        this.callModel = callModel;
    }

    public int getVideoUID() {
        return videoUID;
    }

    public void setVideoUID(int videoUID) {
        this.videoUID = videoUID;
    }

    public RtcEngine getVideoRtcEngine() {
        return videoRtcEngine;
    }

    public void setVideoRtcEngine(RtcEngine videoRtcEngine) {
        this.videoRtcEngine = videoRtcEngine;
    }

    public boolean isActiveCall() {
        return isActiveCall;
    }

    public void setActiveCall(boolean activeCall) {
        isActiveCall = activeCall;
    }

    public boolean isStartForCall() {
        return startForCall;
    }

    public void setStartForCall(boolean startForCall) {
        this.startForCall = startForCall;
    }

    public boolean isNormalPhoneCall() {
        return normalPhoneCall;
    }

    public void setNormalPhoneCall(boolean normalPhoneCall) {
        this.normalPhoneCall = normalPhoneCall;
    }

    public ChatRoomModel getChatRoomModel() {
        return chatRoomModel;
    }

    public void setChatRoomModel(ChatRoomModel chatRoomModel) {
        this.chatRoomModel = chatRoomModel;
    }

    public boolean isMainAppInBackground() {
        return mainAppInBackground;
    }

    public void setMainAppInBackground(boolean mainAppInBackground) {
        this.mainAppInBackground = mainAppInBackground;
    }

    public boolean isStartForMessage() {
        return startForMessage;
    }

    public void setStartForMessage(boolean startForMessage) {
        this.startForMessage = startForMessage;
    }

    public String getMessageFromNotification() {
        return messageFromNotification;
    }

    public void setMessageFromNotification(String messageFromNotification) {
        this.messageFromNotification = messageFromNotification;
    }

    /**
     * Zero until a caller stores an id, because the long field has no initializer.
     */
    public long getRunningCallId() {
        return runningCallId;
    }

    public void setRunningCallId(long runningCallId) {
        this.runningCallId = runningCallId;
    }

    public int getPrivate_room() {
        return private_room;
    }

    public void setPrivate_room(int private_room) {
        this.private_room = private_room;
    }

    public int getSaved_room() {
        return saved_room;
    }

    public void setSaved_room(int saved_room) {
        this.saved_room = saved_room;
    }

    public int getChat_room() {
        return chat_room;
    }

    public void setChat_room(int chat_room) {
        this.chat_room = chat_room;
    }

    public int getMissCall() {
        return missCall;
    }

    public void setMissCall(int missCall) {
        this.missCall = missCall;
    }

    public View getParentView() {
        return parentView;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public int getFromSwipeScreen() {
        return fromSwipeScreen;
    }

    public void setFromSwipeScreen(int fromSwipeScreen) {
        this.fromSwipeScreen = fromSwipeScreen;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
