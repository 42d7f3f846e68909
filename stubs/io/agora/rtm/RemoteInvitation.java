// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

/** Call invitation received from a peer (the relay never creates one). */
public interface RemoteInvitation {
    String getCallerId();

    String getContent();

    String getResponse();
}
