// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

public class RtmChannelMember {
    private final String userId;

    RtmChannelMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
