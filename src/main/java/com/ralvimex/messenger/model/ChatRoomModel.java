package com.ralvimex.messenger.model;

import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;

/**
 * The chat room that is joined while its screen is minimised, kept in MySingleton: the room and
 * the mic (mute) and speaker switches to restore when the room screen is reopened.
 */
public class ChatRoomModel {
    private ChatSearchDetail chatSearchDetail;
    private boolean mute, speaker;

    public ChatRoomModel() {
    }

    public void setChatSearchDetail(ChatSearchDetail chatSearchDetail) {
        this.chatSearchDetail = chatSearchDetail;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }
}
