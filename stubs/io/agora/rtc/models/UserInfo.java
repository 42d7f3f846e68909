// Stand-in for the Agora RTC 3.x SDK (native, unusable here): no audio or video; engines in one JVM meet by channel name.
package io.agora.rtc.models;

/** Filled by RtcEngine.getUserInfoByUid. */
public class UserInfo {
    public int uid;
    public String userAccount;

    public UserInfo() {
    }
}
