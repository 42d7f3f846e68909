// Stand-in for the Agora RTC 3.x SDK (native, unusable here): no audio or video; engines in one JVM meet by channel name.
package io.agora.rtc.models;

/** Accepted by joinChannelWithUserAccount; there are no streams to subscribe to. */
public class ChannelMediaOptions {
    public boolean autoSubscribeAudio = true;
    public boolean autoSubscribeVideo = true;

    public ChannelMediaOptions() {
    }
}
