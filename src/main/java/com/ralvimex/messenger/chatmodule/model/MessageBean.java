/*
 * Room entity for the chatTable table, with one row per chat message or event in a conversation.
 * It is also Serializable, so it can be passed between components. The class holds integer
 * constants for message types, delivery statuses and call states. Those values repeat across
 * groups, so CALL_ACCEPTED, IMAGE_ATTACHMENT and MESSAGE_BLOCK are all 4. A number therefore only
 * has meaning together with the field that stores it.
 */
package com.ralvimex.messenger.chatmodule.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import io.agora.rtm.RtmMessage;

import java.io.Serializable;

/**
 * The unique index lets a client timestamp appear only once per chat. A second plain insert with
 * the same pair fails with a constraint error. MessageDao.insertAll replaces the earlier row
 * instead.
 */
@Entity(tableName = "chatTable",indices = {@Index(value = {"client_timestamp","chat_id"}
,unique = true)})
public class MessageBean implements Serializable {

    // With autoGenerate, Room treats 0 as unset, so a new bean gets its id when it is inserted.
    @NonNull
    @PrimaryKey(autoGenerate = true)
    public  int mid;
    //the account of the message sender
    public boolean downloading=false;
    private String account;

    //whether this message is sent by myself
    private boolean beSelf;



    // Orders messages in MessageDao queries, both in ascending full lists and in descending pages.
    private long timestamp;

    public long getClient_timestamp() {
        return client_timestamp;
    }

    public void setClient_timestamp(long client_timestamp) {
        this.client_timestamp = client_timestamp;
    }

    // Key for status, file and RTM updates, and part of the unique index.
    private long client_timestamp;

    private String txt_message;


    // chat_id holds the peer id that the DAO queries match against with LIKE or equality.
    private String chat_id,thumbnailFile;

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getMessage_status() {
        return message_status;
    }

    public void setMessage_status(int message_status) {
        this.message_status = message_status;
    }

    // Holds a MESSAGE_STATUS_* value; rows still at MESSAGE_STATUS_SENDING are returned by the
    // pending-message query.
    private int message_status;

    public int getReading_status() {
        return reading_status;
    }

    public void setReading_status(int reading_status) {
        this.reading_status = reading_status;
    }

    // MessageRepository.updateReadingStatus sets this to 1 for every row of a peer.
    private int reading_status;

    // message_type holds values such as TEXT_MESSAGE or IMAGE_ATTACHMENT; the media query keeps
    // only types 4 and 5.
    private int background,message_type;

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public boolean isBeSelf() {
        return beSelf;
    }

    public void setBeSelf(boolean beSelf) {
        this.beSelf = beSelf;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    //the RTM message object
    @ColumnInfo(name = "rtm_message")
    private RtmMessage message;
    // Written together with the downloading flag by MessageDao.updateFile.
    @ColumnInfo(name = "cache_file")
    private String cacheFile;

    public String getThumbnailFile() {
        return thumbnailFile;
    }

    public void setThumbnailFile(String thumbnailFile) {
        this.thumbnailFile = thumbnailFile;
    }

    public String getTxt_message() {
        return txt_message;
    }

    public void setTxt_message(String txt_message) {
        this.txt_message = txt_message;
    }
    // Room builds rows through this constructor by matching parameter names to columns. The
    // remaining columns are filled through setters or public fields.
    public MessageBean(String account, RtmMessage message, boolean beSelf) {
        this.account = account;
        this.message = message;
        this.beSelf = beSelf;
    }


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public RtmMessage getMessage() {
        return message;
    }

    public void setMessage(RtmMessage message) {
        this.message = message;
    }

    public String getCacheFile() {
        return cacheFile;
    }

    public void setCacheFile(String cacheFile) {
        this.cacheFile = cacheFile;
    }


    // Key string for a type field, kept beside the numeric codes below.
    public static final String TYPE= "type";
    // Message type codes stored in message_type.
    public static final int IMAGE_ATTACHMENT=4;
    public static final int VIDEO_ATTACHMENT=5;
    public static final int USER_UPDATE=31;
    public static final int AUDIO_MESSAGE=6;//audio file
    public static final int AUDIO_CALL=2;// audio call
    public static final int VIDEO_CALL=3;// video call
    public static final int TEXT_MESSAGE=1;
    // Delivery states stored in message_status; sending is 3, not the lowest value.
    public static final int MESSAGE_STATUS_SENDING=3;
    public static final int MESSAGE_STATUS_SENT=1;
    public static final int MESSAGE_STATUS_DELIVERED=2;
    public static final int TEXT_MESSAGE_ACK=8;
    public static final int AUDIO_ATTACHMENT=7;
    public static final int USER_STATUS=11;
    public static final int AUDIO_ATTACHMENT_ACK=12;
    // Message type for call events, included in the pending-message query.
    public static final int TYPE_CALL=9;
    public static final int USER_BIO=13;
    // Call state codes; they reuse numbers already taken by message types.
    public static final int CALL_ACCEPTED=4;
    public static final int CALL_END =10;
    public static final int CALL_CALLING =1;
    public static final int CALL_CANCEL =11; // When sender cancel befor accept or reject
    public static final int CALL_BUSY =7;
    public static final int CALL_RINGING=2;
    public static final int CALL_REJECTED=3;
    public static final int CALL_NO_ANSWER=5;
    public static final int CALL_DISCONNECTED=6;
    public static final int CALL_INCOMING=9;
    public static final int CALL_OUTGOING=8;
    public static final int USER_PROFILE=14;
    public static final int USER_PHOTO=15;
    public static final int USER_REPORT=16;
    public static final int USER_BLOCKED=17;
    public static final int BLOCKED=18;
    public static final int USER_JOINED=19;
    public static final int USER_LEAVE=20;
    public static final int USER_INFO=21;
    public static final int USER_INFO_ACK=22;
    public static final int SPEAKING_STATUS=23;
    public static final int TYPING_STATUS=10;
    public static final int CHAT_ROOM_REQUEST=26;
    public static final int CHAT_ROOM_REQUEST_ACK=27;
    public static final int ROOM_DELETE=24;
    public static final int ROOM_UPDATE=25;
    public static final int USER_REMOVE=28;
    public static final int USER_MUTE=29;
    public static final int USER_DELETE=30;
    public static final int USER_NAME=32;
    public static final int MESSAGE_BLOCK=4;


}
