// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

/**
 * A message. The app subclasses this and stores its subclasses with Gson, so this base has no
 * fields; the relay's own messages are private subclasses in Relay.
 */
public abstract class RtmMessage {

    public RtmMessage() {
    }

    public abstract String getText();

    public abstract void setText(String text);

    public abstract byte[] getRawMessage();

    public abstract void setRawMessage(byte[] rawMessage);

    public abstract void setRawMessage(byte[] rawMessage, String description);

    public abstract int getMessageType();

    public abstract long getServerReceivedTs();

    public abstract boolean isOfflineMessage();
}
