// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

/** A message that refers to an uploaded file by media id. No fields, as for RtmMessage. */
public abstract class RtmFileMessage extends RtmMessage {

    public RtmFileMessage() {
    }

    public abstract long getSize();

    public abstract String getMediaId();

    public abstract byte[] getThumbnail();

    public abstract void setThumbnail(byte[] thumbnail);

    public abstract String getFileName();

    public abstract void setFileName(String fileName);
}
