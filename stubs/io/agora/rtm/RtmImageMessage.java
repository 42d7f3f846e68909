// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

/** A file message for an image, with its size in pixels. No fields, as for RtmMessage. */
public abstract class RtmImageMessage extends RtmFileMessage {

    public RtmImageMessage() {
    }

    public abstract int getWidth();

    public abstract void setWidth(int width);

    public abstract int getHeight();

    public abstract void setHeight(int height);

    public abstract int getThumbnailWidth();

    public abstract void setThumbnailWidth(int width);

    public abstract int getThumbnailHeight();

    public abstract void setThumbnailHeight(int height);
}
