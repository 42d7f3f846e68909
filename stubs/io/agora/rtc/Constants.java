// Stand-in for the Agora RTC 3.x SDK (native, unusable here): no audio or video; engines in one JVM meet by channel name.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}
