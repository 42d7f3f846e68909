/*
 * Holds one search result's user and chat details as a plain Serializable bean, so instances can
 * go through Java serialization. SearchModel creates each instance with the no-argument
 * constructor and fills it through setters from a JSON object. Fields the parser never reads keep
 * their defaults until other code sets them. Every field has a getter and setter that store and
 * return the value unchanged. A few fields are also public and can be written directly.
 */
package com.ralvimex.messenger.model.search;

import java.io.Serializable;

public class SearchDetails implements Serializable {
    /**
     * SearchModel fills _id from the "userid" key and the other strings from keys of the same
     * name. Each stays null while its key is absent.
     */
    private String _id, firstname, username, photo, name, about;
    /**
     * SearchModel's parser never sets these two, so they change only through their setters.
     */
    private String wallpaper, index;
    /**
     * updated holds the parsed JSON number already multiplied by 1000. timeStamp is set only
     * through its setter.
     */
    private long updated, timeStamp;
    /**
     * All of these start at 0, so a missing JSON key reads the same as an explicit 0. blocked and
     * blocked1 come from the keys "block" and "block1", and the other names match their keys.
     */
    private int online_status, user_type, mute, saveToGallery, report, blocked, from_id, to_id, colorCode, deleted, report1, blocked1, from_id1, to_id1, channelUID;
    /**
     * Public, so direct writes skip setLastMessage and the two give the same value.
     */
    public String lastMessage;
    private int showStatus, readingStatus, unReadCount;
    /**
     * Package-private with default false. Parsing never sets it.
     */
    boolean chatRestriction;

    public SearchDetails() {
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getChannelUID() {
        return channelUID;
    }

    public void setChannelUID(int channelUID) {
        this.channelUID = channelUID;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public boolean isChatRestriction() {
        return chatRestriction;
    }

    public void setChatRestriction(boolean chatRestriction) {
        this.chatRestriction = chatRestriction;
    }

    public int getReport1() {
        return report1;
    }

    public void setReport1(int report1) {
        this.report1 = report1;
    }

    public int getBlocked1() {
        return blocked1;
    }

    public void setBlocked1(int blocked1) {
        this.blocked1 = blocked1;
    }

    public int getFrom_id1() {
        return from_id1;
    }

    public void setFrom_id1(int from_id1) {
        this.from_id1 = from_id1;
    }

    public int getTo_id1() {
        return to_id1;
    }

    public void setTo_id1(int to_id1) {
        this.to_id1 = to_id1;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getOnline_status() {
        return online_status;
    }

    public void setOnline_status(int online_status) {
        this.online_status = online_status;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * Returns the scaled value: a JSON "updated" of 42 comes back as 42000.
     */
    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getSaveToGallery() {
        return saveToGallery;
    }

    public void setSaveToGallery(int saveToGallery) {
        this.saveToGallery = saveToGallery;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Reads the public beSelf field, which is declared near the end of the class. Java lets
     * methods refer to it before that point.
     */
    public boolean isBeSelf() {
        return beSelf;
    }

    public void setBeSelf(boolean beSelf) {
        this.beSelf = beSelf;
    }

    /**
     * Returns the public field directly. Any outside write to messageStatus shows here
     * immediately.
     */
    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getReport() {
        return report;
    }

    public void setReport(int report) {
        this.report = report;
    }

    public int getBlocked() {
        return blocked;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getReadingStatus() {
        return readingStatus;
    }

    public void setReadingStatus(int readingStatus) {
        this.readingStatus = readingStatus;
    }

    public int getFrom_id() {
        return from_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public int getTo_id() {
        return to_id;
    }

    public void setTo_id(int to_id) {
        this.to_id = to_id;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * These public fields share storage with their accessors, so callers may use either form.
     */
    public boolean beSelf;
    public int messageStatus;
    public int messageType;
}
