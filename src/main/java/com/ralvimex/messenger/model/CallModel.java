package com.ralvimex.messenger.model;

import com.ralvimex.messenger.model.search.SearchDetails;

/**
 * The call that is running, kept in MySingleton while its screen is in the background: what is
 * needed to reopen the call screen (the same extras it was started with) and the mute and speaker
 * state to restore there.
 */
public class CallModel {
    private boolean mute, speakerOn, peerMode;
    private long callId;
    private String targetName, imagePath, type, userId;
    private SearchDetails s_detail;

    public CallModel() {
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPeerMode() {
        return peerMode;
    }

    public void setPeerMode(boolean peerMode) {
        this.peerMode = peerMode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public SearchDetails getS_detail() {
        return s_detail;
    }

    public void setS_detail(SearchDetails s_detail) {
        this.s_detail = s_detail;
    }
}
