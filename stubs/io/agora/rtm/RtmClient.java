// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

import android.content.Context;

/**
 * Entry point. Every client made here talks to the others through Relay: a user logged in with
 * login() can be reached by any other client of this JVM. All results and events arrive on the
 * relay's single thread, in the order the calls were made.
 */
public abstract class RtmClient {

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener)
            throws Exception {
        return new Relay.Client(listener);
    }

    public abstract void login(String token, String userId, ResultCallback<Void> callback);

    public abstract void logout(ResultCallback<Void> callback);

    /** Returns null when the id is empty or this client already has an unreleased channel with it. */
    public abstract RtmChannel createChannel(String channelId, RtmChannelListener listener);

    public abstract RtmMessage createMessage();

    public abstract RtmMessage createMessage(String text);

    public abstract RtmImageMessage createImageMessageByMediaId(String mediaId);

    public abstract void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                           ResultCallback<Void> callback);

    /** Reads the file, keeps its bytes under a new media id and answers an image message for it. */
    public abstract void createImageMessageByUploading(String filePath, RtmRequestId requestId,
                                                       ResultCallback<RtmImageMessage> callback);

    /** Reads the file, keeps its bytes under a new media id and answers a file message for it. */
    public abstract void createFileMessageByUploading(String filePath, RtmRequestId requestId,
                                                      ResultCallback<RtmFileMessage> callback);

    /** Writes the bytes uploaded under mediaId to filePath. */
    public abstract void downloadMediaToFile(String mediaId, String filePath, RtmRequestId requestId,
                                             ResultCallback<Void> callback);

    public abstract RtmCallManager getRtmCallManager();
}
