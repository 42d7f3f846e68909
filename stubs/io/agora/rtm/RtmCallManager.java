// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

/** Holds the call event listener; the relay sends no invitations, so it is never called. */
public class RtmCallManager {
    private volatile RtmCallEventListener eventListener;

    RtmCallManager() {
    }

    public void setEventListener(RtmCallEventListener listener) {
        eventListener = listener;
    }
}
