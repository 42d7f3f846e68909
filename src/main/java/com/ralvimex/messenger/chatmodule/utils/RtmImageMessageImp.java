/*
 * Snapshots an RTM image message into private fields, including size, dimensions, thumbnail and
 * media id, so RtmMessageConverter can write it to JSON under the "Image" label and read it back.
 * Text, raw bytes, type, timestamp, offline flag and media id are returned from the copied fields.
 * The other image getters return zero, null or an empty array, and the image setters leave the
 * object unchanged.
 */
package com.ralvimex.messenger.chatmodule.utils;

import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

public class RtmImageMessageImp extends RtmImageMessage {
    private String text = "";
    private byte[] rawData = new byte[0];
    private long serverReceivedTs = 0;
    private boolean isOfflineMessage = false;
    private int msgType = 0;
    private int height=0;
    private int width=0;
    private long size=0;
    private int thumbnailHeight=0;
    private int thumbnailWidth=0;
    private String fileName ="";
    private String mediaId="";
    private byte[] thumbnail = new byte[0];

    /**
     * The argument must be an RtmImageMessage at runtime, otherwise this cast throws
     * ClassCastException; RtmMessageConverter.fromObject sends every message that is neither a
     * plain nor a file message here.
     */
    public RtmImageMessageImp(RtmMessage data) {
        RtmImageMessage message = (RtmImageMessage  )data;
        text = message.getText();
        rawData = message.getRawMessage();
        serverReceivedTs = message.getServerReceivedTs();
        isOfflineMessage = message.isOfflineMessage();
        msgType = message.getMessageType();
        height =  message.getHeight();
        width =  message.getWidth();
        size = message.getSize();
        thumbnailHeight = message.getThumbnailHeight();
        thumbnailWidth = message.getThumbnailWidth();
        fileName = message.getFileName();
        mediaId = message.getMediaId();
        thumbnail = message.getThumbnail();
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
     * Runs the one-argument overload first so msgType becomes 2, then stores the description as
     * the text.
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
     * Storing bytes always sets msgType to 2, whatever type was copied from the source message.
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


    /**
     * Of the image-specific getters, only this one returns the value copied in the constructor.
     */
    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public int getHeight() {
        return 0;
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
    public int getThumbnailHeight() {
        return 0;
    }

    @Override
    public int getThumbnailWidth() {
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setFileName(String fileName) {

    }

    @Override
    public void setHeight(int value) {

    }

    @Override
    public void setThumbnail(byte[] bytes) {

    }

    @Override
    public void setThumbnailHeight(int value) {

    }

    @Override
    public void setThumbnailWidth(int value) {

    }

    @Override
    public void setWidth(int value) {

    }
}
