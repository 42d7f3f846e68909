// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

/** Handle passed to the media calls; the relay does not use it. */
public class RtmRequestId {
    public RtmRequestId() {
    }
}
