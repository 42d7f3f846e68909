/*
 * Field-backed RtmMessage that RtmMessageConverter serialises under the "Message" label. It can be
 * built as a copy of another message or directly from text or bytes. The constructors and
 * setRawMessage keep one rule for msgType: 1 when built from text alone, 2 whenever raw bytes are
 * given.
 */
package com.ralvimex.messenger.chatmodule.utils;

import io.agora.rtm.RtmMessage;

public class RtmMessageImpl extends RtmMessage {
    private String text = "";
    private byte[] rawData = new byte[0];
    private long serverReceivedTs = 0;
    private boolean isOfflineMessage = false;
    private int msgType = 0;

    /**
     * Copies the five values through the getters, so any RtmMessage subclass is accepted, but none
     * of a subclass's extra fields are kept.
     */
    public RtmMessageImpl(RtmMessage data) {
        rawData = data.getRawMessage();
        text = data.getText();
        msgType = data.getMessageType();
        serverReceivedTs = data.getServerReceivedTs();
        isOfflineMessage = data.isOfflineMessage();
    }

    /**
     * Text-only message: type 1, empty byte array, timestamp 0 and not offline.
     */
    public RtmMessageImpl(String message) {
        text = message;
        msgType = 1;
    }

    public RtmMessageImpl(String message, long receivedTs, boolean isOfOfflineMessage) {
        text = message;
        msgType = 1;
        serverReceivedTs=receivedTs;
        isOfflineMessage = isOfOfflineMessage;
    }


    /**
     * The byte-array constructors set type 2 and leave the text empty unless a description is
     * passed.
     */
    public RtmMessageImpl(byte[] data) {
        rawData = data;
        msgType = 2;
    }

    public RtmMessageImpl(byte[] data, long receivedTs, boolean offline) {
        rawData = data;
        msgType = 2;
        serverReceivedTs= receivedTs;
        isOfflineMessage = offline;
    }

    public RtmMessageImpl(byte[] data,String description) {
        rawData = data;
        text= description;
        msgType = 2;
    }

    public RtmMessageImpl(byte[] data, String description, long receivedTs, boolean offline) {
        rawData = data;
        text= description;
        msgType = 2;
        serverReceivedTs= receivedTs;
        isOfflineMessage = offline;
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
     * Runs the one-argument overload first so type becomes 2, then stores the description as the
     * text.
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
     * Setting bytes turns a text message into type 2. For example, RtmMessageImpl("hi") reports 1
     * before this call and 2 after it, while its text stays "hi".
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
}
