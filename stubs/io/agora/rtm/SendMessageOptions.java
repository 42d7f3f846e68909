// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

public class SendMessageOptions {
    /** When the peer is offline the relay keeps the message and hands it over at the peer's next login. */
    public boolean enableOfflineMessaging = false;
    /** Accepted and ignored: the relay keeps no history. */
    public boolean enableHistoricalMessaging = false;

    public SendMessageOptions() {
    }
}
