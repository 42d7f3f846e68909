// Stand-in for the Agora RTC 3.x SDK (native, unusable here): no audio or video; engines in one JVM meet by channel name.
package io.agora.rtc;

/** Engine events, called on the engine's event thread (not the main thread). */
public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public IRtcEngineEventHandler() {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** Another user left the channel (reason 0: quit). */
    public void onUserOffline(int uid, int reason) {
    }

    /** Another user in the channel muted or unmuted their microphone. */
    public void onUserMuteAudio(int uid, boolean muted) {
    }

    /** Never called: with no audio there is nothing to report. */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
