/*
 * Holds a copy of an RTM file message in private fields so RtmMessageConverter can write it to
 * JSON under the "Audio" label and read it back. The constructor copies the source message's
 * getters. Text, raw bytes, type, timestamp and offline flag are then served from those fields.
 * The file-specific getters return fixed values, and the file-specific setters leave the object
 * unchanged.
 */
package com.ralvimex.messenger.chatmodule.utils;

import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmMessage;

public class RtmFileMessageImp extends RtmFileMessage {
    private String text = "";
    private byte[] rawData = new byte[0];
    private long serverReceivedTs = 0;
    private boolean isOfflineMessage = false;
    private int msgType = 0;
    private String fileName ="";
    private String mediaId="";

    /**
     * The argument must be an RtmFileMessage at runtime; any other RtmMessage makes this cast
     * throw ClassCastException.
     */
    public RtmFileMessageImp(RtmMessage data) {
        RtmFileMessage message = (RtmFileMessage  )data;
        text = message.getText();
        rawData = message.getRawMessage();
        serverReceivedTs = message.getServerReceivedTs();
        isOfflineMessage = message.isOfflineMessage();
        msgType = message.getMessageType();
        fileName = message.getFileName();
        mediaId = message.getMediaId();
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String value) {
        text = value;
    }

    /**
     * Calls the one-argument overload first, so msgType becomes 2, then replaces the text with the
     * description.
     */
    @Override
    public void setRawMessage(byte[] bytes, String description) {
        setRawMessage(bytes);
        text = description;
    }

    @Override
    public byte[] getRawMessage() {
        return rawData;
    }

    /**
     * Setting bytes also switches msgType to 2, the same value RtmMessageImpl's byte-array
     * constructors use, so getMessageType reports 2 from then on.
     */
    @Override
    public void setRawMessage(byte[] bytes) {
        rawData = bytes;
        msgType = 2;
    }

    @Override
    public int getMessageType() {
        return msgType;
    }

    @Override
    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    @Override
    public boolean isOfflineMessage() {
        return isOfflineMessage;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public byte[] getThumbnail() {
        return new byte[0];
    }

    @Override
    public String getMediaId() {
        return null;
    }

    @Override
    public void setFileName(String fileName) {

    }

    @Override
    public void setThumbnail(byte[] bytes) {

    }
}
