// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

import java.util.List;

/** A channel made by RtmClient.createChannel; members are the clients that joined the same id. */
public abstract class RtmChannel {

    public abstract void join(ResultCallback<Void> callback);

    public abstract void leave(ResultCallback<Void> callback);

    /** Leaves if still joined; the client may then create a channel with this id again. */
    public abstract void release();

    public abstract void sendMessage(RtmMessage message, ResultCallback<Void> callback);

    public abstract void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback);

    public abstract void getMembers(ResultCallback<List<RtmChannelMember>> callback);
}
