// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

/** Call invitation sent by this client (the relay never creates one). */
public interface LocalInvitation {
    String getCalleeId();

    String getContent();

    String getResponse();
}
