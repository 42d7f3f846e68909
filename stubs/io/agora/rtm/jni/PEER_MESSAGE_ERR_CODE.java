// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm.jni;

/** Peer-message results; the ordinal is the error code the relay reports, the name its description. */
public enum PEER_MESSAGE_ERR_CODE {
    PEER_MESSAGE_ERR_OK,
    PEER_MESSAGE_ERR_FAILURE,
    PEER_MESSAGE_ERR_SENT_TIMEOUT,
    PEER_MESSAGE_ERR_PEER_UNREACHABLE,
    PEER_MESSAGE_ERR_CACHED_BY_SERVER
}
